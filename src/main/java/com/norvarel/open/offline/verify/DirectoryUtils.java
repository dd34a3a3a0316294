package com.norvarel.open.offline.verify;

import com.norvarel.framework.core.utils.FileUtil;

/**
 * Directory removal for the offline cache.
 */
public class DirectoryUtils {

    /**
     * Deletes the directory with all it holds; false when it was not there or not all went.
     */
    public static boolean delete(String path) {
        return FileUtil.deleteDirectory(path, true);
    }
}
