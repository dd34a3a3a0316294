package com.norvarel.game.words.offline;

import java.util.ArrayList;

/**
 * An offline H5 package bundled in the app's assets: the zip, the cache path its files belong
 * to (host + path of the pages) and the zip's md5.
 */
public class Config {

    private final String fileName;
    private final String path;
    private final String md5;

    private Config(String fileName, String path, String md5) {
        this.fileName = fileName;
        this.path = path;
        this.md5 = md5;
    }

    /**
     * A new list on each call, so callers may change it.
     */
    public static ArrayList<Config> get() {
        ArrayList<Config> configs = new ArrayList<>();
        // The md5 is recorded as the bundled zip's, so update it whenever the zip in assets
        // changes. The path has no scheme: host, then the pages' path.
        configs.add(new Config("words_offline.zip", "game.example/words", "fb11b47cd60b3858361790da7f5e55ba"));
        return configs;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getMd5() {
        return md5;
    }
}
