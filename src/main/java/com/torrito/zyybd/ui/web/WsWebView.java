/*
 * Configures a WebView with the app's web settings and installs its own chrome and view clients
 * when built. Both loadUrl overloads are routed through a shared header map. A stored login token
 * is added to that map only for URLs on the portal's host, and URLs with three marked substrings
 * open another app instead of loading. callFunction builds a javascript: URL that runs a page
 * function with quoted arguments.
 */
package com.torrito.zyybd.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WsWebView extends WebView {

    /**
     * Shared by every instance and changed on each one-argument loadUrl, so the token entry
     * reflects the latest call; mobileclient=android is added once in the static block.
     */
    static Map<String, String> additionalHttpHeaders = new HashMap<String, String>() ;

    protected BaseFragment fragmentui;
    /**
     * Created in initConfig while fragmentui is still null, so setCurFragment must pass the
     * fragment on to it later.
     */
    public InjectedChromeClient chromeClient = null;
    public MyWebviewClient viewClient = null;

    static {
        additionalHttpHeaders.put("mobileclient", "android");
    }

    public WsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public WsWebView(Context context) {
        super(context);
        initViews(context);
    }

    public WsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        init();
        initConfig();
    }

    private void init(){}

    public void setCurFragment(BaseFragment fragmentui) {
        this.fragmentui = fragmentui;
        if(chromeClient!=null) chromeClient.setFragmentUi(this.fragmentui);
    }

    @Override
    public void loadUrl(String url) {
        // With a non-blank token and a URL whose host equals Net.getHost()'s host ignoring case,
        // the token header is sent. A javascript: URL has no host, so for it the token is removed.
        String token = SharedPreferencesUtil.getString(
                "USER_APP_TOKEN", "");
        // 令牌只发给门户自己的主机; 退出登录(令牌为空)后不再发送
        if (StringUtils.isNotBlank(token) && Uri.parse(Net.getHost()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
            additionalHttpHeaders.put("token", token);
        } else {
            additionalHttpHeaders.remove("token");
        }
        loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Both overloads pass through this check, so marked URLs never reach the real WebView
        // load: they open directly if the package is installed, otherwise its download page opens.
        if (url.contains("7short")||url.contains("51k1k")||url.contains("51kyk")) {
            if (WsApplication.isInstalled(getContext(), "com.funny.kyk")) {
                Uri uri = Uri.parse(url);  //指定待打开的URL
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Net.getDownloadHbUrl()));
                getContext().startActivity(intent);
            }
        } else {
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Each argument is escaped, backslash first so the quote escape is not doubled, and wrapped in
     * single quotes. For fun("a'b","c") the URL is javascript:fun('a\'b','c'). A null argument
     * becomes the text 'null', and a null array calls fun().
     */
    public void callFunction(String funName, String... arg){
        if(arg!=null){
            String importVal="";
            for(int i=0;i<arg.length;i++){
                // 转义参数，防止其跳出 JS 字符串字面量
                String value = arg[i] == null ? null : arg[i].replace("\\", "\\\\").replace("'", "\\'");
                importVal+="'"+value+"',";
            }
            // The trailing comma is cut with substring; with zero arguments importVal is empty and
            // used as is.
            loadUrl("javascript:" + funName + "("+(arg.length>0?importVal.substring(0,importVal.length()-1):importVal)+")");
        }else{
            loadUrl("javascript:" + funName + "()");
        }
    }


    public void initConfig() {
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(true);
        setMapTrackballToArrowKeys(false);//使轨迹球不用于在页面中移动焦点
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        String dir = getContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        getSettings().setGeolocationEnabled(true);
        getSettings().setGeolocationDatabasePath(dir);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Mixed content mode exists only from Lollipop on, so older versions skip it; on newer
        // ones http resources are allowed on https pages.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getSettings().setJavaScriptEnabled(true);

        // 不阻塞网络图片的加载
        getSettings().setBlockNetworkImage(false);
        String userAgent = getSettings().getUserAgentString();
        // The suffix is appended with no separating space to the default user agent the system
        // reports.
        getSettings().setUserAgentString(userAgent+"Torrito/1.0.0");//在这里设置了 UA


        chromeClient = new InjectedChromeClient("demo",
                JSBrideScope.class);
        chromeClient.setFragmentUi(this.fragmentui );

        setWebChromeClient(chromeClient);

        viewClient = new MyWebviewClient(getContext());

        setWebViewClient(viewClient);

    }


}
