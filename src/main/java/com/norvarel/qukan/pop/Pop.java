package com.norvarel.qukan.pop;

import android.app.Activity;
import android.content.Context;

import com.norvarel.qukan.pop.model.PopData;

/**
 * A pop-up that takes its turn through PopManager.
 */
public interface Pop {

    /**
     * The same pop built again for another page, or null when it cannot move.
     */
    Pop buildPop(Context context);

    /**
     * Whether the pop may show on the page that data describes.
     */
    boolean accept(PopData data);

    /**
     * Kind of pop; among those waiting, the highest comes back first.
     */
    int getPriority();

    /**
     * How other pops treat this one in their resolveConflict (1 and 2 are cancelled, 3 to 5
     * hidden, Integer.MAX_VALUE is never interrupted).
     */
    int getInterferenceLevel();

    /**
     * Called on the new pop for each pop already on screen. It sends the other pop its command
     * (onPopEvent) and answers 1 when the new pop has to wait for the other one to go.
     */
    int resolveConflict(Pop pop);

    /**
     * Commands: 1 hide, 2 stay on screen, 3 cancel.
     */
    void onPopEvent(int type);

    /**
     * PopManager registers itself here, so it can drop the pop and show the next one.
     */
    void addOnPopDismissListener(OnPopDismissListener listener);

    void removeOnPopDismissListener(OnPopDismissListener listener);

    /**
     * True while the pop is not on screen (hidden, or not shown yet).
     */
    boolean isHidden();

    /**
     * PopManager calls this only when the pop accepts the page and no pop on screen makes it wait.
     */
    void showIn(Context context);

    /**
     * The activity must be the page the pop was queued for, since PopManager finds that page's
     * list by it.
     */
    interface OnPopDismissListener {
        void onPopDismiss(Activity activity, Pop pop);
    }
}
