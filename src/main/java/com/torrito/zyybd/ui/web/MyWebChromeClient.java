/*
 * Logs page console messages with their line and source, and copies each received page title onto
 * the hosting screen when that screen is a ChildUI.
 */
package com.torrito.zyybd.ui.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.util.TLog;

public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        TLog.i(message.message() + " -- line "+ message.lineNumber() + " of "+ message.sourceId());
        // Returning true marks the console message as handled by this client.
        return true;
    }

    @Override
    public void onReceivedTitle(final WebView view, String title) {
        super.onReceivedTitle(view, title);
        TLog.i("TITLE=" + title);
        if(view.getContext() instanceof ChildUI){
            ((ChildUI)view.getContext()).setTitle(title);
        }
    }
}
