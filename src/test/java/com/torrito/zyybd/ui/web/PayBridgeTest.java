package com.torrito.zyybd.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.R;
import com.torrito.zyybd.map.NavMapEnums;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.wxapi.WXEntryActivity;
import com.torrito.zyybd.wxapi.WXPayEntryActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayBridgeTest extends AppTest {

    static String last(WsWebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    static ChildUI child() throws Exception {
        return Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", portalUrl() + "/page")).setup().get();
    }

    // 微信把回应交给 wxapi 的入口页
    static void wx(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "c").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("c", 1, "com.tencent.mm"));
        Robolectric.buildActivity(entry, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toNavOffersInstalledMapsAndOpensTheChosenNavLink() throws Exception {
        for (String pkg : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        ChildUI ui = child();
        call(ui.webView, "toNav", "ss", "30.5", "114.3");
        ViewGroup sheet = (ViewGroup) ui.getSupportFragmentManager().findFragmentByTag("actionSheet").getView();
        ViewGroup panel = (ViewGroup) sheet.getChildAt(0);
        assertEquals("百度地图", ((android.widget.Button) panel.getChildAt(0)).getText().toString());
        panel.getChildAt(1).performClick();
        assertEquals(NavMapEnums.GAODE.formatNav("com.torrito.zyybd", "30.5", "114.3"),
                shadowOf(ui).getNextStartedActivity().getDataString());
    }

    @Test
    public void alipayAnswersBlankArgumentsUnpaidAndPaid() throws Exception {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        final WsWebView w = (WsWebView) main.findViewById(R.id.ws_webview);
        call(w, "alipay", "sssssf", "", "0.01", "t", "d", "http://n", 0);
        assertEquals("javascript:demo.__callback(0, [\"-1\",\"参数为空\"])", last(w));
        call(w, "alipay", "sssssf", "No1", "0.01", "t", "d", "http://n", 1);
        waitFor(() -> last(w).startsWith("javascript:demo.__callback(1"));
        assertEquals("javascript:demo.__callback(1, [\"0\"])", last(w));
        PayTask.setPaid(true);
        try {
            call(w, "alipay", "sssssf", "No2", "0.01", "t", "d", "http://n", 2);
            waitFor(() -> last(w).startsWith("javascript:demo.__callback(2"));
            assertEquals("javascript:demo.__callback(2, [\"1\"])", last(w));
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void paidAlipayCashierLinkLoadsItsReturnUrl() throws Exception {
        final ChildUI ui = child();
        PayTask.setPaid(true);
        try {
            String back = portalUrl() + "/order/paid.do?no=1";
            assertTrue(ui.webView.viewClient.shouldOverrideUrlLoading(ui.webView,
                    "https://mclient.alipay.com/h5pay?return_url=" + URLEncoder.encode(back, "UTF-8")));
            waitFor(() -> back.equals(last(ui.webView)));
        } finally {
            PayTask.setPaid(false);
        }
    }

    @Test
    public void unionPayNeedsTheWalletAndHandsItsResultToThePage() throws Exception {
        ChildUI ui = child();
        call(ui.webView, "unionPay", "ss", "tn1", "payDone");
        assertEquals("用户还未安装云闪付!", ShadowToast.getTextOfLatestToast());
        UPPayAssistEx.setWalletInstalled(true);
        try {
            call(ui.webView, "unionPay", "ss", "tn1", "payDone");
            // 钱包的结果 (请求码 10) 回到 ChildUI
            shadowOf(ui).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
            assertEquals("javascript:payDone('success')", last(ui.webView));
        } finally {
            UPPayAssistEx.setWalletInstalled(false);
        }
    }

    @Test
    public void weChatCallsFailAtOnceWithoutWeChatAndItsAnswersReachThePage() throws Exception {
        ChildUI ui = child();
        String pay = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        call(ui.webView, "wxpay", "os", JSONObject.parseObject(pay), "payA");
        assertEquals("javascript:payA('-5')", last(ui.webView));
        PayResp payResp = new PayResp();
        payResp.errCode = -2;
        wx(WXPayEntryActivity.class, payResp);
        assertEquals("javascript:payA('-2')", last(ui.webView));
        call(ui.webView, "wxpay2", "ss", pay, "payB");
        assertEquals("javascript:payB('-5')", last(ui.webView));
        call(ui.webView, "lauchMiniWxProgram", "ss", "{\"userName\":\"gh_1\",\"path\":\"p\",\"miniprogramType\":0}", "mini");
        assertEquals("javascript:mini('-5')", last(ui.webView));
        WXLaunchMiniProgram.Resp miniResp = new WXLaunchMiniProgram.Resp();
        miniResp.errCode = -3;
        wx(WXEntryActivity.class, miniResp);
        assertEquals("javascript:mini('-3')", last(ui.webView));
        // 登录: 等待框弹出, 微信的回应 (此处先是未安装) 关掉它
        call(ui.webView, "wxlogin", "s", "{}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ui.showCustomDialog();
        wx(WXEntryActivity.class, new SendAuth.Resp());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
