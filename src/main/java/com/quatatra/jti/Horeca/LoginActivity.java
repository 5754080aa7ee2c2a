/*
 * Runs the app's login screen and, in the background, pushes locally stored work to the server.
 * onCreate reads the server address from the local database into GlobalOptionsHandler.PublicIP and
 * purges some visits. It then wires the admin, login and close buttons and starts one process-wide
 * sender thread. Every ten seconds while online, that thread posts pending rows from many local
 * tables through ApiHandler and deletes the rows the server accepted. A driver login is checked
 * against the local database and opens DriverActivity. Admin login and close are checked against
 * the server on a worker thread, which posts UI work back through a Handler. onResume re-opens
 * DriverActivity for a saved driver, and the driverLayoutStarted flag keeps it from being launched
 * twice.
 */
package com.quatatra.jti.Horeca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Services.SendingNakhlaIntentService;

/**
 * Entry screen for drivers and admins, built on MainActivity.
 */
public class LoginActivity extends MainActivity {
    /**
     * Driver who is currently logged in. The login button sets it, and so does
     * autoLoginSavedDriver on every resume. Being static, it outlives this activity instance.
     */
    public static Driver Driver;
    /**
     * Set just before DriverActivity is started, so that the onResume after a manual login does
     * not start DriverActivity a second time.
     */
    boolean driverLayoutStarted = false;

    /**
     * The single sender thread. It is static and only created when null, so recreating the
     * activity does not start another send loop.
     */
    private static Thread THREAD;

    /**
     * Preference key that records whether the what's-new dialog has been accepted.
     */
    private final String WHATS_NEW_DIALOG = "whats_new_dialog";

