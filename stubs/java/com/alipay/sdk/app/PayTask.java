// Stand-in for Alipay's SDK PayTask, which no registry here serves: billing, so it answers
// unpaid (resultStatus 6001, user cancelled) and intercepts no H5 payment page. Only a test's
// own call to setPaid(true) makes it answer paid: pay() gives 9000, and payInterceptorWithUrl
// takes an H5 cashier URL (host ending in alipay.com) and answers 9000 with the URL's
// return_url. Nothing in the app calls setPaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    // 只给测试用: 是否当作已付款
    private static boolean paid = false;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
        // 替身不拉起收银台, 用不到 activity
    }

    /**
     * 同步支付, 返回 resultStatus={..};memo={..};result={..}
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    /**
     * 未付款时不拦截任何链接; 已付款时拦截 H5 收银台链接, 在另一线程回调 9000 和 return_url
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        final Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!paid || host == null || !host.endsWith("alipay.com")) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                H5PayResultModel result = new H5PayResultModel();
                result.setResultCode("9000");
                result.setReturnUrl(uri.getQueryParameter("return_url"));
                callback.onPayResult(result);
            }
        }).start();
        return true;
    }
}
