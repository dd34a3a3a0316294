/*
 * Progress callback for resumable downloads that folds each progress event into a shared
 * DownloadInfo record. It adds back the bytes fetched before a resume and optionally persists the
 * record after every event. It then rewrites the event so listeners see totals for the whole file.
 */
package com.norvarel.framework.http.callback;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.http.basic.DownloadStore;
import com.norvarel.framework.http.model.DownloadInfo;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

public class DownloadCallback extends HttpCallback {

    private DownloadInfo info;

    /**
     * Must be called before any onDownload, which reads info without a null check.
     */
    public void setDownloadInfo(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getDownInfo() {
        return info;
    }

    @Override
    public void onDownload(ProgressUpdateEvent event) {
        long read = event.bytes;
        long contentLength =event.total;
        Logger.debug("read = " + read + "contentLength = " + contentLength);
        // A smaller reported total means the server is sending only the remainder. For example,
        // with info.contentLength 1000, total 400 and bytes 100, read becomes 100 + 600 = 700 and
        // progress becomes 70.
        if(info.contentLength > contentLength){
            read += (info.contentLength - contentLength);
        }else{
            info.contentLength = contentLength;
        }
        info.readLength = read;
        if (info.persist) {
            DownloadStore.save(info);
        }
        event.setBytes(info.readLength);
        event.setTotal(info.contentLength);
        // Guards against dividing by zero while the length is still unknown.
        if (info.contentLength > 0) {
            event.setProgress((int) (info.readLength * 100L / info.contentLength));
        }
    }
}
