/*
 * Checks the first launch: startApp reaches the login screen with the default server address, the
 * database opens with at least 53 tables whose names start with "tb", and the JTI folder tree on
 * external storage is created, including the Empty.jpg file under Cigarette_images.
 */
package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.quatatra.jti.Horeca.Handler.DbHandler;
import com.quatatra.jti.Horeca.Handler.GlobalOptionsHandler;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestBase {

    @Test
    public void enterInstallsTheDatabaseAndOpensLogin() {
        LoginActivity login = startApp();
        assertEquals("http://127.0.0.1:8714", GlobalOptionsHandler.PublicIP);
        DbHandler db = new DbHandler(login);
        assertTrue(db.open());
        Cursor c = db.RowQuery("select count(*) from sqlite_master where type='table' and name like 'tb%'");
        // The check is at least 53 rather than an exact count, so adding more tables does not
        // break it.
        assertTrue(c.getInt(0) >= 53);
        c.close();
        File jti = new File(Environment.getExternalStorageDirectory(), "JTI");
        for (String dir : new String[]{"Cigarette_images", "Camera_images", "DataBases/Import", "DataBases/Export", "Logs"}) {
            assertTrue(dir, new File(jti, dir).isDirectory());
        }
        assertTrue(new File(jti, "Cigarette_images/Empty.jpg").isFile());
    }
}
