/*
 * Gates entry to an outlet visit: the user either scans a barcode whose numeric value must equal
 * the current outlet id, or confirms entry without a barcode and picks a reason from a spinner
 * filled from the database. Both paths go through EnterPOS. It writes the typed comment and the
 * reason id onto the visit row, then reads the route's type and opens the first step whose flag is
 * 1. Visit, outlet, route and outlet name come from OutletActivity's static fields.
 * DriverActivity.VisitInProgress is set true on open and cleared when Back deletes the visit.
 * Scanning goes through ZXing's IntentIntegrator, whose answer arrives in onActivityResult.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.BarcodeReason;
import com.quatatra.jti.Horeca.DriverActivity;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class BarcodeActivity extends MainActivity {
    private EditText barcodecomment_editText3;
    /**
     * Copied once when the activity is created, so a later change to OutletActivity.VisitId is not
     * seen by this screen.
     */
    String VisitId = OutletActivity.VisitId;
    /**
     * Stays null when the database does not open. Otherwise its order matches the spinner entries
     * one to one.
     */
    List<BarcodeReason> barcodeReasons = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_barcode);

        Button barcodeenter_button = (Button)findViewById(R.id.barcodeenter_button3);
        Button capturebarcode_button = (Button)findViewById(R.id.capturebarcode_button);
        Button barcodeback_button = (Button)findViewById(R.id.barcodeback_button2);
        final Spinner barcodereason_spinner = (Spinner)findViewById(R.id.barcodereason_spinner);
        EditText barcode_editText = (EditText)findViewById(R.id.barcode_editText);
        barcodecomment_editText3 = (EditText)findViewById(R.id.barcodecomment_editText3);
        final TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        Log.w("BarcodeActivity","OutletId: "+OutletActivity.OutletId);
        // Marked before any choice is made, so the visit counts as in progress as soon as this
        // screen is shown.
        DriverActivity.VisitInProgress=true;

        final DbHandler db = new DbHandler(getApplicationContext());
        if(db.open()) {
            // Descriptions are added in list order, so spinner position i stands for
            // barcodeReasons.get(i); the Yes handler relies on this.
            barcodeReasons = db.getBarcodeReason();
            final List<String> barcodereasonlist = new ArrayList<>();

                for (int i = 0; i < barcodeReasons.size(); i++) {
                    barcodereasonlist.add(barcodeReasons.get(i).BarcodeReasonDescription);

            }
            ArrayAdapter<String> barcodereasondataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, barcodereasonlist);
            barcodereasondataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            barcodereason_spinner.setAdapter(barcodereasondataAdapter);
        }
        capturebarcode_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                        // Hands off to an external scanner app; the scanned text comes back later
                        // through onActivityResult, not here.
                        IntentIntegrator scanIntegrator = new IntentIntegrator(BarcodeActivity.this);
                        scanIntegrator.initiateScan();
            }
        });
        // Captures the current list reference for the dialog listener below.
        final List<BarcodeReason> finalBarcodeReasons = barcodeReasons;
        barcodeenter_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yes button clicked
                        if(which==DialogInterface.BUTTON_POSITIVE) {
                            // The spinner position indexes the reason list directly, because both
                            // were built in the same order. For example, position 2 gives the
                            // third reason's BarcodeReasonId.
                            int BarcodeReasonId=finalBarcodeReasons.get(barcodereason_spinner.getSelectedItemPosition()).BarcodeReasonId;
                            // Manual entry records the chosen reason id, whereas a matching scan
                            // records reason 0.
                            EnterPOS(BarcodeReasonId);
                            }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
                builder.setMessage("Are you sure you want to enter without barcode?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                }
        });
        barcodeback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //code for back button
                DbHandler db = new DbHandler(getApplicationContext());
                if (db.open()) {
                    // Leaving this screen abandons the visit, so its row is removed and the
                    // in-progress flag is cleared. Both happen only if the database opens.
                    db.deleteVisit(VisitId);
                    DriverActivity.VisitInProgress=false;
                }
                Intent returnIntent = new Intent();
                // RESULT_OK is returned even though the visit was dropped, so the caller cannot
                // tell Back apart from a finished step by the result code.
                BarcodeActivity.this.setResult(RESULT_OK,returnIntent);
                BarcodeActivity.this.finish();

            }
        });
    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult gives null for results that did not come from the scan request;
        // those fall to the final else branch and show the No Barcode toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Stays 0 when the scanned text is not a whole number. Example: scanning "ABC" leaves 0,
        // so it matches only an outlet whose id is 0.
        int barcodeId=0;
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            EditText barcode_editText = (EditText)findViewById(R.id.barcode_editText);
            // A null content means the scan was cancelled or nothing was read; the edit field is
            // left unchanged.
            if (scanContent == null) {
                Toast.makeText(getApplicationContext(), "No Barcode!", Toast.LENGTH_SHORT).show();
                return;
            }
            barcode_editText.setText(scanContent);
            try{
                barcodeId = Integer.parseInt(scanContent);}
            catch (Exception e)
            {
            }
            // An empty scan is shown but starts no check.
            if(scanContent.length()>0){

                // Example: scanning "1234" at outlet 1234 enters the visit with reason 0; scanning
                // "1235" shows the Wrong Outlet dialog and stays here.
                if(barcodeId==OutletActivity.OutletId) {
                    EnterPOS(0);
                }

                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Wrong Outlet");
                    builder.setMessage("Barcode don't match outlet Id");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Barcode!", Toast.LENGTH_SHORT).show();
        }

    }

    private void EnterPOS(int BarcodeReasonId)//start pos
    {
        try {
            DbHandler db = new DbHandler(BarcodeActivity.this);
            int RouteId = OutletActivity.RouteId;
            //check the outlet's route
            if (db.open()) {
                // Single quotes in the comment are doubled so the SQL string literal stays intact;
                // for example, don't becomes don''t. The reason id is stored as text in quotes.
                Cursor c=db.RowQuery("update tbVisit set VisitComment = '"+barcodecomment_editText3.getText().toString().replace("'", "''")+"' , VisitBarcodeReason = '"+BarcodeReasonId+"' where VisitId = '"+VisitId+"'");
                c.close();
                //check route type
                c = db.RowQuery("select RouteType from tbRoute where RouteId = "+RouteId);
                String RouteType  = c.getString(0);
                c.close();
                Cursor cr = db.RowQuery("select * from tbRouteType where RouteTypeId = "+RouteType);
                // Flags are tested in a fixed order, and only the first flag set to 1 opens a
                // screen. Example: a type with both Deliverables and Stock set opens
                // DeliverablesActivity. If no flag is 1, nothing is started and this screen stays.
                if(cr.getInt(cr.getColumnIndex("RouteTypeOutletCategory"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, CategoryActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeDeliverables"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, DeliverablesActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeCheckPOSMaterial"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, PosActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeCheckStock"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, ProductsActivity.class);
                    startActivityForResult(intent, 0);

                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeSales"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, CheckSellActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypePlanogram"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, PlanogramActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeVisuals"))==1)
                {
                    Intent intent = new Intent(BarcodeActivity.this, VisualActivity.class);
                    startActivityForResult(intent, 0);
                }
                else if(cr.getInt(cr.getColumnIndex("RouteTypeRental"))==1)
                {
                    // Rental-only routes skip every check step and go straight to finishing the
                    // outlet.
                    Intent intent = new Intent(BarcodeActivity.this, FinishOutletActivity.class);
                    startActivityForResult(intent, 0);
                }
                cr.close();
            }
        }
        catch(Exception ex)
        { }

    }
}
