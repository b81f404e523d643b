/*
 * Decides where each link a page follows should go. Phone and Alipay links go to outside apps, and
 * Alipay web payments go to the Alipay SDK. Login pages restart login, four tab paths switch
 * MainUI, and page-like URLs open a ChildUI. URLs with three marked substrings open another app or
 * its download page, and the rest load in the same view. Load errors swap in a bundled error page.
 */
package com.torrito.zyybd.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.base.BaseFragmentUI;
import com.torrito.zyybd.util.TLog;
import com.torrito.zyybd.util.TaskExecutor;

public class MyWebviewClient extends WebViewClient {
    Context context;
    /**
     * Set only when the constructor's context is a BaseFragmentUI; it stays null otherwise, so the
     * error toast is skipped.
     */
    BaseFragmentUI activity;

    public MyWebviewClient(Context context) {
        this.context = context;
        if (context instanceof BaseFragmentUI) {
            activity = (BaseFragmentUI) context;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        TLog.i("shouldOverrideUrlLoading:url:" + url);
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
        // From here on the view's context must be an Activity, because dialogs, PayTask and
        // runOnUiThread need it; phone links above return before this cast.
        final Activity context = (Activity) view.getContext();
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                new AlertDialog.Builder(context)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
            }
            return true;
        }

        // The Alipay SDK inspects the URL and reports whether it took over a web payment; when it
        // did, the outcome arrives later through the callback.
        PayTask task = new PayTask(context);
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String resultCode = result.getResultCode();
                if (!TextUtils.isEmpty(resultCode) && TextUtils.equals(resultCode, "9000")) {
                    TLog.i("支付宝支付成功");
                }
                final String returnUrl = result.getReturnUrl();
                if (!TextUtils.isEmpty(returnUrl)) {
                    // The return URL is posted to the UI thread because WebView calls must be made
                    // there, and the callback is not assumed to run on it.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(returnUrl);
                        }
                    });
                }
            }
        });

        if (isIntercepted) {
            return true;
        }

        // Login and index pages are not shown; the app-level login flow is started instead.
        if (url.contains("app/tologin.do") || url.contains("/index.jsp")) {
            WsApplication.getInstance().toLogin(false);
            return true;
        }
        // nav marks a tab-path match, which keeps the URL out of the ChildUI branch below, but it
        // still falls through and loads in this view too. For example, a URL containing
        // /discover/toDiscoverlist.do selects tab 2.
        boolean nav=false;
        if(url.contains("/index/index.do")){
            nav=true;
            selectItem(view,1,url);
        }else if(url.contains("/discover/toDiscoverlist.do")){nav=true;
            selectItem(view,2,url);
        }else if(url.contains("/userCenter/tothirdAddUser.do")){nav=true;
            selectItem(view,3,url);
        }else if(url.contains("/car/list.do")){nav=true;
            selectItem(view,4,url);
        }
        // Site URLs, or URLs that look like pages, open a new ChildUI when this view is in MainUI.
        // Elsewhere, URLs not on the no-jump list open a ChildUI, unless they equal the open
        // ChildUI's own URL, which then loads in place.
        if ((url.startsWith("http://staging.site.example")||url.startsWith("http://www.site.example")||url.contains(".do")||url.contains(".jsp")||url.contains(".html")||url.contains(".htm")) && !nav) {
            TLog.i("class_name:" + view.getContext().getClass());
            if (view.getContext() instanceof MainUI) {
                Intent i = new Intent(view.getContext(), ChildUI.class);
                i.putExtra("url", url);
                view.getContext().startActivity(i);
                TLog.i("跳转 ChildUI");
                return true;
            } else if (!Net.isNoJumpUrl(url)) {
                if (ChildUI.getInstance() != null && url.equals(ChildUI.getInstance().getUrl())) {

                } else {
                    TLog.i("跳转 ChildUI");
                    Intent i = new Intent(view.getContext(), ChildUI.class);
                    i.putExtra("url", url);
                    if(view.getContext() instanceof ChildUI) {
                        ((ChildUI) view.getContext()).startActivityForResult(i, 11);
                    }else{
                        view.getContext().startActivity(i);
                    }
                    return true;
                }
            }

        }
        TLog.i("loadUrl:" + url);
        // These three substrings open externally: the URL itself when a specific package is
        // installed, otherwise the download URL from Net.
        if (url.contains("7short")||url.contains("51k1k")||url.contains("51kyk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(WsApplication.isInstalled(view.getContext(), "com.funny.kyk") ? url : Net.getDownloadHbUrl()));
            view.getContext().startActivity(intent);
            return true;
        } else {
            view.loadUrl(url);
        }
        return true;
    }



    /**
     * Switches MainUI to tab index nav with the given URL, on the UI thread. If MainUI is not in
     * front it is started with url and index extras; otherwise its live instance is told directly.
     */
    public void selectItem(final WebView view,final int nav,final String url){
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MainUI.isFront) {
                    final Intent intent = new Intent(view.getContext(), MainUI.class);

                    intent.putExtra("url", url);
                    intent.putExtra("index", nav);
                    view.getContext().startActivity(intent);


                } else {

                    MainUI.getInstance().setSelectItem(nav,url);
                }
            }
        });
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        TLog.i("onReceivedError: " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (activity != null) {
            activity.showToastMsg("网络中断了！");
        }
        // Loading stops and history is cleared before the bundled 404 page loads, so going back
        // does not return to the failed page.
        view.stopLoading();
        view.clearView();
        view.clearHistory();
        view.loadUrl("file:///android_asset/404.html");
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

}
