package com.norvarel.qu.open.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes the CPC ad events, sent as local broadcasts, to the page of each activity that
 * registered.
 */
public class CpcAdManager {

    public static final String ACTION_AD_EVENT = "com.norvarel.qu.open.ad.CPC_AD_EVENT";
    /** extra "event": one of the EVENT_ values; a load result also has int extras "ad_type", "result" */
    public static final String EVENT_VIDEO_COMPLETE = "video_complete";
    public static final String EVENT_VIDEO_EXIT = "video_exit";
    public static final String EVENT_LOAD_RESULT = "load_result";

    /**
     * There is one receiver per activity. The map holds the activity until unregisterBroadcast
     * removes it.
     */
    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    /**
     * container: the page's content view, over which the ads show.
     */
    public static void registerBroadcast(Activity activity, ViewGroup container, final IAdInteractionInterface listener) {
        // Registering again replaces the earlier receiver, so an activity never gets an event
        // twice.
        unregisterBroadcast(activity);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getStringExtra("event");
                if (EVENT_VIDEO_COMPLETE.equals(event)) {
                    listener.onVideoComplete();
                } else if (EVENT_VIDEO_EXIT.equals(event)) {
                    listener.onExitWhenVideoNotComplete();
                } else if (EVENT_LOAD_RESULT.equals(event)) {
                    // Missing extras are read as 0.
                    listener.onAdLoadResult(intent.getIntExtra("ad_type", 0), intent.getIntExtra("result", 0));
                }
            }
        };
        receivers.put(activity, receiver);
        // These are local broadcasts only, so the sender must be inside this app.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_AD_EVENT));
    }

    public static void unregisterBroadcast(Activity activity) {
        // This does nothing when the activity has no receiver.
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }
}
