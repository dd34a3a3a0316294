/*
 * Events are built as maps through chainable request objects, stamped with provider values and
 * turned into JSON. Queued events share one static list guarded by its own lock, and one Runnable
 * on a main-looper Handler flushes it. init must run before the first queued event, because the
 * Handler is created there. A flush empties the queue and posts it in slices no larger than the
 * strategy's maximum.
 */
package com.norvarel.platform.datatracker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norvarel.framework.core.service.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event tracking. track() queues the event and the queue is posted, as one JSON array per post,
 * through the registered IDataTrackerProvider as its IStrategy sets out; trackImmediate() posts
 * the event on its own at once. While no provider is registered, events are dropped.
 */
public class DataTracker {

    private static final String TAG = "DataTracker";

    /**
     * Guarded by synchronizing on itself: track adds to it and flush drains it.
     */
    private static final List<JSONObject> queue = new ArrayList<>();

    private static Handler handler;

    /**
     * A single shared instance, so removeCallbacks in flush cancels the very timer that track
     * scheduled.
     */
    private static final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public static void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static DataTrackerRequest newEvent() {
        return new DataTrackerRequest();
    }

    public static CmdDataTrackerRequest newCmdEvent() {
        return new CmdDataTrackerRequest();
    }

    private static void track(Map<String, Object> event, boolean immediate) {
        IDataTrackerProvider provider = ServiceManager.getService(IDataTrackerProvider.class);
        if (provider == null) {
            return;
        }
        // Provider stamps are written into the caller's map, replacing any same-named keys the
        // caller set.
        event.put("member_id", provider.getMemberId());
        event.put("timestamp", provider.getGlobalTimestamp());
        event.put("vest_name", provider.getVestName());
        JSONObject json = new JSONObject(event);
        // Immediate events skip the queue and leave any pending batch and its timer untouched.
        if (immediate) {
            post(provider, Collections.singletonList(json));
            return;
        }
        IStrategy strategy = provider.getTrackerStrategy();
        boolean full;
        synchronized (queue) {
            queue.add(json);
            // The period runs from the first event of a batch.
            if (queue.size() == 1) {
                handler.postDelayed(flushTask, strategy.getPostPeriodSeconds() * 1000);
            }
            // The test is made under the lock but acted on outside it, so the network posts in
            // flush do not run while the lock is held. Example: with a batch count of 20, the 20th
            // queued event flushes at once and cancels the timer the first one started.
            full = queue.size() >= strategy.getBatchEventCount();
        }
        if (full) {
            flush();
        }
    }

    private static void flush() {
        IDataTrackerProvider provider = ServiceManager.getService(IDataTrackerProvider.class);
        List<JSONObject> events;
        synchronized (queue) {
            // Cancelling here means a size-triggered flush leaves no stale timer to cut the next
            // batch short; the next first event starts a fresh period.
            handler.removeCallbacks(flushTask);
            events = new ArrayList<>(queue);
            queue.clear();
        }
        int max = provider.getTrackerStrategy().getPostMaxEventCount();
        // Splits the drained events into consecutive slices: 45 events with a maximum of 20 go out
        // as posts of 20, 20 and 5. An empty queue posts nothing.
        for (int i = 0; i < events.size(); i += max) {
            post(provider, events.subList(i, Math.min(i + max, events.size())));
        }
    }

    private static void post(IDataTrackerProvider provider, List<JSONObject> events) {
        String content = new JSONArray(events).toString();
        if (provider.isDebugMode()) {
            Log.d(TAG, content);
        }
        // Posted with no headers and no callback, so the outcome is not observed here.
        provider.postString(provider.getTrackerUrl(), null, content, null);
    }

    /**
     * Fields shared by both kinds of event.
     */
    private abstract static class Request {

        final Map<String, Object> event = new HashMap<>();

        public void track() {
            DataTracker.track(event, false);
        }

        public void trackImmediate() {
            DataTracker.track(event, true);
        }
    }

    public static class DataTrackerRequest extends Request {

        public DataTrackerRequest app(String app) {
            event.put("app", app);
            return this;
        }

        public DataTrackerRequest page(String page) {
            event.put("page", page);
            return this;
        }

        public DataTrackerRequest module(String module) {
            event.put("module", module);
            return this;
        }

        public DataTrackerRequest event(String name) {
            event.put("event", name);
            return this;
        }

        public DataTrackerRequest element(String element) {
            event.put("element", element);
            return this;
        }

        public DataTrackerRequest action(String action) {
            event.put("action", action);
            return this;
        }

        public DataTrackerRequest topic(String topic) {
            event.put("topic", topic);
            return this;
        }

        public DataTrackerRequest referer(String referer) {
            event.put("referer", referer);
            return this;
        }

        public DataTrackerRequest platform(String platform) {
            event.put("platform", platform);
            return this;
        }

        /**
         * Stored as a map value, so JSONObject nests it as an object under extend_info.
         */
        public DataTrackerRequest extendInfo(Map<String, ?> extendInfo) {
            event.put("extend_info", extendInfo);
            return this;
        }
    }

    /**
     * A numbered (cmd) event; the entries of map() go in at the top level of the event.
     */
    public static class CmdDataTrackerRequest extends Request {

        public CmdDataTrackerRequest topic(String topic) {
            event.put("topic", topic);
            return this;
        }

        /**
         * Stored as an Integer, so it appears as a JSON number rather than a string.
         */
        public CmdDataTrackerRequest cmd(int cmd) {
            event.put("cmd", cmd);
            return this;
        }

        public CmdDataTrackerRequest action(String action) {
            event.put("action", action);
            return this;
        }

        public CmdDataTrackerRequest metric(String metric) {
            event.put("metric", metric);
            return this;
        }

        public CmdDataTrackerRequest map(Map<String, Object> map) {
            // Later puts win: these entries replace keys set earlier, and calls made afterwards
            // replace these.
            event.putAll(map);
            return this;
        }
    }
}
