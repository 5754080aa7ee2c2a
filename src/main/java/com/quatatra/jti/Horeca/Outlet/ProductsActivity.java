/*
 * Builds one row per product with a name, an Available check box and a number field, prefilled
 * from any tbStockQuantity rows already saved for this visit. Ticking the box disables the number
 * field. Next first checks every unticked count, then updates or inserts each product's row, keyed
 * by product and visit. It then picks the next screen from the flags of the route's type. Back
 * leaves without saving.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.Cigarettes;
import com.quatatra.jti.Horeca.DataBase.StockQuantity;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock check of the visit: each product is either ticked Available or counted, then Next stores
 * one tbStockQuantity row per product and opens the next step the route type enables.
 */
public class ProductsActivity extends MainActivity {
    /**
     * Copied from OutletActivity when this activity is created, so the whole screen works on one
     * visit even if the static field changes later.
     */
    String VisitId = OutletActivity.VisitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_products);
        TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        LinearLayout products_linearLayout = (LinearLayout) findViewById(R.id.products_linearLayout);
        Button productsnext_button = (Button) findViewById(R.id.productsnext_button);
        Button productsback_button = (Button) findViewById(R.id.productsback_button);
        final List<CheckBox> availables = new ArrayList<>();
        final List<EditText> numbers = new ArrayList<>();
        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            final List<Cigarettes> products = db.getProducts("");
            for (int i = 0; i < products.size(); i++) {
                Cigarettes product = products.get(i);
                // getStockAmount gives -1 for a missing row, which may also be the availability
                // code, so the row is looked up first.
                Cursor check = db.RowQuery("select StockQuantityId from tbStockQuantity where StockQuantityId = ?",
                        new String[]{"S" + product.CigarettesId + "V" + VisitId});
                boolean stored = check.getCount() > 0;
                check.close();
                int amount = db.getStockAmount(product.CigarettesId, VisitId);
                // Example: a stored amount of 5 that differs from the availability code leaves the
                // box unticked and shows 5. With no stored row, the box follows
                // AvailabilityIsCheckedByDefault and the field shows 0.
                boolean available = stored ? amount == GlobalOptionsHandler.AvailibilityCode : GlobalOptionsHandler.AvailabilityIsCheckedByDefault;

                LinearLayout row = new LinearLayout(this);
                TextView name = new TextView(this);
                name.setText(product.CigarettesCode + "  " + product.CigarettesName);
                final CheckBox available_checkBox = new CheckBox(this);
                available_checkBox.setText("Available");
                available_checkBox.setChecked(available);
                final EditText number_editText = new EditText(this);
                number_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A ticked row shows 0, since its stored value is the availability code and not a
                // count.
                number_editText.setText("" + (stored && !available ? amount : 0));
                number_editText.setEnabled(!available);
                available_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        number_editText.setEnabled(!isChecked);
                    }
                });
                row.addView(name);
                row.addView(available_checkBox);
                row.addView(number_editText);
                products_linearLayout.addView(row);
                // availables and numbers grow in step with products, so index i in all three lists
                // is the same product.
                availables.add(available_checkBox);
                numbers.add(number_editText);
            }

            productsnext_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // All counts are checked before anything is written, so one bad entry leaves
                    // every row of the visit untouched.
                    int[] amounts = new int[products.size()];
                    for (int i = 0; i < products.size(); i++) {
                        // Available is stored as the availability code, else the count, which
                        // must be from 0 to the maximum.
                        if (availables.get(i).isChecked()) {
                            amounts[i] = GlobalOptionsHandler.AvailibilityCode;
                            continue;
                        }
                        // Stays -1 when the text does not parse, e.g. an empty field or more
                        // digits than an int holds, so that case fails the range check below.
                        int amount = -1;
                        try {
                            amount = Integer.parseInt(String.valueOf(numbers.get(i).getText()));
                        } catch (NumberFormatException e) {
                        }
                        // Example: with a maximum of 500, 500 is accepted, while 501 shows the
                        // message with that product's code and keeps the user on this screen.
                        if (amount < 0 || amount > GlobalOptionsHandler.NumericTextMaximum) {
                            Toast.makeText(ProductsActivity.this, "The quantity of " + products.get(i).CigarettesCode
                                    + " must be from 0 to " + GlobalOptionsHandler.NumericTextMaximum + ".", Toast.LENGTH_LONG).show();
                            return;
                        }
                        amounts[i] = amount;
                    }
                    for (int i = 0; i < products.size(); i++) {
                        // Product 101 in visit 42 gives "S101V42": coming back updates that row.
                        String StockQuantityId = "S" + products.get(i).CigarettesId + "V" + VisitId;
                        // An update count of 0 means no row has this id yet, so setStockAmount
                        // adds one.
                        if (db.update("tbStockQuantity", new String[]{"StockQuantityAmount"},
                                new String[]{String.valueOf(amounts[i])}, "StockQuantityId", StockQuantityId) == 0)
                            db.setStockAmount(new StockQuantity(StockQuantityId, VisitId, products.get(i).CigarettesId, amounts[i], ""));
                    }

                    //get route type and open the next step
                    Cursor c = db.RowQuery("select RouteType from tbRoute where RouteId = ?",
                            new String[]{String.valueOf(OutletActivity.RouteId)});
                    // The route's RouteType value is the id looked up in tbRouteType next.
                    String RouteType = c.getString(0);
                    c.close();
                    c = db.RowQuery("select * from tbRouteType where RouteTypeId = ?", new String[]{RouteType});
                    Intent intent;
                    // The flags are tried in a fixed order and the first set to 1 wins. A type
                    // with Sales 0, Planogram 0 and Visibility 1 opens VisibilityOutActivity even
                    // if Visuals is also 1, and a type with none set goes straight to finishing.
                    if (c.getInt(c.getColumnIndex("RouteTypeSales")) == 1)
                        intent = new Intent(ProductsActivity.this, CheckSellActivity.class);
                    else if (c.getInt(c.getColumnIndex("RouteTypePlanogram")) == 1)
                        intent = new Intent(ProductsActivity.this, PlanogramActivity.class);
                    else if (c.getInt(c.getColumnIndex("RouteTypeVisibility")) == 1)
                        intent = new Intent(ProductsActivity.this, VisibilityOutActivity.class);
                    else if (c.getInt(c.getColumnIndex("RouteTypeVisuals")) == 1)
                        intent = new Intent(ProductsActivity.this, VisualActivity.class);
                    else
                        intent = new Intent(ProductsActivity.this, FinishOutletActivity.class);
                    c.close();
                    startActivityForResult(intent, 0);
                }
            });
        }
        // Set outside the database check, so back works even when the list could not be built; no
        // counts are saved.
        productsback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //code for back button
                Intent returnIntent = new Intent();
                ProductsActivity.this.setResult(RESULT_OK, returnIntent);
                ProductsActivity.this.finish();
            }
        });
    }
}
