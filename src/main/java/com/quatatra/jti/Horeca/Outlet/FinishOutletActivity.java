/*
 * Closes an outlet visit. The driver can take a photo with the system camera. The finish button
 * then checks automatic time and GPS, saves the photo to tbImage, and stamps tbVisit with the
 * time-out and coordinates. It also copies the visit row into tbVisitPush and adds a
 * tbRouteWorking row once no visit on the route is still unvisited or at status 4. The photo step
 * runs only when DriverActivity.test is not true and PosActivity.posExsited is true; otherwise the
 * visit closes without an image. Afterwards the visit-in-progress flag is cleared and
 * RouteActivity opens with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.quatatra.jti.Horeca.Outlet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DriverActivity;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.FileHandler;
import com.quatatra.jti.Horeca.Handler.GPSHandler;
import com.quatatra.jti.Horeca.LoginActivity;
import com.quatatra.jti.Horeca.MainActivity;
import com.quatatra.jti.Horeca.R;
import com.quatatra.jti.Horeca.RouteActivity;

public class FinishOutletActivity extends MainActivity {

	ImageView imageView;
    Button finishretake_button;

	int sendingTime = 60;

	public static int leftToEndSending;

	/**
	 * These values are copied from static fields when the activity object is constructed.
	 * OutletActivity and LoginActivity must have set them before this screen opens, and later
	 * changes to them are not seen here.
	 */
	int DriverId = LoginActivity.Driver.DriverId;
	int OutletId = OutletActivity.OutletId;
	String OutletName = OutletActivity.OutletName;
	String VisitId = OutletActivity.VisitId;
	String OutletComment = OutletActivity.OutletComment;
	/**
	 * These stay as they are when no location fix is obtained, so the first press with no fix
	 * writes empty strings to VisitGPSLattOut and VisitGPSLongOut.
	 */
	String GPSLattOut = "";
	String GPSLongOut = "";
	int RouteId = OutletActivity.RouteId;
	private boolean TimeOutFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_outlet_finish);

	    imageView = (ImageView) findViewById(R.id.imageView);

		TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
		outletname_textView.setText(OutletActivity.OutletName);

        finishretake_button = (Button) findViewById(R.id.finishretake_button);
		//set finishretake_button according to prior relevant state -> if we need to take or retake a photo

		Drawable drawable = imageView.getDrawable();
		// In onCreate the ImageView holds only what the layout gives it, so the button reads Take
		// unless the layout sets an image. onActivityResult switches it to Retake after a capture.
		if (drawable == null) {
			finishretake_button.setText("Take");
		}
		else {
			finishretake_button.setText("Retake");

		}

		Button finish_button = (Button) findViewById(R.id.finishfinish_button);
		finish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if auto date time is enabled on system
				int  autoDateTimeEnabled = Settings.System.getInt(FinishOutletActivity.this.getContentResolver(), Settings.Global.AUTO_TIME, 0);
				if ( autoDateTimeEnabled == 0) {
					Toast.makeText(FinishOutletActivity.this, "Please set the time Automatically", Toast.LENGTH_SHORT).show();
				} else if ( autoDateTimeEnabled == 1) {
					GPSHandler gps;
				    Location location = null;

				    Log.w("FinishOutletActivity", "posExsited:" + String.valueOf(PosActivity.posExsited));

				    final DbHandler dbHandler = new DbHandler(getApplicationContext());
				    ApiHandler apiHandler = new ApiHandler(getApplicationContext());
					Handler handler = new Handler();
					FileHandler fileHandler = new FileHandler();

				    // If the database fails to open, the click ends here with no message.
				    if (dbHandler.open()) {

			            String fullPath = "";

					    if (DriverActivity.test != true ) {

					    // When a photo is required, finishing is blocked until one exists in the
					    // ImageView.
					    if (PosActivity.posExsited == true) {
							//send picture
							if (imageView.getDrawable() != null) {
								// setImageBitmap in onActivityResult wraps the camera bitmap in a
								// BitmapDrawable, and this cast relies on that.
								Bitmap imagebitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

								// The image id joins outlet name, "-step2-", date and VisitId, for
								// example "Cafe-step2-20240105-77"; a second finish of the same
								// visit on the same day reuses this id and replaces its row.
								String ImageOutletName = OutletName + "-step2-" + dbHandler.getDateTime("yyyyMMdd") + "-" + VisitId;
								String outletId = String.valueOf(OutletActivity.OutletId);
								fullPath = "JTI/Camera_images/" + ImageOutletName + ".jpg";
								// The JPEG goes to external storage under fullPath. The database
								// row gets an empty ImagePath and holds the image bytes in
								// ImageByte instead.
								fileHandler.bitmapToExternalSorage(fullPath, imagebitmap);

								String driverId = String.valueOf(LoginActivity.Driver.DriverId);
								String imageDate = dbHandler.getDateTime("yyyy-MM-dd") + " " + dbHandler.getDateTime("HH:mm:ss");

								byte[] imageByte = fileHandler.encodeToByte(imagebitmap);

								final String[] fields = {"ImageId", "ImageOutlet", "ImagePath", "ImageDriver", "ImageDate"};
								ContentValues insertValues = new ContentValues();
								insertValues.put(fields[0], ImageOutletName);
								insertValues.put(fields[1], outletId);
								insertValues.put(fields[2], "");
								insertValues.put(fields[3], driverId);
								insertValues.put(fields[4], imageDate);
								insertValues.put("ImageByte", imageByte);
								// The photo is stored before the GPS check below. A press that
								// stops at the GPS dialog has therefore already written this row,
								// and the next press replaces it under the same id.
								dbHandler.db.insertWithOnConflict("tbImage", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);

							} else {
								Toast.makeText(FinishOutletActivity.this, "You cannot proceed unless you took a photo.", Toast.LENGTH_LONG).show();
								// Returning here leaves tbVisit untouched, so the visit stays
								// open.
								return;
							}
					    }
					    else {
							//dont send picture
							}
					    }
	// check for location
					gps = new GPSHandler((LocationManager) getSystemService(Context.LOCATION_SERVICE));
					// With GPS off, the driver is offered the location settings screen and the
					// visit is not closed on this press. Finish must be pressed again afterwards.
					if (!gps.IsEnable()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FinishOutletActivity.this);
						String message = "Your GPS seems to be disabled, do you want to enable it?";
						builder.setMessage(message)
								.setCancelable(false)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
										startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
								})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {

									public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
										dialog.cancel();
									}
								});
						final AlertDialog gpsalert = builder.create();
						gpsalert.show();
					} else {

						try {
							// A failed lookup is only logged. location stays null, and the out
							// coordinates keep whatever they held from an earlier press.
							location = gps.GetLocation();
						} catch (Exception e) {
							Log.w("FinishOutletActivity", e.getMessage());
						}

						if (location != null) {
							GPSLattOut = String.valueOf(location.getLatitude());
							GPSLongOut = String.valueOf(location.getLongitude());
						}

						//end photo part

						String query = "update tbVisit set visitVisited = 1, VisitTimeOut = '" + dbHandler.getDateTime("HH:mm:ss") + "', VisitGPSLattOut = '" + GPSLattOut + "', VisitGPSLongOut = '" + GPSLongOut + "',VisitComment = '' where VisitId = '" + VisitId + "'";
						// Setting VisitVisited = 1 is what takes this visit out of the open-visit
						// count below. The cursor returned for the update is closed at once.
						Cursor cursor = dbHandler.RowQuery(query);
						cursor.close();
						//insert tbVisitPush
						query = "insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason from tbVisit where tbVisit.VisitId = '" + VisitId + "'";
						// This copies the row just updated, so tbVisitPush receives the new
						// time-out and coordinates.
						cursor = dbHandler.RowQuery(query);
						cursor.close();
						// The count covers this route's visits that are unvisited or have
						// VisitStatus 4. The inner join leaves out visits whose status has no
						// tbVisitStatus row.
						query = "select count(*) from tbVisit inner join tbVisitStatus  on VisitStatusId = VisitStatus where (VisitVisited = 0 or VisitStatus = 4) and VisitRoute = " + RouteId;
						cursor = dbHandler.RowQuery(query);
						// getInt(0) is read without moving the cursor, so RowQuery is relied on to
						// return it on its first row. A count of 0 means the route is complete,
						// and its end date is recorded in MM/dd/yyyy form.
						if (cursor.getInt(0) == 0) {
							query = "insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" + dbHandler.getDateTime("MM/dd/yyyy") + "')";
							dbHandler.RowQuery(query).close();
						}
						cursor.close();

						//inform main activity that visitInProcess is false and show updated route list
						DriverActivity.VisitInProgress = false;
						Intent intent = new Intent(FinishOutletActivity.this, RouteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);

					}
				}
			}
			}
		});


	    finishretake_button.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
				// request to take a photo
				showCamera();
			}
		});
		
	    
	    Button back_button = (Button) findViewById(R.id.finishoutletback_button);
	    back_button.setOnClickListener(new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	            Intent returnIntent = new Intent();
	            setResult(RESULT_OK,returnIntent);
	            finish();
	        }
	    });
	}


	/**
	 * Nothing happens if no app can handle ACTION_IMAGE_CAPTURE. Because no output URI is given,
	 * the camera returns only a small bitmap in the result extras.
	 */
	void showCamera(){
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (i.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(i,111);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code used in showCamera. Results from any other request, such as
		// RouteActivity's, are ignored, and a cancelled capture leaves the previous photo in
		// place.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			Bitmap imageBitmap = (Bitmap) extras.get("data");
			imageView.setImageBitmap(imageBitmap);
			finishretake_button.setText("Retake");

		}
	}
}
