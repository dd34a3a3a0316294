/*
 * Static facade over the AppService looked up from ServiceManager. Each getter forwards to that
 * service and returns a fixed fallback when none is found: an empty string, false, 0, or a batch
 * size of 10. The service is cached after the first non-null lookup; while the lookup keeps
 * returning null, every call asks ServiceManager again, so a service registered later is still
 * picked up.
 */
package com.norvarel.open.qbase.servicefacade;

import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.open.qbase.AppService;

public class ChannelProvider {

    private static AppService service = null;

    public static String getAppName() {
        AppService appService = getService();
        return appService == null ? "" : appService.getAppName();
    }

    public static String getAppVersion() {
        AppService appService = getService();
        return appService == null ? "" : appService.getAppVersion();
    }

    public static String getUserChannel() {
        AppService appService = getService();
        return appService == null ? "" : appService.getUserChannel();
    }

    public static String getDeviceId() {
        AppService appService = getService();
        return appService == null ? "" : appService.getDeviceId();
    }

    public static boolean isDebugMode() {
        AppService appService = getService();
        return appService == null ? false : appService.isDebugMode();
    }

    public static int getBatchSize() {
        AppService appService = getService();
        // 10 applies only when no AppService is found; otherwise the service's own batch size is
        // returned.
        return appService == null ? 10 : appService.getBatchSize();
    }

    public static boolean isVipUser() {
        AppService appService = getService();
        return appService == null ? false : appService.isVipUser();
    }

    public static int getUserLevel() {
        AppService appService = getService();
        return appService == null ? 0 : appService.getUserLevel();
    }

    public static boolean isNetworkAvailable() {
        AppService appService = getService();
        return appService == null ? false : appService.isNetworkAvailable();
    }

    private static AppService getService() {
        if (service == null) {
            service = ServiceManager.getService(AppService.class);
        }
        return service;
    }
}
