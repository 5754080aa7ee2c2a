package com.quatatra.jti.Horeca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.quatatra.jti.Horeca.Handler.DbHandler;

import org.junit.Test;

public class ServerJobsTest extends AppTestBase {

    @Test
    public void syncMakesTodaysVisitsFromTheRouteTemplates() {
        DriverActivity driver = syncedDriver();
        DbHandler db = new DbHandler(driver);
        assertTrue(db.open());
        Cursor c = db.RowQuery("select count(*) from tbVisit");
        assertEquals(3, c.getInt(0));
        c.close();
    }
}
