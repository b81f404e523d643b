/*
 * Called with ERR_UNSUPPORT and a message when WsApplication.send fails.
 */
package com.torrito.zyybd.ui.base;

/**
 * 支付(及小程序)结果回调
 */
public interface IPayCallback {
    void result(int errCode, String msg);
}
