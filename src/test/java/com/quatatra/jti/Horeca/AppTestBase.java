package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.BarcodeActivity;
import com.quatatra.jti.Horeca.Outlet.CategoryActivity;
import com.quatatra.jti.Horeca.Outlet.DeliverablesActivity;

import com.quatatra.jti.Horeca.Outlet.CheckSellActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Outlet.PosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import com.quatatra.jti.Horeca.Outlet.PosCameraActivity;
import com.quatatra.jti.Horeca.Outlet.FinishOutletActivity;
import com.quatatra.jti.Horeca.Outlet.PlanogramActivity;
import com.quatatra.jti.Horeca.Outlet.ProductsActivity;
import com.quatatra.jti.Horeca.Outlet.VisibilityOutActivity;

/**
 * Runs the app as its users start it, under Robolectric: the process-wide state that the app
 * keeps in static fields is put back as a new process would have it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set by adminWithServer and stopped after each test.
     */
    protected StubServer server;

    @Before
    public void freshProcess() throws Exception {
        // The upload thread from an earlier test is stopped before the static state it reads is
        // reset.
        stopUploadThread();
        // The database of an earlier test was closed in endProcess.
        DbHandler.db = null;
        // The option values a new process starts with, put back so that a test that changes one
        // leaves the next unaffected.
        GlobalOptionsHandler.CigarettesCompany = 163;
        GlobalOptionsHandler.OutOfStockCorrectionIsRequired = true;
        GlobalOptionsHandler.AvailabilityIsCheckedByDefault = true;
        GlobalOptionsHandler.FlagEditOutlet = false;
        GlobalOptionsHandler.NumericTextMaximum = 999;
        GlobalOptionsHandler.CigarettesQtyLimit = 5;
        GlobalOptionsHandler.AvailibilityCode = -1;
        GlobalOptionsHandler.AvailibilityName = "'AV'";
        GlobalOptionsHandler.PublicIP = "http://127.0.0.1:9";
        // The open visit, route and driver, as empty as when no one has logged in.
        OutletActivity.OutletId = 0;
        OutletActivity.OutletName = null;
        OutletActivity.VisitId = null;
        OutletActivity.RouteId = 0;
        OutletActivity.OutletComment = null;
        LoginActivity.Driver = null;
        DriverActivity.RouteId = 0;
        DriverActivity.RouteTypeName = null;
        DriverActivity.VisualFlag = -1; // set by Sync, read by NewOutletActivity
        DriverActivity.RentalFlag = -1;
        PosActivity.posExsited = false; // else FinishOutletActivity asks for a photo
    }

    @After
    public void endProcess() throws Exception {
        // The thread is stopped before the server and the database go away.
        stopUploadThread();
        if (server != null) {
            server.stop();
        }
        if (DbHandler.db != null) {
            DbHandler.db.close();
            DbHandler.db = null;
        }
    }

    @SuppressWarnings("deprecation")
    private static void stopUploadThread() throws Exception {
        // THREAD is private and static, so it is read and cleared by reflection.
        Field f = LoginActivity.class.getDeclaredField("THREAD");
        f.setAccessible(true);
        Thread t = (Thread) f.get(null);
        if (t != null) {
            t.stop();
            // Waits at most 2 s for the thread to end; the field is cleared so the next test finds
            // nothing to stop.
            t.join(2000);
            f.set(null, null);
        }
    }

    /** From the launcher activity to the login screen: Enter once the launch screen allows it. */
    protected LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        View enter = main.findViewById(R.id.enter_button);
        // The app enables Enter only once it is ready; this waits up to 10 s.
        waitUntil(enter::isEnabled, 10000);
        enter.performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // In a new process ApiHandler's address is made when LoginActivity first uses the class,
        // after it has read ServerAddress.
        ApiHandler.publicIp = GlobalOptionsHandler.PublicIP + "/api/Main/";
        return login;
    }

    /** The server stand-in on a free port, and the app pointed at it from its Admin screen. */
    protected AdminActivity adminWithServer(LoginActivity login) {
        server = StubServer.start(0, Paths.get("stubs/server-data.json"));
        click(login, R.id.admin_button);
        AdminActivity admin = next(login, AdminActivity.class);
        type(admin, R.id.adminip_edittext, "127.0.0.1");
        type(admin, R.id.adminport_edittext, String.valueOf(server.port()));
        click(admin, R.id.admindbchangeip_button);
        Spinner drivers = admin.findViewById(R.id.spinner);
        // The spinner gets its adapter once the driver list has come back.
        waitUntil(() -> drivers.getAdapter() != null, 10000);
        return admin;
    }

    /** Registers the driver at that place of the Admin screen's list, back on the login screen. */
    protected LoginActivity registerDriver(AdminActivity admin, int position) {
        ((Spinner) admin.findViewById(R.id.spinner)).setSelection(position);
        click(admin, R.id.button);
        return next(admin, LoginActivity.class);
    }

    /** Logs in and waits for the driver screen to load its routes. */
    protected DriverActivity login(LoginActivity login, String username, String password) {
        type(login, R.id.username_editText, username);
        type(login, R.id.password_editText, password);
        click(login, R.id.login_button);
        DriverActivity driver = next(login, DriverActivity.class);
        View sync = driver.findViewById(R.id.driversynchronize_button2);
        // The sync button is enabled once the routes are loaded.
        waitUntil(sync::isEnabled, 15000);
        return driver;
    }

    /** Sync, confirmed, until the app reports how it ended. */
    protected String sync(DriverActivity driver) {
        click(driver, R.id.driversynchronize_button2);
        // The confirmation Sync shows.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once a different dialog, the result, is the latest; the same one still latest after
        // 30 s fails the test.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm, 30000);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** From the app's start to driver1's screen with its route synced from the server stand-in. */
    protected DriverActivity syncedDriver() {
        return syncedDriver("Driver One", "driver1", "pass1");
    }

    /**
     * The activity that from starts next (waiting for the app's threads), created and resumed as
     * Android would. Permission requests, which every screen makes, are passed over.
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // An array so the lambda can hand back the intent it found.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                // Permission requests name no component and are passed over.
                if (i.getComponent() != null) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        // A start of another class fails the test here.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own threads run while the main looper keeps serving what they post. */
    protected static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        // The condition is tried at least once; the timeout is checked only after it fails.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // 20 ms for the app's threads to run between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a button without one
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** The rows of a query on the app's database: columns split by |, rows by ;. */
    protected static String rows(String query) {
        Cursor c = DbHandler.db.rawQuery(query, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // "|" between columns, ";" before each row after the first: rows (a,b) and (c,d)
                // give "a|b;c|d", and a null column gives "null".
                s.append(i > 0 ? "|" : s.length() > 0 ? ";" : "").append(c.getString(i));
            }
        }
        c.close();
        return s.toString();
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    // Route list and visit start

    /** Start Route from the driver screen, with automatic time on. */
    protected RouteActivity startRoute(DriverActivity driver) {
        // Android reads System's auto_time from Global; Robolectric keeps the two apart.
        Settings.Global.putInt(driver.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.System.putInt(driver.getContentResolver(), Settings.System.AUTO_TIME, 1);
        click(driver, R.id.driverstartroute_button3);
        return next(driver, RouteActivity.class);
    }

    /** Picks the visit at that place of the route list: its outlet screen. */
    protected OutletActivity openVisit(RouteActivity route, int position) {
        ListView list = route.findViewById(R.id.route_listView);
        // No view is passed, and the id is the position.
        list.performItemClick(null, position, position);
        return next(route, OutletActivity.class);
    }

    /** GPS on, with a fix at 30.05, 31.24, or off. */
    protected static void gps(Activity activity, boolean on) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // A fix is given even when GPS is off.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.05);
        fix.setLongitude(31.24);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Starts the visit at that place of the route list with GPS on and the normal status. */
    protected BarcodeActivity enterVisit(RouteActivity route, int position) {
        OutletActivity outlet = openVisit(route, position);
        gps(outlet, true);
        ((Spinner) outlet.findViewById(R.id.visitstatus_spinner)).setSelection(0); // 1 Visited
        click(outlet, R.id.outletstart_button);
        return next(outlet, BarcodeActivity.class);
    }

    // Services the app starts, run as Android runs them.

    /** Runs each service the app starts (the IntentServices on their own threads) until condition holds. */
    protected static void runServicesUntil(BooleanSupplier condition, long timeoutMs) {
        waitUntil(() -> {
            Intent intent;
            // Every start builds a new service and starts it with id 1; none of them is destroyed.
            while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Checked after the queued services have started.
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    // A new process on the same app files, a loaded driver screen, toasts from app threads

    /** The app started again as a new process would start it, with the files and prefs it left. */
    protected LoginActivity restart() throws Exception {
        // Closed before freshProcess drops the reference; the files and prefs stay for the next
        // start.
        DbHandler.db.close();
        freshProcess();
        return startApp();
    }

    protected DriverActivity loaded(DriverActivity driver) {
        waitUntil(driver.findViewById(R.id.driversynchronize_button2)::isEnabled, 15000);
        return driver;
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Visibility and visuals

    /** As syncedDriver(), for the driver of that name in the Admin list. */
    protected DriverActivity syncedDriver(String name, String username, String password) {
        AdminActivity admin = adminWithServer(startApp());
        android.widget.Adapter drivers = ((Spinner) admin.findViewById(R.id.spinner)).getAdapter();
        int position = 0;
        // A name not in the list ends with getItem past the end.
        while (!name.equals(drivers.getItem(position))) {
            position++;
        }
        LoginActivity login = registerDriver(admin, position);
        DriverActivity driver = login(login, username, password);
        assertEquals("Sync has been successfully completed", sync(driver));
        return driver;
    }

    /** The server stand-in started again on its port with that collection of its data empty, and Sync run again. */
    protected void syncAgainWithEmpty(DriverActivity driver, String collection) throws Exception {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server-data.json"))) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        // The named collection is replaced by an empty array and the rest is kept.
        data.add(collection, new JsonArray());
        Path file = Files.createTempFile("server-data", ".json");
        // The temporary data file is removed when the JVM exits.
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes("UTF-8"));
        int port = server.port();
        server.stop();
        // The same port as before, so the address the app was given still reaches the server.
        server = StubServer.start(port, file);
        assertEquals("Sync has been successfully completed", sync(driver));
    }

    // Barcode, category, deliverables, POS material

    /** Scans code with the scanner app, another app that the barcode screen reaches through IntentIntegrator. */
    protected static void scan(BarcodeActivity barcode, String code) {
        // Without this nothing takes the scan intent.
        otherApp(barcode, new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), "com.google.zxing.client.android");
        click(barcode, R.id.capturebarcode_button);
        Intent scan = shadowOf(barcode).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The same start is also in the plain list and is dropped there so next and stepAfter do
        // not see it.
        shadowOf(barcode).getNextStartedActivity();
        // The scanner's answer: the code and a CODE_128 format.
        shadowOf(barcode).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        idle();
    }

    /** Takes the photo of the POS material on screen with the camera app, saved and handed back to the POS screen. */
    protected void posPhoto(PosActivity pos) {
        click(pos, R.id.poscamera_button4);
        PosCameraActivity camera = next(pos, PosCameraActivity.class);
        otherApp(camera, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera.app");
        click(camera, R.id.poscameracapture_button3);
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        // A 16x12 picture stands for the camera's thumbnail.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        click(camera, R.id.poscamerasave_button2);
        // The camera screen's result is passed to the POS screen by hand, as here no one follows
        // its finish.
        shadowOf(pos).receiveResult(camera.getIntent(), Activity.RESULT_OK, shadowOf(camera).getResultIntent());
    }

    private static void otherApp(Activity activity, Intent intent, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * From the barcode screen of a started visit, entered with the outlet's own code, through
     * the category, deliverables and POS material steps the route type enables, with the least
     * input each takes (defaults, Next; one photo per POS material): the activity started after
     * POS material, created and resumed.
     */
    protected Activity walkPastPos(BarcodeActivity barcode) {
        // The outlet's own id is the code scanned.
        scan(barcode, String.valueOf(OutletActivity.OutletId));
        Activity step = stepAfter(barcode);
        if (step instanceof CategoryActivity) {
            click(step, R.id.categoryfinish_button3);
            step = stepAfter(step);
        }
        while (step instanceof DeliverablesActivity || step instanceof PosActivity) {
            int nextButton = step instanceof PosActivity ? R.id.posnext_button2 : R.id.deliverablesnext_button;
            TextView label = step.findViewById(nextButton);
            if (step instanceof PosActivity) {
                // Kept as posScreen while the walk moves on.
                posScreen = (PosActivity) step;
            }
            // A photo is taken while the button reads Next.
            if (step instanceof PosActivity && label.getText().toString().equals("Next")) {
                posPhoto((PosActivity) step);
            }
            // A button not reading Next leaves the screen; Next stays on the same one.
            boolean last = !label.getText().toString().equals("Next");
            click(step, nextButton);
            if (last) {
                step = stepAfter(step);
            }
        }
        return step;
    }

    /** The POS material screen walkPastPos went through last. */
    protected PosActivity posScreen;

    /** The activity that from started last, whatever its class, created and resumed. */
    @SuppressWarnings("unchecked")
    private static Activity stepAfter(Activity from) {
        idle();
        // Only the first start is read, and there must be one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // Sales, planogram, finish

    /** Enters the visit without a barcode (first reason) on a route type whose first step is sales. */
    protected CheckSellActivity walkToSales(BarcodeActivity barcode) {
        click(barcode, R.id.barcodeenter_button3);
        // The dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return next(barcode, CheckSellActivity.class);
    }

    /** Presses the button that opens the camera app, which hands back a thumbnail in "data". */
    protected static void snapPhoto(Activity activity, int buttonId) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(activity, buttonId);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 4x3 picture as the camera's thumbnail.
        Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    // Upload of the driver's work

    /**
     * Runs a started visit from its barcode screen to its finish screen through every step the
     * route type enables, with the least input each takes: walkPastPos, the stock as shown, a sale
     * of one pack of the product selected first, Next through planograms, visibility and visual.
     */
    protected FinishOutletActivity walkVisit(BarcodeActivity barcode) {
        Activity step = walkPastPos(barcode);
        while (!(step instanceof FinishOutletActivity)) {
            // Each screen's Next button; any other class is treated as the visual screen.
            int next = step instanceof ProductsActivity ? R.id.productsnext_button
                    : step instanceof CheckSellActivity ? R.id.sellproductsnext_button4
                    : step instanceof PlanogramActivity ? R.id.planogramnext_button3
                    : step instanceof VisibilityOutActivity ? R.id.visibilitynext_button : R.id.visualnext_button;
            if (step instanceof CheckSellActivity) {
                // One pack of the product selected first.
                type(step, R.id.number_editText, "1");
                click(step, R.id.sellproductsadd_button3);
            }
            while ((step instanceof PlanogramActivity || step instanceof VisibilityOutActivity) && text(step, next).equals("Next")) {
                click(step, next); // to the next planogram or product
            }
            click(step, next);
            step = stepAfter(step);
        }
        return (FinishOutletActivity) step;
    }
}
