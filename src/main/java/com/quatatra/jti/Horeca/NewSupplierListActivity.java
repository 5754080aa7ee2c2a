/*
 * Shows the suppliers stored for one outlet and its contractor, and lets the user pick a row to
 * delete or open NewSupplierActivity to add one. onCreate reads the outlet id from the launching
 * intent and looks up the contractor id once. onResume reloads the supplier rows and rebuilds the
 * adapter every time the screen comes back, so suppliers added in the other screen appear.
 * suppliersList and mSupplierNames are kept index-aligned, so a tapped list position addresses
 * both.
 */
package com.quatatra.jti.Horeca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatatra.jti.Horeca.DataBase.NewSupplier;
import com.quatatra.jti.Horeca.Handler.DbHandler;

import java.util.ArrayList;
import java.util.List;

public class NewSupplierListActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;
    private ArrayAdapter<String> mArrayAdapter;
    private List<NewSupplier> suppliersList;
    private List<String> mSupplierNames;

    /**
     * Key written by showActivity and read back in onCreate.
     */
    private static final String OUTLET_ID_EXTRA = "OUTLET_ID_EXTRA";

    private String mOutletId, mContractorId;
    /**
     * Last tapped row, shared by the item listener and the delete button; -1 means no selection.
     */
    private int mSelectedItemPosition = -1;

    public static boolean ACTIVE = false;

    /**
     * Launch helper that puts the outlet id where onCreate expects it.
     */
    public static void showActivity(Context context, String outletId) {
        Intent intent = new Intent(context, NewSupplierListActivity.class);
        intent.putExtra(OUTLET_ID_EXTRA, outletId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_list);

        // Assumes the intent carries extras, as showActivity guarantees.
        mOutletId = getIntent().getExtras().getString(OUTLET_ID_EXTRA);

        DbHandler dbHandler = new DbHandler(this);
        if (dbHandler.open()) {
            // The contractor id feeds the supplier query in onResume and stays null if the
            // database fails to open.
            mContractorId = dbHandler.getContractor(mOutletId);
        }

        findViewById(R.id.supplierlist_add_button).setOnClickListener(this);
        findViewById(R.id.supplierlist_back_button).setOnClickListener(this);
        findViewById(R.id.supplierlist_delete_button).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.supplier_listView);

        //item click

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedItemPosition = position;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        DbHandler dbHandler = new DbHandler(this);
        if (dbHandler.open()) {
            // Both lists are rebuilt from scratch on each resume, so rows deleted or added
            // elsewhere are reflected.
            mSupplierNames = new ArrayList<>();
            suppliersList = dbHandler.getSuppliersList(mOutletId, mContractorId);

            // Names are added in query order so list position N shows suppliersList entry N.
            for (NewSupplier supplier : suppliersList) {
                mSupplierNames.add(supplier.NewSupplierName);
            }
        }

        mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSupplierNames);
        mListView.setAdapter(mArrayAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.supplier_listView:
                break;
            case R.id.supplierlist_add_button:
                Intent intent = new Intent(this, NewSupplierActivity.class);
                intent.putExtra("outletId", mOutletId);
                startActivity(intent);
                break;
            case R.id.supplierlist_back_button:
                finish();
                break;

            case R.id.supplierlist_delete_button:
                // -1 means no row is selected: none picked yet, or the picked one was deleted.
                if (mSelectedItemPosition != suppliersList.size()
                        && mSelectedItemPosition > -1) {
                    // The same index is removed from both lists to keep them aligned, and the
                    // selection is cleared because later rows shift up by one.
                    NewSupplier supplier = suppliersList.remove(mSelectedItemPosition);
                    mSupplierNames.remove(mSelectedItemPosition);
                    mSelectedItemPosition = -1;

                    DbHandler dbHandler = new DbHandler(this);

                    if (dbHandler.open()) {
                        String supplierId = escapeSql(supplier.NewSupplierId);
                        // Link rows in the contractor and outlet tables are deleted before the
                        // supplier row itself.
                        dbHandler.DeleteQuery("tbNewContractorSupplier", "SupplierId = '" + supplierId + "'");
                        dbHandler.DeleteQuery("tbNewOutletSupplier", "SupplierId = '" + supplierId + "'");
                        dbHandler.DeleteQuery("tbNewSupplier", "NewSupplierId = '" + supplierId + "'");

                    }
                    // A fresh adapter over the shortened name list redraws the view without the
                    // removed row.
                    mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSupplierNames);
                    mListView.setAdapter(mArrayAdapter);
                }
                break;
        }

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Static flag lets other classes check whether this screen is currently visible.
        ACTIVE = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        ACTIVE = false;

    }
}
