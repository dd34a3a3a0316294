package com.norvarel.qukan.pop.model;

import android.app.Activity;

/**
 * The page a pop is about to show on.
 */
public class PopData {

    /**
     * Class name of the page's activity.
     */
    public final String page;

    public PopData(Activity activity) {
        // Fully qualified class name, the form BasePopDialog matches against its scopes.
        this.page = activity.getClass().getName();
    }
}
