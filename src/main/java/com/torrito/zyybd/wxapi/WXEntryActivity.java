package com.torrito.zyybd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.ui.base.ILoginCallback;
import com.torrito.zyybd.ui.base.IPayCallback;

/**
 * 微信登录 (授权 code) 和小程序 (extMsg) 的结果回到这里, 交给留下的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WsApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WsApplication.getInstance().wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // 不处理微信发来的请求
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            ILoginCallback callback = WsApplication.getInstance().loginCallback;
            if (callback != null) {
                callback.result(resp.errCode, ((SendAuth.Resp) resp).code);
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            IPayCallback callback = WsApplication.getInstance().payCallback;
            if (callback != null) {
                callback.result(resp.errCode, ((WXLaunchMiniProgram.Resp) resp).extMsg);
            }
        }
        finish();
    }
}
