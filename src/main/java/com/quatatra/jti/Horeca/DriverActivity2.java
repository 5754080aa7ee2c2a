/*
 * Driver start screen that, on creation, marks which local upload tables still hold rows, then on
 * a worker thread loads global options, refreshes routes when the stored server route count
 * differs from the local one, and fills the route spinner. The synchronize button first hands
 * control to the send button while any pending-upload flag is set. Otherwise, after a
 * confirmation, it clears and refetches a chain of reference tables with a progress bar and builds
 * tbVisit rows from visit templates. The static RouteId and RouteTypeName hold the spinner's
 * current choice and feed the sync queries; starting a route requires automatic time and an
 * English system language.
 */
package com.quatatra.jti.Horeca;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;

public class DriverActivity2 extends MainActivity {

	/**
	 * Selected route: RouteId holds the RouteTemplate column of the chosen row, not RouteId. Both
	 * fields are set by UpdateSpinner, by the sync completion post and by the spinner listener,
	 * and the sync queries read them.
	 */
	public static String RouteTypeName;
	public static int RouteId;
	public static boolean VisitInProgress;
	/**
	 * Start at -1 until a sync reads tbRouteType, then become 1 or 0 from RouteTypeVisuals and
	 * RouteTypeRental; they pick which of three tbVisit insert queries is used, with the visual
	 * filter winning over rental when both are 1.
	 */
	public static int VisualFlag = -1;
	public static int RentalFlag = -1;
	/**
	 * Pending-upload flags: CheckForFlags sets each to 1 when its local table has at least one row
	 * and to 0 otherwise. The synchronize button refuses to download while any of these fifteen is
	 * non-zero.
	 */
	public static int VisitFlag;
	public static int StockFlag;
	public static int POSVisitFlag;
	public static int DeliveryFlag;
	public static int OutletCategoryFlag;
	public static int DeletedPOSFlag;
	public static int NewPOSFlag;
	public static int SalesFlag;
	public static int VisibilityFlag;
	public static int ImageFlag;
	public static int POSImageFlag;
	public static int CommentFlag;
	public static int NewOutletFlag;
	public static int RouteWorkingFlag;
	public static int DeletedOutletFlag;

	/**
	 * Parallel arrays indexed by spinner position; entry i of each comes from the same query row.
	 */
	int[] RouteIds;
	String[] RouteTypeNames;

	Spinner spinner;
	/**
	 * Stays -1 unless tbRouteWorking has a row, in which case its first column is parsed as an
	 * int; it is passed to the route-count and route fetches.
	 */
	int RouteFinished = -1;
	/**
	 * Copied from LoginActivity.Driver when the activity instance is created, so later changes to
	 * that object do not reach this field.
	 */
	int DriverId = LoginActivity.Driver.DriverId;
	/**
	 * When sendcrushflag is true, the next synchronize click only resets it and returns.
	 * sendfromsync is set just before the sync click forwards itself to the send button.
	 */
	boolean sendcrushflag = false;
	boolean sendfromsync = false;

