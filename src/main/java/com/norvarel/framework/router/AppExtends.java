/*
 * Static hook that creates an AppLifecycleComponent and calls its init.
 */
package com.norvarel.framework.router;

import com.norvarel.game.words.AppLifecycleComponent;

public class AppExtends {

    public static void init() {
        new AppLifecycleComponent().init();
    }

}
