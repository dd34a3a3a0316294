// Stand-in for the media player library's provider (com.qukan.media.player), which no registry
// serves. setIJKLibPath takes the folder of the player's native libraries: 0 when it holds .so
// files (kept as the library path), -1 when it does not.
package com.qukan.media.player;

import java.io.File;

public class QkmIMediaPlayerProvider {

    private static final QkmIMediaPlayerProvider INSTANCE = new QkmIMediaPlayerProvider();

    private String libPath;
    private boolean customLib;

    public static QkmIMediaPlayerProvider sharedInstance() {
        return INSTANCE;
    }

    public int setIJKLibPath(String path, boolean custom) {
        File[] libs = path == null ? null : new File(path).listFiles();
        if (libs != null) {
            for (File lib : libs) {
                if (lib.getName().endsWith(".so")) {
                    libPath = path;
                    customLib = custom;
                    return 0;
                }
            }
        }
        return -1;
    }
}
