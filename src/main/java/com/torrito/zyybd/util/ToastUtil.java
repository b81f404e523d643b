package com.torrito.zyybd.util;

import android.os.Looper;
import android.widget.Toast;

import com.torrito.zyybd.WsApplication;

/**
 * 短提示
 */
public class ToastUtil {

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // 非主线程(如js桥)转到主线程
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WsApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
