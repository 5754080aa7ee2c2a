/*
 * Follows visits on driver1's synced route 100 from the route list. Starting a visit stores its
 * time, GPS and status. A finishing status ends the visit at once and marks the outlet done in the
 * list. Editing an outlet stores an update row and hands the new name back, and deleting an outlet
 * records it for upload. OutletActivity holds RouteId and VisitId as static fields, which the
 * tests read to find the rows.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.BarcodeActivity;
import com.quatatra.jti.Horeca.Outlet.EditOutletActivity;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RouteVisitTest extends AppTestBase {

    @Test
    public void aVisitFromTheRouteListStartsWithItsTimeGpsAndStatus() {
        RouteActivity route = startRoute(syncedDriver());
        BarcodeActivity barcode = enterVisit(route, 0);
        assertEquals("Cafe Nile", ((TextView) barcode.findViewById(R.id.outletname_textView)).getText().toString());
        // The route id is static on OutletActivity, so it is read from the class once the visit is
        // entered.
        assertEquals(100, OutletActivity.RouteId);
        // The condition VisitTimeIn <> '' makes the query return nothing unless a time in was
        // stored with the GPS and status.
        assertEquals("5001|30.05|31.24|1|",
                rows("select VisitOutlet, VisitGPSLattIn, VisitGPSLongIn, VisitStatus, VisitStatusComment from tbVisit where VisitId = '" + OutletActivity.VisitId + "' and VisitTimeIn <> ''"));
    }

    @Test
    public void aFinishingStatusClosesTheVisitWhichIsNotEnteredAgain() {
        RouteActivity route = startRoute(syncedDriver());
        OutletActivity outlet = openVisit(route, 1);
        ((Spinner) outlet.findViewById(R.id.visitstatus_spinner)).setSelection(1); // 2 Outlet closed
        type(outlet, R.id.outletcomment_editText, "shutters down");
        // With GPS off, start asks to enable it and stores no time in for outlet 5002.
        gps(outlet, false);
        click(outlet, R.id.outletstart_button);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", rows("select VisitTimeIn from tbVisit where VisitOutlet = 5002"));
        gps(outlet, true);
        click(outlet, R.id.outletstart_button);
        // The status at position 1 skips the other steps: start leads straight to the finish
        // screen.
        FinishOutletActivity finish = next(outlet, FinishOutletActivity.class);
        click(finish, R.id.finishfinish_button);
        route = next(finish, RouteActivity.class);
        assertEquals("1|2|shutters down", rows("select VisitVisited, VisitStatus, VisitStatusComment from tbVisitPush where VisitOutlet = 5002"));
        ListView list = route.findViewById(R.id.route_listView);
        assertEquals("Palm Restaurant (Done)", list.getAdapter().getItem(1));
        // Tapping the done entry again only shows a toast and opens no visit.
        list.performItemClick(null, 1, 1);
        assertEquals("This outlet is already visited", toast());
        assertNull(shadowOf(route).getNextStartedActivity().getComponent()); // its permission request only
    }

    @Test
    public void editingTheOutletSavesItWithItsSupplierAndShowsTheNewName() {
        RouteActivity route = startRoute(syncedDriver());
        // FlagEditOutlet is static, so turning it on here holds for every screen the test opens
        // afterwards.
        GlobalOptionsHandler.FlagEditOutlet = true;
        OutletActivity outlet = openVisit(route, 0);
        click(outlet, R.id.outleteditoutlet_button);
        EditOutletActivity edit = next(outlet, EditOutletActivity.class);
        type(edit, R.id.outletname_edittext, "Cafe Nile Two");
        click(edit, R.id.addoutlet_button);
        // Saving stores the new name with supplier id 1 in the update table for outlet 5001.
        assertEquals("Cafe Nile Two|1", rows("select OutletName, OutletSupplierId from tbOutletUpdate where OutletId = 5001"));
        click(edit, R.id.close_outlet_button);
        // The edit screen's result is handed to the outlet screen by hand, with the edit intent
        // and the result intent the edit screen set.
        shadowOf(outlet).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Cafe Nile Two", ((TextView) outlet.findViewById(R.id.outletname_textView)).getText().toString());
    }

    @Test
    public void editingTheOutletWhenTheServerListsNoSupplierStillSavesIt() throws Exception {
        DriverActivity driver = syncedDriver();
        // The second sync returns an empty supplier list, so the saved update below carries
        // supplier id 0.
        syncAgainWithEmpty(driver, "suppliers");
        GlobalOptionsHandler.FlagEditOutlet = true;
        OutletActivity outlet = openVisit(startRoute(driver), 0);
        click(outlet, R.id.outleteditoutlet_button);
        EditOutletActivity edit = next(outlet, EditOutletActivity.class);
        type(edit, R.id.outletname_edittext, "Cafe Nile Two");
        click(edit, R.id.addoutlet_button);
        assertEquals("Cafe Nile Two|0", rows("select OutletName, OutletSupplierId from tbOutletUpdate where OutletId = 5001"));
    }

    @Test
    public void deletingTheOutletRecordsItForUpload() {
        RouteActivity route = startRoute(syncedDriver());
        OutletActivity outlet = openVisit(route, 2);
        click(outlet, R.id.outletdelete_button);
        // Delete asks first; only the positive button records outlet 5004 for driver 1 and shows
        // the toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Outlet deleted", toast());
        assertEquals("5004|1", rows("select DeletedOutletId, DeletedOutletDriver from tbDeletedOutlet"));
    }
}
