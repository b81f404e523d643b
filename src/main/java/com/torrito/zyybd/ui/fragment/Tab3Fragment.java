/*
 * Shows the third tab as a web page, inflating the layout once and reusing it whenever the view is
 * rebuilt. initViews binds the web view, progress bar and the toolbar's right-hand text view, and
 * labels that text "编辑". The default page from Net.getTab3Url() loads only when the view is first
 * inflated. A cancelled activity result for request code 11 reloads it.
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

public class Tab3Fragment extends BaseFragment {

    /**
     * Bound in initViews before initEvents sets its listener, so both steps act on the current
     * view's toolbar.
     */
    TextView rightTv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean created = view == null; // 重建视图时保留已打开的页面
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab2_fgt, null);
        }
        initViews();
        initEvents();
        // A view kept from an earlier call may still sit in its old container and must be removed
        // before it is returned.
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

        webView.setCurFragment(this);
        // The right-hand text is visible and clickable only because these calls set it here.
        rightTv.setText("编辑");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setClickable(true);
    }


    public void initEvents() {
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void fillContent() {

        fillContent(Net.getTab3Url());
    }

    @Override
    public void fillContent(String... objects) {
        String defaultUrl = Net.getTab3Url();
        // Falls back to Net.getTab3Url() when no argument is given, the array is null or the first
        // entry is blank.
        String url = objects != null && objects.length > 0 && StringUtils.isNotBlank(objects[0]) ? objects[0] : defaultUrl;

        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK results go to doPhoto; a cancel reloads the default page only for request code
        // 11.
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 11) {
                fillContent();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
