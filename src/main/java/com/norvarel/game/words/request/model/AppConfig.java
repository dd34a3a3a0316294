package com.norvarel.game.words.request.model;

/**
 * The app config the server sends: the splash ad settings, and whether the game opens in the
 * main activity instead of a web view activity.
 */
public class AppConfig {
    public AdConfig adConfig;
    /**
     * false, which is also the value when the field is absent, opens the game in a web view
     * activity.
     */
    public boolean useMainActivity;

    public static class AdConfig {
        /** ms the skip button shows before the splash closes itself */
        public long skipTime;
        /** ms the splash shows at least */
        public long minShowTime;
        /** ms the ad is expected to take to load (the progress bar's scale) */
        public long loadTime;
        public String gameId;
        public String adAppId;
        public String adCodeId;
    }
}
