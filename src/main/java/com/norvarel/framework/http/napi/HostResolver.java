package com.norvarel.framework.http.napi;

/**
 * Gives an IP address for a host name, or null when it has none.
 */
public interface HostResolver {
    String getIpByHost(String host);
}
