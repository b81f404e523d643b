/*
 * Exercises the app's screens under Robolectric: the welcome splash with its stored image, colour,
 * countdown and ad link; the first-start guide; MainUI's five tabs; ChildUI's title and progress
 * header; and the crash handler. Splash settings come from Base64 JSON stored under
 * RESOURCE_APP_SPLASH. Started activities are read back through the application shadow.
 */
package com.torrito.zyybd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.R;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds splash JSON whose end_time is an hour ahead, so the splash counts as current. The
     * link is inserted as a whole "key":value, pair, or as "" for no click link.
     */
    private static void splash(String link) {
        String json = "{\"slash_background_img\":\"http://h/img/s1.png?v=2\",\"txt_color\":\"#123456\","
                + link + "\"end_time\":" + (System.currentTimeMillis() + 3600000) + "}";
        // Flag 0 is Base64.DEFAULT.
        SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH", Base64.encodeToString(json.getBytes(), 0));
    }

    /** The MainUI the splash image opened, after its 500 ms delay: the url of the ad page it opened. */
    private static String adOf(Intent main) {
        Robolectric.buildActivity(MainUI.class, main).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return openNext(ChildUI.class).getIntent().getStringExtra("url");
    }

    @Test
    public void splashShowsStoredImageAndColourCountsDownAndOpensMainOrAd() throws Exception {
        SharedPreferencesUtil.putString("GUIDE_FLAG", "1");
        splash("\"click_link_url\":\"http://h/ad1\",");
        // Writes a 3×2 PNG named s1.png, the file name of the stored image URL without its query.
        // The width 3 checked below shows that this file is the one WelcomeUI displays.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getPath(WsApplication.getInstance(),
                FileUtils.FolderType.DOWNLOAD) + "s1.png")) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        ImageView img = welcome.findViewById(R.id.welcome_img);
        final TextView tv = welcome.findViewById(R.id.tv);
        assertEquals(3, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.parseColor("#123456"), tv.getCurrentTextColor());
        // Idling runs the first countdown tick, so the label reads as a number from 1 to 5.
        idle();
        final String start = tv.getText().toString();
        assertTrue(start.matches("跳过 [1-5]"));
        waitFor(() -> !start.equals(tv.getText().toString()));
        // Each tick lowers the number by one. For a start of "跳过 5", charAt(3) is '5', and '5' -
        // '1' gives 4, so the label must become "跳过 4".
        assertEquals("跳过 " + (start.charAt(3) - '1'), tv.getText().toString());

        // Tapping the countdown label skips straight to MainUI without the ad flag and finishes
        // the welcome screen.
        tv.performClick();
        assertEquals("0", next().getStringExtra("isLoadAd"));
        assertTrue(welcome.isFinishing());

        // Tapping the image instead sets isLoadAd to "1", and MainUI then opens the click link in
        // ChildUI.
        Robolectric.buildActivity(WelcomeUI.class).setup().get().findViewById(R.id.welcome_img).performClick();
        Intent main = next();
        assertEquals("1", main.getStringExtra("isLoadAd"));
        assertEquals("http://h/ad1", adOf(main));
        // With no click_link_url in the stored splash, the same MainUI intent opens Net.getAdUrl()
        // instead.
        splash("");
        assertEquals(Net.getAdUrl(), adOf(main));
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageStoresFlagAndOpensMain() {
        // Without GUIDE_FLAG, WelcomeUI finishes at once and starts the guide pager.
        assertTrue(Robolectric.buildActivity(WelcomeUI.class).setup().get().isFinishing());
        ViewPager pager = openNext(ViewPagerActivity.class).findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        // The pager also keeps neighbouring pages as children, so every child with a click
        // listener is clicked rather than one chosen index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals("1", SharedPreferencesUtil.getString("GUIDE_FLAG", ""));
        openNext(MainUI.class);
        // With the flag stored, a new WelcomeUI stays open and shows its countdown label.
        WelcomeUI welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        assertFalse(welcome.isFinishing());
        assertNotNull(welcome.findViewById(R.id.tv));
    }

    @Test
    public void mainTabsSwitchFragmentsPagesAndColours() {
        // A stored login account makes the tab3 panel visible. Clearing the account and resuming
        // hides it again below.
        SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", "u1");
        ActivityController<MainUI> c = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = c.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab3_panel).getVisibility());
        main.findViewById(R.id.search_btn).performClick();
        // The search button runs search() in the home tab's page rather than opening a new screen.
        assertEquals("javascript:search();", loaded(main.fragmentHome.getWebView()));

        int[] panels = {R.id.tab1_panel, R.id.tab2_panel, R.id.tab3_panel, R.id.tab4_panel, R.id.tab5_panel};
        String[] urls = {Net.getTab1Url(), Net.getTab2Url(), Net.getTab3Url(), Net.getTab4Url(), Net.getTab5Url()};
        int[] icons = {R.drawable.menu_home_active, R.drawable.menu_discover_active, R.drawable.menu_red_bag,
                R.drawable.menu_shopcart_active, R.drawable.menu_user_active};
        ImageView[] imgs = {main.tab1Img, main.tab2Img, main.tab3Img, main.tab4Img, main.tab5Img};
        TextView[] tvs = {main.tab1Tv, main.tab2Tv, main.tab3Tv, main.tab4Tv, main.tab5Tv};
        WebView prev = null;
        // t = i % 5 visits tabs 2, 3, 4 and 5, then index 0, the home tab, so home is switched
        // away from and back to. prev checks that the previous tab's web view is hidden after each
        // switch.
        for (int i = 1; i <= 5; i++) {
            int t = i % 5;
            main.findViewById(panels[t]).performClick();
            idle();
            WebView web = new com.torrito.zyybd.ui.base.BaseFragment[]{main.fragmentHome, main.fragmentTwo,
                    main.fragmentThree, main.fragmentFour, main.fragmentFive}[t].getWebView();
            assertTrue(web.isShown());
            assertFalse(prev != null && prev.isShown());
            prev = web;
            assertEquals(urls[t], loaded(web));
            // currentIndex is one-based, while t is the zero-based array index.
            assertEquals(t + 1, main.currentIndex);
            // The selected tab shows its own icon, and only its label has the active colour; every
            // other label is black.
            assertEquals(icons[t], shadowOf(imgs[t].getDrawable()).getCreatedFromResId());
            for (int j = 0; j < 5; j++) {
                assertEquals(main.getResources().getColor(j == t ? R.color.tab_menu_active : R.color.black),
                        tvs[j].getCurrentTextColor());
            }
        }

        main.fragmentHome.getWebView().loadUrl("http://h/inner"); // its view is made again, the page stays
        main.getSupportFragmentManager().beginTransaction().detach(main.fragmentHome).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(main.fragmentHome).commitNow();
        assertEquals("http://h/inner", loaded(main.fragmentHome.getWebView()));

        // A new intent with index 4 and a url switches to tab 4 and loads that url in its web
        // view.
        c.newIntent(new Intent().putExtra("index", 4).putExtra("url", "http://h/cart"));
        idle();
        assertEquals(4, main.currentIndex);
        assertEquals("http://h/cart", loaded(main.fragmentFour.getWebView()));

        SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", "");
        c.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.tab3_panel).getVisibility());

        // The first back press is consumed with a toast instead of finishing the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次, 退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void childShowsUrlTitleProgressAndHidesHeaderForNoTitlePages() {
        // A page under the app's host keeps the header. The search page below hides it even when
        // the URL has a query string.
        String url = Net.getHost() + "/goods/1.do";
        ChildUI child = Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, loaded(child.webView));
        assertEquals(View.VISIBLE, child.topPanel.getVisibility());
        // The test calls the web view's chromeClient directly to drive the title and progress
        // callbacks.
        child.webView.chromeClient.onReceivedTitle(child.webView, "商品");
        assertEquals("商品", child.titleTv.getText().toString());
        child.webView.chromeClient.onProgressChanged(child.webView, 50);
        assertEquals(View.VISIBLE, child.progressBar.getVisibility());
        assertEquals(50, child.progressBar.getProgress());
        // Progress at 100 hides the bar; below 100 the bar shows the value.
        child.webView.chromeClient.onProgressChanged(child.webView, 100);
        assertEquals(View.GONE, child.progressBar.getVisibility());
        child.findViewById(R.id.return_btn).performClick();
        assertTrue(child.isFinishing());

        child = Robolectric.buildActivity(ChildUI.class,
                new Intent().putExtra("url", Net.getHost() + "/app/toSearch.htm?k=1")).setup().get();
        assertEquals(View.GONE, child.topPanel.getVisibility());
        child.findViewById(R.id.return_img).performClick();
        assertTrue(child.isFinishing());
    }

    /**
     * The last exception passed on to the handler that recordHandedOnCrashes installs.
     */
    private static Throwable handedOn;

    /** The bottom of the crash-handler chain: each test's WsApplication wraps the default it finds. */
    @BeforeClass
    public static void recordHandedOnCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn = ex);
    }

    @Test
    public void crashStoresTraceOpensErrorPageAndHandsOn() {
        RuntimeException boom = new RuntimeException("boom");
        // The current default is the application's handler. It must store the trace, start ErrorUI
        // with the message and pass the same exception down to the recorded handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handedOn);
        assertTrue(SharedPreferencesUtil.getString("CRASH_LOG_CONTENT", "").contains("RuntimeException: boom"));
        Activity error = openNext(ErrorUI.class);
        assertEquals("boom", ((TextView) error.findViewById(R.id.error_tv)).getText().toString());
        // An exception without a message makes ErrorUI show the default error text.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NullPointerException());
        error = openNext(ErrorUI.class);
        assertEquals(error.getString(R.string.error_default), ((TextView) error.findViewById(R.id.error_tv)).getText().toString());
    }
}
