/*
 * Records a supplier typed into a form and links it either to the outlet's contractor or to the
 * outlet itself. The outlet key comes from the "outletId" intent extra, and db.getContractor
 * decides the link: a non-empty contractor id sends the link to tbNewContractorSupplier, an empty
 * one to tbNewOutletSupplier. Both the add and close buttons return RESULT_OK, and only add writes
 * anything.
 */
package com.quatatra.jti.Horeca;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.NewContractorSupplier;
import com.quatatra.jti.Horeca.DataBase.NewOutletSupplier;
import com.quatatra.jti.Horeca.DataBase.NewSupplier;
import com.quatatra.jti.Horeca.DataBase.SupplierType;
import com.quatatra.jti.Horeca.Handler.DbHandler;

import java.util.ArrayList;
import java.util.List;

public class NewSupplierActivity extends MainActivity {

    /**
     * True only between onStart and onStop, and static so other classes can check it.
     */
    public static boolean ACTIVE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsupplier);

        final DbHandler db = new DbHandler(getApplicationContext());
        final EditText suppliername_edittext = (EditText) findViewById(R.id.suppliername_edittext);
        final EditText suppliercompany_edittext = (EditText) findViewById(R.id.suppliercompany_edittext);
        final EditText supplierphone_edittext = (EditText) findViewById(R.id.supplierphone_edittext);
        final EditText supplieraddress_edittext = (EditText)findViewById(R.id.supplieraddress_edittext);
        final Spinner suppliertype_spinner=(Spinner)findViewById(R.id.suppliertype_spinner);
        List<SupplierType> supplierTypes = new ArrayList<SupplierType>();
        List<String> supplierTypeNames = new ArrayList<String>();

        // If the database does not open, the type list stays empty, so the spinner shows nothing
        // and the add handler treats the type as unfilled.
        if(db.open()) {
            supplierTypes = db.getSupplierTypes();
        }

        for(SupplierType item : supplierTypes){
            supplierTypeNames.add(item.SupplierTypeName);
        }
        // The spinner's names are in the same order as supplierTypes, which is why a selected
        // position can index finalSupplierTypes.
        ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, supplierTypeNames);
        suppliertype_spinner.setAdapter(adapt);

        final List<SupplierType> finalSupplierTypes = supplierTypes;
        findViewById(R.id.add_newsupplier_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reopens the database first; if that fails, the click does nothing.
                if(db.open()){
                    String supplierName = String.valueOf(suppliername_edittext.getText());
                    String supplierCompany = String.valueOf(suppliercompany_edittext.getText());
                    String supplierPhone = String.valueOf(supplierphone_edittext.getText());
                    String supplierAddress= String.valueOf(supplieraddress_edittext.getText());
                    // This reads the extra that NewOutletActivity passes when it starts a screen
                    // with an outletId; the same value keys the contractor lookup and the link
                    // row.
                    String outletId = getIntent().getExtras().getString("outletId");
                    String contractorId = db.getContractor(outletId);

                    String supplierTypeName = (String) suppliertype_spinner.getSelectedItem();
                    // With no supplier types loaded nothing is selected; the type then counts as an
                    // empty box below.
                    int supplierTypeId = supplierTypeName == null ? 0 : finalSupplierTypes.get(suppliertype_spinner.getSelectedItemPosition()).SupplierTypeId;

                    // The supplier id is "O", the outlet id, "D" and a 14-digit timestamp, so two
                    // suppliers added to one outlet within the same second would get the same id.
                    String supplierId = "O" + outletId + "D" + db.getDateTime("yyyyMMddHHmmss");

                    //Validate that all fields are filled
                    if(supplierName.length() == 0 || supplierCompany.length() == 0 || supplierPhone.length() == 0 || supplierAddress.length()== 0 || supplierTypeName == null){
                        Toast.makeText(NewSupplierActivity.this, "Please Fill All The Boxes.", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // This SupplierType object exists only to carry the id into the
                        // NewSupplier constructor.
                        SupplierType type = new SupplierType(supplierTypeId, supplierTypeName);

                        NewSupplier supplier = new NewSupplier(supplierId, supplierName, type.SupplierTypeId, supplierPhone, supplierCompany, supplierAddress);

                        ContentValues values = new ContentValues();
                        values.put("NewSupplierId", supplier.NewSupplierId);
                        values.put("NewSupplierName", supplier.NewSupplierName);
                        values.put("NewSupplierCompany", supplier.NewSupplierCompany);
                        values.put("NewSupplierType", supplier.NewSupplierType);
                        values.put("NewSupplierPhone", supplier.NewSupplierPhone);
                        values.put("NewSupplierAddress", supplier.NewSupplierAddress);
                        // The supplier row is written before the link row, and both are written
                        // only after every box has passed validation.
                        db.InsertQuery("tbNewSupplier", values);



                        //Create new outlet or contractor supplier
                        if(!contractorId.equals("")) {
                            // With a contractor on record, the supplier is linked to that
                            // contractor instead of to the outlet; the 0 passed to the constructor
                            // is not put into the values.
                            NewContractorSupplier contractorSupplier = new NewContractorSupplier(0, contractorId, supplier.NewSupplierId);
                            values = new ContentValues();
                            values.put("ContractorId", contractorSupplier.ContractorId);
                            values.put("SupplierId", contractorSupplier.SupplierId);
                            db.InsertQuery("tbNewContractorSupplier", values);
                        }
                        else{
                            // Without a contractor, the supplier is linked directly to the outlet
                            // id from the intent.
                            NewOutletSupplier outletSupplier = new NewOutletSupplier(0, outletId, supplier.NewSupplierId);
                            values = new ContentValues();
                            values.put("OutletId", outletSupplier.OutletId);
                            values.put("SupplierId", outletSupplier.SupplierId);
                            db.InsertQuery("tbNewOutletSupplier", values);
                        }


                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }
            }
        });

        // Closing discards whatever was typed but still reports RESULT_OK to the caller.
        findViewById(R.id.close_newsupplier_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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

    public static void showActivity() {
    }

}
