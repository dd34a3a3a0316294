/*
 * Probes a URL with a HEAD request that carries Range: bytes=0- and reports range support and
 * content length. Range support is taken from a 206 status, a Content-Range header, or an
 * Accept-Ranges value other than none. The length comes from Content-Length, or is -1 when that
 * header is missing or not a number. An empty URL gives null, and a network failure is rethrown
 * unchecked.
 */
package com.norvarel.framework.multidown.real.internal;

import java.io.IOException;

import com.norvarel.framework.multidown.tools.DownloadLog;
import com.norvarel.framework.multidown.tools.StringUtils;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlChecker {

    public static Resp probe(String url) {
        if (StringUtils.isEmpty(url))
            return null;

        OkHttpClient client = DownloadExecutors.getInstance().getHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .method("HEAD", null)
                .header("Range", "bytes=0-")
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        String contentRange = getContentRange(response);
        String acceptRanges = getAcceptRanges(response);
        // Any one signal is enough. A 200 with Accept-Ranges: bytes counts, but a 200 with
        // Accept-Ranges: none and no Content-Range does not. The status is not checked for errors,
        // so only the headers decide for an error reply.
        boolean supportRange = (response.code() == 206) ||
                !StringUtils.isEmpty(contentRange) ||
                ( !StringUtils.isEmpty(acceptRanges) && !"none".equals(acceptRanges));
        long size = getContentLength(response);
        DownloadLog.log("QDown", "content-length-->" + size);
        response.close();
        return new Resp(supportRange, size);
    }

    private static String getContentRange(Response response) {
        String contentRange = response.headers().get("Content-Range");
        if (contentRange == null) contentRange = "";
        return contentRange;
    }

    private static String getAcceptRanges(Response response) {
        String accRanges = response.headers().get("Accept-Ranges");
        if (accRanges == null) accRanges = "";
        return accRanges;
    }

    private static long getContentLength(Response response) {
        return parseContentLength(response.headers());
    }

    private static long parseContentLength(Headers headers) {
        return parseLength(headers.get("Content-Length"));
    }

    /**
     * A missing or non-numeric value becomes -1, the unknown-length marker that keeps resolveType
     * off the ranged path.
     */
    private static long parseLength(String contentLength) {
        long ret = -1;
        try {
            if (contentLength != null) {
                ret = Long.parseLong(contentLength);
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return ret;
    }

    public static class Resp {
        private boolean supportRange;
        private long contentLength;

        public Resp(boolean supportRange, long contentLength) {
            this.supportRange = supportRange;
            this.contentLength = contentLength;
        }

        public boolean isSupportRange() {
            return supportRange;
        }

        public long getContentLength() {
            return contentLength;
        }
    }
}
