/*
 * Shows a splash screen whose progress bar fills before the enter button is enabled. Pressing the
 * button creates the local database, the external storage folders and a logcat capture to a file,
 * then opens the login screen. initConnection, when called, reads the server address into
 * GlobalOptionsHandler.PublicIP and purges unfinished visits. It also starts one process-wide
 * thread that, about every ten seconds while a connection is reported, posts pending rows table by
 * table through ApiHandler. The thread and the logcat process are static, so every instance and
 * every subclass, such as NewContractorActivity, shares them.
 */
package com.quatatra.jti.Horeca;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.FileHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Handler.Zutil;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Created on the main thread when the activity is constructed, so runnables posted to it from
     * the worker threads run on the UI thread, where views may be touched.
     */
    Handler handler = new Handler();
    ProgressBar progressBar;
    boolean driverLayoutStarted = false;

    /**
     * Static so at most one upload thread exists per process. initConnection creates it only while
     * this is null, and nothing resets it, so later calls leave the running thread alone.
     */
    private static Thread THREAD;
    public static boolean test = false;
    /**
     * Holds the logcat child process started in onEnterClicked. Being static, it is shared by all
     * instances: a second press does not start another capture, and onDestroy of any instance ends
     * it.
     */
    static Process process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progressBar);

        final Button enter_button = findViewById(R.id.enter_button);
        final ImageView imageView = findViewById(R.id.imageView);
        TextView version_tv = findViewById(R.id.version_number);
        version_tv.setText("2.2.9");
        // Permissions are requested at startup, before the enter button is usable, because
        // onEnterClicked writes folders and a log file on external storage.
        this.R_Permissions();

        // The bar must start at 0, because each posted step adds 1 to the current value: 100 steps
        // 25 ms apart take it from 0 to 100 in about 2.5 seconds (100 × 25 ms).
        progressBar.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i < 100) {
                    i += 1;
                    // Each step is posted rather than applied here, since this loop runs off the
                    // UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressBar.getProgress() + 1);
                        }
                    });
                    // An interrupt is swallowed and the loop simply continues with the next step.
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                    }
                }
                // Posted to the same handler after all 100 steps, so in the queue's order it runs
                // after the last increment and the button turns on only once the bar is full.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        enter_button.setEnabled(true);
                    }
                });
            }
        }).start();

        enter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterClicked();
            }
        });
    }

    /**
     * Must run after the database exists, because it reads ServerAddress and tbVisit. The upload
     * thread it starts keeps running after this activity finishes, because the thread is never
     * stopped.
     */
    private void initConnection() {
        final DbHandler db = new DbHandler(getApplicationContext());

        if (db.open()) {
            // Column 0 of the first ServerAddress row is taken as the host and column 1 as the
            // port.
            Cursor c = db.RowQuery("select * from ServerAddress;");
            String ip = c.getString(0);
            String port = c.getString(1);
            if (port.equals("704"))
                port = "714";
            GlobalOptionsHandler.PublicIP = "http://" + ip + ":" + port;
            c.close();
        }

        if (db.open()) {//Steps to clear the Visits when faults
            db.deleteNullVisit();
            // Visits with status 2 or 4, and status-1 visits not yet visited, are deleted. The
            // getCount guard is needed because a do-while body runs once before moveToNext is
            // checked.
            Cursor c = db.RowQuery("select VisitId from tbVisit where VisitStatus=2 or VisitStatus=4 or (VisitStatus=1 and VisitVisited=0)");
            if (c.getCount() > 0) {
                do {
                    db.deleteVisit(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        }


        // Both handlers are created here and captured by the thread, so it keeps using this
        // activity's instances for its whole life.
        final ApiHandler ah = new ApiHandler(this);
        final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);
        if (THREAD == null) {
            THREAD = new Thread(new Runnable() {
                public void run() {
                    // The thread opens its own DbHandler instead of sharing db from the UI thread.
                    DbHandler threadDtHandler = new DbHandler(getApplicationContext());
                    while (true) {
                        if (OutletActivity.VisitId != null)
                            Log.w("Visitid", OutletActivity.VisitId);
                        // With a connection the thread raises connectionFlag, waits 10 s, then
                        // runs one upload pass. Without one it only waits 10 s and checks again,
                        // so passes are at least 10 s apart.
                        if (sendConnectionHandler.hasActiveInternetConnection()) {
                            sendConnectionHandler.connectionFlag = true;
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Any exception in a pass is logged and ends that pass only; the loop
                            // carries on with the next one.
                            try {
                                if (threadDtHandler.open()) {
                                    // Each table is posted only if it has rows and
                                    // isConnectionFlagTrueThenReCheck passes. That check is
                                    // repeated before every table, not once per pass. The args
                                    // array names the columns sent, in that order.
                                    if (threadDtHandler.isTableNotEmpty("tbComment") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {//comment
                                        String[] args = new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"};
                                        ah.postDataFromDataBase("PostComment", args, "tbComment", threadDtHandler);
                                    }
                                    if (threadDtHandler.isTableNotEmpty("tbNewOutlet") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        String[] args = new String[]{"NewOutletId", "NewOutletName", "NewOutletOwnerName", "NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress", "NewOutletCategoryId", "NewOutletZoneId", "NewOutletSequence", "NewOutletClassId", "NewOutletNumberOfChairs", "NewOutletContractor", "NewOutletGovernorateId", "NewOutletDistrictId", "NewNumberofShishaMen", "NewExclusivityOutlet"};
                                        ah.postDataFromDataBase("PostNewOutlet_new", args, "tbNewOutlet", threadDtHandler);
                                    }
                                    // Contractor and supplier tables, with their link tables, are
                                    // sent only while none of these four screens is between
                                    // onStart and onStop. So rows saved in NewContractorActivity
                                    // go out on a pass after that screen stops.
                                    if (NewOutletActivity.ACTIVE == false && NewSupplierActivity.ACTIVE == false && NewContractorActivity.ACTIVE == false && NewSupplierListActivity.ACTIVE == false) {
                                        if (threadDtHandler.isTableNotEmpty("tbNewContractor") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String[] args = new String[]{"NewContractorId", "NewContractorName", "NewContractorPhone", "NewContractorCompany", "NewContractorAddress"};
                                            ah.postDataFromDataBase("PostNewContractor", args, "tbNewContractor", threadDtHandler);
                                        }
                                        if (threadDtHandler.isTableNotEmpty("tbNewOutletContractor") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String[] args = new String[]{"Id", "OutletId", "ContractorId"};
                                            ah.postDataFromDataBase("PostNewOutletContractor", args, "tbNewOutletContractor", threadDtHandler);
                                        }
                                        if (threadDtHandler.isTableNotEmpty("tbNewSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String[] args = new String[]{"NewSupplierId", "NewSupplierName", "NewSupplierType", "NewSupplierPhone", "NewSupplierCompany", "NewSupplierAddress"};
                                            ah.postDataFromDataBase("PostNewSupplier_new", args, "tbNewSupplier", threadDtHandler);
                                        }
                                        if (threadDtHandler.isTableNotEmpty("tbNewContractorSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String[] args = new String[]{"Id", "ContractorId", "SupplierId"};
                                            ah.postDataFromDataBase("PostNewContractorSupplier", args, "tbNewContractorSupplier", threadDtHandler);
                                        }
                                        if (threadDtHandler.isTableNotEmpty("tbNewOutletSupplier") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                            String[] args = new String[]{"Id", "OutletId", "SupplierId"};
                                            ah.postDataFromDataBase("PostNewOutletSupplier_new", args, "tbNewOutletSupplier", threadDtHandler);
                                        }
                                    }
                                    if (threadDtHandler.isTableNotEmpty("tbOutletCategoryUpdate") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        String[] args = new String[]{"OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory"};
                                        ah.postDataFromDataBase("PostOutletCategoryUpdate", args, "tbOutletCategoryUpdate", threadDtHandler);
                                    }
                                    if (threadDtHandler.isTableNotEmpty("tbDeletedPOSMaterial") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        String[] args = new String[]{"DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial", "DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount", "DeletedPOSMaterialDate", "DeletedPOSMaterialDriver"};
                                        ah.postDataFromDataBase("PostDeletedPOSMaterial", args, "tbDeletedPOSMaterial", threadDtHandler);
                                    }
                                    if (threadDtHandler.isTableNotEmpty("tbRouteWorking") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        String[] args = new String[]{"RouteId", "RouteEndingDate"};
                                        ah.postDataFromDataBase("PostRouteWorking", args, "tbRouteWorking", threadDtHandler);
                                    }

                                    if (threadDtHandler.isTableNotEmpty("tbDeletedOutlet") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        String[] args = new String[]{"DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate"};
                                        ah.postDataFromDataBase("PostDeletedOutlet", args, "tbDeletedOutlet", threadDtHandler);
                                    }

                                    // The do-while needs no getCount guard because isTableNotEmpty
                                    // already holds. Each image row is deleted by id only when
                                    // postData reports success, so failed rows are retried on the
                                    // next pass.
                                    if (threadDtHandler.isTableNotEmpty("tbImage") && sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {//image
                                        Cursor c = threadDtHandler.RowQuery("select * from tbImage;");
                                        do {
                                            String imageId = c.getString(0);
                                            String imageComment = c.getString(1);
                                            String imageOutlet = c.getString(2);
                                            String imagePath = c.getString(3);
                                            String imageDriver = c.getString(4);
                                            String imageDate = c.getString(5);
                                            // Column 6 holds the image bytes. Base64.DEFAULT
                                            // breaks the encoded text into lines, and the header
                                            // order differs from the column order: the Base64 goes
                                            // fourth and the path fifth.
                                            String ImageBase64 = Base64.encodeToString(c.getBlob(6), Base64.DEFAULT);
                                            String[] header = {"ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath", "ImageDriver", "ImageDate"};
                                            String[] Data = {imageId, imageComment, imageOutlet, ImageBase64, imagePath, imageDriver, imageDate};
                                            if (ah.postData("PostImage", header, Data)) {
                                                threadDtHandler.DeleteQueryWithArg("tbImage", "ImageId=?", new String[]{imageId});
                                            }
                                        } while (c.moveToNext());
                                        c.close();
                                    }

                                    // Unlike the tables above, visits are sent without the
                                    // connection recheck. Columns are looked up by name, so their
                                    // order in tbVisitPush does not matter.
                                    if (threadDtHandler.isTableNotEmpty("tbVisitPush")) {//visit
                                        String[] args2 = new String[]{"VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited", "VsitBarcodeReason"};
                                        String[] argsHolder = new String[args2.length];
                                        Cursor c = threadDtHandler.RowQuery("select * from tbVisitPush;");
                                        do {
                                            for (int i = 0; i < argsHolder.length; i++) {
                                                // VisitVisited is sent as text: a stored 1 becomes
                                                // "true", and any other value, 0 included, becomes
                                                // "false".
                                                if (args2[i].equals("VisitVisited")) {
                                                    if (c.getInt(c.getColumnIndex(args2[i])) == 1) {
                                                        argsHolder[i] = "true";
                                                    } else argsHolder[i] = "false";
                                                } else
                                                    argsHolder[i] = c.getString(c.getColumnIndex(args2[i]));
                                            }
                                            if (ah.postData("postOutletVisit", args2, argsHolder)) {
                                                // The row is deleted by its VisitPK, the first
                                                // header, giving a condition such as "VisitPK=12"
                                                // with the value unquoted.
                                                threadDtHandler.DeleteQuery("tbVisitPush", args2[0] + "=" + argsHolder[0]);
                                            }
                                        } while (c.moveToNext());
                                        c.close();
                                    }
                                    // These five uploads run on every pass with no emptiness or
                                    // connection check. The last argument names the column that
                                    // ties each row to a visit.
                                    String[] argsStockQuantity = new String[]{"StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"};
                                    ah.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", argsStockQuantity, "tbStockQuantity", threadDtHandler, "StockQuantityVisit");


                                    String[] argsPOSMaterialVisit = new String[]{"POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus", "POSMaterialVisitComment", "POSMaterialVisitVisibilityCompliance"};
                                    ah.postPOSMaterialVisit("PostPOSMaterialVisit", argsPOSMaterialVisit, "tbPOSMaterialVisit", threadDtHandler, "POSMaterialVisitVisit");

                                    String[] argsDelivery = new String[]{"DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"};
                                    ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", argsDelivery, "tbDelivery", threadDtHandler, "DeliveryVisit");

                                    String[] argsSales = new String[]{"SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate"};
                                    ah.postDataFromDataBaseAcorrdingToWhere("PostSale", argsSales, "tbSales", threadDtHandler, "SalesVisit");

                                    String[] argsDismissSales = new String[]{"DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"};
                                    ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", argsDismissSales, "tbDismissSales", threadDtHandler, "DismissSalesVisit");

                                    String[] argsVisibility = new String[]{"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"};
                                    ah.postDataFromDataBaseAcorrdingToWhere("PostVisibility", argsVisibility, "tbVisibility", threadDtHandler, "VisibilityVisit");

                                    // New POS material rows are sent only for outlets that have a
                                    // visit with status 1 and VisitVisited 1. Because
                                    // tbNewPOSMaterial comes first in the FROM clause, "select *"
                                    // puts its columns at indexes 0 to 5.
                                    Cursor cc = threadDtHandler.RowQuery("select * from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitStatus=1 and VisitVisited=1;");
                                    if (cc.getCount() > 0) {
                                        do {
                                            String id = cc.getString(0);
                                            String outlet = cc.getString(1);
                                            String posMaterial = cc.getString(2);
                                            String count = cc.getString(3);
                                            String date = cc.getString(4);
                                            String driver = cc.getString(5);
                                            String[] header = {"NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial", "NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver"};
                                            String[] Data = {id, outlet, posMaterial, count, date, driver};
                                            if (ah.postData("PostNewPOSMaterial", header, Data)) {
                                                // Unlike the visit delete, the id is quoted here, as
                                                // a text value.
                                                threadDtHandler.DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId='" + id + "'");
                                            }
                                        } while (cc.moveToNext());
                                    }
                                    cc.close();
                                    // POS images are sent only once their own visit has status 1
                                    // and is visited. Columns 0 to 5 come from tbPOSImage, with
                                    // the image bytes in column 5.
                                    Cursor cp = threadDtHandler.RowQuery("select * from tbPOSImage p,tbVisit v where v.VisitId=p.VisitId and VisitStatus=1 and VisitVisited=1;");
                                    if (cp.getCount() > 0) {
                                        do {
                                            String posImageId = cp.getString(0);
                                            String outletId = cp.getString(1);
                                            String posId = cp.getString(2);
                                            String posImagePath = cp.getString(3);
                                            String visitId = cp.getString(4);
                                            String ImageBase64 = Base64.encodeToString(cp.getBlob(5), Base64.DEFAULT);
                                            String[] header = {"POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64"};
                                            String[] Data = {posImageId, outletId, posId, posImagePath, visitId, ImageBase64};
                                            if (ah.postData("PostPOSImage", header, Data)) {
                                                threadDtHandler.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{posImageId});
                                            }
                                        } while (cp.moveToNext());
                                    }
                                    cp.close();
                                }
                            } catch (Exception ee) {
                                Log.e("LoginActivity", "SendingThread", ee);
                            }
                        } else {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            THREAD.start();
        }
    }

    /**
     * Runs on the UI thread, so database creation, folder copying and starting logcat all happen
     * before the login screen opens.
     */
    private void onEnterClicked() {
        getApplicationContext().getFilesDir().getPath();
        DbHandler dbHandler = new DbHandler(getApplicationContext());
        try {
            // A failed create is turned into an Error, which stops the app instead of continuing
            // to login without a database.
            dbHandler.create();
        } catch (Exception e) {
            Log.i("alex", "Exception :  " + e.toString());
            throw new Error("Unable to create database");
        }
        FileHandler fileHandler = new FileHandler();
        // Each parent folder is listed before its children, so every path is created under an
        // existing folder.
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI");
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Cigarette_images");
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Camera_images");
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases");
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Import");
        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Export");
        // Runs after /JTI/Cigarette_images is created, so the copy has its target folder.
        fileHandler.CopyFolderFromInternalToExternal(this, "Cigarette_images", "/JTI/Cigarette_images");

        fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Logs");
        try {
            // Only the first press in a process starts the capture; later presses reuse the
            // running process.
            if (process == null) {
                try {
                    // Any logcat already running is killed first. An IOException here is only
                    // printed, so the capture below still starts.
                    Runtime.getRuntime().exec(new String[]{"killall", "logcat"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Clearing the log buffer means the file starts from this point, not from older
                // entries.
                Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
                // "-v time" stamps each line. The filters keep warnings and above from
                // ActivityManager and only errors from every other tag.
                String[] command = {"logcat", "-f", Environment.getExternalStorageDirectory() + "/JTI/Logs/Log.txt", "-v", "time", "ActivityManager:W", "*:E"};
                process = Runtime.getRuntime().exec(command);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        Log.i("alex", "onEnterClicked : end ");
    }

    private void goToDriverLayout() {
        startActivity(new Intent(getApplicationContext(), DriverActivity.class));

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Because process is static, finishing any instance, including a subclass screen, stops the
     * shared logcat capture and lets the next press start a new one.
     */
    @Override
    protected void onDestroy() {
        try {
            Log.e("ExitLog", "Date");
            if (process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // No screen fills the menu, so the second item is disabled only where there is one.
        if (menu.size() > 1)
            menu.getItem(1).setEnabled(false);
        // Returning true lets the menu be shown after the item is disabled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without a super call the back key is ignored here and in every subclass, so those screens
     * can be left only through their own buttons.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    /**
     * Runtime requests are made only on API 23 and later. Each of the five permissions not yet
     * granted is collected, and a single request with code 10 is made only when at least one is
     * missing.
     */
    private void R_Permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean Need_Permissions = false;
            ArrayList<String> Permissions_Needed = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                    PackageManager.PERMISSION_GRANTED) {
                Need_Permissions = true;
                Permissions_Needed.add(Manifest.permission.INTERNET);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Need_Permissions = true;
                Permissions_Needed.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                Need_Permissions = true;
                Permissions_Needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Need_Permissions = true;
                Permissions_Needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Need_Permissions = true;
                Permissions_Needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (Need_Permissions) {
                requestPermissions(Zutil.GetStringArray(Permissions_Needed), 10);
            }
        }
    }
}
