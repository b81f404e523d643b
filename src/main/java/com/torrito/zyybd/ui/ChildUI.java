/*
 * Activity hosting a WsWebView that shows the page given by the url extra, with a title bar the
 * page can drive: title, right-hand text or search icon, and load progress. It also offers native
 * helpers to the page: QR scanning, passing on a union-pay result, and image upload. Results from
 * other activities return through onActivityResult, routed by request code. Code 1003 goes to a
 * JsCallback, 1004 to a named JS function, and 11 reloads the page. Other codes are handled as
 * photo results and uploaded using settings read from WsApplication static fields. Scanning waits
 * for camera permission by remembering its request code in scanRequestCode until
 * onRequestPermissionsResult.
 */
package com.torrito.zyybd.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.torrito.zyybd.R;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseFragmentUI;
import com.torrito.zyybd.ui.web.JsCallback;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.FileAccessor;
import com.torrito.zyybd.util.ImgUploadTask;
import com.torrito.zyybd.util.PhotoUtils;
import com.torrito.zyybd.util.PickImgUtils;
import com.torrito.zyybd.util.StatusBarUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ChildUI extends BaseFragmentUI {
	public WsWebView webView;
	/**
	 * Set by each onCreate, so it refers to the most recently created ChildUI.
	 */
	private static ChildUI instance;
	/**
	 * Sentinel value for setRightText that shows the search icon instead of text.
	 */
	public final static String searchicon = "searchicon";

	String url = "";
	public View topPanel;
	public TextView titleTv;
	public ProgressBar progressBar = null;
	public TextView rightTv;
	public ImageView rightImg;
	JsCallback jsCallback;
	String jsCallbackFn;
	String unionPayCallbackFn;
	/**
	 * Scan request code waiting on the camera permission result; 0 means none is waiting.
	 */
	int scanRequestCode;
	public static ChildUI getInstance() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		// initParams runs before fillContent because fillContent reads url. initViews runs before
		// initEvent because initEvent reads rightTv and rightImg.
		initParams();
		instance = this;
		initViews();
		initEvent();
		fillContent();
		StatusBarUtil.StatusBarLightMode(this); //状态栏字体以及背景
	}

	public void initParams() {
		url = getIntent().getStringExtra("url"); // 关联Url
	}

	public String getUrl() {
		return url;
	}

	public void initEvent() {
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.return_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (rightTv != null) {
			rightTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both right-hand controls call the page's own JavaScript function
					// rightBtnClick.
					webView.loadUrl("javascript:rightBtnClick()");
				}
			});
		}
		if (rightImg != null) {
			rightImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.loadUrl("javascript:rightBtnClick()");
				}
			});
		}
	}

	public void fillContent() {
		boolean flag = false;
		// This is a substring match against every key of noTitleListMap; one matching key is
		// enough to hide the title bar.
		for (String key : Net.noTitleListMap.keySet()) {
			if (url.contains(key)) {
				flag = true;
				break;
			}
		}

		if (flag) {
			topPanel.setVisibility(View.GONE);
		}
		// This load replaces the login page that initViews began loading.
		webView.loadUrl(url);
	}

	/**
	 * 设置标题文本
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (titleTv != null && title != null) {
			titleTv.setText(title);
		}
	}

	/**
	 * 设置右标题文本
	 * 
	 * @param title
	 */
	public void setRightText(String title) {
		// The search sentinel takes priority. Any other non-null text goes to rightTv, and null
		// hides rightTv and empties it.
		if (searchicon.equals(title) && rightImg != null) {
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.icon_header_search);
		} else {
			if (rightTv != null) {
				if (title != null) {
					rightTv.setVisibility(View.VISIBLE);
					rightTv.setText(title);
				} else {
					rightTv.setVisibility(View.GONE);
					rightTv.setText("");
				}
			}
		}
	}

	/**
	 * 刷新进程
	 * 
	 * @param newProgress
	 */
	public void updateProcess(int newProgress) {
		if (progressBar != null) {
			// Values 2–89 show the bar and set it, values above 99 hide it, and 0, 1 and 90–99
			// only set the value. For example, 95 updates the value but leaves visibility as it
			// was.
			if (newProgress > 1 && newProgress < 90) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else if (newProgress > 99) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(newProgress);
			}
		}
	}

	/**
	 * 初始化页面布局
	 */
	public void initViews() {
		webView = findViewById(R.id.main_webview);
		webView.loadUrl(Net.getLoginUrl());
		topPanel = findViewById(R.id.top_panel);
		titleTv = findViewById(R.id.title_tv);
		progressBar = findViewById(R.id.progress_bar);
		rightTv = findViewById(R.id.right_tv);
		rightImg = findViewById(R.id.right_img);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		url = null;
	}

	/**
	 * 扫二维码调用
	 * 
	 * @param jsCallback
	 */
	public void scan(JsCallback jsCallback) {
		this.jsCallback = jsCallback;
		// The permission request is sent even when access is already granted. In that case the
		// scanner opens at once and scanRequestCode stays 0, so the permission callback opens
		// nothing more.
		requestPermissions();
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(this, CaptureActivity.class), 1003);
		} else {
			scanRequestCode = 1003; // 相机授权后再打开扫码
		}
	}


	/**
	 * 扫二维码调用
	 */
	public void scanStr(String params) {
		// Name of the page function that receives the code-1004 scan result.
		this.jsCallbackFn=params;
		requestPermissions();
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(this, CaptureActivity.class), 1004);
		} else {
			scanRequestCode = 1004; // 相机授权后再打开扫码
		}
	}

	/**
	 * 银联支付回调
	 * 
	 * @param unionPayCallbackFn
	 */
	public void setUnionPay(String unionPayCallbackFn) {
		this.unionPayCallbackFn = unionPayCallbackFn;
	}

	/**
	 * 获取权限
	 */
	public void requestPermissions() {
		// Request code 100 is what onRequestPermissionsResult looks for. Only the first result,
		// CAMERA, is examined there.
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.VIBRATE}, 100);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// grantResults[0] corresponds to CAMERA, the first entry in the requested array.
			if (scanRequestCode != 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(this, CaptureActivity.class), scanRequestCode);
			}
			// The reset happens whether or not permission was granted, so a later permission
			// result cannot reopen the scanner.
			scanRequestCode = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付
		if (data != null && data.getExtras() != null) {
			String pay_result = data.getExtras().getString("pay_result");
			if (StringUtils.isNotBlank(pay_result)) {
				if (unionPayCallbackFn != null && webView != null) {
					webView.callFunction(unionPayCallbackFn, pay_result);
				}
			}
		}
		// Apart from the payment handoff, nothing below runs unless the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			// 扫一扫结果
			if (requestCode == 1003 && data != null && data.getExtras() != null) {
				String result_Msg = data.getExtras().getString("result");
				if (jsCallback != null) {
					try {
						jsCallback.apply(result_Msg);
					} catch (JsCallback.JsCallbackException e) {
						e.printStackTrace();
					}
				}
			}else if(requestCode == 1004 && data != null && data.getExtras() != null){
				String result_Msg = data.getExtras().getString("result");
				if (jsCallbackFn!= null && webView != null) {
					webView.callFunction(jsCallbackFn, result_Msg);
				}
			} else if (requestCode == 11) { // 子页面 closeAndRefresh 后刷新本页
				if (data != null && data.getIntExtra("refresh", 0) == 1 && webView != null) {
					webView.reload();
				}
			} else { // 相机或相册其他情况
				// Every remaining code ends up here, including 12 from handleTakePicture. doPhoto
				// acts only on PhotoUtils.REQUEST_PICK and REQUEST_CAMERA.
				doPhoto(requestCode, data);
			}
		}
	}

	/**
	 * 处理相册或相机返回的图片并上传
	 */
	private void doPhoto(int requestCode, Intent data) {
		Toast toast;
		Bitmap bitmap;
		if (requestCode == PhotoUtils.REQUEST_PICK) // 从相册中选取的情况
		{
			if (data == null) {
				toast = Toast.makeText(ChildUI.this, "选择图片文件出错", Toast.LENGTH_LONG);
				toast.show();
				return;
			}

			Uri uri = data.getData();
			if (uri != null) {
				try {
					// Reads the whole chosen image into memory through the content resolver.
					byte sImage[] = PickImgUtils.getURIBytes(getContentResolver(), uri);
					// 上传文件
					String uploadFileUrl = WsApplication.uploadFileUrl;
					String uploadParams = WsApplication.uploadParams;
					final String uploadCallback = WsApplication.uploadCallback;
					// The dialog is shown before the upload and dismissed afterwards. callback
					// hands the server's JSON text to the page function.
					ImgUploadTask task = new ImgUploadTask(uploadFileUrl, sImage, uploadParams) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showCustomDialog();
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							dismissCustomDialog();
						}

						@Override
						public void callback(String jsonStr) {
							webView.callFunction(uploadCallback, jsonStr);
						}

					};
					task.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				TLog.i("未找到图像!");
				return;
			}

		} else if (requestCode == PhotoUtils.REQUEST_CAMERA) // 从相机取的情况
		{
			if (data == null || data.getExtras() == null) {
				return;
			}
			// The "data" extra carries the camera app's thumbnail bitmap.
			bitmap = (Bitmap) data.getExtras().get("data"); // 获取缩略图
			if (bitmap == null) {
				return;
			}
			// Scaled to exactly 640×480 whatever its aspect ratio, then encoded as JPEG at quality
			// 100.
			bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);

			ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
			byte[] sImage = bitmapStream.toByteArray();
			String uploadFileUrl = WsApplication.uploadFileUrl;
			String uploadParams = WsApplication.uploadParams;
			final String uploadCallback = WsApplication.uploadCallback;
			ImgUploadTask task = new ImgUploadTask(uploadFileUrl, sImage, uploadParams) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showCustomDialog();
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dismissCustomDialog();
				}

				@Override
				public void callback(String jsonStr) {
					// After the page receives the result, the shared cameraPath is emptied.
					webView.callFunction(uploadCallback, jsonStr);
					// 清空拍照地址
					WsApplication.cameraPath = "";
				}
			};
			task.execute();
		}
	}

	String mFilePath = "";

	/**
	 * Opens the camera app only when external storage exists, asking it to write to a file from
	 * FileAccessor. The file's path is kept in mFilePath, and the result returns with request code
	 * 12.
	 */
	private void handleTakePicture() {
		if (!FileAccessor.isExistExternalStore()) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		File file = FileAccessor.getTakePicFilePath();
		if (file != null) {
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(WsApplication.getInstance(), WsApplication.getInstance().getPackageName() + ".fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}
			if (uri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			mFilePath = file.getAbsolutePath();
		}
		// Also asks the camera app to return image data in the result Intent.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}
}
