package com.norvarel.qu.open;

import android.app.Application;
import android.content.Context;

import com.norvarel.open.offline.H5CacheManager;
import com.norvarel.open.offline.OfflineConfig;

/**
 * The web bridge of the app: the host's locale bridge and the settings the host gives at start.
 */
public class QApp {

    /**
     * The instance is created eagerly, so get() never returns null. Its fields stay null until
     * init.
     */
    private static final QApp sInstance = new QApp();

    /**
     * These are set apart from init, so their setters may run before or after it.
     */
    private static String sNativeId;
    private static String sEncryptPackageName;
    private static Class sWebViewActivity;
    private static Class sX5WebViewActivity;

    private Application application;
    private IH5LocaleBridge localeBridge;
    private IProviderConfig providerConfig;
    private OfflineConfig offlineConfig;

    public static class IProviderConfig {
        public boolean newWebCacheEnable;
    }

    /**
     * The offline page cache (H5CacheManager) starts from here, and checks for new packages, when
     * providerConfig.newWebCacheEnable is set.
     */
    public static void init(Application application, IH5LocaleBridge localeBridge, IProviderConfig providerConfig, OfflineConfig offlineConfig) {
        // A later init replaces all four settings.
        sInstance.application = application;
        sInstance.localeBridge = localeBridge;
        sInstance.providerConfig = providerConfig;
        sInstance.offlineConfig = offlineConfig;
        if (providerConfig != null && providerConfig.newWebCacheEnable) {
            // init must come before getInstance(), which checkUpdate is called on.
            H5CacheManager.init(application, offlineConfig);
            H5CacheManager.getInstance().checkUpdate();
        }
    }

    public static QApp get() {
        return sInstance;
    }

    public Context getContext() {
        // This is null until init.
        return application;
    }

    public IH5LocaleBridge getLocaleBridge() {
        return localeBridge;
    }

    /**
     * The host app's id on the platform, a number.
     */
    public static String getNativeId() {
        return sNativeId;
    }

    public static void setNativeId(String nativeId) {
        sNativeId = nativeId;
    }

    /**
     * The package name the page data is encrypted for.
     */
    public static String getEncryptPackageName() {
        return sEncryptPackageName;
    }

    public static void setEncryptPackageName(String packageName) {
        sEncryptPackageName = packageName;
    }

    /**
     * The host's web page Activity; null: QWebViewActivity.
     */
    public static Class getWebViewActivity() {
        return sWebViewActivity;
    }

    public static void setWebViewActivity(Class activity) {
        sWebViewActivity = activity;
    }

    /**
     * The host's X5 web page Activity.
     */
    public static Class getX5WebViewActivity() {
        return sX5WebViewActivity;
    }

    public static void setX5WebViewActivity(Class activity) {
        sX5WebViewActivity = activity;
    }
}
