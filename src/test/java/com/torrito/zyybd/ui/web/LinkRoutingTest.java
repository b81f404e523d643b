package com.torrito.zyybd.ui.web;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.R;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.LoginV2UI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.WebUI;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LinkRoutingTest extends AppTest {

    private static Intent route(WebView view, String url) {
        assertTrue(((WsWebView) view).viewClient.shouldOverrideUrlLoading(view, url));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String u(String path) {
        return Net.getHost() + path;
    }

    private static void opens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void check(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(on);
    }

    @Test
    public void telAndAlipayLinks() {
        WebView home = Robolectric.buildActivity(MainUI.class).setup().get().findViewById(R.id.ws_webview);
        Intent dial = route(home, "tel:10086");
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        String pay = "alipays://platformapi/startapp?appId=20000067";
        check(true);
        route(home, pay);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(prompt).getMessage());
        route(Robolectric.buildActivity(WebUI.class).setup().get().findViewById(R.id.ws_webview), pay);
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        check(false);
        assertEquals("立即安装", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://d.alipay.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pay)), new ResolveInfo());
        check(true);
        assertEquals(pay, route(home, pay).getDataString());
    }

    @Test
    public void tokenOnlyToThePortalAndShortLinksLeaveThePage() {
        WebView home = Robolectric.buildActivity(MainUI.class).setup().get().findViewById(R.id.ws_webview);
        SharedPreferencesUtil.putString("USER_APP_TOKEN", "T9");
        home.loadUrl(u("/a.do"));
        assertEquals("T9", shadowOf(home).getLastAdditionalHttpHeaders().get("token"));
        SharedPreferencesUtil.putString("USER_APP_TOKEN", ""); // logged out
        home.loadUrl(u("/a.do"));
        assertNull(shadowOf(home).getLastAdditionalHttpHeaders().get("token"));
        SharedPreferencesUtil.putString("USER_APP_TOKEN", "T9");
        route(home, "https://other.example/x");
        assertEquals("https://other.example/x", shadowOf(home).getLastLoadedUrl());
        assertNull(shadowOf(home).getLastAdditionalHttpHeaders().get("token"));

        String hb = "https://7short.example/s";
        assertEquals(Net.getDownloadHbUrl(), route(home, hb).getDataString());
        PackageInfo kyk = new PackageInfo();
        kyk.packageName = "com.funny.kyk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kyk);
        assertEquals(hb, route(home, hb).getDataString());
        assertEquals("https://other.example/x", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void loginAndTabLinksFromMainAndChild() {
        ActivityController<MainUI> mc = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = mc.get();
        WebView home = main.findViewById(R.id.ws_webview);
        for (String login : new String[]{"/app/tologin.do", "/index.jsp"}) {
            opens(LoginV2UI.class, route(home, u(login)));
        }
        String cart = u("/car/list.do?from=link");
        route(home, cart);
        BaseFragment tab4 = (BaseFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertEquals(cart, shadowOf(tab4.webView).getLastLoadedUrl());

        String page = u("/goods/detail.jsp?id=1");
        Intent open = route(home, page);
        opens(ChildUI.class, open);
        assertEquals(page, open.getStringExtra("url"));
        mc.pause();
        WebView child = Robolectric.buildActivity(ChildUI.class, open).setup().get().webView;
        String[] tabs = {"/index/index.do", "/discover/toDiscoverlist.do", "/userCenter/tothirdAddUser.do", "/car/list.do"};
        for (int i = 0; i < tabs.length; i++) {
            Intent toMain = route(child, u(tabs[i]));
            opens(MainUI.class, toMain);
            assertEquals(i + 1, toMain.getIntExtra("index", 0));
            assertEquals(u(tabs[i]), toMain.getStringExtra("url"));
        }
    }

    @Test
    public void childPagesUnlessNoJumpAndErrorPage() throws Exception {
        String own = u("/goods/list.htm");
        ChildUI child = Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", own)).setup().get();
        String page = u("/goods/detail.do?id=2");
        Intent open = route(child.webView, page);
        opens(ChildUI.class, open);
        assertEquals(page, open.getStringExtra("url"));
        for (String same : new String[]{u("/mobile/user/set.jsp"), own}) {
            assertNull(route(child.webView, same));
            assertEquals(same, shadowOf(child.webView).getLastLoadedUrl());
        }
        ChildUI opened = Robolectric.buildActivity(ChildUI.class, open).setup().get();
        call(opened.webView, "closeAndRefresh", "");
        shadowOf(child).receiveResult(open, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        assertEquals(1, shadowOf(child.webView).getReloadInvocations());

        child.webView.viewClient.onReceivedError(child.webView, -2, "net::ERR_FAILED", page);
        assertEquals("file:///android_asset/404.html", shadowOf(child.webView).getLastLoadedUrl());
        assertEquals("网络中断了！", ShadowToast.getTextOfLatestToast());
        child.getAssets().open("404.html").close();
    }
}
