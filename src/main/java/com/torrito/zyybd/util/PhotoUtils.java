/*
 * Starts the picture flows of an Activity: asking for camera and storage permission, picking from
 * the gallery, and starting the camera. Results come back to the activity's onActivityResult with
 * REQUEST_PICK or REQUEST_CAMERA, and the permission answer comes back with REQUEST_PERMISSION.
 */
package com.torrito.zyybd.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图 / 拍照
 * 请求码: 0 相册, 1 相机 (doPhoto 按此区分)
 */
public class PhotoUtils {

    public static final int REQUEST_PICK = 0;
    public static final int REQUEST_CAMERA = 1;
    /**
     * Code for the permission request; the activity gets the answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 2;

    /**
     * 未授权时申请相机和存储权限
     */
    public static void checkPermission(Activity activity) {
        List<String> permissions = new ArrayList<String>();
        PermissionUtils.checkPermissionReq(activity, Manifest.permission.CAMERA, permissions);
        PermissionUtils.checkPermissionReq(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions);
        // Only permissions that PermissionUtils collected are requested; when none were collected,
        // nothing is shown.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION);
        }
    }

    /**
     * 从相册选择图片
     */
    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * 拍照, 结果带 "data" 缩略图 (不设 EXTRA_OUTPUT), 返回照片路径
     */
    public static String takePicture(Activity activity) {
        // The file path is worked out after the camera has started and is not given to the intent;
        // the caller gets a new timestamped name from FileAccessor.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        File file = FileAccessor.getTakePicFilePath();
        return file == null ? "" : file.getAbsolutePath();
    }
}
