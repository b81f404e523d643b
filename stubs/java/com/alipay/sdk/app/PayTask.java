// Stand-in for Alipay's SDK PayTask, which no registry here serves: billing, so it answers
// unpaid (resultStatus 6001, user cancelled) and intercepts no H5 payment page. Only a test's
// own call to setPaid(true) makes pay() answer paid (9000); nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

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
     * 不拦截任何链接, H5 收银台留在 WebView 里
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
