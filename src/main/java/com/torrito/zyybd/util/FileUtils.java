/*
 * Gives per-purpose folders under the app's files directory, preferring external storage and
 * creating them as needed.
 */
package com.torrito.zyybd.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用文件目录工具
 */
public class FileUtils {

    public enum FolderType {
        /**
         * Each constant carries the name of its subfolder.
         */
        DOWNLOAD("download"), ERROR_LOG("errorlog");

        private final String folderName;

        FolderType(String folderName) {
            this.folderName = folderName;
        }
    }

    /**
     * 取对应类型的目录(不存在则创建), 以分隔符结尾
     */
    public static String getPath(Context context, FolderType type) {
        File root = context.getExternalFilesDir(null);
        // Falls back to internal storage when the external files directory is not available.
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, type.folderName);
        createDirFile(dir.getAbsolutePath());
        // The trailing separator lets callers append a file name directly, as in <root>/download/
        // followed by a name.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 外部存储是否可用
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 创建目录
     */
    public static void createDirFile(String path) {
        File dir = new File(path);
        // Existing directories are left as they are.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
