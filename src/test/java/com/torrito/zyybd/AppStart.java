/*
 * Walks the app screen by screen from its launcher activity and prints what each one shows. Each
 * pass prints the screen, goes through the guide pager if there is one, lets timers and any
 * started service run, then builds the next started activity. The walk ends when nothing new is
 * started. print goes through the view tree and shows visible text and the last URL of each
 * WebView.
 */
package com.torrito.zyybd;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrito.zyybd.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): the app from its launcher, against the
 * portal stand-in, printing what each screen shows. Not part of the test suite.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity class is loaded by name from the launch intent.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Stops when a pass starts no activity, or starts one through an intent with no component.
        while (screen != null) {
            print(screen);
            if (screen.findViewById(R.id.view_pager) != null) { // 引导页: 翻到最后一页点一下
                ViewPager pager = screen.findViewById(R.id.view_pager);
                // Jumps to the last page without animation, then runs pending main-thread work so
                // its views exist.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                // Clicks each page view that has a click listener, as a user tapping the last
                // guide page.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (pager.getChildAt(i).hasOnClickListeners()) {
                        pager.getChildAt(i).performClick();
                    }
                }
            }
            // Moves the main looper clock 6 seconds ahead, so delayed posts due within that time
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) { // 版本检查服务
                // Only the first started service is run, created and given one start command.
                Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
            }
            // Real waiting time for background threads, which the looper clock does not drive.
            Thread.sleep(1500); // 后台的版本检查和启屏同步
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Activity.class.getClassLoader().loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked first because a WebView is also a ViewGroup; only its last loaded URL is
        // printed, not its children.
        if (view instanceof WebView) {
            System.out.println("  [web] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
