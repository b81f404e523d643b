/*
 * Reads and updates the splash-advert description stored under RESOURCE_APP_SPLASH in shared
 * preferences, a Base64-encoded JSON object. Each getter decodes it afresh and pulls out one
 * field, returning null for a missing or blank value or on any decode or parse error.
 * updateDownloadImage stores a new description only once its image is in the download folder,
 * either already there or after a successful download. The description is therefore not stored
 * before its image file is in that folder.
 */
package com.torrito.zyybd.service;

import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.util.Base64Utils;
import com.torrito.zyybd.util.FileUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TLog;

import java.io.File;

/**
 * 启屏广告通用方法工具类
 */
public class SplashTools {

	/**
	 * 获取图片下载路径
	 */
	public static String getImageUrl() {
		String resourceValue = SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "");
		if (StringUtils.isBlank(resourceValue)) {
			return null;
		}
		try {
			String json = Base64Utils.decodeToString(resourceValue);
			JSONObject splashObj = JSONObject.parseObject(json);
			String splashImageUrl = splashObj.getString("slash_background_img");
			long endTime = splashObj.getLongValue("end_time");
			// end_time is compared in milliseconds. fastjson's getLongValue gives 0 for an absent
			// key, so a description without end_time never passes, because 0 is never greater than
			// the current time.
			if (endTime > System.currentTimeMillis()) {
				return splashImageUrl;
			}
		} catch (Exception e) {
			// Decode or parse failures are swallowed and fall through to the null return.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取点击连接
	 */
	public static String getClickLinkUrl() {
		String resourceValue = SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "");
		String clickLinkUrl = null;
		if (StringUtils.isBlank(resourceValue)) {
			return clickLinkUrl;
		}
		try {
			String json = Base64Utils.decodeToString(resourceValue);
			JSONObject splashObj = JSONObject.parseObject(json);
			clickLinkUrl = splashObj.getString("click_link_url");
			// A whitespace-only link is treated the same as a missing one.
			if (clickLinkUrl == null || "".equals(clickLinkUrl.trim())) {

				return null;
			}
		} catch (Exception e) {
			// A failure before the assignment leaves clickLinkUrl null, so null is returned.
			e.printStackTrace();
		}
		return clickLinkUrl;

	}

	/**
	 * Returns the txt_color field of the stored description. It gives null when nothing is stored,
	 * when the value is blank or whitespace, or when decoding fails.
	 */
	public static String getTxtColor() {
		String resourceValue = SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "");
		String txtColor = null;
		if (StringUtils.isBlank(resourceValue)) {
			return txtColor;
		}
		try {
			String json = Base64Utils.decodeToString(resourceValue);
			JSONObject splashObj = JSONObject.parseObject(json);
			txtColor = splashObj.getString("txt_color");
			if (txtColor == null || "".equals(txtColor.trim())) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return txtColor;
	}

	/**
	 * 发起图片更新下载
	 */
	public static void updateDownloadImage(final String newContent) {
		if (StringUtils.isBlank(newContent)) {
			return;
		}
		final String oldContent = SharedPreferencesUtil.getString("RESOURCE_APP_SPLASH", "");
		// 一样,无需更新
		if (oldContent.equals(newContent)) {
			TLog.i("启屏广告版本一样,无需更新!");
			return;
		}

		try {
			String json = Base64Utils.decodeToString(newContent);
			JSONObject splashObj = JSONObject.parseObject(json);
			final String splashImageUrl = splashObj.getString("slash_background_img");
			// The file name is derived the same way BootSynRunnable.checkSplash derives it.
			String imgName = HttpPostClient.getNameFromUrl(splashImageUrl);
			String path = FileUtils.getPath(WsApplication.getInstance(), FileUtils.FolderType.DOWNLOAD);
			File downloadFile = new File(path + '/' + imgName);
			if (!downloadFile.exists()) {
				// 下载资源
				HttpPostClient.download(splashImageUrl, new HttpPostClient.OnDownloadListener() {
					// The new content is saved only on success. After a failure the old value
					// stays, so on the next start the comparison above differs again and the
					// download is retried.
					@Override
					public void onDownloadSuccess(File file) {
						// 更新本地缓存
						SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH", newContent);
					}

					@Override
					public void onDownloading(int progress) {

					}

					@Override
					public void onDownloadFailed(Exception e) {

					}
				});
			} else {
				// 图片已在本地, 直接更新本地缓存
				SharedPreferencesUtil.putString("RESOURCE_APP_SPLASH", newContent);
			}
		} catch (Exception e) {
			// Invalid Base64 or JSON leaves the stored description unchanged.
			e.printStackTrace();
		}
	}
}
