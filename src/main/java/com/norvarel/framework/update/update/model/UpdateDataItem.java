package com.norvarel.framework.update.update.model;

import java.util.List;

/**
 * The newest version as the update check describes it.
 */
public class UpdateDataItem {
    public long id;
    /**
     * 1 when there is a newer version.
     */
    public int update;
    public String smallVersion;
    /**
     * 0 nothing, 1 install on exit, 2 dialog, 3 dialog and install on exit.
     */
    public int displayMode;
    public String version;
    /**
     * Base64 of the AES-encrypted hex md5 of the APK.
     */
    public String md5;
    /**
     * Network codes the APK may be preloaded on: 1 mobile, 2 wifi, 3 other.
     */
    public List<Integer> preload;
    public String url;
    public String title;
    public String size;
    public String desc;
    public int force;
    /**
     * 1 when the download is allowed on wifi only.
     */
    public int wifi;
}
