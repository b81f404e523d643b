/*
 * Runs the app's start-up background work in a fixed order: fetch the splash-advert description
 * from the server and hand it to SplashTools, upload and archive any crash text cached in shared
 * preferences, then make sure the current splash image is in the download folder. The crash text
 * under CRASH_LOG_CONTENT is shared state; it is cleared either by the upload thread when the
 * server reports success or after it has been written to a log file.
 */
package com.torrito.zyybd.service;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用启动开始异步操作
 */
public class BootSynRunnable implements Runnable {
	BDLocation location;
	/**
	 * Per-instance formatter for the timestamp part of crash-log file names; the dash-only pattern
	 * keeps the result usable in a file name.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	@Override
	public void run() {
		// loadSplash comes first so that, when the image is already on disk, the new description
		// is already stored by the time checkSplash reads it.
		loadSplash(); // 读取启屏广告图链接json
		uploadErrLog(); // 上传错误日志
		checkSplash(); // 检测并下载启屏广告图
	}

	/**
	 * 检测并下载启屏广告图
	 */
	public void checkSplash() {
		// A null result covers three cases: nothing stored, a description that fails to decode, or
		// an end_time already passed. In each case nothing is downloaded.
		String imgUrl = SplashTools.getImageUrl();
		if (StringUtils.isBlank(imgUrl)) {
			return;
		}
		try { // 本地没有就下载
			String path = FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.DOWNLOAD);
			// The name is derived from the URL the same way SplashTools.updateDownloadImage
			// derives it, so both agree on whether the image is already present.
			File downloadFile = new File(path + '/' + HttpPostClient.getNameFromUrl(imgUrl));
			if (!downloadFile.exists()) {
				// Only the file is fetched here. The listener does nothing, so the stored
				// description is left as it is whatever the outcome.
				HttpPostClient.download(imgUrl, new HttpPostClient.OnDownloadListener() {
					@Override
					public void onDownloadSuccess(File file) {

					}

					@Override
					public void onDownloading(int progress) {

					}

					@Override
					public void onDownloadFailed(Exception e) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取启屏广告信息
	 */
	public void loadSplash() {
		String url = Net.getHost() + "/common/loadversion.do";
		TLog.i("splashUrl :" + url);
		// The request carries no named parameters. The reply is kept as an opaque string and
		// passed on whole.
		String ret = HttpPostClient.sendReq(url, new String[] {}, "");
		TLog.i("splashRet :" + ret);
		// A blank reply, for example after a network failure, leaves the stored description
		// untouched.
		if (StringUtils.isNotBlank(ret)) {
			// 发起图片更新下载
			SplashTools.updateDownloadImage(ret);
		}
	}

	/**
	 * 上传应用错误日志
	 */
	public void uploadErrLog() {
		// An empty default means no crash text is pending, and then both the upload and the file
		// write below are skipped.
		String content = SharedPreferencesUtil.getString("CRASH_LOG_CONTENT", "");
		if (StringUtils.isNotBlank(content)) {
			// The upload runs on its own thread so the file write below goes ahead without
			// waiting. The same text can therefore be both uploaded and archived.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = Net.getHost() + "/app/uploadErrorLog.do";
					String token = SharedPreferencesUtil.getString("USER_APP_TOKEN", "");
					// The stored token and the crash text are sent under the names deviceid and
					// content.
					JSONObject obj = HttpPostClient.sendReqJson(url, new String[] { "deviceid", "content" }, token, content);
					// Only a reply whose type is "1" clears the cache. Any other reply, or a null
					// one, leaves the text in place.
					if (obj != null && "1".equals(obj.getString("type"))) {
						// 上传成功，删除保存
						SharedPreferencesUtil.putString("CRASH_LOG_CONTENT", "");
					}
				}
			}).start();
		}
		// 缓存的日志不为空时写入日志文件
		if (StringUtils.isNotBlank(content) && FileUtils.isSdcardExist()) {
			// Token, formatted date and milliseconds together give a name such as
			// crash_<token>_<date>_<ms>.log, distinct for each run.
			long now = System.currentTimeMillis();
			String date = format.format(new Date());
			String fileName = "crash_" + SharedPreferencesUtil.getString("USER_APP_TOKEN", "") + "_" + date + "_" + now + ".log";
			String path;
			try {
				// fileName is appended directly to the folder path as returned, with no separator
				// added.
				path = FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.ERROR_LOG);
				FileUtils.createDirFile(path);
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try {
					fos.write(content.getBytes());
				} finally {
					// Closing in finally releases the stream even if the write throws.
					fos.close();
				}
				// This is reached only after a successful write. Either exception skips it, so the
				// text survives to the next start.
				SharedPreferencesUtil.putString("CRASH_LOG_CONTENT", "");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (FileUtils.isSdcardExist()) {
			String path = FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.ERROR_LOG);
			File fLog = new File(path);
			if (fLog.exists()) {
				fLog.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						// Keeps only entries whose name ends in .log.
						if (pathname.getName().endsWith(".log")) {
							return true;
						}
						return false;
					}

				});
			}

		}
	}

	/**
	 * 删除日志文件
	 */
	public void deleteErrLog(File[] files) {
		// A null array and null entries are skipped. Each delete's boolean result is ignored.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f != null) {
					f.delete();
				}
			}
		}
	}
}
