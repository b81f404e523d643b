/*
 * Builds one plain-text share message and opens the system chooser for it.
 */
package com.torrito.zyybd.util;

import android.content.Context;
import android.content.Intent;

import com.torrito.zyybd.ui.web.WsWebView;

/**
 * 分享: 调起系统分享面板
 */
public class ShareSdkUtil {

    public static void showShareV2(WsWebView view, Context context, String title, String content,
                                   String imageUrl, String url, String extra) {
        // 分享文字: 内容, 图片地址, 链接
        StringBuilder text = new StringBuilder();
        // Null or empty pieces are skipped and line breaks go only between present ones; content
        // "Hi" and url "u" give "Hi\nu".
        for (String s : new String[]{content, imageUrl, url}) {
            if (StringUtils.isNotEmpty(s)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(s);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Wraps the intent in a chooser titled "分享到".
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
