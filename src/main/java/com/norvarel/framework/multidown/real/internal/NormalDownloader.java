/*
 * Downloads a request in one piece. It makes sure the target's directory exists, then describes
 * the whole file as a single byte range with no meta file, so nothing is kept for a resume. That
 * range goes to NoRangeDownloader. Every failure leaves execute as an unchecked exception.
 */
package com.norvarel.framework.multidown.real.internal;

import com.norvarel.framework.multidown.tools.DownloadFileUtils;

import java.io.File;

/**
 * Downloads with one plain GET, through NoRangeDownloader, straight to the request path.
 */
public class NormalDownloader implements Downloader {
    private final InnerRequest request;

    public NormalDownloader(InnerRequest request) {
        this.request = request;
    }

    @Override
    public String getFileName() {
        return request.getId();
    }

    @Override
    public long getContentLength() {
        return request.getContentLength();
    }

    @Override
    public void execute() {
        // Creates missing parent directories first; a failure throws before any download starts.
        DownloadFileUtils.getDirectory(request.getPath());
        // Whole file as range 0..length-1: a length of 1000 gives end 999 and size 1000.
        TaskInfo task = new TaskInfo(0, 0, getContentLength() - 1, new File(request.getPath()), null);
        try {
            new NoRangeDownloader(getFileName(), request.url, task).download();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
