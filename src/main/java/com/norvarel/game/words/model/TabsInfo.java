package com.norvarel.game.words.model;

/**
 * Whether the bottom tabs are shown.
 */
public class TabsInfo {
    /**
     * true means the bottom tabs are shown.
     */
    public boolean status;

    public TabsInfo(boolean status) {
        this.status = status;
    }
}
