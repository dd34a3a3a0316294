/*
 * Contract for supplying the app's id, key and channel strings.
 */
package com.norvarel.open.qbase.identity;

public interface IdentityProvider {
    String getAppId();

    String getAppKey();

    String getChannel();
}
