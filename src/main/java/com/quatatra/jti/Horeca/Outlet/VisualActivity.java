/*
 * Shows the name and description of the first row of tbVisual, and lists, as code and count, the
 * POS materials linked both to that visual and to the current outlet. Next opens finishing and
 * back returns RESULT_OK; nothing is written.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the route's visual and the outlet's POS materials that belong to it; the last step
 * before the outlet is finished.
 */
public class VisualActivity extends MainActivity {
    /**
     * Copied from OutletActivity when the activity is created.
     */
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_visual);
        TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            // Sync downloads the POS materials of the first visual of the route only.
            Cursor c = db.RowQuery("select VisualId, VisualName, VisualDescription from tbVisual");
            // With no visual, the name, description and list are left unset.
            if (c.getCount() > 0) {
                ((TextView) findViewById(R.id.visualname_textView)).setText(c.getString(1));
                ((TextView) findViewById(R.id.visualdescription_textView)).setText(c.getString(2));
                // A material is listed only if it is in tbVisualPOSMaterial for this visual and in
                // tbOutletPOSMaterial for this outlet; the count comes from the outlet's row.
                Cursor crPOS = db.RowQuery("select POSMaterialCode, OutletPOSMaterialCount from tbAllPOSMaterial"
                        + " inner join tbOutletPOSMaterial on OutletPOSMaterialPOSMaterial = POSMaterialId"
                        + " inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = POSMaterialId"
                        + " where VisualPOSMaterialVisual = ? and OutletPOSMaterialOutlet = ?",
                        new String[]{c.getString(0), String.valueOf(OutletId)});
                List<String> values = new ArrayList<>();
                // Reads getCount rows from the position RowQuery leaves the cursor at, stepping
                // once per row; each line is the code, two tabs, then the count.
                for (int i = 0; i < crPOS.getCount(); i++) {
                    values.add(crPOS.getString(0) + "\t\t" + crPOS.getString(1));
                    crPOS.moveToNext();
                }
                crPOS.close();
                ((ListView) findViewById(R.id.visualpos_listView)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, values));
            }
            c.close();
        }
        Button visualnext_button = (Button) findViewById(R.id.visualnext_button);
        visualnext_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(VisualActivity.this, FinishOutletActivity.class), 0);
            }
        });
        Button visualback_button = (Button) findViewById(R.id.visualback_button);
        visualback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }
}
