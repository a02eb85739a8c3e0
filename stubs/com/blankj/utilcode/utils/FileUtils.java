// Stand-in for the old utility library's FileUtils (that API version is not served): called members only.
package com.blankj.utilcode.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    public static boolean copyFile(String srcFilePath, String destFilePath) {
        try {
            File dest = new File(destFilePath);
            dest.getParentFile().mkdirs();
            Files.copy(new File(srcFilePath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
