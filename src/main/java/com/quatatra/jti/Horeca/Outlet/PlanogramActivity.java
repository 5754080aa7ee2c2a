/*
 * Shows the planograms linked to the current outlet one at a time, each drawn as a grid of
 * cigarette images read from external storage, and then moves the visit to its next step.
 * LoadImages reruns the planogram query on every call and draws the row at PlanogramIndex; the
 * next and previous buttons move that index. When the last planogram is reached, or none exist,
 * the next button becomes Finish. Finish reads the route's type and opens VisibilityOutActivity,
 * VisualActivity or FinishOutletActivity depending on its flags. Outlet, visit, route and driver
 * values are copied from static fields when the object is constructed.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.CameraActivity;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.FileHandler;
import com.quatatra.jti.Horeca.LoginActivity;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;

public class PlanogramActivity extends MainActivity {

	Button planogramnext_button3;
	TextView planogramname_textView3;
	TableLayout table;

	public int OutletId = OutletActivity.OutletId;
	public String OutletName = OutletActivity.OutletName;
	public int DriverId = LoginActivity.Driver.DriverId;
	public String VisitId = OutletActivity.VisitId;
	public int RouteId = OutletActivity.RouteId;

	/**
	 * This is a zero-based index into the rows of the planogram query, which is rerun on each
	 * LoadImages call.
	 */
	private int PlanogramIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_outlet_planogram);

	    TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
	    outletname_textView.setText(OutletActivity.OutletName);

	    planogramnext_button3 = (Button) findViewById(R.id.planogramnext_button3);

	    planogramname_textView3 = (TextView) findViewById(R.id.planogramname_textView3);

	    table = (TableLayout) findViewById (R.id.planogram_table);
	    LoadImages();
	    
	    planogramnext_button3.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            // The button text doubles as state: Finish means the last planogram is showing or
	            // there are none.
	            if("Finish".equals(planogramnext_button3.getText().toString()))
	            {
	                DbHandler dbHandler = new DbHandler(getApplicationContext());
	                Cursor cursor = null;
	                if(dbHandler.open())
	                {
	                	//Get the route type from the current route and get the route type bools by the route type id (using rawQuery)
	                	cursor = dbHandler.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
	                	// The cursor is read without moveToFirst, so RowQuery is relied on to
	                	// position it on the first row. The route type string is then spliced into
	                	// the next query as the id.
	                	String routeType = cursor.getString(0);
	                	cursor.close();
	                	cursor = dbHandler.RowQuery("select * from tbRouteType where RouteTypeId = " + routeType);
	                	
	                	//Find the next activity
	                	int visibility = cursor.getInt(cursor.getColumnIndex("RouteTypeVisibility"));
	                	int visuals = cursor.getInt(cursor.getColumnIndex("RouteTypeVisuals"));
	                	cursor.close();

	                    if (visibility == 1)
	                    {
	                        Intent intent = new Intent(PlanogramActivity.this, VisibilityOutActivity.class);
	                        startActivityForResult(intent, 0);
	                    }
	                    else if (visuals == 1)
	                    {
	                        Intent intent = new Intent(PlanogramActivity.this, VisualActivity.class);
	                        startActivityForResult(intent, 0);
	                    }
	                    else
	                    {
	                        Intent intent = new Intent(PlanogramActivity.this, FinishOutletActivity.class);
	                        startActivityForResult(intent, 0);
	                    }	                  
	                }
	            }
	            else
	            {
	                // Next only increments while its text is not Finish, and LoadImages sets
	                // Finish at the last index. The index therefore never passes the last row.
	                PlanogramIndex++;
	                LoadImages();
	            }
	        }
	    });
	    
	    Button previous_button = (Button) findViewById(R.id.planogramprevious_button2);
	    previous_button.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            if(PlanogramIndex > 0)
	            {
	                PlanogramIndex--;
	                LoadImages();
	                // Stepping back from the last planogram puts Next back, so paging forward
	                // works again.
	                if (planogramnext_button3.getText().equals("Finish"))
	                    planogramnext_button3.setText("Next");
	            }

	        }
	    });
	    
	    Button camera_button = (Button) findViewById(R.id.planogramcamera_button4);
	    camera_button.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent(PlanogramActivity.this, CameraActivity.class);
	            startActivityForResult(intent, 0);
	        }
	    });
	    
	    Button back_button = (Button) findViewById(R.id.planogramback_button5);
	    back_button.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            Intent returnIntent = new Intent();
	            setResult(RESULT_OK,returnIntent);
	            finish();
	        }
	    });
	    
	    
	}

	private void LoadImages ()
	{
	    // Each call rebuilds the whole grid, so the previous one is removed first.
	    table.removeAllViews();
	    DbHandler dbHandler = new DbHandler(getApplicationContext());
	    Cursor cursor;
	    Cursor posCursor;
	    int row;
	    int col;
	    int planogramId;
	    String query = ""; 
	    if (dbHandler.open())
	    {
	        query = "select POSMaterialId,POSMaterialCode,PlanogramId,PlanogramRows,PlanogramColumns from tbAllPOSMaterial inner join tbPlanogram on PlanogramPOSMaterial = POSMaterialId inner join tbOutletPOSMaterial on OutletPOSMaterialPOSMaterial = POSMaterialId where OutletPOSMaterialOutlet = " + OutletId;

	        cursor = dbHandler.RowQuery(query);

	        // With no planograms the table stays empty and Finish is offered at once.
	        if (cursor.getCount() == 0)
	        {
	            planogramnext_button3.setText("Finish");
	            Toast toast = Toast.makeText(this, "No Planograms found in this outlet", Toast.LENGTH_SHORT);
	            toast.show();
	        }
	        else
	        {
	            // PlanogramIndex selects the planogram shown; the first row is index 0.
	            cursor.moveToPosition(PlanogramIndex);
	            row = cursor.getInt(cursor.getColumnIndex("PlanogramRows"));
	            col = cursor.getInt(cursor.getColumnIndex("PlanogramColumns"));
	            planogramname_textView3.setText(cursor.getString(cursor.getColumnIndex("POSMaterialCode")));//name 
	            // Both loops use <=. For example, PlanogramRows = 2 and PlanogramColumns = 3 give
	            // 3 rows of 4 cells, querying rows 0 to 2 and columns 0 to 3.
	            for (int i = 0; i <= row; i++)
	            {
	                TableRow trow = new TableRow(this);
	                int j;
	                for (j = 0; j <= col; j++)
	                {
	                    planogramId = cursor.getInt(cursor.getColumnIndex("PlanogramId"));
	                    // Each cell runs its own query. A cell with no design row shows Empty.jpg.
	                    posCursor = dbHandler.RowQuery("select CigarettesImage from tbPlanoDesign inner join tbAllCigarettes on PlanoDesignCigarette = CigarettesId where PlanoDesignRow = " + i + " and PlanoDesignColumn = " + j + " and PlanoDesignPlanogram = " + planogramId);

	                    ImageView imageView;
	                    if (posCursor.getCount() == 0)
	                    {
	                        imageView = createImageView("JTI/Cigarette_images/Empty.jpg");
	                    }
	                    else
	                    {
	                        try{
	                            // The stored path's ../Images prefix is rewritten to JTI so it
	                            // points into the same storage tree as Empty.jpg. Any exception
	                            // while reading or building falls back to the empty image.
	                            imageView = createImageView (posCursor.getString(0).replace("../Images", "JTI"));
	                        } catch (Exception e)
	                        {
	                            imageView = createImageView("JTI/Cigarette_images/Empty.jpg");
	                        }

	                    }
	                    trow.addView(imageView);
	                    posCursor.moveToNext();
	                    posCursor.close();
	                }
	                table.addView(trow);
	            }
	            // This marks the last planogram. For example, with 3 rows the button becomes
	            // Finish when PlanogramIndex is 2.
	            if (PlanogramIndex == (cursor.getCount() - 1))
	            {
	                planogramnext_button3.setText("Finish");
	            }
	        }
	        cursor.close();
	    }


	}

	/**
	 * FileHandler loads the bitmap from the given storage path, and the cell sizes to its content
	 * inside the TableRow.
	 */
	ImageView createImageView(String path)
	{
		FileHandler fileHandler = new FileHandler();

	    ImageView imageView = new ImageView (this);
	    imageView.setImageBitmap(fileHandler.bitmapFromExternalSorageFile(path));
	    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
	    imageView.setLayoutParams(params);
	    return imageView;
	}
}
