/*
 * Collects update settings through chained setters and forwards each action to an UpdateManager
 * built around this same object, which reads its fields back. start fills in defaults for the save
 * directory, the file name and the listener before it runs the update check; the other actions
 * call the manager directly. The listener is held in a static field, so every builder shares
 * whichever listener was set last.
 */
package com.norvarel.framework.update;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.update.basic.UpdateConfig;
import com.norvarel.framework.update.listener.EmptyUpdateListener;
import com.norvarel.framework.update.listener.UpdateListener;
import com.norvarel.framework.update.update.UpdateManager;

import java.io.File;
import java.util.Map;

public class UpdateBuilder extends UpdateConfig {

    public String url;
    public Map<String, String> headers;
    public Map<String, String> params;
    public Context context;
    public String fileNamePrefix;
    //文件夹名称
    public String saveDir;

    //文件名称
    public String fileName;
    public int iconRes;
    public boolean autoInstall = true;

    private UpdateManager updateManager;

    public static UpdateListener listener;

    public UpdateBuilder(Context context) {
        checkContext(context);
        this.context = context;
        // Passes this rather than a copy, so the manager sees setter calls made later.
        updateManager = new UpdateManager(this);
    }

    public UpdateBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置请求头
     */
    public UpdateBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 设置请求参数
     */
    public UpdateBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * 设置保存地址
     */
    public UpdateBuilder setSaveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    /**
     * 设置文件名前缀
     */
    public void setFileNamePrefix(String fileNamePrefix) {
        // Keeps only the last path segment: a prefix of a/b/1.2 becomes 1.2 and cannot change the
        // directory.
        this.fileNamePrefix = fileNamePrefix == null ? null : new File(fileNamePrefix).getName();
    }

    /**
     * 获取完整的文件名
     */
    public String getFileName() {
        // A null or empty prefix adds nothing; prefix 1.2 with file name upgrade.apk gives
        // 1.2_upgrade.apk.
        final String prefix = TextUtils.isEmpty(fileNamePrefix) ? "" : fileNamePrefix + "_";
        return prefix + fileName;
    }

    /**
     * 获取完整的文件路径
     */
    public String getFilePath() {
        // Relies on saveDir and fileName being set, which start does when they are empty; before
        // that, either may be null.
        return saveDir + File.separator + getFileName();
    }

    public UpdateBuilder setIconRes(int resId) {
        this.iconRes = resId;
        return this;
    }

    public UpdateBuilder setListener(UpdateListener listener) {
        UpdateBuilder.listener = listener;
        return this;
    }

    public void start() {
        if (TextUtils.isEmpty(saveDir)) {
            // Defaults to the app's private files directory.
            saveDir = context.getFilesDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "upgrade.apk";
        }
        // A no-op listener lets the manager call the listener without null checks.
        if (listener == null) {
            listener = new EmptyUpdateListener();
        }
        updateManager.checkUpdate(context);
    }

    public void startDownload() {
        // false marks a download the user started, not a silent preload.
        updateManager.download(context, false);
    }

    public void preloadUpdate() {
        updateManager.preloadIfNetworkAllows(context);
    }

    public void markInstallOnExit() {
        updateManager.markPendingInstall(context);
    }

    public void startDownloadNow() {
        updateManager.startDownload(context);

    }

    public void install() {
        updateManager.install(context);
    }

    public void markVersionInstalled(String smallVersion) {
        updateManager.markUpdateShown(context, smallVersion);
    }


    private void checkContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
    }

}
