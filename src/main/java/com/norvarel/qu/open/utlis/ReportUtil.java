package com.norvarel.qu.open.utlis;

import android.content.Context;

import com.norvarel.qukan.lib.statistic.StatisticManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistic events of the web pages.
 */
public class ReportUtil {

    /**
     * How long a page (key, title, url; uuid: one page) stayed, in ms, as statistic event code.
     */
    public static void reportTimeForWeb(Context context, String key, int code, long time, String title, String url, String uuid) {
        // These keys are what the event carries. Null values are put in as they are.
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("time", time);
        params.put("title", title);
        params.put("url", url);
        params.put("uuid", uuid);
        StatisticManager.instance.report(code, params);
    }
}
