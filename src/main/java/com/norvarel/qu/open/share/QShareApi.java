package com.norvarel.qu.open.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Shares what a page asks for ({link, title, desc, imgUrl, type, wayType, pics, target}) through
 * the system share sheet.
 */
public class QShareApi {

    /** The app's platform ids; the system share sheet needs none of them. */
    private static ShareAppidConfig sConfig;

    public static void init(ShareAppidConfig config) {
        sConfig = config;
    }

    /**
     * Sends the title, description and link as text; the callback hears the page's target as the
     * platform.
     */
    public static void sendReqByBridge(Activity activity, String json, QShareCallback callback) {
        int platform = 0;
        try {
            JSONObject item = new JSONObject(json);
            // If the json does not parse, the error goes out with platform 0; a missing target is
            // also 0.
            platform = item.optInt("target");
            if (activity == null) {
                throw new IllegalStateException("no activity to share from");
            }
            StringBuilder text = new StringBuilder();
            // Only non-empty values, in this order and one per line: title "A", no desc and link
            // "L" give "A\nL".
            for (String key : new String[]{"title", "desc", "link"}) {
                String value = item.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    text.append(text.length() > 0 ? "\n" : "").append(value);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, item.optString("title"))
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
            activity.startActivity(Intent.createChooser(intent, item.optString("title")));
            // Status 0 means the chooser was opened, not that the user shared anything.
            callback.shareResult(platform, 0, item);
        } catch (Exception e) {
            callback.shareError(platform, e);
        }
    }
}
