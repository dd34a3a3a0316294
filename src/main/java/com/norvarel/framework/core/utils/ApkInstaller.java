/*
 * Reads facts about the running package through PackageManager and builds the intent that hands an
 * APK to the system installer. The version getters use the application held by App, so
 * App.setApplicationContext must have run first; the other methods take a Context.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.norvarel.framework.core.common.App;

import java.io.File;

/**
 * Package facts (version, channel, ABI) and the APK install intent.
 */
public class ApkInstaller {

    /**
     * Application meta-data that holds the distribution channel.
     */
    public static final String CHANNEL_KEY = "CHANNEL";

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked so callers need not handle NameNotFoundException.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo(App.get()).versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo(App.get()).versionCode;
    }

    /**
     * The channel from the application meta-data, "" when there is none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is accepted and turned into text by String.valueOf, so a numeric
            // channel such as 7 yields "7".
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL_KEY);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists ABIs in preference order, so index 0 is the primary one; CPU_ABI is
        // read only when that list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /**
     * Opens the system installer for the APK; from N on the file is shared through the app's
     * FileProvider ("<package>.fileprovider").
     */
    public static void install(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
