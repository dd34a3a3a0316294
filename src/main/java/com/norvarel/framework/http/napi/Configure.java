/*
 * HttpClient reads the three timeouts to build a client for one request and appends basicParams
 * after the caller's parameters; CommonConfigure gives 30 seconds each, no signing and no extra
 * parameters.
 */
package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.util.List;

/**
 * Per-request settings for HttpClient: timeouts in milliseconds, and parameters sent with every
 * request.
 */
public interface Configure {

    int connectTimeout();

    int readTimeout();

    int writeTimeout();

    boolean needSign();

    List<NameValueUtils.NameValuePair> basicParams();

    class CommonConfigure implements Configure {

        @Override
        public int connectTimeout() {
            return 30 * 1000;
        }

        @Override
        public int readTimeout() {
            return 30 * 1000;
        }

        @Override
        public int writeTimeout() {
            return 30 * 1000;
        }

        @Override
        public boolean needSign() {
            return false;
        }

        @Override
        public List<NameValueUtils.NameValuePair> basicParams() {
            // null stands for no extra parameters; HttpClient skips a null list.
            return null;
        }
    }
}
