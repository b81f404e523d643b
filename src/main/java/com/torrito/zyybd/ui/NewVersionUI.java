/*
 * Shows an update screen for the Version passed in the launching intent and, when the user taps
 * update, downloads the package through HttpPostClient with a progress dialog, then hands the file
 * to the system package installer. onCreate calls initParams, initViews, initEvents and
 * fillContent in that order. fillContent writes into the text views that initViews looks up, and
 * the click handlers read the version that initParams loads. Download callbacks are posted to a
 * Handler created on the UI thread, so progress updates, dialogs and the install intent all run
 * there. On Android 6.0 and later it also requests storage and camera permissions at start if they
 * are not yet granted.
 */
package com.torrito.zyybd.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.torrito.zyybd.R;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.service.Version;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.ui.base.IUi;
import com.torrito.zyybd.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewVersionUI extends BaseUI implements IUi {

    /**
     * Loaded from the "version" extra. When it is null, fillContent leaves the texts unchanged and
     * the update button does nothing.
     */
    Version version;
    TextView versionInfoTv;
    TextView versionNameTv;
    DownloadManager downloadManager = null;

    /**
     * Created by downloadApk before the download starts, so the success and failure callbacks that
     * dismiss it run after it exists.
     */
    ProgressDialog pBar = null;
    /**
     * Set to true in onDownloadSuccess, before the installer is launched.
     */
    boolean complete = false;

    /**
     * Delay in milliseconds (120 seconds) used when downloadApk schedules its runnable on the
     * handler.
     */
    final int DOWN_LOAD_TIMEOUT = 120000;

    /**
     * Request code passed to requestPermissions in checkPermission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        initParams();
        initViews();
        initEvents();
        fillContent();
        checkPermission();
    }


    public void initParams() {
        // Expects the launching intent to carry a serializable Version under the key "version".
        version = (Version) getIntent().getExtras().getSerializable("version");
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void fillContent() {
        if (version != null) {
            versionInfoTv.setText(version.descript);
            // Prefixes the version name with a fixed label.
            versionNameTv.setText("版本号" + version.versionname);
        }
    }

    @Override
    public void initViews() {
        versionInfoTv = findViewById(R.id.version_tv);
        versionNameTv = findViewById(R.id.versionname_tv);
    }

    /**
     * Delegates directly to downloadApk.
     */
    public void downloadUrl(Version version) {
        downloadApk(version);
    }

    public void downloadApk(final Version version) {
        // The dialog is horizontal, not cancelable and has a maximum of 100, so onDownloading
        // values act as percentages. For example, a progress of 40 fills 40 of 100. Because it
        // cannot be cancelled, it covers the screen until success or failure dismisses it.
        pBar = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setMax(100);
        pBar.setCancelable(false);
        pBar.show();
        // Created on the UI thread from the click handler, so every runnable posted to it touches
        // views on the thread that owns them.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
            }
        };
        handler.postDelayed(runnable, DOWN_LOAD_TIMEOUT);

        HttpPostClient.download(version.getDownloadurl(), new HttpPostClient.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(final File file) {
                complete = true;
                // Waits 500 ms on the UI thread before building and starting the install intent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToastMsg("开始安装..");
                        // 提示用户安装...
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType(FileProvider.getUriForFile(NewVersionUI.this.getApplicationContext(), "com.torrito.zyybd.fileprovider", file),
                                    "application/vnd.android.package-archive");
                        } else {
                            // Older releases accept a plain file URI for the installer.
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        }
                        NewVersionUI.this.startActivity(intent);

                        // One second after the installer starts, the dialog is dismissed and every
                        // activity tracked by WsApplication is finished along with this one, so
                        // the app closes while installation proceeds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pBar.dismiss();
                                WsApplication.getInstance().finishAll();
                                finish();
                            }
                        }, 1000);
                    }
                }, 500);

            }

            @Override
            public void onDownloading(final int progress) {
                // Posts the progress value to the UI-thread handler before setting it on the
                // dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pBar != null) {
                            pBar.setProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog, then shows both a toast with the exception
                        // message and a cancelable alert whose OK button only dismisses it.
                        pBar.dismiss();
                        showToastMsg("下载失败..:" + e.getMessage());
                        new AlertDialog.Builder(NewVersionUI.this)
                                .setCancelable(true)
                                .setTitle("下载失败")
                                .setMessage("网络异常，请稍后再试!")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
            }
        });

    }

    /**
     * Returns immediately below Android 6.0, where permissions are granted at install time.
     * Otherwise it collects WRITE_EXTERNAL_STORAGE and CAMERA if either is missing and requests
     * them together under REQUEST_CODE_ASK_PERMISSIONS.
     */
    public void checkPermission() {
        //先判断用户的版本大于6.0才进行权限的申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissionList = new ArrayList<String>();
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        String[] permissions = permissionList.toArray(new String[0]);
        if (permissionList.size() > 0) {
            //进行权限的申请
            requestPermissions(permissions,
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            ContextCompat.checkSelfPermission(this,
                    Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            }
        }
    }

    @Override
    public void initEvents() {
        // Closes the screen without downloading.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download starts only when a version was loaded and its download URL is not
                // blank; otherwise the tap is ignored.
                if (version != null && StringUtils.isNotBlank(version.downloadurl)) {
                    showToastMsg("开始下载!");
                    downloadUrl(version);
                }
            }
        });
        // An empty listener makes taps on the window background do nothing.
        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
