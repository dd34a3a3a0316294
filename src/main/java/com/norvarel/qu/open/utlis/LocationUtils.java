/*
 * Answers a page's position request at once when fine or coarse location is already granted, and
 * otherwise after a permission request. Callbacks waiting for that answer are queued in one static
 * list, and onRequestPermissionsResult drains the whole list with the same outcome. The position
 * is the newest last-known fix over the enabled providers, not a fresh reading. Errors come back
 * in the same PositionInfo type with only errorInfo set.
 */
package com.norvarel.qu.open.utlis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.norvarel.framework.core.callback.Callback;
import com.norvarel.qu.open.api.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position for pages: asks for the location permission when needed (the page's host
 * hands the answer to onRequestPermissionsResult) and gives the latest known fix. Error codes:
 * 1 permission denied, 2 no position.
 */
public class LocationUtils {

    /**
     * Public so the host can route its permission result here; other request codes are ignored.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 101;
    private static final int PERMISSION_DENIED = 1;
    private static final int POSITION_UNAVAILABLE = 2;

    /**
     * Shared by all activities, so several requests made before the answer arrives are all
     * answered by one result.
     */
    private static final List<Callback<ApiResponse.PositionInfo>> sPending = new ArrayList<>();

    public static void getCurrentPosition(Activity activity, Callback<ApiResponse.PositionInfo> callback) {
        if (activity == null) {
            callback.action(error(POSITION_UNAVAILABLE, "no activity"));
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough; with only coarse granted, every enabled provider's last
            // fix is still tried.
            callback.action(getPosition(activity));
        } else {
            synchronized (sPending) {
                sPending.add(callback);
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        boolean granted = false;
        // Granted if any single result is granted, so allowing only coarse counts; an empty
        // grantResults array leaves granted false and every waiting callback gets the denied
        // error.
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        List<Callback<ApiResponse.PositionInfo>> callbacks;
        synchronized (sPending) {
            // Copied and cleared under the lock, then answered outside it, so a callback that asks
            // again queues for the next request instead of this one.
            callbacks = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Callback<ApiResponse.PositionInfo> callback : callbacks) {
            callback.action(granted ? getPosition(activity) : error(PERMISSION_DENIED, "location permission denied"));
        }
    }

    @SuppressLint("MissingPermission")
    private static ApiResponse.PositionInfo getPosition(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : manager.getProviders(true)) {
            // A provider that throws SecurityException is skipped instead of failing the whole
            // lookup.
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest time: fixes at 1000 and 2000 ms give the one at
                // 2000, even if it is less accurate.
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            } catch (SecurityException ignore) {
            }
        }
        if (latest == null) {
            return error(POSITION_UNAVAILABLE, "position unavailable");
        }
        ApiResponse.PositionInfo info = new ApiResponse.PositionInfo();
        info.coordInfo = new ApiResponse.CoordInfo();
        info.coordInfo.lat = String.valueOf(latest.getLatitude());
        info.coordInfo.lon = String.valueOf(latest.getLongitude());
        info.coordInfo.speed = String.valueOf(latest.getSpeed());
        info.coordInfo.accuracy = String.valueOf(latest.getAccuracy());
        // Vertical accuracy exists only from API 26; below that, altitudeAccuracy stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            info.coordInfo.altitudeAccuracy = String.valueOf(latest.getVerticalAccuracyMeters());
        }
        info.timestamp = latest.getTime();
        return info;
    }

    private static ApiResponse.PositionInfo error(int code, String message) {
        ApiResponse.PositionInfo info = new ApiResponse.PositionInfo();
        info.errorInfo = new ApiResponse.ErrorInfo();
        info.errorInfo.errorCode = code;
        info.errorInfo.errorMsg = message;
        return info;
    }
}
