/*
 * Keeps app-wide settings in static fields, and the defaults below apply until rows are loaded.
 * UpdateGlobalOptions calls ApiHandler first and then always reloads from the local tbStaticOption
 * table. GetGlobalOptions matches each row's name against a fixed set and overwrites the matching
 * field. Names it does not know are ignored, and when a name repeats, the later row wins.
 */
package com.quatatra.jti.Horeca.Handler;

import android.content.Context;
import android.database.Cursor;

public class GlobalOptionsHandler {

    public static int CigarettesCompany = 163;
    public static boolean OutOfStockCorrectionIsRequired = true;
    public static boolean AvailabilityIsCheckedByDefault = true;
    public static boolean FlagEditOutlet = false;
    public static int NumericTextMaximum = 999;
    public static int CigarettesQtyLimit = 5;
    public static int AvailibilityCode = -1;
    /**
     * Stored with surrounding single quotes, the same form the loader builds from a row value.
     */
    public static String AvailibilityName = "'AV'";
    /**
     * The base URL that ConnectionHandler probes to decide whether the server is reachable.
     */
    public static String PublicIP = "http://203.0.113.10:714";

    /**
     * Any exception from the API call is swallowed, so the local table and the defaults still load
     * when the call fails.
     */
    public static void UpdateGlobalOptions(Context context) {
        ApiHandler api = new ApiHandler(context);
        try {
            api.GetAndStoreStaticOption();
        } catch (Exception e) {

        }

        GetGlobalOptions(context);
    }

    public static void GetGlobalOptions(Context context) {
        DbHandler db = new DbHandler(context);
        if (db.open()) {
            // Reads by column position, with the name in column 1 and the value in column 2, so
            // the query depends on the table's column order.
            Cursor cursor = db.RowQuery("select * from tbStaticOption;");
            if (cursor.getCount() > 0) {
                // The do-while reads a row before moving, so the cursor must already sit on the
                // first row when it comes back from RowQuery.
                do {
                    String OptionName = cursor.getString(1);
                    if (OptionName.equals("CigarettesCompany")) {
                        CigarettesCompany = cursor.getInt(2);
                        // In a do-while, continue jumps to the moveToNext condition, so every
                        // branch still advances to the next row.
                        continue;
                    } else if (OptionName.equals("OutOfStockCorrectionIsRequired")) {
                        // Only a stored 1 means true; a 0 or a 2 both give false.
                        OutOfStockCorrectionIsRequired = cursor.getInt(2) == 1;
                        continue;
                    } else if (OptionName.equals("AvailabilityIsCheckedByDefault")) {
                        AvailabilityIsCheckedByDefault = cursor.getInt(2) == 1;
                        continue;
                    } else if (OptionName.equals("FlagEditOutlet")) {
                        FlagEditOutlet = cursor.getInt(2) == 1;
                        continue;
                    } else if (OptionName.equals("NumericTextMaximum")) {
                        NumericTextMaximum = cursor.getInt(2);
                        continue;
                    } else if (OptionName.equals("CigarettesQtyLimit")) {
                        CigarettesQtyLimit = cursor.getInt(2);
                        continue;
                    } else if (OptionName.equals("AvailibilityCode")) {
                        AvailibilityCode = cursor.getInt(2);
                        continue;
                    } else if (OptionName.equals("AvailibilityName")) {
                        // A row value of AV becomes 'AV', with the quotes added here.
                        AvailibilityName = "'" + cursor.getString(2) + "'";
                        continue;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
