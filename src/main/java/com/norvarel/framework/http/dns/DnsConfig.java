/*
 * Holds whether HTTP-DNS is on and the list of DNS server addresses to use.
 */
package com.norvarel.framework.http.dns;

public class DnsConfig {

    public boolean enabled;
    public String[] hosts;

    public DnsConfig(boolean enabled, String[] hosts) {
        this.enabled = enabled;
        this.hosts = hosts;
    }
}
