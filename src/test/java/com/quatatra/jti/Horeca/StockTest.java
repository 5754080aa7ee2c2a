/*
 * Tests the stock screen of a visit: each product is either ticked Available or given a count, the
 * values are saved to tbStockQuantity, shown again when the screen reopens, checked against a 0 to
 * 999 range, and shown the same way on the check-sell screen. The helpers read each product row by
 * position, with child 1 as the Available box and child 2 as the count field. Going by the
 * assertions, an Available product is stored as -1, so "101=-1 102=12" means the first product is
 * Available and the second is counted at 12.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Outlet.CheckSellActivity;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;
import com.quatatra.jti.Horeca.Outlet.ProductsActivity;

import org.junit.Test;

public class StockTest extends AppTestBase {

    /** The stock screen of the visit at place 1 of the route, walked to from its barcode. */
    private ProductsActivity stock(RouteActivity route) {
        // enterVisit opens place 1, and walkPastPos moves past the barcode and POS screens, so the
        // screen reached is the products screen.
        return (ProductsActivity) walkPastPos(enterVisit(route, 1));
    }

    /**
     * Row i is the i-th child of the products list, one row per product in the order the screen
     * shows them.
     */
    private static LinearLayout row(ProductsActivity stock, int i) {
        return (LinearLayout) ((LinearLayout) stock.findViewById(R.id.products_linearLayout)).getChildAt(i);
    }

    /** Product i counted as that number, its Available box cleared. */
    private static void count(ProductsActivity stock, int i, String number) {
        ((CheckBox) row(stock, i).getChildAt(1)).setChecked(false);
        ((TextView) row(stock, i).getChildAt(2)).setText(number);
    }

    /** Each product as the screen shows it: AV when ticked Available, else its count. */
    private static String shown(ProductsActivity stock) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((LinearLayout) stock.findViewById(R.id.products_linearLayout)).getChildCount(); i++) {
            boolean av = ((CheckBox) row(stock, i).getChildAt(1)).isChecked();
            s.append(i > 0 ? " " : "").append(av ? "AV" : ((TextView) row(stock, i).getChildAt(2)).getText());
        }
        return s.toString();
    }

    /** The visit's stock rows (ids ending in the visit id) as product=amount. */
    private static String stored() {
        // Only rows of the current visit whose ids end in that visit id are kept, and ordering by
        // the built text sorts by product id, e.g. "101=-1 102=12 103=0".
        Cursor c = DbHandler.db.rawQuery("select StockQuantityCigarette || '=' || StockQuantityAmount from tbStockQuantity"
                + " where StockQuantityVisit = ? and StockQuantityId like '%' || StockQuantityVisit order by 1",
                new String[]{OutletActivity.VisitId});
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            s.append(s.length() > 0 ? " " : "").append(c.getString(0));
        }
        c.close();
        return s.toString();
    }

    @Test
    public void stockRecordedOnTheStockScreenIsWhatCheckSellShows() {
        ProductsActivity stock = stock(startRoute(syncedDriver()));
        count(stock, 0, "3");
        click(stock, R.id.productsnext_button);
        CheckSellActivity sell = next(stock, CheckSellActivity.class);
        TableLayout table = sell.findViewById(R.id.products_tableLayout);
        StringBuilder s = new StringBuilder();
        for (int r = 1; r < table.getChildCount(); r++) {
            s.append(sell.GetCellValue(r, 2)).append(' ').append(sell.GetCellValue(r, 3)).append(", ");
        }
        // Only the first product was counted, and the other two stay Available by default, which
        // check-sell shows as AV.
        assertEquals("BL20 3, BLS20 AV, SL20 AV, ", s.toString());
    }

    @Test
    public void aProductIsAvailableOrCountedAndComesBackAsStored() {
        RouteActivity route = startRoute(syncedDriver());
        // Turning the default off before the screen opens leaves every box unticked and every
        // count at 0.
        GlobalOptionsHandler.AvailabilityIsCheckedByDefault = false;
        ProductsActivity stock = stock(route);
        assertEquals("0 0 0", shown(stock));
        ((CheckBox) row(stock, 0).getChildAt(1)).setChecked(true);
        count(stock, 1, "12");
        click(stock, R.id.productsnext_button);
        // The ticked product is stored as -1 and the untouched one as 0.
        assertEquals("101=-1 102=12 103=0", stored());

        click(stock, R.id.productsback_button);
        click(posScreen, R.id.posnext_button2); // Finish on the POS screen again
        stock = next(posScreen, ProductsActivity.class);
        // The reopened screen rebuilds its rows from the stored values, and -1 shows as a ticked
        // box.
        assertEquals("AV 12 0", shown(stock));
        count(stock, 1, "4");
        click(stock, R.id.productsnext_button);
        // Saving a second time replaces the visit's rows and does not add to them, so there are
        // still three, and 102 now holds 4.
        assertEquals("101=-1 102=4 103=0", stored());
    }

    @Test
    public void aCountAboveTheMaximumIsRefusedAndTheMaximumIsTaken() {
        ProductsActivity stock = stock(startRoute(syncedDriver()));
        count(stock, 0, "1000");
        click(stock, R.id.productsnext_button);
        assertEquals("The quantity of BL20 must be from 0 to 999.", toast());
        // The refused count saves nothing at all, not even the other products.
        assertEquals("", stored());
        count(stock, 0, "999");
        click(stock, R.id.productsnext_button);
        // 999 is the top of the allowed range and is taken, and the other products keep their
        // default Available (-1).
        assertEquals("101=999 102=-1 103=-1", stored());
    }
}
