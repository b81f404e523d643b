/*
 * Writes info logs under one tag; a null message is logged as "null".
 */
package com.torrito.zyybd.util;

import android.util.Log;

/**
 * 日志输出
 */
public class TLog {
    private static final String TAG = "zyybd";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
