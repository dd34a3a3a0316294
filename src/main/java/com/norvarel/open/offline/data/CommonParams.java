/*
 * Gathers the client context for offline-package requests into one object that Gson serializes
 * under the snake-case and camel-case keys shown. The constructor reads every scalar once from an
 * OfflineConfig, so later changes to that config are not reflected. The package list is attached
 * as given.
 */
package com.norvarel.open.offline.data;

import com.google.gson.annotations.SerializedName;
import com.norvarel.open.offline.OfflineConfig;

import java.util.List;

/**
 * 用于离线包请求的公共参数
 */

public class CommonParams {

    @SerializedName("dtu")
    private String dtu;
    @SerializedName("channel")
    private String channel;
    @SerializedName("platform")
    private int platform;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("app_version")
    private long appVersion;
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("memberId")
    private String memberId;
    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;
    @SerializedName("network")
    private String network;
    @SerializedName("tuid")
    private String tuid;
    /**
     * Serialized as the "offline" array, presumably to describe packages the client already has;
     * it is stored as the caller's reference.
     */
    @SerializedName("offline")
    private List<PackageItem> offlineList;

    public CommonParams(OfflineConfig config, List<PackageItem> offlineList) {
        this.dtu = config.getDtu();
        this.channel = config.getChannel();
        this.platform = config.getPlatform();
        this.osVersion = config.getOsVersion();
        this.appVersion = config.getAppVersion();
        this.versionName = config.getVersionName();
        // The "memberId" key is filled from the config's extra value, not from a dedicated member
        // field.
        this.memberId = config.getExtra();
        this.brand = config.getBrand();
        this.model = config.getModel();
        this.network = config.getNetwork();
        this.tuid = config.getTuid();
        this.offlineList = offlineList;
    }

}
