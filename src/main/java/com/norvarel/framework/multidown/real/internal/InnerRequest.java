/*
 * Carries what a downloader needs from a DownloadRequest: the URL, target path, id and probed
 * Type. The Type subclasses mark ranged versus plain fetching and carry the probed content length,
 * which is -1 when the server sent none. Their toString values appear in the download log.
 */
package com.norvarel.framework.multidown.real.internal;

import com.norvarel.framework.multidown.real.DownloadRequest;

public class InnerRequest {
    public static InnerRequest from(Type type, DownloadRequest downloadRequest) {
        return new InnerRequest(downloadRequest.url, downloadRequest.getPath(), downloadRequest.getId(), type);
    }

    public String url;
    private String path;
    private String id;
    private Type type;

    public InnerRequest(String url, String path, String id, Type type) {
        this.url = url;
        this.path = path;
        this.id = id;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public long getContentLength() {
        return type.contentLength;
    }

    /**
     * The base of the two fetch kinds. DownloaderFactory tells them apart with instanceof Range,
     * so any Type that is not a Range is fetched plainly.
     */
    public static class Type {
        public long contentLength;
        public Type(long contentLength) {
            this.contentLength = contentLength;
        }
    }
    public static class Normal extends Type {

        public Normal(long contentLength) {
            super(contentLength);
        }

        @Override
        public String toString() {
            return "Type-->normal";
        }

    }
    public static class Range extends Type {

        public Range(long contentLength) {
            super(contentLength);
        }

        @Override
        public String toString() {
            return "Type-->multi";
        }

    }
}
