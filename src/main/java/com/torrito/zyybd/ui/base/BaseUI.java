/*
 * Activity base with a toast helper, a waiting dialog and status-bar styling for API 19 and API
 * 21.
 */
package com.torrito.zyybd.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseUI extends Activity {
    private ProgressDialog customDialog;

    public void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCustomDialog() {
        customDialog = showWaiting(this, customDialog);
    }

    public void dismissCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /**
     * 等待框, BaseFragmentUI 共用
     */
    static ProgressDialog showWaiting(Activity activity, ProgressDialog dialog) {
        // Builds the dialog once, not cancelable; callers store the returned instance and pass it
        // back, so repeated calls reuse it.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("请稍候...");
            dialog.setCancelable(false);
        }
        // Skipping show on a finishing activity avoids adding a window to it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 5.0 以上透明状态栏
     */
    public void setStatusBarUpperAPI21() {
        // Window.setStatusBarColor exists from API 21, so callers must check the version first;
        // the translucent flag is cleared so that the transparent colour takes effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 4.4 半透明状态栏
     */
    public void setStatusBarUpperAPI19() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
