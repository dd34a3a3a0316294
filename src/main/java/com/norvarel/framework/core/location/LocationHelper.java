/*
 * Reads the most recent cached location across all enabled providers through the application
 * Context held by App, without requesting a new reading, and copies its coordinates into a
 * LocationInfo.
 */
package com.norvarel.framework.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.norvarel.framework.core.common.App;

public class LocationHelper {

    /**
     * The newest last-known fix of any provider; null without location permission or a fix.
     */
    @SuppressWarnings("MissingPermission")
    public static LocationInfo getLastLocation() {
        // App.setApplicationContext must have run first, or context is null here.
        Context context = App.get();
        // Either coarse or fine permission suffices; null is returned only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and their cached readings are compared
        // by getTime, so a newer network reading beats an older GPS one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.latitude = best.getLatitude();
        info.longitude = best.getLongitude();
        return info;
    }
}
