package com.torrito.zyybd.pay;

import android.app.Activity;

import com.torrito.zyybd.pay.alipay.AliPay;
import com.torrito.zyybd.ui.web.IWebCallback;

public class PayApiUtils {

    /**
     * The result goes to the web page as "1" on success and "0" on failure. With a null callback
     * the result is dropped.
     */
    public static void payByAlipay(Activity context, String order, String partnerId, String sellId, String notifyUrl, String rechargeUrl, IWebCallback webCallback) {
        // AliPay takes these arguments in a different order than this method, so keep the mapping
        // when editing.
        new AliPay(context, sellId, notifyUrl, partnerId, order, rechargeUrl, new OnPayCallBack() {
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

    /**
     * Reports exactly like payByAlipay, with the same "1" and "0" codes.
     */
    public static void payByAlipayV2(Activity context, String order, String partnerId, String sellId, String notifyUrl, String rechargeUrl, String balanceUrl, IWebCallback webCallback) {
        new AliPay(context, sellId, notifyUrl, partnerId, order, rechargeUrl, new OnPayCallBack() {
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
