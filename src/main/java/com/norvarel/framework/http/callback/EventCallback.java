/*
 * Callback that subscribes itself to the default EventBus when constructed. It forwards every
 * ProgressUpdateEvent posted there to onProgress on the main thread. It unsubscribes on success,
 * on failure, or when a progress event reports done.
 */
package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventCallback extends HttpCallback {

    private boolean finished;

    public EventCallback() {
        // Registration starts in the constructor, so each instance must reach one of the
        // unregister paths or it stays subscribed to the bus.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override public void onSuccess(Object t) {
        unregister();
    }

    @Override public void onFailed(APIStatus t) {
        unregister();
    }

    @Override public void onCompleted() {
    }

    /**
     * Receives every ProgressUpdateEvent posted to the bus while registered; events are not
     * filtered by request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressUpdateEvent event) {
        onProgress(event);
        if (event.done && !finished) {
            unregister();
        }
    }
}