	Button logout_button;
	Button send_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_driver);

		send_button = (Button) findViewById(R.id.driversend_button);
		logout_button = (Button) findViewById(R.id.driverlogout_button4);

		Button synchronize_button = (Button) findViewById(R.id.driversynchronize_button2);

		spinner = (Spinner) findViewById(R.id.driver_spinner);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		new ApiHandler(DriverActivity2.this);

		final DbHandler db = new DbHandler(getApplicationContext());

		// All controls stay disabled until the worker thread below posts EnableActivity(true).
		EnableActivity(false);

		// Flag checks, the loading thread and all button listeners are set up only when the
		// database opens; the spinner listener after this block is attached either way.
		if(db.open()) {

			// Runs on the main thread before the worker starts, so the send button's enabled state
			// is set from current table counts.
			CheckForFlags();

			// Created on the main thread inside onCreate, so runnables posted to it from the
			// worker run on the UI thread.
			final Handler handler = new Handler();
			final ConnectionHandler connectionloadinghandler = new ConnectionHandler(DriverActivity2.this, handler);

			Thread thread = new Thread() {

				@Override
				public void run() {
					if (db.open()) {
						ApiHandler ah = new ApiHandler(DriverActivity2.this);

						GlobalOptionsHandler.GetGlobalOptions(DriverActivity2.this);

						try {

							// The first column of the first tbRouteWorking row becomes
							// RouteFinished; with no rows it keeps -1.
							Cursor cur = db.RowQuery("select * from tbRouteWorking");
							if (cur.getCount() > 0)
								RouteFinished = Integer.parseInt(cur.getString(0));
							cur.close();
							connectionloadinghandler.showWaitingDialog();
							// Only when the connection check passes is the old route count deleted
							// and a fresh one fetched for this driver and RouteFinished.
							if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
								db.DeleteQuery("tbRouteCount", null);
								ah.GetAndStoreRouteCount(DriverId, RouteFinished);
							}

							// Compares the stored server route count with the local tbRoute row
							// count. For example, a stored 3 against 2 local rows triggers a
							// refetch of route types and routes, and its result replaces
							// connectionFlag; equal counts skip the network.
							cur = db.RowQuery("select * from tbRouteCount;");
							Cursor cur2 = db.RowQuery("select count(*) from tbRoute");
							if (cur.getInt(0) != cur2.getInt(0))
								connectionloadinghandler.connectionFlag = UpdateRouteAndRouteType(db);
							cur.close();
							cur2.close();

							// Reloads the route arrays and queues the spinner adapter update on
							// the main looper.
							UpdateSpinner(db);
						}
						catch(Exception e)
						{
							// Any failure in the steps above is only logged; the dialog is still
							// closed and the UI re-enabled below.
							Log.w("DriverActivity", "Loading Failed: " + e.getMessage());
						}
						connectionloadinghandler.closeWaitingDialog();
						if (!connectionloadinghandler.connectionFlag)
							connectionloadinghandler.showErrorMessage();

						// UpdateSpinner queued its adapter change on the same main looper earlier,
						// so when it completed, the adapter is already set when this check runs.
						handler.post(new Runnable() {
							@Override
							public void run() {

								EnableActivity(true);

								// A null adapter is what UpdateSpinner leaves when tbRoute has no
								// rows.
								boolean isEmpty = spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0;

								if (isEmpty) {
									AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DriverActivity2.this);
									alertBuilder.setTitle("");
									alertBuilder.setMessage("There is no routes, Please contact Administrator.");

									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Confirming the no-routes message closes this screen
											// and returns RESULT_OK to the caller.
											setResult(RESULT_OK, new Intent());
											finish();
										}
									};

									alertBuilder.setPositiveButton("OK", listener);
									alertBuilder.show();
								}
							}
						});
					}
				}
			};
			thread.start();

			// The listener builds a handler, an API handler and a connection handler and logs
			// VisitInProgress.
			send_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Handler sendhandler = new Handler();
					ApiHandler sendah = new ApiHandler(getApplicationContext());
					ConnectionHandler sendconnectionhandler = new ConnectionHandler(DriverActivity2.this, sendhandler);

					Log.w("DriverActivity","VisitInProgress:"+VisitInProgress);
				}
			});

			synchronize_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Created on the main thread during the click, so posts to it from the sync
					// worker reach the UI.
					final Handler synchandler = new Handler();
					final ConnectionHandler connectionhandler = new ConnectionHandler(DriverActivity2.this, synchandler);

					// Pending local data is handed to the send button first
					if (!sendcrushflag && (VisitFlag != 0 || StockFlag != 0 || POSVisitFlag != 0 ||
							DeliveryFlag != 0 || OutletCategoryFlag != 0 || DeletedPOSFlag != 0 ||
							NewPOSFlag != 0 || SalesFlag != 0 || VisibilityFlag != 0 ||
							ImageFlag != 0 || POSImageFlag != 0 || CommentFlag != 0 ||
							NewOutletFlag != 0 || RouteWorkingFlag != 0 || DeletedOutletFlag != 0)) {
						// performClick runs the send listener synchronously; this click then
						// returns without downloading anything.
						sendfromsync = true;
						send_button.performClick();
						return;
					}
					// Consumes the flag so that only this one click is skipped.
					if (sendcrushflag) {
						sendcrushflag = false;
						return;
					}

					final ApiHandler ah = new ApiHandler(getApplication());
					if (db.open()) {

						AlertDialog.Builder alertbuilder = new AlertDialog.Builder(DriverActivity2.this);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Only "Yes" starts the download thread; "No" just closes
										// the dialog.
										new Thread(new Runnable() {

											@Override
											public void run() {

												// The worker cannot touch views directly, so
												// disabling controls and the toast are posted to the
												// UI thread.
												synchandler.post(new Runnable() {
													@Override
													public void run() {
														EnableActivity(false);

														Toast.makeText(DriverActivity2.this, "Synchronizing In Progress.....\nPlease Wait....", Toast.LENGTH_LONG).show();
													}
												});

												// Each following block deletes a table and refetches
												// it only when isConnectionFlagTrueThenReCheck
												// returns true; when it returns false, that table
												// keeps its existing rows.
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbStaticOption", null);
													GlobalOptionsHandler.UpdateGlobalOptions(DriverActivity2.this);
												}

												// Route types and routes are refreshed first,
												// because later steps read tbRoute. If UpdateSpinner
												// finds no routes, the thread ends here without the
												// completion post, so no completion dialog appears
												// and the controls are not re-enabled from this
												// path.
												connectionhandler.connectionFlag = UpdateRouteAndRouteType(db);
												if (!UpdateSpinner(db))
													return;

												// Progress advances by 5 per step from 5 to 95; the
												// completion post sets 100.
												UpdateProgressBar(5);
												// Takes the RouteTemplate of the first joined route
												// row; it selects visit templates and the open route
												// for visit starts and visuals.
												Cursor cur = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
												int id = cur.getInt(0);
												cur.close();
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbVisitTemplate", null);
													ah.GetAndStoreVisitTemplateRoutes(id);
												}

												UpdateProgressBar(10);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbSubCategory", null);
													ah.GetAndStoreSubCategories();
												}

												UpdateProgressBar(15);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbClass", null);
													ah.GetAndStoreClasses();
												}

												UpdateProgressBar(20);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbSupplier", null);
													ah.GetAndStoreSuppliers();
												}

												UpdateProgressBar(25);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbAllPOSMaterial", null);
													ah.GetAndStoreAllPOSMaterials();
												}

												UpdateProgressBar(30);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbPOSMaterialStatus", null);
													ah.GetAndStorePOSMaterialStatuses();
												}

												UpdateProgressBar(35);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbVisitStatus", null);
													ah.GetAndStoreVisitStatuses();
												}

												UpdateProgressBar(40);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbDismissSalesReason", null);
													ah.GetAndStoreDismissSalesReasons();
												}

												UpdateProgressBar(45);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbBarcodeReason", null);
													ah.GetAndStoreBarcodeReasons();
												}

												UpdateProgressBar(50);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbDeliverable", null);
													ah.GetAndStoreDeliverables();
												}

												UpdateProgressBar(55);
												// Finds this driver's open route (no ending date)
												// for template id and the selected type name; the
												// name goes through sqlEscapeString. The cursor
												// stays open through the visit-start and visual
												// steps.
												cur = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + id +
														" and " +
														"RouteDriver = " + LoginActivity.Driver.DriverId +
														" and RouteEndingDate is null and " +
														"RouteTypeName = " + DatabaseUtils.sqlEscapeString(RouteTypeName));
												// With no open route, visit starts are not
												// refetched, and at the visual step tbVisual is
												// cleared but not refilled.
												if(cur.getCount() != 0){
													if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
														db.DeleteQuery("tbVisitStart", null);
														ah.GetAndStoreVisitStarts(cur.getInt(0));
													}
												}

												UpdateProgressBar(60);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbVisual", null);
													if(cur.getCount() != 0)
														ah.GetAndStoreVisuals(cur.getInt(0));
												}
												cur.close();

												UpdateProgressBar(65);
												// Only the first VisualId is used, and this fetch
												// runs without a connection check.
												cur = db.RowQuery("select VisualId from tbVisual");
												if(cur.getCount() > 0){
													ah.GetAndStoreVisualPOSMaterials(cur.getInt(0));
												}
												cur.close();

												UpdateProgressBar(70);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbCigarettes", null);
													ah.GetAndStoreCigarettes();
												}

												UpdateProgressBar(75);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbAllCigarettes", null);
													ah.GetAndStoreAllCigarettes();
												}

												UpdateProgressBar(80);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbOutlet", null);
													// Outlets, outlet POS materials and contracts are
													// fetched for the driver's zone rather than for a
													// route.
													ah.GetAndStoreOutlets(LoginActivity.Driver.DriverZone);
												}

												UpdateProgressBar(85);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbOutletPOSMaterial", null);
													ah.GetAndStoreOutletPOSMaterials(LoginActivity.Driver.DriverZone);
												}

												UpdateProgressBar(90);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbPlanogram", null);
													ah.GetAndStorePlanograms();
												}
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbPlanoDesign", null);
													ah.GetAndStorePlanoDesigns();
												}

												UpdateProgressBar(95);
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbOutletSupplier", null);
												}
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbContract", null);
													ah.GetAndStoreContracts(LoginActivity.Driver.DriverZone);
												}

												// The selected route type's visual and rental
												// columns set the two flags that pick the tbVisit
												// insert query below.
												cur = db.RowQuery("select RouteTypeVisuals,RouteTypeRental from tbRouteType where RouteTypeName = " + DatabaseUtils.sqlEscapeString(RouteTypeName));
												if (cur.getInt(0) == 1) {
													VisualFlag = 1;
												} else {
													VisualFlag = 0;
												}
												if (cur.getInt(1) == 1) {
													RentalFlag = 1;
												} else {
													RentalFlag = 0;
												}
												cur.close();
												// The yyyyMMdd stamp becomes the suffix of new visit
												// ids: template 12 yields 'V12D' followed by the
												// eight date digits.
												String currentTimeStamp = db.getDateTime("yyyyMMdd");
												int rid = 0;
												try {
													// Unlike the earlier lookup, this uses the spinner's
													// RouteId and the DriverId field. If the lookup
													// throws, connectionFlag is set false and rid stays
													// 0.
													cur = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId +
															" and " +
															"RouteDriver = " + DriverId +
															" and RouteEndingDate is null and " +
															"RouteTypeName = " + DatabaseUtils.sqlEscapeString(RouteTypeName));
													rid = cur.getInt(0);
													cur.close();
												} catch (Exception ex) {
													connectionhandler.connectionFlag = false;
													cur.close();
												}
												// Server visits for route rid replace the local
												// tbVisit contents.
												if (connectionhandler.isConnectionFlagTrueThenReCheck()) {
													db.DeleteQuery("tbVisit", null);
													ah.GetAndStoreVisit(LoginActivity.Driver.DriverId, rid);
												}
												// The local visit count for rid decides between
												// building every visit from templates and only
												// filling gaps.
												Cursor curv = db.RowQuery("select count(*) from tbVisit where VisitRoute = " + rid);
												int tbvisitsize = curv.getInt(0);
												Log.w("DriverActivity","tbVisitsize:"+tbvisitsize);
												curv.close();

												if (tbvisitsize == 0) {

													// Visual route types insert a row per template whose
													// outlet has a POS material also listed in
													// tbVisualPOSMaterial. Rental types keep outlets
													// with ContractExist = 1; other types take every
													// template of RouteId. All are stamped with rid and
													// today's date.
													if (VisualFlag == 1) {
														db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + currentTimeStamp + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + RouteId).close();
													} else if (RentalFlag == 1) {
														db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + currentTimeStamp + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + RouteId).close();
													} else {
														db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + currentTimeStamp + "',VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId).close();
													}
												} else {

													// Reuses the date part of an existing visit id so
													// that added visits match it: the text after the
													// first "D" of the first visit's id.
													Cursor cursor = db.RowQuery("select VisitId from tbvisit where visitroute = " + rid);

													Log.w("DriverActivity", "Visist id=" + cursor.getString(0));
													String visitDatePart = cursor.getString(0).split("D")[1];
													cursor.close();

													// Walks every template of the selected route; for
													// each one whose id-and-date visit id is absent, it
													// inserts that single template with the same filters
													// as the empty-table case.
													cursor = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbvisittemplate where VisitTemplateRoute = " + RouteId);

													// Add only the template visits that are missing for the existing visit date
													if (cursor.getCount() > 0)
													do {
														// Counting 0 means no visit with this template id
														// and date part exists yet.
														Cursor curs = db.RowQuery("select count(*) from tbvisit where visitid = 'V' ||  " + cursor.getInt(0) + " || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart));

														int c = curs.getInt(0);
														curs.close();
														if(c == 0){

														if (VisualFlag == 1) {
															db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + RouteId +" and VisitTemplateId = " + cursor.getInt(0)).close();
														} else if (RentalFlag == 1) {
															db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + RouteId +" and VisitTemplateId = " + cursor.getInt(0)).close();
														} else {
															db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || " + DatabaseUtils.sqlEscapeString(visitDatePart) + ",VisitTemplateOutlet," + DriverId + ",'" + db.getDateTime("yyyy/MM/dd") + "','','',1,'','','','','','',"+rid+",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId +" and VisitTemplateId = " + cursor.getInt(0)).close();
														}
													}
													} while (cursor.moveToNext());
													cursor.close();
												}

												// On the UI thread: full progress, re-enabled
												// controls, route arrays rebuilt from the same join,
												// and a fresh spinner adapter. The first route again
												// becomes the selection.
												synchandler.post(new Runnable() {
													@Override
													public void run() {
														progressBar.setProgress(100);
														EnableActivity(true);

														AlertDialog.Builder alertbuilder = new AlertDialog.Builder(DriverActivity2.this);
														alertbuilder.setTitle("Sync Completed");
														alertbuilder.setPositiveButton("OK", null);
														Cursor cur = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
														int count = cur.getCount();
														RouteIds = new int[count];
														RouteTypeNames = new String[count];

														if (count > 0) {
															int i = 0;
															do {
																RouteIds[i] = cur.getInt(0);
																RouteTypeNames[i] = cur.getString(1);
																i++;
															}
															while (cur.moveToNext());
															RouteId = RouteIds[0];
															RouteTypeName = RouteTypeNames[0];
															cur.close();
														}

														ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity2.this, android.R.layout.simple_spinner_item, RouteTypeNames);
														adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
														spinner.setAdapter(null);
														spinner.setAdapter(adapter);

														// Success is reported only when every network step
														// kept connectionFlag true and at least one route
														// exists.
														if (connectionhandler.connectionFlag && RouteIds.length > 0)
															alertbuilder.setMessage("Sync has been successfully completed");
														else
															alertbuilder.setMessage("Synchronization failed, please try again..");

														alertbuilder.show();
														if (!connectionhandler.connectionFlag)
															connectionhandler.showErrorMessage();
													}
												});

											}
										}).start();

										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};

						alertbuilder.setMessage("Are you sure you want to Receive the new Data?.").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();

						// Runs right after the confirmation is shown, so the bar is reset before
						// the user answers.
						progressBar.setProgress(0);
					}
				}
			});

			Button startroute_button = (Button) findViewById(R.id.driverstartroute_button3);
			startroute_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean timeAndLanguageOk;
					Intent intent;
					// Uses the system configuration's locale, not this app's resources.
					String language = Resources.getSystem().getConfiguration().locale.getLanguage();

					// Automatic time off (0 is also the default when the setting is missing) or a
					// non-English language shows a warning. Its "Yes" ends the whole process
					// through System.exit(0), and "No" just closes it; the route is not started in
					// either case.
					if ((Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0) || (language.compareTo("en") != 0)) {

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										System.exit(0); //=>now exit App
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						};
						AlertDialog.Builder alertbuilder = new AlertDialog.Builder(DriverActivity2.this);
						alertbuilder.setMessage("Please set the time and date Automatically and make sure the language the phone is English Are you sure you want to continue?").setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
					} else {
						// Both conditions are checked again with a non-short-circuit &.
						// RouteActivity starts for a result with request code 0 only when both
						// hold.
						timeAndLanguageOk = (Settings.System.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) & (language.compareTo("en") == 0);
						if (timeAndLanguageOk) {
							intent = new Intent(v.getContext(), RouteActivity.class);
							startActivityForResult(intent, 0);
						}
					}

				}
			});

			logout_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logging out just closes this screen; no local data is touched.
					finish();
				}
			});

			Button turnoff_button = (Button) findViewById(R.id.driverturnoff_button5);
			turnoff_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears this package's stored default-activity choices so the home intent
					// below can resolve to another home app; then it launches home and closes this
					// screen.
					getPackageManager().clearPackagePreferredActivities(getPackageName());

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}

		// A selection copies the matching array entries into the static selection. Positions line
		// up because each adapter is built from RouteTypeNames, which is filled together with
		// RouteIds.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				RouteId = RouteIds[position];
				RouteTypeName = RouteTypeNames[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Opens its own DbHandler and counts each upload table: a non-zero count sets the flag to 1
	 * and enables send; zero sets it to 0. An exception is swallowed, leaving flags not yet
	 * reached at their earlier values. The final check disables send when all fifteen are zero.
	 */
	private void CheckForFlags() {
		DbHandler db = new DbHandler(DriverActivity2.this);
		try {
			if (db.open()) {
				int countVisitPush = 0;
				int countStockQuantity = 0;
				int countPOSMaterialVisit = 0;
				int countDelivery = 0;
				int countOutletCategoryUpdate = 0;
				int countDeletedPOSMaterial = 0;
				int countNewPOSMaterial = 0;
				int countSales = 0;
				int countDismissSales = 0;
				int countVisibility = 0;
				int countImage = 0;
				int countPOSImage = 0;
				int countComment = 0;
				int countNewOutlet = 0;
				int countRouteWorking = 0;
				int countDeletedOutlet = 0;

				Cursor cur = db.RowQuery("select count(*) from tbVisitPush");
				countVisitPush = cur.getInt(0);
				if (countVisitPush > 0) {
					VisitFlag = 1;
					send_button.setEnabled(true);
				} else
					VisitFlag = 0;

				cur = db.RowQuery("select count(*) from tbStockQuantity");
				countStockQuantity = cur.getInt(0);
				if (countStockQuantity > 0) {
					StockFlag = 1;
					send_button.setEnabled(true);
				} else
					StockFlag = 0;

				cur = db.RowQuery("select count(*) from tbPOSMaterialVisit");
				countPOSMaterialVisit = cur.getInt(0);
				if (countPOSMaterialVisit > 0) {
					POSVisitFlag = 1;
					send_button.setEnabled(true);
				} else
					POSVisitFlag = 0;

				cur = db.RowQuery("select count(*) from tbDelivery");
				countDelivery = cur.getInt(0);
				if (countDelivery > 0) {
					DeliveryFlag = 1;
					send_button.setEnabled(true);
				} else
					DeliveryFlag = 0;

				cur = db.RowQuery("select count(*) from tbOutletCategoryUpdate");
				countOutletCategoryUpdate = cur.getInt(0);
				if (countOutletCategoryUpdate > 0) {
					OutletCategoryFlag = 1;
					send_button.setEnabled(true);
				} else
					OutletCategoryFlag = 0;

				cur = db.RowQuery("select count(*) from tbDeletedPOSMaterial");
				countDeletedPOSMaterial = cur.getInt(0);
				if (countDeletedPOSMaterial > 0) {
					DeletedPOSFlag = 1;
					send_button.setEnabled(true);
				} else
					DeletedPOSFlag = 0;

				cur = db.RowQuery("select count(*) from tbNewPOSMaterial");
				countNewPOSMaterial = cur.getInt(0);
				if (countNewPOSMaterial > 0) {
					NewPOSFlag = 1;
					send_button.setEnabled(true);
				} else
					NewPOSFlag = 0;

				// Sales and dismissed sales share SalesFlag: a row in either table sets it to 1.
				cur = db.RowQuery("select count(*) from tbSales");
				countSales = cur.getInt(0);
				if (countSales > 0)
					countSales = 1;
				cur = db.RowQuery("select count(*) from tbDismissSales");
				countDismissSales = cur.getInt(0);
				if (countDismissSales > 0)
					countDismissSales = 1;
				if (countSales > 0 || countDismissSales > 0) {
					SalesFlag = 1;
					send_button.setEnabled(true);
				} else
					SalesFlag = 0;

				cur = db.RowQuery("select count(*) from tbVisibility");
				countVisibility = cur.getInt(0);
				if (countVisibility > 0) {
					VisibilityFlag = 1;
					send_button.setEnabled(true);
				} else
					VisibilityFlag = 0;

				cur = db.RowQuery("select count(*) from tbImage");
				countImage = cur.getInt(0);
				if (countImage > 0) {
					ImageFlag = 1;
					send_button.setEnabled(true);
				} else
					ImageFlag = 0;

				cur = db.RowQuery("select count(*) from tbPOSImage");
				countPOSImage = cur.getInt(0);
				if (countPOSImage > 0) {
					POSImageFlag = 1;
					send_button.setEnabled(true);
				} else
					POSImageFlag = 0;

				cur = db.RowQuery("select count(*) from tbComment");
				countComment = cur.getInt(0);
				if (countComment > 0) {
					CommentFlag = 1;
					send_button.setEnabled(true);
				} else
					CommentFlag = 0;

				cur = db.RowQuery("select count(*) from tbNewOutlet");
				countNewOutlet = cur.getInt(0);
				if (countNewOutlet > 0) {
					NewOutletFlag = 1;
					send_button.setEnabled(true);
				} else
					NewOutletFlag = 0;

				cur = db.RowQuery("select count(*) from tbRouteWorking");
				countRouteWorking = cur.getInt(0);
				if (countRouteWorking > 0) {
					RouteWorkingFlag = 1;
					send_button.setEnabled(true);
				} else
					RouteWorkingFlag = 0;

				cur = db.RowQuery("select count(*) from tbDeletedOutlet");
				countDeletedOutlet = cur.getInt(0);
				if (countDeletedOutlet > 0) {
					DeletedOutletFlag = 1;
					send_button.setEnabled(true);
				} else
					DeletedOutletFlag = 0;

				cur.close();
			}
		}catch (Exception e){}


		// Disables send only when every one of the fifteen flags is zero; any 1 leaves the enabled
		// state set above.
		if (NewOutletFlag == 0 && CommentFlag == 0 && ImageFlag == 0 && POSImageFlag == 0 && SalesFlag == 0 && VisibilityFlag == 0 && DeletedPOSFlag == 0 && NewPOSFlag == 0 && DeliveryFlag == 0 && OutletCategoryFlag == 0 && POSVisitFlag == 0 && VisitFlag == 0 && StockFlag == 0 && RouteWorkingFlag == 0 && DeletedOutletFlag == 0) {
			send_button.setEnabled(false);
		}
	}


	/**
	 * Looks up the five buttons and the spinner by id each time and toggles them together. It
	 * touches views, so callers on worker threads post it to the main thread.
	 */
	void EnableActivity(boolean enabled) {
		((Button) findViewById(R.id.driversend_button)).setEnabled(enabled);
		((Button) findViewById(R.id.driversynchronize_button2)).setEnabled(enabled);
		((Button) findViewById(R.id.driverstartroute_button3)).setEnabled(enabled);
		((Button) findViewById(R.id.driverlogout_button4)).setEnabled(enabled);
		((Button) findViewById(R.id.driverturnoff_button5)).setEnabled(enabled);
		((Spinner) findViewById(R.id.driver_spinner)).setEnabled(enabled);
	}

	/**
	 * Reloads the route arrays from tbRoute joined with tbRouteType and selects the first route.
	 * Returns false when there are no routes. The adapter update is posted through a Handler on the
	 * main looper, so it reaches the main thread from whichever thread calls this.
	 */
	boolean UpdateSpinner(DbHandler db) {
		Handler handler = new Handler(Looper.getMainLooper());

		// Builds the arrays from the same join as the sync completion: rows (7, "A") and (9, "B")
		// give RouteIds {7, 9} and RouteTypeNames {"A", "B"}, and select 7 with "A".
		Cursor cur = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
		int count = cur.getCount();
		RouteIds = new int[count];
		RouteTypeNames = new String[count];

		boolean hasRoutes = true;

		if (count > 0) {
			int i = 0;
			do {
				RouteIds[i] = cur.getInt(0);
				RouteTypeNames[i] = cur.getString(1);
				i++;
			}
			while (cur.moveToNext());
			RouteId = RouteIds[0];
			RouteTypeName = RouteTypeNames[0];

			handler.post(new Runnable() {
				@Override
				public void run() {
					ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(DriverActivity2.this, android.R.layout.simple_spinner_item, RouteTypeNames);
					spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(spinneradapter);
				}
			});

		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					spinner.setAdapter(null);
				}
			});

			hasRoutes = false;
		}
		cur.close();
		return hasRoutes;
	}

	/**
	 * Refetches route types, then routes for this driver and RouteFinished. Each delete-and-fetch
	 * runs only when its connection check passes, and the method returns this connection handler's
	 * flag.
	 */
	boolean UpdateRouteAndRouteType(DbHandler db) {
		Handler handler = new Handler(Looper.getMainLooper());
		ApiHandler ah = new ApiHandler(DriverActivity2.this);
		ConnectionHandler connectionhandler =  new ConnectionHandler(DriverActivity2.this, handler);

		if (connectionhandler.isConnectionFlagTrueThenReCheck())
		{
			db.DeleteQuery("tbRouteType", null);
			ah.GetAndStoreRouteTypes();
		}
		if (connectionhandler.isConnectionFlagTrueThenReCheck())
		{
			db.DeleteQuery("tbRoute", null);
			ah.GetAndStoreRoutes(DriverId, RouteFinished);
		}

		return connectionhandler.connectionFlag;
	}

	/**
	 * Progress goes from 0 to 100 in steps of 5. The update is posted to the main looper, so it runs
	 * on the main thread whichever thread calls this.
	 */
	void UpdateProgressBar(final int progress) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(progress);
			}
		});
	}

	/**
	 * The back key does nothing here; the screen closes through logout, turn off, the no-routes
	 * dialog, or the exit choice in the settings warning.
	 */
	@Override
	public void onBackPressed() {
	}
}
