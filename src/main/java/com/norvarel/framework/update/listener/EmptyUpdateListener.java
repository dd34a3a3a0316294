/*
 * A no-op UpdateListener whose callbacks all ignore their arguments; UpdateBuilder.start installs
 * it when no listener was set.
 */
package com.norvarel.framework.update.listener;

import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.framework.update.update.model.UpdateDataItem;

public class EmptyUpdateListener implements UpdateListener {
    @Override
    public void onCheckResult(boolean success, boolean isShowMsg, UpdateDataItem data, String msg, boolean for_update) {

    }

    @Override
    public void onProgress(ProgressUpdateEvent event) {

    }

    @Override
    public void onDownloadComplete(String fileName) {

    }

    /**
     * With this listener, errors such as a failed checksum are dropped without notice.
     */
    @Override
    public void onError(Throwable throwable, boolean isSilent, boolean isPrepareInstall) {

    }

    @Override
    public void onInstallStarted() {

    }
}
