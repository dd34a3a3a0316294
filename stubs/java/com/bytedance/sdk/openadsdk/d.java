// Stand-in for the ad SDK core's dislike reason (obfuscated name "d"); no registry serves the SDK.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final String id;
    private final String name;
    private final List<d> options = new ArrayList<>();

    public d(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String a() {
        return id;
    }

    public String b() {
        return name;
    }

    /** selected: no reason is chosen before the dialog shows */
    public boolean c() {
        return false;
    }

    public List<d> d() {
        return options;
    }
}
