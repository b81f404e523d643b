/*
 * Tests WsWebView's JavaScript bridge: the demo object injected into each page, and the methods
 * pages call through it for storage, device data, location, sharing, scanning, navigation,
 * messages and callbacks. Each call names a method, a signature string with one letter per
 * argument, and the arguments. Synchronous methods answer with a {code,result} JSON. Callbacks
 * show up as the last loaded javascript: URL, which cb rebuilds for comparison. home builds MainUI
 * and keeps it in m for the tests that need the activity.
 */
package com.torrito.zyybd.ui.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.R;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.LoginV2UI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.WebUI;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.util.DeviceUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTest {
    /**
     * The MainUI built by the last home() call. Tests reach its panels and location service
     * through it.
     */
    MainUI m;

    WsWebView home() {
        m = Robolectric.buildActivity(MainUI.class).setup().get();
        return m.findViewById(R.id.ws_webview);
    }

    static ChildUI child() {
        return Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", "http://p/c")).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String last(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * The callback URL for callback id k and a JSON argument list. For example, cb(0, "\"v\"")
     * gives javascript:demo.__callback(0, ["v"]).
     */
    static String cb(int k, String json) {
        return "javascript:demo.__callback(" + k + ", [" + json + "])";
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String alerted() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void injectsDemoOncePerPage() {
        WsWebView w = home();
        // Injection happens on progress updates. By 30 the demo script has been loaded, and the
        // script returns at once if window.demo already exists.
        w.chromeClient.onProgressChanged(w, 10);
        w.chromeClient.onProgressChanged(w, 30);
        String js = last(w);
        assertTrue(js.startsWith("javascript:(function(){if(window.demo)return;var d=window.demo="));
        assertTrue(js.contains("d.getValueByKey=function(){return d.__call('getValueByKey',arguments);};"));
        assertTrue(js.contains("d.startNewPage=function(){return d.__call('startNewPage',arguments);};"));
        // A later progress update in the same page must not inject again, so the page's own
        // javascript: load stays last.
        w.loadUrl("javascript:x()");
        shadowOf(w).pushEntryToHistory("http://p/a"); // a real WebView's getUrl stays the page
        w.chromeClient.onProgressChanged(w, 80);
        assertEquals("javascript:x()", last(w));
        // Progress dropping back to 10 starts a new round, after which 50 loads the same script
        // again.
        w.chromeClient.onProgressChanged(w, 10);
        w.chromeClient.onProgressChanged(w, 50);
        assertEquals(js, last(w));
    }

    @Test
    public void keyValueStoreAndWhiteList() {
        WsWebView w = home();
        // setKeyValue returns result 0 synchronously. getValueByKey answers through callback 0
        // with the stored string.
        assertEquals("{\"code\":200,\"result\":0}", call(w, "setKeyValue", "ss", "k", "v"));
        call(w, "getValueByKey", "sf", "k", 0);
        assertEquals(cb(0, "\"v\""), last(w));
        // setWhiteList stores its argument under WHITEURL_LIST_JSON, the whitelist that
        // Net.isNoJumpUrl reads.
        call(w, "setWhiteList", "s", "[\"a.com\"]");
        assertEquals("[\"a.com\"]", SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", ""));
    }

    @Test
    public void deviceInfo() {
        WsWebView w = home();
        // getDevInfo returns code 200 at once but posts its callback, which carries the device id
        // and "2" only after the looper has run.
        assertEquals("{\"code\":200}", call(w, "getDevInfo", "f", 1));
        assertFalse(last(w).contains("__callback"));
        idle(10);
        assertEquals(cb(1, "\"" + DeviceUtils.getDeviceId() + "\",\"2\""), last(w));
        assertEquals("{\"code\":200,\"result\":35}", call(w, "getOsSdk", ""));
        call(w, "getCurUi", "f", 2);
        assertEquals(cb(2, "\"" + MainUI.class.getName() + "\""), last(w));
    }

    @Test
    public void locationOrNull() {
        WsWebView w = home();
        call(w, "getLocation", "s", "loc");
        // With no known location, the page's named function gets the string 'null'. With a GPS
        // fix, it gets the location's JSON inside the quotes.
        assertEquals("javascript:loc('null')", last(w));
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(30.5);
        l.setLongitude(114.25);
        ShadowLocationManager s = shadowOf((LocationManager) m.getSystemService(LocationManager.class));
        s.setProviderEnabled(GPS_PROVIDER, true);
        s.setLastKnownLocation(GPS_PROVIDER, l);
        call(w, "getLocation", "s", "loc");
        assertTrue(last(w), last(w).matches("javascript:loc\\('\\{.*\"latitude\":30.5,.*\"longitude\":114.25.*\\}'\\)"));
    }

    @Test
    public void shareOpensChooser() {
        // Share wraps a SEND intent in a chooser. The title becomes the subject, and the content,
        // image URL and link are joined by newlines as the text; the empty fifth argument adds
        // nothing.
        call(home(), "shareSdk", "sssss", "T", "C", "http://i.png", "http://l", "");
        Intent c = next();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("T", s.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C\nhttp://i.png\nhttp://l", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void scanResultsReachThePage() {
        // The camera permission is granted up front, so scan starts CaptureActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WsWebView w = home();
        scans(m, w);
        ChildUI c = child();
        scans(c, c.webView);
        m.findViewById(R.id.tab5_panel).performClick(); // 第一次进入"我的"
        idle(0);
        // The tab 5 fragment sits at index 1 of the fragment list, after the home fragment, and
        // its web view must also get scan results back.
        scans(m, ((BaseFragment) m.getSupportFragmentManager().getFragments().get(1)).getWebView());
    }

    @Test
    public void scannerWaitsForTheCameraGrantInItsOwnChild() {
        ChildUI c = child();
        // The later child means the scan must still belong to c, the child that asked for it, not
        // to the newest page.
        child().finish(); // a later child page, closed
        call(c.webView, "scanStr", "s", "got");
        // No CaptureActivity starts until c receives the camera grant for request code 100.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction()); // no scanner yet
        c.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scanned(c, "R3");
        assertEquals("javascript:got('R3')", last(c.webView));
    }

    /**
     * scan returns its result through a numbered callback, while scanStr calls the named page
     * function with the text in quotes.
     */
    void scans(Activity a, WsWebView w) {
        call(w, "scan", "f", 4);
        scanned(a, "R1");
        assertEquals(cb(4, "\"R1\""), last(w));
        call(w, "scanStr", "s", "got");
        scanned(a, "R2");
        assertEquals("javascript:got('R2')", last(w));
    }

    void scanned(Activity a, String text) {
        Intent i = next();
        assertEquals(CaptureActivity.class.getName(), i.getComponent().getClassName());
        // The result reaches the activity that started the scanner, in the "result" extra of an OK
        // result.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    @Test
    public void childPageCloses() {
        ChildUI c = null;
        // Each call closes its child page. The asserts after the loop check only the last c, from
        // closeAndRefresh, which leaves RESULT_OK with refresh 1.
        for (String s : new String[]{"goBack", "close", "closeAndRefresh"}) {
            c = child();
            call(c.webView, s, "");
            assertTrue(s, c.isFinishing());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(1, shadowOf(c).getResultIntent().getIntExtra("refresh", 0));
    }

    @Test
    public void pageControl() {
        WsWebView w = home();
        call(w, "back", "");
        // back moves back in the web view's history only when it can go back.
        assertEquals(0, shadowOf(w).getGoBackInvocations());
        shadowOf(w).setCanGoBack(true);
        call(w, "back", "");
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals(View.GONE, m.findViewById(R.id.tab3_panel).getVisibility());
        call(w, "showRedbagBtn", "");
        assertEquals(View.VISIBLE, m.findViewById(R.id.tab3_panel).getVisibility());
        // startNewPage opens the given url in WebUI's web view.
        call(w, "startNewPage", "ss", "http://p/new", "");
        assertEquals("http://p/new", last(openNext(WebUI.class).findViewById(R.id.ws_webview)));
        call(w, "toMain", "");
        assertEquals(MainUI.class.getName(), next().getComponent().getClassName());
        call(w, "jumpSchemes", "s", "zyybd://open"); // MainUI's own VIEW filter resolves it
        assertEquals("zyybd://open", next().getDataString());
        call(w, "jumpSchemes", "s", "nowhere://x");
        // A scheme that nothing handles falls back to viewing Net's download URL.
        assertEquals(Net.getDownloadHbUrl(), next().getDataString());
    }

    @Test
    public void logoutClearsAndOpensLogin() {
        home();
        ChildUI c = child();
        SharedPreferencesUtil.putString("USER_APP_TOKEN", "t");
        // logout from a child page clears the token, finishes both open pages, MainUI included,
        // and opens the login screen.
        call(c.webView, "logout", "");
        assertEquals("", SharedPreferencesUtil.getString("USER_APP_TOKEN", ""));
        assertTrue(m.isFinishing() && c.isFinishing());
        openNext(LoginV2UI.class);
    }

    @Test
    public void messages() {
        WsWebView w = home();
        call(w, "toast", "s", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        call(w, "alertMsg", "s", "msg");
        assertEquals("msg", ShadowToast.getTextOfLatestToast());
        // alert shows its argument as text in an alert dialog.
        call(w, "alert", "b", true);
        assertEquals("true", alerted());
    }

    @Test
    public void echoCallsAndDispatchRules() {
        WsWebView w = home();
        assertEquals(ok("{\"a\":\"b\"}"), call(w, "retBackPassJson", "o", JSON.parseObject("{\"a\":\"b\"}")));
        assertEquals(ok("12345678901"), call(w, "passLongType", "n", 12345678901L));
        assertEquals(ok("7"), call(w, "overloadMethod", "n", 7));
        assertEquals(ok("\"7\""), call(w, "overloadMethod", "s", "7"));
        assertEquals(ok("[{\"boolField\":true,\"intField\":1,\"strField\":\"mine str\"}]"), call(w, "retJavaObject", ""));
        assertEquals(ok("\"key: value\""), call(w, "passJson2Java", "o", JSON.parseObject("{\"key\":\"value\"}")));
        // With 2 as its first argument, the callback carrying "late" to id 5 has not fired at 1999
        // ms and has fired at 2000 ms.
        call(w, "delayJsCallBack", "nsf", 2, "late", 5);
        idle(1999);
        assertFalse(last(w).contains("__callback"));
        idle(1);
        assertEquals(cb(5, "\"late\""), last(w));
        // testLossTime alerts the milliseconds between the passed time and now. A time 5 s in the
        // past must give at least 5000.
        call(w, "testLossTime", "n", System.currentTimeMillis() - 5000);
        long lost = Long.parseLong(alerted());
        assertTrue(lost >= 5000 && lost < 60000);
        // A call whose signature fits no overload returns code 500 with the reason instead of
        // throwing.
        assertEquals("{\"code\":500,\"result\":\"no method fits getOsSdk(s)\"}", call(w, "getOsSdk", "s", "x"));
        // onJsPrompt returns false for prompts that are not bridge calls, leaving them to the
        // WebView.
        assertFalse(w.chromeClient.onJsPrompt(w, "", "Name?", "", null)); // a page's own prompt()
        // An exception thrown inside the Java method is also reported as code 500 with the
        // exception's text.
        assertTrue(call(w, "passJson2Java", "u", (Object) null).startsWith("{\"code\":500,\"result\":\"java.lang.NullPointerException"));
    }

    /**
     * The expected synchronous reply for a successful call with the given JSON result.
     */
    static String ok(String result) {
        return "{\"code\":200,\"result\":" + result + "}";
    }
}
