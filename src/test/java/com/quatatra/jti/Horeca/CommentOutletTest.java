/*
 * Drives the comment screen of a started route and the screens it opens: a plain comment, a camera
 * photo with its comment, and a new outlet with its contractor and suppliers. Each outcome is
 * checked in the database through rows, whose text joins columns with | and is empty when nothing
 * matched. Child screens are opened by checking the intent their button started and then building
 * that activity again with the same intent. Where a test keeps the returned controller, pausing
 * and resuming the parent screen makes it show what the child stored. Refusals are read from
 * toasts or from the latest alert dialog, and an activity that is not finishing shows the save was
 * refused.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.quatatra.jti.Horeca.Handler.DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The comment screen of the route list, its photo and its new outlet. */
public class CommentOutletTest extends AppTestBase {

    private CommentActivity comments(RouteActivity route) {
        // Opens the comment screen through the route list's comment button.
        click(route, R.id.routecomment_button);
        return next(route, CommentActivity.class);
    }

    /** The screen that button of from opens, with its controller to bring it back to the front. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> type) {
        click(from, button);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the button started some other screen, before anything is built; the
        // started intent is passed on whole, so the new activity gets any extras the parent put in
        // it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the caller gets a visible
        // screen whose controller can later pause and resume it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The message clicking that button shows, or null. */
    private static String refusal(Activity activity, int button) {
        // Earlier toasts are cleared first, so the result comes from this click and not from an
        // older message still recorded.
        ShadowToast.reset();
        click(activity, button);
        return toast();
    }

    private static void fillOutlet(NewOutletActivity n) {
        // ids and values are read side by side by index, so both arrays must keep length 7 and the
        // same order: box i gets value i, and the chairs box gets 20, which the stored outlet row
        // shows later.
        int[] ids = {R.id.outletname_edittext, R.id.outletowner_edittext, R.id.outletphone_edittext,
                R.id.outletcellphone_edittext, R.id.outletaddress_edittext, R.id.outletchars_editText,
                R.id.outletshishamen_edittext};
        String[] values = {"Blue Cafe", "Mona", "020-3000001", "0111-3000001", "12 Nile St", "20", "2"};
        for (int i = 0; i < ids.length; i++) {
            type(n, ids[i], values[i]);
        }
    }

    /** The list's new supplier screen, refusing empty boxes, then with every box filled in. */
    private static NewSupplierActivity filledSupplier(NewSupplierListActivity list) {
        NewSupplierActivity s = open(list, R.id.supplierlist_add_button, NewSupplierActivity.class).get();
        // Add is clicked while every box is still empty and must only refuse; the four boxes are
        // filled after that, and the type spinner is left for the caller.
        assertEquals("Please Fill All The Boxes.", refusal(s, R.id.add_newsupplier_button));
        type(s, R.id.suppliername_edittext, "Delta");
        type(s, R.id.suppliercompany_edittext, "Delta Co");
        type(s, R.id.supplierphone_edittext, "0100-2222222");
        type(s, R.id.supplieraddress_edittext, "9 Dock Rd");
        return s;
    }

    private static void addSupplier(NewSupplierListActivity list) {
        NewSupplierActivity s = filledSupplier(list);
        ((Spinner) s.findViewById(R.id.suppliertype_spinner)).setSelection(1); // 2 Retailer
        // With the type at position 1 picked, the save goes through; a finishing screen is the
        // sign the supplier was stored.
        click(s, R.id.add_newsupplier_button);
        assertTrue(s.isFinishing());
    }

    @Test
    public void aCommentIsStoredForTheDriverAndAnEmptyOneRefused() {
        // The empty comment is tried first; the stored row must then pair driver 1 with the text
        // typed.
        CommentActivity c = comments(startRoute(syncedDriver()));
        assertEquals("You can't send empty comment", refusal(c, R.id.addcomment_button));
        type(c, R.id.comment_edittext, "Road works on Corniche");
        click(c, R.id.addcomment_button);
        assertEquals("1|Road works on Corniche", rows("select CommentDriver, CommentDescription from tbComment"));
    }

