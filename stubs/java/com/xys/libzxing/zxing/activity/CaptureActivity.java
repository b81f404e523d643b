// Stand-in for libzxing's CaptureActivity, the camera QR scanner (a device, not served here):
// a plain screen saying so. The host (a test) hands the scanned text back to the caller as the
// "result" extra of the activity result.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("扫一扫(扫码器替身)");
        setContentView(textView);
    }
}
