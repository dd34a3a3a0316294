package com.norvarel.qu.open.utlis;

import android.app.Activity;

/**
 * Tints the status bar behind a translucent one (the SystemBarTint library).
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    /**
     * Only forwards to the library's constructor, which does all the tinting setup.
     */
    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
