/*
 * Shows a short toast through the application context.
 */
package com.torrito.zyybd.util;

import android.widget.Toast;

import com.torrito.zyybd.WsApplication;

/**
 * 短提示
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
