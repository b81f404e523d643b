/*
 * Android service that, on each start, stops itself and launches BootSynRunnable on a new thread.
 * When the Intent extra checkversion is "1", it also runs its own version check on another thread.
 * The check posts the installed version code to the server and stores any returned whitelist as
 * JSON text. When the server's versioncode is higher, it posts back through handler to open
 * NewVersionUI with the parsed Version. The fields type and msg hold the last reply.
 */
package com.torrito.zyybd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.NewVersionUI;
import com.torrito.zyybd.util.DeviceUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.TLog;

import java.util.HashMap;

/**
 * Description:自动更新检查服务
 */
public class UpdateService extends Service implements Runnable {
	String type, msg;
	/**
	 * Built during field initialisation, on the thread that constructs the service (the main
	 * thread for services). Posted runnables therefore run where starting an activity is allowed.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// 如果是检查版本更新,则进行更新检查操作
		if ("1".equals(intent.getStringExtra("checkversion"))) {
			new Thread(this).start();
		}
		// Stopping the service does not halt the plain threads already started, so the check and
		// the start-up work carry on.
		this.stopSelf();
		new Thread(new BootSynRunnable()).start();
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		String url = Net.getHost() + "/app/version.do";
		HashMap<String, Object> map = new HashMap<String, Object>();
		int appVersionCode = DeviceUtils.getAppVersionCode(this);
		map.put("clientVersion", appVersionCode);
		// clientOsType is always sent as "1".
		map.put("clientOsType", "1");
		JSONObject obj = HttpPostClient.sendReqJson(url, map);
		if (obj != null) {
			type = obj.getString("type");
			msg = obj.getString("msg");
			if ("1".equals(type)) {
				try {
					JSONArray jarr = obj.getJSONArray("whitelist");
					if (jarr != null) {
						// The whitelist is written only when the reply contains one; otherwise the
						// previous value stays.
						SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", jarr.toJSONString());
					}
					JSONObject dataObj = obj.getJSONObject("data");
					final Version version = JSON.toJavaObject(dataObj, Version.class);
					// 发现新版本
					if (version.getVersioncode() != null && version.getVersioncode().intValue() > appVersionCode) {
						TLog.i("调用自动更新接口,发现新版本:" + version.versionname);
						// 返回主线程执行
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 提示更新
								Intent i = new Intent(UpdateService.this, NewVersionUI.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Version implements Serializable, which lets it travel as an
								// Intent extra.
								i.putExtra("version", version);
								startActivity(i);
							}

						});

					}
				} catch (Exception e) {
					// Malformed data is swallowed, and no prompt is shown.
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
