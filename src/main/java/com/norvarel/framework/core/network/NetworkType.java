package com.norvarel.framework.core.network;

/**
 * In the order of NetworkUtil.getNetworkType's codes (0 none ... 6 other).
 */
public enum NetworkType {
    /**
     * Reordering or inserting constants breaks the code-to-type lookup in NetStatusChangeReceiver.
     */
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, OTHER
}
