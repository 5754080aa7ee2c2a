/*
 * Drives the app's server-facing work end to end through real activities: syncing a route into the
 * day's visits, changing the server address, registering and logging in drivers, admin login and
 * close, and the driver screen's send, sync and turn-off buttons. Each test presses buttons and
 * types with the shared helpers, then checks the toast, dialog or database rows that result. Most
 * tests talk to the shared `server`, and several rely on static state such as
 * GlobalOptionsHandler.PublicIP and LoginActivity.Driver still being set after restart(). One test
 * starts its own HttpServer so that the app receives an error reply.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ServerJobsTest extends AppTestBase {

    @Test
    public void syncMakesTodaysVisitsFromTheRouteTemplates() {
        DriverActivity driver = syncedDriver();
        DbHandler db = new DbHandler(driver);
        // The test reads getInt(0) without moving the cursor, so it depends on RowQuery handing
        // the cursor back already on its first row.
        assertTrue(db.open());
        Cursor c = db.RowQuery("select count(*) from tbVisit");
        // The next test walks places 2 down to 0 of the route as its three outlets, so one visit
        // row per route template gives 3.
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void syncKeepsTheDaysVisitWhenTheRouteHasNoTemplatesLeft() {
        DriverActivity driver = syncedDriver();
        RouteActivity route = startRoute(driver);
        OutletActivity outlet = null;
        // After the loop, `outlet` holds the screen of place 0, the last one visited, and that
        // visit is then finished with a closed status.
        for (int i = 2; i >= 0; i--) { // all three outlets of the route closed down for good
            outlet = openVisit(route, i);
            click(outlet, R.id.outletdelete_button);
            // This confirms the delete dialog, and idle() runs the queued UI work before the next
            // place is opened.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        ((Spinner) outlet.findViewById(R.id.visitstatus_spinner)).setSelection(1); // 2 Outlet closed
        gps(outlet, true);
        click(outlet, R.id.outletstart_button);
        click(next(outlet, FinishOutletActivity.class), R.id.finishfinish_button);
        // The button is pressed again and again for up to 60 s until nothing is left, so the
        // finished visit has left the device before the sync.
        waitUntil(() -> {
            click(driver, R.id.driversend_button);
            return "No Data Left To Send".equals(toast());
        }, 60000);
        assertEquals("Sync has been successfully completed", sync(driver));
        // With every template gone, the sync keeps the one visit made today: outlet 5001 at status
        // 2, with columns joined by '|'.
        assertEquals("5001|2", rows("select VisitOutlet, VisitStatus from tbVisit"));
    }

    @Test
    public void adminRefusesAMalformedAddressAndEveryLaterCallUsesTheNewOne() throws Exception {
        LoginActivity login = startApp();
        click(login, R.id.admin_button);
        AdminActivity admin = next(login, AdminActivity.class);
        // 256 is outside the 0 to 255 range of a dotted IPv4 part, so the address check refuses it
        // before the port is looked at.
        type(admin, R.id.adminip_edittext, "127.0.0.256");
        click(admin, R.id.admindbchangeip_button);
        assertEquals("Ip in Wrong Form", toast());
        type(admin, R.id.adminip_edittext, "127.0.0.1");
        // 65536 is one past the largest TCP port, and the empty port below gets the same refusal.
        type(admin, R.id.adminport_edittext, "65536");
        click(admin, R.id.admindbchangeip_button);
        assertEquals("Port Should be between 0 and 65535", toast());
        type(admin, R.id.adminport_edittext, "");
        click(admin, R.id.admindbchangeip_button);
        assertEquals("Port Should be between 0 and 65535", toast());
        admin.openOptionsMenu(); // the menu key: no screen has a menu
        idle();
        // None of the refused entries was saved, so the address is still the default one.
        assertEquals("http://127.0.0.1:8714", GlobalOptionsHandler.PublicIP);
        adminWithServer(login);
        assertEquals("Server Address has been changed successfully", toast());
        // The new address must survive a restart: PublicIP comes back as the server's URL, and the
        // admin screen fills in its port.
        login = restart();
        assertEquals(server.baseUrl(), GlobalOptionsHandler.PublicIP);
        click(login, R.id.admin_button);
        admin = next(login, AdminActivity.class);
        assertEquals(String.valueOf(server.port()), text(admin, R.id.adminport_edittext));
        Spinner drivers = admin.findViewById(R.id.spinner);
        // The driver list arrives from the server in the background, so the test waits up to 10 s
        // for the spinner's adapter.
        waitUntil(() -> drivers.getAdapter() != null, 10000);
        assertEquals("Driver One", drivers.getAdapter().getItem(0));
    }

    @Test
    public void adminSyncRegistersTheChosenDriverWhoHasNoRoute() {
        AdminActivity admin = adminWithServer(startApp());
        Spinner drivers = admin.findViewById(R.id.spinner);
        assertEquals("Driver Three", drivers.getAdapter().getItem(2));
        // registerDriver picks spinner index 2, so the third driver is the one registered.
        LoginActivity login = registerDriver(admin, 2);
        DbHandler db = new DbHandler(login);
        assertTrue(db.open());
        // One row with DriverId 3 shows that only the chosen driver is stored in tbDriver.
        Cursor c = db.RowQuery("select DriverId, count(*) from tbDriver");
        assertEquals(3, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();
        DriverActivity driver = login(login, "driver3", "pass3");
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is no routes, Please contact Administrator.", shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the no-route dialog closes the driver screen instead of leaving a driver
        // without a route on it.
        assertTrue(driver.isFinishing());
        shadowOf(login).clearNextStartedActivities();
        // Resuming login after the driver screen closed starts no new screen, so the route-less
        // driver is not sent back to the driver screen.
        new Instrumentation().callActivityOnResume(login);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void driverLoginIsCheckedAndRememberedUntilLogout() throws Exception {
        LoginActivity login = startApp();
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        // The first launch shows the what's-new dialog, and the test dismisses it before it does
        // anything else.
        assertTrue(shadowOf(whatsNew).getMessage().toString().contains("Save Login State"));
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        login = registerDriver(adminWithServer(login), 0);
        click(login, R.id.login_button);
        assertEquals("Please fill both username and password fields", toast());
        type(login, R.id.username_editText, "driver1");
        // The user name is right and the password belongs to another driver, and the login is
        // refused.
        type(login, R.id.password_editText, "pass2");
        click(login, R.id.login_button);
        assertEquals("Wrong Username or Password", toast());
        login(login, "driver1", "pass1");
        assertEquals("Welcome Driver One", toast());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login = restart();
        // After the restart the latest dialog is the same object, so the what's-new dialog is not
        // shown a second time, while the saved login greets the driver and opens the driver screen
        // directly.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Welcome Driver One", toast());
        DriverActivity driver = loaded(next(login, DriverActivity.class));
        click(driver, R.id.driverlogout_button4);
        assertTrue(driver.isFinishing());
        restart();
        // After logout and a restart no driver is held, so the saved login is cleared.
        assertNull(LoginActivity.Driver);
    }

    @Test
    public void adminCheckBoxLogsInAgainstTheServerAndGuardsClose() {
        LoginActivity login = startApp();
        click(adminWithServer(login), R.id.adminback_button2);
        type(login, R.id.username_editText, "admin");
        type(login, R.id.password_editText, "admin12");
        // With the admin box unticked, closing the app is refused even though the typed name is
        // admin.
        click(login, R.id.close_button);
        assertEquals("You need to be an administrator in order to close the app", toast());
        ((CheckBox) login.findViewById(R.id.admin_checkBox)).setChecked(true);
        click(login, R.id.login_button);
        // The admin check goes to the server, so the test waits for the refusal toast rather than
        // reading it at once.
        waitToast("Wrong UserName Or Password");
        type(login, R.id.password_editText, "admin123");
        click(login, R.id.login_button);
        next(login, AdminActivity.class);
        type(login, R.id.username_editText, "supervisor");
        // The password holds a space, '+' and '&', characters that must be encoded in a URL, and
        // closing still succeeds with it.
        type(login, R.id.password_editText, "Night shift+2 & more");
        click(login, R.id.close_button);
        waitUntil(login::isFinishing, 10000);
        // Closing finishes the login screen and sends the user to the home screen.
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void adminScreenListsNoDriversFromAServerThatAnswersWithAnError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            // A request to the root path gets 200 "OK", and every other path gets a 500 with an
            // error body.
            boolean probe = ex.getRequestURI().getPath().equals("/");
            byte[] body = (probe ? "OK" : "{\"Message\":\"An error has occurred.\"}").getBytes(StandardCharsets.UTF_8);
            // The body's byte length is given in advance, so the reply is sent with a fixed length
            // and not chunked.
            ex.sendResponseHeaders(probe ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            LoginActivity login = startApp();
            click(login, R.id.admin_button);
            AdminActivity admin = next(login, AdminActivity.class);
            type(admin, R.id.adminip_edittext, "127.0.0.1");
            type(admin, R.id.adminport_edittext, String.valueOf(failing.getAddress().getPort()));
            click(admin, R.id.admindbchangeip_button);
            Spinner drivers = admin.findViewById(R.id.spinner);
            waitUntil(() -> drivers.getAdapter() != null, 10000);
            // The error reply still leaves the spinner with an adapter, only an empty one.
            assertEquals(0, drivers.getAdapter().getCount());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            failing.stop(0);
        }
    }

    @Test
    public void driverScreenLoadsRoutesSyncsCountsUnsentRecordsAndTurnsOff() {
        DriverActivity driver = login(registerDriver(adminWithServer(startApp()), 0), "driver1", "pass1");
        assertEquals("Full Visit", ((Spinner) driver.findViewById(R.id.driver_spinner)).getSelectedItem());
        assertEquals("Sync has been successfully completed", sync(driver));
        DbHandler db = new DbHandler(driver);
        assertTrue(db.open());
        // Each named table, prefixed with "tb", must hold at least one row after a good sync, and
        // the table name is the assertion message.
        for (String t : ("StaticOption RouteType Route VisitTemplate SubCategory Class SupplierType Supplier AllPOSMaterial"
                + " POSMaterialStatus VisitStatus DismissSalesReason BarcodeReason Deliverable VisitStart Visual"
                + " VisualPOSMaterial Cigarettes AllCigarettes Outlet OutletPOSMaterial Planogram PlanoDesign Contract"
                + " GovernorateWithDriver Governorate District Visit").split(" ")) {
            assertTrue(t, db.sizeOfTable("tb" + t) > 0);
        }
        server.stop();
        assertEquals("Synchronization failed, please try again..", sync(driver));
        // After the failed sync tbVisit is empty.
        assertEquals(0, db.sizeOfTable("tbVisit"));
        click(driver, R.id.driversend_button);
        assertEquals("No Data Left To Send", toast());
        // Two stock rows are written straight into the table so that send has records to count;
        // with the server stopped they stay.
        db.RowQuery("insert into tbStockQuantity values ('S1', 'V1D20260101', 101, 3, ''), ('S2', 'V1D20260101', 102, 1, '')").close();
        click(driver, R.id.driversend_button);
        assertEquals("The number of records in db is 2", toast());
        click(driver, R.id.driversynchronize_button2);
        // Sync is refused while the 2 records are still unsent.
        assertTrue(toast().startsWith("There're 2 records haven't been sent yet..."));
        click(driver, R.id.driverturnoff_button5);
        assertTrue(driver.isFinishing());
        // Turning off finishes the driver screen and sends the user to the home screen.
        assertTrue(shadowOf(driver).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
