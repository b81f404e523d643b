/*
 * Shows a first-run guide as swipeable, zoomable PhotoView pages in a ViewPager. Tapping the last
 * page stores GUIDE_FLAG as "1", opens MainUI and finishes this screen. WelcomeUI checks that
 * flag, so the guide appears only until the last page is tapped.
 */
package com.torrito.zyybd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.torrito.zyybd.R;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.util.SharedPreferencesUtil;

public class ViewPagerActivity extends BaseUI {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    class GuidePagerAdapter extends PagerAdapter {

        /**
         * Four pages, all using the same drawable. getCount follows the array length, so adding
         * entries adds pages and moves the finishing tap to the new last page.
         */
        private final int[] drawables = { R.drawable.welcome, R.drawable.welcome, R.drawable.welcome, R.drawable.welcome};

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageResource(drawables[position]);

            // Only the last page gets the click listener; with four entries that is position 3.
            if(position + 1 == drawables.length) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before leaving so that WelcomeUI skips the guide on
                        // later launches.
                        SharedPreferencesUtil.putString("GUIDE_FLAG", "1");
                        startActivity(new Intent(ViewPagerActivity.this, MainUI.class));
                        finish();
                    }
                });
            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added by instantiateItem. isViewFromObject compares by identity
            // because instantiateItem returns the view itself as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
