/*
 * Runs the login screen. On creation it builds the server base address from the ServerAddress
 * table, wires up three buttons and starts a background loop that uploads locally stored records.
 * Driver logins are checked against the local database on the main thread and open DriverActivity.
 * Admin logins and the admin-only close action run on a worker thread that asks the server through
 * ApiHandler and post their UI work back through a main-thread Handler. The upload loop waits
 * about ten seconds each cycle, posts each non-empty queue table, and deletes a row once the
 * server accepts it. A pending visit is posted only after all of its dependent records have been
 * sent.
 */
package com.quatatra.jti.Horeca;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;

public class LoginActivity1 extends MainActivity {

	/**
	 * Static, so the driver from the last successful local login stays reachable after this
	 * activity instance is gone; each successful driver login replaces it, and it is never cleared
	 * here.
	 */
	public static Driver Driver;

	/** The one sending thread of the process; a recreated login screen does not start another. */
	private static Thread THREAD;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass onCreate must be called first; Android throws if an activity's onCreate
		// does not call through to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// settin' up the IP
		{

			// A separate DbHandler is used only to read the address; if open() fails, PublicIP
			// keeps whatever value it already had.
			DbHandler dbH = new DbHandler(getApplicationContext());

			if (dbH.open()) {

				// The columns are read without any move call, so the cursor must already be on a
				// row when RowQuery returns; column 0 is the host and column 1 the port.
				Cursor tmp = dbH.RowQuery("select * from ServerAddress;");
				String IP = tmp.getString(0);
				String PORT = tmp.getString(1);
				if (PORT.equals("704")) {
					PORT = "714";
				}
				GlobalOptionsHandler.PublicIP = "http://" + IP + ":" + PORT;

				tmp.close();

			}

		}

