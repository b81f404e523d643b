package com.torrito.zyybd.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.AppTest;
import com.torrito.zyybd.R;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.base.BaseFragmentUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoUploadTest extends AppTest {

    // 页面要上传, 点菜单的按钮, 相册或相机交回结果; 返回页面回调收到的图片地址
    static URL upload(BaseFragmentUI ui, final WsWebView w, String method, String action, int code, Intent data)
            throws Exception {
        call(w, method, "sss", portalUrl() + "/app/upload.do", "{\"k\":\"v\"}", method + "Done");
        ViewGroup sheet = (ViewGroup) ui.getSupportFragmentManager().findFragmentByTag("actionSheet").getView();
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult f = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(action, f.intent.getAction());
        assertEquals(code, f.requestCode);
        shadowOf(ui).receiveResult(f.intent, Activity.RESULT_OK, data);
        final String done = "javascript:" + method + "Done('";
        waitFor(() -> shadowOf(w).getLastLoadedUrl().startsWith(done));
        String u = shadowOf(w).getLastLoadedUrl();
        JSONObject answer = JSONObject.parseObject(u.substring(done.length(), u.length() - 2));
        assertEquals("1", answer.getString("type"));
        return new URL(answer.getJSONObject("data").getString("url"));
    }

    static Intent picked(Activity ui) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(ui.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("img-bytes".getBytes()));
        return new Intent().setData(uri);
    }

    static Intent taken() {
        return new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void childPageUploadsPickedAndTakenPhotos() throws Exception {
        ChildUI ui = Robolectric.buildActivity(ChildUI.class, new Intent().putExtra("url", portalUrl() + "/p")).setup().get();
        URL url = upload(ui, ui.webView, "pickPhoto", Intent.ACTION_PICK, 0, picked(ui));
        assertEquals("img-bytes", new Scanner(url.openStream()).next());
        upload(ui, ui.webView, "pickCamera", MediaStore.ACTION_IMAGE_CAPTURE, 1, taken());
    }

    @Test
    public void homeTabUploadsThroughTheVisibleFragment() throws Exception {
        MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
        WsWebView w = (WsWebView) main.findViewById(R.id.ws_webview);
        URL url = upload(main, w, "pickPhoto", Intent.ACTION_PICK, 0, picked(main));
        assertEquals("img-bytes", new Scanner(url.openStream()).next());
        upload(main, w, "pickCamera", MediaStore.ACTION_IMAGE_CAPTURE, 1, taken());
    }
}
