/*
 * Walks the default synced driver's first visit, at outlet 5001, through its barcode, category,
 * deliverables and POS-material steps. After each action it checks what the local tables hold and
 * what the screens show. yes() confirms the latest dialog and then calls idle().
 * enterWithoutBarcode() passes the barcode screen with a reason, and pos() walks category and
 * deliverables without changing them. Expected rows follow the joined form of rows(), with columns
 * split by | and rows by ;, so each assertion pins both the values and the number of rows.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Outlet.BarcodeActivity;
import com.quatatra.jti.Horeca.Outlet.CategoryActivity;
import com.quatatra.jti.Horeca.Outlet.DeliverablesActivity;
import com.quatatra.jti.Horeca.Outlet.EditPosActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Outlet.PosActivity;
import com.quatatra.jti.Horeca.Outlet.ProductsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VisitStepsTest extends AppTestBase {

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private CategoryActivity enterWithoutBarcode(BarcodeActivity barcode) {
        click(barcode, R.id.barcodeenter_button3);
        yes();
        return next(barcode, CategoryActivity.class);
    }

    @Test
    public void barcodeOfTheOutletOrAReasonEntersTheFirstStep() {
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver()), 0);
        // 5002 is not the visit's outlet 5001, so the scan is refused with a Wrong Outlet dialog.
        scan(barcode, "5002");
        assertEquals("Wrong Outlet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(barcode).getNextStartedActivity().getComponent()); // its permission request only
        assertTrue(walkPastPos(barcode) instanceof ProductsActivity); // scans 5001
        String visit = "from tbVisit where VisitId = '" + OutletActivity.VisitId + "'";
        // Entering by a matching scan stores barcode reason 0 and an empty comment.
        assertEquals("0|", rows("select VisitBarcodeReason, VisitComment " + visit));
        ((Spinner) barcode.findViewById(R.id.barcodereason_spinner)).setSelection(1);
        // The apostrophe checks that quoted text is stored exactly as typed.
        type(barcode, R.id.barcodecomment_editText3, "label torn's off");
        enterWithoutBarcode(barcode);
        // Spinner position 1 is stored as reason 2, and the typed comment is stored with it when
        // entering without a barcode.
        assertEquals("2|label torn's off", rows("select VisitBarcodeReason, VisitComment " + visit));
    }

    @Test
    public void categoryChangeIsStoredOncePerOutlet() {
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver()), 0);
        CategoryActivity category = enterWithoutBarcode(barcode);
        assertEquals("Cafe", text(category, R.id.initial_editText));
        Spinner spinner = category.findViewById(R.id.spinner);
        // Two updates in a row: position 2 first, then position 1, which is shown as Restaurant.
        spinner.setSelection(2);
        click(category, R.id.categoryupdate_button);
        spinner.setSelection(1);
        click(category, R.id.categoryupdate_button);
        assertEquals("Restaurant", text(category, R.id.initial_editText));
        // Both updates leave a single row for outlet 5001, holding the later choice as category 2.
        assertEquals("5001|2", rows("select OutletCategoryOutlet, OutletCategoryCategory from tbOutletCategoryUpdate"));
        click(category, R.id.categoryfinish_button3);
        next(category, DeliverablesActivity.class);
        // Entering the visit again shows the changed category, not the original Cafe.
        assertEquals("Restaurant", text(enterWithoutBarcode(barcode), R.id.initial_editText));
    }

    @Test
    public void deliverableAmountsAreStoredAndShownAgain() {
        CategoryActivity category = enterWithoutBarcode(enterVisit(startRoute(syncedDriver()), 0));
        click(category, R.id.categoryfinish_button3);
        DeliverablesActivity deliverables = next(category, DeliverablesActivity.class);
        TextView amount = deliverables.findViewById(R.id.number_editText1);
        type(deliverables, R.id.number_editText1, "");
        click(deliverables, R.id.deliverablesnext_button); // a cleared amount is not taken
        // The first deliverable takes 4.
        type(deliverables, R.id.number_editText1, "4");
        click(deliverables, R.id.deliverablesnext_button);
        // Up raises the second deliverable from 0 to 1, as its stored row shows; the third is then
        // stored at 0.
        click(deliverables, R.id.up_button1);
        click(deliverables, R.id.deliverablesnext_button);
        click(deliverables, R.id.deliverablesnext_button);
        amount.requestFocus(); // the field cleared after the last item, left
        amount.clearFocus();
        // With the third deliverable saved and the field left empty, this click leaves the step
        // for POS materials.
        click(deliverables, R.id.deliverablesnext_button);
        next(deliverables, PosActivity.class);
        String v = OutletActivity.VisitId;
        // Each id is D, the deliverable number, V, and then the visit id, which itself starts with
        // V, hence D1VV; every row carries outlet 5001.
        assertEquals("D1VV" + v + "|4|5001;D2VV" + v + "|1|5001;D3VV" + v + "|0|5001",
                rows("select DeliveryId, DeliveryAmount, DeliveryOutlet from tbDelivery order by DeliveryId"));
        click(deliverables, R.id.deliverablesback_button3);
        click(category, R.id.categoryfinish_button3);
        deliverables = next(category, DeliverablesActivity.class);
        // Reopening the step shows the stored amounts: first 4, then 1.
        assertEquals("4", text(deliverables, R.id.number_editText1));
        click(deliverables, R.id.deliverablesnext_button);
        assertEquals("1", text(deliverables, R.id.number_editText1));
        click(deliverables, R.id.down_button1);
        // Down sets the second amount to 0 and previous stores it, so going forward again shows 0
        // and the final rows read 4, 0, 0.
        click(deliverables, R.id.deliverablesprevious_button);
        click(deliverables, R.id.deliverablesnext_button);
        assertEquals("0", text(deliverables, R.id.number_editText1));
        // Three clicks store the second and third deliverables and leave the step.
        for (int i = 0; i < 3; i++) {
            click(deliverables, R.id.deliverablesnext_button);
        }
        next(deliverables, PosActivity.class);
        assertEquals("4;0;0", rows("select DeliveryAmount from tbDelivery order by DeliveryId"));
    }

    @Test
    public void withNoDeliverablesTheirStepOffersFinish() throws Exception {
        DriverActivity driver = syncedDriver();
        // With no deliverables synced, a single next click finishes the step and no delivery row
        // is written.
        syncAgainWithEmpty(driver, "deliverables");
        CategoryActivity category = enterWithoutBarcode(enterVisit(startRoute(driver), 0));
        click(category, R.id.categoryfinish_button3);
        DeliverablesActivity deliverables = next(category, DeliverablesActivity.class);
        click(deliverables, R.id.deliverablesnext_button);
        next(deliverables, PosActivity.class);
        assertEquals("", rows("select * from tbDelivery"));
    }

    private PosActivity pos() {
        CategoryActivity category = enterWithoutBarcode(enterVisit(startRoute(syncedDriver()), 0));
        click(category, R.id.categoryfinish_button3);
        DeliverablesActivity deliverables = next(category, DeliverablesActivity.class);
        // Three clicks store the three deliverables at their shown amounts, and a fourth leaves
        // the step.
        for (int i = 0; i < 4; i++) {
            click(deliverables, R.id.deliverablesnext_button);
        }
        return next(deliverables, PosActivity.class);
    }

    @Test
    public void posMaterialTakesAPhotoThenItsStatusAndCompliance() {
        PosActivity pos = pos();
        ListView list = pos.findViewById(R.id.pos_listView);
        assertEquals(1, list.getCount()); // the other company's shelf is left out
        // Shelf A is listed by name, two tabs and its count 2.
        assertEquals("SHELF-A\t\t2", list.getAdapter().getItem(0));
        ((Spinner) pos.findViewById(R.id.spinner)).setSelection(1); // Damaged
        ((CheckBox) pos.findViewById(R.id.cb_visibility_compliance)).setChecked(true);
        type(pos, R.id.outletposcomment_editText3, "corner broken");
        click(pos, R.id.posnext_button2);
        // Next is refused until a photo has been taken.
        assertEquals("You cannot proceed unless you took a photo.", toast());
        posPhoto(pos);
        String v = OutletActivity.VisitId;
        // The image row id is built from the outlet name, the step, a middle part the pattern
        // leaves open, and the material name; the row must also hold image bytes.
        assertEquals("5001|11|" + v, rows("select OutletId, POSId, VisitId from tbPOSImage where POSImageId like 'Cafe Nile-step1-%-SHELF-A' and length(POSImageByte) > 0"));
        click(pos, R.id.posnext_button2);
        // The first click stores the only material, and the second leaves for the products step.
        click(pos, R.id.posnext_button2);
        next(pos, ProductsActivity.class);
        // The row id is P, material 11, V and the visit id; then come the visit, the material,
        // status 2 for spinner position 1 (Damaged), the comment, and compliance 1.
        assertEquals("P11V" + v + "|" + v + "|11|2|corner broken|1", rows("select * from tbPOSMaterialVisit"));
        click(pos, R.id.posprevious_button4);
        CheckBox compliance = pos.findViewById(R.id.cb_visibility_compliance);
        // Going back to the material makes its compliance box editable again.
        assertTrue(compliance.isEnabled());
        compliance.performClick();
        click(pos, R.id.posnext_button2);
        click(pos, R.id.posnext_button2);
        next(pos, ProductsActivity.class);
        // Unchecking compliance and saving again replaces the row rather than adding one, so
        // compliance is now 0.
        assertEquals("P11V" + v + "|" + v + "|11|2|corner broken|0", rows("select * from tbPOSMaterialVisit"));
    }

    @Test
    public void posMaterialAddedAndRemovedAtTheOutletIsRecorded() {
        PosActivity pos = pos();
        click(pos, R.id.posedit_button5);
        EditPosActivity edit = next(pos, EditPosActivity.class);
        ListView existing = edit.findViewById(R.id.existingpos_listView);
        ListView added = edit.findViewById(R.id.newpos_listView);
        // The edit screen lists a material by name, two spaces and count, unlike the tabs of the
        // POS list.
        assertEquals("SHELF-A  2", existing.getAdapter().getItem(0));
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(2); // LBOX-C
        TextView number = edit.findViewById(R.id.number_editText);
        type(edit, R.id.number_editText, "");
        click(edit, R.id.editposadd_button); // a cleared count adds nothing
        number.requestFocus();
        number.clearFocus();
        type(edit, R.id.number_editText, "2");
        click(edit, R.id.editposadd_button);
        click(edit, R.id.editposadd_button);
        // Adding 2 twice for the same material gives one entry of 4.
        assertEquals("LBOX-C  4", added.getAdapter().getItem(0));
        existing.performItemClick(null, 0, 0);
        type(edit, R.id.number_editText, "1");
        click(edit, R.id.editposdelete_button);
        yes();
        // Removing 1 of the outlet's 2 shelves is recorded as a deleted amount of 1 for material
        // 11 by driver 1.
        assertEquals("5001|11|1|1", rows("select DeletedPOSMaterialOutlet, DeletedPOSMaterialPOSMaterial, DeletedPOSMaterialAmount, DeletedPOSMaterialDriver from tbDeletedPOSMaterial"));
        // LBOX-C is material 13, and the two adds are stored as one new-material row of 4.
        assertEquals("5001|13|4|1", rows("select NewOutletPOSMaterialOutlet, NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount, NewOutletPOSMaterialDriver from tbNewPOSMaterial"));
        added.performItemClick(null, 0, 0);
        type(edit, R.id.number_editText, "4");
        click(edit, R.id.editposdelete_button);
        yes();
        assertEquals(0, added.getCount());
        // Removing the whole count of an entry added during this visit drops its list entry and
        // its row, instead of recording a deletion.
        assertEquals("", rows("select * from tbNewPOSMaterial"));
        click(edit, R.id.editposback_button);
        // The edit screen's result is handed to the POS step directly, and the POS list then shows
        // shelf A with 2 minus 1, that is 1.
        shadowOf(pos).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("SHELF-A\t\t1", ((ListView) pos.findViewById(R.id.pos_listView)).getAdapter().getItem(0));
    }

    @Test
    public void posMaterialsReloadedAfterFinishAreWalkedFromTheFirst() {
        PosActivity pos = pos();
        posPhoto(pos);
        click(pos, R.id.posnext_button2); // Finish
        click(pos, R.id.posedit_button5);
        EditPosActivity edit = next(pos, EditPosActivity.class);
        ((ListView) edit.findViewById(R.id.existingpos_listView)).performItemClick(null, 0, 0);
        type(edit, R.id.number_editText, "2"); // both shelves gone
        click(edit, R.id.editposdelete_button);
        yes();
        click(edit, R.id.editposback_button);
        shadowOf(pos).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // With both shelves removed, the reloaded POS list is empty.
        assertEquals(0, ((ListView) pos.findViewById(R.id.pos_listView)).getCount());
        click(pos, R.id.posprevious_button4);
        click(pos, R.id.posnext_button2);
        next(pos, ProductsActivity.class);
        // Walking from the first material finds none, so no material-visit row is left for the
        // visit.
        assertEquals("", rows("select * from tbPOSMaterialVisit"));
    }
}
