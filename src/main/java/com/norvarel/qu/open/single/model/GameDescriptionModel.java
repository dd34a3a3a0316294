package com.norvarel.qu.open.single.model;

import java.util.List;

/**
 * How a game shows itself while loading and in the recent tasks: its name, its icon URL and the
 * tips shown in turn on the loading view.
 */
public class GameDescriptionModel {
    private String label;
    private String icon;
    /**
     * Null when the game gives none; the getters hand the fields out as they are.
     */
    private List<String> loadings;

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getLoadings() {
        return loadings;
    }
}
