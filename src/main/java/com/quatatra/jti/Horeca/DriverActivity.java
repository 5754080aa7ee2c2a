/*
 * Driver home screen: it loads the driver's routes into a spinner, offers a full data sync, and
 * gates the start of a route on device settings. onCreate disables every control, refreshes the
 * Firebase token, then starts a worker thread. That thread reads tbRouteWorking, compares a server
 * route count with the local tbRoute count, and re-downloads route types and routes where needed.
 * It hands spinner updates and re-enabling to the main thread through one Handler. The sync button
 * deletes and re-downloads each reference table in a fixed order, then builds tbVisit rows from
 * visit templates. RouteId, RouteTypeName, VisualFlag and RentalFlag are public statics written
 * here.
 */
package com.quatatra.jti.Horeca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Services.DeleteNakhlaFbTokenService;
import com.quatatra.jti.Horeca.Services.MyNakhlaFirebaseInstanceIDService;
import com.quatatra.jti.Horeca.Services.SendingNakhlaIntentService;
import com.quatatra.jti.Horeca.Services.Token;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class DriverActivity extends MainActivity {
    /**
     * RouteId holds the RouteTemplate column of the chosen spinner entry, not a tbRoute RouteId.
     * It is the value later used as VisitTemplateRoute when visits are generated. VisualFlag and
     * RentalFlag stay -1 until a sync reads the tbRouteType flags for the chosen route type. After
     * that read each holds 0 or 1, and together they pick which visit insert runs.
     */
    public  static  int                 RouteId         = 0,VisualFlag=-1,RentalFlag=-1;
    /**
     * Paired with RouteId and used in SQL only through DatabaseUtils.sqlEscapeString. The quoting
     * matters because the name comes from server data and may contain quotes.
     */
    public  static  String              RouteTypeName   = null;
    public  static boolean              test            =false,VisitInProgress=false;
    /**
     * RouteIds and RouteTypeNames are parallel arrays indexed by spinner position, so they must be
     * rebuilt together before any adapter is set. RouteFinished is -1 unless tbRouteWorking has a
     * row, and it is passed to both GetAndStoreRouteCount and GetAndStoreRoutes. DriverId is
     * copied from LoginActivity.Driver when the instance is created, so it reflects the driver
     * logged in at that moment.
     */
    int                 RouteIds[],RouteFinished=-1,DriverId=LoginActivity.Driver.DriverId;
    String              RouteTypeNames[];
    /**
     * Kept as fields while the other buttons are locals, because only these two are assigned
     * outside EnableActivity's own lookups.
     */
    Button              send_button,logout_button;

    /**
     * onCreate wires the whole screen. It fixes the controls to the layout and loads routes on a
     * worker thread. It attaches the click handlers and sets the spinner listener. Only the
     * spinner listener is attached when the database fails to open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below. Without it every lookup
        // returns null.
        setContentView(R.layout.activity_driver);

        //Refresh firebaseToken
        checkFirebaseToken();

        // These views are found once here and captured by the listeners and the worker thread, so
        // spinner and progress bar are final.
        send_button                         = (Button) findViewById(R.id.driversend_button);
        logout_button                       = (Button) findViewById(R.id.driverlogout_button4);
        Button synchronize_button           = (Button) findViewById(R.id.driversynchronize_button2);
        Button turnoff_button               = (Button) findViewById(R.id.driverturnoff_button5);
        Button startroute_button            = (Button) findViewById(R.id.driverstartroute_button3);
        final Spinner driver_spinner        = (Spinner) findViewById(R.id.driver_spinner);
        final ProgressBar progressBar       = (ProgressBar) findViewById(R.id.progressBar);

        new ApiHandler(this);

        // One DbHandler built on the application context is shared by the startup worker, the send
        // and sync listeners and the final UI post.
        final DbHandler db = new DbHandler(getApplicationContext());

        // All controls start disabled and are only re-enabled by the worker's last post at 240.
        // This stops a sync or route start before the spinner has data.
        EnableActivity(false);

        // Everything inside this block, including every button listener, runs only when the
        // database opens. If it fails, the buttons stay disabled and have no handlers.
        if(db.open()) {
            // Created on the main thread during onCreate, so every Runnable posted to it runs on
            // the UI thread. Views and adapters can only be touched there, not from the worker.
            final Handler myHandler = new Handler();
            // Shared by every network step of the startup load. Its connectionFlag is read at 236
            // to decide whether to show the error message.
            final ConnectionHandler connectionHandler = new ConnectionHandler(this, myHandler);
            // First We get the initial data set from the api once we login
            Thread thread = new Thread() {
                public void run() {
                    // The database is reopened inside the worker before any query. All work below
                    // is skipped if that open fails, and then the controls are never re-enabled.
                    if(db.open()) {
                        ApiHandler JtiHoreca = new ApiHandler(DriverActivity.this);
                        // Global options are fetched first, before any route data is read or
                        // downloaded.
                        GlobalOptionsHandler.GetGlobalOptions(DriverActivity.this);
                        db.open();
                        try {
                            // If tbRouteWorking has a row, its first column is parsed as an int
                            // into RouteFinished. A missing table, empty string or non-numeric
                            // text throws into the empty catch and leaves RouteFinished at -1.
                            Cursor cursor = db.RowQuery("select * from tbRouteWorking");
                            if(cursor.getCount()>0) {
                                RouteFinished = Integer.parseInt(cursor.getString(0));
                            }
                            cursor.close();
                        }
                        catch (Exception ex) {}
                        // The waiting dialog covers all three branches below and is closed once at
                        // 235, whichever branch ran.
                        connectionHandler.showWaitingDialog();
                        try {
                            // This local row count is compared against the server count at 97. A
                            // count(*) query yields a single row, so it is read without stepping
                            // the cursor.
                            Cursor cursor = db.RowQuery("select count(*) from tbRoute");
                            boolean fetchRoutes = false;
                            try {
                                // Every network step is preceded by a fresh
                                // isConnectionFlagTrueThenReCheck call, so one lost connection
                                // skips that step and the steps after it that also test it.
                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                    // The old count row is deleted before fetching, so the
                                    // comparison below only sees the count just received. If the
                                    // fetch fails the table is left empty.
                                    try { db.DeleteQuery("tbRouteCount", null); } catch (Exception ex) {}
                                    try { JtiHoreca.GetAndStoreRouteCount(DriverId,RouteFinished); } catch (Exception ex) {}
                                }
                                // Routes are downloaded again only when the server count differs from the local one
                                Cursor routeCount = db.RowQuery("select * from tbRouteCount;");
                                boolean countDiffers;
                                // The finally closes routeCount even when getInt throws, for
                                // example on an empty tbRouteCount. That exception goes to 105 and
                                // leaves fetchRoutes false. Example: server count 5, local count
                                // 3, so countDiffers is true.
                                try { countDiffers = routeCount.getInt(0) != cursor.getInt(0); } finally { routeCount.close(); }
                                // When the counts match, route types and routes are not
                                // downloaded, and the existing local tables are used as they are.
                                if(countDiffers) {
                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        try { db.DeleteQuery("tbRouteType", null); } catch (Exception ex) {}
                                        try { JtiHoreca.GetAndStoreRouteTypes(); } catch (Exception ex) {}
                                    }
                                    // Routes are refetched only if the connection still reports
                                    // true after the route-type step. A drop in between keeps the
                                    // old tbRoute.
                                    fetchRoutes = connectionHandler.isConnectionFlagTrueThenReCheck();
                                }
                            } catch (Exception ex) {
                                // Any failure in the count comparison is logged and skips the
                                // refetch, so the local tbRoute is kept unchanged.
                                Log.w("DriverAcitity", "Exception Message" + ex.getMessage());
                            }
                            if (fetchRoutes) {
                                // The delete comes before the download, so a failed
                                // GetAndStoreRoutes leaves tbRoute empty rather than stale.
                                try { db.DeleteQuery("tbRoute", null); } catch (Exception ex) {}
                                try { JtiHoreca.GetAndStoreRoutes(DriverId,RouteFinished); } catch (Exception ex) {}
                            }
                            cursor.close();
                            // Recounted after a possible refetch, so the branch below sees the
                            // table as it now stands.
                            cursor = db.RowQuery("select count(*) from tbRoute");
                            // A count(*) query returns one row, so the outer else at 168 runs only
                            // when the cursor comes back empty. The inner test then splits a
                            // filled table from an empty one.
                            if(cursor.getCount()>0) {
                                if (cursor.getInt(0) > 0) {
                                    // The inner join drops any route whose RouteType has no
                                    // tbRouteType row. Column 0 is RouteTemplate, which is the
                                    // value stored as the route id.
                                    cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                    // The arrays are sized to the joined row count, so a count of
                                    // 0 gives empty arrays. An empty adapter later triggers the
                                    // no-routes dialog.
                                    int i = 0, count = cursor.getCount();
                                    RouteIds = new int[count];
                                    RouteTypeNames = new String[count];
                                    if (count > 0) {
                                        // The do/while reads the row the cursor is on before
                                        // advancing, so the first row is read without a prior
                                        // move. The count guard keeps it off an empty cursor.
                                        do {
                                            RouteIds[i] = cursor.getInt(0) ;
                                            RouteTypeNames[i] = cursor.getString(1) ;
                                            i++;
                                        } while (cursor.moveToNext());
                                        // The first entry becomes the default selection, so
                                        // RouteId and RouteTypeName are set even before the
                                        // spinner listener fires.
                                        RouteId = RouteIds[0] ;
                                        RouteTypeName = RouteTypeNames[0] ;
                                    }
                                    // The adapter is built on the main thread. The Runnable reads
                                    // the RouteTypeNames field when it runs, which is after the
                                    // arrays above are filled.
                                    myHandler.post(new Runnable() {
                                        public void run() {
                                            ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                            spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            driver_spinner.setAdapter(spinner_adapter);
                                        }
                                    });
                                } else {
                                    // The local tbRoute is empty, so route types and routes are
                                    // downloaded without any count comparison, subject only to the
                                    // connection check.
                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        try { db.DeleteQuery("tbRouteType", null); } catch (Exception ex) {}
                                        try { JtiHoreca.GetAndStoreRouteTypes(); } catch (Exception ex) {}
                                    }
                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                        try { db.DeleteQuery("tbRoute", null); } catch (Exception ex) {}
                                        try { JtiHoreca.GetAndStoreRoutes(DriverId,RouteFinished); } catch (Exception ex) {}
                                    }
                                    // Same load as above. Any failure is swallowed, leaving the
                                    // spinner without an adapter, which the check at 242 treats as
                                    // no routes.
                                    try {
                                        cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                        int i = 0, count = cursor.getCount();
                                        RouteIds = new int[count];
                                        RouteTypeNames = new String[count];
                                        if (count > 0) {
                                            do {
                                                RouteIds[i] = cursor.getInt(0) ;
                                                RouteTypeNames[i] = cursor.getString(1) ;
                                                i++;
                                            } while (cursor.moveToNext());
                                            RouteId = RouteIds[0] ;
                                            RouteTypeName = RouteTypeNames[0] ;
                                        }
                                        myHandler.post(new Runnable() {
                                            public void run() {
                                                ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                                spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                driver_spinner.setAdapter(spinner_adapter);
                                            }
                                        });
                                    } catch (Exception ex2) {}
                                }
                            } else {
                                // Reached when the count query returned no rows. It does the same
                                // unconditional refetch and spinner load as the empty-table case.
                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                    try { db.DeleteQuery("tbRouteType", null); } catch (Exception ex) {}
                                    try { JtiHoreca.GetAndStoreRouteTypes(); } catch (Exception ex) {}
                                }
                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                    try { db.DeleteQuery("tbRoute", null); } catch (Exception ex) {}
                                    try { JtiHoreca.GetAndStoreRoutes(DriverId,RouteFinished); } catch (Exception ex) {}
                                }
                                try {
                                    cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                    int i = 0, count = cursor.getCount();
                                    RouteIds = new int[count];
                                    RouteTypeNames = new String[count];
                                    if (count > 0) {
                                        do {
                                            RouteIds[i] = cursor.getInt(0) ;
                                            RouteTypeNames[i] = cursor.getString(1) ;
                                            i++;
                                        } while (cursor.moveToNext());
                                        RouteId = RouteIds[0] ;
                                        RouteTypeName = RouteTypeNames[0] ;
                                    }
                                    myHandler.post(new Runnable() {
                                        public void run() {
                                            ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                            spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            driver_spinner.setAdapter(spinner_adapter);
                                        }
                                    });
                                } catch (Exception ex2) {}
                            }

                        }
                        catch (Exception ex) {
                            // Any exception from the main try, such as a missing tbRoute table,
                            // falls back to a full download of route types and routes.
                            if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                try { db.DeleteQuery("tbRouteType",null); } catch (Exception ex2) {}
                                try { JtiHoreca.GetAndStoreRouteTypes(); } catch (Exception ex2) {}
                            }
                            if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                try { db.DeleteQuery("tbRoute",null); } catch (Exception ex2) {}
                                try { JtiHoreca.GetAndStoreRoutes(DriverId,RouteFinished); } catch (Exception ex2) {}
                            }
                            try {
                                // The fallback load is wrapped separately, so a second failure
                                // leaves the spinner unset instead of stopping the thread.
                                Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                int i = 0, count = cursor.getCount();
                                RouteIds = new int[count];
                                RouteTypeNames = new String[count];
                                if (count > 0) {
                                    do {
                                        RouteIds[i] = cursor.getInt(0) ;
                                        RouteTypeNames[i] = cursor.getString(1) ;
                                        i++;
                                    } while (cursor.moveToNext());
                                    RouteId = RouteIds[0] ;
                                    RouteTypeName = RouteTypeNames[0] ;
                                }
                                myHandler.post(new Runnable() {
                                    public void run() {
                                        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        driver_spinner.setAdapter(spinner_adapter);
                                    }
                                });
                            }
                            catch (Exception ex2) {}
                        }
                        // The dialog is closed before the final UI post, so it never stays over
                        // the no-routes alert.
                        connectionHandler.closeWaitingDialog();
                        // Reads the flag after all steps. A connection failure at any gated step
                        // leaves it false and shows the error message.
                        if (connectionHandler.connectionFlag == false)
                            connectionHandler.showErrorMessage();
                        // Posted to the same Handler after the spinner post. Posts run in order,
                        // so by this point the adapter from any branch has already been set.
                        myHandler.post(new Runnable() {
                            public void run() {
                                EnableActivity(true);
                                boolean isEmpty;
                                // A null adapter means every load path failed, and a zero count
                                // means the join returned no routes. Either one blocks use of the
                                // screen.
                                isEmpty = driver_spinner.getAdapter()==null || driver_spinner.getAdapter().getCount()==0;
                                if(isEmpty) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                                    builder.setTitle("");
                                    builder.setMessage("There is no routes, Please contact Administrator.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog's only button sets RESULT_OK and closes
                                            // this activity, so a driver with no routes cannot
                                            // stay here.
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        }});
                                    builder.show();
                                }
                            }
                        });
                    }
                }
            };
            // The listeners below are attached on the main thread while the worker runs. The
            // controls they belong to stay disabled until the worker's last post.
            thread.start();

            // Send does not transmit anything. It only reports the pending record count. A result
            // of 0 or -1 (database not opened) gives the "No Data Left To Send" message.
            send_button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int records = CountOfAllRecords();
                    if(records >0)
                        Toast.makeText(DriverActivity.this,"The number of records in db is "+records, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(DriverActivity.this,"No Data Left To Send", Toast.LENGTH_LONG).show();
                }
            });
            // Sync is refused while any local record is pending, so unsent rows are not mixed with
            // freshly downloaded reference data. A -1 result falls through to the sync path.
            synchronize_button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int records = CountOfAllRecords();
                    if(records >0)
                        Toast.makeText(DriverActivity.this,"There're "+records+" records haven't been sent yet..." +
                                "\nPleace Wait Untill send complete then try again", Toast.LENGTH_LONG).show();
                    else
                    {
                        // A separate Handler and ConnectionHandler are created per click, both on
                        // the main thread, so each sync tracks its own connection flag.
                        final Handler syncHandler = new Handler();
                        final ConnectionHandler connectionHandler = new ConnectionHandler(DriverActivity.this, syncHandler);
                        // This ApiHandler uses the application context, unlike the activity-scoped
                        // one at 74.
                        final ApiHandler JtiHoreca = new ApiHandler(getApplication());
                        // The confirmation dialog is shown only when the database opens. Otherwise
                        // the click does nothing.
                        if(db.open()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE :
                                            // All sync work runs on this new thread. Its first
                                            // post disables the controls and shows a toast, so the
                                            // screen cannot start a second sync meanwhile.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    syncHandler.post(new Runnable() {
                                                        public void run() {
                                                            EnableActivity(false);
                                                            Toast.makeText(DriverActivity.this, "Synchronizing In Progress.....\nPlease Wait....", Toast.LENGTH_LONG).show();
                                                        }});
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        // Static options are cleared and reloaded before any
                                                        // route data, matching the order used at startup.
                                                        try { db.DeleteQuery("tbStaticOption", null); } catch (Exception ex2) {}
                                                        try { GlobalOptionsHandler.UpdateGlobalOptions(DriverActivity.this); } catch (Exception ex2) {}
                                                    }
                                                    // The database is reopened after the options update
                                                    // and before the route tables are replaced.
                                                    db.open();

                                                    // Unlike startup, sync refreshes route types and
                                                    // routes without comparing counts.
                                                    if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                        try { db.DeleteQuery("tbRouteType",null); } catch (Exception ex) {}
                                                        try { JtiHoreca.GetAndStoreRouteTypes(); } catch (Exception ex) {}
                                                    }
                                                    if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                        try { db.DeleteQuery("tbRoute",null); } catch (Exception ex) {}
                                                        try { JtiHoreca.GetAndStoreRoutes(DriverId,RouteFinished); } catch (Exception ex) {}
                                                    }

                                                    // The first joined row picks the RouteTemplate used
                                                    // for every template-scoped download below. RouteId
                                                    // and RouteTypeName are reset to that row, replacing
                                                    // any spinner choice.
                                                    Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                    final int RouteTemplate = cursor.getCount() == 0 ? 0 : cursor.getInt(0); RouteId = RouteTemplate;
                                                    RouteTypeName = cursor.getCount() == 0 ? null : cursor.getString(1);
                                                    // With no routes after the download, the spinner is
                                                    // cleared and the driver is told to log in again.
                                                    // The screen closes on OK and the remaining steps
                                                    // are skipped.
                                                    if(cursor.getCount() == 0){
                                                        try {
                                                            syncHandler.post(new Runnable() {
                                                                public void run() {
                                                                    driver_spinner.setAdapter(null);
                                                                }
                                                            });
                                                        } catch (Exception ex) {}
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                final AlertDialog.Builder nbuilder = new AlertDialog.Builder(DriverActivity.this);
                                                                nbuilder.setTitle("");
                                                                nbuilder.setMessage("Please Login and Synchronize to get a new Data.");
                                                                nbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        setResult(RESULT_OK, new Intent());
                                                                        finish();
                                                                    }});
                                                                nbuilder.show();
                                                            }
                                                        });
                                                    } else {
                                                        // From here the progress bar moves in steps of 5
                                                        // from 5 to 95, and 100 is set by the final post.
                                                        // Ticks are posted to the main thread because the
                                                        // bar is a view.
                                                        cursor.close();
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(5);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            // Visit templates are fetched only for the template
                                                            // chosen at 315. Other routes in the spinner get no
                                                            // templates from this sync.
                                                            try { db.DeleteQuery("tbVisitTemplate",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreVisitTemplateRoutes(RouteTemplate); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(10);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbSubCategory",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreSubCategories(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(15);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            // Classes and supplier types share the tick at 20.
                                                            // Planograms and plano designs share 95, and the
                                                            // governorate, district and visit steps add no tick.
                                                            try { db.DeleteQuery("tbClass",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreClasses(); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbSupplierType",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreSupplierType(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(20);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try { db.DeleteQuery("tbSupplier", null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreSuppliers(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(25);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbAllPOSMaterial",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreAllPOSMaterials(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(30);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbPOSMaterialStatus",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStorePOSMaterialStatuses(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(35);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbVisitStatus",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreVisitStatuses(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(40);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbDismissSalesReason",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreDismissSalesReasons(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(45);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbBarcodeReason",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreBarcodeReasons(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(50);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbDeliverable",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreDeliverables(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(55);
                                                            }});

                                                        // Finds the open route (no RouteEndingDate) of this
                                                        // template for the logged-in driver with the chosen
                                                        // type name. Its RouteId feeds the visit-start and
                                                        // visual downloads.
                                                        Cursor visitStartCursor = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = "+RouteTemplate+" and RouteDriver = "+LoginActivity.Driver.DriverId+" and RouteEndingDate is null and RouteTypeName = "+DatabaseUtils.sqlEscapeString(RouteTypeName));
                                                        // Visit starts are refreshed only when such an open
                                                        // route exists. With none, tbVisitStart keeps its
                                                        // previous contents.
                                                        if (visitStartCursor.getCount() != 0) {
                                                            if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                try { db.DeleteQuery("tbVisitStart", null); } catch (Exception ex) {}
                                                                try { JtiHoreca.GetAndStoreVisitStarts(visitStartCursor.getInt(0)); } catch (Exception ex) {}
                                                            }
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(60);
                                                            }});

                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try { db.DeleteQuery("tbVisual", null); } catch (Exception ex) {}
                                                            // Visuals are fetched for the same open route id.
                                                            // The call is inside a try, so a failure leaves
                                                            // tbVisual empty after the delete.
                                                            try { JtiHoreca.GetAndStoreVisuals(visitStartCursor.getInt(0)); } catch (Exception ex) {}
                                                        }
                                                        visitStartCursor.close();
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(65);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try { db.DeleteQuery("tbVisualPOSMaterial",null); } catch (Exception ex) {}
                                                            try {
                                                                // Only the first VisualId in tbVisual is used to
                                                                // fetch visual POS materials. With no visual, the
                                                                // table stays empty after its delete.
                                                                cursor = db.RowQuery("select VisualId from tbVisual");
                                                                if(cursor.getCount()>0)
                                                                    JtiHoreca.GetAndStoreVisualPOSMaterials(cursor.getInt(0));
                                                                cursor.close();
                                                            } catch (Exception ex) {}
                                                        }

                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(70);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbCigarettes",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreCigarettes(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(75);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbAllCigarettes",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreAllCigarettes(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(80);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbOutlet",null); } catch (Exception ex) {}
                                                            // Outlets, outlet POS materials and contracts are
                                                            // fetched by the logged-in driver's zone, not by
                                                            // route.
                                                            try { JtiHoreca.GetAndStoreOutlets(LoginActivity.Driver.DriverZone); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(85);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbOutletPOSMaterial",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreOutletPOSMaterials(LoginActivity.Driver.DriverZone); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(90);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbPlanogram",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStorePlanograms(); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbPlanoDesign",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStorePlanoDesigns(); } catch (Exception ex) {}
                                                        }
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(95);
                                                            }});
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try { db.DeleteQuery("tbOutletSupplier", null); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbContract",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreContracts(LoginActivity.Driver.DriverZone); } catch (Exception ex) {}
                                                        }
                                                        // The route type's two flags are read into statics.
                                                        // A value of exactly 1 sets a flag to 1, and any
                                                        // other value sets 0. Example: visuals 1, rental 1
                                                        // gives VisualFlag 1, which wins at 557.
                                                        Cursor cursor1 = db.RowQuery("select RouteTypeVisuals,RouteTypeRental from tbRouteType where RouteTypeName = "+DatabaseUtils.sqlEscapeString(RouteTypeName));
                                                        if (cursor1.getInt(0) == 1)
                                                           VisualFlag = 1;
                                                        else
                                                           VisualFlag = 0;
                                                        if (cursor1.getInt(1) == 1)
                                                            RentalFlag = 1;
                                                        else
                                                            RentalFlag = 0;
                                                        cursor1.close();
                                                        // The yyyyMMdd date becomes the suffix of every
                                                        // generated visit id, so visits created on one day
                                                        // share one suffix.
                                                        final String date = db.getDateTime("yyyyMMdd");
                                                        // RouteSelected stays 0 if the lookup below fails.
                                                        // The visit download and the tbVisit count then use
                                                        // route 0.
                                                        int RouteSelected =0;
                                                        try {
                                                            // This repeats the open-route lookup from 430, using
                                                            // RouteId (equal to RouteTemplate since 315) and the
                                                            // DriverId field.
                                                            cursor1 = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId+ " and RouteDriver = " + DriverId +" and RouteEndingDate is null and RouteTypeName = "+DatabaseUtils.sqlEscapeString(RouteTypeName));
                                                            RouteSelected = cursor1.getInt(0);
                                                            Log.w("DriverActivity", "routeIdSelected:" + RouteSelected);
                                                        } catch (Exception ex) {
                                                        }
                                                        cursor1.close();
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbGovernorateWithDriver",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreGovernorateWithDriver(); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbGovernorate",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreGovernorate(); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbDistrict",null); } catch (Exception ex) {}
                                                            try { JtiHoreca.GetAndStoreDistrict(); } catch (Exception ex) {}
                                                        }
                                                        if(connectionHandler.isConnectionFlagTrueThenReCheck()){
                                                            try { db.DeleteQuery("tbVisit",null); } catch (Exception ex) {}
                                                            // Server visits for the open route are downloaded
                                                            // before the local count, so the count below
                                                            // includes them.
                                                            try { JtiHoreca.GetAndStoreVisit(LoginActivity.Driver.DriverId,RouteSelected); } catch (Exception ex) {}
                                                        }

                                                        // The number of local visits for the open route
                                                        // picks the path. With 0 visits, all visits are
                                                        // generated from templates. Otherwise only templates
                                                        // without a visit get one.
                                                        Cursor cursor3 = db.RowQuery("select count(*) from tbVisit where VisitRoute = "	+ RouteSelected);
                                                        int tbVisitsize = cursor3.getInt(0);
                                                        Log.w("DriverActivity", "tbVisitsize:" + tbVisitsize);
                                                        cursor3.close();
                                                        if(tbVisitsize == 0) {
                                                            if(VisualFlag==1){
                                                                // Visit ids are 'V' + VisitTemplateId + 'D' + the
                                                                // yyyyMMdd string. Template 42 gives 'V42D' followed
                                                                // by eight digits. With VisualFlag 1, only outlets
                                                                // holding a POS material listed in
                                                                // tbVisualPOSMaterial get a visit.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + date + "',VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate " +
                                                                        "inner join tbOutlet on OutletId = VisitTemplateOutlet " +
                                                                        "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " +
                                                                        "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial " +
                                                                        "where VisitTemplateRoute = " + RouteId).close();
                                                            }else if(RentalFlag==1){
                                                                // With rental routes, only template outlets that
                                                                // have a tbContract row with ContractExist = 1 get a
                                                                // visit.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + date + "',VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate " +
                                                                        "inner join tbOutlet on OutletId = VisitTemplateOutlet " +
                                                                        "inner join tbContract on ContractOutlet = OutletId " +
                                                                        "where ContractExist = 1 and VisitTemplateRoute = " + RouteId).close();
                                                            }else {
                                                                // With neither flag set, every template of the route
                                                                // becomes a visit, ordered by VisitTemplateSequence.
                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + date + "',VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId).close();
                                                            }
                                                            } else {
                                                                // The date suffix is taken from the first existing
                                                                // visit id by splitting on "D". 'V42D' plus eight
                                                                // digits splits into 'V42' and the digits. Added
                                                                // visits reuse the earlier date instead of today's.
                                                                cursor1 = db.RowQuery("select VisitId from tbvisit where visitroute = " + RouteSelected);
                                                                Log.w("DriverActivity", "Visist id=" + cursor1.getString(0));
                                                                String visitDatePart = cursor1.getString(0).split("D")[1];

                                                                cursor1.close();
                                                                // Each template of the route is checked one by one.
                                                                // Only templates whose generated id is missing from
                                                                // tbVisit are inserted, so existing visits are not
                                                                // duplicated.
                                                                cursor1 = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbvisittemplate where VisitTemplateRoute = " + RouteId);
                                                                Log.w("DriverActivity", "NewVisitTemplatecount=" + cursor1.getCount());
                                                                if (cursor1.getCount() > 0)
                                                                do {
                                                                    // The candidate id is built inside SQL the same way
                                                                    // as the insert builds it, so the existence check
                                                                    // and the insert agree on the id format.
                                                                    Cursor visitCursor = db.RowQuery("select count(*) from tbvisit where visitid = 'V' ||  " + cursor1.getInt(0) + " || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart));
                                                                    int count = visitCursor.getInt(0);
                                                                    visitCursor.close();
                                                                    if (count == 0) {
                                                                        // The same three filters as the full insert apply,
                                                                        // each narrowed to this one template id.
                                                                        if(VisualFlag==1){
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate " +
                                                                                    "inner join tbOutlet on OutletId = VisitTemplateOutlet " +
                                                                                    "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId " +
                                                                                    "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial " +
                                                                                    "where VisitTemplateRoute = " + RouteId +" and VisitTemplateId = "+ cursor1.getInt(0)).close();
                                                                        }else if(RentalFlag==1){
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate " +
                                                                                    "inner join tbOutlet on OutletId = VisitTemplateOutlet " +
                                                                                    "inner join tbContract on ContractOutlet = OutletId " +
                                                                                    "where ContractExist = 1 and VisitTemplateRoute = " + RouteId +" and VisitTemplateId = "+ cursor1.getInt(0)).close();
                                                                        }else {
                                                                            db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'"+db.getDateTime("yyyy/MM/dd")+"','','',1,'','','','','',''," + RouteSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId +" and VisitTemplateId = "+ cursor1.getInt(0)).close();
                                                                        }
                                                                    }
                                                                }
                                                                while (cursor1.moveToNext());
                                                                cursor1.close();
                                                            }
                                                        // The final post runs on the main thread. It sets
                                                        // progress to 100, re-enables controls, rebuilds the
                                                        // route arrays and spinner, and reports the outcome.
                                                        syncHandler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(100);
                                                                EnableActivity(true);
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                                                                builder.setTitle("Sync Completed");

                                                                builder.setPositiveButton("OK", null);
                                                                // The route arrays are rebuilt from tbRoute, so the
                                                                // spinner reflects the routes just downloaded, with
                                                                // the first entry as the new default.
                                                                Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                                int i = 0, count = cursor.getCount();
                                                                RouteIds = new int[count];
                                                                RouteTypeNames = new String[count];
                                                                if (count > 0) {
                                                                    do {
                                                                        RouteIds[i] = cursor.getInt(0) ;
                                                                        RouteTypeNames[i] = cursor.getString(1) ;
                                                                        i++;
                                                                    } while (cursor.moveToNext());
                                                                    RouteId = RouteIds[0] ;
                                                                    RouteTypeName = RouteTypeNames[0] ;
                                                                    cursor.close();
                                                                }
                                                                ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(DriverActivity.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                                                spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                                // The spinner adapter is cleared before the new one
                                                                // is set, so the spinner drops the old entries even
                                                                // when the new array has the same length.
                                                                driver_spinner.setAdapter(null);
                                                                driver_spinner.setAdapter(spinner_adapter);
                                                                // Success needs the connection flag still true and
                                                                // at least one route. On failure the message changes
                                                                // and DeleteTable is called on tbVisit.
                                                                if(connectionHandler.connectionFlag && RouteIds.length>0)
                                                                    builder.setMessage("Sync has been successfully completed");
                                                                else{
                                                                    builder.setMessage("Synchronization failed, please try again..");
                                                                    Log.e("DriverActivity","Synchronization failed");
                                                                    db.DeleteTable("tbVisit");
                                                                }
                                                                builder.show();

                                                                // A connection failure also gets the handler's own
                                                                // error message, shown after the result dialog.
                                                                if(connectionHandler.connectionFlag == false)
                                                                    connectionHandler.showErrorMessage();
                                                            }});
                                                    }
                                                }
                                            });
                                            thread.start();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE :
                                            break;
                                    }
                                }
                            };
                            // The confirmation dialog does not block. The progress bar is reset to
                            // 0 at once, before the driver answers.
                            builder.setMessage("Are you sure you want to Receive the new Data?.")
                                    .setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .show();
                            progressBar.setProgress(0);
                        }
                    }
                }
            });

            // Start route is allowed only with automatic time on and an English system locale.
            // Otherwise the driver is warned and RouteActivity is not opened.
            startroute_button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Auto-time is read as an int, 0 when the setting is missing. The
                    // non-short-circuit & means both conditions are always evaluated.
                    // timeAndLanguageOk is false when automatic time is off or the system locale
                    // language is not "en".
                    int auto = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0);
                    String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                    boolean timeAndLanguageOk = auto != 0 & language.compareTo("en")==0;

                    // The warning offers "Yes", which ends the whole process with System.exit(0),
                    // and "No", which only closes the dialog. The dialog does not block, so the
                    // check at 697 still runs.
                    if (timeAndLanguageOk == false) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        System.exit(0);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }};
                        AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);
                        builder.setMessage("Please set the time and date Automatically and make sure the language the phone is English. Are you sure you want to continue?")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener)
                                .show();
                    }
                    // The second check needs AUTO_TIME to equal exactly 1. With auto 1 and
                    // language "en", RouteActivity opens. With auto 0 or language "ar", only the
                    // warning appears.
                    boolean autoTimeOn = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
                    boolean isEnglish = language.compareTo("en") == 0;

                    if (autoTimeOn & isEnglish) {
                        Intent intent = new Intent(v.getContext(), RouteActivity.class);
                        // RouteActivity is started for a result with request code 0.
                        startActivityForResult(intent, 0);
                    }
                }
            });

            logout_button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout starts the Firebase token deletion service, removes the stored login
                    // info, then closes this screen.
                    DeleteNakhlaFbTokenService.start(DriverActivity.this);
                    GlobalHelper.deleteLoginInfo(DriverActivity.this);
                    finish();
                }
            });
            turnoff_button.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes any default-activity choices tied to this app's package, such as
                    // being the chosen home screen, before the system home is launched.
                    getPackageManager().clearPackagePreferredActivities(getPackageName());

                    // The explicit HOME intent goes to the device launcher, and finish closes this
                    // screen behind it.
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }});
        }

        // Attached even when the database failed to open. The position indexes the parallel
        // arrays, so they must be replaced before each new adapter is set, as done at 118, 614 and
        // elsewhere.
        driver_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                RouteId = RouteIds[pos];
                RouteTypeName = RouteTypeNames[pos];
            }
            public void onNothingSelected(AdapterView<?> parent) {}});
    }

    /**
     * checkFirebaseToken asks Firebase for the instance id asynchronously. On success it tags the
     * token with the stored driver and role 1, saves it locally, then starts the sending service.
     */
    private void checkFirebaseToken(){
        // Registers the Firebase token of the logged-in driver
        try {
            // The listener runs when the task completes. The surrounding try only catches errors
            // thrown while requesting the instance id, not errors inside the listener.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    // A failed task is only logged, and no token is saved or sent.
                    if (!task.isSuccessful()) {
                        Log.d("firebase", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    // The token object is created before the driver check but is only saved once a
                    // stored driver exists.
                    Token deviceToken=new Token(token);

                    // The driver comes from the stored login info, not from LoginActivity.Driver.
                    // The token is therefore tied to whoever GlobalHelper last saved.
                    Driver loggedInDriver = GlobalHelper.loadLoggedInDriver(DriverActivity.this);
                    if (loggedInDriver==null) {
                        // No driver is logged in
                        return;
                    }
                    // The token's user id is the stored driver's id.
                    deviceToken.DeviceTokenUserId = loggedInDriver.DriverId;
                    deviceToken.DeviceTokenRoleType = 1; // Driver

                    // Save it to local
                    MyNakhlaFirebaseInstanceIDService.saveFireBaseToken(DriverActivity.this, deviceToken);

                    // The sending service is started only after the token has been saved locally.
                    SendingNakhlaIntentService.start(DriverActivity.this);
                }
            });
        }catch (Exception ex) {
            Log.d("firebase", ex.toString());
        }
    }

    /**
     * CountOfAllRecords sums sizeOfTable over 21 tables of locally captured data waiting to be
     * sent, including tbRouteWorking. It returns -1 when the database cannot open. Callers test
     * for more than 0, so -1 counts as nothing pending.
     */
    int CountOfAllRecords(){
        int count;
        // A new DbHandler is opened for each call, separate from the one captured in onCreate.
        DbHandler db= new DbHandler(this);
        if(db.open()){
            count = db.sizeOfTable("tbComment");
            count += db.sizeOfTable("tbNewOutlet");
            count += db.sizeOfTable("tbOutletCategoryUpdate");
            count += db.sizeOfTable("tbDeletedPOSMaterial");
            count += db.sizeOfTable("tbNewPOSMaterial");
            count += db.sizeOfTable("tbRouteWorking");
            count += db.sizeOfTable("tbDeletedOutlet");
            count += db.sizeOfTable("tbImage");
            count += db.sizeOfTable("tbStockQuantity");
            count += db.sizeOfTable("tbPOSMaterialVisit");
            count += db.sizeOfTable("tbDelivery");
            count += db.sizeOfTable("tbSales");
            count += db.sizeOfTable("tbDismissSales");
            count += db.sizeOfTable("tbVisibility");
            count += db.sizeOfTable("tbPOSImage");
            count += db.sizeOfTable("tbNewContractor");
            count += db.sizeOfTable("tbNewSupplier");
            count += db.sizeOfTable("tbNewOutletContractor");
            count += db.sizeOfTable("tbNewOutletSupplier");
            count += db.sizeOfTable("tbNewContractorSupplier");
            count += db.sizeOfTable("tbVisitPush");
            return count;
        }
        else
            return -1;
    }


    /**
     * EnableActivity looks up the views on each call and toggles all five buttons and the spinner
     * together. It must run on the main thread, so worker code reaches it only through Handler
     * posts.
     */
    void EnableActivity(boolean enabled){

        Button                  send_button                 = (Button) findViewById(R.id.driversend_button);
        Button                  sync_button                 = (Button) findViewById(R.id.driversynchronize_button2);
        Button                  start_button                = (Button) findViewById(R.id.driverstartroute_button3);
        Button                  logout_button               = (Button) findViewById(R.id.driverlogout_button4);
        Button                  turnoff_button              = (Button) findViewById(R.id.driverturnoff_button5);
        Spinner                 driver_spinner              = (Spinner) findViewById(R.id.driver_spinner);

        send_button.setEnabled(enabled);
        sync_button.setEnabled(enabled);
        start_button.setEnabled(enabled);
        logout_button.setEnabled(enabled);
        turnoff_button.setEnabled(enabled);
        driver_spinner.setEnabled(enabled);

    }

    /**
     * The back key is ignored, so this screen is left only through logout, turn-off, or a finish
     * from one of its dialogs.
     */
    @Override
    public void onBackPressed() {
    }
}
