package com.norvarel.framework.multidown.real.internal;

/**
 * Downloads one request; getFileName is the task id its progress is registered under.
 */
public interface Downloader {

    String getFileName();

    /**
     * NormalDownloader uses this as the range end plus one.
     */
    long getContentLength();

    void execute();
}
