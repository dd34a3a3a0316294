package com.norvarel.open.biz.login.ui.helper;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;

/**
 * Events of the login pages ("/login/phone", "/login/findPwd", ...), sent to DataTracker under
 * module "bizAccount".
 */
public class LoginStats {

    public static void track(String page, String action) {
        // Queued through DataTracker.track, so the event leaves with the next batch, not at once.
        DataTracker.newEvent().page(page).module("bizAccount").action(action).track();
    }

    public static void click(String page, String action) {
        // The clicked control goes in as the event name; the action is always "click".
        DataTracker.newEvent().page(page).module("bizAccount").event(action).action("click").track();
    }

    /**
     * An input field of the page got the focus.
     */
    public static void focus(String page, String field) {
        DataTracker.newEvent().page(page).module("bizAccount").element(field).action("focus").track();
    }

    public static void failure(String page, String message) {
        HashMap<String, String> extend = new HashMap<>();
        // The message travels inside extend_info, not as a top-level field.
        extend.put("message", message);
        DataTracker.newEvent().page(page).module("bizAccount").action("fail").extendInfo(extend).track();
    }
}
