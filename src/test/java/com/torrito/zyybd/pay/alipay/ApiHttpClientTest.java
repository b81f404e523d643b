/*
 * Checks that ApiHttpClient's verbs fill its URL pattern with the given path, while the direct
 * calls use the URL as given. The title helper runs a call with a handler that keeps the body, or
 * the status and error on failure, waits for it and returns only the page title. The assertions
 * expect that title to be the requested path.
 */
package com.torrito.zyybd.pay.alipay;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrito.zyybd.AppTest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;

public class ApiHttpClientTest extends AppTest {

    private static String title(Consumer<AsyncHttpResponseHandler> call) throws Exception {
        String[] body = {null};
        call.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] b) {
                body[0] = new String(b, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] b, Throwable e) {
                // A failure also fills body, so the wait ends and the assertion shows the status
                // and exception instead of waiting on.
                body[0] = status + " " + e;
            }
        });
        waitFor(() -> body[0] != null);
        // (?s) lets .* span line breaks, so the whole body is reduced to the text between the
        // title tags.
        return body[0].replaceAll("(?s).*<title>(.*)</title>.*", "$1");
    }

    @Test
    public void verbsReachTheApiPatternAndDirectCallsTheGivenUrl() throws Exception {
        String portal = portalUrl();
        ApiHttpClient.setHttpClient(new AsyncHttpClient());
        ApiHttpClient.setApiUrl(portal + "/api/%s");
        assertEquals("/api/g.do", title(h -> ApiHttpClient.get("g.do", h)));
        assertEquals("/api/p.do", title(h -> ApiHttpClient.post("p.do", h)));
        assertEquals("/api/u.do", title(h -> ApiHttpClient.put("u.do", h)));
        assertEquals("/api/d.do", title(h -> ApiHttpClient.delete("d.do", h)));
        assertEquals("/direct/g.do", title(h -> ApiHttpClient.getDirect(portal + "/direct/g.do", h)));
        assertEquals("/direct/p.do", title(h -> ApiHttpClient.postDirect(portal + "/direct/p.do", new RequestParams("a", "1"), h)));
    }
}
