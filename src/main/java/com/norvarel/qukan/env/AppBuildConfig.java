package com.norvarel.qukan.env;

/**
 * The build's flavor and build type, recorded once at app start.
 */
public class AppBuildConfig {

    public static String flavor;

    public static String buildType;

    /**
     * Constructing one overwrites the static values, so the last instance built wins.
     */
    public AppBuildConfig(String flavor, String buildType) {
        AppBuildConfig.flavor = flavor;
        AppBuildConfig.buildType = buildType;
    }
}
