/*
 * Pins down how Net resolves hosts and URLs from stored settings. getHost matches the uppercased
 * name against the keys of a stored JSON map and otherwise falls back to API_FHOST. isNoJumpUrl
 * combines a built-in list with the stored whitelist. checkAppendHost prefixes the host only to
 * relative paths.
 */
package com.torrito.zyybd.net;

import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.*;

public class NetTest extends AppTest {

    @Test
    public void getHostPicksTheStoredMapKeyMatchingTheUppercasedName() {
        assertEquals(Net.API_FHOST, Net.getHost("shop"));
        SharedPreferencesUtil.putString("RESOURCE_APP_MAP", "{\"SHOP.*\":\"http://shop.example\",\"IMG\":\"http://img.example\"}");
        // Keys act as regular expressions that must match the whole name. "SHOPAPI" matches
        // SHOP.*, but "MYSHOP" matches neither key, and null also falls back.
        assertEquals("http://shop.example", Net.getHost("ShopApi"));
        assertEquals("http://img.example", Net.getHost("img"));
        assertEquals(Net.API_FHOST, Net.getHost("myshop"));
        assertEquals(Net.API_FHOST, Net.getHost(null));
    }

    @Test
    public void isNoJumpUrlByNoJumpMapAndStoredWhitelist() {
        String h = Net.getHost();
        assertTrue(Net.isNoJumpUrl(h + "/mobile/user/set.jsp"));
        assertFalse(Net.isNoJumpUrl(h + "/mobile/order/pay.jsp"));
        SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", "[\"/mobile/order/pay.jsp\"]");
        assertTrue(Net.isNoJumpUrl(h + "/mobile/order/pay.jsp?id=1"));
        assertTrue(Net.isNoJumpUrl(h + "/user/addAddress.jsp"));
        assertFalse(Net.isNoJumpUrl(h + "/goods/detail.jsp"));
    }

    @Test
    public void checkAppendHostPrefixesOnlyRelativePaths() {
        assertEquals("http://a.example/x", Net.checkAppendHost("http://a.example/x"));
        assertEquals("https://a.example/x", Net.checkAppendHost("https://a.example/x"));
        assertEquals(Net.getHost() + "/mobile/x.jsp", Net.checkAppendHost("mobile/x.jsp"));
    }
}
