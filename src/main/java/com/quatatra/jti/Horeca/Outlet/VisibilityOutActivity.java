/*
 * Keeps two arrays of in-store and outside counts, one slot per product, loaded from the visit's
 * saved values. Next and Previous move counter through the products: they copy the two fields into
 * the arrays at the old position and load them from the new one, while the list only marks the
 * current product. The Next button's label is the mode switch. Once counter passes the last
 * product the label reads Finish, and the next press writes every slot to tbVisibility and opens
 * the visuals step or finishing, as the route's type says.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.Horeca.DataBase.Cigarettes;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps through the products one at a time, editing how many are on show in the store and outside
 * it, then saves one tbVisibility row per product and moves to visuals or finish.
 */
public class VisibilityOutActivity extends MainActivity {
    /**
     * Copied from OutletActivity when the activity is created.
     */
    String VisitId = OutletActivity.VisitId;
    /**
     * Index of the product being edited; equals the product count while the button reads Finish.
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_visibility);
        TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        final ListView visibility_listView = (ListView) findViewById(R.id.visibility_listView);
        final EditText visibilityin_editText = (EditText) findViewById(R.id.visibilityin_editText);
        final EditText visibilityout_editText = (EditText) findViewById(R.id.visibilityout_editText);
        final Button visibilitynext_button = (Button) findViewById(R.id.visibilitynext_button);
        Button visibilityprevious_button = (Button) findViewById(R.id.visibilityprevious_button);
        Button visibilityback_button = (Button) findViewById(R.id.visibilityback_button);
        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            final List<Cigarettes> products = db.getProducts("");
            // Index i of visibilityIn, visibilityOut and the list rows is products.get(i).
            final int[] visibilityIn = new int[products.size()];
            final int[] visibilityOut = new int[products.size()];
            List<String> values = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                values.add(products.get(i).CigarettesName);
                // Amounts saved earlier in this visit are shown again when the screen is reopened.
                visibilityIn[i] = db.getVisibilityAmount(products.get(i).CigarettesId, VisitId, true);
                visibilityOut[i] = db.getVisibilityAmount(products.get(i).CigarettesId, VisitId, false);
            }
            visibility_listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, values));
            visibility_listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // The list only shows where counter is; the buttons move it.
            visibility_listView.setEnabled(false);
            // With no products there is nothing to edit, so the button starts as Finish and a
            // press saves at once and moves on.
            if (products.size() > 0) {
                visibility_listView.setItemChecked(0, true);
                visibilityin_editText.setText("" + visibilityIn[0]);
                visibilityout_editText.setText("" + visibilityOut[0]);
            } else
                visibilitynext_button.setText("Finish");

            visibilitynext_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the label picks the branch: "Next" stores and advances, and any other
                    // label saves.
                    if ("Next".equals(visibilitynext_button.getText().toString())) {
                        visibilityIn[counter] = number(visibilityin_editText);
                        visibilityOut[counter] = number(visibilityout_editText);
                        // Example with 3 products: at counter 2, Next stores the third product and
                        // makes counter 3, equal to the count. The label turns to Finish and the
                        // fields are cleared, as no product is current.
                        counter++;
                        if (counter == products.size()) {
                            visibilitynext_button.setText("Finish");
                            visibilityin_editText.setText("");
                            visibilityout_editText.setText("");
                        } else {
                            visibilityin_editText.setText("" + visibilityIn[counter]);
                            visibilityout_editText.setText("" + visibilityOut[counter]);
                        }
                        visibility_listView.setItemChecked(counter, true);
                        visibility_listView.setSelection(counter);
                        return;
                    }
                    String[] columns = {"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"};
                    // Every slot is written, so reopening the screen in this visit shows them
                    // again through getVisibilityAmount.
                    for (int i = 0; i < products.size(); i++) {
                        // The id ends with the visit id, e.g. product 101 in visit V1D20260102
                        // gives "C101VV1D20260102"; deleteNullVisit drops ids ending in "null".
                        String VisibilityId = "C" + products.get(i).CigarettesId + "V" + VisitId;
                        String[] row = {VisibilityId, VisitId, String.valueOf(products.get(i).CigarettesId),
                                String.valueOf(visibilityIn[i]), String.valueOf(visibilityOut[i])};
                        // The whole row is updated by id; if no row matched, the same values are
                        // inserted.
                        if (db.update("tbVisibility", columns, row, "VisibilityId", VisibilityId) == 0)
                            db.InsertQuery("tbVisibility", columns, row);
                    }
                    Cursor c = db.RowQuery("select RouteTypeVisuals from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteId = ?",
                            new String[]{String.valueOf(OutletActivity.RouteId)});
                    // A Visuals flag of 1 on the route's type opens VisualActivity; any other
                    // value goes to finishing.
                    Intent intent = new Intent(VisibilityOutActivity.this, c.getInt(0) == 1 ? VisualActivity.class : FinishOutletActivity.class);
                    c.close();
                    startActivityForResult(intent, 0);
                }
            });
            visibilityprevious_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (counter == 0)
                        return;
                    // In Finish mode counter equals the product count and the fields are empty, so
                    // nothing is stored and only the label goes back to Next. Example: with 3
                    // products, Previous at counter 3 shows the third product at counter 2.
                    if ("Finish".equals(visibilitynext_button.getText().toString()))
                        visibilitynext_button.setText("Next");
                    else {
                        // Otherwise the fields are kept before moving, so stepping back and forth
                        // does not lose edits.
                        visibilityIn[counter] = number(visibilityin_editText);
                        visibilityOut[counter] = number(visibilityout_editText);
                    }
                    counter--;
                    visibility_listView.setItemChecked(counter, true);
                    visibility_listView.setSelection(counter);
                    visibilityin_editText.setText("" + visibilityIn[counter]);
                    visibilityout_editText.setText("" + visibilityOut[counter]);
                }
            });
        }
        // Back saves nothing typed on this screen.
        visibilityback_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * The fields take digits only, so an empty field is the one other case; it counts as 0.
     */
    private static int number(EditText editText) {
        String text = editText.getText().toString();
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }
}
