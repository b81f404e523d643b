/*
 * Starts a payment as soon as it is constructed. The order string is built from the given fields,
 * PayTask.pay runs on a new thread, and the parsed resultStatus is delivered to OnPayCallBack on
 * the activity's UI thread. At most one of success or fail is called per instance.
 */
package com.torrito.zyybd.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.torrito.zyybd.pay.OnPayCallBack;

/**
 * 支付宝支付: 拼订单串, 子线程里调 PayTask.pay, 结果在 UI 线程回调 (9000 成功, 其余失败).
 * PayApiUtils 依次传进来的是页面的 title, desc, fee, orderNo, notifyurl.
 */
public class AliPay {

    private static final String SDK_PAY_SUCCESS = "9000";

    private final Activity activity;
    private final OnPayCallBack callBack;

    public AliPay(Activity activity, String subject, String body, String price, String outTradeNo,
                  String notifyUrl, OnPayCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        // pay is called last, so both fields are set before the worker thread reads them.
        pay(getOrderInfo(subject, body, price, outTradeNo, notifyUrl));
    }

    /**
     * 订单串: key="value" 用 & 连起来
     */
    private String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
        // Example: outTradeNo A1 and price 0.01 start the string with out_trade_no="A1" and put
        // total_fee="0.01" after body; the fixed service, payment_type and charset pairs always
        // end it.
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用支付接口, 阻塞到有结果
                String result = new PayTask(activity).pay(orderInfo, true);
                final String resultStatus = getResultStatus(result);
                // Posted to the UI thread so that success and fail can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SDK_PAY_SUCCESS.equals(resultStatus)) {
                            callBack.success();
                        } else {
                            callBack.fail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 从 resultStatus={..};memo={..};result={..} 里取 resultStatus
     */
    private static String getResultStatus(String result) {
        // Example: resultStatus={123};memo={};result={} gives 123, which is not the success code
        // and so leads to fail; a string without that part gives null, which also fails.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
        return null;
    }
}
