/*
 * Runs a visit screen where, for each product of the configured company stocked on the current
 * visit, the user records a sale amount or a dismiss-sale reason, or else one general reason
 * shared across products. GetCigarettes joins the visit's stock rows with any sales and reasons,
 * and the table builder turns each record into a TableRow whose cells the add, delete and
 * row-click handlers read back by column position. Each add or delete writes tbSales or
 * tbDismissSales, then rebuilds the table and re-selects a row by its position. SelectedRow, the
 * reason-id list kept parallel to a spinner and the sales-id list kept parallel to the list view
 * are shared by all handlers, and the two radio buttons switch modes only after a confirmation
 * that deletes conflicting rows. Next checks that flagged items carry a reason and opens the
 * screen chosen by route type, while Back deletes the visit's rows and closes.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.LoginActivity;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All wiring happens in onCreate; the helpers below work on the view fields it assigns and on the
 * shared selection and id lists.
 */
public class CheckSellActivity extends MainActivity {

    /**
     * Exactly one of these is expected to be on: sell mode records amounts or per-item reasons,
     * general mode applies one reason to many products at once.
     */
    RadioButton SellProductsRadioBtn;
    RadioButton GeneralReasonRadioBtn;

    /**
     * generalreason_spinner receives the full reason list in general mode;
     * dismisssalesreason_spinner receives only the per-item reasons in sell mode. Only the spinner
     * for the current mode has an adapter, because GetDismissSalesReasons clears both each time.
     */
    Spinner generalreason_spinner;
    Spinner dismisssalesreason_spinner;
    Button sellproductsadd_button;
    Button sellproductsnext_button;
    Button sellproductsdelete_button;
    Button sellproductsback_button;

    /**
     * These panels are swapped by SetGeneralReasonConfig and SetSellProductsConfig so that only
     * the controls of the current mode are shown.
     */
    LinearLayout sellproducts_linearLayout;
    LinearLayout sellproducts_linearLayout1;
    LinearLayout generalreason_linearLayout;

    /**
     * Shows the visit's sales as "code   amount" lines; position i of this list matches
     * SelectedSalesIds.get(i).
     */
    ListView listView;
    /**
     * Child 0 is the header row built from the column names; data rows follow as children 1..n,
     * and each gets an id equal to its child index, so getChildAt(row.getId()) finds the same
     * position again.
     */
    TableLayout products_tableLayout;
    /**
     * The highlighted data row that the add and delete handlers read from. It is null when the
     * table has no data rows, and after a rebuild it still points at the removed row until it is
     * reassigned.
     */
    TableRow SelectedRow;
    /**
     * Holds the signed amount to add to the selected product's sales; a negative value lowers
     * them, but not below minnumber_edittext.
     */
    EditText number_editText;

    /**
     * Copied from static fields when the activity object is constructed, so later changes to those
     * statics are not seen here.
     */
    public int DriverId = LoginActivity.Driver.DriverId;
    public int OutletId = OutletActivity.OutletId;
    public String VisitId = OutletActivity.VisitId;
    public int RouteId = OutletActivity.RouteId;

    /**
     * Each flag is set just before the listener checks the other button to undo a cancelled
     * switch. The change that this undo triggers then finds its flag set, clears it, and skips the
     * dialog, so one "No" does not open a second prompt.
     */
    public boolean GeneralReasonRadioWasCheckedAndCancelled = false;
    public boolean SellProductsRadioWasCheckedAndCancelled = false;
    /**
     * Minus the selected row's SalesAmount, set in SetProductsRowConfig; 5 units sold give -5.
     */
    int minnumber_edittext = 0;

