/*
 * Admin screen that edits the stored server address, backs up and restores the local database, and
 * picks the driver for this device. On create it fills the address fields from the ServerAddress
 * table and starts LoadDrivers, which fetches drivers from the API on a worker thread and fills
 * the spinner with their names. Saving a valid address rewrites ServerAddress, points
 * GlobalOptionsHandler.PublicIP and ApiHandler.publicIp at it and reloads the drivers. The sync
 * button copies the selected driver into tbDriver and opens LoginActivity.
 */
package com.quatatra.jti.Horeca;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.Handler.ApiHandler;
import com.quatatra.jti.Horeca.Handler.ConnectionHandler;
import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;
import com.quatatra.jti.Horeca.Handler.JsonHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AdminActivity extends MainActivity {

    /**
     * LoadDrivers fills this in the same order as the spinner's names, so a spinner position
     * indexes straight into this list.
     */
    List<Driver> Drivers = new ArrayList<Driver>();
    JsonHandler jh = new JsonHandler();
    boolean syncflag = false;

    /**
     * Leaving this empty ignores the back key; the admin back button is one way out, and it
     * returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
    }

    Spinner spinner;
    Button sync_button;
    DbHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        spinner = (Spinner) findViewById(R.id.spinner);
        EditText ip = (EditText) findViewById(R.id.adminip_edittext);
        EditText port = (EditText) findViewById(R.id.adminport_edittext);
        DbHandler dbHandler = new DbHandler(getApplicationContext());
        if (dbHandler.open()) {
            // Reads the first column as the IP and the second as the port; the fields stay empty
            // if the database doesn't open.
            Cursor cursor = dbHandler.RowQuery("select * from ServerAddress;");
            String storedIp = cursor.getString(0);
            String storedport = cursor.getString(1);
            // A stored port of 704 is shown as 714; only the text field changes, and the table
            // keeps 704 until the address is saved again.
            if (storedport.equals("704"))
                storedport = "714";
            ip.setText(storedIp);
            port.setText(storedport);

            cursor.close();
        }
        // Uses whatever ApiHandler.publicIp currently holds; the spinner stays empty until the
        // worker thread posts the list.
        LoadDrivers();
        Button adminback_button = (Button) findViewById(R.id.adminback_button2);
        adminback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Button admindbchangeip_button = (Button) findViewById(R.id.admindbchangeip_button);
        admindbchangeip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHandler dbHandler = new DbHandler(view.getContext());
                if (dbHandler.open()) {
                    String formatedIp = "";
                    String Ip = String.valueOf(((EditText) findViewById(R.id.adminip_edittext)).getText());
                    int port;
                    try {
                        port = Integer.parseInt(String.valueOf(((EditText) findViewById(R.id.adminport_edittext)).getText()));
                    } catch (NumberFormatException e) {
                        port = -1; // an empty or non-number port gets the port message below
                    }
                    String ipPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
                    Pattern pattern = Pattern.compile(ipPattern);

                    if (pattern.matcher(Ip).matches()) {
                        formatedIp = Ip;
                    } else {
                        Toast.makeText(AdminActivity.this, "Ip in Wrong Form", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Port 0 passes; a value like 70000 stops here before anything is written, so
                    // the old address stays.
                    if (port < 0 || port > 65535) {
                        Toast.makeText(AdminActivity.this, "Port Should be between 0 and 65535", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String[] columns = {"Ip", "Port"};
                    String[] values = {formatedIp, String.valueOf(port)};
                    // Clearing the table first keeps it at one row, which onCreate reads back as
                    // the current address.
                    dbHandler.DeleteQuery("ServerAddress", null);
                    if (dbHandler.InsertQuery("ServerAddress", columns, values) == 1) {
                        GlobalOptionsHandler.PublicIP = "http://" + formatedIp + ":" + port;
                        ApiHandler.publicIp = GlobalOptionsHandler.PublicIP + "/api/Main/";
                        Toast.makeText(AdminActivity.this, "Server Address has been changed successfully",Toast.LENGTH_LONG).show();
                        LoadDrivers();
                    }
                }
            }
        });
        Button admindbexport_button = (Button) findViewById(R.id.admindbexport_button);
        admindbexport_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHandler db = new DbHandler(view.getContext());
                // ExportDb returns the backup path, which is only shown to the user.
                String path = db.ExportDb();
                Toast.makeText(AdminActivity.this, "DB Backup Location:\n" + path, Toast.LENGTH_LONG).show();
            }
        });

        Button admindbimport_button = (Button) findViewById(R.id.admindbimport_button);
        admindbimport_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DbHandler db = new DbHandler(view.getContext());
                try {

                    // The path is relative to external storage, JTI/DataBases/Import/ plus the
                    // app's own database name and .db.
                    String ImportFilePath = "JTI" + "/" + "DataBases" + "/" + "Import" + "/" + db.DB_NAME + ".db";
                    File f = new File(Environment.getExternalStorageDirectory(), ImportFilePath);

                    if (!f.exists()) {
                        Toast.makeText(AdminActivity.this, "DB to import doesn't exist in " + ImportFilePath, Toast.LENGTH_LONG).show();
                        return;
                    }
                    db.ImportDb(ImportFilePath);
                    // The source file is removed after a successful import, so a second press
                    // reports that no file exists; an exception skips the delete and shows its
                    // message.
                    f.delete();
                    Toast.makeText(AdminActivity.this, "DB Import Success", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(AdminActivity.this, "DB Import Failed Error Message:\n" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        sync_button = (Button) findViewById(R.id.button);
        sync_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No adapter means LoadDrivers has not posted a list yet or found no connection,
                // so there is no selection to copy.
                if (spinner.getAdapter() == null)
                    return;
                DbHandler myDb = new DbHandler(getApplicationContext());
                if (myDb.open()) {
                    // Emptying tbDriver first leaves only what is inserted below; each
                    // ContentValues key is a tbDriver column named after the Driver field it
                    // takes.
                    myDb.DeleteQuery("tbDriver", null);
                    Driver d = Drivers.get(spinner.getSelectedItemPosition());
                    ContentValues cv = new ContentValues();
                    cv.put("DriverId", d.DriverId);
                    cv.put("DriverName", d.DriverName);
                    cv.put("DriverFatherName", d.DriverFatherName);
                    cv.put("DriverMotherName", d.DriverMotherName);
                    cv.put("DriverUsername", d.DriverUsername);
                    cv.put("DriverPassword", d.DriverPassword);
                    cv.put("DriverZone", d.DriverZone);
                    cv.put("DriverCar", d.DriverCar);
                    cv.put("DriverLicenseNumber", d.DriverLicenseNumber);
                    cv.put("DriverPhone", d.DriverPhone);
                    cv.put("DriverCellPhone", d.DriverCellPhone);
                    cv.put("DriverAddress", d.DriverAddress);
                    cv.put("DriverBlood", d.DriverBlood);
                    cv.put("DriverBirthDate", d.DriverBirthDate);
                    cv.put("DriverIsActive", d.DriverIsActive);
                    cv.put("DriverEndDate", d.DriverEndDate);
                    cv.put("DriverGender", d.DriverGender);
                    cv.put("DriverEducation", d.DriverEducation);
                    cv.put("DriverShirtSize", d.DriverShirtSize);
                    cv.put("DriverPantSize", d.DriverPantSize);
                    cv.put("DriverOvercoatsize", d.DriverOvercoatsize);
                    cv.put("DriverShoeSize", d.DriverShoeSize);

                    myDb.InsertDriver(Drivers.get(spinner.getSelectedItemPosition()));
                    myDb.InsertQuery("tbDriver", cv);
                    Toast.makeText(AdminActivity.this, d.DriverName + " is added successfully", Toast.LENGTH_LONG).show();
                }
                // Login opens whether or not the database opened; if LoginActivity is already in
                // the stack, CLEAR_TOP closes the screens above it.
                Intent intent = new Intent(AdminActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //For clear activity stack
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });

    }


    /**
     * Clearing the spinner first makes the sync button do nothing while loading; the network work
     * runs on a new thread, and only the Handler created here on the main thread touches the
     * spinner.
     */
    private void LoadDrivers() {
        spinner.setAdapter(null);
        final Handler viewHandler = new Handler();
        final ConnectionHandler ch = new ConnectionHandler(AdminActivity.this, viewHandler);
        Thread t = new Thread() {
            public void run() {
                // With no connection nothing is fetched and the spinner stays empty, but the
                // waiting dialog is still closed below.
                if (ch.checkConnectionAndHandleDialog()) {
                    ApiHandler api = new ApiHandler();
                    // The field is replaced from the worker thread, and the names are built in the
                    // same order so positions line up.
                    Drivers = api.GetDrivers();
                    final List<String> myList = new ArrayList<String>();
                    for (int i = 0; i < Drivers.size(); i++) {
                        myList.add(Drivers.get(i).DriverName);
                    }
                    // The Runnable runs on the thread that created viewHandler, which is the main
                    // thread in onCreate or in a click.
                    viewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AdminActivity.this,
                                    android.R.layout.simple_spinner_item, myList);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                        }
                    });
                }
                ch.closeWaitingDialog();
            }
        };
        t.start();
    }
}
