/*
 * Exposes native phone features to web pages as static methods. These cover location, sharing,
 * code scanning, external navigation apps, UnionPay, WeChat and Alipay payment, key-value storage,
 * page closing and opening, photo upload and dialogs. Most methods take the calling WebView first
 * and use its Context, casting it to ChildUI or BaseFragmentUI, or fall back to the MainUI or
 * ChildUI singleton. Results reach the page in one of two ways: WsWebView.callFunction with a
 * JavaScript function name, or a JsCallback object, usually posted to the UI thread through
 * TaskExecutor. Shared state lives in the static webView field and in the static WsApplication
 * upload fields, which pickPhoto and pickCamera fill before the action sheet is shown.
 */
package com.torrito.zyybd.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.unionpay.UPPayAssistEx;
import com.torrito.zyybd.WsApplication;
import com.torrito.zyybd.map.NavMapEnums;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.pay.PayApiUtils;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.WebUI;
import com.torrito.zyybd.ui.base.BaseFragmentUI;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.ui.base.ILoginCallback;
import com.torrito.zyybd.ui.base.IPayCallback;
import com.torrito.zyybd.ui.widget.ActionSheet;
import com.torrito.zyybd.util.DeviceUtils;
import com.torrito.zyybd.util.FastJsonUtils;
import com.torrito.zyybd.util.PhotoUtils;
import com.torrito.zyybd.util.ShareSdkUtil;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TLog;
import com.torrito.zyybd.util.TaskExecutor;
import com.torrito.zyybd.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * 对js暴露的能力合集,需要返回值的
 * 不传,表示没有返回,方便区分
 * 
 **/

public class JSBrideScope {

	/**
	 * Only closeAndRefresh and close assign this field; no method shown here reads it.
	 */
	private static WebView webView; // 便于静态方法以及便于下类调用WebView

	/**
	 * 将native的位置信息以json字符串回调给js函数
	 *
	 * @param view
	 * @param callbackName
	 */
	@JavascriptInterface
	public static void getLocation(WebView view, String callbackName) {
		// 返回native的位置信息
		BDLocation location = WsApplication.getInstance().getLocation();
		
		// Stays null when the application has no location yet, so the JavaScript callback then
		// receives null instead of a JSON object.
		String jsonLocation = null;
		
		if( location != null ){
			jsonLocation = FastJsonUtils.toJsonString(location);
		}
		
		((WsWebView)view).callFunction(callbackName, jsonLocation);
	}
	
	/**
	 * 分享到其它平台SDK
	 * @param view
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param url
	 * @param extra
	 */
	@JavascriptInterface
	public static void shareSdk(final WebView view, final String title, final String content, final String imageUrl,
								final String url, final String extra) {
		TLog.i("分享!");
		// The cast means the view must be a WsWebView, or a ClassCastException is thrown before
		// sharing starts.
		ShareSdkUtil.showShareV2((WsWebView)view, view.getContext(), title, content, imageUrl, url, extra);
	}
	
	/**
	 * Closes the web view's page and goes back
	 * 
	 * @param view
	 */
	public static void goBack(WebView view) {
		
		// The whole hosting Activity is finished, not just the page; for a non-Activity context
		// the call does nothing.
		if (view.getContext() instanceof Activity) {
			((Activity) view.getContext()).finish();
		}
	}
	
	/**
	 * Goes back to the previous page
	 * 
	 * @param view
	 */
	public static void back(WebView view) {
		
		TLog.i("webview goback!:" + view.canGoBack());
		// Without history the call is a no-op, unlike goBack, which closes the Activity.
		if (view.canGoBack()) {
			view.goBack();
		}
	}
	
	/**
	 * 
	 * @param view
	 * @param key
	 * @param value
	 * @return
	 */
	public static int setKeyValue(WebView view, String key, String value) {
		
		// The result is always 0, whether or not the value was stored, so callers cannot detect a
		// failed write.
		SharedPreferencesUtil.putString(key, value);
		
		return 0;
		
	}
	
