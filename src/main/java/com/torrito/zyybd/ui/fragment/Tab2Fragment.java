/*
 * Shows the second tab as a web page, reusing the cached inflated view the same way as the other
 * tabs. Default content comes from Net.getTab2Url(). Unlike the other tabs it skips loadUrl when
 * the chosen URL equals the web view's current URL, so repeated fillContent calls keep the page
 * and its state.
 */
package com.torrito.zyybd.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torrito.zyybd.R;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.StringUtils;

public class Tab2Fragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean created = view == null; // 重建视图时保留已打开的页面
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab2_fgt, null);
        }
        initViews();
        initEvents();
        // Detaching first lets the same view object be handed back to a new container without an
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (created) {
            fillContent();
        }
        return view;
    }

    public void initViews() {
       this.webView = (WsWebView) findViewById(R.id.ws_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView.setCurFragment(this);
    }

    /**
     * This tab wires no toolbar events.
     */
    public void initEvents() {

    }

    @Override
    public void fillContent() {
        fillContent(Net.getTab2Url());
    }

    @Override
    public void fillContent(String... objects) {
        String defaultUrl = Net.getTab2Url();
        // Only a non-null, non-blank first argument is used; otherwise the tab's default URL is
        // chosen.
        String url = objects != null && objects.length > 0 && StringUtils.isNotBlank(objects[0]) ? objects[0] : defaultUrl;
        // skip reloading when the page is already shown
        if(!url.equals(webView.getUrl()) ){
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed to doPhoto; a cancel with request code 11 reloads the default URL,
        // which is then skipped if that page is already shown.
        if (resultCode == Activity.RESULT_OK){
            doPhoto(requestCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 11) {
                fillContent();
            }
        }
    }


}
