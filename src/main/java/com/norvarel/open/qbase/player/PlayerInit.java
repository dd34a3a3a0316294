package com.norvarel.open.qbase.player;

/**
 * Hands the downloaded player libraries to the player; PlayerSoManager calls it after a download.
 */
public interface PlayerInit {
    void init();
}
