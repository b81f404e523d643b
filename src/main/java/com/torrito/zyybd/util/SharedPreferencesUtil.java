/*
 * Stores strings in one private preferences file that DeviceUtils shares; reads and writes go
 * through the application instance.
 */
package com.torrito.zyybd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrito.zyybd.WsApplication;

/**
 * 应用私有的键值存储
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "zyybd_prefs";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences(WsApplication.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously before returning.
        getPreferences(WsApplication.getInstance()).edit().putString(key, value).commit();
    }

    /**
     * 清空全部保存的数据
     */
    public static void clearSharedPreferences(Context context) {
        // Removes every key in the file, the device UUID kept by DeviceUtils among them, so a new
        // one is made on the next fallback.
        getPreferences(context).edit().clear().commit();
    }
}
