/*
 * Builds absolute page and API addresses for the app's web views by joining one base host with
 * fixed path suffixes, and sorts URLs against built-in and stored lists. The base host comes from
 * the portal.url system property when present, otherwise the built-in default. getHost(String) can
 * pick a host from a regex map kept in shared preferences. isNoJumpUrl combines the noJumpMap keys
 * with a stored JSON whitelist. Both read preferences on every call.
 */
package com.torrito.zyybd.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Net {
    public static String AD_URL = "/ad.jsp";
    private static final String FHOST = "https://mall.example/portal";
    public static final String VERIFY_SUFFIX = "/app/sendMsgByUser.do";
    public static final String LOGINSUFFIX2 = "/index.jsp";
    public static final String LOGINSUFFIX = "app/tologin.do";

    public static final String REGISTER_SUFFIX = "/mobile/app/register.jsp";
    public static final String BIND_PHONE_SUFFIX="/mobile/app/bindPhoneNew.jsp";
    public static final String FORGET_ACCOUNT_SUFFIX = "/mobile/app/findpwd.jsp";
    public static final String TAB1SUFFIX = "/index/index.do";
    public static final String TAB2SUFFIX = "/discover/toDiscoverlist.do";
    public static final String TAB3SUFFIX = "/userCenter/tothirdAddUser.do";
    public static final String DOWNLOADSUFFIX = "/mobile/order/downloadHb.jsp";
    public static final String TAB4SUFFIX = "/car/list.do";
    public static final String TAB5SUFFIX = "/userCenter/userCenter.do";
    public static final String ERROR_MSG = "网络异常";
    /**
     * Resolved once when the class initializes, so setting portal.url later changes no URL built
     * here.
     */
    public static final String API_FHOST = System.getProperty("portal.url", FHOST);

    /**
     * Returns the base host when the name is null, when no map is stored, or when no key matches.
     */
    public static String getHost(String hostname) {
        if (hostname == null) {
            return API_FHOST;
        }
        hostname = hostname.toUpperCase();
        String resourceMap = SharedPreferencesUtil.getString("RESOURCE_APP_MAP", "");
        if (StringUtils.isNotBlank(resourceMap)) {
            JSONObject map = JSONObject.parseObject(resourceMap);
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> en : entrySet) {
                // String.matches needs the whole upper-cased name to fit the key's pattern, so
                // literal letters in keys match only upper case; e.g. key "SHOP.*" matches
                // "shop-api" as "SHOP-API". The first match in the map's iteration order wins.
                if (hostname.matches(en.getKey())) {
                    return (String) en.getValue();
                }
            }
        }
        return API_FHOST;
    }

    /**
     * Ignores the stored host map; each fixed-URL getter below builds on this value.
     */
    public static String getHost() {
        return API_FHOST;
    }

    public static String getLoginUrl() {
        return (getHost() + "/" + LOGINSUFFIX);
    }

    public static String getSendVerifyUrl() {
        return (getHost()  + VERIFY_SUFFIX);
    }

    public static String getRegisterUrl() {
        return (getHost()  + REGISTER_SUFFIX);
    }

    public static String getBindPhoneUrl() {
        return (getHost()  + BIND_PHONE_SUFFIX);
    }

    public static String getUserAgreementUrl() {
        return (getHost()  + "/mobile/user/userht.jsp");
    }

    public static String getUserPrivacyUrl() {
        return (getHost()  + "/mobile/user/secret.jsp");
    }

    public static String getUserRegisterUrl() {
        // Resolves to the same address as getBindPhoneUrl.
        return (getHost()  + BIND_PHONE_SUFFIX);
    }

    public static String getForgetAccountUrl() {
        return (getHost()  + FORGET_ACCOUNT_SUFFIX);
    }

    public static String getTab1Url() {
        return (getHost()  + TAB1SUFFIX);
    }

    public static String getTab2Url() {
        return (getHost()  + TAB2SUFFIX);
    }

    public static String getTab3Url() {
        return (getHost()  + TAB3SUFFIX);
    }

    public static String getDownloadHbUrl() {
        return (getHost()  + DOWNLOADSUFFIX);
    }

    public static String getTab4Url() {
        return (getHost()  + TAB4SUFFIX);
    }

    public static String getTab5Url() {
        return (getHost()  + TAB5SUFFIX);
    }

    public static String getAdUrl() {
        return (getHost()  + AD_URL);
    }

    /**
     * Used as sets: only keys matter and every value is null.
     */
    public static final Map<String, String> noTitleListMap = new HashMap<>();
    public static final Map<String, String> noJumpMap = new HashMap<>();

    static {
        noTitleListMap.put("app/goodsActivity.htm", null);
        noTitleListMap.put("app/myMatrix.htm", null);
        noTitleListMap.put("account/forgetpwd.htm", null);
        noTitleListMap.put("app/toSearch.htm", null);
        noJumpMap.put("address/addressListForSelect.do", null);
        noJumpMap.put("mobile/user/set.jsp", null);
        noJumpMap.put("addAddress.jsp", null);
        noJumpMap.put("addCard.jsp", null);
        noJumpMap.put("modifyPassword.jsp", null);
        noJumpMap.put("modifySecondPassword.jsp", null);
        noJumpMap.put("addPassword2.jsp", null);
        noJumpMap.put("resetPassword.jsp", null);
        noJumpMap.put("resetPassword2.jsp", null);
        noJumpMap.put("user-infor.jsp", null);
    }

    /**
     * 链接命中不跳转列表或白名单时返回 true
     */
    public static boolean isNoJumpUrl(String url) {

        boolean isNoJump = false;
        // url must be non-null; it counts as no-jump when any key appears anywhere in it, e.g.
        // ".../mobile/user/set.jsp?id=1".
        for (String key : noJumpMap.keySet()) {
            if (url.contains(key)) {
                isNoJump = true;
                break;
            }
        }

        String whitelistUrls = SharedPreferencesUtil.getString("WHITEURL_LIST_JSON", "");
        // The stored whitelist is scanned unless a key already matched and the whitelist is blank;
        // any entry contained in the URL returns true.
        if (!isNoJump || StringUtils.isNotBlank(whitelistUrls)) {
            try {
                JSONArray wlist = JSONArray.parseArray(whitelistUrls);
                for (int i = 0; i < wlist.size(); i++) {
                    if (url.contains(wlist.getString(i))) {
                        return true;
                    }
                }
                return isNoJump;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isNoJump;
    }

    /**
     * 检查路径是否需要添加域名前缀
     */
    public static String checkAppendHost(String url) {
        // Null or blank input is returned unchanged.
        if (!StringUtils.isNotBlank(url)) return url;
        if (url.startsWith("http://")) {
            return url;
        } else if (url.startsWith("https://")) {
            return url;
        } else {
            return Net.getHost() + "/" + url;
        }
    }
}
