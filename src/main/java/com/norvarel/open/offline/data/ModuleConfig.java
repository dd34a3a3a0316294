/*
 * Gson model for a response whose "module" array becomes a list of cache entries; getModules
 * returns it as held, or null when the key is absent.
 */
package com.norvarel.open.offline.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModuleConfig {

    @SerializedName("module")
    private List<CacheEntry> modules;

    public List<CacheEntry> getModules() {
        return this.modules;
    }
}
