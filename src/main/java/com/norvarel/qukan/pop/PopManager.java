package com.norvarel.qukan.pop;

import android.app.Activity;

import com.norvarel.qukan.pop.model.PopData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The pop-up queue of each page. A new pop meets the pops on screen through its resolveConflict
 * and shows at once unless it has to wait; when a pop is dismissed, the hidden or waiting pop with
 * the highest priority shows again.
 */
public class PopManager implements Pop.OnPopDismissListener {

    private static final PopManager instance = new PopManager();

    /**
     * Weak keys let a page's list go once its activity is no longer referenced.
     */
    private final Map<Activity, List<Pop>> pages = new WeakHashMap<>();

    public static PopManager getInstance() {
        return instance;
    }

    public static void show(Activity activity, Pop pop) {
        instance.add(activity, pop);
    }

    private void add(Activity activity, Pop pop) {
        // A finishing page takes no new pops.
        if (activity == null || pop == null || activity.isFinishing()) {
            return;
        }
        List<Pop> pops = pages.get(activity);
        if (pops == null) {
            pops = new ArrayList<>();
            pages.put(activity, pops);
        }
        // Removing first means adding the same pop again moves it to the end instead of listing it
        // twice. It also keeps the pop from meeting itself in the loop below.
        pops.remove(pop);
        boolean wait = false;
        // Iterates a copy, so the list may change while other pops are told to hide or cancel.
        for (Pop other : new ArrayList<>(pops)) {
            // Every visible pop is still met after one says wait, so each gets its command.
            if (!other.isHidden() && pop.resolveConflict(other) == 1) {
                wait = true;
            }
        }
        pops.add(pop);
        pop.addOnPopDismissListener(this);
        // A pop that waits or rejects this page stays queued and can show later from onPopDismiss.
        if (!wait && pop.accept(new PopData(activity))) {
            pop.showIn(activity);
        }
    }

    public void remove(Pop pop) {
        for (List<Pop> pops : pages.values()) {
            pops.remove(pop);
        }
        pop.removeOnPopDismissListener(this);
    }

    @Override
    public void onPopDismiss(Activity activity, Pop pop) {
        remove(pop);
        List<Pop> pops = pages.get(activity);
        if (pops == null || activity.isFinishing()) {
            return;
        }
        Pop next = null;
        // Any visible pop keeps the rest waiting. Among hidden pops, the earliest of equal
        // priority wins.
        for (Pop p : pops) {
            if (!p.isHidden()) {
                return;
            }
            if (next == null || p.getPriority() > next.getPriority()) {
                next = p;
            }
        }
        // If the chosen pop rejects this page it stays queued, and no other pop is tried.
        if (next != null && next.accept(new PopData(activity))) {
            next.showIn(activity);
        }
    }
}
