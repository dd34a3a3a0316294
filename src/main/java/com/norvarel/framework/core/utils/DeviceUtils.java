/*
 * Gathers device and OS facts from Build, the display, Settings.Secure and TelephonyManager and
 * returns them as text. getDeviceId falls back to getAndroidId when no IMEI is available, and
 * telephony calls that throw SecurityException yield empty text rather than failing.
 */
package com.norvarel.framework.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Device facts. Values that need READ_PHONE_STATE are "" without it.
 */
public class DeviceUtils {

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isHuawei() {
        // Matches on either the manufacturer or the brand and ignores case, so "HUAWEI" and
        // "Huawei" both count.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }

    public static String getScreenWidth(Activity activity) {
        // Pixel sizes come back as decimal text, for example "1080".
        return String.valueOf(displayMetrics(activity).widthPixels);
    }

    public static String getScreenHeight(Activity activity) {
        return String.valueOf(displayMetrics(activity).heightPixels);
    }

    private static DisplayMetrics displayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an Activity for its WindowManager; a fresh DisplayMetrics is filled on each call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null is mapped to "" so callers can compare or concatenate without a check.
        return id == null ? "" : id;
    }

    /**
     * The IMEI where the system still gives it (before Android 10, with READ_PHONE_STATE),
     * otherwise the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        // From Android 10 ordinary apps cannot read the IMEI, so the call is skipped there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing permission throws SecurityException, which is swallowed so the
                // fallback below applies.
                id = tm == null ? null : tm.getDeviceId();
            } catch (SecurityException ignore) {
            }
        }
        // Both null and "" from the telephony call fall through to the Android id.
        return TextUtils.isEmpty(id) ? getAndroidId(context) : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            // A null manager or a null number both become "".
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
