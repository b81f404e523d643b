/*
 * Loads the URL from the "url" intent extra into a WsWebView inside the tab layout. initParams
 * runs before setContentView, and fillContent skips loading when the extra is absent.
 */
package com.torrito.zyybd.ui;

import android.os.Bundle;

import com.torrito.zyybd.R;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.ui.web.WsWebView;

public class WebUI extends BaseUI {
    /**
     * Overwritten in initParams and becomes null when the intent has no "url" extra.
     */
    String url = "";
    WsWebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setContentView(R.layout.activity_tab1_fgt);
        initViews();
        initEvent();
        fillContent();
    }

    public void initParams() {
        url = getIntent().getStringExtra("url");
    }

    public void initViews() {
        webView = findViewById(R.id.ws_webview);
    }

    public void fillContent(){
        if(url != null){
            webView.loadUrl(url);
        }
    }

    public void initEvent() {
    }

}
