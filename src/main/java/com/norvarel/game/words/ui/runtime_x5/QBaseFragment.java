/*
 * Base fragment that reads launch arguments and reports how long its page stays open. onCreate
 * captures the web key, the URL and the creation time. Each onPause reports the time since the
 * last resume with code 100017, and onDestroy reports the time since creation with code 100018.
 * Both reports carry the subclass's page title and one session id per fragment instance.
 */
package com.norvarel.game.words.ui.runtime_x5;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.utlis.ReportUtil;

import java.util.UUID;

public abstract class QBaseFragment extends Fragment {


    /**
     * Both times come from elapsedRealtime, so their differences ignore wall-clock changes and
     * include time spent in deep sleep.
     */
    protected long createTime = 0;

    protected long resumeTime = 0;

    String webKey = "";
    String pageUrl = "";
    String sessionId = null;

    protected String getStringArgument(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getString(key);
    }

    protected int getIntArgument(String key, int defaultValue) {
        Bundle bundle = getArguments();
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    /**
     * String values win: "1" or "true" give true, and any other non-empty string, such as "yes",
     * gives false. A missing or empty string falls back to getBoolean, so a key stored as a real
     * boolean is still read.
     */
    protected boolean getBooleanArgument(String key, boolean defaultValue) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String value = bundle.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return bundle.getBoolean(key, defaultValue);
            } else {
                return "1".equals(value) || "true".equals(value);
            }
        }
        return defaultValue;
    }

    /**
     * Created once per instance and then reused, so every report from this fragment shares it; the
     * dashes are stripped, leaving 32 hex digits.
     */
    private synchronized String getSessionId() {
        if (sessionId != null) {
            return sessionId;
        }
        UUID uuid = UUID.randomUUID();
        sessionId = uuid.toString();
        sessionId = sessionId.replace("-", "");
        return sessionId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webKey = getStringArgument("key_web");
        pageUrl = getStringArgument(Const.WEBVIEW_URL);
        createTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        long stayTime = SystemClock.elapsedRealtime() - resumeTime;
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100017, stayTime, getPageTitle(), pageUrl, getSessionId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long stayTime = SystemClock.elapsedRealtime() - createTime;
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100018, stayTime, getPageTitle(), pageUrl, getSessionId());
    }

    protected abstract String getPageTitle();
}
