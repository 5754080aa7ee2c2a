/*
 * Tests the upload thread that LoginActivity starts: comments, finished visits with all their
 * rows, and the worked route must reach the server and be removed from the device's tables. A
 * refused post must be sent again, records made while the server is down must stay until it is
 * back, and the rows of an unfinished visit must not be sent. sent() turns the server's recorded
 * posts into one string for comparing, and posComment hooks every POS screen so that it fills in
 * its comment.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.PosActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

/** The upload thread LoginActivity starts, against the server stand-in. */
public class UploadTest extends AppTestBase {

    /**
     * The comment screen is opened from the route, one comment is added, and the screen is closed.
     */
    private void comment(RouteActivity route, String text) {
        click(route, R.id.routecomment_button);
        CommentActivity c = next(route, CommentActivity.class);
        type(c, R.id.comment_edittext, text);
        click(c, R.id.addcomment_button);
        click(c, R.id.close_button);
    }

    /** Those fields of each post the server took for that method: a|b;a|b. */
    private String sent(String method, String... fields) {
        StringBuilder s = new StringBuilder();
        // Fields of one post are joined by '|' and posts by ';', so two posts with fields a and b
        // give "a1|b1;a2|b2".
        for (Map<String, String> post : server.posted(method)) {
            for (int i = 0; i < fields.length; i++) {
                s.append(i > 0 ? "|" : s.length() > 0 ? ";" : "").append(post.get(fields[i]));
            }
        }
        return s.toString();
    }

    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DbHandler.db, table);
    }

    /** The driver writes that comment on every POS material screen that opens from now on. */
    private static void posComment(String text) {
        // The callback is registered on the application, so it acts on every PosActivity resumed
        // later in the test and types the text each time that screen comes back.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                if (a instanceof PosActivity) type(a, R.id.outletposcomment_editText3, text);
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    @Test
    public void aCommentTheVisitsAndTheFinishedRouteReachTheServerAndLeaveTheDevice() {
        // This must run before any visit starts, and the quotes in the text check that the posted
        // comment comes through unchanged.
        posComment("Sign says \"Open\"");
        DriverActivity driver = syncedDriver();
        RouteActivity route = startRoute(driver);
        comment(route, "Road works");
        for (int i = 0; i < 3; i++) {
            // Each of the three places is walked to its finish screen, given a photo and finished,
            // and the route screen is picked up again for the next one.
            FinishOutletActivity finish = walkVisit(enterVisit(route, i));
            snapPhoto(finish, R.id.finishretake_button);
            click(finish, R.id.finishfinish_button);
            route = next(finish, RouteActivity.class);
        }
        click(driver, R.id.driversend_button);
        // The first press only reports how many records are waiting, and the loop below then waits
        // until they are all gone.
        assertTrue(toast(), toast().startsWith("The number of records in db is "));
        waitUntil(() -> {
            click(driver, R.id.driversend_button);
            return "No Data Left To Send".equals(toast());
        }, 60000);
        assertEquals("1|Road works", sent("PostComment", "CommentDriver", "CommentDescription"));
        assertEquals("5001|1|true;5002|1|true;5004|1|true", sent("postOutletVisit", "VisitOutlet", "VisitStatus", "VisitVisited"));
        assertEquals("5001;5002;5004", sent("PostImage", "ImageOutlet"));
        // The visits went to outlets 5001, 5002 and 5004 in that order, and each sent one POS
        // image and one sale of product 101.
        assertEquals("5001|11;5002|12;5004|11", sent("PostPOSImage", "OutletId", "POSId"));
        assertEquals("5001|101|1;5002|101|1;5004|101|1", sent("PostSale", "SalesOutlet", "SalesProduct", "SalesAmount"));
        assertEquals(String.join(";", Collections.nCopies(3, "101|-1;102|-1;103|-1")), // Available
                sent("PostStockQuantity", "StockQuantityCigarette", "StockQuantityAmount"));
        // There is one POS material visit row for each of the three visits, and nine delivery and
        // nine visibility rows in all.
        assertEquals("3 9 9", server.posted("PostPOSMaterialVisit").size() + " " + server.posted("PostDelivery").size()
                + " " + server.posted("PostVisibility").size());
        assertEquals(String.join(";", Collections.nCopies(3, "Sign says \"Open\"")), sent("PostPOSMaterialVisit", "POSMaterialVisitComment"));
        assertEquals("100", sent("PostRouteWorking", "RouteId"));
        // Once route 100 has been posted as worked, a sync asks the driver to log in again.
        assertEquals("Please Login and Synchronize to get a new Data.", sync(driver)); // route 100 done
    }

    @Test
    public void aRefusedRowIsSentAgainNothingIsLostOfflineAndAVisitNotFinishedStays() {
        RouteActivity route = startRoute(syncedDriver());
        // This visit is left unfinished on purpose, so none of its rows may be uploaded.
        walkVisit(enterVisit(route, 0)); // left on its finish screen
        server.refuse("PostComment", 1);
        comment(route, "Road works");
        // The server refuses the first PostComment, so one accepted post together with an empty
        // tbComment shows that the comment was sent a second time.
        waitUntil(() -> server.posted("PostComment").size() == 1 && count("tbComment") == 0, 60000); // refused once, then sent again
        assertEquals(0, count("tbComment"));
        String[] visitRows = {"PostStockQuantity", "PostPOSMaterialVisit", "PostDelivery", "PostSale", "PostVisibility", "PostPOSImage", "postOutletVisit"};
        for (String method : visitRows) {
            assertEquals(method, 0, server.posted(method).size());
        }
        // The unfinished visit's rows stay on the device: three stock rows, one sale and one POS
        // image.
        assertEquals("3 1 1", count("tbStockQuantity") + " " + count("tbSales") + " " + count("tbPOSImage"));

        // The port is kept so that the server can be started again at the address the app already
        // uses.
        int port = server.port();
        server.stop();
        comment(route, "Closed early");
        int failedProbes = ShadowLog.getLogsForTag("ConnectionHandler").size();
        // The test waits until ConnectionHandler logs one more entry, that is, a probe made after
        // the comment failed.
        waitUntil(() -> ShadowLog.getLogsForTag("ConnectionHandler").size() > failedProbes, 30000);
        // With the server down, the comment stays in tbComment.
        assertEquals(1, count("tbComment"));
        server = StubServer.start(port, Paths.get("stubs/server-data.json"));
        waitUntil(() -> server.posted("PostComment").size() == 1, 60000);
        // The comment made offline is the one the restarted server receives.
        assertEquals("Closed early", sent("PostComment", "CommentDescription"));
    }
}
