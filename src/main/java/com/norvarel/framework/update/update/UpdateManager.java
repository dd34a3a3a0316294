/*
 * Runs the app self-update flow driven by UpdateBuilder. An HTTP check parses the JSON reply with
 * Gson and reports to the shared static listener. A download saves to the builder's file path, and
 * the finished file is checked against a server MD5, decrypted with AesCrypto, before install. Two
 * static flags are shared by all instances: silentDownload marks a preload, and pendingInstall
 * makes the next check skip the network and lets notifications appear. updateData from the last
 * successful check feeds preload and download, which do nothing while it is null.
 */
package com.norvarel.framework.update.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvarel.framework.core.crypto.AesCrypto;
import com.norvarel.framework.core.crypto.FileHashUtil;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.network.NetStatusChangeReceiver;
import com.norvarel.framework.core.utils.ApkInstaller;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.framework.http.DownloadTask;
import com.norvarel.framework.http.callback.DownloadCallback;
import com.norvarel.framework.http.download.Status;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.HttpClient;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.framework.update.UpdateBuilder;
import com.norvarel.framework.update.basic.NotificationBuilder;
import com.norvarel.framework.update.basic.NotificationConfig;
import com.norvarel.framework.update.exception.DownloadFileMd5CheckException;
import com.norvarel.framework.update.update.model.UpdateCheckDataItem;
import com.norvarel.framework.update.update.model.UpdateDataItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateManager {

    private NotificationConfig notificationConfig;
    //是否已标记待安装
    private static boolean pendingInstall;
    //是否为预加载（静默下载）
    private static boolean silentDownload;
    private Notification notification;
    private NotificationManager notificationManager;
    private UpdateBuilder config;
    private NetworkStateListener networkListener;

    private long lastNotifyTime;
    private int notifyIntervalSeconds;
    private UpdateDataItem updateData;

    private DownloadTask downloadTask;

    public UpdateManager(UpdateBuilder config) {
        notificationConfig = new NotificationConfig();
        this.config = config;
        this.notifyIntervalSeconds = 2;
        networkListener = new NetworkStateListener(this);
    }

    @WorkerThread
    public void checkUpdate(final Context context) {

        // With an install pending, no request is made: notifyStatus cancels the notification, both
        // flags are reset, and the listener receives the cached updateData with its last flag set
        // to true.
        if (pendingInstall) {
            notifyStatus(context, Status.UNKNOWN);
            // Reset after notifyStatus, because updateNotification acts only while pendingInstall
            // is true.
            pendingInstall = false;
            silentDownload = false;
            //通知回调
            UpdateBuilder.listener.onCheckResult(true, true, updateData, "", true);


        } else {

            HttpClient httpClient = HttpClient.getInstance();
            List<NameValueUtils.NameValuePair> list = buildParams(config.params);
            httpClient.request(Method.Get, config.url, config.headers, list, new ResponseHandler<String>() {

                @Override
                public void onSuccess(@Nullable HttpRequest request, int statusCode, String response) {
                    if (statusCode == 200) {
                        UpdateCheckDataItem updateCheckDataItem = null;
                        String message = "";
                        boolean is_update = false;
                        try {
                            updateCheckDataItem = new Gson().fromJson(response, UpdateCheckDataItem.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            updateCheckDataItem = null;
                        }

                        // Only code 0 is accepted; for any other code the server message, if
                        // present, is passed on. A code-0 reply whose update value is not 1 leaves
                        // is_update false but still stores its data in updateData.
                        if (updateCheckDataItem != null && updateCheckDataItem.code == 0) {
                            updateData = updateCheckDataItem.data;
                            if (updateData == null) {
                                is_update = false;
                            } else if (updateData.update == 1) {
                                // The display mode may be lowered for a version already shown, and
                                // the version becomes the file-name prefix, so each version
                                // downloads to its own path.
                                updateData.displayMode = UpdateManager.this.adjustDisplayMode(context, updateData.smallVersion, updateData.displayMode);
                                config.setFileNamePrefix(updateData.version);

                                is_update = true;
                            }
                        } else {
                            message = updateCheckDataItem != null ? updateCheckDataItem.message : "";
                        }

                        if (is_update) {//有更新
                            // The second argument is true when no valid file for this version has
                            // been downloaded yet.
                            UpdateBuilder.listener.onCheckResult(true, !verifyMd5(updateData.md5), updateData, message, false);
                        } else {//无更新
                            UpdateBuilder.listener.onCheckResult(false, true, null, message, false);

                        }
                    } else {
                        UpdateBuilder.listener.onCheckResult(false, true, null, "", false);
                    }

                }

                @Override
                public void onFailed(@Nullable HttpRequest request, String message, Throwable throwable) {
                    //更新请求失败
                    UpdateBuilder.listener.onCheckResult(false, true, null, "", false);

                }

                @Override
                public void onCancel(@Nullable HttpRequest request) {

                }
            });

        }
    }

    // ================================= 1. 检测更新 =========================================

    private List<NameValueUtils.NameValuePair> buildParams(Map<String, String> map) {
        // Returns a new list even for a null or empty map; null or empty keys are skipped, while
        // null values are kept.
        List<NameValueUtils.NameValuePair> nameValuePair_list = new ArrayList<>();
        if (map == null || map.size() == 0) {
            return nameValuePair_list;
        }
        Iterator iterator = map.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            if (!TextUtils.isEmpty(key)) {
                nameValuePair_list.add(new NameValueUtils.NameValuePair(key, map.get(key)));
            }
        }
        return nameValuePair_list;
    }

    // 发现新版本，校验 displayMode
    private int adjustDisplayMode(Context context, @Nullable String smallVersion, final int displayModel) {
        SharedPreferences prefs;
        // Only modes 1 and 3 change, and only when the preference key for this version is true
        // (markUpdateShown writes it): 1 becomes 0 and 3 becomes 2. Mode 2, a null context or an
        // empty version returns the mode unchanged.
        if (context != null && !TextUtils.isEmpty(smallVersion)
                && 2 != displayModel) {
            // Same preferences file as markUpdateShown, so the flag written there is read here.
            prefs = context.getSharedPreferences("qk_app_upgrade", Context.MODE_MULTI_PROCESS);
            if (prefs.getBoolean(smallVersion, false)) {
                if (1 == displayModel) {
                    return 0;
                } else if (3 == displayModel) {
                    return 2;
                }
            }
        }
        return displayModel;
    }

    // 标记该版本已提示
    public void markUpdateShown(Context context, final String smallVersion) {
        if (context != null && !TextUtils.isEmpty(smallVersion)) {
            SharedPreferences prefs = context.getSharedPreferences("qk_app_upgrade", Context.MODE_MULTI_PROCESS);
            // apply writes asynchronously; the key is the small version string itself.
            prefs.edit().putBoolean(smallVersion, true).apply();
        }
    }

    // ======================== * 2. 预加载判断：1. 文件是否已存在 2. 网络判定 *  =====================================


    // 标记待安装
    public void markPendingInstall(Context context) {
        // Static, so it affects every UpdateManager; the context is not used.
        pendingInstall = true;
    }

    public void preloadIfNetworkAllows(Context context) {
        if (updateData != null) {
            List<Integer> preload_list = updateData.preload;
            // Preloads only when there is no valid cached file, a preload list is configured and
            // the device is connected.
            if (!verifyMd5(updateData.md5) && shouldPreload(context, preload_list)) {

                int netType;
                // Maps the network type onto the preload codes: Wi-Fi becomes 2, type 4 becomes 1,
                // and anything else becomes 3. The download starts only if that code is in the
                // list, so preload [2] downloads only on Wi-Fi.
                switch (NetworkUtil.getNetworkType(context)) {
                    case NetworkUtil.TYPE_WIFI:
                        netType = 2;
                        break;
                    case 4:
                        netType = 1;
                        break;
                    default:
                        netType = 3;
                        break;
                }

                if (preload_list.contains(netType)) {
                    // true makes the download silent, so a finished file is not installed unless
                    // an install is pending.
                    download(context, true);
                }
            }
        }
    }

    /**
     * 是否满足预加载条件：配置了预加载网络类型且网络可用
     */
    private boolean shouldPreload(Context context, List<Integer> preload_list) {
        return preload_list != null && preload_list.size() > 0 && NetworkUtil.isNetworkConnected(context);
    }

    /**
     * 非预加载方式开始下载
     */
    public void startDownload(Context context) {
        download(context, false);

    }

    public boolean download(Context context, boolean preload) {

        // The static flag is set here and read when the download finishes; a second download
        // started in between overwrites it.
        this.silentDownload = preload;
        // 开始下载
        downloadFile(context);
        return true;
    }

    public boolean verifyMd5(String updateDataMd5) {
        boolean flag = false;
        // Returns false unless some file in saveDir starts with the expected name. In that case
        // the exact path is hashed and compared, ignoring case, with the decrypted server value.
        if (hasCachedFile()) {

            String fileMd5 = FileHashUtil.getFileMd5(new File(config.getFilePath()).getAbsolutePath());
            // 解密服务端下发的md5
            String updateDataMd5_aes_result = AesCrypto.decrypt("YOUR_MD5_AES_KEY", updateDataMd5);

            // An empty local hash never matches, even an empty decrypted value.
            if (!TextUtils.isEmpty(fileMd5)
                    && fileMd5.equalsIgnoreCase(updateDataMd5_aes_result)) {
                Logger.debug("file md5 is valid.");
                flag = true;
            } else {
                // 文件md5没对上
                Logger.debug("file md5 is not valid.");
            }
        }
        return flag;
    }


    public boolean install(Context context) {
        // On API 23 and lower, chmod 755 is applied to the file and to each of its parent
        // directories so the installer can read them. A chmod failure is only logged, and
        // installation goes ahead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                chmodFile(new File(config.getFilePath()));
                Logger.debug("chmod success!!!!");
            } catch (Exception e) {
                Logger.debug("chmod failed!!!!");
                e.printStackTrace();
            }
        }
        //安装apk
        ApkInstaller.install(context, config.getFilePath());
        UpdateBuilder.listener.onInstallStarted();
        return true;
    }

    private void chmodFile(File tmpFile) throws IOException {
        if (tmpFile == null) {
            return;
        }

        String[] command = {"chmod", "755", tmpFile.getAbsolutePath()};
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec(command);
        try {
            proc.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug(
                "proc" + tmpFile.getName() + "=> " + (proc == null ? "" : proc.exitValue()));
        // Recurses upward until getParentFile returns null at the root, so every ancestor
        // directory is also set to 755.
        chmodFile(tmpFile.getParentFile());
    }

    // ================================= UI相关：进度条、点击后特定操作 ==========================

    /**
     * 3.注册网络状态监听
     */
    public void registerReceiver() {
        NetStatusChangeReceiver.register(networkListener);
    }


    /**
     * 4.下载更新文件
     *
     * @param context
     */
    private synchronized void downloadFile(final Context context) {

        // With no checked update or no URL, nothing is downloaded and no callback fires, so the
        // listener never hears back.
        if (updateData == null || TextUtils.isEmpty(updateData.url)) {
            Logger.debug("download url is empty.");
            return;
        }

        // The path is built from the builder at call time, so the prefix, directory and name must
        // already be set.
        File downloadFile = new File(config.getFilePath());
        // Each callback passes its event to the handlers below along with the captured context.
        downloadTask = new RequestUtils.Builder(updateData.url)
                .breakPoint(true)
                .callback(new DownloadCallback() {
                    @Override
                    public void onProgress(ProgressUpdateEvent event) {
                        onDownloadProgress(context, event);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onDownloadSuccess(context);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        onDownloadError(context, apiStatus.throwable);
                    }
                })
                .download(downloadFile);
    }

    private void onDownloadProgress(final Context context, ProgressUpdateEvent serverEvent) {
        long bytes = serverEvent.bytes;
        long total = serverEvent.total;

        // Same clamp as in DownloadNotifier: bytes 1050 of total 1000 become 1000 before they are
        // reported.
        if (bytes > total) {
            bytes = total;
        }
        // 监听回调
        ProgressUpdateEvent progress = new ProgressUpdateEvent(bytes, total);
        UpdateBuilder.listener.onProgress(progress);

        // 显示进度
        if (SystemClock.elapsedRealtime() - lastNotifyTime > notifyIntervalSeconds * 1000) {

            ProgressUpdateEvent updateEvent = new ProgressUpdateEvent(Status.RUNNING, bytes, total);
            updateNotification(context, updateEvent);
            lastNotifyTime = SystemClock.elapsedRealtime();

        }
    }

    /**
     * 5.下载成功回调
     */
    private void onDownloadSuccess(Context context) {
        //校验下载文件的md5
        boolean verifyMd5 = verifyMd5(updateData.md5);
        // A valid file is reported complete and installed at once, unless it was a silent preload
        // with no install pending.
        if (verifyMd5) {
            Logger.debug("onSuccess: preload = " + silentDownload
                    + ", file: " + config.getFileName());
            //非预加载或已标记待安装时直接安装
            UpdateBuilder.listener.onDownloadComplete(config.getFilePath());
            if (!silentDownload || pendingInstall) {
                install(context);
            }
        }
        // The flags are copied first because they are reset below but are still needed for the
        // error callback.
        boolean silent = silentDownload;
        boolean pending = pendingInstall;
        registerReceiver();
        silentDownload = false;

        // Runs while pendingInstall is still set, so any notification on screen is cancelled;
        // clearing the flag first would leave it showing.
        notifyStatus(context, Status.COMPLETED);
        pendingInstall = false;


        // A mismatched file is deleted so a later check or preload does not treat it as cached.
        // The error then carries the flags as they were before the reset.
        if (!verifyMd5) {
            try {
                File file = new File(config.getFilePath());
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            UpdateBuilder.listener.onError(new DownloadFileMd5CheckException(), silent, pending);
        }
    }

    private void onDownloadError(Context context, Throwable t) {
        // The listener sees the flags before silentDownload is cleared; pendingInstall stays set,
        // so the cancel in notifyStatus still reaches the notification.
        UpdateBuilder.listener.onError(t, silentDownload, pendingInstall);
        silentDownload = false;
        notifyStatus(context, Status.CANCELLED);
    }

    private void notifyStatus(Context context, Status status) {
        updateNotification(context, new ProgressUpdateEvent(status));
    }


    private void updateNotification(Context context, ProgressUpdateEvent event) {
        //仅在标记待安装时更新通知栏
        if (pendingInstall) {
            notificationConfig.iconRes = config.iconRes;
            notificationConfig.fileName = config.getFileName();
            notificationConfig.file = new File(config.getFilePath());
            notificationConfig.channelId = "upgrade_download";
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new NotificationBuilder().build(context, notificationConfig, event);
            if (notification != null) {
                if (event.status == Status.RUNNING) {
                    notificationManager.notify(notificationConfig.getNotificationId(), notification);
                } else {
                    notificationManager.cancel(notificationConfig.getNotificationId());
                }
            }
        }
    }

    // ================================ Utils ===================================


    private boolean hasCachedFile() {
        boolean flag = false;
        File dir = new File(config.saveDir);
        if (dir.isDirectory()) {
            File[] fileArray;
            fileArray = dir.listFiles();
            for (File file : fileArray) {
                String fileName = file.getName();
                // A prefix match: any file whose name begins with the full file name counts, such
                // as 1.2_upgrade.apk.tmp for 1.2_upgrade.apk.
                if (fileName.startsWith(config.getFileName())) {
                    return true;
                }
            }
        }
        return flag;
    }
}
