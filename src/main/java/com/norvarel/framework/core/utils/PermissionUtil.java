/*
 * Checks at run time whether the app holds the SMS permissions it needs.
 */
package com.norvarel.framework.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * True when the app may both receive and read SMS.
     */
    public static boolean hasSmsPermission(Context context) {
        // Both checks must pass; when RECEIVE_SMS is denied, READ_SMS is not checked at all.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }
}