    @Test
    public void aPhotoFromTheCameraIsStoredWithItsCommentAndNoneSentWithoutIt() {
        CommentActivity c = comments(startRoute(syncedDriver()));
        CameraActivity camera = open(c, R.id.camera_button, CameraActivity.class).get();
        click(camera, R.id.camerasend_button2);
        // Send with no photo taken must leave the camera screen open.
        assertFalse(camera.isFinishing());
        ResolveInfo app = new ResolveInfo(); // the device's camera app
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "camera";
        // An app is registered for the image capture intent so that intent resolves; the started
        // request is then answered by hand with an 8 by 6 bitmap in the data extra.
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        click(camera, R.id.cameracapture_button3);
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        type(camera, R.id.cameracomment_editText, "New shelf");
        click(camera, R.id.camerasend_button2);
        assertTrue(camera.isFinishing());
        // The photo is written under external storage at the stored relative path, which starts
        // with the driver's D1_ prefix; a row with non-empty image bytes holds the comment and
        // driver 1.
        String path = rows("select ImagePath from tbImage");
        assertTrue(path, path.startsWith("JTI/Camera_images/D1_"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), path).length() > 0);
        assertEquals("New shelf|1", rows("select ImageComment, ImageDriver from tbImage where length(ImageByte) > 0"));
    }

    @Test
    public void aNewOutletIsStoredWithItsPlaceInTheRouteItsContractorAndTheContractorsSupplier() {
        DriverActivity driver = login(registerDriver(adminWithServer(startApp()), 1), "driver2", "pass2");
        assertEquals("Sync has been successfully completed", sync(driver)); // route 200, Sales: 5003, 5004
        // The new outlet screen is reached from the comment screen of driver2's route, and its
        // controller is kept so the screen can be refreshed after each child screen.
        ActivityController<NewOutletActivity> screen = open(comments(startRoute(driver)), R.id.newoutlet_button, NewOutletActivity.class);
        NewOutletActivity n = screen.get();
        NewContractorActivity k = open(n, R.id.contractor_newoutlet_button, NewContractorActivity.class).get();
        type(k, R.id.contractorname_edittext, "Sami");
        type(k, R.id.contractorcompany_edittext, "Sami Contracting");
        type(k, R.id.contractorphone_edittext, "0100-1111111");
        type(k, R.id.contractoraddress_edittext, "7 Bridge St");
        click(k, R.id.add_newcontactor_button);
        assertTrue(k.isFinishing());
        // Pausing and resuming the outlet screen makes it pick up the stored contractor; once one
        // exists, its button is hidden.
        screen.pause().resume();
        assertEquals(View.GONE, n.findViewById(R.id.contractor_newoutlet_button).getVisibility());
        ActivityController<NewSupplierListActivity> list = open(n, R.id.supplier_newoutlet_button, NewSupplierListActivity.class);
        addSupplier(list.get());
        // The supplier list likewise shows the new supplier after resuming, as its first entry.
        list.pause().resume();
        assertEquals("Delta", ((ListView) list.get().findViewById(R.id.supplier_listView)).getAdapter().getItem(0));
        fillOutlet(n);
        ((Spinner) n.findViewById(R.id.outletdistrict_spinners)).setSelection(1); // Central: 2 Riverside
        click(n, R.id.addoutlet_button);
        assertTrue(n.isFinishing());
        // The new outlet's id starts with 3D; the other columns are compared after cutting the id
        // and its | off the front of the row.
        String id = rows("select NewOutletId from tbNewOutlet");
        assertTrue(id, id.startsWith("3D"));
        // category 1, zone 3, after outlet 5003 (the first not visited), class 1, 20 chairs,
        // contractor 1, governorate 1, district 2, 2 shisha men, not exclusive
        assertEquals("Blue Cafe|Mona|020-3000001|0111-3000001|12 Nile St|1|3|5003|1|20|1|1|2|2|0",
                rows("select * from tbNewOutlet").substring(id.length() + 1));
        // The contractor id is built from the outlet id: O, the whole outlet id, D, then the eight
        // characters at indices 2 to 9, the part just after the 3D prefix.
        String contractor = "O" + id + "D" + id.substring(2, 10);
        assertEquals(contractor + "|Sami|0100-1111111|Sami Contracting|7 Bridge St", rows("select * from tbNewContractor"));
        assertEquals(id + "|" + contractor, rows("select OutletId, ContractorId from tbNewOutletContractor"));
        // With a contractor on the outlet, the supplier of type 2 is linked to the contractor, and
        // the outlet-supplier table stays empty.
        assertEquals(contractor + "|" + rows("select NewSupplierId from tbNewSupplier where NewSupplierName = 'Delta' and NewSupplierType = 2"),
                rows("select ContractorId, SupplierId from tbNewContractorSupplier"));
        assertEquals("", rows("select * from tbNewOutletSupplier"));
    }

    @Test
    public void suppliersStandInForAContractorEveryBoxIsRequiredAndNoNewOutletOnAVisualRoute() {
        CommentActivity c = comments(startRoute(syncedDriver())); // Full Visit: visuals on
        ActivityController<NewOutletActivity> screen = open(c, R.id.newoutlet_button, NewOutletActivity.class);
        NewOutletActivity n = screen.get();
        NewContractorActivity k = open(n, R.id.contractor_newoutlet_button, NewContractorActivity.class).get();
        // A contractor with every box empty is refused, and its screen stays open.
        assertEquals("Please Fill All The Boxes.", refusal(k, R.id.add_newcontactor_button));
        assertFalse(k.isFinishing());
        // No contractor is added here, so the supplier takes its place: it is linked straight to
        // the new outlet, and the contractor button is hidden after resume all the same.
        addSupplier(open(n, R.id.supplier_newoutlet_button, NewSupplierListActivity.class).get());
        screen.pause().resume();
        assertEquals(View.GONE, n.findViewById(R.id.contractor_newoutlet_button).getVisibility());
        assertEquals(rows("select NewSupplierId from tbNewSupplier"), rows("select SupplierId from tbNewOutletSupplier where OutletId like '3D%'"));
        fillOutlet(n);
        // Blanking the address alone is enough for the outlet to be refused.
        type(n, R.id.outletaddress_edittext, "");
        assertEquals("Please Fill All The Boxes.", refusal(n, R.id.addoutlet_button));
        ((Spinner) n.findViewById(R.id.outletgov_spinners)).setSelection(1); // 2 North
        // idle lets the governorate change reach the district spinner before its selection is read
        // as Harbor.
        idle();
        assertEquals("Harbor", ((Spinner) n.findViewById(R.id.outletdistrict_spinners)).getSelectedItem());
        type(n, R.id.outletaddress_edittext, "12 Nile St");
        // With every box filled, the route type is what blocks the outlet now, in an alert dialog
        // rather than a toast, and neither outlet nor contractor is stored.
        click(n, R.id.addoutlet_button);
        assertEquals("Can't add new outlet during visual or rental route",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(n.isFinishing());
        assertEquals("", rows("select * from tbNewOutlet") + rows("select * from tbNewContractor"));
    }

    @Test
    public void noNewOutletNorSupplierBeforeTheRouteIsSynced() {
        LoginActivity login = registerDriver(adminWithServer(startApp()), 1);
        CommentActivity c = comments(startRoute(login(login, "driver2", "pass2"))); // not synced: no visits
        NewOutletActivity n = open(c, R.id.newoutlet_button, NewOutletActivity.class).get();
        // Every supplier box is filled as usual, yet the add below still brings the fill-all
        // refusal.
        NewSupplierActivity s = filledSupplier(open(n, R.id.supplier_newoutlet_button, NewSupplierListActivity.class).get());
        assertEquals("Please Fill All The Boxes.", refusal(s, R.id.add_newsupplier_button)); // no supplier types
        assertFalse(s.isFinishing());
        fillOutlet(n);
        click(n, R.id.addoutlet_button);
        // The outlet is refused with its own alert, not the one shown on a visual route, and no
        // outlet or supplier row is written.
        assertEquals("You cant't add new outlet now", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(n.isFinishing());
        assertEquals("", rows("select * from tbNewOutlet") + rows("select * from tbNewSupplier"));
    }

    @Test
    public void deleteTakesOnlyTheSupplierPickedInTheList() {
        NewOutletActivity n = open(comments(startRoute(syncedDriver())), R.id.newoutlet_button, NewOutletActivity.class).get();
        ActivityController<NewSupplierListActivity> list = open(n, R.id.supplier_newoutlet_button, NewSupplierListActivity.class);
        // The same ListView serves both passes, since pause and resume keep the same activity
        // behind the controller.
        ListView names = list.get().findViewById(R.id.supplier_listView);
        for (int i = 0; i < 2; i++) { // the second time after a delete
            addSupplier(list.get());
            list.pause().resume();
            click(list.get(), R.id.supplierlist_delete_button); // none picked
            assertEquals("Delta", rows("select NewSupplierName from tbNewSupplier"));
            // Picking position 0 selects Delta; only then does delete remove it, from both the
            // list and the table.
            names.performItemClick(null, 0, 0);
            click(list.get(), R.id.supplierlist_delete_button);
            assertEquals(0, names.getAdapter().getCount());
            assertEquals("", rows("select * from tbNewSupplier"));
        }
    }
}
