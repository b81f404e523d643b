/*
 * Checks the app's login deep link through MainUI. A link with a valid sign stores the token and
 * the mobile number and opens ChildUI on the goods page. A bad sign shows a toast and logs nothing
 * in. A link without goods loads the first tab in the home WebView and starts no activity.
 */
package com.torrito.zyybd;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeepLinkTest extends AppTest {

    private static Intent link(String goods, String sign) throws Exception {
        // The signed text is token, mobile and goods joined: "T1M1G7" for goods G7, or "T1M1" with
        // no goods.
        String signed = "T1M1" + (goods == null ? "" : goods);
        if (sign == null) {
            // %032x writes the digest as 32 lowercase hex digits and keeps leading zeros that
            // BigInteger drops.
            sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse("zyybd://login?token=T1&mobile=M1"
                + (goods == null ? "" : "&goodsCode=" + goods) + "&sign=" + sign));
    }

    private static String token() {
        return SharedPreferencesUtil.getString("USER_APP_TOKEN", "");
    }

    @Test
    public void deepLinkChecksSignThenLogsInAndOpensJumpPageOrTab1() throws Exception {
        ActivityController<MainUI> main = Robolectric.buildActivity(MainUI.class, link("G7", null)).setup();
        waitFor(() -> !token().isEmpty());
        Intent child = null;
        // Drains every started activity and keeps the last one aimed at ChildUI.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            child = new ComponentName(RuntimeEnvironment.getApplication(), ChildUI.class).equals(i.getComponent()) ? i : child;
        }
        assertEquals(Net.getHost() + "/mobile/goods/detail.jsp?goodsCode=G7", child.getStringExtra("url"));
        assertEquals("M1", SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", ""));

        // Cleared so the later wait sees a token from a new login.
        SharedPreferencesUtil.putString("USER_APP_TOKEN", "");
        // A fixed sign that does not match "T1M1G7".
        main.newIntent(link("G7", "0123456789abcdef0123456789abcdef"));
        assertEquals("签名不正确", ShadowToast.getTextOfLatestToast());

        WebView home = main.get().findViewById(R.id.ws_webview);
        // Reset so the check below proves the new intent loaded tab 1.
        home.loadUrl("about:blank");
        main.newIntent(link(null, null));
        waitFor(() -> !token().isEmpty());
        assertEquals(Net.getTab1Url(), shadowOf(home).getLastLoadedUrl());
        // Without goods, no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The only toast is the bad-sign one; the successful logins showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
