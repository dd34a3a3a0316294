package com.norvarel.game.common.base;

import android.os.Process;

import com.norvarel.framework.core.utils.ProcessUtil;
import com.norvarel.open.qbase.MultiDexApplication;

/**
 * The games' application: MultiDexApplication's start, the debug flag the game sets from its
 * flavor, and the version and package names the game builds under.
 */
public abstract class BaseApplication extends MultiDexApplication {

    /**
     * Set by the game in onCreate, after this class's start has run.
     */
    protected static boolean isDebug;

    public static boolean isDebug() {
        return isDebug;
    }

    protected abstract String getPlatformVersionName();

    protected abstract String getPlatformPackageName();

    @Override
    protected boolean isPerfMonitorEnabled() {
        return true;
    }

    @Override
    protected String getAppKey() {
        return getPlatformPackageName();
    }

    @Override
    protected String getAppId() {
        return getPlatformVersionName();
    }

    /**
     * The name of the app's process with this id; null for any other process.
     */
    public String getProcessName(int pid) {
        return pid == Process.myPid() ? ProcessUtil.getProcessName(this) : null;
    }
}
