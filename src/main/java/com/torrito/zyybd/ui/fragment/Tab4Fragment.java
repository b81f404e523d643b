/*
 * Shows a web page tab whose start URL can be passed in through getInstance and kept in the
 * fragment arguments. The inflated view is cached and reused, and the page is loaded only on first
 * inflation. fillContent() prefers the "url" argument and otherwise uses Net.getTab4Url(). The
 * toolbar shows "我的" as its title and a "设置" button that calls the page's setting() script.
 */
package com.torrito.zyybd.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrito.zyybd.R;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.StringUtils;

public class Tab4Fragment extends BaseFragment {
    /**
     * Stores url in the arguments bundle, which Android restores when it recreates the fragment,
     * so the start page survives recreation.
     */
    public static Tab4Fragment getInstance(String url) {
        Tab4Fragment fgt = new Tab4Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fgt.setArguments(bundle);

        return fgt;
    }

    /**
     * Both toolbar views are bound in initViews and used by initEvents, so they refer to the
     * current view.
     */
    TextView rightTv = null;
    TextView titleTv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean created = view == null; // 重建视图时保留已打开的页面
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab2_fgt, null);
        }
        initViews();
        initEvents();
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
        rightTv = (TextView) findViewById(R.id.right_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);

        webView.setCurFragment(this);
        titleTv.setText("我的");
        rightTv.setText("设置");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setClickable(true);
    }


    public void initEvents() {
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the loaded page's setting() function.
                webView.loadUrl("javascript:setting()");
            }
        });

    }

    @Override
    public void fillContent() {

        String defaultUrl = Net.getTab4Url();
        // Fragments built with new Tab4Fragment() have no arguments and use the default directly.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns the fallback only when the key is missing or maps to null;
            // getInstance("") stores "", which then falls back to Net.getTab4Url() in the next
            // method because it is blank.
            defaultUrl = bundle.getString("url", Net.getTab4Url());
        }
        fillContent(defaultUrl);
    }

    @Override
    public void fillContent(String... objects) {
        String defaultUrl = Net.getTab4Url();
        // First non-blank argument wins; null, empty or blank input gives Net.getTab4Url().
        String url = objects != null && objects.length > 0 && StringUtils.isNotBlank(objects[0]) ? objects[0] : defaultUrl;
        // The current page is reloaded first and loadUrl is issued after it, in that order.
        webView.reload();
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes to doPhoto; a cancel with request code 11 reloads the argument URL or the
        // default.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 11) {
                fillContent();
            }
        }
    }
}
