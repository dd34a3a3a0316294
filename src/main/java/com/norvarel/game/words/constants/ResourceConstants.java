package com.norvarel.game.words.constants;

/**
 * Preference keys of the app.
 */
public class ResourceConstants {

    /** set once the user signed in silently with the device's last user */
    public static final String SILENT_LOGIN_STATUS_KEY = "silent_login_status";
}
