package com.norvarel.framework.http.model;

/**
 * Where a download stands: the full length and the bytes on disk, kept by DownloadStore when
 * persist is set so a later download of the same file resumes.
 */
public class DownloadInfo {

    public String url;
    public String savePath;
    /**
     * 0 means not known; resumeInfo then starts a fresh download instead of resuming.
     */
    public long contentLength;
    public long readLength;
    public boolean persist;

    public DownloadInfo(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }
}
