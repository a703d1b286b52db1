/*
 * Reports whether location is switched on by asking the system LocationManager about its two
 * common providers; it only reads state and changes no setting.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location switch checks (Wi-Fi scan results need location turned on from Android 6).
 */
public class GpsUtil {

    /**
     * True when either the GPS or the network location provider is on.
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service gives false, the same answer as location switched off.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
