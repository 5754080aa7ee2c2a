/*
 * Shows the outlet's current sub-category and lets the user record a different one, then moves on
 * to the route's next step. On open, a category already saved in tbOutletCategoryUpdate for this
 * outlet takes precedence; otherwise the outlet's own sub-category from tbOutlet is shown. Update
 * writes the spinner choice into tbOutletCategoryUpdate, changing the existing row when one exists
 * for the outlet and inserting otherwise. Finish reads the route type's flags and opens the first
 * enabled later step, falling back to FinishOutletActivity. Back returns without writing anything.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatatra.jti.Horeca.DataBase.SubCategory;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends  MainActivity{
    /**
     * Read from OutletActivity once, when the activity is created.
     */
    private  int OutletId = OutletActivity.OutletId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_category);
        Button categoryupdate_button = (Button)findViewById(R.id.categoryupdate_button);
        Button categoryfinish_button3 = (Button)findViewById(R.id.categoryfinish_button3);
        Button categoryback_button2 = (Button)findViewById(R.id.categoryback_button2);
        final Spinner spinner = (Spinner)findViewById(R.id.spinner);
        final TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        final EditText initial_editText = (EditText) findViewById(R.id.initial_editText);
        final DbHandler db = new DbHandler(getApplicationContext());


        // Declared final so the Update listener can use it; it is null when the database did not
        // open.
        final List<SubCategory> categorieslist;
        if(db.open()) {
            categorieslist = db.getCategories();
            List<String> categories = new ArrayList<>();
            // Names are added in list order, so the spinner position doubles as an index into
            // categorieslist.
            for (int i = 0; i < categorieslist.size(); i++) {
                categories.add(categorieslist.get(i).SubCategoryName);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);


            if(db.open())
            {
                // A pending category change for this outlet wins over the outlet's stored
                // sub-category. Only the first returned row is shown.
                Cursor c = db.RowQuery("select SubCategoryName from tbOutletCategoryUpdate inner join tbSubCategory on OutletCategoryCategory = SubCategoryId where OutletCategoryOutlet = "+OutletId);

                if(c.getCount()>0)
                {
                    initial_editText.setText(c.getString(0));
                }
                else {
                    c.close();
                    // Fallback used only when no pending change exists: the sub-category stored on
                    // the outlet itself.
                    c = db.RowQuery("select SubCategoryName from tbOutlet inner join tbSubCategory on SubCategoryId = OutletSubCategory where OutletId = "+OutletId);
                    if(c.getCount()>0)
                    {
                        initial_editText.setText(c.getString(0));
                    }
                }
                c.close();
            }

        }
        else
            categorieslist = null;
        categoryupdate_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(db.open())
                {
                    // Id and name are taken from the same list entry as the selected spinner item.
                    int CategoryId = categorieslist.get(spinner.getSelectedItemPosition()).SubCategoryId;
                    String CategoryName = categorieslist.get(spinner.getSelectedItemPosition()).SubCategoryName;
                    //update
                    Cursor c= db.RowQuery("select OutletCategoryId from tbOutletCategoryUpdate where OutletCategoryOutlet = "+OutletId);
                    // Update-or-insert means repeated presses change the outlet's existing row
                    // instead of adding another one. Example: pressing Update twice with different
                    // choices leaves the last choice stored.
                    if(c.getCount()>0)
                    {
                        Cursor cr = db.RowQuery("update tbOutletCategoryUpdate set OutletCategoryCategory = "+CategoryId+" where OutletCategoryOutlet = "+OutletId);
                        cr.close();
                    }
                    else {
                        Cursor cr = db.RowQuery("insert into tbOutletCategoryUpdate (OutletCategoryCategory,OutletCategoryOutlet) values ("+CategoryId+","+OutletId+")");
                        cr.close();
                    }
                    // The field now shows the newly recorded category, matching what was just
                    // written.
                    initial_editText.setText(CategoryName);
                    c.close();
                }
            }
        });
        categoryfinish_button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //code for finish button
                DbHandler db = new DbHandler(CategoryActivity.this);
                int RouteId =  OutletActivity.RouteId;
                //get route type and open the next step
                if(db.open()) {
                    // The route's RouteType value is the key to the row in tbRouteType whose flags
                    // decide the next screen.
                    Cursor c = db.RowQuery("select RouteType from tbRoute where RouteId = "+RouteId);
                    String RouteType = c.getString(0);
                    c.close();
                    c=db.RowQuery("select * from tbRouteType where RouteTypeId = "+RouteType);

                    // Category is not tested here because this screen is that step. The first
                    // later flag set to 1 wins, in order: deliverables, POS material, stock,
                    // sales, planogram, visuals.
                    if(c.getInt(c.getColumnIndex("RouteTypeDeliverables"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, DeliverablesActivity.class);
                        startActivityForResult(intent, 0);

                    }
                    else if(c.getInt(c.getColumnIndex("RouteTypeCheckPOSMaterial"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, PosActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    else if(c.getInt(c.getColumnIndex("RouteTypeCheckStock"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, ProductsActivity.class);
                        startActivityForResult(intent, 0);

                    }
                    else if(c.getInt(c.getColumnIndex("RouteTypeSales"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, CheckSellActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    else if(c.getInt(c.getColumnIndex("RouteTypePlanogram"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, PlanogramActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    else if(c.getInt(c.getColumnIndex("RouteTypeVisuals"))==1)
                    {
                        Intent intent = new Intent(CategoryActivity.this, VisualActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    else
                    {
                        // Unlike the barcode screen, a route with none of these flags still moves
                        // on, to the finish screen; the rental flag is not consulted here.
                        Intent intent = new Intent(CategoryActivity.this, FinishOutletActivity.class);
                        startActivityForResult(intent, 0);
                    }
                    c.close();
                }
            }
        });
        categoryback_button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //code for back button
                Intent returnIntent = new Intent();
                // Back leaves without saving; only the Update button writes the category.
                CategoryActivity.this.setResult(RESULT_OK,returnIntent);
                CategoryActivity.this.finish();

            }
        });
    }

}
