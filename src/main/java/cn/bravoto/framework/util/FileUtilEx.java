package cn.bravoto.framework.util;

import java.io.File;

/**
 * File checks.
 */
public class FileUtilEx {

    /**
     * False for an empty path.
     */
    public static boolean isExist(String path) {
        // Also true for a directory at that path.
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }
}
