/*
 * Collects the device, app and channel values sent with offline-package requests and builds the
 * two request URLs. The constructor fills in device details from the context and the system.
 * OfflineConfigBuilder writes the caller-chosen options into one instance and build() returns that
 * same object, so setters called after build() still change it. H5CacheManager uses
 * getOfflineListUrl() for the module list, and getH5PkgUrl() together with the config itself for
 * the package request.
 */
package com.norvarel.open.offline;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.inno.innosdk.pb.InnoMain;
import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.DeviceUtils;
import com.norvarel.framework.core.utils.NetworkUtil;

public class OfflineConfig {

    /**
     * 渠道号
     **/
    @SerializedName("channel")
    private String channel;


    /**
     * 指定H5发版版本
     **/
    private int strategyVersion;

    /**
     * h5本地缓存最大数量，默认10
     **/
    private int maxCount = 10;


    /**
     * Set to 1 by the constructor; no setter changes it.
     */
    @SerializedName("platform")
    private int platform;

    /**
     * 系统版本
     **/
    @SerializedName("os_version")
    private String osVersion;

    /**
     * app版本
     **/
    @SerializedName("app_version")
    private long appVersion;

    /**
     * 版本号
     **/
    @SerializedName("version_name")
    private String versionName;

    /**
     * 品牌
     **/
    @SerializedName("brand")
    private String brand;

    /**
     * 型号
     **/
    @SerializedName("model")
    private String model;


    /**
     * OfflineInterceptor uses this when no cache entry matches, to decide whether to look under
     * the inside directory.
     */
    @SerializedName("inside")
    private boolean inside;


    @SerializedName("network")
    private String network;

    @SerializedName("tuid")
    private String tuid;

    @SerializedName("dtu")
    private String dtu;


    /**
     * 是否测试模式
     **/
    private boolean testMode;

    /**
     * 提供扩展字符串
     */
    private ExtraProvider extraProvider;


    /**
     * Kept so getNetwork() can read the current network type at call time; when it is null, the
     * value captured at construction is used.
     */
    private Context context;


    public OfflineConfig(Context context) {
        this.context = context;
        // Platform is fixed at 1, and brand becomes an empty string when Build.BRAND is empty.
        platform = 1;
        osVersion = DeviceUtils.getOsVersion();
        versionName = ApkInstaller.getVersionName();
        brand = TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND;
        model = DeviceUtils.getModel();
        // Without a context, network, tuid and dtu stay null.
        if (context != null) {
            network = String.valueOf(NetworkUtil.getNetworkType(context));
            tuid = InnoMain.loadTuid(context);
            dtu = ApkInstaller.getChannel(context);
        }
    }


    public String getOfflineListUrl() {
        // Test mode switches to the test hosts over plain http; otherwise the back end's base URL.
        if (strategyVersion == 0) {
            return testMode ? "http://cdn.example/strategy/test/offline.json" : HttpConfig.getInstance().baseUrl + "/strategy/offline.json";
        } else {
            return testMode ? "http://cdn.example/strategy/test/offline_" + strategyVersion + ".json" : HttpConfig.getInstance().baseUrl + "/strategy/offline_" + strategyVersion + ".json";
        }
    }

    public String getH5PkgUrl() {
        // Same rule as the list URL: version 3 appends /3 to the path, and test mode swaps in the
        // test host.
        if (strategyVersion == 0) {
            return testMode ? "http://test-api.example/app/getH5Pkg" : HttpConfig.getInstance().baseUrl + "/app/getH5Pkg";
        } else {
            return testMode ? "http://test-api.example/app/getH5Pkg/" + strategyVersion : HttpConfig.getInstance().baseUrl + "/app/getH5Pkg/" + strategyVersion;
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getExtra() {
        // Returns an empty string when no provider is set; otherwise the provider is asked on each
        // call.
        return extraProvider != null ? extraProvider.provide() : "";
    }

    public boolean isInside() {
        return this.inside;
    }

    public String getNetwork() {
        // Reads the live network type when a context is held, and otherwise the value captured at
        // construction.
        return context == null ? network : String.valueOf(NetworkUtil.getNetworkType(context));
    }

    public String getDtu() {
        return dtu;
    }

    public String getChannel() {
        return channel;
    }

    public int getPlatform() {
        return platform;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getTuid() {
        return tuid;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public interface ExtraProvider {
        String provide();
    }

    public static class OfflineConfigBuilder {
        /**
         * The builder holds a single config from construction, and every setter writes to it
         * directly.
         */
        private final OfflineConfig config;

        public OfflineConfigBuilder(Context context) {
            this.config = new OfflineConfig(context);
        }

        public OfflineConfigBuilder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public OfflineConfigBuilder setStrategyVersion(int strategyVersion) {
            config.strategyVersion = strategyVersion;
            return this;
        }

        public OfflineConfigBuilder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public OfflineConfigBuilder setAppVersion(long appVersion) {
            config.appVersion = appVersion;
            return this;
        }


        public OfflineConfigBuilder setTestMode(boolean testMode) {
            config.testMode = testMode;
            return this;
        }

        public OfflineConfigBuilder setInside(boolean inside) {
            config.inside = inside;
            return this;
        }


        public OfflineConfigBuilder setExtraProvider(ExtraProvider provider) {
            config.extraProvider = provider;
            return this;
        }

        /**
         * Returns the same instance on each call, not a copy.
         */
        public OfflineConfig build() {
            return config;
        }
    }


}