    /**
     * Order matters here: the server URL is set before any button can reach the server, stale
     * visits are purged, listeners are wired, and only then does the sender thread start.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Everything below sits in one try. An exception at any step is only logged at the bottom,
        // and the steps after it (listeners, sender thread, dialog) are skipped.
        try {
            DbHandler dbHandler = new DbHandler(getApplicationContext());
            if (dbHandler.open()) {
                // Column 0 of ServerAddress holds the host and column 1 holds the port, and both
                // are joined into the base URL below.
                Cursor cursor = dbHandler.RowQuery("select * from ServerAddress;");
                String ip = cursor.getString(0);
                String newport = cursor.getString(1);
                if (newport.equals("704"))
                    newport = "714";
                // Global base address that the API and connection handlers use for server calls.
                GlobalOptionsHandler.PublicIP = "http://" + ip + ":" + newport;
                cursor.close();

            }

            // The database is opened a second time to clear out visits that should not survive a
            // restart.
            if (dbHandler.open()) {
                dbHandler.deleteNullVisit();

                // Selects visits with status 2 or 4, and also status-1 visits whose VisitVisited
                // flag is 0. Each of them is deleted.
                Cursor cursor = dbHandler
                        .RowQuery("select VisitId from tbVisit where VisitStatus=2 or VisitStatus=4 or (VisitStatus=1 and VisitVisited=0)");
                // Without the count check an empty result would still enter the do-while once.
                if (cursor.getCount() > 0)
                    do {
                        // Each delete has its own try, so one failing visit does not stop the rest
                        // from being removed.
                        try {
                            dbHandler.deleteVisit(cursor.getString(0));
                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());
                cursor.close();
            }

            // Opens AdminActivity directly, with no credentials asked for.
            final Button Admin_button = (Button) findViewById(R.id.admin_button);
            Admin_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                    startActivityForResult(intent, 0);

                }

            });

            // The login button takes one of two paths depending on the admin checkbox. The admin
            // path is a remote check on a worker thread; the driver path is a local database
            // lookup on the UI thread.
            final Button login_button = (Button) findViewById(R.id.login_button);
            login_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox admin_checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
                    final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
                    final String password = ((TextView) findViewById(R.id.password_editText)).getText().toString();

                    // Both fields must be non-empty. Otherwise the click stops here with a toast
                    // and nothing is queried.
                    if (username.length() < 1 || password.length() < 1) {
                        Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (admin_checkBox.isChecked()) {
                        // Created inside onClick on the UI thread, so the Runnables posted to it
                        // from the worker run on the UI thread, where starting activities and
                        // showing toasts is allowed.
                        final Handler mainHandler = new Handler();
                        final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this, mainHandler);

                        // The server check and AdminLogin do network I/O, so they run on a new
                        // thread instead of the UI thread.
                        Thread t = new Thread() {
                            public void run() {
                                ApiHandler a = new ApiHandler();
                                // The waiting dialog is shown before the server check and closed
                                // at the end of run() in every branch.
                                ch.showWaitingDialog();
                                // If the admin server cannot be reached, AdminLogin is never
                                // called and the connection handler shows its own error message.
                                if (ch.isAdminsServerRunning()) {
                                    boolean isLogin = a.AdminLogin(username, password);

                                    Log.w("LoginActivity", "Adminlogin " + isLogin);
                                    if (isLogin) {
                                        // On success, AdminActivity is opened from the UI thread
                                        // through the handler.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                                                startActivityForResult(intent, 0);
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else
                                    ch.showErrorMessage();

                                ch.closeWaitingDialog();
                            }
                        };
                        t.start();
                    } else {
                        // Driver login is checked only against the local database, with no network
                        // call.
                        DbHandler dbHandler = new DbHandler(getApplicationContext());

                        if (dbHandler.open()) {
                            // getDriver returns null when no stored driver matches this username
                            // and password, and that leads to the wrong-credentials toast.
                            Driver driver = dbHandler.getDriver(username, password);

                            if (driver != null) {
                                // Publishes the driver through the static field for later screens.
                                Driver = driver;

                                // Saves the login through GlobalHelper. autoLoginSavedDriver later
                                // reads a driver back through GlobalHelper.loadLoggedInDriver on
                                // each resume.
                                GlobalHelper.saveLoginInfo(LoginActivity.this, driver);

                                // If the Nakhla sending service fails to start, the failure is
                                // only logged and the login still goes ahead.
                                try {
                                    SendingNakhlaIntentService.start(LoginActivity.this);
                                } catch (Exception e) {
                                    Log.d("LoginActivity:", "Starting Nakhla Intent Service Failed: " + e.toString());
                                }

                                // Set before the activity starts, so that returning from
                                // DriverActivity does not make onResume launch it again.
                                driverLayoutStarted = true;
                                Intent intent = new Intent(LoginActivity.this, DriverActivity.class);
                                startActivityForResult(intent, 0);
                                // The greeting includes the driver's name only when the name is
                                // non-empty.
                                if (driver.DriverName.length() > 0)
                                    Toast.makeText(getApplicationContext(), "Welcome " + driver.DriverName, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getApplicationContext(), "Welcome", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Wrong Username or Password", Toast.LENGTH_SHORT).show();
                            // Closed only inside the branch where open() succeeded.
                            dbHandler.close();
                        }
                    }
                }
            });

            // The close button leaves the app, and only for an admin the server accepts. It
            // repeats the login button's field check and its worker-thread server check.
            final Button close_button = (Button) findViewById(R.id.close_button);
            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox admin_checkBox = (CheckBox) findViewById(R.id.admin_checkBox);
                    final String username = ((TextView) findViewById(R.id.username_editText)).getText().toString();
                    final String password = ((TextView) findViewById(R.id.password_editText)).getText().toString();

                    // Empty fields stop the close attempt before any network work starts.
                    if (username.length() < 1 || password.length() < 1) {
                        Toast.makeText(getApplicationContext(), "Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (admin_checkBox.isChecked()) {
                        final Handler mainHandler = new Handler();
                        final ConnectionHandler ch = new ConnectionHandler(LoginActivity.this, mainHandler);

                        Thread t = new Thread() {
                            public void run() {
                                ApiHandler a = new ApiHandler();
                                ch.showWaitingDialog();
                                if (ch.isAdminsServerRunning()) {
                                    boolean isLogin = a.AdminLogin(username, password);

                                    Log.w("LoginActivity", "Adminlogin " + isLogin);
                                    if (isLogin) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears any default-activity choices held by this
                                                // package, for example a role as home app, so the
                                                // home intent below can go to another app.
                                                getPackageManager().clearPackagePreferredActivities(getPackageName());

                                                // Sends the user to the home screen, then finishes
                                                // this activity.
                                                Intent i = new Intent();
                                                i.setAction(Intent.ACTION_MAIN);
                                                i.addCategory(Intent.CATEGORY_HOME);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                LoginActivity.this.finish();
                                            }
                                        });
                                    } else {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(LoginActivity.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else
                                    ch.showErrorMessage();

                                ch.closeWaitingDialog();
                            }
                        };
                        t.start();
                    } else {
                        // With the admin box unchecked, the close request is refused without
                        // asking for credentials.
                        Toast.makeText(LoginActivity.this,
                                "You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The thread below captures these two handlers. Because the thread starts only once,
            // it keeps the instances from the first onCreate that created it.
            final ApiHandler ah = new ApiHandler(this);
            final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);
            if (THREAD == null) {
                // The send loop posts many local tables to named server endpoints. Each table is
                // posted only if it has rows, and most also require a fresh connection check.
                THREAD = new Thread(new Runnable() {
                    public void run() {
                        // One DbHandler is reused for the whole life of the loop and opened again
                        // at the start of every cycle.
                        DbHandler dbHandler = new DbHandler(getApplicationContext());
                        // The loop has no exit; the thread runs until the process ends.
                        while (true) {
                            // Logs the open visit id, if any, once per cycle.
                            if (OutletActivity.VisitId != null)
                                Log.w("Visitid", OutletActivity.VisitId);
                            // When offline, the thread just sleeps ten seconds and checks again.
                            if (sendConnectionHandler.hasActiveInternetConnection()) {
                                // Marks the connection as up. The isConnectionFlagTrueThenReCheck
                                // calls below read this flag and check the connection again before
                                // each table is sent.
                                sendConnectionHandler.connectionFlag = true;

                                try {
                                    // Waits ten seconds before sending, which also spaces the
                                    // cycles apart.
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {

                                    if (dbHandler.open()) {

                                        // Each block like this one names an endpoint, the table's
                                        // column names in the order to send them, and the source
                                        // table. postDataFromDataBase reads the rows and posts
                                        // them.
                                        if (dbHandler.isTableNotEmpty("tbComment") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"};
                                            ah.postDataFromDataBase("PostComment", arg, "tbComment", dbHandler);
                                        }

                                        if (dbHandler.isTableNotEmpty("tbNewOutlet") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{
                                                    "NewOutletId", "NewOutletName", "NewOutletOwnerName",
                                                    "NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress", "NewOutletCategoryId",
                                                    "NewOutletZoneId", "NewOutletSequence", "NewOutletClassId", "NewOutletNumberOfChairs"
                                                    , "NewOutletContractor", "NewOutletGovernorateId", "NewOutletDistrictId", "NewNumberofShishaMen", "NewExclusivityOutlet"};
                                            ah.postDataFromDataBase("PostNewOutlet_new", arg, "tbNewOutlet", dbHandler);
                                        }

                                        // Contractor and supplier tables are sent only while none
                                        // of these four screens has its ACTIVE flag set, so rows
                                        // are not sent while those screens may still be adding
                                        // them.
                                        if (!NewOutletActivity.ACTIVE && !NewSupplierActivity.ACTIVE && !NewContractorActivity.ACTIVE && !NewSupplierListActivity.ACTIVE) {
                                            if (dbHandler.isTableNotEmpty("tbNewContractor") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                String arg[] = new String[]{"NewContractorId", "NewContractorName", "NewContractorPhone", "NewContractorCompany", "NewContractorAddress"};
                                                ah.postDataFromDataBase("PostNewContractor", arg, "tbNewContractor", dbHandler);
                                            }

                                            if (dbHandler.isTableNotEmpty("tbNewOutletContractor") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                String arg[] = new String[]{"Id", "OutletId", "ContractorId"};
                                                ah.postDataFromDataBase("PostNewOutletContractor", arg, "tbNewOutletContractor", dbHandler);
                                            }

                                            if (dbHandler.isTableNotEmpty("tbNewSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                String arg[] = new String[]{"NewSupplierId", "NewSupplierName", "NewSupplierType", "NewSupplierPhone", "NewSupplierCompany", "NewSupplierAddress"};
                                                ah.postDataFromDataBase("PostNewSupplier_new", arg, "tbNewSupplier", dbHandler);
                                            }

                                            if (dbHandler.isTableNotEmpty("tbNewContractorSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                String arg[] = new String[]{"Id", "ContractorId", "SupplierId"};
                                                ah.postDataFromDataBase("PostNewContractorSupplier", arg, "tbNewContractorSupplier", dbHandler);
                                            }

                                            if (dbHandler.isTableNotEmpty("tbNewOutletSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                String arg[] = new String[]{"Id", "OutletId", "SupplierId"};
                                                ah.postDataFromDataBase("PostNewOutletSupplier_new", arg, "tbNewOutletSupplier", dbHandler);
                                            }
                                        }


                                        // Trailing commas inside array initialisers are legal Java
                                        // and add no extra element.
                                        if (dbHandler.isTableNotEmpty("tbOutletCategoryUpdate") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{
                                                    "OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory",};
                                            ah.postDataFromDataBase("PostOutletCategoryUpdate", arg, "tbOutletCategoryUpdate", dbHandler);
                                        }

                                        if (dbHandler.isTableNotEmpty("tbDeletedPOSMaterial") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{"DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial", "DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount", "DeletedPOSMaterialDate", "DeletedPOSMaterialDriver"};
                                            ah.postDataFromDataBase("PostDeletedPOSMaterial", arg, "tbDeletedPOSMaterial", dbHandler);
                                        }

                                        if (dbHandler.isTableNotEmpty("tbRouteWorking") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{
                                                    "RouteId", "RouteEndingDate"};
                                            ah.postDataFromDataBase("PostRouteWorking", arg, "tbRouteWorking", dbHandler);
                                        }

                                        if (dbHandler.isTableNotEmpty("tbDeletedOutlet") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String arg[] = new String[]{
                                                    "DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate"};
                                            ah.postDataFromDataBase("PostDeletedOutlet", arg, "tbDeletedOutlet", dbHandler);
                                        }


                                        // Images are sent one row at a time. A row is deleted only
                                        // after its post succeeds, so failed images stay for the
                                        // next cycle.
                                        if (dbHandler.isTableNotEmpty("tbImage") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            Cursor c = dbHandler.RowQuery("select * from tbImage;");
                                            do {
                                                String ImageId = c.getString(0);
                                                String ImageComment = c.getString(1);
                                                String ImageOutlet = c.getString(2);
                                                String ImagePath = c.getString(3);
                                                String ImageDriver = c.getString(4);
                                                String ImageDate = c.getString(5);
                                                // Column 6 holds the image bytes, which are sent as
                                                // a Base64 string.
                                                String ImageBase64 = Base64.encodeToString(
                                                        c.getBlob(6), Base64.DEFAULT);

                                                // The names and values arrays match by position.
                                                // Here ImageBase64 comes before ImagePath, which is
                                                // not the table's column order.
                                                String arg[] = new String[]{
                                                        "ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath",
                                                        "ImageDriver", "ImageDate",};

                                                String value[] = new String[]{
                                                        ImageId, ImageComment, ImageOutlet, ImageBase64, ImagePath,
                                                        ImageDriver, ImageDate,};

                                                if (ah.postData("PostImage", arg, value)) {
                                                    dbHandler.DeleteQueryWithArg("tbImage", "ImageId=?",
                                                            new String[]{ImageId});
                                                }
                                            } while (c.moveToNext());
                                            c.close();
                                        }


                                        // Visit rows are sent whenever the table has rows, with no
                                        // connection re-check first.
                                        if (dbHandler.isTableNotEmpty("tbVisitPush")) {
                                            String args[] = new String[]{
                                                    "VisitPK", "VisitId", "VisitOutlet",
                                                    "VisitDriver", "VisitDate", "VisitTimeIn",
                                                    "VisitTimeOut", "VisitStatus", "VisitStatusComment",
                                                    "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn",
                                                    "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence",
                                                    "VisitVisited", "VsitBarcodeReason"
                                            };
                                            // argv is filled by looking up each name in args by
                                            // column index, so the table's column order does not
                                            // matter here.
                                            String argv[] = new String[args.length];
                                            Cursor c = dbHandler.RowQuery("select * from tbVisitPush;");
                                            do {
                                                for (int i = 0; i < argv.length; i++)
                                                    if (args[i].equals("VisitVisited")) {
                                                        // VisitVisited is stored as an integer but sent as a
                                                        // word: 1 becomes "true", and any other value, such
                                                        // as 0, becomes "false".
                                                        argv[i] = c.getInt(c.getColumnIndex(args[i])) == 1 ? "true" : "false";
                                                    } else
                                                        argv[i] = c.getString(c.getColumnIndex(args[i]));
                                                if (ah.postData("postOutletVisit", args, argv)) {
                                                    // Deletes the sent row by its VisitPK (args[0]) once
                                                    // the post succeeds.
                                                    dbHandler.DeleteQuery("tbVisitPush", args[0] + "="
                                                            + argv[0]);
                                                }
                                            } while (c.moveToNext());
                                            c.close();
                                        }

                                        // The per-visit tables from here on are sent through
                                        // postDataFromDataBaseAcorrdingToWhere, with the visit
                                        // column passed as the last argument. No empty-table or
                                        // connection check is done here first.
                                        String args[] = new String[]{
                                                "StockQuantityId", "StockQuantityVisit",
                                                "StockQuantityCigarette", "StockQuantityAmount",
                                                "StockQuantityComment"};
                                        ah.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", args, "tbStockQuantity",
                                                dbHandler, "StockQuantityVisit");


                                        args = new String[]{
                                                "POSMaterialVisitId", "POSMaterialVisitVisit",
                                                "POSMaterialVisitMaterial", "POSMaterialVisitStatus",
                                                "POSMaterialVisitComment", "POSMaterialVisitVisibilityCompliance"
                                        };
                                        // POS material visits have their own ApiHandler method,
                                        // with the same argument layout as the per-visit calls
                                        // around it.
                                        ah.postPOSMaterialVisit("PostPOSMaterialVisit", args, "tbPOSMaterialVisit",
                                                dbHandler, "POSMaterialVisitVisit");


                                        args = new String[]{
                                                "DeliveryId", "DeliveryDeliverable",
                                                "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"};
                                        ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", args, "tbDelivery",
                                                dbHandler, "DeliveryVisit");


                                        args = new String[]{
                                                "SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount",
                                                "SalesDate"};
                                        ah.postDataFromDataBaseAcorrdingToWhere("PostSale", args, "tbSales",
                                                dbHandler, "SalesVisit");


                                        args = new String[]{
                                                "DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"};
                                        ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", args,
                                                "tbDismissSales", dbHandler, "DismissSalesVisit");


                                        args = new String[]{"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"};
                                        ah.postDataFromDataBaseAcorrdingToWhere("PostVisibility", args, "tbVisibility", dbHandler, "VisibilityVisit");

                                        // Joins pending new POS materials to visits that have
                                        // VisitStatus 1 and VisitVisited 1. With select *, the
                                        // tbNewPOSMaterial columns come first, so indices 0 to 5
                                        // below read that table.
                                        String query = "select * from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitStatus=1 and VisitVisited=1;";


                                        Cursor cursor = dbHandler.RowQuery(query);
                                        // The count check stops an empty join from entering the
                                        // do-while.
                                        if (cursor.getCount() > 0)
                                            do {
                                                String Id = cursor.getString(0);
                                                String Outlet = cursor.getString(1);
                                                String POSMaterial = cursor.getString(2);
                                                String Count = cursor.getString(3);
                                                String Date = cursor.getString(4);
                                                String driver = cursor.getString(5);

                                                args = new String[]{"NewOutletPOSMaterialId",
                                                        "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial",
                                                        "NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver"};

                                                String[] values = new String[]
                                                        {Id, Outlet, POSMaterial, Count, Date, driver};

                                                if (ah.postData("PostNewPOSMaterial", args, values)) {
                                                    // The sent row is removed by its id, quoted as text
                                                    // in the where clause.
                                                    dbHandler.DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId='" + Id + "'");
                                                }
                                            } while (cursor.moveToNext());
                                        cursor.close();

                                        // POS images are sent only for visits with VisitStatus 1
                                        // and VisitVisited 1. Indices 0 to 5 read the tbPOSImage
                                        // columns, which come first in the join.
                                        String imageQuery = "select * from tbPOSImage p," +
                                                "tbVisit v where v.VisitId=p.VisitId" +
                                                " and VisitStatus=1 and VisitVisited=1;";

                                        cursor = dbHandler.RowQuery(imageQuery);
                                        if (cursor.getCount() > 0)
                                            do {
                                                String POSImageId = cursor.getString(0);
                                                String OutletId = cursor.getString(1);
                                                String POSId = cursor.getString(2);
                                                String POSImagePath = cursor.getString(3);
                                                String VisitId = cursor.getString(4);
                                                // Column 5 is the image blob, which is sent as
                                                // Base64.
                                                String ImageBase64 = Base64.encodeToString(
                                                        cursor.getBlob(5), Base64.DEFAULT);
                                                args = new String[]{"POSImageId",
                                                        "OutletId", "POSId",
                                                        "POSImagePath", "VisitId", "ImageBase64"};

                                                String[] values = new String[]
                                                        {POSImageId, OutletId, POSId, POSImagePath,
                                                                VisitId, ImageBase64};

                                                // Deleted by POSImageId only after a successful
                                                // post, so a failed upload is tried again on the
                                                // next cycle.
                                                if (ah.postData("PostPOSImage", args, values)) {
                                                    dbHandler.DeleteQueryWithArg("tbPOSImage",
                                                            "POSImageId=?", new String[]{POSImageId});
                                                }
                                            } while (cursor.moveToNext());
                                        cursor.close();

                                    }

                                } catch (Exception e) {
                                    Log.e("LoginActivity", "SendingThread", e);
                                }

                            } else {
                                try {
                                    // When offline, the thread sleeps ten seconds before checking
                                    // the connection again.
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                // Started once per process. Later onCreate calls find THREAD set and skip all of
                // this.
                THREAD.start();
            }

            //show the what's new alert if it is not viewed and accepted before.
            showWhatNewDialog();
        } catch (Exception e) {
            // Catches whatever failed in onCreate above and logs it with the "jordan" tag.
            Log.i("jordan", "Exception" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        // Runs on first show and each time the user returns here, for example from DriverActivity.
        super.onResume();

        // Opens DriverActivity when a saved login exists.
        autoLoginSavedDriver();
    }

    /**
     * Shows the what's-new notice until the user accepts it once. Uses this activity's private
     * preferences.
     */
    private void showWhatNewDialog() {
        SharedPreferences whatNewSp = getPreferences(MODE_PRIVATE);
        boolean ret = whatNewSp.getBoolean(WHATS_NEW_DIALOG, false);
        // The key defaults to false, so the dialog appears on the first run and keeps appearing
        // until it is stored as true.
        if (!ret) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.whats_new_title)
                    .setMessage("- Save Login State:\r\nNow you'll be auto logged in to your account without having to re-enter your credentials.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button stores the flag. The dialog is not
                            // cancelable, so that button is the only way to close it.
                            getPreferences(MODE_PRIVATE).edit()
                                    .putBoolean(WHATS_NEW_DIALOG, true).apply();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Restores a saved driver and opens the driver screen unless it has already been opened for
     * this activity instance.
     */
    private void autoLoginSavedDriver() {
        // Overwrites the static Driver each time, including with null when no login is saved.
        Driver = GlobalHelper.loadLoggedInDriver(getApplicationContext());

        // driverLayoutStarted keeps this from opening DriverActivity again after a manual login,
        // or on later resumes.
        if (Driver != null && !driverLayoutStarted) {
            driverLayoutStarted = true;

            Intent intent = new Intent(getApplicationContext(), DriverActivity.class);
            startActivityForResult(intent, 0);

            String driverName = Driver.DriverName;
            // A non-empty name gives "Welcome A" for name "A"; an empty name gives "Welcome!".
            Toast.makeText(getApplicationContext(), "Welcome" + (driverName.length() > 0 ? " " + driverName : "!"), Toast.LENGTH_SHORT).show();
        }
    }

    //We disable the back button in login activity.
    @Override
    public void onBackPressed() {

    }
}
