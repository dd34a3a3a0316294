/*
 * Maps the probed type to a downloader. A Range type gives a RangeDownloader that also receives
 * the probed length; any other type gives a NormalDownloader. Both receive the request as
 * converted by InnerRequest.from.
 */
package com.norvarel.framework.multidown.real.internal;

import com.norvarel.framework.multidown.real.DownloadRequest;

public class DownloaderFactory {

    public static Downloader createDownloader(InnerRequest.Type type, DownloadRequest downloadRequest) {
        return (type instanceof InnerRequest.Range) ? new RangeDownloader(InnerRequest.from(type, downloadRequest), ((InnerRequest.Range) type).contentLength)
                : new NormalDownloader(InnerRequest.from(type, downloadRequest));
    }
}
