/*
 * Resolves host names through an HTTP-DNS manager built from a DnsConfig, falling back to the
 * system resolver. The configuration and the manager are static, so the singleton and every lookup
 * share them. Setup loads the config from shared preferences as JSON, unless init already supplied
 * one. If the config is disabled, the manager is null. The OkHttp Dns from getDns and getIpByHost
 * both read the current manager on each call, so a later init changes how later lookups resolve.
 */
package com.norvarel.framework.http.dns;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.SpUtils;
import com.norvarel.framework.http.napi.HostResolver;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class DnsResolver implements HostResolver {

    /**
     * Null until the first setup; after any setup that gets past loading, it is non-null.
     */
    private static DnsConfig config;
    private static DnsManager manager;
    private static final Dns SYSTEM_DNS = Dns.SYSTEM;
    private static DnsResolver instance = null;

    private DnsResolver(Context context) {
        setup(context);
    }

    public boolean isEnabled() {
        return (config == null ? false : config.enabled);
    }

    /**
     * Forces HTTP-DNS on while keeping any configured hosts, then rebuilds the manager. With no
     * prior config, the default resolver pair is used.
     */
    public void init(Context context) {
        if (config == null) {
            config = new DnsConfig(true, null);
        } else {
            config.enabled = true;
        }
        setup(context);
    }

    private void setup(Context context) {
        try {
            // Stored preferences are read only while no config exists. A missing or unparsable
            // JSON value yields a disabled config, which leaves lookups on the system resolver.
            if (config == null) {
                String configs = (String) SpUtils.getValue(context, "key_dns_configs", "");
                if (!TextUtils.isEmpty(configs)) {
                    config = JSONUtils.fromJson(configs, DnsConfig.class);
                }
                if (config == null) {
                    config = new DnsConfig(false, null);
                }
            }

            if (!config.enabled) {
                manager = null;
                return;
            }
            IResolver[] resolvers;
            String[] hosts = config.hosts;
            // With no configured hosts, one fixed server address and the system resolver are used,
            // in that order.
            if (hosts == null || hosts.length <= 0) {
                resolvers = new IResolver[2];
                resolvers[0] = new Resolver(InetAddress.getByName("119.29.29.29"));
                resolvers[1] = AndroidDnsServer.defaultResolver();
            } else {
                int len = hosts.length;
                // configured servers followed by the system resolver
                resolvers = new IResolver[len + 1];
                for (int i = 0; i < len; i++) {
                    resolvers[i] = new Resolver(InetAddress.getByName(hosts[i]));
                }
                resolvers[len] = AndroidDnsServer.defaultResolver();
            }
            manager = new DnsManager(NetworkInfo.normal, resolvers);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.get(), e);
        }
    }

    /**
     * The context is used only on the first call, when the instance is created.
     */
    public static DnsResolver getInstance(Context context) {
        if (instance == null) {
            synchronized (DnsResolver.class) {
                if (instance == null) {
                    instance = new DnsResolver(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getIpByHost(String domain) {
        if (TextUtils.isEmpty(domain)) {
            Logger.error("lookup failed: host is empty.");
            return null;
        }

        if (manager != null) {
            try {
                String[] ips = manager.query(domain);
                if (ips == null || ips.length == 0) {
                    Logger.error("buildIpHostRequest: query ip failed." + domain);
                } else if (!TextUtils.isEmpty(ips[0])) {
                    return ips[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The lookup HttpClientFactory gives OkHttp: HTTP-DNS when enabled, else the system resolver.
     */
    public Dns getDns() {
        return dnsLookup;
    }

    /**
     * Each lookup takes the first address from the manager and uses the system resolver whenever
     * that path cannot produce one. This covers an empty host, HTTP-DNS being off, an empty answer
     * and any exception.
     */
    private Dns dnsLookup = new Dns() {
        @Override
        public List<InetAddress> lookup(String host) throws UnknownHostException {
            List<InetAddress> inetAddresses;
            try {
                if (TextUtils.isEmpty(host)) {
                    Logger.error("lookup failed: host is empty.");
                    return SYSTEM.lookup(host);
                }

                if (manager == null) {
                    return SYSTEM.lookup(host);
                }

                String[] ips = manager.query(host);
                if (ips == null || ips.length == 0) {
                    Logger.error("buildIpHostRequest: query ip failed." + host);
                    return SYSTEM.lookup(host);
                }

                inetAddresses = null;
                String ip = ips[0];
                if (!TextUtils.isEmpty(ip)) {
                    // ip is an address literal, so getAllByName returns it without a further DNS
                    // query.
                    inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
                    Logger.verbose("inetAddresses:" + inetAddresses);
                }
                if(inetAddresses == null) {
                    inetAddresses =  Dns.SYSTEM.lookup(host);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Dns.SYSTEM.lookup(host);
            }
            return inetAddresses;
        }
    };
}
