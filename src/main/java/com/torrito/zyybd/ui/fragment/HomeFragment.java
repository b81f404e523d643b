/*
 * Shows the first tab as a web page inside a WsWebView, keeping one inflated view for the
 * fragment's whole life. Each time a view is requested, onCreateView inflates the layout only if
 * none is cached, rebinds the web view, progress bar and search button, and detaches the cached
 * view from any old parent. It loads the default page only on that first inflation. The search
 * button runs a script in the loaded page, and a cancelled activity result for request code 11
 * reloads the default page.
 */
package com.torrito.zyybd.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torrito.zyybd.R;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.StringUtils;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Set in initViews; initEvents runs after it, so the listener is attached to the button found
     * in the current view.
     */
    ImageView searchBtn = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean created = view == null; // 重建视图时保留已打开的页面
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab1_fgt, null);
        }
        initViews();
        initEvents();
        // The cached view can still be attached to the container of an earlier view; Android
        // throws IllegalStateException when a view that has a parent is added again, so it is
        // detached before being returned.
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
        webView = (WsWebView) findViewById(R.id.ws_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView.setCurFragment(this);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
    }

    public void initEvents() {
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the search() function of whatever page is loaded at the moment of the
                    // tap.
                    webView.loadUrl("javascript:search();");
                }
            });
    }

    @Override
    public void fillContent() {
        fillContent(Net.getTab1Url());
    }

    @Override
    public void fillContent(String... objects) {
        String defaultUrl = Net.getTab1Url();
        // A null array or a blank first entry such as " " falls back to Net.getTab1Url(); entries
        // after the first are ignored.
        String url = objects != null && objects.length > 0 && StringUtils.isNotBlank(objects[0]) ? objects[0] : defaultUrl;
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes to the inherited doPhoto with the request code. A cancel matters only for
        // request code 11, which reloads the default page; other codes are ignored.
        if (resultCode == Activity.RESULT_OK){
            doPhoto(requestCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 11) {
                fillContent();
            }
        }
    }
}
