package com.quaveza.perfmonitor.utils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.NetworkUtil;

public class RuntimeUtil {

    /**
     * The current network type, in NetworkUtil's codes (0 none, 1 wifi, 2..5 for 2G..5G, 6 other).
     */
    public static int getNetworkType() {
        // The type is read fresh on every call, so it follows network changes.
        return NetworkUtil.getNetworkType(App.get());
    }
}
