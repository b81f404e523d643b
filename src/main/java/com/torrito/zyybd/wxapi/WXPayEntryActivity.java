/*
 * Activity that the WeChat SDK opens with a result. It hands the intent to the app's wxApi, which
 * calls onResp, and onResp passes the error code and message to the stored pay callback and then
 * finishes.
 */
package com.torrito.zyybd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.ui.base.IPayCallback;

/**
 * 微信支付结果回到这里, 交给 sendWxpay 留下的回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WsApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so getIntent returns the latest one when the activity is reused.
        setIntent(intent);
        WsApplication.getInstance().wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 不处理微信发来的请求
    }

    @Override
    public void onResp(BaseResp resp) {
        IPayCallback callback = WsApplication.getInstance().payCallback;
        // With no callback stored, the result is dropped.
        if (callback != null) {
            callback.result(resp.errCode, resp.errStr);
        }
        finish();
    }
}
