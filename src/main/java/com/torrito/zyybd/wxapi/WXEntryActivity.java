/*
 * Receives WeChat responses for login and for mini-program launches and routes them by type. A
 * login response gives its error code and authorization code to the login callback; a mini-program
 * response gives its error code and extMsg to the pay callback. Other response types reach no
 * callback, and the activity finishes after each response.
 */
package com.torrito.zyybd.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.ui.base.ILoginCallback;
import com.torrito.zyybd.ui.base.IPayCallback;

/**
 * 微信登录 (授权 code) 和小程序 (extMsg) 的结果回到这里, 交给留下的回调;
 * 接收微信结果的方式与 WXPayEntryActivity 相同
 */
public class WXEntryActivity extends WXPayEntryActivity {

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
        // Finishes for every response type.
        finish();
    }
}
