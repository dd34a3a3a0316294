package com.norvarel.qu.open.web.support;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions for the page's features; the answer to a request comes back through the
 * Activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

    public static boolean hasPermission(Activity activity, String permission) {
        // True only for a grant.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // Nothing is returned here. The answer arrives later in onRequestPermissionsResult with
        // this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
