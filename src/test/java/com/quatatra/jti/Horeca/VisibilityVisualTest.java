/*
 * Drives a driver's outlet visit through the screens of two route types and checks what each step
 * stores, shows and uploads. Each test starts with enter(), which passes the barcode screen
 * without a scan and expects the route type's first step. The visibility test enters counts for
 * three products, goes back to change one, and checks the stored rows, the reopened screen and the
 * posts made on finishing. The visual test checks that only the outlet's materials that belong to
 * the visual are listed.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Outlet.BarcodeActivity;
import com.quatatra.jti.Horeca.Outlet.CheckSellActivity;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Outlet.VisibilityOutActivity;
import com.quatatra.jti.Horeca.Outlet.VisualActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VisibilityVisualTest extends AppTestBase {

    /** Enters without a barcode, with the first reason: the route type's first step. */
    private <T extends Activity> T enter(BarcodeActivity barcode, Class<T> step) {
        click(barcode, R.id.barcodeenter_button3);
        // The Enter button without a scan asks for confirmation, and only its positive button lets
        // the visit move on to the step the caller names.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(barcode, step);
    }

    @Test
    public void visibilityCountsAreKeptOneRowPerProductShownAgainAndUploaded() {
        // driver8's route type is "Sales and Visibility": Barcode -> CheckSell -> VisibilityOut
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver("Driver Eight", "driver8", "pass8")), 0);
        CheckSellActivity sell = enter(barcode, CheckSellActivity.class);
        click(sell, R.id.sellproductsnext_button4);
        VisibilityOutActivity vis = next(sell, VisibilityOutActivity.class);
        // Each pair is the in and out count for one product, in the order the step shows them; the
        // empty in for product 102 is stored as 0, as the expected rows show.
        String[][] counts = {{"4", "2"}, {"", "1"}, {"0", "0"}}; // products 101, 102, 103
        for (String[] c : counts) {
            type(vis, R.id.visibilityin_editText, c[0]);
            type(vis, R.id.visibilityout_editText, c[1]);
            click(vis, R.id.visibilitynext_button);
        }
        // A next click after the third product leaves the step, so the finish screen is started.
        click(vis, R.id.visibilitynext_button);
        next(vis, FinishOutletActivity.class);
        click(vis, R.id.visibilityprevious_button); // saved once; product 103 changed and saved again
        // Only product 103's in count changes, from 0 to 7, and its out count stays 0.
        type(vis, R.id.visibilityin_editText, "7");
        click(vis, R.id.visibilitynext_button);
        click(vis, R.id.visibilitynext_button);
        FinishOutletActivity finish = next(vis, FinishOutletActivity.class);
        String v = OutletActivity.VisitId;
        // Column 0 is the row id (C, product, V, visit id), and columns 3 and 4 hold the in and
        // out counts. Three rows after two saves of product 103 show that the second save replaced
        // its row.
        Cursor c = DbHandler.db.rawQuery("select * from tbVisibility where VisibilityVisit = ? order by VisibilityProduct", new String[]{v});
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) rows.append(c.getString(0)).append("|").append(c.getString(3)).append("|").append(c.getString(4)).append(";");
        c.close();
        assertEquals("C101V" + v + "|4|2;C102V" + v + "|0|1;C103V" + v + "|7|0;", rows.toString());

        // The sell step is still open underneath, so its next button starts the visibility step
        // again, which shows the first product's saved counts.
        click(sell, R.id.sellproductsnext_button4); // opened again: the saved counts
        vis = next(sell, VisibilityOutActivity.class);
        assertEquals("4 2", text(vis, R.id.visibilityin_editText) + " " + text(vis, R.id.visibilityout_editText));

        click(finish, R.id.finishfinish_button);
        // The upload is awaited rather than checked at once, with 30000 as the wait limit, until
        // all three rows have been posted.
        waitUntil(() -> server.posted("PostVisibility").size() == 3, 30000);
        // The third post carries product 103's changed count 7, not the 0 first saved.
        assertEquals("7", server.posted("PostVisibility").get(2).get("VisibilityIn"));
    }

    @Test
    public void theVisualShowsTheOutletsMaterialsOfItThenFinishes() {
        // driver9's route type is "Visuals" with visual 1 (materials 11, 12); Cafe Nile has 11 and 21
        BarcodeActivity barcode = enterVisit(startRoute(syncedDriver("Driver Nine", "driver9", "pass9")), 0);
        VisualActivity visual = enter(barcode, VisualActivity.class);
        assertEquals("Counter visual", text(visual, R.id.visualname_textView));
        assertEquals("Counter shelf and back-bar display in place", text(visual, R.id.visualdescription_textView));
        ListAdapter list = ((ListView) visual.findViewById(R.id.visualpos_listView)).getAdapter();
        // The visual holds materials 11 and 12 and the outlet holds 11 and 21, so only 11 is
        // listed: its name SHELF-A, two tabs, and the outlet's count 2.
        assertEquals(1, list.getCount());
        assertEquals("SHELF-A\t\t2", list.getItem(0));
        click(visual, R.id.visualnext_button);
        next(visual, FinishOutletActivity.class);
        click(visual, R.id.visualback_button);
        // The back button closes the visual step.
        assertTrue(visual.isFinishing());
    }
}
