/*
 * FragmentActivity base with a toast helper and a shared waiting dialog; it forwards results of
 * requests started by the activity itself to the visible fragments.
 */
package com.torrito.zyybd.ui.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class BaseFragmentUI extends FragmentActivity {
    /**
     * Created on the first showCustomDialog call and reused after that.
     */
    private ProgressDialog customDialog;

    public void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCustomDialog() {
        customDialog = BaseUI.showWaiting(this, customDialog);
    }

    public void dismissCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /**
     * 由 Activity 发起的请求(选图、拍照)结果交给当前显示的 fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library marks fragment-started requests in the upper 16 bits, e.g. 0x10002
        // >> 16 is 1, so only codes below 65536 belong to the activity.
        if ((requestCode >> 16) != 0) {
            return; // fragment 自己发起的请求, FragmentActivity 已交给它
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every visible fragment receives the result, not only the first.
            if (fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
