package com.norvarel.game.words.main;

/**
 * The page's request to show (true) or hide the bottom tabs.
 */
public class StatusBean {
    /**
     * Defaults to false, which asks to hide the tabs.
     */
    public boolean status;
}
