/*
 * Walks through the deliverables one at a time so a delivered amount can be recorded for the
 * current visit, then saves them all and moves on to the route's next step. Names and previously
 * saved amounts are loaded into two parallel lists, values and deliveryamount. The counter field
 * is the index of the item on screen, and the list view is disabled, so only Next and Previous
 * move through it. Next stores the number field into deliveryamount at counter and advances. Once
 * counter reaches the list size the button becomes Finish, which writes one tbDelivery row per
 * deliverable and opens the next enabled step. The Up and Down buttons change the field by one,
 * and Down never goes below zero.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.Horeca.DataBase.Deliverable;
import com.quatatra.jti.Horeca.DataBase.Delivery;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

public class DeliverablesActivity extends MainActivity {
    /**
     * Visit and outlet are read from OutletActivity once, when the activity is created, and are
     * used to build and fill each delivery row.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    int previouspostion = 0;
    /**
     * Index of the deliverable being edited; it equals values.size() while the button reads
     * Finish.
     */
    int counter=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_deliverables);
        TextView outletname_textView = (TextView)findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        final ListView deliverables_listView = (ListView)findViewById(R.id.deliverables_listView);
        Button deliverablesprevious_button = (Button)findViewById(R.id.deliverablesprevious_button);
        Button deliverablesback_button = (Button)findViewById(R.id.deliverablesback_button3);
        final Button deliverablesnext_button = (Button)findViewById(R.id.deliverablesnext_button);
        final TextView number_editText1 = (TextView)findViewById(R.id.number_editText1);
        Button up_button1 = (Button)findViewById(R.id.up_button1);
        Button down_button1 = (Button)findViewById(R.id.down_button1);
        // values and deliveryamount are kept index-aligned: entry i of each belongs to
        // deliverables.get(i).
        final List<String> values = new ArrayList<String>();
        final List<Integer> deliveryamount = new ArrayList<Integer>();
        final DbHandler db = new DbHandler(getApplicationContext());
        if(db.open())
        {
            final List<Deliverable> deliverables = db.getDeliverable();
            for(int i=0;i<deliverables.size();i++) {
                values.add(deliverables.get(i).DeliverableName);
                // Loads any amount already saved for this visit, so coming back to the screen
                // shows earlier entries instead of blanks.
                deliveryamount.add(db.getDeleverableAmount(deliverables.get(i).DeliverableId, VisitId));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, values);
            deliverables_listView.setAdapter(adapter);
            deliverables_listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if(values.size()>0)
            {
                // Starts on the first item with its stored amount in the field.
                deliverables_listView.setItemChecked(0,true);
                number_editText1.setText(""+deliveryamount.get(0));
            }
            // No deliverables: counter already equals values.size(), so Finish is offered at once.
            else
                deliverablesnext_button.setText("Finish");

            // Tapping rows is disabled so the highlighted row always equals counter; navigation is
            // left to the buttons.
            deliverables_listView.setEnabled(false);
            deliverables_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                    // list is disabled; moving between items is done with the buttons
                }
            });
            deliverablesnext_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //code for next button
                    if(deliverablesnext_button.getText().equals("Next")) {
                        //header: deliverableid, deliverableoutlet, deliverablevisit, deliverableamount
                        // An empty or non-numeric amount is not taken; the item stays on screen.
                        int previousnumber;
                        try {
                            previousnumber = Integer.parseInt(String.valueOf(number_editText1.getText()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Example with 3 items: at counter 2 with the field showing 5, amount[2]
                        // becomes 5 and counter becomes 3. That equals the size, so the label
                        // turns to Finish and the field is cleared.
                        deliveryamount.set(counter, previousnumber);
                        counter++;
                        if(counter==values.size())
                        {
                            deliverablesnext_button.setText("Finish");
                            number_editText1.setText("");
                        }
                        else
                            number_editText1.setText(""+deliveryamount.get(counter));
                        deliverables_listView.setItemChecked(counter,true);
                        deliverables_listView.setSelection(counter);
                    }
                    else //case finish button clicked
                    {
                        // Every deliverable is written on Finish, including ones never changed,
                        // using the amounts held in memory.
                        for(int i=0;i<deliverables.size();i++)
                        {
                            // The id is built from the deliverable and the visit, so finishing
                            // again for the same visit finds the same row. Example: deliverable 7
                            // in visit 12 gives D7VV12.
                            String DeliveryId = "D"+deliverables.get(i).DeliverableId+"VV"+VisitId;
                            int Deliverableamount = deliveryamount.get(i);
                            Cursor check = db.RowQuery("select * from tbDelivery where DeliveryId='"+DeliveryId+"';");
                            // Inserts when no row has this id yet; otherwise only the amount of
                            // the existing row is replaced.
                            if(check.getCount()==0) {
                                db.setDeleverableAmount(new Delivery(DeliveryId, deliverables.get(i).DeliverableId, OutletId, VisitId, Deliverableamount));
                            }
                            else
                            {
                                Cursor c = db.RowQuery("update tbDelivery set DeliveryAmount = "+Deliverableamount+" where DeliveryId = '"+DeliveryId+"';");
                                c.close();
                            }
                            check.close();
                        }
                        int RouteId =  OutletActivity.RouteId;
                        //get route type and open the next step

                        Cursor c = db.RowQuery("select RouteType from tbRoute where RouteId = "+RouteId);
                        // The route's RouteType value is the key into tbRouteType, whose flags
                        // choose the next screen.
                        String RouteType = c.getString(0);
                        c.close();
                        c=db.RowQuery("select * from tbRouteType where RouteTypeId = "+RouteType);
                        // Category and deliverables are already behind this step, so checking
                        // starts at POS material. The first flag set to 1 wins.
                        if(c.getInt(c.getColumnIndex("RouteTypeCheckPOSMaterial"))==1)
                        {
                            Intent intent = new Intent(DeliverablesActivity.this, PosActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else if(c.getInt(c.getColumnIndex("RouteTypeCheckStock"))==1)
                        {
                            Intent intent = new Intent(DeliverablesActivity.this, ProductsActivity.class);
                            startActivityForResult(intent, 0);

                        }
                        else if(c.getInt(c.getColumnIndex("RouteTypeSales"))==1)
                        {
                            Intent intent = new Intent(DeliverablesActivity.this, CheckSellActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else if(c.getInt(c.getColumnIndex("RouteTypePlanogram"))==1)
                        {
                            Intent intent = new Intent(DeliverablesActivity.this, PlanogramActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else if(c.getInt(c.getColumnIndex("RouteTypeVisuals"))==1)
                        {
                            Intent intent = new Intent(DeliverablesActivity.this, VisualActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else
                        {
                            // If no later step is enabled, the visit goes straight to the finish
                            // screen.
                            Intent intent = new Intent(DeliverablesActivity.this, FinishOutletActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        c.close();

                    }
                }
            });
            deliverablesprevious_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //code for previous button
                    if(counter==0)
                        return;
                    else if(deliverablesnext_button.getText().equals("Finish")) {
                        deliverablesnext_button.setText("Next");

                        }
                    else
                    {
                        if(counter>0) {
                            int previousnumber;
                            try {
                                previousnumber = Integer.parseInt(String.valueOf(number_editText1.getText()));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // The edited value is kept before stepping back so it is not lost. A
                            // non-numeric field blocks the move, just as it does for Next.
                            deliveryamount.set(counter, previousnumber);
                        }
                    }
                    counter--;
                    deliverables_listView.setItemChecked(counter,true);
                    deliverables_listView.setSelection(counter);
                    number_editText1.setText(""+deliveryamount.get(counter));
                }
            });
            deliverablesback_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //code for back button
                    counter=0;
                    Intent returnIntent = new Intent();
                    DeliverablesActivity.this.setResult(RESULT_OK,returnIntent);
                    DeliverablesActivity.this.finish();

                }
            });
        }
        // Wired outside the database check, so it works even when nothing was loaded. An empty or
        // non-numeric field is left alone.
        up_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(number_editText1.getText().length() == 0) {
                    return;
                } else {
                    int amount;
                    try {
                        amount = Integer.parseInt(String.valueOf(number_editText1.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    int newAmount = amount+1;
                    number_editText1.setText(newAmount + "");
                }
            }
        });
        down_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(number_editText1.getText().length() == 0) {
                    return;
                } else {
                    int amount;
                    try {
                        amount = Integer.parseInt(String.valueOf(number_editText1.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    int newAmount = amount-1;
                    // Down stops at zero. Example: 0 stays 0, and 1 becomes 0.
                    if(newAmount >= 0) {
                        number_editText1.setText(newAmount + "");
                    }
                }
            }
        });
        // Re-sets the field on blur only when the value is non-negative. An empty or non-numeric
        // field is left as it is.
        number_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    int amount;
                    try {
                        amount = Integer.parseInt(String.valueOf(number_editText1.getText()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if(amount >= 0) {
                        number_editText1.setText(amount + "");
                    }
                }
            }
        });
    }

}
