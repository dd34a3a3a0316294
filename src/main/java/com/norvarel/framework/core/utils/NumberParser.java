/*
 * Each parser trims the text and catches every exception, so null, blank or malformed input
 * returns the caller's default instead of throwing.
 */
package com.norvarel.framework.core.utils;

/**
 * Parses numbers from text, giving the default when the text is not one.
 */
public class NumberParser {

    public static int parseInt(String text, int defaultValue) {
        try {
            // Out-of-range text such as "3000000000" throws inside parseInt and so also gives the
            // default.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        try {
            // Float.parseFloat accepts forms such as "1e3" and "NaN", and these are returned
            // rather than the default.
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * "true"/"false" (any case), or "1"/"0".
     */
    public static boolean parseBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String value = text.trim();
        // Example: " 1 " trims to "1" and gives true, while "yes" matches neither branch and gives
        // the default.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }
}
