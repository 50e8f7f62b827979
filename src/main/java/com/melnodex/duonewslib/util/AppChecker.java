package com.melnodex.duonewslib.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Locale;

/**
 * Library checks and lookups about the host app and device: init check, string formatting,
 * carrier, location and user agent.
 */
public class AppChecker {

    private AppChecker() {
    }

    /** The library initialises only with an application. */
    public static boolean check(Application application) {
        return application != null;
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** Network operator name, "" when unknown. */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /** {latitude, longitude} of the last known location, {0, 0} when there is none. */
    public static float[] getLocation(Context context) {
        float[] result = new float[]{0f, 0f};
        Location location = getLastLocation(context);
        if (location != null) {
            result[0] = (float) location.getLatitude();
            result[1] = (float) location.getLongitude();
        }
        return result;
    }

    public static String getUa() {
        String ua = System.getProperty("http.agent");
        return ua != null ? ua : "";
    }

    /** Addresses of the last known location, null when there is no location or no geocoder. */
    public static List<Address> getAddresses(Context context) {
        Location location = getLastLocation(context);
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            return new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            return null;
        }
    }

    private static Location getLastLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
