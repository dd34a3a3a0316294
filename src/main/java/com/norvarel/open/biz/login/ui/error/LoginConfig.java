package com.norvarel.open.biz.login.ui.error;

/**
 * Login page settings the app may change before the page opens: the code page's style ("1" big
 * icons, "2" no other ways, else small icons) and an A/B config entry the pager keeps.
 */
public class LoginConfig {

    /**
     * Defaults to "1", the big-icon style, until the app sets another value.
     */
    public static String uiStyle = "1";

    public static String configKey;

    public static boolean configEnabled;

    public static String configValue;
}
