/*
 * Lists the visits of the route found for the driver, keeping five lists in step so that a list
 * position picks the same visit id, outlet id, outlet name and done flag. Tapping a visit that is
 * not done fills OutletActivity's static fields and opens it; a done visit only shows a message.
 * The lists are built once, in onCreate.
 */
package com.quatatra.jti.Horeca;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Outlet.OutletActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The visits of the driver's open route in sequence order. A visit not yet done opens
 * OutletActivity; this screen stays below it, so FinishOutletActivity's CLEAR_TOP comes back here.
 */
public class RouteActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        ListView route_listView = (ListView) findViewById(R.id.route_listView);

        final List<String> visitIds = new ArrayList<>(), outletNames = new ArrayList<>();
        final List<Integer> outletIds = new ArrayList<>();
        final List<Boolean> done = new ArrayList<>();
        final List<String> items = new ArrayList<>();
        // Stays 0 when no open route matches, and the visit query then runs with 0.
        int routeId = 0;
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            // DriverActivity.RouteId holds the template; the open route's own id is looked up
            // as DriverActivity does.
            Cursor c = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = ? and RouteDriver = ? and RouteEndingDate is null and RouteTypeName = ?",
                    new String[]{String.valueOf(DriverActivity.RouteId), String.valueOf(LoginActivity.Driver.DriverId), DriverActivity.RouteTypeName});
            // Only the first matching route is used.
            if (c.getCount() > 0) {
                routeId = c.getInt(0);
            }
            c.close();
            c = db.RowQuery("select VisitId, VisitOutlet, OutletName, VisitVisited, VisitStatus from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitRoute = ? order by VisitSequence",
                    new String[]{String.valueOf(routeId)});
            if (c.getCount() > 0) {
                do {
                    // A status-4 visit stays open, as FinishOutletActivity counts it.
                    boolean visited = c.getInt(3) == 1 && c.getInt(4) != 4;
                    visitIds.add(c.getString(0));
                    outletIds.add(c.getInt(1));
                    outletNames.add(c.getString(2));
                    done.add(visited);
                    items.add(c.getString(2) + (visited ? " (Done)" : ""));
                } while (c.moveToNext());
            }
            c.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        route_listView.setAdapter(adapter);

        // A final copy, so the click listener can use the id.
        final int RouteId = routeId;
        route_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the lists above, since items was built in the same loop.
                if (done.get(position)) {
                    Toast.makeText(RouteActivity.this, "This outlet is already visited", Toast.LENGTH_SHORT).show();
                    return;
                }
                OutletActivity.OutletId = outletIds.get(position);
                OutletActivity.OutletName = outletNames.get(position);
                OutletActivity.VisitId = visitIds.get(position);
                OutletActivity.RouteId = RouteId;
                // Cleared so no comment from an earlier visit stays in the shared field before
                // start sets it.
                OutletActivity.OutletComment = null;
                Intent intent = new Intent(RouteActivity.this, OutletActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button routecomment_button = (Button) findViewById(R.id.routecomment_button);
        routecomment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CommentActivity; its result is not read here.
                Intent intent = new Intent(RouteActivity.this, CommentActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button routeback_button = (Button) findViewById(R.id.routeback_button);
        routeback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
