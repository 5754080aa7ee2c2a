/*
 * Collects a contractor's name, company, phone and address for the outlet given in the "outletId"
 * extra. It saves one tbNewContractor row and one tbNewOutletContractor link, which MainActivity's
 * upload thread posts later. ACTIVE is true only between onStart and onStop, and the upload thread
 * skips contractor and supplier tables while it is set.
 */
package com.quatatra.jti.Horeca;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.NewContractor;
import com.quatatra.jti.Horeca.DataBase.NewOutletContractor;
import com.quatatra.jti.Horeca.Handler.DbHandler;

public class NewContractorActivity extends MainActivity {
    public static boolean ACTIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs all of MainActivity's startup: the splash layout, the permission
        // request and the progress thread. The next line replaces the layout, so the thread then
        // updates views that are no longer shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcontractor);

        final EditText contractor_name_edittext=findViewById(R.id.contractorname_edittext);
        final EditText contractor_company_edittext=findViewById(R.id.contractorcompany_edittext);
        final EditText contractor_phone_edittext=findViewById(R.id.contractorphone_edittext);
        final EditText contractor_address_edittext=findViewById(R.id.contractoraddress_edittext);
        findViewById(R.id.add_newcontactor_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHandler dtHandler= new DbHandler(getApplicationContext());
                String name=(String.valueOf(contractor_name_edittext.getText()));
                String company=(String.valueOf(contractor_company_edittext.getText()));
                String phone=(String.valueOf(contractor_phone_edittext.getText()));
                String address=(String.valueOf(contractor_address_edittext.getText()));
                // Any empty field blocks the save with a toast. Text made only of spaces has a
                // nonzero length and counts as filled.
                if(name.length()==0||company.length()==0||phone.length()==0||address.length()==0){
                    Toast.makeText(NewContractorActivity.this,"Please Fill All The Boxes.",Toast.LENGTH_LONG).show();
                    return;
                }

                // The caller must supply extras with "outletId"; the id below is built from it.
                Bundle extra=getIntent().getExtras();
                String OutletId=extra.getString("outletId");
                String currentTime=dtHandler.getDateTime("yyyyMMdd");
                // Outlet "57" gives "O57D" followed by the eight-digit date from the "yyyyMMdd"
                // pattern.
                String ContractorId="O"+OutletId+"D"+currentTime;
                // The link's 0 id is never put into the ContentValues, so the Id column is left
                // for the table to fill.
                NewOutletContractor no=new NewOutletContractor(0,OutletId,ContractorId);
                NewContractor nc= new NewContractor(ContractorId,name,phone,company,address);

                ContentValues newContractorCV= new ContentValues();
                newContractorCV.put("NewContractorId",nc.NewContractorId);
                newContractorCV.put("NewContractorName",nc.NewContractorName);
                newContractorCV.put("NewContractorCompany",nc.NewContractorCompany);
                newContractorCV.put("NewContractorPhone",nc.NewContractorPhone);
                newContractorCV.put("NewContractorAddress",nc.NewContractorAddress);
                ContentValues NewRelativeCV= new ContentValues();
                NewRelativeCV.put("OutletId",no.OutletId);
                NewRelativeCV.put("ContractorId",no.ContractorId);
                // If the database does not open, nothing is stored and the screen stays open.
                if(dtHandler.open()){
                    dtHandler.InsertQuery("tbNewContractor",newContractorCV);
                    dtHandler.InsertQuery("tbNewOutletContractor",NewRelativeCV);
                    Intent pIntent=new Intent();
                    setResult(RESULT_OK,pIntent);
                    finish();
                }

            }
        });
        findViewById(R.id.close_newcontactor_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also returns RESULT_OK, so the caller cannot tell a save from a close by
                // the result code.
                Intent pIntent=new Intent();
                setResult(RESULT_OK,pIntent);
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
        // Cleared on stop, so the upload thread can send this screen's rows on its next pass.
        ACTIVE = false;
    }
}
