/*
 * Starts an Alipay payment through AliPay and turns its outcome into a string result for a web
 * callback: "1" on success, "0" on failure.
 */
package com.torrito.zyybd.pay;

import android.app.Activity;

import com.torrito.zyybd.pay.alipay.AliPay;
import com.torrito.zyybd.ui.web.IWebCallback;

public class PayApiUtils {

    public static void payByAlipay(Activity context, String orderNo, String fee, String title, String desc, String notifyUrl, IWebCallback webCallback) {
        // AliPay receives title, desc, fee and orderNo in that order, not in this method's
        // parameter order; the new object is not kept, so only the callback carries the outcome.
        new AliPay(context, title, desc, fee, orderNo, notifyUrl, new OnPayCallBack() {
            @Override
            public void success() {
                // A null webCallback is allowed; the result is then dropped.
                if (webCallback != null) {
                    webCallback.callback("1");
                }
            }

            @Override
            public void fail() {
                if (webCallback != null) {
                    webCallback.callback("0");
                }
            }
        });
    }

    /**
     * Reports results the same way as payByAlipay.
     */
    public static void payByAlipayV2(Activity context, String orderNo, String fee, String title, String desc, String notifyUrl, String balanceUrl, IWebCallback webCallback) {
        new AliPay(context, title, desc, fee, orderNo, notifyUrl, new OnPayCallBack() {
            @Override
            public void success() {
                if (webCallback != null) {
                    webCallback.callback("1");
                }
            }

            @Override
            public void fail() {
                if (webCallback != null) {
                    webCallback.callback("0");
                }
            }
        });
    }

}
