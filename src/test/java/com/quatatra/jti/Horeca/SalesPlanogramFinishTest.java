/*
 * Walks a visit through its later steps and checks what each one stores. Stock counts feed the
 * sales table, where sales, per-product reasons and one general reason are entered and kept in
 * tbSales and tbDismissSales. The planogram shows pack images and leads to a photo, and finish
 * needs a POS photo and GPS before it queues the visit. Helpers read the sales table as text and
 * match planogram cells to image files on disk. rows joins columns with | and rows with ;.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.BarcodeActivity;
import com.quatatra.jti.Horeca.Outlet.CheckSellActivity;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Outlet.PlanogramActivity;
import com.quatatra.jti.Horeca.Outlet.ProductsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The visit's sales, planogram and finish steps, on driver1's route 100 (every step) and driver4's route 300 (sales, planogram). */
public class SalesPlanogramFinishTest extends AppTestBase {

    /**
     * Started visit of driver1's route walked to sales, with its products 101, 102, 103 counted
     * on the stock screen as those numbers (null: left Available).
     */
    private CheckSellActivity salesWithStock(String... counts) {
        // walkPastPos leaves the visit on the stock screen; counts[i] goes to the product at index
        // i in its list.
        ProductsActivity stock = (ProductsActivity) walkPastPos(enterVisit(startRoute(syncedDriver()), 0));
        for (int i = 0; i < counts.length; i++) {
            LinearLayout product = (LinearLayout) ((LinearLayout) stock.findViewById(R.id.products_linearLayout)).getChildAt(i);
            // A count replaces Available: the checkbox at child 1 is cleared and the text at child
            // 2 gets the number; null leaves both as they are.
            if (counts[i] != null) {
                ((CheckBox) product.getChildAt(1)).setChecked(false);
                ((TextView) product.getChildAt(2)).setText(counts[i]);
            }
        }
        click(stock, R.id.productsnext_button);
        return next(stock, CheckSellActivity.class);
    }

    /** Required, code, stock, after sale and reason of each product row. */
    private static String table(CheckSellActivity sell) {
        TableLayout t = sell.findViewById(R.id.products_tableLayout);
        StringBuilder s = new StringBuilder();
        // The table's first child is skipped; columns 1 to 5 of each other row are joined with no
        // separator, then trimmed and runs of spaces collapsed, so blank cells drop out and a row
        // reads like * BL20 2 2.
        for (int r = 1; r < t.getChildCount(); r++) {
            String cells = "";
            for (int c = 1; c <= 5; c++) {
                cells += ((TextView) ((TableRow) t.getChildAt(r)).getChildAt(c)).getText();
            }
            // Rows are separated by |, with nothing before the first one.
            s.append(r > 1 ? "|" : "").append(cells.trim().replaceAll(" +", " "));
        }
        return s.toString();
    }

    private static void add(CheckSellActivity sell, String quantity) {
        // The quantity goes to whichever product row is selected when add is clicked.
        type(sell, R.id.number_editText, quantity);
        click(sell, R.id.sellproductsadd_button3);
    }

    private static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void salesAndReasonsAreStoredPerProductBeforeTheVisitGoesOn() {
        // Counts 2 and 4 for BL20 (101) and SL20 (103) make them required rows marked *, while the
        // uncounted BLS20 shows AV.
        CheckSellActivity sell = salesWithStock("2", null, "4");
        assertEquals("* BL20 2 2|* SL20 4 4|BLS20 AV AV", table(sell));
        // Next is refused while a required row has neither enough sales nor a reason.
        click(sell, R.id.sellproductsnext_button4);
        assertEquals("Quantities should be more than 5 Packs unless you specify a reason for every required Item marked by a (*) Sign.", dialog());
        add(sell, "4"); // first row selected: BL20
        ((Spinner) sell.findViewById(R.id.dismisssalesreason_spinner)).setSelection(1); // Item not wanted, on SL20: first row now
        add(sell, "0");
        assertEquals("- SL20 4 4 Item not wanted|BL20 2 AV|BLS20 AV AV", table(sell));
        // The stored rows are 4 packs of 101 in tbSales and reason 3 for 103 in tbDismissSales.
        assertEquals("101|4", rows("select SalesProduct, SalesAmount from tbSales where SalesVisit = '" + OutletActivity.VisitId + "'"));
        assertEquals("103|3", rows("select DismissSalesProduct, DismissSalesReasonId from tbDismissSales"));
        click(sell, R.id.sellproductsnext_button4);
        // With every required row covered, next opens the planogram.
        next(sell, PlanogramActivity.class);
    }

