package com.norvarel.game.words;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.heitu.ktccy";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "online";
    public static final int VERSION_CODE = 10201000;
    public static final String VERSION_NAME = "1.2.1.000.0220.1638";
}
