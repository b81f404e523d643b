/*
 * Process-wide application object. On start it stores itself as the static instance, tracks each
 * created activity until it is destroyed so finishAll can close them, installs a crash handler and
 * registers the WeChat API with the app id from resources. Screens reach it through getInstance to
 * open login or main, list installed navigation apps, read the newest system location, and start
 * WeChat pay, mini-program or login requests. Each request stores its callback in a public field
 * and goes through send, which reports at once when the SDK refuses the request. The static upload
 * fields are read back by BaseFragment.doPhoto.
 */
package com.torrito.zyybd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torrito.zyybd.map.NavMapEnums;
import com.torrito.zyybd.ui.ErrorUI;
import com.torrito.zyybd.ui.LoginV2UI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.ui.base.ILoginCallback;
import com.torrito.zyybd.ui.base.IPayCallback;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WsApplication extends Application {
    /**
     * Set in onCreate; null until the application has been created.
     */
    private static WsApplication instance;

    /**
     * 页面选图/拍照上传的参数,由 JS 的 pickPhoto/pickCamera 设置,上传时读取
     */
    public static String uploadFileUrl, uploadParams, uploadCallback, cameraPath;

    /**
     * Created and registered in onCreate, so no request may be sent before that.
     */
    public IWXAPI wxApi;
    /**
     * Replaced by each sendWxpay or launchMiniWxProgram call; only the latest callback is kept.
     */
    public IPayCallback payCallback;
    /**
     * Replaced by each toWxLogin call.
     */
    public ILoginCallback loginCallback;

    /**
     * Activities created and not yet destroyed, in creation order, kept current by the lifecycle
     * callbacks registered in onCreate.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static WsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
        // 崩溃时保存日志(启动时由 BootSynRunnable 上传),打开错误页,再交给原来的处理器
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier handler is captured before it is replaced, so it still runs after the error
        // page has been started.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                SharedPreferencesUtil.putString("CRASH_LOG_CONTENT", trace.toString());
                Intent intent = new Intent(WsApplication.this, ErrorUI.class);
                // NEW_TASK is required because the intent is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("errormsg", ex.getMessage());
                startActivity(intent);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
        // The same app id is passed to createWXAPI and to registerApp.
        String appId = getString(R.string.wx_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);
    }

    public void finishAll() {
        // Iterates a copy, because onActivityDestroyed removes entries from the same list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * 打开登录页
     *
     * @param closeAll 先关闭已打开的页面
     */
    public void toLogin(boolean closeAll) {
        if (closeAll) {
            finishAll();
        }
        startActivity(new Intent(this, LoginV2UI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void toMain() {
        startActivity(new Intent(this, MainUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Asks PackageManager for the package info; NameNotFoundException means the package is not
     * installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 已安装的地图导航APP
     */
    public List<NavMapEnums> getInstallNavApp() {
        // Keeps enum declaration order and holds only apps whose package is installed; the list is
        // empty when none are.
        List<NavMapEnums> list = new ArrayList<NavMapEnums>();
        for (NavMapEnums navMap : NavMapEnums.values()) {
            if (isInstalled(this, navMap.getPackageName())) {
                list.add(navMap);
            }
        }
        return list;
    }

    /**
     * 系统定位的最近一次位置,没有时返回 null
     */
    public BDLocation getLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Checks each enabled provider and keeps the fix with the latest timestamp; a provider
        // that throws SecurityException is skipped.
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Null when no enabled provider has a cached fix or every provider was refused.
        if (last == null) {
            return null;
        }
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(last.getLatitude());
        bdLocation.setLongitude(last.getLongitude());
        // The accuracy in metres becomes the radius.
        bdLocation.setRadius(last.getAccuracy());
        // The fix time is formatted in the default time zone.
        bdLocation.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(last.getTime())));
        // 61: GPS 定位结果, 161: 网络定位结果
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? 61 : 161);
        return bdLocation;
    }

    /**
     * 微信支付
     */
    public void sendWxpay(JSONObject json, IPayCallback callback) {
        PayReq req = new PayReq();
        // Each field comes from the same-named lower-case key of the pay JSON; a missing key
        // leaves the field null.
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");
        payCallback = callback;
        send(req, callback, null);
    }

    /**
     * 拉起微信小程序
     */
    public void launchMiniWxProgram(String json, IPayCallback callback) {
        // miniprogramType is 0 when the key is absent, since getIntValue gives 0 for a missing
        // value.
        JSONObject params = JSONObject.parseObject(json);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.getString("userName");
        req.path = params.getString("path");
        req.miniprogramType = params.getIntValue("miniprogramType");
        payCallback = callback;
        send(req, callback, null);
    }

    /**
     * 微信登录
     */
    public void toWxLogin(ILoginCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        // state carries the package name so that it comes back with the authorization response.
        req.scope = "snsapi_userinfo";
        req.state = getPackageName();
        loginCallback = callback;
        // No pay callback is passed, so a refused send reports to the login callback with a null
        // code.
        send(req, null, callback);
    }

    /**
     * 微信收不下请求(如未安装)时立即回调错误码
     */
    private void send(BaseReq req, IPayCallback payCallback, ILoginCallback loginCallback) {
        // When sendReq accepts the request, neither callback is called here.
        if (wxApi.sendReq(req)) {
            return;
        }
        if (payCallback != null) {
            payCallback.result(BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信");
        } else {
            loginCallback.result(BaseResp.ErrCode.ERR_UNSUPPORT, null);
        }
    }
}
