/*
 * Runs the splash screen. Users who have not finished the guide are sent to ViewPagerActivity at
 * once. Otherwise the screen goes full-screen and can show a cached splash image and skip-text
 * color from SplashTools. A Timer runs a skip countdown, and after stayTime the screen opens
 * MainUI. There are three exits: the skip button and the timeout pass isLoadAd "0", while tapping
 * the image passes "1". jumpAdPage and isFinishing keep the timed jump from opening a second
 * MainUI after another exit.
 */
package com.torrito.zyybd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrito.zyybd.R;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.service.SplashTools;
import com.torrito.zyybd.service.UpdateService;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TaskExecutor;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 *     desc   : welcome界面，主要是为了显示图片
 * <pre/>
 */
public class WelcomeUI extends BaseUI {

    private ImageView welcomeImg;
    private TextView skipTv;
    /**
     * Milliseconds before the automatic jump to MainUI (5000), matching the five-second countdown.
     */
    private long stayTime = 5 * 1000;
    /**
     * Set when the image is tapped so the scheduled jump does not also start MainUI.
     */
    private boolean jumpAdPage = false;

    private int secondsLeft = 5;

    Timer timer = new Timer();

    /**
     * Runs on the Timer's background thread once per second and updates the view through
     * runOnUiThread. Starting from 5, ticks one to five show 4 down to 0. On the sixth tick the
     * value is -1, so the timer is cancelled and the label is hidden.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    secondsLeft--;
                    skipTv.setText("跳过 " + secondsLeft);
                    if (secondsLeft < 0) {
                        timer.cancel();
                        skipTv.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 首次启动先看引导页
        if (!"1".equals(SharedPreferencesUtil.getString("GUIDE_FLAG", ""))) {
            // A missing flag reads as "" and also leads to the guide. The activity finishes before
            // any layout is set, and the return skips the rest of setup.
            startActivity(new Intent(this, ViewPagerActivity.class));
            finish();
            return;
        }

        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lollipop and later use one status-bar setup and KitKat uses the other; older releases
        // get neither.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarUpperAPI21();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarUpperAPI19();
        }
        setContentView(R.layout.activity_welcome);
        initViews();
        fillContent();

        //任务调度延时5秒，如果5秒钟内用户已经自己跳转到首页了就不跳了
        TaskExecutor.scheduleTaskOnUiThread(stayTime, new Runnable() {
            @Override
            public void run() {
                // The isFinishing check covers the skip button, which finishes the activity
                // without setting jumpAdPage.
                if (!jumpAdPage && !WelcomeUI.this.isFinishing()) {
                    Intent intent = new Intent(WelcomeUI.this, MainUI.class);
                    intent.putExtra("isLoadAd", "0");
                    startActivity(intent);
                    finish();
                }
            }
        });
        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeUI.this, MainUI.class);
                intent.putExtra("isLoadAd", "0");
                startActivity(intent);
                finish();
            }
        });
        welcomeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpAdPage = true;
                Intent intent = new Intent(WelcomeUI.this, MainUI.class);
                intent.putExtra("isLoadAd", "1");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Starts UpdateService with a "checkversion" extra of "1".
     */
    public void checkVersion() {
        Intent checkIntent = new Intent(this, UpdateService.class);
        checkIntent.putExtra("checkversion", "1");
        startService(checkIntent);
    }

    public void initViews() {
        welcomeImg = findViewById(R.id.welcome_img);
        skipTv = findViewById(R.id.tv);
        skipTv.setText("跳过 " + secondsLeft);
        // The first tick comes one second after scheduling, then one every second.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views after the activity is destroyed.
        timer.cancel();
    }

    public void fillContent() {
        String imageUrl = SplashTools.getImageUrl();
        if (StringUtils.isNotBlank(imageUrl)) {
            try {
                // The cached image is looked for in the download folder, under the file name
                // HttpPostClient derives from the URL. If that file does not exist, the layout's
                // own image stays, and any exception is only printed.
                String dir = FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.DOWNLOAD);

                String fileName = HttpPostClient.getNameFromUrl(imageUrl);
                File file = new File(dir + "/" + fileName);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(dir + "/" + fileName);
                    welcomeImg.setImageBitmap(bm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String txtColor = SplashTools.getTxtColor();
        // Only seven-character values such as "#FF8800" reach Color.parseColor; anything else
        // keeps the layout's text color.
        if (StringUtils.isNotBlank(txtColor) && txtColor.trim().length() == 7) {
            skipTv.setTextColor(Color.parseColor(txtColor));
        }

    }
}
