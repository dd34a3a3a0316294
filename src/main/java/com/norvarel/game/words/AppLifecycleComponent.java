/*
 * Declares a lifecycle component tagged "app" whose init hook does nothing.
 */
package com.norvarel.game.words;

import com.norvarel.framework.annotation.Component;
import com.norvarel.framework.router.support.AbsLifecycle;

@Component("app")
public class AppLifecycleComponent extends AbsLifecycle {

    @Override
    public void init() {

    }
}
