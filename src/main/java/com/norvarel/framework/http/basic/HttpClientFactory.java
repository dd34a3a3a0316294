package com.norvarel.framework.http.basic;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.http.dns.DnsResolver;
import com.norvarel.framework.http.interceptor.UserAgentInterceptor;
import com.quaveza.perfmonitor.net.okhttp3.PerfEventListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient every request goes through: it adds the User-Agent and resolves
 * hosts with DnsResolver (the system resolver unless its config enables HTTP-DNS).
 */
public class HttpClientFactory {

    private static HttpClientFactory instance;

    private final OkHttpClient client;

    private HttpClientFactory() {
        // Thirty seconds each; the read timeout applies per read, so a long download only fails
        // when one read waits that long.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .dns(DnsResolver.getInstance(App.get()).getDns())
                .eventListenerFactory(PerfEventListener.PERFFACTORY)
                .build();
    }

    /**
     * Synchronized so two threads never build two clients; the first call builds it and needs
     * App.get().
     */
    public static synchronized HttpClientFactory getInstance() {
        if (instance == null) {
            instance = new HttpClientFactory();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
