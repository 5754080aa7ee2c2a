/*
 * Checks the admin screen's database export and import through the UI. It reads the Port column of
 * ServerAddress to tell which database a file or the app holds. Export must copy to a timestamped
 * file and add (1) when that name is taken. Import must leave the app's database alone when the
 * import file is missing or is not a database, and replace it when a valid file is there.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdminDbTest extends AppTestBase {

    /**
     * Resolves a path under the external storage root, where the app's JTI folders are.
     */
    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Opens a database file read-only and returns the Port of the first ServerAddress row.
     */
    private static String port(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select Port from ServerAddress", null);
        c.moveToFirst();
        String port = c.getString(0);
        c.close();
        db.close();
        return port;
    }

    @Test
    public void exportCopiesTheDatabaseAndNamesOneInTheSameSecondWithOne() throws Exception {
        AdminActivity admin = adminWithServer(startApp());
        // File.delete on a folder succeeds only if it exists and is empty, so this also checks the
        // folder is there before the first export.
        assertTrue(external("JTI/DataBases/Export").delete()); // the first export makes the folder again
        click(admin, R.id.admindbexport_button);
        String shown = toast();
        // The name is 14 digits, a yyyyMMddHHmmss stamp, and the copy holds the server's port, so
        // it is this app's database.
        assertTrue(shown, shown.matches("DB Backup Location:\nJTI/DataBases/Export/\\d{14}\\.db"));
        assertEquals(String.valueOf(server.port()), port(external(shown.substring(shown.indexOf('\n') + 1))));

        long now = System.currentTimeMillis();
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        // Empty files for this second and the next two keep the second export's stamp taken even
        // if the clock ticks before the click, so its name must end in (1).
        for (long t = now; t <= now + 2000; t += 1000) {
            external("JTI/DataBases/Export/" + stamp.format(new Date(t)) + ".db").createNewFile();
        }
        click(admin, R.id.admindbexport_button);
        shown = toast();
        assertTrue(shown, shown.endsWith("(1).db"));
        assertEquals(String.valueOf(server.port()), port(external(shown.substring(shown.indexOf('\n') + 1))));
    }

    @Test
    public void importReplacesTheDatabaseOnlyFromTheImportFile() throws Exception {
        LoginActivity login = startApp();
        click(login, R.id.admin_button);
        AdminActivity admin = next(login, AdminActivity.class);
        click(admin, R.id.admindbimport_button);
        assertEquals("DB to import doesn't exist in JTI/DataBases/Import/Winston.db", toast());

        File file = external("JTI/DataBases/Import/Winston.db");
        assertTrue(file.mkdir()); // not a database: the import fails and the app keeps its own
        click(admin, R.id.admindbimport_button);
        assertTrue(toast().startsWith("DB Import Failed"));
        assertTrue(file.delete());
        click(admin, R.id.adminback_button2);
        click(login, R.id.admin_button);
        admin = next(login, AdminActivity.class);
        // The port is unchanged after both failures, so the app's database was not replaced.
        assertEquals("8714", ((TextView) admin.findViewById(R.id.adminport_edittext)).getText().toString());
        try (InputStream in = admin.getAssets().open("Winston")) {
            Files.copy(in, file.toPath());
        }
        SQLiteDatabase imported = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A port only this file has, so the test can tell afterwards that the import took effect.
        imported.execSQL("update ServerAddress set Port = '9999'");
        imported.close();
        click(admin, R.id.admindbimport_button);
        assertEquals("DB Import Success", toast());
        // A successful import removes the file from the Import folder.
        assertFalse(file.exists());

        click(admin, R.id.adminback_button2);
        // The admin screen is reopened so the port field is read again.
        click(login, R.id.admin_button);
        admin = next(login, AdminActivity.class);
        assertEquals("9999", ((TextView) admin.findViewById(R.id.adminport_edittext)).getText().toString());
    }
}
