/*
 * Reads the app's version code and a device identifier. The identifier is ANDROID_ID when it is
 * not blank, and otherwise a random UUID kept in SharedPreferencesUtil under DEVICE_UUID_KEY.
 */
package com.torrito.zyybd.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.torrito.zyybd.WsApplication;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class DeviceUtils {
    private static final String DEVICE_UUID_KEY = "DEVICE_UUID";

    /**
     * 当前应用的版本号
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 when the package lookup fails.
            return 0;
        }
    }

    /**
     * 设备标识: ANDROID_ID, 取不到时使用一次生成并保存的UUID
     */
    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(WsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isNotBlank(deviceId)) {
            return deviceId;
        }
        // Reuses the stored UUID, so the id stays the same across calls and launches until the
        // preferences are cleared.
        deviceId = SharedPreferencesUtil.getString(DEVICE_UUID_KEY, "");
        if (StringUtils.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString(DEVICE_UUID_KEY, deviceId);
        }
        return deviceId;
    }
}
