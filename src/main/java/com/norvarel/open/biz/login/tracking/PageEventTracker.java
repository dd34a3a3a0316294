/*
 * Sends account-module analytics events through DataTracker. Each event carries the caller's page
 * and action, the fixed module "bizAccount" and element "text1", and a string map with channel,
 * extra, selectid, source and message. The three methods differ only in which of those values the
 * caller supplies; source and message fall back to empty strings. Only trackPageEvent first writes
 * a debug log line, and only when LoginConfig enables logging.
 */
package com.norvarel.open.biz.login.tracking;

import android.util.Log;

import com.norvarel.open.biz.login.config.LoginConfig;
import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;

public class PageEventTracker {

    private static final String TAG = PageEventTracker.class.getSimpleName();
    public static void trackPageEvent(String page, String action, String channel, String extra, String selectid) {
        if (LoginConfig.getInstance().isLogEnabled()) {
            Log.d(TAG, "page:" + page + ", action:" + action + ", channel:" + channel + ", extra:" + extra + ", selectid:" + selectid);
        }
        // Source and message are still put as empty strings, so every event carries the same five
        // extra keys.
        HashMap<String, String> extend = new HashMap<>();
        extend.put("channel", channel);
        extend.put("extra", extra);
        extend.put("selectid", selectid);
        extend.put("source", "");
        extend.put("message", "");
        DataTracker.newEvent().page(page)
                .module("bizAccount")
                .action(action)
                .element("text1")
                .extendInfo(extend)
                .track();
    }

    /**
     * Builds the same event as trackPageEvent but with the caller's source, and writes no debug
     * log.
     */
    public static void trackPageEventWithSource(String page, String action, String channel, String extra, String selectid, String source) {
        HashMap<String, String> extend = new HashMap<>();
        extend.put("channel", channel);
        extend.put("extra", extra);
        extend.put("selectid", selectid);
        extend.put("source", source);
        extend.put("message", "");
        DataTracker.newEvent().page(page)
                .module("bizAccount")
                .action(action)
                .element("text1")
                .extendInfo(extend)
                .track();
    }

    /**
     * The error text is sent under the "message" key.
     */
    public static void trackPageEventWithMessage(String page, String action, String channel, String extra, String selectid, String source, String error) {
        HashMap<String, String> extend = new HashMap<>();
        extend.put("channel", channel);
        extend.put("extra", extra);
        extend.put("selectid", selectid);
        extend.put("source", source);
        extend.put("message", error);
        DataTracker.newEvent().page(page)
                .module("bizAccount")
                .action(action)
                .element("text1")
                .extendInfo(extend)
                .track();
    }
}
