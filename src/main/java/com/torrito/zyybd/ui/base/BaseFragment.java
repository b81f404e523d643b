/*
 * Base for fragments that host a WsWebView. Subclasses assign view, webView and progressBar, and
 * the inflater is ready from onAttach. doPhoto turns a gallery or camera result into bytes,
 * uploads them with ImgUploadTask using the URL, params and callback name stored on WsApplication,
 * and hands the server reply to that page function.
 */
package com.torrito.zyybd.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.ImgUploadTask;
import com.torrito.zyybd.util.PhotoUtils;
import com.torrito.zyybd.util.PickImgUtils;

import java.io.ByteArrayOutputStream;

public abstract class BaseFragment extends Fragment {
    public View view;
    public WsWebView webView;
    public ProgressBar progressBar;
    public LayoutInflater layoutInflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Works only after a subclass has assigned view; before that it throws NullPointerException.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public WsWebView getWebView() {
        return webView;
    }

    public abstract void fillContent();

    public abstract void fillContent(String... objects);

    /**
     * 相册或相机返回的图片上传后回调页面
     */
    public void doPhoto(int requestCode, Intent data) {
        byte[] image;
        try {
            // A result with no data, or with any other request code, is dropped without calling
            // the page.
            if (requestCode == PhotoUtils.REQUEST_PICK && data != null && data.getData() != null) {
                image = PickImgUtils.getURIBytes(getActivity().getContentResolver(), data.getData());
            } else if (requestCode == PhotoUtils.REQUEST_CAMERA && data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                // The camera thumbnail is stretched to exactly 640x480 whatever its aspect ratio,
                // then encoded as JPEG at quality 100.
                Bitmap bitmap = Bitmap.createScaledBitmap((Bitmap) data.getExtras().get("data"), 640, 480, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                image = out.toByteArray();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Read before the task starts, so a later pickPhoto or pickCamera call that changes the
        // static field does not redirect this reply.
        final String uploadCallback = WsApplication.uploadCallback;
        new ImgUploadTask(WsApplication.uploadFileUrl, image, WsApplication.uploadParams) {
            @Override
            public void callback(String jsonStr) {
                webView.callFunction(uploadCallback, jsonStr);
                // Cleared after each reply has been passed to the page.
                WsApplication.cameraPath = "";
            }
        }.execute();
    }
}
