/*
 * Static helpers for the host side of hybrid web pages: checking whether a package is installed,
 * filling app and system info models, launching the web view activity, and opening host deep
 * links. Both launch methods pick the X5 activity for the X5 engine, or else the configured web
 * view class with QWebViewActivity as a fallback. They put the URL and mode extras and, for
 * standalone mode, add document flags; openActivity also adds status-bar extras.
 */
package com.norvarel.qu.open.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.norvarel.framework.core.location.LocationHelper;
import com.norvarel.framework.core.location.LocationInfo;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.DeviceUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QWebViewActivity;
import com.norvarel.qu.open.R;
import com.norvarel.qu.open.api.model.ApiRequest;
import com.norvarel.qu.open.api.model.ApiResponse;
import com.norvarel.qu.open.stepcounter.StepCounterManager;

import java.util.List;

public class AppUtils {

    /**
     * A null or empty name returns false without querying. Otherwise the installed list is scanned
     * linearly for an exact package-name match.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        final PackageManager pm = context.getPackageManager();
        // Flag 0 asks for basic package info only, which is enough to compare names.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        if (null == packageInfoList || packageInfoList.isEmpty()) {
            return false;
        }

        for (int i = 0; i < packageInfoList.size(); i++) {
            if (pkgName.equals(packageInfoList.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }
    public static ApiResponse.AppInfo getAppInfo(Context context) {
        ApiResponse.AppInfo appInfo = new ApiResponse.AppInfo();
        appInfo.packageId = ApkInstaller.getPackageInfo(context).packageName;
        appInfo.network = String.valueOf(NetworkUtil.getNetworkType(context));
        // id holds the app's display label, not its package name.
        appInfo.id = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        appInfo.nativeId = QApp.getNativeId();
        appInfo.versionCode = String.valueOf(ApkInstaller.getVersionCode());
        appInfo.versionName = ApkInstaller.getVersionName();
        appInfo.countSensor = StepCounterManager.get().getCountSensorEnable();
        // lat and lon stay unset when there is no last known location.
        LocationInfo location = LocationHelper.getLastLocation();
        if (null != location) {
            appInfo.lat = String.valueOf(location.latitude);
            appInfo.lon = String.valueOf(location.longitude);
        }
        return appInfo;
    }

    public static ApiResponse.SystemInfo getSystemInfo(Activity activity) {
        ApiResponse.SystemInfo systemInfo = new ApiResponse.SystemInfo();
        systemInfo.os = DeviceUtils.getOs();
        systemInfo.osVersion = DeviceUtils.getOsVersion();
        systemInfo.model = DeviceUtils.getModel();
        systemInfo.brand = DeviceUtils.getBrand();
        systemInfo.density = activity.getResources().getDisplayMetrics().density;
        // Screen size comes back as strings and is parsed; a non-numeric value throws
        // NumberFormatException.
        systemInfo.height = Integer.parseInt(DeviceUtils.getScreenHeight(activity));
        systemInfo.width = Integer.parseInt(DeviceUtils.getScreenWidth(activity));
        systemInfo.deviceCode = DeviceUtils.getDeviceId(activity);
        systemInfo.dtu = ApkInstaller.getChannel(activity);
        systemInfo.phoneNumber = DeviceUtils.getPhoneNumber(activity);
        systemInfo.androidID = DeviceUtils.getAndroidId(activity);
        systemInfo.imsi = PhoneUtils.getImsi(activity);
        return systemInfo;
    }

    public static void openActivity(Context context, ApiRequest.WebViewOptions options) {
        String url = options.url;
        int mode = options.mode;

        Intent intent;
        if (options.engine == ApiRequest.WebViewOptions.ENGINE_X5) {
            intent = new Intent(context, QApp.getX5WebViewActivity());
        } else {
            // A null configured class falls back to the built-in web view activity.
            Class clazz = QApp.getWebViewActivity();
            if (clazz == null) {
                clazz = QWebViewActivity.class;
            }
            intent = new Intent(context, clazz);
        }
        intent.putExtra(Const.WEBVIEW_URL, url);
        intent.putExtra(Const.WEBVIEW_MODE, mode);
        // These status-bar extras are the only difference from openWebActivity.
        intent.putExtra(Const.WEBVIEW_SUPPORT_CUSTOM_STATUS_BAR, true);
        intent.putExtra(Const.WEBVIEW_SUPPORT_TRANSLUCENT_STATUS_BAR, options.translucentStatusBarEnable);
        intent.putExtra(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE, R.color.q_bg_system_bar);
        intent.putExtra(Const.WEBVIEW_CUSTOM_STATUS_BAR_TINT_RESOURCE_M, R.color.q_white_ff);

        // On API 21 and above, NEW_DOCUMENT gives the page its own recents entry; older releases
        // use CLEAR_WHEN_TASK_RESET instead.
        if (mode == ApiRequest.WebViewOptions.MODE_STANDALONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            // FLAG_ACTIVITY_MULTIPLE_TASK is added only the first time a URL is opened in this mode,
            // and UrlUtils records the URL.
            if (!UrlUtils.isUrlExists(url)) {
                UrlUtils.addUrl(url);
                // Together with NEW_DOCUMENT, MULTIPLE_TASK forces a new document task. Later
                // opens of the same URL leave it out, so the system may bring back the existing
                // task for that URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }

        context.startActivity(intent);
    }

    /**
     * Same launch as openActivity, without the status-bar extras.
     */
    public static void openWebActivity(Context context, ApiRequest.WebViewOptions options) {
        String url = options.url;
        int mode = options.mode;
        Intent intent;

        if (options.engine == ApiRequest.WebViewOptions.ENGINE_X5) {
            intent = new Intent(context, QApp.getX5WebViewActivity());
        } else {
            Class clazz = QApp.getWebViewActivity();
            if (clazz == null) {
                clazz = QWebViewActivity.class;
            }
            intent = new Intent(context, clazz);
        }
        intent.putExtra(Const.WEBVIEW_URL, url);
        intent.putExtra(Const.WEBVIEW_MODE, mode);

        if (mode == ApiRequest.WebViewOptions.MODE_STANDALONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            if (!UrlUtils.isUrlExists(url)) {
                UrlUtils.addUrl(url);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到宿主应用 并打开特定activity
     */
    public static boolean openQRuntimeDeepActivity(Context context, String deeplink) {
        // Returns false for a null context, an empty link, or a link outside the host's deep-link
        // scheme, without trying to launch.
        if (context == null || TextUtils.isEmpty(deeplink) || !deeplink.startsWith(Const.QAPP_DEEPLINK_SCHEME)) {
            return false;
        }

        Uri uri = Uri.parse(deeplink);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the launch work from a non-activity context. setFlags replaces any flags
        // already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
