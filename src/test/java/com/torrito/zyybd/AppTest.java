package com.torrito.zyybd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.alibaba.fastjson.JSON;
import com.torrito.zyybd.ui.web.WsWebView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the portal stand-in runs once per JVM on a free port of 127.0.0.1 and
 * portal.url points at it before the app's Net class is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startPortal() throws Exception {
        portalUrl();
    }

    public static synchronized String portalUrl() throws Exception {
        String url = System.getProperty("portal.url");
        if (url != null) {
            return url;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/portal/PortalServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(portal::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(portal.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("portal listening")) {
            System.out.println(line);
        }
        if (line == null) {
            fail("the portal stand-in did not start");
        }
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        url = "http://127.0.0.1:" + port;
        System.setProperty("portal.url", url);
        return url;
    }

    /** A page's call of the JS bridge, as the WebView makes it: prompt() reaches onJsPrompt; gives the answer. */
    public static String call(WsWebView w, String method, String types, Object... args) {
        JsPromptResult r = new JsPromptResult(x -> { });
        w.chromeClient.onJsPrompt(w, "", "{\"method\":\"" + method + "\",\"types\":\"" + types + "\",\"args\":"
                + JSON.toJSONString(args) + "}", "", r);
        shadowOf(Looper.getMainLooper()).idle();
        return r.getStringResult();
    }

    /** Runs the main looper until the condition holds (background work such as HTTP calls included). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity that the app started last, created and resumed as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
