/*
 * Supplies the player library package URL, its MD5 and the custom-library switch.
 */
package com.norvarel.open.qbase.player;

public interface PlayerConfig {
    String getSoUrl();
    String getSoMd5();
    boolean isCustomLibEnabled();
}
