/*
 * Walks an outlet's point-of-sale materials one at a time, letting the user pick a status, write a
 * comment and tick visibility compliance for each, then saves all answers for the current visit
 * and opens the next screen of the route. loadData fills the list, the status spinner and three
 * per-item arrays indexed by list position, restoring answers already stored for this visit. The
 * Next button needs a photo, reported back from PosCameraActivity through onActivityResult, before
 * it moves counter forward; Previous moves it back. Once counter reaches the item count the same
 * button becomes Finish, which writes one row per material and picks the next activity from the
 * route type's flags. PosId and PosName are static so the camera screen can read which material is
 * being photographed.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.POSMaterialStatus;
import com.quatatra.jti.Horeca.DriverActivity;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

public class PosActivity extends MainActivity {


    int previouspostion=0;

    /**
     * These three arrays run parallel to values and posMaterialsIds: index i holds the answers for
     * the i-th listed material. loadData sizes them from the query's row count.
     */
    String[] Comments;
    boolean[] visibility_compliance;
    int[] spinnerSelectedItemPosition;

    /**
     * Copied from OutletActivity's statics when the activity object is created, so they keep the
     * visit and outlet that were current at that moment.
     */
    String VisitId=OutletActivity.VisitId;
    int OutletId=OutletActivity.OutletId;
    /**
     * Set by the camera button to the material at counter just before PosCameraActivity starts,
     * which reads PosId and PosName directly.
     */
    static public int  PosId;
    static public String  PosName;
    Button posnext_button2;
    Spinner spinner;
    ListView listView;
    CheckBox cb_visibility_compliance;
    /**
     * Index of the material being edited, from 0 up to values.size(); when it equals the size,
     * every item has been stepped past and the button shows Finish.
     */
    int counter=0;
    /**
     * True once a photo has been saved for the current item; Next refuses to advance while it is
     * false.
     */
    boolean iscapture = false;
    boolean isfinish=false;
    /**
     * True only when loadData found at least one material; it is static, so onCreate resets it for
     * each new screen.
     */
    public static boolean posExsited=false;
    List<String> values=new ArrayList<>();
    List<String> statusNames=new ArrayList<>();
    /**
     * Status list in spinner order, so a spinner position indexes straight into it to get a status
     * id.
     */
    List<POSMaterialStatus> posMaterialStatuses;
    List<Integer> posMaterialsIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_pos);
        posExsited=false;
        TextView outlet_name=(TextView) findViewById(R.id.outletname_textView);
        outlet_name.setText(OutletActivity.OutletName);
        posnext_button2=(Button) findViewById(R.id.posnext_button2);
        spinner = (Spinner) findViewById(R.id.spinner);
        listView=(ListView) findViewById(R.id.pos_listView);

        cb_visibility_compliance=(CheckBox)findViewById(R.id.cb_visibility_compliance);
        // Must run before the listeners fire, because it creates the arrays they write into.
        loadData();


        final DbHandler db=new DbHandler(getApplicationContext());
        if (db.open()) {
            posnext_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With DriverActivity.test set, the photo requirement is bypassed.
                    if (DriverActivity.test) {
                        iscapture = true;
                    }
                    // The button's text doubles as the mode: "Next" steps through items, any other
                    // text runs the save-and-continue path below.
                    if (String.valueOf(posnext_button2.getText()).equals("Next")) {
                        if (iscapture == false) {
                            Toast.makeText(PosActivity.this, "You cannot proceed unless you took a photo.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Clears the photo flag so the next item needs its own photo. Once the end
                        // has been reached, isfinish stays true, so stepping back and forward
                        // again no longer asks for new photos.
                        if(isfinish==false)
                            iscapture = false;
                        // The widgets' values are stored at the current index before counter
                        // moves, so nothing typed for this item is lost.
                        spinnerSelectedItemPosition[counter]=spinner.getSelectedItemPosition();
                        Comments[counter]=String.valueOf(((TextView)findViewById(R.id.outletposcomment_editText3)).getText());
                        visibility_compliance[counter]=cb_visibility_compliance.isChecked();
                        counter++;

                        // Example with 3 materials: the third Next takes counter from 2 to 3,
                        // which equals the size, so the button turns into Finish. The widgets keep
                        // item 2's values. iscapture is set so that, if Previous turns the button
                        // back to Next, the following Next is not blocked.
                        if (counter==values.size())
                        {
                            posnext_button2.setText("Finish");
                            isfinish=true;
                            iscapture=true;
                            cb_visibility_compliance.setEnabled(false);
                        }
                        else {
                            // Otherwise the new item's saved answers are loaded into the widgets.
                            spinner.setSelection(spinnerSelectedItemPosition[counter]);
                            ((TextView)findViewById(R.id.outletposcomment_editText3)).setText(Comments[counter]);
                            cb_visibility_compliance.setChecked(visibility_compliance[counter]);
                        }

                        // The list is disabled for input and only highlights which item is
                        // current.
                        listView.setItemChecked(counter, true);
                        listView.setSelection(counter);

                        return;
                    }


                    // On Finish, counter equals the item count, so the last item sits at
                    // counter-1. The length check covers the case of no materials, where counter
                    // stays 0. Compliance is not re-read here, since the checkbox was already
                    // saved and disabled when Finish appeared.
                    if(spinnerSelectedItemPosition.length>0) {
                        spinnerSelectedItemPosition[counter-1] = spinner.getSelectedItemPosition();
                        Comments[counter-1]=String.valueOf(((TextView)findViewById(R.id.outletposcomment_editText3)).getText());
                    }

                    // Column order must match the values array built for each insert below.
                    final String[] columns = new String[]{"POSMaterialVisitId","POSMaterialVisitVisit","POSMaterialVisitMaterial","POSMaterialVisitStatus","POSMaterialVisitComment","POSMaterialVisitVisibilityCompliance"};
                    for (int i = 0; i <  posMaterialsIds.size() ; i++) {
                        // The key combines material and visit: material 12 in visit "45" gives
                        // "P12V45". That leaves at most one row per material per visit, so a
                        // second Finish updates instead of inserting.
                        String POSMaterialVisitId= "P"+posMaterialsIds.get(i) +"V"+VisitId;
                        String POSMaterialVisitVisit = VisitId;
                        String POSMaterialVisitMaterial = String.valueOf(posMaterialsIds.get(i));
                        // The stored spinner position is turned back into the status id through
                        // posMaterialStatuses.
                        String POSMaterialVisitStatus = String.valueOf(posMaterialStatuses.get(spinnerSelectedItemPosition[i]).POSMaterialStatusId);
                        String POSMaterialVisitComment =Comments[i];
                        // The boolean is stored as 1 or 0.
                        String POSMaterialVisitVisibilityCompliance = String.valueOf( visibility_compliance[i]?1:0);

                        String query = "select * from tbPOSMaterialVisit where POSMaterialVisitId='" + POSMaterialVisitId + "';";
                        Cursor cursor =  db.RowQuery(query);
                        if (cursor.getCount() == 0) {
                            String[] values = {POSMaterialVisitId, POSMaterialVisitVisit, POSMaterialVisitMaterial, POSMaterialVisitStatus, POSMaterialVisitComment, POSMaterialVisitVisibilityCompliance};
                            db.InsertQuery("tbPOSMaterialVisit", columns, values);
                        } else {
                            // the comment is user text, so quotes are escaped for the SQL literal
                            String escapedComment = String.valueOf(POSMaterialVisitComment).replace("'", "''");
                            query = "update tbPOSMaterialVisit set POSMaterialVisitStatus = " + POSMaterialVisitStatus + ",POSMaterialVisitComment = '" + escapedComment + "', POSMaterialVisitVisibilityCompliance = " + POSMaterialVisitVisibilityCompliance + " where POSMaterialVisitId = '" + POSMaterialVisitId + "';";
                            // RowQuery returns a cursor even for an update, so it is closed at
                            // once.
                            db.RowQuery(query).close();
                        }
                        cursor.close();
                    }

                    // The next screen depends on the current route's type row.
                    int SessionRouteId = OutletActivity.RouteId;
                    Cursor crRoute = db.RowQuery("select RouteType from tbRoute where RouteId = " + SessionRouteId);
                    String RouteType = crRoute.getString(0);
                    crRoute.close();
                    crRoute = db.RowQuery("select * from tbRouteType where RouteTypeId = " + RouteType);

                    // Flags are checked in a fixed order (check stock, sales, planogram, visuals)
                    // and the first one equal to 1 wins; with none set the visit goes to
                    // FinishOutletActivity. Request code 0 is not handled in onActivityResult.
                    if (crRoute.getInt(crRoute.getColumnIndex("RouteTypeCheckStock")) == 1) {
                        Intent intent = new Intent(PosActivity.this, ProductsActivity.class);
                        startActivityForResult(intent, 0);
                    } else if (crRoute.getInt(crRoute.getColumnIndex("RouteTypeSales")) == 1) {
                        Intent intent = new Intent(PosActivity.this, CheckSellActivity.class);
                        startActivityForResult(intent, 0);

                    } else if (crRoute.getInt(crRoute.getColumnIndex("RouteTypePlanogram")) == 1) {
                        Intent intent = new Intent(PosActivity.this, PlanogramActivity.class);
                        startActivityForResult(intent, 0);

                    } else if (crRoute.getInt(crRoute.getColumnIndex("RouteTypeVisuals")) == 1) {
                        Intent intent = new Intent(PosActivity.this, VisualActivity.class);
                        startActivityForResult(intent, 0);

                    } else {
                        Intent intent = new Intent(PosActivity.this, FinishOutletActivity.class);
                        startActivityForResult(intent, 0);

                    }
                    crRoute.close();

                }

            });


            Button previous=(Button)findViewById(R.id.posprevious_button4);
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is nothing before the first item.
                    if(counter==0)
                        return;

                    // In the Finish state the widgets already show the last item, which is
                    // counter-1. So only counter steps back and the button returns to Next;
                    // nothing needs saving.
                    if (posnext_button2.getText().equals("Finish")) {
                        posnext_button2.setText("Next");
                        cb_visibility_compliance.setEnabled(true);
                        counter--;
                    }
                    else {
                        // Otherwise the current item's answers are saved before the previous
                        // item's answers are loaded into the widgets.
                        Comments[counter] = String.valueOf(((TextView) findViewById(R.id.outletposcomment_editText3)).getText());
                        spinnerSelectedItemPosition[counter] = spinner.getSelectedItemPosition();
                        visibility_compliance[counter] = cb_visibility_compliance.isChecked();
                        counter--;
                        ((TextView) findViewById(R.id.outletposcomment_editText3)).setText(Comments[counter]);
                        spinner.setSelection(spinnerSelectedItemPosition[counter]);
                        cb_visibility_compliance.setChecked(visibility_compliance[counter]);
                    }
                    listView.setItemChecked(counter, true);
                    listView.setSelection(counter);

                }
            });

            Button camera=(Button)findViewById(R.id.poscamera_button4);
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // In the Finish state, or with no materials, counter has no material to
                        // photograph.
                        if(posMaterialsIds.size() <= counter)
                            return;
                        // The statics are filled before the camera screen starts so it can name
                        // and key the photo.
                        PosId=posMaterialsIds.get(counter);
                        DbHandler db=new DbHandler(getApplicationContext());
                        if (db.open()) {
                            // The material code becomes PosName, or an empty string when the
                            // material row is missing.
                            Cursor cr = db.RowQuery("select POSMaterialCode from tbAllPOSMaterial where POSMaterialId = " + PosId);
                            if(cr.getCount() > 0)
                                PosName = cr.getString(0);
                            else
                                PosName = "";
                            cr.close();
                        }
                        Log.w("PosActivity","PosName: "+PosName);
                        Intent intent=new Intent(PosActivity.this,PosCameraActivity.class);
                        // Request code 11 is what onActivityResult matches to read the photo flag.
                        startActivityForResult(intent, 11);
                }
            });



            Button edit_button=(Button) findViewById(R.id.posedit_button5);
            edit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(PosActivity.this, EditPosActivity.class);
                    // A RESULT_OK return with data under code 5 triggers a reload of the list.
                    startActivityForResult(intent, 5);
                }
            });

            Button back_button=(Button) findViewById(R.id.posback_button6);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent returnIntent=new Intent();
                    // Leaves without saving; answers not yet written by Finish are dropped.
                    PosActivity.this.setResult(RESULT_OK,returnIntent);
                    PosActivity.this.finish();
                    return;
                }
            });
        }

    }

    /**
     * A camera result (11) sets iscapture from the returned extra, defaulting to false. An edit
     * result (5) reloads everything, resetting counter and replacing unsaved answers with what the
     * database holds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==11 && resultCode==RESULT_OK && data!=null)
        {
            iscapture=data.getBooleanExtra("iscapture",false);
        }
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
           loadData();
        }
    }

    /**
     * Rebuilds the list, the spinner and the per-item arrays from the database and shows item 0.
     * It is run on create and again after EditPosActivity returns.
     */
    void loadData()
    {
        values=new ArrayList<>();
        statusNames=new ArrayList<>();
        posMaterialsIds = new ArrayList<>();
        counter=0;
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            posMaterialStatuses = db.getPOSMaterialStatus();
            // Picks materials of GlobalOptionsHandler.CigarettesCompany that have a nonzero count
            // at this outlet; each row gives id, code and count.
            Cursor crPOS = db.RowQuery("select POSMaterialId,POSMaterialCode,OP.OutletPOSMaterialCount" +
                    " from tbAllPOSMaterial inner join tbOutletPOSMaterial as OP on POSMaterialId = OP.OutletPOSMaterialPOSMaterial " +
                    "where POSMaterialCompany = " + GlobalOptionsHandler.CigarettesCompany +" and OP.OutletPOSMaterialCount != 0 and OP.OutletPOSMaterialOutlet = "+ OutletId);


            spinnerSelectedItemPosition=new int[crPOS.getCount()];
            Comments=new String[crPOS.getCount()];
            visibility_compliance=new boolean[crPOS.getCount()];

           for (int i = 0; i < crPOS.getCount(); i++) {
               int posMaterialId = crPOS.getInt(0);
                posMaterialsIds.add(posMaterialId);
                // The list label is the material code and its count, separated by two tabs.
                values.add(crPOS.getString(1) + "\t\t" + crPOS.getString(2));
                spinnerSelectedItemPosition[i]=0;
                // Same key format as the one used when saving, so answers from an earlier Finish
                // in this visit are found.
                final String POSMaterialVisitId= "P"+posMaterialId+"V"+VisitId;
               Cursor crVisitPOS = db.RowQuery("select POSMaterialVisitStatus , POSMaterialVisitComment,POSMaterialVisitVisibilityCompliance from " +
                        "tbPOSMaterialVisit where POSMaterialVisitId='"+POSMaterialVisitId+"';");
                // Comment and compliance are restored only when a saved row exists; otherwise
                // Comments[i] stays null and compliance stays false.
                if (crVisitPOS.getCount() > 0)
                {
                    Comments[i]=crVisitPOS.getString(1);
                    visibility_compliance[i] = crVisitPOS.getInt(2) == 1;

                    // Linear search maps the stored status id back to a spinner position; if no
                    // status matches, the position stays 0.
                    for (int j = 0; j < posMaterialStatuses.size(); j++) {
                        if (crVisitPOS.getInt(0) == posMaterialStatuses.get(j).POSMaterialStatusId) {
                            spinnerSelectedItemPosition[i] = j;
                           break;
                        }
                    }

                }
                crVisitPOS.close();
                // Moves to the next material row for the next pass of the loop.
                crPOS.moveToNext();
            }
            crPOS.close();

            for (int i = 0; i <posMaterialStatuses.size() ; i++) {
                statusNames.add(posMaterialStatuses.get(i).POSMaterialStatusName);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, values);
            listView.setAdapter(adapter);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusNames);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setEnabled(false);

            // With materials, the screen starts editing item 0 with its restored answers.
            if(values.size()>0) {
                posExsited=true;
                // counter was reset above, so after a reload the walk starts again at item 0.
                posnext_button2.setText("Next");
                cb_visibility_compliance.setEnabled(true);
                spinner.setEnabled(true);
                listView.setItemChecked(counter, true);
                cb_visibility_compliance.setChecked(visibility_compliance[0]);
                spinner.setSelection(spinnerSelectedItemPosition[0]);
                ((TextView)findViewById(R.id.outletposcomment_editText3)).setText(Comments[0]);
            }

            // With no materials, Finish is shown at once with inputs disabled and no photo needed,
            // so a tap skips the save loop and goes straight to the route's next screen.
            if(posMaterialsIds.size() == 0)
            {
                posExsited = false;
                posnext_button2.setText("Finish");
                iscapture=true;
                cb_visibility_compliance.setEnabled(false);
                spinner.setEnabled(false);
            }
        }
    }
}
