/*
 * Tracks device location and formats coordinates. The constructor registers this object for GPS
 * updates with zero time and distance limits. onLocationChanged unregisters it on the first
 * non-null fix, and GetLastGPSLocation passes its cached fix through that same callback.
 * GetLocation scans all enabled providers' cached fixes, while the static helpers turn a decimal
 * coordinate into text forms. The class extends Activity but is built directly around a
 * LocationManager.
 */
package com.quatatra.jti.Horeca.Handler;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class GPSHandler extends Activity implements LocationListener {
    Context context;
    private LocationManager locationManager;

    static Location lastlocation;

    /**
     * Registering for updates needs location permission, or requestLocationUpdates throws a
     * SecurityException. It must also run on a thread with a Looper.
     */
    public GPSHandler(LocationManager locationManager) {
        this.locationManager = locationManager;
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    /**
     * Returns the cached GPS fix, which may be null. Passing it to onLocationChanged stops further
     * updates whenever that fix is non-null.
     */
    public Location GetLastGPSLocation() {
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        onLocationChanged(loc);
        return loc;
    }

    /**
     * Reports only whether the GPS provider is switched on; it does not show that a fix exists.
     */
    public boolean IsEnable(){
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // most accurate last known location among the enabled providers
    public Location GetLocation() {
        Location bestLocation = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            // Lower getAccuracy means a tighter radius in metres. If one provider reports 20 m and
            // another 8 m, the 8 m fix wins. The result is null when no enabled provider has a
            // cached fix.
            if( l != null && ( bestLocation == null || (l.getAccuracy() < bestLocation.getAccuracy())))
            {
                bestLocation = l;
            }
        }
        return 	bestLocation;
    }

    /**
     * Degrees and minutes are joined with no separator. 31.5 gives 31 and 0.5*60 = 30.0, so the
     * result is "3130.0"; -31.5 gives "-31-30.0".
     */
    public static String decimalToDegreeMinutes (double coord){
        int degree = (int) coord;
        coord %= 1;
        coord *= 60;
        return degree + "" + coord;
    }

    /**
     * Builds "d/1,m/1,s/1" by truncation at each step. 12.375 gives 12, then 0.375*60 = 22.5 gives
     * 22, then 0.5*60 = 30, so the result is "12/1,22/1,30/1". Fractions of a second are dropped.
     */
    public static String decimalToDMS (double coord){
        String output, degrees, minutes, seconds;

        int mod = (int) coord;
        degrees = String.valueOf( mod);

        coord = coord % 1;
        coord *= 60;
        mod = (int) coord;
        minutes = String.valueOf(mod);

        coord = coord % 1;
        coord *= 60;
        seconds = String.valueOf((int) coord);

        output = degrees + "/1," + minutes + "/1," + seconds + "/1";

        return output;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregisters after the first real fix and never registers again, so later calls see only
        // cached fixes.
        if (location != null) {
            locationManager.removeUpdates(this);
        }
    }


    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
