/*
 * Ships a prepared SQLite database as an app asset, copies it into the app's database folder when
 * it is not there yet, and then opens it directly into one static connection that every query and
 * write method in the class uses. The expected order is create(), then open(), then any data
 * method; each data method reads the static db without opening it, so calling one before open()
 * succeeds fails. Reader methods map cursor columns by position into model objects, and most catch
 * every exception and return null, an empty or partial list, or a default number. The remaining
 * methods insert or update by pairing column names with values, delete all rows tied to a visit or
 * a new outlet, and copy the whole database file to or from external storage.
 */
package com.quatatra.jti.Horeca.Handler;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.quatatra.jti.Horeca.DataBase.AllPOSMaterial;
import com.quatatra.jti.Horeca.DataBase.BarcodeReason;
import com.quatatra.jti.Horeca.DataBase.Cigarettes;
import com.quatatra.jti.Horeca.DataBase.Deliverable;
import com.quatatra.jti.Horeca.DataBase.Delivery;
import com.quatatra.jti.Horeca.DataBase.District;
import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.DataBase.Governorate;
import com.quatatra.jti.Horeca.DataBase.NewSupplier;
import com.quatatra.jti.Horeca.DataBase.POSMaterialStatus;
import com.quatatra.jti.Horeca.DataBase.StockQuantity;
import com.quatatra.jti.Horeca.DataBase.SubCategory;
import com.quatatra.jti.Horeca.DataBase.SupplierType;
import com.quatatra.jti.Horeca.DataBase.VisitStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DbHandler extends SQLiteOpenHelper {
	/**
	 * Names both the asset that is copied and the file in the database folder, so the two must
	 * stay the same.
	 */
	public static String DB_NAME = "Winston";

	/**
	 * Static, so every instance shares it. It stays empty until a DbHandler(Context) is built, and
	 * create(), open(), ExportDb() and ImportDb() all build their file paths from it.
	 */
	private static String DB_PATH = "";
	/**
	 * Used only to reach the asset manager in copyDataBase(); the four-argument constructor leaves
	 * it null.
	 */
	private Context context;


	/**
	 * Concatenated straight into SQL by the methods below; several queries also name tables as
	 * literals instead of using these fields.
	 */
	private static String TABLE_CATEGORY = "tbSubCategory";
	private static String TABLE_DISTRICT = "tbDistrict";
	private static String TABLE_GOVERNORATE = "tbGovernorate";
	private static String TABLE_OUTLET_CLASS = "tbClass";
	private static String TABLE_BARCODEREASON = "tbBarcodeReason";
	private static String TABLE_DELIVERABLE = "tbDeliverable";
	private static String TABLE_POSMATERIALSTATUS = "tbPOSMaterialStatus";
	private static String TABLE_VISITSTATUS = "tbVisitStatus";
	private static String TABLE_ALLPOSMATERIAL = "tbAllPOSMaterial";
	private static String TABLE_DRIVER = "tbDriver";
	private static String TABLE_PRODUCT = "tbCigarettes";
	private static String TABLE_NEWSUPPLIER = "tbNewSupplier";
	private static String TABLE_SUPPLIERTYPE = "tbSupplierType";
	private static String TABLE_VISIBILITY = "tbVisibility";
	private static String TABLE_DELIVERY = "tbDelivery";
	private static String TABLE_STOCKQUANTITY = "tbStockQuantity";
	private static String TABLE_OUTLET = "tbOutlet";
	private static String TABLE_NEWOUTLET = "tbNewOutlet";
	private static String TABLE_UPDATECATEGORY = "tbOutletCategoryUpdate";
	private static String TABLE_POSMATERIAL = "tbOutletPOSMaterial";
	private static String TABLE_ROUTE = "tbRoute";
	private static String TABLE_ROUTETYPE = "tbRouteType";

	/**
	 * One connection shared by all instances. open() fills it only when it is null, and close() on
	 * any instance closes it for everyone.
	 */
	public static SQLiteDatabase db;

	/**
	 * Sets neither DB_PATH nor context, so create() and the file-copy methods depend on a
	 * DbHandler(Context) having been built earlier.
	 */
	public DbHandler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	/**
	 * Empty because the schema comes from the copied asset; the helper never creates tables
	 * itself.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	/**
	 * Empty, so raising the version passed to super changes no tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	public DbHandler(Context context) {
		super(context, DB_NAME, null, 4);
		// The database is opened directly with SQLiteDatabase.openDatabase, not through the
		// helper, so the path must point at the same file the helper creates under DB_NAME.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.context = context;
	}

	/**
	 * Copies the asset only when checkDataBase() cannot open an existing file.
	 * getReadableDatabase() runs first so the helper creates the database folder and file, close()
	 * releases that handle, and copyDataBase() then overwrites the empty file. A copy failure is
	 * rethrown as an Error, not an IOException, so callers that catch only the declared
	 * IOException will not catch it.
	 */
	public void create() throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			this.getReadableDatabase();
			close();
			try {
				copyDataBase();
			} catch (Exception e) {
				Log.i("kestrel", "create Exception : " + e.toString());
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Keeps any connection that is already open. Otherwise it tries a read-write open, logs the
	 * failure, and returns whether db ended up non-null.
	 */
	private boolean checkAndOpenDataBase() {
		if (db != null)
			return true;
		try {
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			Log.e("Dbhandlar:checkDataBase", "Db Check Failed", e);
		}
		return db != null;
	}

	/**
	 * Tests for existence by opening the file read-only. Any exception, including a missing file,
	 * counts as absent. The probe connection is closed at once so it never competes with the
	 * shared db.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception ex) {
			Log.e("Dbhandlar:checkDataBase", "Db Check Failed", ex);
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	/**
	 * Streams the asset over the target file in 1 KB chunks. read() returns -1 at end of stream,
	 * which ends the loop, and each chunk writes only the length actually read.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Only logs whether the database file exists at DB_PATH + DB_NAME; it changes nothing.
	 */
	public void logDataBaseFileExists() {
		String outFileName = DB_PATH + DB_NAME;
		File f = new File(outFileName);
		if (f.exists()) {
			Log.i("kestrel", "outFileName exists");
		} else {
			Log.i("kestrel", "outFileName Not  exists");
		}
	}

	/**
	 * Reuses an open connection, so repeated calls are cheap. A failed open throws SQLException,
	 * which also covers SQLiteException; db is then reset to null and false is returned, leaving
	 * every data method unable to run.
	 */
	public boolean open() {
		try {
			String myPath = DB_PATH + DB_NAME;
			if (db == null) {
				db = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
			return true;
		} catch (SQLException sqle) {
			db = null;
			return false;
		}
	}

	/**
	 * Closes the shared static connection before the helper's own one, so after this open() must
	 * be called again before any query.
	 */
	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		super.close();
	}

	/**
	 * Returns the current time as year-month-day hour:minute:second in 24-hour form.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// This replaces the default-locale formatter built on the line above. Locale.ENGLISH keeps
		// the digits in ASCII whatever the device's language.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public String getDateTime(String s) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(s, Locale.getDefault());
		dateFormat = new SimpleDateFormat(s, Locale.ENGLISH);
		Date date = new Date();
		String r=dateFormat.format(date);
		Log.d("heron", r);
		return r;
	}

	/**
	 * Leaves the cursor on its first row, so callers can read columns right away once getCount() >
	 * 0, and they must do so before calling moveToNext(). The caller owns the cursor and must
	 * close it.
	 */
	public Cursor RowQuery(String query, String[] args) {
		Cursor cursor = db.rawQuery(query, args);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor RowQuery(String query) {
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();

		return cursor;
	}

	/**
	 * columns[i] is paired with values[i], so values must be at least as long as columns. The
	 * where part is a single equality on one column with a bound value. Returns the number of rows
	 * changed; the initial -1 is always replaced by the update's result.
	 */
	public int update(String table_name, String[] columns, String[] values,
			String where_column, String where_value) {
		
		int rowaffected = -1;
		ContentValues v = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			v.put(columns[i], values[i]);
		}
		rowaffected = db.update(table_name, v, where_column + " = ?",
				new String[] { where_value });
		return rowaffected;
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row.
	 */
	public long InsertQuery(String table, ContentValues values) {
		return db.insert(table, null, values);

	}

	/**
	 * Same index pairing as update(). A null entry in values is stored as SQL NULL.
	 */
	public long InsertQuery(String table, String[] columns, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++)
			cv.put(columns[i], values[i]);
		return db.insert(table, null, cv);

	}

	/**
	 * The query is a raw WHERE clause with no bound arguments. A null clause deletes every row,
	 * and the return value is the number of rows removed.
	 */
	public long DeleteQuery(String table_name, String query) {
		return db.delete(table_name, query, null);
	}

	public long DeleteQueryWithArg(String table_name, String query,
			String[] args) {
		return db.delete(table_name, query, args);
	}

	/**
	 * Removes every row but keeps the table and its schema.
	 */
	public void DeleteTable(String table_name) {
		db.execSQL("delete from " + table_name);
	}

	/**
	 * Matches an active driver by bound username and password and returns null when none is found.
	 * The 22 columns are read by position in the Driver constructor's order. Column 14 becomes a
	 * boolean only when it equals 1. The Integer.parseInt calls throw NumberFormatException to the
	 * caller if one of those columns is null or not numeric, because nothing here catches it.
	 */
	public Driver getDriver(String user, String pass) {
		String selectQuery = "SELECT * FROM " + TABLE_DRIVER
				+ " where DriverIsActive=1 and DriverUsername=?"
				+ " and DriverPassword=?;";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(user), String.valueOf(pass) });
		Driver c = null;
		if (cursor.moveToFirst()) {
			c = new Driver(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), Integer.parseInt(cursor.getString(6)),
					Integer.parseInt(cursor.getString(7)), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getString(13),
					cursor.getInt(14) == 1,
					cursor.getString(15), cursor.getString(16),
					cursor.getString(17), Integer.parseInt(cursor.getString(18)),
					Integer.parseInt(cursor.getString(19)),
					Integer.parseInt(cursor.getString(20)),
					Integer.parseInt(cursor.getString(21)));
		}

		cursor.close();
		return c;
	}

	/**
	 * Same column mapping as getDriver(). The int id is concatenated into the SQL, and only active
	 * drivers match.
	 */
	public Driver getDriverById(int DriverId) {
		String selectQuery = "SELECT * FROM " + TABLE_DRIVER
				+ " where DriverIsActive=1 and DriverId=" + DriverId;
		Cursor cursor = db.rawQuery(selectQuery, null);
		Driver c = null;
		if (cursor.moveToFirst()) {
			c = new Driver(Integer.parseInt(cursor.getString(0)),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), Integer.parseInt(cursor.getString(6)),
					Integer.parseInt(cursor.getString(7)), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getString(12),
					cursor.getString(13),
					cursor.getInt(14) == 1,
					cursor.getString(15), cursor.getString(16),
					cursor.getString(17), Integer.parseInt(cursor.getString(18)),
					Integer.parseInt(cursor.getString(19)),
					Integer.parseInt(cursor.getString(20)),
					Integer.parseInt(cursor.getString(21)));
		}
		cursor.close();
		return c;
	}

	/**
	 * Lists material rows newest code first, ordered by POSMaterialCode descending. A failure
	 * before the list is made returns null; a failure mid-loop keeps only the rows read so far.
	 */
	public List<AllPOSMaterial> AllPOSMaterials() {
		List<AllPOSMaterial> lPOSMaterial = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_ALLPOSMATERIAL
					+ " order by POSMaterialCode desc";
			Cursor cursor = db.rawQuery(selectQuery, null);
			lPOSMaterial = new LinkedList<AllPOSMaterial>();
			if (cursor.moveToFirst()) {
				do {
					AllPOSMaterial c = new AllPOSMaterial(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getInt(3));
					lPOSMaterial.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}

		return lPOSMaterial;
	}

	/**
	 * where is a raw SQL fragment inserted after WHERE. An empty string selects every product, and
	 * a null throws inside the try, so the method returns null. Either way the rows are sorted by
	 * company, then code.
	 */
	public List<Cigarettes> getProducts(String where) {
		List<Cigarettes> product = null;
		try {
			String query = "";
			if (where.length() == 0)
				query = "SELECT * FROM " + TABLE_PRODUCT
						+ "  order by CigarettesCompany, CigarettesCode";
			else
				query = "SELECT * FROM " + TABLE_PRODUCT + " where " + where
						+ "  order by CigarettesCompany, CigarettesCode";
			Cursor cursor = db.rawQuery(query, null);
			product = new LinkedList<Cigarettes>();
			if (cursor.moveToFirst()) {
				do {
					Cigarettes c;
					c = new Cigarettes(Integer.parseInt(cursor.getString(0)),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3),
							Integer.parseInt(cursor.getString(4)));
					product.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {

		}
		return product;
	}

	/**
	 * A failed query leaves null, and a parse error keeps only the rows read before it; callers
	 * must handle null as well as an empty list.
	 */
	public List<VisitStatus> getVisitStatus() {
		List<VisitStatus> VisitStatus = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_VISITSTATUS;
			Cursor cursor = db.rawQuery(selectQuery, null);
			VisitStatus = new LinkedList<VisitStatus>();
			if (cursor.moveToFirst()) {
				do {
					VisitStatus c = new VisitStatus(Integer.parseInt(cursor
							.getString(0)), cursor.getString(1), Integer
							.parseInt(cursor.getString(2)));
					VisitStatus.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return VisitStatus;
	}

	/**
	 * Two columns per row: the id, parsed from text, and the reason text. Failures behave as in
	 * getVisitStatus().
	 */
	public List<BarcodeReason> getBarcodeReason() {
		List<BarcodeReason> BarcodeReason = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_BARCODEREASON;
			Cursor cursor = db.rawQuery(selectQuery, null);
			BarcodeReason = new LinkedList<BarcodeReason>();
			if (cursor.moveToFirst()) {
				do {
					BarcodeReason c = new BarcodeReason(Integer.parseInt(cursor
							.getString(0)), cursor.getString(1));
					BarcodeReason.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return BarcodeReason;
	}

	/**
	 * Same two-column shape and null or partial-list behaviour as getBarcodeReason().
	 */
	public List<Deliverable> getDeliverable() {
		List<Deliverable> Deliverable = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_DELIVERABLE;
			Cursor cursor = db.rawQuery(selectQuery, null);
			Deliverable = new LinkedList<Deliverable>();
			if (cursor.moveToFirst()) {
				do {
					Deliverable c = new Deliverable(Integer.parseInt(cursor
							.getString(0)), cursor.getString(1));
					Deliverable.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return Deliverable;
	}

	/**
	 * Same two-column shape and null or partial-list behaviour as getBarcodeReason().
	 */
	public List<POSMaterialStatus> getPOSMaterialStatus() {
		List<POSMaterialStatus> POSMaterialStatus = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_POSMATERIALSTATUS;
			Cursor cursor = db.rawQuery(selectQuery, null);
			POSMaterialStatus = new LinkedList<POSMaterialStatus>();
			if (cursor.moveToFirst()) {
				do {
					POSMaterialStatus c = new POSMaterialStatus(Integer
							.parseInt(cursor.getString(0)), cursor.getString(1));
					POSMaterialStatus.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return POSMaterialStatus;
	}

	/**
	 * The list is created before the try, so a failure returns an empty or partial list, never
	 * null.
	 */
	public List<District> getDistrict(int Gove_ID) {
		List<District> District = new ArrayList<District>();
		try {
			String query = "SELECT * FROM " + TABLE_DISTRICT
					+ " where GovernorateId=" + Gove_ID;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					District c = new District(cursor.getInt(0),
							cursor.getString(1), cursor.getInt(2));
					District.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {

		}
		return District;
	}

	/**
	 * With SELECT * over a join, SQLite lists tbGovernorate's columns first, so positions 0–2 are
	 * the governorate's own fields and the link table's columns that follow are ignored. Only
	 * governorates linked to the driver are returned, and a failure returns an empty or partial
	 * list.
	 */
	public List<Governorate> getGovernorate(int DriverId) {
		List<Governorate> Governoratelist = new ArrayList<Governorate>();
		try {
			String query = "SELECT * FROM tbGovernorate g , tbGovernorateWithDriver gd where gd.DriverId="
					+ DriverId + " and gd.GovernorateId=g.GovernorateId;";
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					Governorate c = new Governorate(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2));
					Governoratelist.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {

		}
		return Governoratelist;
	}

	/**
	 * Four columns are read. Columns 0 and 3 are parsed as ints, so a non-numeric value ends the
	 * loop and returns the rows read so far.
	 */
	public List<SubCategory> getCategories() {
		List<SubCategory> Category = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_CATEGORY;
			Cursor cursor = db.rawQuery(selectQuery, null);
			Category = new LinkedList<SubCategory>();
			if (cursor.moveToFirst()) {
				do {
					SubCategory c = new SubCategory(Integer.parseInt(cursor
							.getString(0)), cursor.getString(1),
							cursor.getString(2),
							Integer.parseInt(cursor.getString(3)));
					Category.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return Category;
	}

	/**
	 * Written with its full package name because the model class is called Class, which would
	 * otherwise clash with java.lang.Class.
	 */
	public List<com.quatatra.jti.Horeca.DataBase.Class> getClasses() {
		List<com.quatatra.jti.Horeca.DataBase.Class> Class = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_OUTLET_CLASS;
			Cursor cursor = db.rawQuery(selectQuery, null);
			Class = new LinkedList<com.quatatra.jti.Horeca.DataBase.Class>();
			if (cursor.moveToFirst()) {
				do {
					com.quatatra.jti.Horeca.DataBase.Class c = new com.quatatra.jti.Horeca.DataBase.Class(
							Integer.parseInt(cursor.getString(0)),
							cursor.getString(1));
					Class.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return Class;
	}

	/**
	 * Same two-column shape and null or partial-list behaviour as getBarcodeReason().
	 */
	public List<SupplierType> getSupplierTypes() {
		List<SupplierType> SupplierTypes = null;
		try {
			String selectQuery = "SELECT * FROM " + TABLE_SUPPLIERTYPE;
			Cursor cursor = db.rawQuery(selectQuery, null);
			SupplierTypes = new LinkedList<SupplierType>();
			if (cursor.moveToFirst()) {
				do {
					SupplierType c = new SupplierType(Integer.parseInt(cursor
							.getString(0)), cursor.getString(1));
					SupplierTypes.add(c);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return SupplierTypes;
	}

	/**
	 * Collects supplier ids linked to the contractor and to the outlet, then loads those suppliers
	 * in one IN query with one placeholder per id. For example, two contractor links and one
	 * outlet link build "(?,?,?," which is trimmed to "(?,?,?)" and bound to three ids. An id
	 * linked both ways appears twice, which IN accepts. With no links at all, an empty list is
	 * returned.
	 */
	public List<NewSupplier> getSuppliersList(String OutletId,
			String ContractorId) {
			List<NewSupplier> Supplier = new ArrayList<>();
		List<String> IDsList = new ArrayList<>();
		try {
			String listQuery = "";
			Cursor cursor = RowQuery("select SupplierId from tbNewContractorSupplier where ContractorId=?",
					new String[] { String.valueOf(ContractorId) });
			Cursor cursor2 = RowQuery("select SupplierId from tbNewOutletSupplier where OutletId=?",
					new String[] { String.valueOf(OutletId) });
			if (cursor.getCount() == 0 && cursor2.getCount() == 0) {
				return Supplier;
			} else {
				listQuery += "(";
				if (cursor.getCount() != 0) {
					// A do-while is used because RowQuery already sits on the first row, so that
					// row is read before the cursor advances.
					do {
						IDsList.add(String.valueOf(cursor.getString(0)));
						listQuery += "?,";
					} while (cursor.moveToNext());
				}

				if (cursor2.getCount() != 0) {
					do {
						IDsList.add(String.valueOf(cursor2.getString(0)));
						listQuery += "?,";
					} while (cursor2.moveToNext());
				}
				cursor.close();
				cursor2.close();
			}

			if (IDsList.size() == 0) {
				return Supplier;
			}

			// Drops the trailing comma left by the last "?," so the list parses.
			listQuery = listQuery.substring(0, listQuery.length() - 1);
			listQuery += ")";

			String query = "SELECT * FROM " + TABLE_NEWSUPPLIER
					+ " where NewSupplierId in " + listQuery;
			Cursor supplierCursor = db.rawQuery(query,
					IDsList.toArray(new String[IDsList.size()]));
			Supplier = new ArrayList<NewSupplier>();
			if (supplierCursor.moveToFirst()) {
				do {
					String NewSupplierId = supplierCursor.getString(0);
					String NewSupplierName = supplierCursor.getString(1);
					int SupplierTypeId = supplierCursor.getInt(2);
					String Phone = supplierCursor.getString(3);
					String Company = supplierCursor.getString(4);
					String Address = supplierCursor.getString(5);

					Supplier.add(new NewSupplier(NewSupplierId,
							NewSupplierName, SupplierTypeId, Phone, Company,
							Address));
				} while (supplierCursor.moveToNext());
			}
			supplierCursor.close();
		} catch (Exception ex) {

		}
		return Supplier;
	}

	/**
	 * Instore picks the VisibilityIn column; otherwise VisibilityOut is used. The visit id is
	 * bound and the product id concatenated. Only the first matching row is read, and no row or
	 * any failure gives 0.
	 */
	public int getVisibilityAmount(int Cigarette_ID, String VID, boolean Instore) {
		int result = 0;
		String field = "VisibilityIn";

		try {
			if (Instore) {
				field = "SELECT VisibilityIn FROM " + TABLE_VISIBILITY;
			} else {
				field = "SELECT VisibilityOut FROM " + TABLE_VISIBILITY;
			}

			String query = field + " where VisibilityVisit=?"
					+ " and VisibilityProduct=" + Cigarette_ID + ";";
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(VID) });
			if (cursor.moveToFirst()) {
				result = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Returns the first matching DeliveryAmount, or 0 when there is no row or the read fails.
	 */
	public int getDeleverableAmount(int Deleverable_ID, String VID) {
		int result = 0;

		try {
			String query = "SELECT DeliveryAmount FROM " + TABLE_DELIVERY
					+ " where DeliveryDeliverable=?"
					+ " and DeliveryVisit=?;";
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(Deleverable_ID),
							String.valueOf(VID) });
			if (cursor.moveToFirst()) {
				result = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * The 22 placeholders follow the table's column order, which must match the order of the args
	 * array. The boolean is stored as 1 or 0. Any SQL error is caught and ignored, so the caller
	 * cannot tell whether the row was written.
	 */
	public void InsertDriver(Driver d) {
		try {
			String query = "INSERT INTO "
					+ TABLE_DRIVER
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			String[] args = { String.valueOf(d.DriverId),
					String.valueOf(d.DriverName),
					String.valueOf(d.DriverFatherName),
					String.valueOf(d.DriverMotherName),
					String.valueOf(d.DriverUsername),
					String.valueOf(d.DriverPassword),
					String.valueOf(d.DriverZone),
					String.valueOf(d.DriverCar),
					String.valueOf(d.DriverLicenseNumber),
					String.valueOf(d.DriverPhone),
					String.valueOf(d.DriverCellPhone),
					String.valueOf(d.DriverAddress),
					String.valueOf(d.DriverBlood),
					String.valueOf(d.DriverBirthDate),
					String.valueOf(d.DriverIsActive ? 1 : 0),
					String.valueOf(d.DriverEndDate),
					String.valueOf(d.DriverGender),
					String.valueOf(d.DriverEducation),
					String.valueOf(d.DriverShirtSize),
					String.valueOf(d.DriverPantSize),
					String.valueOf(d.DriverOvercoatsize),
					String.valueOf(d.DriverShoeSize) };
			db.execSQL(query, args);
		} catch (Exception ex) {
		}
	}

	/**
	 * Always inserts a new row and never updates an existing one. getDeleverableAmount() reads
	 * only the first match, so further rows for the same visit and deliverable are not seen there.
	 * The insert result is discarded.
	 */
	public void setDeleverableAmount(Delivery deliver) {
		try {
			String[] columns = { "DeliveryId", "DeliveryDeliverable",
					"DeliveryOutlet", "DeliveryVisit", "DeliveryAmount" };
			String[] arguments = { deliver.DeliveryId,
					String.valueOf(deliver.DeliveryDeliverable),
					String.valueOf(deliver.DeliveryOutlet),
					deliver.DeliveryVisit,
					String.valueOf(deliver.DeliveryAmount) };
			InsertQuery(TABLE_DELIVERY, columns, arguments);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts at -1, unlike the visibility and delivery readers' 0, so "no stock row" stays
	 * distinct from a recorded amount of zero.
	 */
	public int getStockAmount(int product, String visit) {
		int amount = -1;
		try {
			String query = "SELECT StockQuantityAmount FROM "
					+ TABLE_STOCKQUANTITY + " where StockQuantityCigarette="
					+ product + " and StockQuantityVisit=?;";
			Cursor cursor = db.rawQuery(query,
					new String[] { String.valueOf(visit) });
			if (cursor.moveToFirst()) {
				amount = Integer.parseInt(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception er) {

		}

		return amount;
	}

	/**
	 * Inserts one row per call with the same column-value pairing as InsertQuery; a rejected
	 * insert only returns -1, which is ignored here.
	 */
	public void setStockAmount(StockQuantity stock) {
		try {
			String[] columns = { "StockQuantityId", "StockQuantityVisit",
					"StockQuantityCigarette", "StockQuantityAmount",
					"StockQuantityComment" };
			String[] arguments = { stock.StockQuantityId,
					stock.StockQuantityVisit,
					String.valueOf(stock.StockQuantityCigarette),
					String.valueOf(stock.StockQuantityAmount),
					stock.StockQuantityComment };
			InsertQuery(TABLE_STOCKQUANTITY, columns, arguments);
		} catch (Exception er) {
		}
	}

	/**
	 * True only when the outlet's NewOutletContractor column is exactly 1; a missing outlet row
	 * leaves ans at 0 and gives false.
	 */
	public boolean hasContractor(String OutletId) {
		boolean result = false;
		int ans = 0;
		Cursor cursor = RowQuery("select NewOutletContractor from tbNewOutlet where NewOutletId=?",
				new String[] { String.valueOf(OutletId) });
		if (cursor.getCount() > 0) {
			ans = cursor.getInt(0);
		}
		if (ans == 1)
			result = true;
		cursor.close();
		return result;
	}

	/**
	 * Returns the first linked contractor id, or an empty string when the outlet has none.
	 */
	public String getContractor(String OutletId) {
		String result = "";
		Cursor cursor = RowQuery("select ContractorId from tbNewOutletContractor where OutletId=?",
				new String[] { String.valueOf(OutletId) });
		if (cursor.getCount() > 0) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * True only when the outlet has neither a supplier link nor a contractor link.
	 */
	public boolean shouldHaveContractor(String OutletId){
		boolean result = true;
		Cursor cursor = RowQuery("select SupplierId from tbNewOutletSupplier where OutletId=?",
				new String[] { String.valueOf(OutletId) });
		Cursor cursor2 = RowQuery("select ContractorId from tbNewOutletContractor where OutletId=?",
				new String[] { String.valueOf(OutletId) });
		
		if (cursor2.getCount() > 0 || cursor.getCount() > 0) {
			result = false;
		}
		cursor2.close();
		cursor.close();
		
		return result;
	}

	/**
	 * Clears the same seven visit-detail tables that deleteVisit() uses, removing rows whose visit
	 * reference is SQL NULL or the text 'null' or 'NULL'. tbVisibility also drops ids ending in
	 * "null"; SQLite's LIKE ignores ASCII case by default, so a "NULL" ending matches too.
	 */
	public void deleteNullVisit() {
		DeleteQuery("tbDismissSales",
				"DismissSalesVisit is null or DismissSalesVisit='null' or DismissSalesVisit='NULL'");
		DeleteQuery("tbDelivery",
				"DeliveryVisit is null or DeliveryVisit='null' or  DeliveryVisit='NULL'");
		DeleteQuery("tbPOSImage",
				"VisitId is null or VisitId='null' or VisitId='NULL'");
		DeleteQuery("tbPOSMaterialVisit",
				"POSMaterialVisitVisit is null or POSMaterialVisitVisit='NULL' or POSMaterialVisitVisit='null'");
		DeleteQuery("tbStockQuantity",
				"StockQuantityVisit is null or StockQuantityVisit = 'NULL' or StockQuantityVisit='null'");
		DeleteQuery("tbVisibility",
				"VisibilityId like '%null' or VisibilityId is null or VisibilityId='NULL' or VisibilityId='null'");
		DeleteQuery("tbSales",
				"SalesVisit is null or SalesVisit='null' or SalesVisit='NULL'");
	}

	public void deleteNewOutletData(String OutletId) {
		// Read first, because the contractor link row that holds this id is deleted just below.
		String ContractorId = getContractor(OutletId);

		String[] contractorArgs = new String[] { String.valueOf(ContractorId) };
		String[] outletArgs = new String[] { String.valueOf(OutletId) };

		DeleteQueryWithArg("tbNewContractor", "NewContractorId = ?",
				contractorArgs);
		// This link row is matched by ContractorId, not by OutletId.
		DeleteQueryWithArg("tbNewOutletContractor", "ContractorId = ?",
				contractorArgs);

		List<String> array = new ArrayList<String>();
		Cursor cursor = RowQuery("select SupplierId from tbNewContractorSupplier where ContractorId=?",
				contractorArgs);
		Cursor cursor2 = RowQuery("select SupplierId from tbNewOutletSupplier where OutletId=?",
				outletArgs);

		// RowQuery already moved to the first row, so read it before advancing
		if (cursor.getCount() > 0) {
			do {
				array.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		if (cursor2.getCount() > 0) {
			do {
				array.add(cursor2.getString(0));
			} while (cursor2.moveToNext());
		}
		cursor.close();
		cursor2.close();

		// Link rows are removed only after their supplier ids are saved, since those links are the
		// only way to find the suppliers to delete.
		DeleteQueryWithArg("tbNewContractorSupplier", "ContractorId = ?",
				contractorArgs);
		DeleteQueryWithArg("tbNewOutletSupplier", "OutletId = ?", outletArgs);
		// One delete per saved id; a duplicate id simply matches nothing the second time.
		for (String item : array) {
			DeleteQueryWithArg("tbNewSupplier", "NewSupplierId = ?",
					new String[] { String.valueOf(item) });
		}
	}

	/**
	 * Deletes every row bound to the visit id in the seven visit-detail tables. The final
	 * statement is not limited to this visit: it removes new POS material for every outlet that
	 * has any visit whose VisitStatus is not 1 or whose VisitVisited is not 1.
	 */
	public void deleteVisit(String VisitId) {
		String[] visitArgs = new String[] { String.valueOf(VisitId) };
		DeleteQueryWithArg("tbDismissSales", "DismissSalesVisit = ?", visitArgs);
		DeleteQueryWithArg("tbDelivery", "DeliveryVisit = ?", visitArgs);
		DeleteQueryWithArg("tbPOSImage", "VisitId = ?", visitArgs);
		DeleteQueryWithArg("tbPOSMaterialVisit", "POSMaterialVisitVisit = ?",
				visitArgs);
		DeleteQueryWithArg("tbStockQuantity", "StockQuantityVisit = ?", visitArgs);
		DeleteQueryWithArg("tbVisibility", "VisibilityVisit = ?", visitArgs);
		DeleteQueryWithArg("tbSales", "SalesVisit = ?", visitArgs);
		DeleteQuery(
				"tbNewPOSMaterial",
				"NewOutletPOSMaterialId in (select NewOutletPOSMaterialId from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and (VisitStatus!=1 or VisitVisited!=1))");
	}

	/**
	 * Joins the non-null values of the cursor's current row, each followed by ", ". Nulls are
	 * skipped, so values 5, null, "a" give "5, a, ". The cursor must already be on a row.
	 */
	public String getRowToString(Cursor c) {
		String s = "";
		String[] arc = c.getColumnNames();
		for (int i = 0; i < arc.length; i++) {
			if (c.getString(c.getColumnIndex(arc[i])) != null) {
				s += c.getString(c.getColumnIndex(arc[i])) + ", ";
			}
		}
		return s;
	}

	/**
	 * False only when count(*) returns 0.
	 */
	public boolean isTableNotEmpty(String tableName) {
		if (sizeOfTable(tableName) == 0)
			return false;
		else
			return true;
	}

	/**
	 * count(*) always returns exactly one row, and RowQuery has already moved to it, so getInt(0)
	 * is valid at once. The table name is concatenated into the SQL.
	 */
	public int sizeOfTable(String tableName) {
		Cursor c = RowQuery("select count(*) from " + tableName);
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Copies the database file to JTI/DataBases/Export/<timestamp>.db under external storage and
	 * returns that relative path. It returns "" only when the source file is missing. When storage
	 * is not writable or an IOException occurs, it still returns the path, so a non-empty result
	 * does not confirm a copy.
	 */
	@SuppressLint("SdCardPath")
	public String ExportDb() {
		String fileName = getDateTime("yyyyMMddHHmmss") + ".db";
		try {

			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				// DB_PATH already ends with "/", so this path has a double slash, which
				// java.io.File normalizes.
				String currentDBPath = DB_PATH + "/" + DB_NAME;
				File currentDB = new File(currentDBPath);
				File newFile = new File(sd, "JTI/DataBases/Export/" + fileName);
				if (newFile.exists()) {
					// The stamp is read again, so a clash within the same second moves on to the
					// "(1)" name and then the "(2)" name.
					fileName = getDateTime("yyyyMMddHHmmss") + "(1).db";
					newFile = new File(sd, "JTI/DataBases/Export/" + fileName);
					if (newFile.exists()) {
						fileName = getDateTime("yyyyMMddHHmmss") + "(2).db";
						newFile = new File(sd, "JTI/DataBases/Export/"
								+ fileName);
					}
				}

				if (currentDB.exists()) {

					// Creates the JTI/DataBases/Export folders when they are missing.
					newFile.getParentFile().mkdirs();
					InputStream in = new FileInputStream(currentDB);
					OutputStream out = new FileOutputStream(newFile);

					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}

					in.close();
					out.flush();
					out.close();
				} else {
					return "";
				}
			}
		} catch (IOException e) {
			Log.w("Dbhandler:Dbexport", e.getMessage());
		}
		return "JTI/DataBases/Export/" + fileName;
	}

	@SuppressLint("SdCardPath")
	public void ImportDb(String filePath) throws IOException {

		File sd = Environment.getExternalStorageDirectory();

		if (sd.canWrite()) {
			File backupDB = new File(sd, filePath);
			File currentDB = new File(DB_PATH + "/" + DB_NAME);
			// The backup is opened first, so a backup that cannot be read leaves the database as
			// it is. The shared connection is closed before the file is deleted and replaced, so
			// no open handle points at the old file; open() must be called afterwards.
			InputStream in = new FileInputStream(backupDB);
			if (currentDB.exists()) {
				close();
				currentDB.delete();
			}

			// Writes the backup's bytes into a fresh file at the database path in 1 KB chunks,
			// ending at end of stream.
			OutputStream out = new FileOutputStream(currentDB);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			in.close();
			out.flush();
			out.close();
		}
	}
}
