/*
 * Lets the driver adjust point-of-sale material counts for one outlet, shown in two single-choice
 * lists: existing materials from tbOutletPOSMaterial and newly added ones from tbNewPOSMaterial.
 * The add button puts a quantity of the spinner's material into the new list. The delete button,
 * after a confirmation, lowers a count in whichever list has a checked row. reloadAllData refills
 * the shared id and text lists after every change and notifies both adapters, while the number
 * field, moved by the up and down buttons, supplies every quantity.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.AllPOSMaterial;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.LoginActivity;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

public class EditPosActivity extends MainActivity {


    ListView newlistView,exlistView;
    EditText number_editText;
    /**
     * Outlet and driver ids are copied once when the activity object is created, from static
     * fields of other classes.
     */
    int OutletId = OutletActivity.OutletId;
    int DriverId = LoginActivity.Driver.DriverId;

    /**
     * Parallel lists: exposMaterialsIds.get(i) is the table row id behind the text
     * exvalues.get(i), so a checked list position gives the row to change. The new-list pair below
     * works the same way.
     */
    List<Integer> exposMaterialsIds = new ArrayList<>();
    List<String> exvalues = new ArrayList<>();
    /**
     * The adapters hold these same list objects, so the lists are cleared and refilled in place,
     * never replaced.
     */
    ArrayAdapter<String> adapter;

    List<Integer> newposMaterialsIds = new ArrayList<>();
    List<String> newvalues = new ArrayList<>();
    ArrayAdapter<String> nadapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_editpos);
        newlistView = (ListView) findViewById(R.id.newpos_listView);
        exlistView = (ListView) findViewById(R.id.existingpos_listView);
        number_editText = (EditText) findViewById(R.id.number_editText);
        final DbHandler db = new DbHandler(getApplicationContext());

        // The lists, the spinner and the add and delete handlers are set up only when the database
        // opens; the back, up and down buttons below are wired either way.
        if (db.open()) {
            List<String> listposmaterial = new ArrayList<>();
            // The spinner shows codes in this list's order, so its selected position indexes
            // allPOSMaterials in the add handler.
            final List<AllPOSMaterial> allPOSMaterials = db.AllPOSMaterials();
            final Spinner spinner = (Spinner) findViewById (R.id.spinner);

            for(int i=0; i<allPOSMaterials.size(); i++) {
                listposmaterial.add(allPOSMaterials.get(i).POSMaterialCode);
            }
            ArrayAdapter<String> dataAdapterposmaterial = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, listposmaterial);
            dataAdapterposmaterial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapterposmaterial);

            adapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_single_choice,exvalues);
            exlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            exlistView.setAdapter(adapter);

            nadapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_single_choice, newvalues);
            newlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            newlistView.setAdapter(nadapter);

            // Must run after both adapters are assigned, since reloadAllData calls
            // notifyDataSetChanged on them.
            reloadAllData();

            // Clicking a row in one list clears the check in the other, keeping one checked row
            // across both lists for the delete button.
            exlistView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                @Override
                public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
                    exlistView.setItemChecked(position, true);
                    newlistView.setItemChecked(newlistView.getCheckedItemPosition(), false);
                }
            });
            newlistView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                @Override
                public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
                    newlistView.setItemChecked(position,true);
                    exlistView.setItemChecked(exlistView.getCheckedItemPosition(),false);
                }
            });


            Button addbutton = (Button) findViewById(R.id.editposadd_button);

            addbutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String newposid = String.valueOf(allPOSMaterials.get(spinner.getSelectedItemPosition()).POSMaterialId  );
                    // Surrounding spaces are trimmed before parsing; an empty or non-numeric value
                    // adds nothing.
                    int count;
                    try {
                        count = Integer.parseInt(String.valueOf(number_editText.getText()).trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Looks for an existing new-material row with the same material and outlet. If
                    // there is none a row is inserted; otherwise the entered count is added to it,
                    // for example stored 3 plus entered 2 gives 5.
                    Cursor pos = db.RowQuery("select " +
                            "NewOutletPOSMaterialId from tbNewPOSMaterial " +
                            "where NewOutletPOSMaterialPOSMaterial = "+newposid+
                            " and NewOutletPOSMaterialOutlet = "+ OutletId);

                    if(pos.getCount() == 0) {
                        // The new row stores the outlet, the material, the count, the string
                        // db.getDateTime gives for the pattern MM/dd/yyyy, and the driver.
                        db.RowQuery("insert into tbNewPOSMaterial (" +
                                "NewOutletPOSMaterialOutlet,"+
                                "NewOutletPOSMaterialPOSMaterial,"+
                                "NewOutletPOSMaterialCount,"+
                                "NewOutletPOSMaterialDate,"+
                                "NewOutletPOSMaterialDriver)" +
                                " values("+ OutletId + "," + newposid + "," + count + ",'" + db.getDateTime("MM/dd/yyyy") + "'," +DriverId+")"
                        ).close();
                    } else {
                        db.RowQuery("update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount + "+count+
                                " where NewOutletPOSMaterialPOSMaterial = "+ newposid +" and NewOutletPOSMaterialOutlet = " + OutletId).close();
                    }
                    pos.close ();
                    // Refreshes both lists so the added or increased row shows at once.
                    reloadAllData();
                }
            });

            Button posdeletebutton = (Button) findViewById(R.id.editposdelete_button);

            posdeletebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each position is -1 when that list has nothing checked; the dialog is
                    // offered only when at least one list has a checked row.
                    final int position = exlistView.getCheckedItemPosition () ;
                    final int npostion = newlistView.getCheckedItemPosition ();
                    if(npostion > -1 ||position>-1) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener () {

                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener; only Yes acts, and No
                                // just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    final int num;
                                    try {
                                        // Parsed as typed, without the trimming the add button
                                        // does; a non-numeric value cancels the deletion and
                                        // changes nothing.
                                        num = Integer.parseInt (number_editText.getText ().toString ());
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    // The new list is checked first, and its row index is read
                                    // again from the list at confirmation time.
                                    if (npostion > -1) {
                                        int posid = newposMaterialsIds.get (newlistView.getCheckedItemPosition ());
                                        Cursor pos = db.RowQuery ("select NewOutletPOSMaterialCount from tbNewPOSMaterial where  NewOutletPOSMaterialId = " + posid);

                                        // A new-material row is removed once the entered number
                                        // reaches its count and is otherwise reduced: with count
                                        // 5, entering 2 leaves 3, while entering 5 or more deletes
                                        // the row.
                                        if (pos.getInt (0) <= num) {
                                            db.RowQuery ("delete from tbNewPOSMaterial where NewOutletPOSMaterialId = " + posid).close ();
                                        } else {
                                            db.RowQuery ("Update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount - " + num + " where NewOutletPOSMaterialId = " + posid).close ();
                                        }

                                        pos.close ();

                                    } else {
                                        int posid = exposMaterialsIds.get (exlistView.getCheckedItemPosition ());
                                        // Existing-material rows are never deleted. A count of 0
                                        // only shows a message; otherwise a tbDeletedPOSMaterial
                                        // record is written and the count is lowered, not below 0.
                                        Cursor pos = db.RowQuery ("select OutletPOSMaterialPOSMaterial,OutletPOSMaterialCount from tbOutletPOSMaterial where  OutletPOSMaterialId = " + posid);

                                        if (pos.getInt (1) == 0) {
                                            Toast.makeText (getApplicationContext(), "No POS to be deleted", Toast.LENGTH_LONG).show();
                                            pos.close ();
                                        } else {

                                            // The record stores the amount as entered, so with
                                            // count 4 and 6 entered it records 6, and the branch
                                            // below sets the count to 0.
                                            db.RowQuery ("insert into tbDeletedPOSMaterial (" +
                                                    "DeletedPOSMaterialOutlet," +
                                                    "DeletedPOSMaterialPOSMaterial," +
                                                    "DeletedPOSMaterialAmount," +
                                                    "DeletedPOSMaterialDate," +
                                                    "DeletedPOSMaterialDriver) values (" +
                                                    OutletId + "," +
                                                    pos.getString (0) + "," +
                                                    num + "," +
                                                    "'" + db.getDateTime ("MM/dd/yyyy") + "'," +
                                                    DriverId + ")").close ();
                                            if (pos.getInt (1) <= num) {
                                                db.RowQuery ("Update tbOutletPOSMaterial set OutletPOSMaterialCount = 0 " +
                                                        "where OutletPOSMaterialId = " + posid).close ();
                                            } else {
                                                db.RowQuery ("Update tbOutletPOSMaterial set OutletPOSMaterialCount = OutletPOSMaterialCount - " + num + " " +
                                                        "where OutletPOSMaterialId = " + posid).close ();
                                            }

                                            pos.close ();
                                        }


                                    }
                                    // Runs after either branch, including the zero-count message,
                                    // so both lists match the tables.
                                    reloadAllData ();
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder (EditPosActivity.this);
                        builder.setMessage ("Are you sure you want to delete?").setPositiveButton ("Yes", dialogClickListener)
                                .setNegativeButton ("No", dialogClickListener).show ();
                    }
                }
            });
        }

        // Finishes with RESULT_OK and an empty intent, so no data is passed back.
        Button backbutton = (Button) findViewById(R.id.editposback_button);

        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });


        // Adds 1 to the number field; an empty or non-numeric value is left unchanged.
        Button upbutton = (Button) findViewById(R.id.up_button);
        upbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int count;
                try {
                    count = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                number_editText.setText(""+(count+1));
            }
        });

        // Lowers the number by 1 but not below 1: 2 becomes 1, while 1, 0 or negative values stay
        // as they are.
        Button downbutton = (Button) findViewById(R.id.down_button);
        downbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int count;
                try {
                    count = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                if(count -1 >= 1){
                    number_editText.setText(""+(count-1));
                }

            }
        });

        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // When focus leaves the field, the text is parsed; an empty or non-numeric value
                // is left as it is. A value of 1 or more is written back as its plain number, for
                // example 007 becomes 7.
                if (!hasFocus) {
                    int count;
                    try {
                        count = Integer.parseInt(String.valueOf(number_editText.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if(count >= 1){
                        number_editText.setText(""+(count));
                    }
                }
            }
        });
    }


    /**
     * Opens its own DbHandler, empties the four parallel lists, refills them from two queries and
     * notifies both adapters. Each row's text is the material code, two spaces and the count.
     */
    private void reloadAllData() {
        DbHandler db = new DbHandler(this);
        if (db.open()) {
            exposMaterialsIds.clear();
            exvalues.clear();

            newposMaterialsIds.clear();
            newvalues.clear();

            // Existing materials are limited to the company in
            // GlobalOptionsHandler.CigarettesCompany as well as to this outlet; the new-material
            // query below filters by outlet only. The row id is aliased POSMaterialId but comes
            // from OutletPOSMaterialId.
            Cursor pos = db.RowQuery("select OutletPOSMaterialId as POSMaterialId ,POSMaterialCode, OutletPOSMaterialCount " +
                    "from tbAllPOSMaterial inner join tbOutletPOSMaterial " +
                    "on POSMaterialId = OutletPOSMaterialPOSMaterial  " +
                    "where POSMaterialCompany = " + GlobalOptionsHandler.CigarettesCompany +" and OutletPOSMaterialOutlet = " + OutletId);

            // The do-while reads before moving, so it relies on the cursor starting on its first
            // row; the count check keeps empty results out of the loop.
            if(pos.getCount() != 0){
                do {
                    exposMaterialsIds.add(pos.getInt(0));
                    exvalues.add(pos.getString(1) + "  "+pos.getString(2));
                } while(pos.moveToNext());
            }

            pos.close();
            pos=db.RowQuery("Select NewOutletPOSMaterialId as POSMaterialId ,POSMaterialCode , NewOutletPOSMaterialCount "+
                    " from tbAllPOSMaterial inner join tbNewPOSMaterial on NewOutletPOSMaterialPOSMaterial = POSMaterialId where NewOutletPOSMaterialOutlet = "+ OutletId);

            if(pos.getCount()!=0){
                do {
                    newposMaterialsIds.add(pos.getInt(0));
                    newvalues.add(pos.getString(1) + "  "+pos.getString(2));
                } while(pos.moveToNext());
            }
            pos.close();
            adapter.notifyDataSetChanged();
            nadapter.notifyDataSetChanged();

            // A deletion can shorten the new list and leave its checked position past the end. For
            // example, with rows 0 to 2, position 2 checked and one row deleted, the count is 2,
            // so position 1 is checked instead. The existing list needs no such step, since this
            // screen only updates its rows.
            if (newlistView.getCheckedItemPosition() >= newlistView.getCount()) {
                newlistView.setItemChecked(newlistView.getCount()-1, true);
            }
        }
    }
}
