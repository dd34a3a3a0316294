package com.norvarel.open.qbase;

/**
 * App values the host registers with ServiceManager; ChannelProvider reads them.
 */
public interface AppService {
    String getAppName();

    String getAppVersion();

    String getUserChannel();

    String getDeviceId();

    boolean isDebugMode();

    int getBatchSize();

    boolean isVipUser();

    int getUserLevel();

    boolean isNetworkAvailable();
}
