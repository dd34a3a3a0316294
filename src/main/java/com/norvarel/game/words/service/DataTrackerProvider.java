package com.norvarel.game.words.service;

import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.open.qbase.datatracker.BaseDataTrackerProvider;

/**
 * Sends the app's tracked events to the back end.
 */
public class DataTrackerProvider extends BaseDataTrackerProvider {

    @Override
    public String getTrackerUrl() {
        // baseUrl is read on every call, so a later change to it is picked up.
        return HttpConfig.getInstance().baseUrl + "/track";
    }
}
