package com.norvarel.framework.core.utils;

import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * Anchored at both ends, so "12345678901" matches but spaces or a prefix do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
