/*
 * Starts a visit at one outlet. The outlet and visit come from the public static fields, which
 * RouteActivity fills before opening this screen and which the later visit steps read back.
 * onCreate shows the outlet's details and fills the status spinner from the database, then wires
 * four buttons. Start records the visit and moves on, edit opens the outlet editor and refreshes
 * the details on return, delete records the outlet in tbDeletedOutlet, and back returns RESULT_OK.
 * The one DbHandler made in onCreate is shared by the start and delete listeners, and each calls
 * open again before writing.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.VisitStatus;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GPSHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.LoginActivity;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet of the visit chosen on RouteActivity. Start writes the visit's time, GPS and status;
 * a finishing status ends the visit at once, any other opens BarcodeActivity and the steps.
 */
public class OutletActivity extends MainActivity {
    /**
     * Shared visit state: RouteActivity sets all five before starting this screen.
     * ProductsActivity, VisibilityOutActivity and VisualActivity copy VisitId, OutletId or RouteId
     * when they are created, so these must be set first.
     */
    public static int OutletId;
    public static String OutletName;
    public static String VisitId;
    public static int RouteId;
    /**
     * Set to null for each new visit by RouteActivity, and to the comment field's text when start
     * is pressed.
     */
    public static String OutletComment;

    /**
     * Filled only when the database opens in onCreate; its order matches the spinner rows, so a
     * spinner position is also an index into this list.
     */
    List<VisitStatus> visitStatuses = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet);

        final Spinner visitstatus_spinner = (Spinner) findViewById(R.id.visitstatus_spinner);
        final EditText outletcomment_editText = (EditText) findViewById(R.id.outletcomment_editText);
        final DbHandler db = new DbHandler(getApplicationContext());
        // If the database cannot be opened, the outlet details and the status spinner are left
        // unfilled.
        if (db.open()) {
            showOutlet(db);
            visitStatuses = db.getVisitStatus();
            List<String> statuslist = new ArrayList<>();
            for (int i = 0; i < visitStatuses.size(); i++) {
                statuslist.add(visitStatuses.get(i).VisitStatusName);
            }
            ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statuslist);
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            visitstatus_spinner.setAdapter(statusAdapter);
        }

        Button outletstart_button = (Button) findViewById(R.id.outletstart_button);
        outletstart_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GPSHandler gps = new GPSHandler((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                // With GPS off the visit is not written: the dialog only offers the location
                // settings, and the user must press start again afterwards.
                if (!gps.IsEnable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                    return;
                }
                // A failed or missing fix does not stop the visit; the latitude and longitude
                // columns are then written empty.
                Location location = null;
                try {
                    location = gps.GetLocation();
                } catch (Exception e) {
                    Log.w("OutletActivity", e.getMessage());
                }
                String lattIn = "", longIn = "";
                if (location != null) {
                    lattIn = String.valueOf(location.getLatitude());
                    longIn = String.valueOf(location.getLongitude());
                }
                // The chosen status is found by spinner position, which lines up because the
                // spinner names were added in the order of visitStatuses.
                VisitStatus status = visitStatuses.get(visitstatus_spinner.getSelectedItemPosition());
                OutletComment = outletcomment_editText.getText().toString();
                if (db.open()) {
                    // Marks the visit as started on the tbVisit row of VisitId: time in as
                    // HH:mm:ss, the coordinates, the status id and the comment. The next screen
                    // opens even if the database does not open here.
                    db.update("tbVisit", new String[]{"VisitTimeIn", "VisitGPSLattIn", "VisitGPSLongIn", "VisitStatus", "VisitStatusComment"},
                            new String[]{db.getDateTime("HH:mm:ss"), lattIn, longIn, String.valueOf(status.VisitStatusId), OutletComment},
                            "VisitId", VisitId);
                }
                Intent intent = new Intent(OutletActivity.this, status.VisitStatusFinish == 1 ? FinishOutletActivity.class : BarcodeActivity.class);
                // Request code 0 is not handled in onActivityResult, so returning from the steps
                // changes nothing on this screen.
                startActivityForResult(intent, 0);
            }
        });

        Button outleteditoutlet_button = (Button) findViewById(R.id.outleteditoutlet_button);
        // Shown only when the global FlagEditOutlet option is on; request code 1 is what
        // onActivityResult checks before refreshing the details.
        outleteditoutlet_button.setVisibility(GlobalOptionsHandler.FlagEditOutlet ? View.VISIBLE : View.GONE);
        outleteditoutlet_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OutletActivity.this, EditOutletActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        Button outletdelete_button = (Button) findViewById(R.id.outletdelete_button);
        outletdelete_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One listener serves both dialog buttons; only the positive one, with an open
                // database, writes anything.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE && db.open()) {
                            // Only a tbDeletedOutlet row is written: the outlet id, the logged-in
                            // driver's id and today's date as MM/dd/yyyy. The tbOutlet row and
                            // this screen stay as they are.
                            ContentValues cv = new ContentValues();
                            cv.put("DeletedOutletId", OutletId);
                            cv.put("DeletedOutletDriver", LoginActivity.Driver.DriverId);
                            cv.put("DeletedOutletDate", db.getDateTime("MM/dd/yyyy"));
                            db.InsertQuery("tbDeletedOutlet", cv);
                            Toast.makeText(OutletActivity.this, "Outlet deleted", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                builder.setMessage("Are you sure you want to delete this outlet?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        Button outletback_button = (Button) findViewById(R.id.outletback_button);
        outletback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Shows OutletName, and, when tbOutlet has a row for OutletId, its owner, address and phones
     * on three lines, with phone and cell phone joined by " / ". Called from onCreate and after an
     * edit, with a database the caller has already opened.
     */
    void showOutlet(DbHandler db) {
        ((TextView) findViewById(R.id.outletname_textView)).setText(OutletName);
        Cursor c = db.RowQuery("select OutletOwnerName, OutletAddress, OutletPhone, OutletCellPhone from tbOutlet where OutletId = ?",
                new String[]{String.valueOf(OutletId)});
        if (c.getCount() > 0) {
            ((TextView) findViewById(R.id.outletinfo_textView)).setText(c.getString(0) + "\n" + c.getString(1) + "\n" + c.getString(2) + " / " + c.getString(3));
        }
        c.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EditOutletActivity hands back the outlet's name.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The returned name replaces the static OutletName, so the later steps show it too,
            // and the details are read again from tbOutlet.
            OutletName = data.getStringExtra("OutletName");
            DbHandler db = new DbHandler(getApplicationContext());
            if (db.open()) {
                showOutlet(db);
            }
        }
    }
}