    /**
     * Reason ids in the same order as the entries of whichever spinner was filled last, so a
     * spinner position maps straight to a DismissSalesReasonId.
     */
    List<Integer> DismissSalesReasonIds = new ArrayList<Integer>();
    List<String> SelectedSalesIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_checksell);

        ((TextView)findViewById(R.id.outletname_textView)).setText(OutletActivity.OutletName);

        SellProductsRadioBtn = (RadioButton)findViewById(R.id.sellProductsRadioBtn);
        GeneralReasonRadioBtn = (RadioButton) findViewById(R.id.generalReasonRadioBtn);

        generalreason_spinner = (Spinner)findViewById(R.id.generalreason_spinner);
        dismisssalesreason_spinner = (Spinner)findViewById(R.id.dismisssalesreason_spinner);
        sellproductsadd_button = (Button)findViewById(R.id.sellproductsadd_button3);
        sellproductsnext_button = (Button)findViewById(R.id.sellproductsnext_button4);
        sellproductsdelete_button = (Button)findViewById(R.id.sellproductsdelete_button);
        sellproductsback_button = (Button)findViewById(R.id.sellproductsback_button2);

        sellproducts_linearLayout = (LinearLayout)findViewById(R.id.sellproducts_linearLayout);
        sellproducts_linearLayout1 = (LinearLayout)findViewById(R.id.sellproducts_linearLayout1);
        generalreason_linearLayout = (LinearLayout)findViewById(R.id.generalreason_linearLayout);

        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        products_tableLayout = (TableLayout)findViewById(R.id.products_tableLayout);

        final Button upButton = (Button) findViewById(R.id.up_button);
        final Button downButton = (Button) findViewById(R.id.down_button);
        number_editText = (EditText) findViewById(R.id.number_editText);

        Log.w("CheckSellActivity", "OutletId: " + OutletId);
        Log.w("CheckSellActivity", "OutletVisit: " + VisitId);

        // One handler is created here and captured by every listener below. The add, delete, up,
        // down and back handlers are attached even when open() fails.
        final DbHandler db = new DbHandler(getApplicationContext());

        if(db.open()){
            // When the saved data already matches a single general reason, the screen opens in
            // general-reason mode. The radio listener is attached below, so this programmatic
            // check opens no confirmation dialog and sets no flag for it.
            if (GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, true, true) == true){
                GeneralReasonRadioBtn.setChecked(true);
                SetGeneralReasonConfig(db);
                SetProductsRowConfigForGeneralReason(1);
            }
            else{
                // Sell mode: per-item reasons, the current sales list, and the first data row
                // selected with its minimum set.
                GetDismissSalesReasons(db, true);
                GetSales(db);
                SetProductsRowConfig(1);
            }

            // Choosing a reason whose id is not 1 forces the quantity to "0", which the add
            // handler reads as "record a reason". Setting exactly "0" leaves the selection in
            // place, because the text watcher resets the spinner only for other values.
            dismisssalesreason_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition()) != 1)
                        number_editText.setText("0");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both directions of a mode switch are handled here. If the visit already has sales or
            // reasons, a dialog asks before they are deleted; "No" flips the other radio back and
            // sets a flag so that the flip causes no second dialog.
            GeneralReasonRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (GeneralReasonRadioBtn.isChecked()) {
                        if (SellProductsRadioWasCheckedAndCancelled == false){

                            // The cursor stays open so that the dialog's "Yes" branch can walk it
                            // again; DeleteAllReasonsAndOrSales rewinds it with moveToFirst.
                            final Cursor dt = GetCigarettes(db);

                            if (CheckIfAnyProductIsSelledOrReasonIsSpecified(db, dt) == true){
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Going to general mode removes both sales and
                                                // reasons. The table is then rebuilt without pruning
                                                // or the general-reason test, because nothing is
                                                // left to check.
                                                DeleteAllReasonsAndOrSales(db, dt, true);
                                                GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
                                                SetGeneralReasonConfig(db);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                GeneralReasonRadioWasCheckedAndCancelled = true;
                                                SellProductsRadioBtn.setChecked(true);
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(CheckSellActivity.this);
                                builder.setMessage("This switch will delete all Selled Products and all the specified Reasons.").setCancelable(false)
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                            }
                            else{
                                // The old row's highlight is cleared first, because
                                // SetGeneralReasonConfig highlights row 1 and would otherwise
                                // leave two rows coloured.
                                if (SelectedRow != null)
                                    SelectedRow.setBackgroundColor(Color.TRANSPARENT);
                                SelectedRow = null;
                                SetGeneralReasonConfig(db);
                            }
                        }
                        else
                            SellProductsRadioWasCheckedAndCancelled = false;
                    }
                    else{
                        if (GeneralReasonRadioWasCheckedAndCancelled == false){
                            final Cursor dt = GetCigarettes(db);

                            if (CheckIfAnyProductIsSelledOrReasonIsSpecified(db, dt) == true){
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Going to sell mode removes only reasons (AlsoSales
                                                // false), and GetSales then refreshes the list from
                                                // whatever sales remain.
                                                DeleteAllReasonsAndOrSales(db, dt, false);
                                                GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db, false, false);
                                                GetSales(db);
                                                SetSellProductsConfig(db);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                SellProductsRadioWasCheckedAndCancelled = true;
                                                GeneralReasonRadioBtn.setChecked(true);
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(CheckSellActivity.this);
                                builder.setMessage("This switch will delete the General Reason for all Products.").setCancelable(false)
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();
                            }
                            else{
                                // The same clean-up as in the general branch: clear the old
                                // highlight, then load sell mode, which selects row 1 with its
                                // minimum.
                                if (SelectedRow != null)
                                    SelectedRow.setBackgroundColor(Color.TRANSPARENT);
                                SelectedRow = null;
                                GetSales(db);
                                SetSellProductsConfig(db);
                            }
                        }
                        else
                            GeneralReasonRadioWasCheckedAndCancelled = false;
                    }
                }
            });

            sellproductsnext_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // The loop reads fields before any move, so it expects RowQuery to return a
                    // cursor already on its first row.
                    Cursor dt = GetCigarettes(db);

                    boolean check = false;
                    if (dt.getCount() > 0) do {
                        int qtyafter = dt.getInt(dt.getColumnIndex("QtyAfterSale"));
                        int reasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));
                        // A product still counts as short when QtyAfterSale is above the
                        // availability code (it stays within the limit) and no reason is recorded.
                        // The first such product ends the scan.
                        if ((qtyafter > GlobalOptionsHandler.AvailibilityCode) && (reasonId == 0)){
                            check = true;
                            break;
                        }
                    }while (dt.moveToNext());
                    dt.close();

                    // Leaving is blocked only when a short product exists and the global option
                    // demands a correction; otherwise the user may go on even with unreasoned
                    // products.
                    if((check == true) && (GlobalOptionsHandler.OutOfStockCorrectionIsRequired)){
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(CheckSellActivity.this);
                        builderInner.setTitle("");
                        builderInner.setMessage("Quantities should be more than " + GlobalOptionsHandler.CigarettesQtyLimit + " Packs unless you specify a reason for every required Item marked by a (*) Sign.");
                        builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builderInner.show();
                    }
                    else
                    {
                        // RouteId is read from OutletActivity at click time rather than from the
                        // field copied at construction.
                        int routeid = OutletActivity.RouteId;
                        Cursor dtRouteType = db.RowQuery("select RouteType from tbRoute where RouteId = " + routeid);
                        // The route's type id is read with getString(0) before any move, so the
                        // query is expected to yield one row with the cursor already on it.
                        Cursor dtRT = db.RowQuery("select * from tbRouteType where RouteTypeId = " + dtRouteType.getString(0));
                        dtRouteType.close();
                        // The first flag equal to 1, checked in the order planogram, visibility,
                        // visuals, picks the next screen; if none is set, the visit goes straight
                        // to FinishOutletActivity. Request code 0 is used for each of them.
                        if(dtRT.getInt(dtRT.getColumnIndex("RouteTypePlanogram")) == 1){
                            Intent intent = new Intent(CheckSellActivity.this, PlanogramActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else if(dtRT.getInt(dtRT.getColumnIndex("RouteTypeVisibility")) == 1){
                            Intent intent = new Intent(CheckSellActivity.this, VisibilityOutActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else if(dtRT.getInt(dtRT.getColumnIndex("RouteTypeVisuals")) == 1){
                            Intent intent = new Intent(CheckSellActivity.this, VisualActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        else{
                            Intent intent = new Intent(CheckSellActivity.this, FinishOutletActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        dtRT.close();
                    }
                }
            });
        }

        // Sell mode writes one product's sale or reason; general mode writes the chosen reason to
        // every product with stock above the availability code. Any exception, such as a blank
        // quantity making Integer.valueOf throw or a null SelectedRow, is logged and ends the
        // click without a rebuild.
        sellproductsadd_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try{
                    if (SellProductsRadioBtn.isChecked()){
                        // Spinner position 0 is treated as "no reason chosen", so a zero quantity
                        // together with position 0 has nothing to save.
                        if ((Integer.valueOf(String.valueOf(number_editText.getText())) == 0) && (dismisssalesreason_spinner.getSelectedItemPosition() == 0)){
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(CheckSellActivity.this);
                            builderInner.setTitle("");
                            builderInner.setMessage("Please enter a number in the Quantity or specify a reason.");
                            builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builderInner.show();
                        }
                        else{
                            // Columns 6 and 7 hold SalesId and DismissSalesId; a blank value means
                            // that the product has no such row for this visit.
                            String SelledProductId = GetCellValue(SelectedRow,6);
                            String DismisedProductId = GetCellValue(SelectedRow,7);

                            // The comparison is on the text: exactly "0" means "save a reason",
                            // and any other value is added to the sales.
                            if (!String.valueOf(number_editText.getText()).equals("0")){
                                int QtyAfterSale = Integer.parseInt(GetCellValue(SelectedRow,11));
                                int SalesAmount = Integer.parseInt(GetCellValue(SelectedRow,10));

                                // A recorded reason is dropped when the new sale lifts the product
                                // over the limit. For example, with a limit of 5, a QtyAfterSale
                                // of 3 and an entry of 4 give 7 > 5, so the tbDismissSales row is
                                // deleted.
                                if ((!TextUtils.isEmpty(DismisedProductId)) && (QtyAfterSale != GlobalOptionsHandler.AvailibilityCode)){
                                    if (QtyAfterSale + Integer.valueOf(String.valueOf(number_editText.getText())) > GlobalOptionsHandler.CigarettesQtyLimit){
                                        db.RowQuery("delete from tbDismissSales where DismissSalesId = '" + DismisedProductId + "'").close();
                                    }
                                }

                                // The sales id is built as VisitId + "O" + OutletId + "C" +
                                // CigarettesId; for a visit "V7", outlet 12 and product 30 this
                                // gives "V7O12C30".
                                if (TextUtils.isEmpty(SelledProductId)){

                                    db.RowQuery("insert into tbSales " +
                                            "(SalesId,SalesOutlet,SalesVisit,SalesProduct,SalesAmount,SalesDate) " +
                                            "values " +
                                            "('" + VisitId + "O" + OutletId + "C" + GetCellValue(SelectedRow,0) + "'," +
                                            "" + OutletId + "," +
                                            "'" + VisitId + "'," +
                                            "" + GetCellValue(SelectedRow,0) + "," +
                                            "" + Integer.valueOf(String.valueOf(number_editText.getText())) + "," +
                                            "'" + db.getDateTime() + "')").close();
                                }
                                else{
                                    // The entry is added to the existing amount, and a total of
                                    // zero removes the row: with 5 sold, -5 deletes the row while
                                    // -2 leaves 3.
                                    if ((SalesAmount + Integer.valueOf(String.valueOf(number_editText.getText()))) == 0){
                                        DeleteSalesProduct(db, SelledProductId);
                                    }
                                    else{
                                        db.RowQuery("update tbSales set SalesAmount = SalesAmount + " + Integer.valueOf(String.valueOf(number_editText.getText())) + " where SalesId = '" + SelledProductId + "'").close();
                                    }
                                }
                                GetSales(db);
                            }
                            else{
                                // The reason id is built as VisitId + "C" + CigarettesId, one per
                                // product and visit, and the reason comes from the per-item
                                // spinner position.
                                if (TextUtils.isEmpty(DismisedProductId)){
                                    db.RowQuery(
                                            "insert into tbDismissSales " +
                                                    "(DismissSalesId,DismissSalesVisit,DismissSalesProduct,DismissSalesReasonId) " +
                                                    "values " +
                                                    "('" + VisitId + "C" + GetCellValue(SelectedRow,0) + "'," +
                                                    "'" + VisitId + "'," +
                                                    "" + GetCellValue(SelectedRow,0) + "," +
                                                    "" + String.valueOf(DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition())) + ")").close();
                                }
                                else{
                                    // Column 8 is the stored reason id; the update runs only when
                                    // the user picked a different one.
                                    if (Integer.parseInt(GetCellValue(SelectedRow,8)) != DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition()))
                                    {
                                        db.RowQuery("update tbDismissSales set DismissSalesReasonId = " + String.valueOf(DismissSalesReasonIds.get(dismisssalesreason_spinner.getSelectedItemPosition())) +
                                                " where DismissSalesId = '" + DismisedProductId + "'").close();
                                    }
                                }
                                // The spinner goes back to "no reason" so that the next add does
                                // not reuse this choice.
                                dismisssalesreason_spinner.setSelection(0);
                            }

                            // The position is captured before the rebuild replaces every row, and
                            // the row at that position is then re-selected. Because the table is
                            // re-sorted, that position may now hold another product.
                            int RowIndex = SelectedRow.getId();
                            GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db,false, false);

                            DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(), RowIndex);
                        }
                    }
                    else{
                        // Position 0 of the general spinner again means that no reason was chosen.
                        if(generalreason_spinner.getSelectedItemPosition() == 0){
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(CheckSellActivity.this);
                            builderInner.setTitle("");
                            builderInner.setMessage("Please specify a reason.");
                            builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builderInner.show();
                        }
                        else {
                            // This do/while also reads before any move, so it expects the cursor
                            // on its first row. Products at or below the availability code are
                            // skipped and keep no reason.
                            Cursor dt = GetCigarettes(db);
                            do{
                                int StockQty = dt.getInt(dt.getColumnIndex("StockQuantityAmount"));

                                // Products above the availability code get a new reason row if
                                // they have none, or have their existing row overwritten with the
                                // general reason.
                                if (StockQty > GlobalOptionsHandler.AvailibilityCode){
                                    if (TextUtils.isEmpty(dt.getString(dt.getColumnIndex("DismissSalesId")))){
                                        db.RowQuery(
                                                "insert into tbDismissSales " +
                                                        "(DismissSalesId,DismissSalesVisit,DismissSalesProduct,DismissSalesReasonId) " +
                                                        "values " +
                                                        "('" + VisitId + "C" + dt.getInt(dt.getColumnIndex("CigarettesId")) + "'," +
                                                        "'" + VisitId + "'," +
                                                        "" + dt.getInt(dt.getColumnIndex("CigarettesId")) + "," +
                                                        "" + String.valueOf(DismissSalesReasonIds.get(generalreason_spinner.getSelectedItemPosition())) + ")").close();
                                    }
                                    else{
                                        db.RowQuery("update tbDismissSales " +
                                                "set DismissSalesReasonId = " + String.valueOf(DismissSalesReasonIds.get(generalreason_spinner.getSelectedItemPosition())) +
                                                " where DismissSalesId = '" + dt.getString(dt.getColumnIndex("DismissSalesId")) + "'")
                                                .close();
                                    }
                                }
                            }while(dt.moveToNext());
                            dt.close();

                            // In general mode SelectedRow is only highlighted, but the rebuild
                            // still needs its position to highlight the same slot again.
                            int RowIndex = SelectedRow.getId();

                            GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db,false, false);

                            DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(), RowIndex);
                        }
                    }
                }
                catch (Exception e){
                    Log.e("CheckSellActivity", "sellproductsadd_button", e);
                }
            }
        });

        sellproductsdelete_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // A position of -1 means that nothing in the list is checked. GetSales checks item
                // 0 after each refill, so this is mainly hit when the list is empty.
                if (listView.getCheckedItemPosition() > -1){
                    int SelectedIndex = listView.getCheckedItemPosition();
                    // The list position indexes SelectedSalesIds, which GetSales fills in the same
                    // order as the adapter's lines.
                    DeleteSalesProduct(db, SelectedSalesIds.get(SelectedIndex));
                    GetSales(db);
                    GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(db,false, false);
                    // SelectedRow still refers to the removed row here, and its id, being a plain
                    // property of that view, still gives the position to re-select.
                    DetectProductRowConfig(GeneralReasonRadioBtn.isChecked(), SelectedRow.getId());
                }
                else{
                    AlertDialog.Builder builderInner = new AlertDialog.Builder(CheckSellActivity.this);
                    builderInner.setTitle("");
                    builderInner.setMessage("Please select a Product from the List");
                    builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builderInner.show();
                }
            }
        });

        sellproductsback_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if(db.open()) {
                    // Every dismiss and sales row of this visit is deleted before the screen
                    // closes with RESULT_OK, so nothing entered here is kept.
                    db.DeleteQuery("tbDismissSales", "DismissSalesVisit = '" + VisitId + "'");
                    db.DeleteQuery("tbSales", "SalesVisit = '" + VisitId + "'");
                }
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // The up button has no upper bound; only the down button and the focus check enforce the
        // lower one.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentValue;
                try {
                    currentValue = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return; // a blank field or a lone minus sign is left as it is
                }
                currentValue++;
                number_editText.setText("" + currentValue);
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int currentValue;
                try {
                    currentValue = Integer.parseInt(String.valueOf(number_editText.getText()));
                } catch (NumberFormatException e) {
                    return; // a blank field or a lone minus sign is left as it is
                }
                currentValue--;
                // minnumber_edittext is minus the current sales amount. The down button lowers the
                // value only while the result stays at or above that minimum, so a negative entry
                // cannot remove more than was sold.
                if (currentValue >= minnumber_edittext) {

                    number_editText.setText("" + currentValue);
                }
            }
        });

        // Any value other than "0" resets the reason spinner to "no reason", so a quantity and a
        // reason are never both pending when add is pressed.
        number_editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (!String.valueOf(number_editText.getText()).equals("0"))
                    dismisssalesreason_spinner.setSelection(0);
            }

            public void    beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void    onTextChanged(CharSequence s, int start, int before, int count){}
        });

        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                // Typed values below the minimum are raised to it when the field loses focus. For
                // example, with 5 sold, an entry of -8 becomes -5. A blank field or a lone minus
                // sign is no number and becomes the minimum too.
                if (hasFocus==false) {
                    try {
                        int value=Integer.parseInt(String.valueOf(number_editText.getText()));
                        if (value < minnumber_edittext){
                            number_editText.setText("" + minnumber_edittext);
                        }
                    } catch (NumberFormatException e) {
                        number_editText.setText("" + minnumber_edittext);
                    }
                }
            }
        });
    }

    /**
     * The cursor is rewound, and the method returns true on the first row that has a sales id or a
     * dismiss id; an empty cursor gives false. The cursor is left open for the caller.
     */
    private boolean CheckIfAnyProductIsSelledOrReasonIsSpecified(DbHandler db, Cursor dt){
        if (dt.moveToFirst()){
            do{
                if (!TextUtils.isEmpty(dt.getString(dt.getColumnIndex("SalesId")))
                        || !TextUtils.isEmpty(dt.getString(dt.getColumnIndex("DismissSalesId")))){
                    return true;
                }
            }while(dt.moveToNext());
        }
        return false;
    }

    /**
     * This is the same scan as above, limited to dismiss ids.
     */
    private boolean CheckIfAnyReasonIsSpecified(DbHandler db, Cursor dt){
        if (dt.moveToFirst()){
            do{
                if (!TextUtils.isEmpty(dt.getString(dt.getColumnIndex("DismissSalesId")))){
                    return true;
                }
            }while(dt.moveToNext());
        }
        return false;
    }

    /**
     * Loads all reasons into the general spinner and highlights row 1 without setting a minimum.
     */
    private void SetGeneralReasonConfig(DbHandler db){
        GetDismissSalesReasons(db, false);
        SetProductsRowConfigForGeneralReason(1);
        generalreason_linearLayout.setVisibility(View.VISIBLE);
        sellproducts_linearLayout.setVisibility(View.GONE);
        // INVISIBLE keeps the space that sellproducts_linearLayout1 takes in the layout, while the
        // GONE panels give theirs up.
        sellproducts_linearLayout1.setVisibility(View.INVISIBLE);
        sellproductsdelete_button.setVisibility(View.GONE);
    }

    /**
     * Loads the per-item reasons and selects row 1 in full, which sets the minimum, resets the
     * quantity and enables or disables the reason spinner.
     */
    private void SetSellProductsConfig(DbHandler db) {
        GetDismissSalesReasons(db, true);
        SetProductsRowConfig(1);
        generalreason_linearLayout.setVisibility(View.GONE);
        sellproducts_linearLayout.setVisibility(View.VISIBLE);
        sellproducts_linearLayout1.setVisibility(View.VISIBLE);
        sellproductsdelete_button.setVisibility(View.VISIBLE);
    }

    /**
     * Walks every product row, deleting its dismiss row if present, and its sales row as well when
     * AlsoSales is true. Blank ids are skipped because they mean that there is no row.
     */
    private void DeleteAllReasonsAndOrSales(DbHandler db, Cursor dt, boolean AlsoSales){
        if (dt.moveToFirst()){
            do{
                if (AlsoSales == true){
                    String SalesProductId = dt.getString(dt.getColumnIndex("SalesId"));
                    if (!TextUtils.isEmpty(SalesProductId)){
                        db.DeleteQuery("tbSales","SalesId = '" + SalesProductId + "'");
                    }
                }
                String DismissProductId = dt.getString(dt.getColumnIndex("DismissSalesId"));
                if (!TextUtils.isEmpty(DismissProductId)){
                    db.DeleteQuery("tbDismissSales","DismissSalesId = '" + DismissProductId + "'");
                }
            }while(dt.moveToNext());
        }
    }

    /**
     * Column 11 is QtyAfterSale, which GetCigarettes sets to the availability code when stock is
     * that code or when stock plus sales exceeds the limit. In both cases a reason is not offered.
     */
    private void CheckIfCanDismiss(){
        if (Integer.parseInt(GetCellValue(SelectedRow,11)) > GlobalOptionsHandler.AvailibilityCode){
            dismisssalesreason_spinner.setEnabled(true);
        }
        else{
            dismisssalesreason_spinner.setEnabled(false);
        }
        dismisssalesreason_spinner.setSelection(0);
    }

    /**
     * RowIndex is a child index of the table; index 0 is the header, so callers pass 1 or more.
     */
    private void SetProductsRowConfig(int RowIndex){
        SelectedRow = (TableRow)products_tableLayout.getChildAt(RowIndex);

        // A null row here means that there are no data rows, or that the index is past the end.
        // SelectedRow then stays null and the minimum keeps its old value.
        if (SelectedRow == null)
            return;

        SelectedRow.setSelected(true);
        SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
        // Column 10 is SalesAmount, so the entry can go down at most to minus what was sold; 3
        // sold give a minimum of -3.
        minnumber_edittext = - Integer.parseInt(GetCellValue(SelectedRow, 10));
        // "0" is set before the spinner check below, and that check resets the spinner to position
        // 0 anyway.
        number_editText.setText("0");
        CheckIfCanDismiss();
    }

    /**
     * General mode needs only the highlight: no minimum, quantity or spinner state is touched.
     */
    private void SetProductsRowConfigForGeneralReason(int RowIndex){
        SelectedRow = (TableRow)products_tableLayout.getChildAt(RowIndex);
        if (SelectedRow != null)
            SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
    }

    private void DeleteSalesProduct(DbHandler db, String SelledProductId){
        db.DeleteQuery(
                "tbSales",
                "SalesId = '" + SelledProductId + "'");
    }

    /**
     * ForEachItem picks the per-item subset and fills dismisssalesreason_spinner, while false
     * picks all reasons and fills generalreason_spinner. Both adapters and the id list are cleared
     * first, so ids and entries always line up by position.
     */
    private void GetDismissSalesReasons(DbHandler db, boolean ForEachItem) {

        dismisssalesreason_spinner.setAdapter(null);
        generalreason_spinner.setAdapter(null);

        DismissSalesReasonIds.clear();
        List<String> values = new ArrayList<String>();

        Cursor dt;
        if(ForEachItem)
            dt = db.RowQuery("select * from tbDismissSalesReason where DismissSalesReasonForEachItem = '1' Order by DismissSalesReasonId Asc");
        else
            dt = db.RowQuery("select * from tbDismissSalesReason Order by DismissSalesReasonId Asc");
        // The cursor is read before any move, so a non-empty result is expected to arrive already
        // on its first row.
        if (dt.getCount() > 0){
            do{
                DismissSalesReasonIds.add(dt.getInt(dt.getColumnIndex("DismissSalesReasonId")));
                values.add(dt.getString(dt.getColumnIndex("DismissSalesReasonText")));

            }while(dt.moveToNext());
        }

        dt.close();

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(ForEachItem)
            dismisssalesreason_spinner.setAdapter(adapter);
        else
            generalreason_spinner.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the product table and can, on request, prune stale reasons and test for a general
     * reason first. The returned flag means something only when CheckIfGeneralReason is true; in
     * any other case, and on any exception, the result is false.
     */
    private boolean GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls(DbHandler db, boolean CheckAllProductsIfAffected, boolean CheckIfGeneralReason) {

        boolean IsGeneralReason = false;
        try{
            Cursor dt = GetCigarettes(db);
            if (CheckAllProductsIfAffected == true){
                // A pruning pass deletes reasons on products whose QtyAfterSale has become the
                // availability code. The notice is shown and the query re-run so that the table
                // reflects the deletions.
                if (CheckAllProductsIfWeNeedToDeleteReasons(db, dt) == true){
                    AlertDialog.Builder builderInner = new AlertDialog.Builder(CheckSellActivity.this);
                    builderInner.setTitle("");
                    builderInner.setMessage("Some products Reasons are affected due to your Changes.");
                    builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builderInner.show();

                    dt.close();
                    dt = GetCigarettes(db);
                }
            }

            // CheckIfWeHaveGeneralReason walks the cursor to its end; the moveToFirst below
            // rewinds it before the rows are built.
            if (CheckIfGeneralReason == true){
                IsGeneralReason = CheckIfWeHaveGeneralReason(dt);
            }

            // The whole table is rebuilt, with the column names as the header in child 0 and then
            // one row per record in query order.
            products_tableLayout.removeAllViews();
            String[] columnNames = dt.getColumnNames();
            TableRow rowHeader = new TableRow(this);
            rowHeader.layout(0,0,0,0);
            for (String name : columnNames)
                rowHeader.addView(CreateTextView(name));
            products_tableLayout.addView(rowHeader);

            Log.w("CheckSellActivity", "Count" + dt.getCount());
            if (dt.moveToFirst()){
                // Ids start at 1 so that each row's id equals its child index after the header.
                int id = 1;
                do
                {
                    TableRow row = new TableRow(this);

                    for (String name : columnNames){
                        row.layout(0,0,0,0);
                        row.addView(CreateTextView(dt.getString(dt.getColumnIndex(name))));
                    }
                    row.setId(id++);
                    row.setClickable(true);
                    row.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v) {
                            // A row click moves the highlight. In sell mode it also loads that
                            // row's minimum and reason availability through SetProductsRowConfig.
                            if (SelectedRow != null){
                                SelectedRow.setBackgroundColor(Color.TRANSPARENT);
                            }
                            SelectedRow = (TableRow) v;
                            if (GeneralReasonRadioBtn.isChecked()) {
                                SelectedRow.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                            }
                            else{
                                SetProductsRowConfig(SelectedRow.getId());
                            }
                        }
                    });
                    products_tableLayout.addView(row);
                }while(dt.moveToNext());
            }
            dt.close();
            return IsGeneralReason;
        }catch(Exception e){
            // A failure is logged and gives false, so at startup the screen falls back to sell
            // mode.
            Log.e("CheckSellActivity", "GetCigarettesCheckAllProductsIfAffectedCheckIfGeneralReasonForReturnControls", e);
        }
        return  false;
    }

    /**
     * Re-selects a row after a rebuild in the manner of the current mode: full setup in sell mode,
     * highlight only in general mode.
     */
    private void DetectProductRowConfig(boolean GeneralReason, int RowIndex){
        if (GeneralReason != true)
            SetProductsRowConfig(RowIndex);
        else
            SetProductsRowConfigForGeneralReason(RowIndex);
    }

    /**
     * Columns come back in the order 0 CigarettesId, 1 Required, 2 CigarettesCode, 3
     * StockQuantityDisplay, 4 QtyAfterSaleDisplay, 5 DismissSalesReasonText, 6 SalesId, 7
     * DismissSalesId, 8 DismissSalesReasonId, 9 StockQuantityAmount, 10 SalesAmount, 11
     * QtyAfterSale. GetCellValue callers depend on those positions. Missing sales give SalesAmount
     * 0 and a blank SalesId. With a limit of 10, stock 4 and sales 3 give QtyAfterSale 7 and
     * Required '*', while stock 9 and sales 3 give 12, above the limit, so QtyAfterSale becomes
     * the availability code. A stored reason shows '-'. Sorting Required descending lists '-'
     * rows, then '*' rows, then blank ones.
     */
    private Cursor GetCigarettes(DbHandler db){
        return db.RowQuery("Select CigarettesId, Case When r.DismissSalesReasonId > 0 then '-' Else (Case When StockQuantityAmount = " + GlobalOptionsHandler.AvailibilityCode + " then '' else  (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) <= " + GlobalOptionsHandler.CigarettesQtyLimit + " then '*' else '' End) End) End as [Required], CigarettesCode, " +
                "(Case When StockQuantityAmount = " + GlobalOptionsHandler.AvailibilityCode + " then " + GlobalOptionsHandler.AvailibilityName + " else cast(StockQuantityAmount as nvarchar) End) as [StockQuantityDisplay]," +
                "(Case when StockQuantityAmount = " + GlobalOptionsHandler.AvailibilityCode + " Then " + GlobalOptionsHandler.AvailibilityName + " " +
                "else (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) > " + GlobalOptionsHandler.CigarettesQtyLimit + " then " + GlobalOptionsHandler.AvailibilityName + " else " +
                "Cast((StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) as nvarchar) End) End) as [QtyAfterSaleDisplay], " +
                "(Case When r.DismissSalesReasonText is null then '' else r.DismissSalesReasonText End) as [DismissSalesReasonText], " +
                "(Case When SalesId is null Then '' else SalesId End) as [SalesId], " +
                "(Case When ds.DismissSalesId is null then '' else ds.DismissSalesId End) as [DismissSalesId], " +
                "(Case When r.DismissSalesReasonId is null then 0 else r.DismissSalesReasonId End) as [DismissSalesReasonId], " +
                "StockQuantityAmount, " +
                "(Case When SalesAmount is null then 0 else SalesAmount End) as [SalesAmount], " +
                "(Case when StockQuantityAmount = " + GlobalOptionsHandler.AvailibilityCode + " Then " + GlobalOptionsHandler.AvailibilityCode + " else (Case When (StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End)) > " + GlobalOptionsHandler.CigarettesQtyLimit + " then " + GlobalOptionsHandler.AvailibilityCode + " else " +
                "(StockQuantityAmount + (Case When SalesAmount is null then 0 else SalesAmount End))End) End) as [QtyAfterSale] " +
                "From tbStockQuantity " +
                "inner join tbVisit on StockQuantityVisit = VisitId " +
                "inner join tbCigarettes on CigarettesId = StockQuantityCigarette " +
                "Left Join tbSales on SalesOutlet= VisitOutlet and SalesVisit = VisitId and SalesProduct = StockQuantityCigarette " +
                "Left Join tbDismissSales as ds on  DismissSalesVisit = VisitId and DismissSalesProduct = StockQuantityCigarette " +
                "Left join tbDismissSalesReason as r on r.DismissSalesReasonId = ds.DismissSalesReasonId " +
                "Where StockQuantityVisit= '" + VisitId + "' " +
                "and CigarettesCompany= " +GlobalOptionsHandler.CigarettesCompany + " " +
                "Order by [Required] desc, CigarettesCode, StockQuantityAmount, [QtyAfterSale], r.DismissSalesReasonText");
    }

    /**
     * Each sale of this outlet and visit becomes one line of code and amount, and its SalesId is
     * stored at the same position in SelectedSalesIds. The first line is checked so that delete
     * has a default target.
     */
    private void GetSales(DbHandler db){
        Cursor dt = db.RowQuery("select SalesId,CigarettesCode , SalesAmount from tbSales " +
                "inner join tbCigarettes on CigarettesId = SalesProduct " +
                "where SalesOutlet = " + OutletId +
                " and SalesVisit = '" + VisitId + "'");
        if (dt.getCount() > 0){
            String[] dataArray = new String[dt.getCount()];
            SelectedSalesIds.clear();
            int i = 0;
            do{
                SelectedSalesIds.add(dt.getString(0));
                dataArray[i] = dt.getString(1) + "   " + dt.getString(2);
                i++;
            }while(dt.moveToNext());
            dt.close();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, dataArray);
            listView.setAdapter(adapter);
            listView.setItemChecked(0, true);
            adapter.notifyDataSetChanged();
        }
        else{
            // With no sales the list is emptied, and SelectedSalesIds keeps its previous contents.
            listView.setAdapter(null);
        }
    }

    /**
     * Deletes the reason of every product whose QtyAfterSale equals the availability code, which
     * covers stock equal to the code as well as stock plus sales above the limit, and reports
     * whether any reason was deleted.
     */
    private boolean CheckAllProductsIfWeNeedToDeleteReasons(DbHandler db, Cursor dt){
        boolean ReasonAffected = false;
        if (dt.moveToFirst()){
            do{
                int qtyafter = dt.getInt(dt.getColumnIndex("QtyAfterSale"));
                int reasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));
                if (qtyafter == GlobalOptionsHandler.AvailibilityCode){
                    if (reasonId > 0){

                        Cursor TempdtRow = db.RowQuery("delete from tbDismissSales where DismissSalesId = '" + dt.getString(dt.getColumnIndex("DismissSalesId")) + "'");
                        TempdtRow.close();
                        ReasonAffected = true;
                    }
                }
            }while(dt.moveToNext());
        }
        return ReasonAffected;
    }

    /**
     * Returns true only when at least one row has a reason, every reasoned row shares one reason
     * id with stock equal to QtyAfterSale above the availability code, and every reasonless row
     * has both values equal to the code. For example, rows (stock 3, reason 4) and (stock equal to
     * the code, no reason) give true; adding a row with reason 5 or any sale gives false. An empty
     * cursor gives false.
     */
    private boolean CheckIfWeHaveGeneralReason(Cursor dt){
        int TempReasonId = 0;
        if (dt.moveToFirst()){
            do{
                int StockQty = dt.getInt(dt.getColumnIndex("StockQuantityAmount"));
                int qtyafter = dt.getInt(dt.getColumnIndex("QtyAfterSale"));
                int reasonId = dt.getInt(dt.getColumnIndex("DismissSalesReasonId"));

                // The first positive reason id seen becomes the one that all other reasoned rows
                // must match.
                if ((reasonId > 0) && (TempReasonId == 0)){
                    TempReasonId = reasonId;
                }

                if ((reasonId > 0) && (TempReasonId > 0) && (TempReasonId != reasonId))
                    return false;

                if (reasonId < 0)
                    return false;

                // A stock that equals QtyAfterSale means that no sale changed this product's
                // quantity.
                if (reasonId > 0){
                    if ((StockQty != qtyafter) || (qtyafter <= GlobalOptionsHandler.AvailibilityCode))
                        return false;
                }

                if (reasonId == 0){
                    if ((StockQty != qtyafter) || (qtyafter != GlobalOptionsHandler.AvailibilityCode))
                        return false;
                }

            }while(dt.moveToNext());
            if (TempReasonId == 0)
                return false;
            else
                return true;
        }
        else
            return false;
    }

    /**
     * Reads a cell by table child index and column, dropping the last character, which is the
     * space that CreateTextView appends. The text "12 " becomes "12".
     */
    public String GetCellValue(int rowno, int colno){
        String text = String.valueOf(((TextView)((TableRow)products_tableLayout.getChildAt(rowno)).getChildAt(colno)).getText());
        text = text.substring(0,text.length() - 1);
        return  text;
    }

    /**
     * This variant reads from a row object, including a row that a rebuild has removed, and strips
     * the trailing space in the same way.
     */
    public String GetCellValue(TableRow tr, int colno){
        String text = String.valueOf(((TextView)tr.getChildAt(colno)).getText());
        text = text.substring(0,text.length() - 1);
        return  text;
    }

    /**
     * The appended space is what GetCellValue removes, so every cell holds at least one character.
     * A null column value becomes the text "null " and reads back as "null".
     */
    public TextView CreateTextView(String value){
        TextView txt = new TextView(this);
        txt.setText(value + " ");
        return txt;
    }
}
