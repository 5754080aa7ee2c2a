/*
 * Loads one outlet's details and the lists of classes, subcategories and suppliers from the local
 * database, fills text fields and three spinners with them, and writes edits back. The outlet id
 * is taken from OutletActivity.OutletId when the activity object is built. Each spinner lists
 * names in the same order as its backing list, so a selected position indexes that list to recover
 * the id that goes into the SQL. Saving updates tbOutlet and, when a supplier is selected, the
 * supplier link, then appends a row to tbOutletUpdate; closing returns the current name field to
 * the caller.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatatra.jti.Horeca.DataBase.SubCategory;
import com.quatatra.jti.Horeca.DataBase.Supplier;
import com.quatatra.jti.Horeca.DriverActivity;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

public class EditOutletActivity extends MainActivity {
    int VisualFlag = DriverActivity.VisualFlag;
    int RentalFlag = DriverActivity.RentalFlag;
    /**
     * Copied once when the activity object is created, so later changes to OutletActivity.OutletId
     * do not reach this screen. It is quoted in the select statements and unquoted in the update
     * statements.
     */
    private int outletId =  OutletActivity.OutletId;

    /**
     * Does not call the superclass version, so pressing back leaves the screen open; the close
     * button is the way out that also sets a result.
     */
    @Override public void onBackPressed() {
    }

    // Doubles single quotes so the text stays inside its SQL string literal
    private static String sqlText(CharSequence text) {
        // For example, the name O'Brien is written into the SQL as 'O''Brien', so the quote does
        // not end the literal early. Every typed field goes through this in both the update and
        // the insert.
        return String.valueOf(text).replace("'", "''");
    }

    /**
     * Builds the screen in a fixed order: load the lookup lists, set the spinner adapters, then
     * load the outlet and select the matching spinner entries, which only works once the adapters
     * hold their items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editoutlet);



        final EditText outletname_edittext = (EditText) findViewById(R.id.outletname_edittext);
        final EditText outletowner_edittext = (EditText) findViewById(R.id.outletowner_edittext);
        final EditText outletphone_edittext = (EditText) findViewById(R.id.outletphone_edittext);
        final EditText outletcellphone_edittext = (EditText) findViewById(R.id.outletcellphone_edittext);
        final Spinner outletcategory_spinner = (Spinner) findViewById(R.id.outletcategory_spinners);
        final Spinner outletclass_spinner = (Spinner)findViewById(R.id.outletclass_spinner1);
        final Spinner outletsupplier_spinner = (Spinner)findViewById(R.id.outletsupplier_spinner);
        final EditText outletaddress_edittext = (EditText) findViewById(R.id.outletaddress_edittext);

        final DbHandler db = new DbHandler(getApplicationContext());

        List<com.quatatra.jti.Horeca.DataBase.Class> classes = new ArrayList<>();
        List<SubCategory> categorieslist = new ArrayList<>();
        final List<Supplier> supplierlist = new ArrayList<>();

        // If the database does not open, all three lists stay empty and the spinners show nothing.
        if (db.open()) {
             classes = db.getClasses();
             categorieslist = db.getCategories();
             // The do-while reads a row before calling moveToNext, so it relies on the cursor
             // already being on the first row; the count check keeps an empty table out of the
             // loop.
             Cursor sc = db.RowQuery("select SupplierId, SupplierName, SupplierType from tbSupplier");
             if (sc.getCount() > 0) {
                 do {
                     supplierlist.add(new Supplier(sc.getInt(0), sc.getString(1), sc.getInt(2)));
                 } while (sc.moveToNext());
             }
             sc.close();
        }

        List<String> list_class = new ArrayList<>();

        // Names are added in list order, so spinner position i stands for classes.get(i). The same
        // holds for categories and suppliers below, and the save handler depends on it.
        for(int i =0; i<classes.size();i++){
            list_class.add(classes.get(i).ClassName);
        }

        ArrayAdapter<String> dataAdapter_class = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item , list_class);
        dataAdapter_class.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outletclass_spinner.setAdapter(dataAdapter_class);

        List<String> list = new ArrayList<>();

        for(int i =0; i<categorieslist.size();i++){
            list.add(categorieslist.get(i).SubCategoryName);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item , list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outletcategory_spinner.setAdapter(dataAdapter);

        List<String> list_supplier = new ArrayList<>();

        for(int i =0; i<supplierlist.size();i++){
            list_supplier.add(supplierlist.get(i).SupplierName);
        }

        ArrayAdapter<String> dataAdapter_supplier = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item , list_supplier);
        dataAdapter_supplier.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outletsupplier_spinner.setAdapter(dataAdapter_supplier);

        if (db.open()) {

            // The inner join returns a row only when the outlet has a row in tbOutletSupplier.
            // That row has nine columns, the last being the supplier id.
            Cursor cr = db.RowQuery("select outletid,outletname,outletownername,outletphone,outletcellphone,outletaddress,outletsubcategory,outletclassid," +
                    "OutletSupplierSupplier from tbOutlet inner join tbOutletSupplier on tbOutletSupplier.OutletSupplierOutlet=tbOutlet.OutletId " +
                    " where OutletId = '"+ outletId + "'");
            Log.w("EditOutletActivity",  "tbOutlet inner join tbOutletSupplier Count is" + cr.getCount());

            // For an outlet without a supplier link, the query is repeated on tbOutlet alone,
            // giving eight columns and no supplier.
            if(cr.getCount()==0){
                cr.close();
                cr = db.RowQuery("select outletid,outletname,outletownername,outletphone,outletcellphone,outletaddress,outletsubcategory,outletclassid" +
                        " from tbOutlet where OutletId = '"+ outletId + "'");
            }

            outletname_edittext.setText(cr.getString(1));
            outletowner_edittext.setText(cr.getString(2));
            outletphone_edittext.setText(cr.getString(3));
            outletcellphone_edittext.setText(cr.getString(4));
            outletaddress_edittext.setText( cr.getString(5));

           // Selects the subcategory whose id equals column 6; with no match the spinner keeps its
           // first entry. The class loop below does the same with column 7.
           for(int i =0; i< categorieslist.size(); i++){
                if(categorieslist.get(i).SubCategoryId==cr.getInt(6)){
                    outletcategory_spinner.setSelection(i);
                    break;
                }

            }
            for(int i =0; i< classes.size(); i++){
                if(classes.get(i).ClassId==cr.getInt(7)){
                    outletclass_spinner.setSelection(i);
                    break;
                }

            }

            // Only the nine-column join result carries a supplier id, so after the fallback query
            // the supplier spinner stays on its first entry.
            if (cr.getColumnCount() == 9){
                for(int i =0; i< supplierlist.size(); i++){
                    if(supplierlist.get(i).SupplierId==cr.getInt(8)){
                        outletsupplier_spinner.setSelection(i);
                        break;
                    }

                }
            }
            cr.close();

        }

        Button closebutton = (Button) findViewById(R.id.close_outlet_button);

        // Returns the text now in the name field with RESULT_OK, whether or not the save button
        // was pressed.
        closebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent resultIntent = new Intent();

                resultIntent.putExtra("OutletName", String.valueOf(outletname_edittext.getText()));
                setResult(Activity.RESULT_OK, resultIntent);


                finish();
            }
        });


        // classes and categorieslist are reassigned above, so they are not effectively final;
        // these final copies are what the anonymous listener below can capture.
        final List<SubCategory> finalCategorieslist = categorieslist;
        final List<com.quatatra.jti.Horeca.DataBase.Class> finalClasses = classes;

        Button addoutletetbutton = (Button) findViewById(R.id.addoutlet_button);

        addoutletetbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Maps each spinner position back to its id through the lists captured above and
                // overwrites all outlet fields for this id. Pressing save does not close the
                // screen.
                db.RowQuery("update tbOutlet set OutletName = '"+sqlText(outletname_edittext.getText())+"' ," +
                        "OutletOwnerName = '"+sqlText(outletowner_edittext.getText())+"' ," +
                        "OutletCellPhone = '"+sqlText(outletcellphone_edittext.getText())+"' ," +
                        "OutletPhone = '"+sqlText(outletphone_edittext.getText())+"' ," +
                        "OutletAddress = '"+sqlText(outletaddress_edittext.getText())+"' ," +
                        "OutletSubCategory = '"+ finalCategorieslist.get(outletcategory_spinner.getSelectedItemPosition()).SubCategoryId + "' ," +
                        "OutletClassId = '"+ finalClasses.get(outletclass_spinner.getSelectedItemPosition()).ClassId + "' where OutletId = "+outletId);

                // With tbSupplier empty, the position here is -1: the supplier link is left as it
                // is and the history row gets supplier 0.
                int supplierPosition = outletsupplier_spinner.getSelectedItemPosition();
                int supplierid = 0;
                if (supplierPosition >= 0) {
                    supplierid = supplierlist.get(supplierPosition).SupplierId ;
                    // An UPDATE changes only an existing link row for this outlet; no row is added
                    // here.
                    db.RowQuery("update tbOutletSupplier set  OutletSupplierSupplier = "+ supplierid + " where OutletSupplierOutlet = "+outletId );
                }

                // Each press appends a new row with the values just saved, including the supplier
                // id or 0, so repeated saves leave several rows.
                db.RowQuery("insert into tbOutletUpdate  (OutletId , OutletName , OutletOwnerName , OutletCellPhone , OutletPhone , OutletAddress , OutletSubCategory , OutletClassId , OutletSupplierId )" +
                        " VALUES ( '"+ outletId +"' , '"+sqlText(outletname_edittext.getText())+"' , '"+sqlText(outletowner_edittext.getText())+"' , '"+sqlText(outletcellphone_edittext.getText())+"' , " +
                        "'"+sqlText(outletphone_edittext.getText())+"' , '"+sqlText(outletaddress_edittext.getText())+"' , " +
                        "'"+ finalCategorieslist.get(outletcategory_spinner.getSelectedItemPosition()).SubCategoryId + "' , " +
                        "'"+ finalClasses.get(outletclass_spinner.getSelectedItemPosition()).ClassId + "' ," +
                        " '"+supplierid+"')");

            }
        });

    }
}
