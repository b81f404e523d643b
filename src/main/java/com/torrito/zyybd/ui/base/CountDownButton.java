/*
 * Disables itself during a countdown and shows the seconds left, then restores its earlier text
 * and enabled state when the timer ends or cancel is called.
 */
package com.torrito.zyybd.ui.base;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: start() 后 60 秒倒计时,期间不可点
 */
public class CountDownButton extends Button {
    private CountDownTimer timer;
    private CharSequence normalText;
    private boolean finish = true;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        normalText = getText();
        finish = false;
        setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up, so 59001 ms left shows 60秒 and 1 ms shows 1秒.
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    public boolean isFinish() {
        return finish;
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        reset();
    }

    private void reset() {
        // finish is true before start and after each reset.
        finish = true;
        setEnabled(true);
        setText(normalText);
    }
}
