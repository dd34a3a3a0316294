/*
 * Rewrites each outgoing request before it proceeds. It adds a User-Agent header built by
 * UserAgent.build(), and removes any Cookie header when the shared HttpConfig has carryCookie
 * turned off.
 */
package com.norvarel.framework.http.interceptor;

import com.norvarel.framework.http.basic.HttpConfig;
import com.norvarel.framework.http.header.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 处理一些基础的header: UA, 是否携带Cookie .etc
 */
public class UserAgentInterceptor implements Interceptor {
    /**
     * The singleton is fetched once per interceptor, but carryCookie is read again on every
     * request, so changing it takes effect at once.
     */
    private HttpConfig httpConfig = HttpConfig.getInstance();
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();


        // 添加UA
        builder.addHeader("User-Agent", UserAgent.build());

        // 是否携带Cookie
        if (!httpConfig.carryCookie) {
            builder.removeHeader("Cookie");
        }
        original =  builder.build();

        return chain.proceed(original);
    }
}
