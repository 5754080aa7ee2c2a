/*
 * Keeps the logged-in driver's id in private SharedPreferences so a login survives restarts, and
 * rebuilds the full Driver from the local database on load; -1 stands for no logged-in driver.
 */
package com.quatatra.jti.Horeca;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatatra.jti.Horeca.DataBase.Driver;
import com.quatatra.jti.Horeca.Handler.DbHandler;

public class GlobalHelper {

    private static final String SHARED_PREF_KEY = "com.quatatra.jti.Horeca";
    private static final String LOGIN_DRIVER_ID_KEY = "__login_driver_id";


    public static void saveLoginInfo(Context con, Driver driver) {
        SharedPreferences shared = con.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Passing null stores -1, the same as deleteLoginInfo.
        editor.putInt(LOGIN_DRIVER_ID_KEY, driver != null ? driver.DriverId : -1);
        // apply writes to disk in the background, but readers of these preferences see the new
        // value at once.
        editor.apply();
    }

    public static Driver loadLoggedInDriver(Context con) {
        SharedPreferences shared = con.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        int driverId = shared.getInt(LOGIN_DRIVER_ID_KEY, -1);
        // Returns null when no id is stored or the database doesn't open.
        if (driverId > -1) {
            DbHandler db = new DbHandler(con);
            if (db.open())
                return db.getDriverById(driverId);
        }
        return null;
    }

    public static void deleteLoginInfo(Context con) {
        SharedPreferences shared = con.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(LOGIN_DRIVER_ID_KEY, -1);
        editor.apply();
    }
}