		// Admin Button
		Button admin_button = (Button) findViewById(R.id.admin_button);
		// Starts AdminActivity at once with request code 0, the same request code that both login
		// paths use.
		admin_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity1.this, AdminActivity.class);
				startActivityForResult(i, 0);
			}
		});

		Button login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox isAdmin = (CheckBox) findViewById(R.id.admin_checkBox);

				final String username, password;
				TextView tmp = (TextView) findViewById(R.id.username_editText);
				username = tmp.getText().toString();

				tmp = (TextView) findViewById(R.id.password_editText);
				password = tmp.getText().toString();

				// Both fields must be non-empty; whitespace is not trimmed, so a single space
				// counts as filled.
				if (username.length() < 1 || password.length() < 1) {
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields", Toast.LENGTH_SHORT).show();
				} else {

					// The checkbox picks the route: when checked, the server checks the
					// credentials on a worker thread; when unchecked, the local database is
					// checked on the main thread.
					if (isAdmin.isChecked()) {
						// admin connection
						// The Handler is created on the main thread, which binds it to the main
						// looper before the worker thread uses it.
						final Handler handler = new Handler();
						final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, handler);
						// The server calls run off the main thread; only the Runnables posted
						// through handler touch the activity's UI.
						Thread admin_connection = new Thread() {
							@Override
							public void run() {
								ApiHandler ah = new ApiHandler();
								ch.showWaitingDialog();
								// The login request is sent only when isAdminsServerRunning
								// returns true; otherwise ConnectionHandler shows its error
								// message and no toast appears.
								if (ch.isAdminsServerRunning()) {
									boolean loggedin = ah.AdminLogin(username, password);
									Log.w("LoginActivity", "Adminlogin " + loggedin);
									// startActivityForResult and the toast are posted to the
									// main-thread Handler because this code runs on the worker
									// thread.
									if (loggedin) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Intent i = new Intent(LoginActivity1.this, AdminActivity.class);
												startActivityForResult(i, 0);
											}
										});
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();

											}
										});
									}
								} else {
									ch.showErrorMessage();
								}
								// Reached on each of the three outcomes (success, wrong
								// credentials, unreachable server), so the waiting dialog opened
								// above is dismissed in every one of them.
								ch.closeWaitingDialog();

							}
						};
						admin_connection.start();
					}

					else {
						// driver connection
						DbHandler dbH = new DbHandler(getApplicationContext());

						if (dbH.open()) {
							// A null result means no match for this username and password; a
							// non-null driver is stored in the static field before DriverActivity
							// is started.
							Driver d = dbH.getDriver(username, password);
							if (d != null) {
								LoginActivity1.Driver = d;
								Intent i = new Intent(LoginActivity1.this, DriverActivity.class);
								startActivityForResult(i, 0);
								// An empty DriverName gives a plain "Welcome" instead of "Welcome
								// " with a trailing space.
								if (d.DriverName.length() > 0) {
									Toast.makeText(getApplicationContext(), "Welcome " + d.DriverName, Toast.LENGTH_SHORT).show();
								} else
									Toast.makeText(getApplicationContext(), "Welcome", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(getApplicationContext(), "Wrong Username or Password", Toast.LENGTH_SHORT).show();

							}
							// Closed only inside the open() branch; when open() fails, the click
							// shows nothing to the user.
							dbH.close();
						}

					}
				}
			}
		});

		// Closing needs admin credentials checked by the server, using the same empty-field check
		// and worker-thread pattern as the admin login.
		Button close = (Button) findViewById(R.id.close_button);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox isAdmin = (CheckBox) findViewById(R.id.admin_checkBox);

				final String username, password;
				TextView tmp = (TextView) findViewById(R.id.username_editText);
				username = tmp.getText().toString();

				tmp = (TextView) findViewById(R.id.password_editText);
				password = tmp.getText().toString();

				// The empty-field check comes first; after it, a user who is not marked admin gets
				// a refusal toast and no server call is made.
				if (username.length() < 1 || password.length() < 1) {
					Toast.makeText(getApplicationContext(), "Please fill both username and password fields to close the app.", Toast.LENGTH_SHORT).show();
				} else if (isAdmin.isChecked()) {
					final Handler handler = new Handler();
					final ConnectionHandler ch = new ConnectionHandler(LoginActivity1.this, handler);
					Thread admin_connection = new Thread() {
						@Override
						public void run() {
							ApiHandler ah = new ApiHandler();
							ch.showWaitingDialog();
							if (ch.isAdminsServerRunning()) {
								boolean loggedin = ah.AdminLogin(username, password);
								Log.w("LoginActivity", "Adminlogin " + loggedin);
								if (loggedin) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Clearing this package's preferred activities removes
											// it as the default handler for any intent it was
											// chosen for, such as HOME; the HOME intent that
											// follows can then open another launcher before this
											// activity finishes.
											LoginActivity1.this.getPackageManager().clearPackagePreferredActivities(LoginActivity1.this.getPackageName());
											Intent localIntent = new Intent();
											localIntent.setAction(Intent.ACTION_MAIN);
											localIntent.addCategory(Intent.CATEGORY_HOME);
											localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											LoginActivity1.this.startActivity(localIntent);
											LoginActivity1.this.finish();

										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(LoginActivity1.this, "Wrong UserName Or Password", Toast.LENGTH_SHORT).show();
										}
									});
								}
							} else {
								ch.showErrorMessage();
							}
							ch.closeWaitingDialog();

						}
					};
					admin_connection.start();
				} else
					Toast.makeText(LoginActivity1.this, "You need to be an administrator in order to close the app", Toast.LENGTH_SHORT).show();

			}
		});

		// Sending Thread
		final ApiHandler ah = new ApiHandler(this);
		// Both objects are built from this activity instance, and the loop below captures them and
		// keeps using them for as long as it runs.
		final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);
		Thread SendingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// One DbHandler serves the whole loop; it is opened at the start of each cycle
				// with internet and is not closed in this loop.
				DbHandler dbH = new DbHandler(getApplicationContext());
				while (true) {
					// Without internet the loop only sleeps ten seconds and checks again; no
					// database work is done.
					boolean hasInternet = sendConnectionHandler.hasActiveInternetConnection();
					if (hasInternet) {
						sendConnectionHandler.connectionFlag = true;
						try {
							// The wait comes before sending, so a cycle with internet takes at
							// least ten seconds plus the upload time.
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						try {
							if (dbH.open()) {
								// Each simple queue table is posted by postDataFromDataBase with
								// its listed columns, but only if it has rows and
								// isConnectionFlagTrueThenReCheck passes just before.
								if (dbH.isTableNotEmpty("tbComment")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "CommentId", "CommentDriver", "CommentDate", "CommentDescription" };
										ah.postDataFromDataBase("PostComment", colums, "tbComment", dbH);
									}
								}
								if (dbH.isTableNotEmpty("tbNewOutlet")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "NewOutletId", "NewOutletName", "NewOutletOwnerName", "NewOutletPhone", "NewOutletCellPhone", "NewOutletAddress",
												"NewOutletCategoryId", "NewOutletSupplier", "NewOutletZoneId", "NewOutletSequence", "NewOutletClassId" };
										ah.postDataFromDataBase("PostNewOutlet", colums, "tbNewOutlet", dbH);
									}
								}
								if (dbH.isTableNotEmpty("tbOutletCategoryUpdate")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory" };
										ah.postDataFromDataBase("PostOutletCategoryUpdate", colums, "tbOutletCategoryUpdate", dbH);
									}
								}
								if (dbH.isTableNotEmpty("tbDeletedPOSMaterial")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "DeletedPOSMaterialId", "DeletedPOSMaterialPOSMaterial", "DeletedPOSMaterialOutlet", "DeletedPOSMaterialAmount",
												"DeletedPOSMaterialDate", "DeletedPOSMaterialDriver" };
										ah.postDataFromDataBase("PostDeletedPOSMaterial", colums, "tbDeletedPOSMaterial", dbH);
									}
								}

								if (dbH.isTableNotEmpty("tbRouteWorking")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "RouteId", "RouteEndingDate" };
										ah.postDataFromDataBase("PostRouteWorking", colums, "tbRouteWorking", dbH);
									}
								}
								if (dbH.isTableNotEmpty("tbDeletedOutlet")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										String[] colums = { "DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate" };
										ah.postDataFromDataBase("PostDeletedOutlet", colums, "tbDeletedOutlet", dbH);
									}
								}
								// Image rows are posted one at a time so each row can be deleted
								// as soon as the server accepts it; a rejected row stays in the
								// table for a later cycle.
								if (dbH.isTableNotEmpty("tbImage")) {
									if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
										Cursor tmp = dbH.RowQuery("select * from tbImage;");
										do {
											String id, comment, outlet, base64, path, driver, date;

											id = tmp.getString(0);
											comment = tmp.getString(1);
											outlet = tmp.getString(2);
											path = tmp.getString(3);

											driver = tmp.getString(4);
											date = tmp.getString(5);
											// Column 6 holds the image bytes; Base64.DEFAULT
											// encoding inserts line breaks into long output.
											byte[] blob = tmp.getBlob(6);
											base64 = Base64.encodeToString(blob, Base64.DEFAULT);

											String[] colums = { "ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath", "ImageDriver", "ImageDate" };
											String[] vals = { id, comment, outlet, base64, path, driver, date };

											if(ah.postData("PostImage", colums, vals)){
												// The delete binds ImageId as an argument, so only
												// the row just posted is removed.
												dbH.DeleteQueryWithArg("tbImage", "ImageId=?", new String[] { id });
											}

										} while (tmp.moveToNext());
										tmp.close();
									}
								}
								// Only the row the cursor starts on is handled, because tmp is
								// never advanced; any further pending visits wait for later
								// cycles.
								if (dbH.isTableNotEmpty("tbVisitPush")) {

									boolean posImagesSent = true;

									boolean newPosMaterialSent = true;

									String[] colums = { "VisitPK", "VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus", "VisitStatusComment",
											"VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment", "VisitRoute", "VisitSequence", "VisitVisited",
											"VsitBarcodeReason" };
									// values is filled in column order, so values[0] holds VisitPK
									// and values[1] holds VisitId.
									String[] values = new String[colums.length];

									Cursor tmp = dbH.RowQuery("select * from tbVisitPush;");

									for (int i = 0; i < values.length; i++) {
										// VisitVisited is read as an integer: 1 becomes "true" and
										// any other value, such as 0, becomes "false".
										if (colums[i].equals("VisitVisited")) {
											int val = tmp.getInt(tmp.getColumnIndex(colums[i]));
											values[i] = val == 1 ? "true" : "false";
										} else {
											values[i] = tmp.getString(tmp.getColumnIndex(colums[i]));
										}
									}

									// Each dependent post below sends only the rows whose link
									// column equals this VisitId.
									String visitId = values[1];

									boolean stockQuantitySent, posMaterialVisitSent, deliverySent, visibilitySent;

									{
										String[] colums2 = { "StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment" };
										// The returned flag is one of the conditions checked
										// before the visit itself is posted.
										stockQuantitySent = ah.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", colums2, "tbStockQuantity", dbH, "StockQuantityVisit", visitId);
									}

									{
										String[] colums2 = { "POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus",
												"POSMaterialVisitComment", "POSMaterialVisitVisibilityCompliance" };
										posMaterialVisitSent = ah.postDataFromDataBaseAcorrdingToWhere("PostPOSMaterialVisit", colums2, "tbPOSMaterialVisit", dbH, "POSMaterialVisitVisit", visitId);
									}
									{

										String[] colums2 = { "DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount" };
										deliverySent = ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", colums2, "tbDelivery", dbH, "DeliveryVisit", visitId);
									}
									{

										String[] colums2 = { "SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate" };
										// The sales result is not stored, so it has no effect on
										// whether the visit is posted.
										ah.postDataFromDataBaseAcorrdingToWhere("PostSale", colums2, "tbSales", dbH, "SalesVisit", visitId);
									}

									boolean isLostSalesNothing = true;
									{
										String[] colums2 = { "DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId" };
										// The initial true is overwritten here by the result of
										// the dismissed-sales post, which then gates the visit
										// like the other flags.
										isLostSalesNothing = ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", colums2, "tbDismissSales", dbH, "DismissSalesVisit",
												visitId);
									}
									{
										String[] colums2 = { "VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut" };
										visibilitySent = ah.postDataFromDataBaseAcorrdingToWhere("PostVisibility", colums2, "tbVisibility", dbH, "VisibilityVisit", visitId);
									}

									{
										// New POS material rows are matched to the visit through
										// its outlet, so every pending material row for that
										// outlet is sent, not only rows created during this visit.
										Cursor posMat = dbH.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='" + visitId + "';");
										String id, outlet, posmat, count, date, driver;

										if (posMat.getCount() > 0) {
											do {

												id = posMat.getString(0);
												outlet = posMat.getString(1);
												posmat = posMat.getString(2);
												count = posMat.getString(3);
												date = posMat.getString(4);
												driver = posMat.getString(5);

												String[] colums2 = { "NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial",
														"NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver" };
												String[] vals = { id, outlet, posmat, count, date, driver };

												if (ah.postData("PostNewPOSMaterial", colums2, vals)) {
													dbH.DeleteQuery("tbNewPOSMaterial", "NewOutletPOSMaterialId='" + id + "'");
												}

											} while (posMat.moveToNext());
										}
										posMat.close();
										// The query runs again after the deletes; new material
										// counts as sent only when no matching rows remain.
										Cursor posMat2 = dbH.RowQuery("select * from tbNewPOSMaterial ,tbvisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitId='"
												+ visitId + "';");
										newPosMaterialSent = posMat2.getCount() == 0;
										posMat2.close();
									}

									{
										// POS images are selected directly by VisitId and handled
										// like the material rows: post each row, delete it on
										// success, then count again.
										Cursor posImage = dbH.RowQuery("select * from tbPOSImage where VisitId='" + visitId + "';");
										String id, outletId, posId, posImagePath, OutletVisitId, base64;

										if (posImage.getCount() > 0) {
											do {

												id = posImage.getString(0);
												outletId = posImage.getString(1);
												posId = posImage.getString(2);
												posImagePath = posImage.getString(3);
												OutletVisitId = posImage.getString(4);
												byte[] blob = posImage.getBlob(5);
												base64 = Base64.encodeToString(blob, Base64.DEFAULT);

												String[] colums2 = { "POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64" };
												String[] vals = { id, outletId, posId, posImagePath, OutletVisitId, base64 };
												if (ah.postData("PostPOSImage", colums2, vals)) {
													dbH.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[] { id });
												}


											} while (posImage.moveToNext());

										}
										posImage.close();
										Cursor posImage2 = dbH.RowQuery("select * from tbPOSImage where VisitId='" + visitId + "';");
										posImagesSent = posImage2.getCount() == 0;
										posImage2.close();
									}

									// The visit is only pushed once all of its dependent records were sent
									if (posImagesSent && newPosMaterialSent && isLostSalesNothing && stockQuantitySent && posMaterialVisitSent && visibilitySent
											&& deliverySent) {
										// If the post is rejected, the visit row stays in
										// tbVisitPush and is retried on a later cycle, after any
										// dependents that are still left have been posted again.
										boolean pushedVisit = ah.postData("postOutletVisit", colums, values);
										if (pushedVisit) {
											// The delete condition is built from values[0], for
											// example VisitPK=42 when the pending visit's VisitPK
											// is 42.
											dbH.DeleteQuery("tbVisitPush", colums[0] + "=" + values[0]);
										}
									}
									tmp.close();
								} else {
									// With no pending visit, the dependent tables are posted
									// through the three-argument postDataFromDataBase, which takes
									// no column list and no visit filter.
									ah.postDataFromDataBase("PostStockQuantity", "tbStockQuantity", dbH);
									ah.postDataFromDataBase("PostPOSMaterialVisit", "tbPOSMaterialVisit", dbH);
									ah.postDataFromDataBase("PostDelivery", "tbDelivery", dbH);
									ah.postDataFromDataBase("PostSale", "tbSales", dbH);
									ah.postDataFromDataBase("PostDismissSale", "tbDismissSales", dbH);
									ah.postDataFromDataBase("PostVisibility", "tbVisibility", dbH);

									// With no pending visit, every POS image is posted here row by
									// row and deleted when accepted.
									Cursor posImage = dbH.RowQuery("select * from tbPOSImage;");
									String id, outletId, posId, posImagePath, OutletVisitId, base64;
									if (posImage.getCount() > 0) {
										do {

											id = posImage.getString(0);
											outletId = posImage.getString(1);
											posId = posImage.getString(2);
											posImagePath = posImage.getString(3);
											OutletVisitId = posImage.getString(4);
											byte[] blob = posImage.getBlob(5);
											base64 = Base64.encodeToString(blob, Base64.DEFAULT);

											String[] colums2 = { "POSImageId", "OutletId", "POSId", "POSImagePath", "VisitId", "ImageBase64" };
											String[] vals = { id, outletId, posId, posImagePath, OutletVisitId, base64 };
											if (ah.postData("PostPOSImage", colums2, vals)) {
												dbH.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[] { id });
											}

										} while (posImage.moveToNext());
									}
									posImage.close();
								}
							}
						} catch (Exception e) {
							// An exception ends only the current cycle; the loop goes on, and the
							// next cycle with internet opens the database again.
							Log.e("LoginActivity", "SendingThread", e);
						}

					} else
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
		});
		// A recreated activity still builds a new thread object, but only the first one ever
		// stored here is started, so this instance's objects go unused when a loop already exists.
		if (THREAD == null) {
			THREAD = SendingThread;
			THREAD.start();
		}

	}

	// Back navigation is disabled on the login screen
	@Override
	public void onBackPressed() {

	}
}
