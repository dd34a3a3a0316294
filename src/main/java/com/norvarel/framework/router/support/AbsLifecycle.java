package com.norvarel.framework.router.support;

/**
 * A module's start-up hook, run by the module's "&lt;Module&gt;Extends" class when Router.initialize
 * loads the module.
 */
public abstract class AbsLifecycle {

    /**
     * Router never calls this itself; only the module's Extends class does.
     */
    public abstract void init();
}