    @Test
    public void aReasonHoldsUntilSalesLiftTheProductAboveTheLimitAndSalesCanBeTakenBack() {
        CheckSellActivity sell = salesWithStock(null, null, "4");
        ((Spinner) sell.findViewById(R.id.dismisssalesreason_spinner)).setSelection(1);
        add(sell, "0");
        // One pack takes SL20 from 4 to 5 and its reason stays.
        add(sell, "1");
        assertEquals("- SL20 4 5 Item not wanted|BL20 AV AV|BLS20 AV AV", table(sell));
        // A second pack lifts it to 6: the reason is deleted, the row loses its mark and moves
        // last, and tbSales holds 2.
        add(sell, "1");
        assertEquals("BL20 AV AV|BLS20 AV AV|SL20 4 AV", table(sell));
        assertEquals("|2", rows("select * from tbDismissSales") + "|" + rows("select SalesAmount from tbSales"));
        ((TableLayout) sell.findViewById(R.id.products_tableLayout)).getChildAt(3).performClick(); // SL20
        // Child 3 is SL20, the last row; adding -2 takes its sales back to none, which brings the
        // * back and empties tbSales.
        add(sell, "-2");
        assertEquals("* SL20 4 4|BL20 AV AV|BLS20 AV AV", table(sell));
        assertEquals("", rows("select * from tbSales"));
        // The static flag is cleared, so next goes on with SL20 still required and without a
        // reason.
        GlobalOptionsHandler.OutOfStockCorrectionIsRequired = false;
        click(sell, R.id.sellproductsnext_button4);
        next(sell, PlanogramActivity.class);
    }

    @Test
    public void aGeneralReasonReplacesTheSalesOnceConfirmedAndCoversEveryProductNotAvailable() {
        CheckSellActivity sell = salesWithStock("2", null, "4");
        // 4 packs are sold first so the switch has something to delete.
        add(sell, "4");
        sell.findViewById(R.id.generalReasonRadioBtn).performClick(); // a tap: no click listener
        assertEquals("This switch will delete all Selled Products and all the specified Reasons.", dialog());
        // Confirming empties tbSales; idle lets the confirmed switch finish before the table is
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", rows("select * from tbSales"));
        ((Spinner) sell.findViewById(R.id.generalreason_spinner)).setSelection(1); // Outlet refused the order
        click(sell, R.id.sellproductsadd_button3);
        // Reason 2 is stored for 101 and 103, the products given counts, and not for 102, left
        // Available.
        assertEquals("101|2;103|2", rows("select DismissSalesProduct, DismissSalesReasonId from tbDismissSales order by 1"));
        click(sell, R.id.sellproductsnext_button4);
        next(sell, PlanogramActivity.class);
    }

    /** The sales screen as Android makes it again when the phone turns: the app keeps no orientation. */
    private static CheckSellActivity turned(CheckSellActivity sell) throws Exception {
        // The controller is a private field of ShadowActivity, read by reflection because recreate
        // puts a new CheckSellActivity in place, and only the controller returns it.
        Field controller = ShadowActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        sell.recreate();
        idle();
        // The old reference is stale after this, so callers go on with the returned screen.
        return (CheckSellActivity) ((ActivityController<?>) controller.get(shadowOf(sell))).get();
    }