	/**
	 * 设置白名单URL
	 * 
	 * @param view
	 * @param whiteListJson
	 * @return
	 */
	public static int setWhiteList(WebView view, String whiteListJson) {
		
		// The JSON text is stored as given under a fixed key and replaces any earlier list; it is
		// not parsed or checked here.
		SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", whiteListJson);
		
		return 0;
	}
	
	/**
	 * 
	 * @param view
	 * @param key
	 * @param jsCallback
	 */
	public static void getValueByKey(WebView view, final String key,
			final JsCallback jsCallback) {
		
		// The value is read and delivered on the UI thread; a key that was never set yields the
		// empty string, not null.
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				try {
					
					String value = SharedPreferencesUtil.getString(key, "");
					jsCallback.apply(value);
				} catch (JsCallback.JsCallbackException e) {
					
					// A failing JavaScript callback is only logged; the page gets no error back.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取操作系统的SDK版本号
	 * 
	 * @return
	 */
	public static int getOsSdk(WebView view) {
		return android.os.Build.VERSION.SDK_INT;
	}

    /**
     * 扫描接口,一维码或二维码扫描，回调参数是识别出的字符串
     *
     * @param jsCallbackFnStr 回调的js函数名
     */
    @JavascriptInterface
    public static void scanStr(WebView view, final String jsCallbackFnStr) {
        // A ChildUI host runs the scan itself; any other host sends it to the MainUI singleton,
        // which must already exist.
        if (view.getContext() instanceof ChildUI) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                public void run() {
                    ((ChildUI) view.getContext()).scanStr(jsCallbackFnStr);
                }});
        } else {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                public void run() {
                    MainUI.getInstance().scanStr(jsCallbackFnStr);
                }
            });
        }
    }
	
	/**
	 * 扫描接口
	 * 
	 * @param view
	 * @param jsCallback
	 */
	@JavascriptInterface
	public static void scan(WebView view, final JsCallback jsCallback) {
		
		// Same routing as scanStr, but the result goes back through a JsCallback object instead of
		// a function name.
		if (view.getContext() instanceof ChildUI) {
			
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				public void run() {
					((ChildUI) view.getContext()).scan(jsCallback);
				}
			});
			
		} else {
			
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				public void run() {
					MainUI.getInstance().scan(jsCallback);
				}
			});
		}
		
	}
	
	/**
	 * 转到自定义的APP外导航APP地图
	 * 
	 * @param view
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	@JavascriptInterface
	public static void toNav(final WebView view, final String lat,
			final String lng) {
		
		final List<NavMapEnums> enumsList = WsApplication.getInstance()
				.getInstallNavApp();
		
		// appNames is filled in the same order as enumsList, so the index of the clicked button
		// maps straight back to its NavMapEnums entry. With no navigation apps installed, the
		// sheet shows only the cancel button.
		String[] appNames = new String[enumsList.size()];
		
		for (int i = 0; i < enumsList.size(); i++) {
			
			appNames[i] = enumsList.get(i).getName();
		}
		
		// The view's context must be a BaseFragmentUI, because it is cast twice here for the
		// builder and its fragment manager.
		ActionSheet
				.createBuilder(((BaseFragmentUI) view.getContext()),
						((BaseFragmentUI) view.getContext())
								.getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles(appNames)
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						
						NavMapEnums navMapEnums = enumsList.get(index);
						
						Intent intent = new Intent();
						// lat and lng are passed to formatNav unchanged as strings, together with
						// the app's package name, to build the URI of the chosen navigation app.
						intent.setData(Uri.parse(navMapEnums.formatNav(
								"com.torrito.zyybd", lat, lng)));
						view.getContext().startActivity(intent); // 启动调用
						
					}
					
					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
						
					}
				}).show();
		
	}
	
	/**
	 * 统一支付接口
	 * 
	 * @param view
	 * @param payData
	 * @param jsCallbackFnStr
	 */
	@JavascriptInterface
	public static void unionPay(WebView view, final String payData, final String jsCallbackFnStr) {
		
		// Without the wallet app the method only shows a toast and returns, so the JavaScript
		// callback is never called.
		if (!UPPayAssistEx.checkWalletInstalled(view.getContext())) {
			ToastUtil.show("用户还未安装云闪付!");
			return;
		}

		// payData is passed through unchanged. The callback name is then stored on the ChildUI
		// singleton on the UI thread, which is where the pay result is later turned into a call to
		// that function.
		UPPayAssistEx.startPay(view.getContext(), null, null, payData, "00");
		
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				ChildUI.getInstance().setUnionPay(jsCallbackFnStr);
			}
		});

	}
	
	/**
	 * 跳转获得Scheme的APP_URL
	 * 
	 * @param view
	 * @param scheme
	 */
	@JavascriptInterface
	public static void jumpSchemes(WebView view, String scheme) {
		
		// A null or blank scheme is ignored without any feedback to the page.
		if (StringUtils.isBlank(scheme)) {
			return;
		}
		
		// When no installed app can open the scheme, the user is sent to the download URL supplied
		// by Net instead.
		if (checkInstalled(view.getContext(), scheme)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
			view.getContext().startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Net.getDownloadHbUrl()));
			view.getContext().startActivity(intent);
		}
	}
	
	public static boolean checkInstalled(Context context, String scheme) {
		Uri uri = Uri.parse(scheme);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// resolveActivity returns null when no activity matches the ACTION_VIEW intent for this
		// URI, which is what makes this an installed check.
		return it.resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * 显示红包按钮
	 * 
	 * @param view
	 */
	@JavascriptInterface
	public static void showRedbagBtn(WebView view) {
		MainUI.getInstance().showRedbagBtn();
	}

	/**
	 * 原生的微信支付
	 * 
	 * @param webView
	 * @param paramsJson
	 *            带签名的微信业务参数定义
	 * @param jsCallbackStr
	 */
	@JavascriptInterface
	public static void wxpay(final WebView webView, JSONObject paramsJson, final String jsCallbackStr) {
		
		// The result code is turned into a string before it is passed to the JavaScript function;
		// a null callback name means the result is dropped.
		WsApplication.getInstance().sendWxpay(paramsJson, new IPayCallback() {
			
			@Override
			public void result(final int errorCode, String msg) {
				
				TaskExecutor.runTaskOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != jsCallbackStr) {
							((WsWebView)webView).callFunction(jsCallbackStr, String.valueOf(errorCode));
						}
					}
				});
				
			}
			
		});
	}

    /**
     * 原生的微信支付
     *
     * @param webView
     * @param paramsJson
     *            带签名的微信业务参数定义
     * @param jsCallbackStr
     */
    @JavascriptInterface
    public static void wxpay2(final WebView webView, String paramsJson, final String jsCallbackStr) {
        // Unlike wxpay, this variant takes the parameters as a JSON string and parses them here
        // before the same payment call.
        JSONObject json = JSONObject.parseObject(paramsJson);

        Toast.makeText(webView.getContext(), "wxpay2内收到2:" + json.toJSONString(), Toast.LENGTH_SHORT).show();

        WsApplication.getInstance().sendWxpay(json, new IPayCallback() {

            @Override
            public void result(final int errorCode, String msg) {

                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != jsCallbackStr) {
                            ((WsWebView)webView).callFunction(jsCallbackStr, String.valueOf(errorCode));
                        }
                    }
                });

            }

        });
    }

    /**
     * 拉起微信小程序
     *
     * @param webView
     * @param paramsJson
     * @param jsCallbackStr
     */
    @JavascriptInterface
    public static void lauchMiniWxProgram(final WebView webView, String paramsJson, final String jsCallbackStr) {
        Toast.makeText(webView.getContext(), "lauchMiniWxProgram内收到:" + paramsJson, Toast.LENGTH_SHORT).show();

        // The parameter string goes through unparsed. The result is reported the same way as in
        // the payment methods, as a stringified error code.
        WsApplication.getInstance().launchMiniWxProgram(paramsJson, new IPayCallback() {

            @Override
            public void result(final int errorCode, String msg) {

                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != jsCallbackStr) {
                            ((WsWebView)webView).callFunction(jsCallbackStr, String.valueOf(errorCode));
                        }
                    }
                });

            }

        });
    }

    /**
     * 微信登录
     *
     * @param webView
     * @param jsonLoginParams
     *            请求参数，目前不用
     */
	public static void wxlogin(final WebView webView, final String jsonLoginParams) {
		// The dialog must be shown before the login starts, because the callback is the only place
		// that hides it again, on the UI thread. errCode is only logged and code is not forwarded
		// to the page.
		showCustomDialog(webView);
		
		WsApplication.getInstance()
				.toWxLogin(new ILoginCallback() {
					
					@Override
					public void result(int errCode, final String code) {
						
						TLog.i("cmd:" + errCode);
						
						TaskExecutor.runTaskOnUiThread(new Runnable() {
							public void run() {
								hideCustomDialog(webView);
								
								TLog.i("code received");
								
								DeviceUtils.getDeviceId();
							}
						});
						
					}
				});
		
	}
	
	/**
	 * 关闭并刷新
	 */
	public static void closeAndRefresh(WebView webView) {
		JSBrideScope.webView = webView;
		
		if (webView.getContext() instanceof ChildUI) {
			ChildUI ui = (ChildUI) webView.getContext();
			Intent intent = new Intent();
			// A ChildUI closes with RESULT_OK and a refresh extra of 1 so that the activity that
			// started it can reload; other hosts are left open.
			intent.putExtra("refresh", 1);
			ui.setResult(Activity.RESULT_OK, intent);
			ui.finish();
		}
	}
	
	/**
	 * 退出登录
	 */
	public static void logout(WebView webView) {
		
		SharedPreferencesUtil.clearSharedPreferences(webView.getContext());
		
		WsApplication.getInstance().toLogin(true);
	}
	
	/**
	 * 打开新的网页窗口
	 * 
	 * @param view
	 * @param url
	 * @param params
	 */
	public static void startNewPage(WebView view, String url, String params) {
		// The url and params strings become extras read by WebUI; neither is checked here.
		Intent intent = new Intent(view.getContext(), WebUI.class);
		intent.putExtra("url", url);
		intent.putExtra("params", params);
		view.getContext().startActivity(intent);
	}
	
	/**
	 * 关闭当前窗口
	 * 
	 * @param view
	 */
	public static void close(WebView view) {
		JSBrideScope.webView = view;
		
		// Only a ChildUI host is closed; other contexts ignore the call.
		if (view.getContext() instanceof ChildUI) {
			((ChildUI) view.getContext()).finish();
		}
	}
	
	/**
	 * 显示吐司
	 * 
	 * @param view
	 * @param message
	 */
	public static void toast(WebView view, String message) {
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示提示消息
	 * 
	 * @param view
	 * @param message
	 */
	public static void alertMsg(WebView view, String message) {
		// Behaves exactly like toast: a short Toast, not a dialog.
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The host Activity's class name is shown in a toast and also passed to the callback when one
	 * is given.
	 */
	public static void getCurUi(final WebView webView, final JsCallback jsCallback) {
		Toast.makeText(webView.getContext(),
				webView.getContext().getClass().getName(), Toast.LENGTH_SHORT)
				.show();
		
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				if (null != jsCallback) {
					try {
						jsCallback.apply(webView.getContext().getClass().getName());
					} catch (JsCallback.JsCallbackException e) {
						
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 获取设备信息，回调设备id
	 * 
	 * @param view
	 * @param jsCallback
	 */
	public static void getDevInfo(WebView view, final JsCallback jsCallback) {
		// The callback runs after a 10 ms delay and receives two arguments: the device id and the
		// fixed string "2".
		TaskExecutor.scheduleTaskOnUiThread(10L, new Runnable() {
			public void run() {
				try {
					jsCallback.apply(DeviceUtils.getDeviceId(), "2");
				} catch (JsCallback.JsCallbackException e) {
					
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 支付宝支付接口
	 * 
	 * @param view
	 * @param orderNo
	 * @param fee
	 * @param title
	 * @param desc
	 * @param notifyurl
	 * @param callfn
	 */
	public static void alipay(final WebView view, final String orderNo, final String fee, final String title,
			final String desc, final String notifyurl, final JsCallback callfn) {
		// orderNo, fee, title and notifyurl are required, while desc may be blank. If any required
		// one is missing, the callback gets "-1" and a message, and no payment starts.
		if (StringUtils.hasBlank(orderNo, fee, title, notifyurl)) {
			TaskExecutor.runTaskOnUiThread(new Runnable() {
				public void run() {
					if (null != callfn) {
						try {
							callfn.apply("-1", "参数为空");
						} catch (JsCallback.JsCallbackException e) {
							
							e.printStackTrace();
						}
					}
				}
			});
			return;
		}
		
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				// The payment always runs against the MainUI singleton, whatever page made the
				// request. The first result object is turned into a string for the callback.
				PayApiUtils.payByAlipay(MainUI.getInstance(), orderNo, fee, title, desc, notifyurl, new IWebCallback() {
					
					@Override
					public void callback(Object... obj) {
						if (null != obj && obj.length > 0) {
							if (null != callfn) {
								try {
									callfn.apply(obj[0].toString());
								} catch (JsCallback.JsCallbackException e) {
									
									e.printStackTrace();
								}
							}
							
						} else {
							if (null != callfn) {
								try {
									callfn.apply(obj[0].toString());
								} catch (JsCallback.JsCallbackException e) {
									
									e.printStackTrace();
								}
							}
						}
						
					}
				});
			}
		});
	}

	/**
	 * show custom dialog
	 * 
	 * @param view
	 */
	private static void showCustomDialog(WebView view) {
		Context context = view.getContext();
		// BaseFragmentUI is tested first; a context that is neither type gets no dialog.
		// hideCustomDialog uses the same rule, so the two always pair up.
		if (context instanceof BaseFragmentUI) {
			((BaseFragmentUI) context).showCustomDialog();
		} else if (context instanceof BaseUI) {
			((BaseUI) context).showCustomDialog();
		}
	}
	
	/**
	 * hide custom dialog
	 * 
	 * @param view
	 */
	private static void hideCustomDialog(WebView view) {
		Context context = view.getContext();
		if (context instanceof BaseFragmentUI) {
			((BaseFragmentUI) context).dismissCustomDialog();
		} else if (context instanceof BaseUI) {
			((BaseUI) context).dismissCustomDialog();
		}
	}
	
	/**
	 * The sheet has one button, so the click listener acts only on index 0.
	 */
	private static void uploadImg(final BaseFragmentUI activity) {
		ActionSheet
				.createBuilder(activity,
						activity.getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles("从相册选择")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						switch (index) {
						case 0:
							// The photo picker opens right after the permission check, without
							// waiting for the user to answer it.
							PhotoUtils.checkPermission(activity);// 检查权限
							PhotoUtils.selectPhoto(activity);
							break;
						}
					}
					
					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
		
	}
	
	private static void uploadCamera(final BaseFragmentUI activity) {
		
		ActionSheet
				.createBuilder(activity,
						activity.getSupportFragmentManager())
				.setCancelButtonTitle("取消").setOtherButtonTitles("拍照上传")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						switch (index) {
						case 0:
							PhotoUtils.checkPermission(activity);// 检查权限
							// The returned path is kept in the static WsApplication.cameraPath
							// field.
							WsApplication.cameraPath = PhotoUtils.takePicture(activity);
							break;
						}
					}
					
					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).show();
		
	}
	
	public static void pickPhoto(WebView webView, String uploadUrl, String params, String callback) {
		// These static fields are shared by pickPhoto and pickCamera, so a later call overwrites
		// the upload target of an earlier one. They are set before the sheet opens.
		WsApplication.uploadFileUrl = uploadUrl;
		WsApplication.uploadParams = params;
		WsApplication.uploadCallback = callback;
		uploadImg(((BaseFragmentUI) webView.getContext()));
	}
	
	public static void pickCamera(WebView webView, String uploadUrl, String params, String callback) {
		WsApplication.uploadFileUrl = uploadUrl;
		WsApplication.uploadParams = params;
		WsApplication.uploadCallback = callback;
		uploadCamera(((BaseFragmentUI) webView.getContext()));
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	public static JSONObject retBackPassJson(WebView view, JSONObject paramJSONObject) {
		return paramJSONObject;
	}
	
	/**
	 * Returns the long it was given unchanged.
	 */
	public static long passLongType(WebView view, long param) {
		return param;
	}
	
	public static void delayJsCallBack(WebView view, int secondInterval, final String backMsg,
			final JsCallback jsCallback) {
		// Seconds become milliseconds in int arithmetic; for example, 3 gives 3000. Values above
		// about 2,147,483 seconds overflow.
		TaskExecutor.scheduleTaskOnUiThread(secondInterval * 1000, new Runnable() {
			public void run() {
				try {
					jsCallback.apply(backMsg);
				} catch (JsCallback.JsCallbackException e) {
					
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns a one-element list holding an object with fixed field values.
	 */
	public static List<RetJavaObj> retJavaObject(WebView view) {
		RetJavaObj retJavaObj = new RetJavaObj();
		retJavaObj.intField = 1;
		retJavaObj.strField = "mine str";
		retJavaObj.boolField = true;
		List<RetJavaObj> retJavaObjs = new ArrayList<>();
		retJavaObjs.add(retJavaObj);
		return retJavaObjs;
	}
	
	public static class RetJavaObj {
		public boolean boolField;
		public int intField;
		public String strField;
	}
	
	/**
	 * This overload and the String one below both return their argument; which one runs depends on
	 * the argument type.
	 */
	public static int overloadMethod(WebView view, int param) {
		return param;
	}
	
	public static String overloadMethod(WebView view, String param) {
		return param;
	}
	
	/**
	 * The boolean and int versions turn the value into text and hand it to the String version.
	 */
	public static void alert(WebView view, boolean param) {
		alert(view, String.valueOf(param));
	}
	
	public static void alert(WebView view, int param) {
		alert(view, String.valueOf(param));
	}
	
	public static void alert(WebView view, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("what app");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be cancelled, so only the OK button closes it.
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	public static void testLossTime(WebView view, long startTime) {
		long nowTime = System.currentTimeMillis();
		// Both times are wall-clock milliseconds; a startTime 250 ms in the past shows "250".
		long lossTime = nowTime - startTime;
		alert(view, String.valueOf(lossTime));
	}
	
	public static void toMain(WebView view) {
		WsApplication.getInstance().toMain();
	}
	
	/**
	 * Only the first key the iterator yields is turned into text; an empty object returns null.
	 * For example, {"a":"x"} gives "a: x".
	 */
	public static String passJson2Java(WebView view, JSONObject jsonObject) {
		String result = null;
		for (Iterator<String> iterator = jsonObject.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			String value = jsonObject.getString(key);
			String item = key + ": " + value;
			result = item;
			break;
		}
		return result;
	}
	
	public static void toast(WebView view, String message, int duration) {
		// duration is passed straight to Toast, unlike the two-argument toast, which always uses
		// LENGTH_SHORT.
		Toast.makeText(view.getContext(), message, duration).show();
	}
}
