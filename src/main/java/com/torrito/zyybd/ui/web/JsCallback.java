/*
 * Wraps a JavaScript function handed over by a page so Java code can call it later. apply turns
 * its arguments into a JSON array, builds a javascript: URL that calls the injected object's
 * __callback with the stored index, and loads it in the WebView on the main thread.
 */
package com.torrito.zyybd.ui.web;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.torrito.zyybd.util.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * 页面传入的js函数, 由InjectedChromeClient生成;
 * apply会在UI线程调用页面的 demo.__callback(index, [args]), 调用后页面即忘记该函数
 */
public class JsCallback {

    /**
     * Held weakly so a waiting callback does not keep the WebView alive; once it is collected,
     * apply throws instead of loading.
     */
    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;

    JsCallback(WebView view, String injectedName, int index) {
        this.webViewRef = new WeakReference<WebView>(view);
        this.injectedName = injectedName;
        this.index = index;
    }

    public void apply(Object... args) throws JsCallbackException {
        final WebView view = webViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView of the JsCallback has been recycled");
        }
        // 参数转成JSON数组; %写成\u0025, 免得javascript: URL解码时改动它
        String json = JSON.toJSONString(args == null ? new Object[0] : args).replace("%", "\\u0025");
        // Example: with injectedName demo, index 3 and arguments ("a", 1), the URL is
        // javascript:demo.__callback(3, ["a",1]).
        final String url = "javascript:" + injectedName + ".__callback(" + index + ", " + json + ")";
        Runnable call = new Runnable() {
            public void run() {
                view.loadUrl(url);
            }
        };
        // Runs at once on the main thread; from any other thread the load is posted there through
        // TaskExecutor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            TaskExecutor.runTaskOnUiThread(call);
        }
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String msg) {
            super(msg);
        }
    }
}
