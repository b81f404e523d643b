/*
 * Checks the launch path: with the guide flag already stored, WelcomeUI hands over to MainUI
 * without the ad flag, and the home tab's web view loads the first tab URL.
 */
package com.torrito.zyybd;

import android.os.Looper;
import android.webkit.WebView;

import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.WelcomeUI;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashOpensMainWhoseHomeTabLoadsTab1() {
        SharedPreferencesUtil.putString("GUIDE_FLAG", "1");
        Robolectric.buildActivity(WelcomeUI.class).setup();
        // Five seconds of main-looper time runs past the splash countdown, so MainUI has been
        // started by the time openNext looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainUI main = openNext(MainUI.class);
        assertEquals("0", main.getIntent().getStringExtra("isLoadAd"));
        assertEquals(Net.getTab1Url(), shadowOf((WebView) main.findViewById(R.id.ws_webview)).getLastLoadedUrl());
    }
}
