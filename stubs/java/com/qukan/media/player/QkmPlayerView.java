// Stand-in for the media player library's player view (com.qukan.media.player), which no registry
// serves: only the static disk-cache setting the app calls.
package com.qukan.media.player;

public class QkmPlayerView {

    static String cacheDir;
    static int cacheSize;

    public static void QkmSetCache(String dir, int size) {
        cacheDir = dir;
        cacheSize = size;
    }
}
