/*
 * Callbacks for the update flow: the check result, download progress and completion, errors with
 * the silent and pending-install flags, and the start of installation.
 */
package com.norvarel.framework.update.listener;

import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.update.model.UpdateDataItem;

/**
 * 检测更新的回调
 */
public interface UpdateListener {


    void onCheckResult(boolean success, boolean isShowMsg, UpdateDataItem data, String msg, boolean for_update);

    void onProgress(ProgressUpdateEvent event);

    void onDownloadComplete(String fileName);

    void onError(Throwable throwable, boolean isSilent, boolean isPrepareInstall);

    void onInstallStarted();
}