    @Test
    public void aScreenOpenedOnAGeneralReasonSwitchesToSalesAndBackAgain() throws Exception {
        CheckSellActivity sell = salesWithStock("2", null, "4");
        sell.findViewById(R.id.generalReasonRadioBtn).performClick(); // nothing stored yet: no dialog
        ((Spinner) sell.findViewById(R.id.generalreason_spinner)).setSelection(1);
        click(sell, R.id.sellproductsadd_button3);
        // The general reason stored before the turn brings the new screen up in general reason
        // mode.
        sell = turned(sell);
        assertTrue(((RadioButton) sell.findViewById(R.id.generalReasonRadioBtn)).isChecked());
        sell.findViewById(R.id.sellProductsRadioBtn).performClick();
        // Going back to sales first asks to drop the stored general reason.
        assertEquals("This switch will delete the General Reason for all Products.", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sellproducts_linearLayout).getVisibility());
        sell.findViewById(R.id.generalReasonRadioBtn).performClick(); // nothing stored now: no dialog
        assertEquals(View.VISIBLE, sell.findViewById(R.id.generalreason_linearLayout).getVisibility());
        assertEquals(View.GONE, sell.findViewById(R.id.sellproducts_linearLayout).getVisibility());
    }

    @Test
    public void withNoProductsStockedTheModesSwitchAndABlankQuantityIsNoCrash() {
        // driver4's route 300 is synced and its first visit entered.
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver("Driver Four", "driver4", "pass4")), 0);
        CheckSellActivity sell = walkToSales(barcode); // no stock step on this route: no products
        sell.findViewById(R.id.generalReasonRadioBtn).performClick();
        assertEquals(View.VISIBLE, sell.findViewById(R.id.generalreason_linearLayout).getVisibility());
        sell.findViewById(R.id.sellProductsRadioBtn).performClick();
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sellproducts_linearLayout).getVisibility());
        // A blank quantity that is stepped up, stepped down and then left by focus must end as 0
        // and not fail.
        type(sell, R.id.number_editText, "");
        click(sell, R.id.up_button);
        click(sell, R.id.down_button);
        EditText quantity = sell.findViewById(R.id.number_editText);
        quantity.requestFocus();
        quantity.clearFocus(); // focus leaves the field
        assertEquals("0", text(sell, R.id.number_editText));
        click(sell, R.id.sellproductsnext_button4);
        next(sell, PlanogramActivity.class);
    }

    /** The file of JTI/Cigarette_images that the cell shows. */
    private static String pack(ImageView cell) {
        // Every file in the folder is decoded and compared pixel by pixel with sameAs; the first
        // match is returned, or null when none matches.
        Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        File dir = new File(Environment.getExternalStorageDirectory(), "JTI/Cigarette_images");
        for (String f : dir.list()) {
            if (BitmapFactory.decodeFile(new File(dir, f).getPath()).sameAs(shown)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void thePlanogramShowsItsPacksAndTakesAPhotoOnTheWayToFinish() {
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver("Driver Four", "driver4", "pass4")), 0);
        CheckSellActivity sell = walkToSales(barcode); // no stock step on this route: no products
        click(sell, R.id.sellproductsnext_button4);
        PlanogramActivity planogram = next(sell, PlanogramActivity.class);
        assertEquals("SHELF-A", ((TextView) planogram.findViewById(R.id.planogramname_textView3)).getText().toString());
        TableLayout grid = planogram.findViewById(R.id.planogram_table);
        StringBuilder packs = new StringBuilder();
        for (int r = 0; r < grid.getChildCount(); r++) {
            TableRow cells = (TableRow) grid.getChildAt(r);
            for (int c = 0; c < cells.getChildCount(); c++) {
                // A space goes before each cell except a row's first, and | before the first cell
                // of every later row, so two rows of three read a b c|d e f.
                packs.append(c > 0 ? " " : r > 0 ? "|" : "").append(pack((ImageView) cells.getChildAt(c)));
            }
        }
        assertEquals("blue_line.jpg blue_line.jpg silver_line.jpg|silver_line.jpg red_box.jpg Empty.jpg", packs.toString());
        click(planogram, R.id.planogramcamera_button4);
        CameraActivity camera = next(planogram, CameraActivity.class);
        snapPhoto(camera, R.id.cameracapture_button3);
        type(camera, R.id.cameracomment_editText, "shelf full");
        click(camera, R.id.camerasend_button2);
        assertTrue(camera.isFinishing());
        // The planogram photo is stored with its comment, outlet 5001 and driver 4.
        assertEquals("shelf full|5001|4", rows("select ImageComment, ImageOutlet, ImageDriver from tbImage where length(ImageByte) > 0"));
        click(planogram, R.id.planogramnext_button3); // reads Finish: the outlet's only planogram
        next(planogram, FinishOutletActivity.class);
    }

    @Test
    public void finishNeedsThePosPhotoAndGpsThenQueuesTheVisitAndAfterTheLastVisitTheRoute() {
        RouteActivity route = startRoute(syncedDriver());
        server.stop(); // offline: the upload leaves the rows checked here
        FinishOutletActivity finish = walkVisit(enterVisit(route, 0)); // Cafe Nile has POS material
        click(finish, R.id.finishfinish_button);
        // Finish without a photo only shows a toast.
        assertEquals("You cannot proceed unless you took a photo.", toast());
        snapPhoto(finish, R.id.finishretake_button);
        // Once a photo is taken, the retake button reads Retake.
        assertEquals("Retake", ((TextView) finish.findViewById(R.id.finishretake_button)).getText().toString());
        gps(finish, false);
        click(finish, R.id.finishfinish_button);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", dialog());
        // With GPS off, nothing reaches tbVisitPush.
        assertEquals("", rows("select * from tbVisitPush"));
        gps(finish, true);
        click(finish, R.id.finishfinish_button);
        route = next(finish, RouteActivity.class);
        // The queued row has a time out, visited flag 1 and the 30.05, 31.24 position also stored
        // when the visit started.
        assertEquals("5001|1|30.05|31.24", rows("select VisitOutlet, VisitVisited, VisitGPSLattOut, VisitGPSLongOut from tbVisitPush where VisitTimeOut <> ''"));
        // The POS photo is stored for outlet 5001 under an id starting with the outlet name and
        // step2.
        assertEquals("5001", rows("select ImageOutlet from tbImage where ImageId like 'Cafe Nile-step2-%'"));
        assertEquals("Cafe Nile (Done)", ((ListView) route.findViewById(R.id.route_listView)).getAdapter().getItem(0));
        // Visits 1 and 2 are walked the same way; tbRouteWorking stays empty until the third and
        // last visit finishes, and then holds route 100.
        for (int i = 1; i < 3; i++) {
            assertEquals("", rows("select * from tbRouteWorking"));
            finish = walkVisit(enterVisit(route, i));
            snapPhoto(finish, R.id.finishretake_button);
            click(finish, R.id.finishfinish_button);
            route = next(finish, RouteActivity.class);
        }
        assertEquals("100", rows("select RouteId from tbRouteWorking"));
    }
}
