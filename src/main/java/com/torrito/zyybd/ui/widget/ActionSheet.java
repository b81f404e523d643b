/*
 * Shows a bottom menu as a fragment added over the activity content. Builder writes the options
 * straight into one ActionSheet instance and show adds it with TAG; onCreateView builds the views
 * on attach. A tap on another button reports its index and then dismisses; the cancel button, or
 * an outside tap when allowed, only dismisses. dismiss removes the fragment and tells the listener
 * once whether the sheet closed as a cancel.
 */
package com.torrito.zyybd.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的选项菜单, 盖在 activity 内容之上 (android.R.id.content)
 * 视图: 半透明全屏背景 + 底部按钮面板(其它按钮依次, 最后是取消按钮)
 */
public class ActionSheet extends Fragment {

    public static final String TAG = "actionSheet";

    private String cancelButtonTitle;
    private String[] otherButtonTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Set by the first dismiss, so later taps or calls do not remove the fragment again or report
     * onDismiss twice.
     */
    private boolean dismissed;
    /**
     * Stays true unless another button was tapped, so onDismiss reports cancel for the cancel
     * button and for outside taps.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        Builder builder = new Builder();
        builder.fragmentManager = fragmentManager;
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 半透明背景, 点击外部时按取消关闭
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Black with alpha 136 of 255, a dimmed layer over the page.
        root.setBackgroundColor(Color.argb(136, 0, 0, 0));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
        // 底部按钮面板
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Makes the panel consume taps, so a tap on its empty area does not reach the root's
        // outside-tap listener.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // 其它按钮的 tag 为序号, 取消按钮为 -1
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags come from addButton: 0..n-1 for the other buttons and -1 for cancel.
                int index = (Integer) v.getTag();
                if (index >= 0) {
                    // Cleared before dismiss runs, so the onDismiss that follows reports false.
                    isCancel = false;
                    listener.onOtherButtonClick(ActionSheet.this, index);
                }
                dismiss();
            }
        };
        // With no titles set, the panel holds only the cancel button.
        for (int i = 0; otherButtonTitles != null && i < otherButtonTitles.length; i++) {
            addButton(panel, otherButtonTitles[i], i, Color.WHITE, Color.DKGRAY, click);
        }
        addButton(panel, cancelButtonTitle, -1, Color.LTGRAY, Color.BLACK, click);
        return root;
    }

    private void addButton(LinearLayout panel, String title, int index, int bgColor, int textColor,
                           View.OnClickListener click) {
        Button button = new Button(panel.getContext());
        button.setText(title);
        button.setTag(index);
        button.setBackgroundColor(bgColor);
        button.setTextColor(textColor);
        button.setOnClickListener(click);
        panel.addView(button);
    }

    // 关闭菜单, 只回调一次 onDismiss
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // May be null when the fragment is not attached; the listener is still told in that case.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Allowing state loss keeps the removal from throwing when the activity has already
            // saved its state.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        listener.onDismiss(this, isCancel);
    }

    public static class Builder {
        private FragmentManager fragmentManager;
        /**
         * The instance show adds; each setter fills its fields before it is shown.
         */
        private ActionSheet sheet = new ActionSheet();

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            fragmentManager.beginTransaction().add(android.R.id.content, sheet, TAG)
                    .commitAllowingStateLoss();
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }
}
