package com.norvarel.framework.multidown.real;

/**
 * A file to download from url to path. The id names the resume data, so the same url and path
 * resume where they stopped.
 */
public class DownloadRequest {

    public String url;
    private final String path;
    private final String id;

    public DownloadRequest(String url, String path) {
        this.url = url;
        this.path = path;
        // The "|" keeps url "ab" with path "c" apart from url "a" with path "bc". toHexString
        // reads the hash as unsigned, so the id is at most 8 hex digits with no minus sign. The id
        // is fixed here, so assigning url later leaves it unchanged.
        this.id = Integer.toHexString((url + "|" + path).hashCode());
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }
}
