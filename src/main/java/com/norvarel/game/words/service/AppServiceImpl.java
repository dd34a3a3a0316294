package com.norvarel.game.words.service;

import android.content.Context;

import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.game.common.base.BaseApplication;
import com.norvarel.open.qbase.AppService;

/**
 * The app's values for the shared modules, read through ChannelProvider. Each method says what
 * its readers use it for, which its name does not always tell.
 */
public class AppServiceImpl implements AppService {

    private final Context context;

    /**
     * Held for this object's whole life; getDeviceId is the only reader.
     */
    public AppServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * The app's id, given to pages in the app info.
     */
    @Override
    public String getAppName() {
        return "YOUR_APP_ID";
    }

    /**
     * The app's numeric id on the platform (the one its update check is for): QApp's native id
     * and the app id of the pages' sign-in.
     */
    @Override
    public String getAppVersion() {
        return "79";
    }

    /**
     * The key the device fingerprint SDK starts with.
     */
    @Override
    public String getUserChannel() {
        return "YOUR_APP_KEY";
    }

    /**
     * The channel the offline pages are asked for.
     */
    @Override
    public String getDeviceId() {
        return ApkInstaller.getChannel(context);
    }

    @Override
    public boolean isDebugMode() {
        return BaseApplication.isDebug();
    }

    /**
     * The most offline pages kept, and the share of their loads reported, in percent.
     */
    @Override
    public int getBatchSize() {
        // Read both as a count and as a percent: 10 offline pages kept, 10% of their loads
        // reported.
        return 10;
    }

    /**
     * Offline pages fall back to the copies bundled with the app (OfflineConfigSync).
     */
    @Override
    public boolean isVipUser() {
        // Always true, so the fallback to the bundled copies is always on.
        return true;
    }

    /**
     * The offline pages' release (0: the default list).
     */
    @Override
    public int getUserLevel() {
        // 0 asks for the default list.
        return 0;
    }

    /**
     * Whether the offline pages come from the test hosts: in debug only.
     */
    @Override
    public boolean isNetworkAvailable() {
        // Follows the debug flag, so release builds never use the test hosts.
        return BaseApplication.isDebug();
    }
}
