// Stand-in for the ad SDK's FilterWordOb (a dislike reason); no registry serves the SDK.
package com.belratia.sdk.api.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterWordOb {
    private String id;
    private String name;
    private boolean isSelected;
    private final List<FilterWordOb> options = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void addOption(FilterWordOb option) {
        options.add(option);
    }

    /**
     * A reason needs both an id and a name.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name);
    }
}
