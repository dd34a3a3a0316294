/*
 * Base fragment that reads launch arguments and reports how long a web page stays on screen.
 * onCreate reads the key and URL arguments and records the creation time, and onResume records the
 * resume time. onPause reports the time since the last resume under code 100017, and onDestroy
 * reports the time since creation under code 100018. Both reports carry the subclass's
 * getPageTitle and an id that is made once per instance and then reused.
 */
package com.norvarel.game.words.ui.runtime;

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
    protected long createTime = 0;
    /**
     * Both times come from elapsedRealtime, so the reported spans are unaffected by wall-clock
     * changes.
     */
    protected long resumeTime = 0;

    String webKey = "";
    String webUrl = "";
    String uuid = null;

    protected String getStringArg(String key) {
        String stringArg = null;
        Bundle bundle = getArguments();
        if (bundle != null){
            stringArg = bundle.getString(key);
        }
        return stringArg;
    }

    protected int getIntArg(String key, int defaultValue){
        int intArg = defaultValue;
        Bundle bundle = getArguments();
        if (bundle != null){
            intArg = bundle.getInt(key, defaultValue);
        }
        return intArg;
    }

    protected boolean getBooleanArg(String key, boolean defaultValue){
        boolean booleanArg = defaultValue;
        Bundle bundle = getArguments();
        if (bundle != null){
            // A non-empty string value wins. "1" or "true" give true and any other string, such as
            // "yes", gives false. Without a string, the stored boolean or the default is used.
            String stringValue = bundle.getString(key, "");
            if (TextUtils.isEmpty(stringValue)) {
                booleanArg = bundle.getBoolean(key, defaultValue);
            } else {
                booleanArg = "1".equals(stringValue) || "true".equals(stringValue);
            }
        }
        return booleanArg;
    }

    /**
     * 获得uuid
     */
    private synchronized String getUuid() {
        if (uuid != null) {
            return uuid;
        }
        uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        return uuid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value is null when its argument is missing.
        webKey = getStringArg("key_web");
        webUrl = getStringArg(Const.WEBVIEW_URL);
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
        long stayTime =  SystemClock.elapsedRealtime() - resumeTime;
        // The time between the last resume and this pause, so each visible period is reported
        // separately.
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100017, stayTime, getPageTitle() , webUrl , getUuid());
    }

    protected abstract String getPageTitle();

    @Override
    public void onDestroy() {
        super.onDestroy();
        long stayTime =  SystemClock.elapsedRealtime() - createTime;
        // The time since onCreate, covering the fragment's whole lifetime including time spent
        // paused.
        ReportUtil.reportTimeForWeb(App.get(), webKey, 100018, stayTime, getPageTitle() , webUrl , getUuid());
    }
}
