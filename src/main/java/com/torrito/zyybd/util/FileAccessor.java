/*
 * Checks whether external storage is mounted and names a fresh JPEG file for a photo.
 */
package com.torrito.zyybd.util;

import android.os.Environment;

import com.torrito.zyybd.WsApplication;

import java.io.File;

/**
 * 拍照文件路径
 */
public class FileAccessor {

    /**
     * 外部存储是否可用
     */
    public static boolean isExistExternalStore() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 新的拍照文件, 目录不存在则创建
     */
    public static File getTakePicFilePath() {
        WsApplication app = WsApplication.getInstance();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available, so the app's
        // internal files directory is used.
        if (dir == null) {
            dir = app.getFilesDir();
        }
        // The name comes from the current milliseconds, as in IMG_<millis>.jpg.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // Only the directory is created; the file itself is not.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }
}
