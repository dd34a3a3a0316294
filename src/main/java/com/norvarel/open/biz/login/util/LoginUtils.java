/*
 * Helpers for login: device info from InnoMain, and checks on input strings.
 */
package com.norvarel.open.biz.login.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.inno.innosdk.pb.InnoMain;

public class LoginUtils {

    public static String getDeviceInfo(Context context) {
        // "0" is returned when there is no context.
        String deviceInfo = "0";
        if (context != null) {
            deviceInfo = InnoMain.loadInfo(context);
        }
        return deviceInfo;
    }


    public static boolean containsWhitespace(@NonNull String string) {
        boolean result = false;
        for (int i = 0; i < string.length(); ++i) {
            int unicode = string.codePointAt(i);
            if (Character.isWhitespace(unicode)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Null or empty gives false. A sign or decimal point fails, and Character.isDigit also accepts
     * non-ASCII digits.
     */
    public static boolean isNumeric(String s) {
        if (!TextUtils.isEmpty(s))
            for (int i = s.length(); --i >= 0; ) {
                if (!Character.isDigit(s.charAt(i))) {
                    return false;
                }
            }
        else {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 both for non-numeric input and when parseInt throws. For example, "99999999999"
     * passes isNumeric but overflows int, so the result is -1.
     */
    public static int parseIntOrDefault(String value) {
        try {
            if (isNumeric(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }
}
