package com.norvarel.framework.multidown.tools;

import java.io.File;
import java.io.IOException;

/**
 * File steps of the downloaders; a step that fails throws with the caller's message.
 */
public class DownloadFileUtils {

    /**
     * A missing file is not an error; only a delete that fails throws.
     */
    public static void deleteFile(File file, String errMsg) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException(errMsg + ": " + file);
        }
    }

    public static void createFile(File file, String errMsg) throws IOException {
        // createNewFile returns false when the file already exists, so this throws then too, and
        // callers delete first.
        if (!file.createNewFile()) {
            throw new IOException(errMsg + ": " + file);
        }
    }

    /**
     * The directory the file at path goes in, created when missing.
     */
    public static File getDirectory(String path) {
        // getAbsoluteFile gives a bare name such as "a.apk" a parent, the working directory.
        File dir = new File(path).getAbsoluteFile().getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("failed create directory-->" + dir);
        }
        return dir;
    }
}
