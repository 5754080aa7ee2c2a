/*
 * Collects the details of a new outlet on one form and stores them as a row in tbNewOutlet, placed
 * in the driver's current open route. onCreate fills the class, category and governorate spinners
 * from DbHandler, and each governorate choice reloads the district spinner and the districts field
 * together. The supplier and contractor screens are opened with the generated outletId, so
 * anything they record hangs off the same key that the add and close buttons later save or delete.
 * GetSequence must succeed before the insert happens. The screen then finishes with RESULT_OK.
 */
package com.quatatra.jti.Horeca;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.District;
import com.quatatra.jti.Horeca.DataBase.Governorate;
import com.quatatra.jti.Horeca.DataBase.NewOutlet;
import com.quatatra.jti.Horeca.DataBase.SubCategory;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NewOutletActivity extends MainActivity {

    private Button contractor_newoutlet_button;

    private Button supplier_newoutlet_button;

    /**
     * Static, so any other class can read it without a reference to this screen; it is true only
     * between onStart and onStop.
     */
    public static boolean ACTIVE = false;

    /**
     * Built once per screen in onCreate and shared with the supplier screen, the contractor
     * screen, the contractor check in onResume and the final insert.
     */
    private String outletId;

    /**
     * These route and driver values are copied from static fields of DriverActivity and
     * LoginActivity when the activity object is built, so later changes to those fields are not
     * seen here; GetSequence overwrites RouteId.
     */
    int VisualFlag = DriverActivity.VisualFlag;

    int RentalFlag = DriverActivity.RentalFlag;
    boolean usingAddButton = false;

    private String RouteTypeName = DriverActivity.RouteTypeName;

    private int RouteId = DriverActivity.RouteId;

    private int DriverId = LoginActivity.Driver.DriverId;

    private int ZoneId = LoginActivity.Driver.DriverZone;
    /**
     * Always in the same order as the district spinner's adapter, because loadDistrict replaces it
     * just before initDistrictAdapter builds the adapter from its names.
     */
    private List<District> districts;
    private Spinner outletdistrict_spinners;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newoutlet);
        outletdistrict_spinners=(Spinner) findViewById(R.id.outletdistrict_spinners);
        final DbHandler db = new DbHandler(getApplicationContext());
        // The zone id, a literal "D" and a 14-digit timestamp, so zone 7 gives "7D" followed by 14
        // digits; two outlets from the same zone differ only if they are created in different
        // seconds.
        outletId = ZoneId + "D" + db.getDateTime("yyyyMMddHHmmss");

        Log.w("NewoutletActivity", "OutletId: " + outletId);
        List<com.quatatra.jti.Horeca.DataBase.Class> classes = new ArrayList<com.quatatra.jti.Horeca.DataBase.Class>();
        List<SubCategory> categories = new ArrayList<SubCategory>();
        districts= new ArrayList<District>();

        List<Governorate> governorates = new ArrayList<Governorate>();

        // When the database cannot be opened every list stays empty, so the spinners show nothing
        // and the add handler uses id 0 for each choice.
        if (db.open()) {
            //Populate the spinners
            classes = db.getClasses();
            categories = db.getCategories();
            governorates = db.getGovernorate(DriverId);
            // The district spinner starts with the districts of the first governorate, which
            // matches the governorate spinner's initial selection at position 0.
            if(!governorates.isEmpty()) {
                initDistrictAdapter(loadDistrict(governorates.get(0).GovernorateId, db));
            }
        }

        supplier_newoutlet_button = (Button) findViewById(R.id.supplier_newoutlet_button);
        supplier_newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewSupplierListActivity.showActivity(NewOutletActivity.this, outletId);
            }
        });

        contractor_newoutlet_button = (Button) findViewById(R.id.contractor_newoutlet_button);
        contractor_newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewOutletActivity.this, NewContractorActivity.class);
                intent.putExtra("outletId", outletId);
                startActivity(intent);
            }
        });

        Button close_newoutlet_button = (Button) findViewById(R.id.close_newoutlet_button);
        close_newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling removes whatever DbHandler keeps under this outletId, including
                // entries made through the supplier and contractor screens, before the screen
                // returns RESULT_OK.
                db.deleteNewOutletData(outletId);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });



        //Populate the spinners

        Spinner outlet_class = (Spinner) findViewById(R.id.outletclass_spinner1);
        // These final copies let the click and selection listeners map a spinner position back to
        // the matching object, because each adapter is built from the list in the same order.
        final List<com.quatatra.jti.Horeca.DataBase.Class> outlet_classlist = classes;
        List<String> outlet_class_temp = new ArrayList<String>();
        for (int i = 0; i < outlet_classlist.size(); i++) {
            outlet_class_temp.add(outlet_classlist.get(i).ClassName);
        }
        ArrayAdapter<String> tempadapt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outlet_class_temp);
        tempadapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outlet_class.setAdapter(tempadapt);

        Spinner outlet_category = (Spinner) findViewById(R.id.outletcategory_spinners);
        final List<SubCategory> categorieslist = categories;
        List<String> outlet_category_temp = new ArrayList<String>();
        for (int i = 0; i < categorieslist.size(); i++) {
            outlet_category_temp.add(categorieslist.get(i).SubCategoryName);
        }
        tempadapt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outlet_category_temp);
        tempadapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outlet_category.setAdapter(tempadapt);

        Spinner outlet_gov = (Spinner) findViewById(R.id.outletgov_spinners);
        final List<Governorate> governorateslist = governorates;
        List<String> outlet_gov_temp = new ArrayList<String>();
        for (int i = 0; i < governorateslist.size(); i++) {
            outlet_gov_temp.add(governorateslist.get(i).GovernorateName);
        }
        tempadapt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outlet_gov_temp);
        tempadapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outlet_gov.setAdapter(tempadapt);

        final AutoCompleteTextView outletsupplier_autoCompletetextview= (AutoCompleteTextView)findViewById(R.id.outletsupplier_autoCompletetextview);
        // Picking a governorate reloads its districts from the database and rebuilds the district
        // adapter, which resets the district choice.
        outlet_gov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Here i is the spinner position, and it indexes the list the adapter was built
                // from.
                int GovernorateId=governorateslist.get(i).GovernorateId;
                List<String> district_Temp= loadDistrict(GovernorateId, db);
                initDistrictAdapter(district_Temp);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button addnewoutlet_button = (Button) findViewById(R.id.addoutlet_button);
        addnewoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText outletname_edittext = (EditText) findViewById(R.id.outletname_edittext);
                String outletName = outletname_edittext.getText().toString();

                EditText outletowner_edittext = (EditText) findViewById(R.id.outletowner_edittext);
                String outletOwner = outletowner_edittext.getText().toString();

                EditText outletphone_edittext = (EditText) findViewById(R.id.outletphone_edittext);
                String outletphone = outletphone_edittext.getText().toString();

                EditText outletcellphone_edittext = (EditText) findViewById(R.id.outletcellphone_edittext);
                String outletcellphone = outletcellphone_edittext.getText().toString();

                EditText outletchairs_edittext = (EditText) findViewById(R.id.outletchars_editText);
                String outletchairs = outletchairs_edittext.getText().toString();

                EditText outletshishamen_edittext = (EditText) findViewById(R.id.outletshishamen_edittext);
                String outletshishamen = outletshishamen_edittext.getText().toString();

                CheckBox newoutletexclusivity= (CheckBox)findViewById(R.id.outletexclusivity);
                boolean outletexclusivity= newoutletexclusivity.isChecked();

                // The checkbox is stored as an integer, 1 when checked and 0 otherwise.
                int outletexclusivityNumeric=0;
                if(outletexclusivity){
                    outletexclusivityNumeric=1;
                }



                // An empty box leaves 0, but the validation below rejects an empty chairs box
                // anyway, so only a filled value reaches the insert.
                int outletNoOfChairs = 0;
                if (outletchairs.length() > 0){
                    outletNoOfChairs = Integer.parseInt(outletchairs);
                }

                int NumberOfShishaMen = 0;
                if(outletshishamen.length()>0){
                    NumberOfShishaMen=Integer.parseInt(outletshishamen);
                }


                // The stored value is a flag rather than a real id: 1 when db.getContractor finds
                // a contractor string for this outletId and 0 when it returns an empty string.
                String outletContractor = db.getContractor(outletId);
                int outletContractorId = 0;
                if (!outletContractor.equals("")) {
                    outletContractorId = 1;
                }

                Spinner outletcategory_spinners=(Spinner)findViewById(R.id.outletcategory_spinners);
                int outletCategoryId = 0;
                // The size check keeps 0 as the category id when no categories were loaded,
                // instead of indexing an empty list.
                if (categorieslist.size() > 0){
                    outletCategoryId = categorieslist.get(outletcategory_spinners.getSelectedItemPosition()).SubCategoryId;
                }

                Spinner outletclass_spinner1=(Spinner)findViewById(R.id.outletclass_spinner1);
                int outletClassId = 0;
                if (outlet_classlist.size() > 0) {
                    outletClassId = outlet_classlist.get(outletclass_spinner1.getSelectedItemPosition()).ClassId;
                }

                Spinner outletgov_spinners=(Spinner)findViewById(R.id.outletgov_spinners);
                int outletGovernorateId=0;
                if(governorateslist.size()>0){
                    outletGovernorateId=governorateslist.get(outletgov_spinners.getSelectedItemPosition()).GovernorateId;
                }


                // This reads the districts field instead of a local list, because the governorate
                // listener may have replaced it since onCreate.
                int outletDistrictId=0;
                if(districts.size()>0){
                    outletDistrictId=districts.get(outletdistrict_spinners.getSelectedItemPosition()).DistrictId;
                }



                String outletCompany=String.valueOf(outletsupplier_autoCompletetextview.getText());

                EditText outletaddress_edittext = (EditText) findViewById(R.id.outletaddress_edittext);
                String outletaddress = outletaddress_edittext.getText().toString();

                // Every text box must be filled, including the two numeric ones. Spinner choices
                // are not checked here, so an empty spinner list is saved as id 0.
                if (outletName.length() == 0|| outletOwner.length() == 0|| outletphone.length() == 0|| outletcellphone.length() == 0 ||outletshishamen.length()==0|| outletaddress.length() == 0||outletchairs.length()==0) {
                    Toast.makeText(NewOutletActivity.this, "Please Fill All The Boxes.", Toast.LENGTH_LONG).show();
                } else {
                    //Create new outlet
                    int outletSequence = GetSequence();
                    // When GetSequence returns -1 nothing is inserted and the screen stays open;
                    // it has already shown a dialog where there is one to show.
                    if (outletSequence == -1) return; // no place for it in the route (GetSequence)

                    NewOutlet outlet = new NewOutlet(outletId, outletName, outletOwner,
                            outletphone, outletcellphone, outletaddress, outletCategoryId, ZoneId,outletSequence, outletClassId, outletNoOfChairs, outletContractorId,outletGovernorateId,outletDistrictId,NumberOfShishaMen,outletexclusivityNumeric);

                    // The keys are the column names of tbNewOutlet. Each value goes through the
                    // NewOutlet object instead of being put straight from the local variables.
                    ContentValues values = new ContentValues();

                    values.put("NewOutletId", outlet.NewOutletId);
                    values.put("NewOutletName", outlet.NewOutletName);
                    values.put("NewOutletOwnerName", outlet.NewOutletOwnerName);
                    values.put("NewOutletPhone", outlet.NewOutletPhone);
                    values.put("NewOutletCellPhone", outlet.NewOutletCellPhone);
                    values.put("NewOutletAddress", outlet.NewOutletAddress);
                    values.put("NewOutletCategoryId", outlet.NewOutletCategoryId);
                    values.put("NewOutletZoneId", outlet.NewOutletZoneId);
                    values.put("NewOutletSequence", outlet.NewOutletSequence);
                    values.put("NewOutletClassId", outlet.NewOutletClassId);
                    values.put("NewOutletNumberOfChairs", outlet.NewOutletNumberOfChairs);
                    values.put("NewOutletContractor", outlet.NewOutletContractor);
                    values.put("NewOutletGovernorateId",outlet.NewOutletGovernorateId);
                    values.put("NewOutletDistrictId",outlet.NewOutletDistrictId);
                    values.put("NewNumberofShishaMen",outlet.NewNumberofShishaMen);
                    values.put("NewExclusivityOutlet",outlet.NewExclusivityOutlet);


                    // The screen closes only after the row has been written. If the database fails
                    // to open, the form stays on screen.
                    if (db.open()) {
                        db.InsertQuery("tbNewOutlet", values);

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    // This flag is set even when the insert branch above did not run.
                    usingAddButton = true;
                }
            }
        });


    }






    //fill district spinner
    private void initDistrictAdapter(List<String> districtTemp) {


        // A new adapter replaces the old one each time, so the district spinner always shows the
        // names produced by the latest loadDistrict call.
        ArrayAdapter<String> districtsAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,districtTemp );
        districtsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outletdistrict_spinners.setAdapter(districtsAdapter);

    }



    /**
     * Besides returning the names, this replaces the districts field as a side effect, which keeps
     * the add handler's position lookup in step with the spinner.
     */
    private List<String> loadDistrict(int GovernorateId, DbHandler db) {

        districts = db.getDistrict(GovernorateId);
        List<String> districtsString= new ArrayList<String>();
        for(int i=0; i< districts.size(); i++){
            districtsString.add(districts.get(i).DistrictName);
        }
        return districtsString;
    }



    /**
     * The contractor button's visibility is decided again each time the screen returns to the
     * front, following whatever db.shouldHaveContractor reports for this outletId at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            if(db.shouldHaveContractor(outletId)){
                contractor_newoutlet_button.setVisibility(View.VISIBLE);
            }
            else{
                contractor_newoutlet_button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        ACTIVE = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        ACTIVE = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //find the outlet in the current route after which the new outlet is inserted
    private int GetSequence() {
        // The result is an OutletId from tbVisit, not a VisitSequence. It is the outlet after
        // which the new one is placed, or -1 when there is no open route, when the route is visual
        // or rental, or when there are no visits to anchor to.
        int sequence = -1;

        DbHandler db = new DbHandler(this);
        if (db.open()) {
            // This finds the driver's open route, one with no ending date, built from the template
            // in RouteId and of the current route type; with no match it returns -1 without any
            // dialog.
            String query = "select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = '" + RouteTypeName + "'";
            Cursor c = db.RowQuery(query);
            if(c.getCount() == 0){
                c.close();
                return -1;
            }
            // The template id in the field is replaced by the real route id, and the visit queries
            // below use it.
            RouteId = c.getInt(0);
            c.close();

            int VisitStartSequence = 0;
            // VisitStartSequence defaults to 0 when tbVisitStart is empty or the query throws, so
            // every visit in the route is then considered.
            try{
                query = "select VisitStartSequence from tbVisitStart";
                c = db.RowQuery(query);
                if(c.getCount() > 0){
                    VisitStartSequence = c.getInt(0);
                }
            }
            catch (Exception ignored){}

            // Visual and rental routes only show the dialog, so sequence stays -1 and the caller
            // skips the insert.
            if ((VisualFlag == 1) || (RentalFlag == 1)) {
                //if its a visual or rental route
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error");
                builder.setMessage("Can't add new outlet during visual or rental route");
                builder.setPositiveButton("OK", null);
                builder.show();
            } else {
                // cr's first row is the earliest unvisited visit at or after the start sequence;
                // column 0 holds its outlet and column 1 its sequence.
                query = "select OutletId,VisitSequence from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited = 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitStartSequence + "  order by VisitSequence";
                Cursor cr = db.RowQuery(query);

                if (cr.getCount() > 0) {
                    // This is the fallback anchor. For example, with start 3, visited outlets 12
                    // and 18 at sequences 3 and 4, and unvisited outlet 40 at sequence 5, this
                    // picks 40, and the next query replaces it with 18, the last visit made before
                    // it.
                    sequence = cr.getInt(0);

                    query = "select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitStartSequence + " and VisitSequence < " + cr.getInt(1) + " order by VisitSequence desc";
                    c.close();
                    c = db.RowQuery(query);

                    if (c.getCount() > 0) {
                        sequence = c.getInt(0);
                    }
                } else {
                    // When no unvisited visit is left, the anchor is the last visited outlet at or
                    // after the start sequence; if there is none of those either, a dialog is
                    // shown and -1 is returned.
                    query = "select OutletId from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited != 0 and VisitRoute = " + RouteId + " and VisitSequence >= " + VisitStartSequence + " order by VisitSequence desc";
                    c.close();
                    c = db.RowQuery(query);
                    if (c.getCount() > 0) {
                        sequence = c.getInt(0);
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Error");
                        builder.setMessage("You cant't add new outlet now");
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                }
                cr.close();
            }
            c.close();
        }
        return sequence;
    }

    /**
     * With back disabled, the close and add buttons are the only ways to leave this screen, so
     * each exit sets a result.
     */
    @Override
    public void onBackPressed() {
        // Disable the back button
    }

    /**
     * Posts the rows of tbNewOutlet to the URL passed as the first argument, then empties that
     * table and finishes the activity.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {
        @Override
        protected HttpResponse doInBackground(String... urls) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urls[0]);
            HttpResponse httpResponse = null;
            try {
                DbHandler db = new DbHandler(getApplicationContext());
                if (db.open()) {
                    String query = "select * from tbNewOutlet;";
                    Cursor table = db.RowQuery(query);
                    // A do-while starts with the cursor's current row and sends one POST per row.
                    // It reuses the same HttpPost with a new form body each time, and the fields
                    // come from columns 0 to 10 by position.
                    do {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("NewOutletId", table.getString(0)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletName", table.getString(1)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletOwnerName", table.getString(2)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletPhone", table.getString(3)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletCellPhone", table.getString(4)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletAddress", table.getString(5)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletCategoryId", table.getString(6)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletSupplier", table.getString(7)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletZoneId", table.getString(8)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletSequence", table.getString(9)));
                        nameValuePairs.add(new BasicNameValuePair("NewOutletClassId", table.getString(10)));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        httpResponse = httpclient.execute(httppost);
                    } while (table.moveToNext());
                    table.close();
                }
            } catch (ClientProtocolException e) {

            } catch (IOException e) {

            }
            // Only the response for the last row sent is returned; ClientProtocolException and
            // IOException are caught silently.
            return httpResponse;
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {

            // A non-200 status shows the server's reason phrase as a toast, but the table is still
            // cleared and the screen closes.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Toast.makeText(NewOutletActivity.this, httpResponse.getStatusLine().getReasonPhrase(), Toast.LENGTH_LONG).show();
            }

            DbHandler db = new DbHandler(NewOutletActivity.this);
            if (db.open()) {
                try {
                    new ApiHandler();
                    // A null where-clause passed to DeleteQuery targets every row of tbNewOutlet,
                    // not only the rows just posted.
                    db.DeleteQuery("tbNewOutlet", null);
                    Log.w("NewOutlet", httpResponse.getStatusLine().getReasonPhrase());
                } catch (Exception e) {

                }
            }

            // The activity ends with RESULT_OK whatever the HTTP outcome was.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
