package com.norvarel.game.words.main;

/**
 * Implemented by the activity with the bottom tabs, so the page can show, hide and switch them.
 */
public interface TabsVisibilityController {
    void setTabsVisibility(boolean visible);

    boolean getTabsVisibility();

    /**
     * flag is a tab's tag, for example "game".
     */
    void switchTabByFlag(String flag);
}
