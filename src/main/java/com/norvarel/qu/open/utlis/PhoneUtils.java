/*
 * Reads the SIM's subscriber id through TelephonyManager; a missing service, a null id and a
 * denied permission (SecurityException) each give an empty string, so callers get "" instead of
 * null.
 */
package com.norvarel.qu.open.utlis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts; "" without READ_PHONE_STATE.
 */
public class PhoneUtils {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
