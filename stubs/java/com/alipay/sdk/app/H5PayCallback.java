// Stand-in for Alipay's SDK H5PayCallback, which no registry here serves: the hook
// PayTask.payInterceptorWithUrl answers an intercepted H5 payment through.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
