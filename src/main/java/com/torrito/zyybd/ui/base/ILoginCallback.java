package com.torrito.zyybd.ui.base;

/**
 * 第三方登录结果回调, code 为授权码
 */
public interface ILoginCallback {
    void result(int errCode, String code);
}
