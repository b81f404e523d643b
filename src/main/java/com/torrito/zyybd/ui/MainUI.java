/*
 * Hosts a five-tab screen whose tab panels swap web-page fragments inside one container, and also
 * handles deep-link auto login, QR scanning requested by page scripts, runtime permission prompts,
 * an ad page launch and an update check. onCreate adds the home fragment and wires the panels;
 * each panel click hides every fragment, shows or adds its own, then setSelectItem(TextView)
 * restyles the bar and points the shared webview field at that tab's WebView. A scan request
 * stores a callback or script function name plus a pending request code, and onActivityResult or
 * onRequestPermissionsResult later delivers or resumes it. The static instance gives other code a
 * handle to the last created activity.
 */
package com.torrito.zyybd.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.torrito.zyybd.R;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.net.MyAsyncTask;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.service.SplashTools;
import com.torrito.zyybd.service.UpdateService;
import com.torrito.zyybd.ui.base.BaseFragment;
import com.torrito.zyybd.ui.base.BaseFragmentUI;
import com.torrito.zyybd.ui.fragment.HomeFragment;
import com.torrito.zyybd.ui.fragment.Tab2Fragment;
import com.torrito.zyybd.ui.fragment.Tab3Fragment;
import com.torrito.zyybd.ui.fragment.Tab4Fragment;
import com.torrito.zyybd.ui.fragment.Tab5Fragment;
import com.torrito.zyybd.ui.web.JsCallback;
import com.torrito.zyybd.ui.web.WsWebView;
import com.torrito.zyybd.util.MD5;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StatusBarUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.TLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainUI extends BaseFragmentUI {
    /**
     * Only fragmentHome is created up front, in fillContent; the other four are created on the
     * first click of their panel, so null means that tab has never been opened.
     */
    BaseFragment fragmentHome, fragmentTwo, fragmentThree, fragmentFour, fragmentFive;

    /**
     * Tab number from 1 to 5, set only by setSelectItem(TextView); it starts at 0, so the first
     * setSelectItem(int, String) call never returns early.
     */
    int currentIndex;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; onKeyDown measures
     * the 800 ms exit window from it.
     */
    long pressTime = 0;

    /**
     * True from onResume until onPause.
     */
    public static boolean isFront;

    TextView tab1Tv;
    ImageView tab1Img;
    TextView tab2Tv;
    ImageView tab2Img;

    TextView tab3Tv;
    ImageView tab3Img;

    TextView tab4Tv;
    ImageView tab4Img;
    TextView tab5Tv;
    ImageView tab5Img;

    /**
     * Set in onCreate and never cleared; getInstance returns it.
     */
    public static MainUI instance;
    /**
     * WebView of the selected tab, reassigned on every tab switch; scanStr results are sent to it.
     */
    public WebView webview;
    /**
     * 位置权限的请求code
     */
    private static final int LOCATION_CODE = 202;
    public static int AD_REQUEST_CODE = 14;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * 扫描
     */
    private static final int REQUEST_SCAN = 1003;
    /**
     * jsCallback receives scan() results and jsCallbackFn names the script function for scanStr()
     * results; each new request overwrites the previous one.
     */
    JsCallback jsCallback;
    String jsCallbackFn;
    /**
     * Request code of a scan waiting for the camera permission; 0 means none is pending, and every
     * result for request 100 resets it.
     */
    int scanRequestCode;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    Handler handler = new Handler();
                                                  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
                                                                
        TLog.i("MainUI create!!");
                                                  
        // Published before any fragment is created, so getInstance returns this activity from then
        // on.
        instance = this;
                                                  
        
        checkLocationPermission();

        // Views must be looked up and panel listeners set before anything switches tabs, because
        // setSelectItem reads the cached text views.
        initViews();
        initEvents();

        // Only adds the home fragment; no panel is clicked here, so currentIndex stays 0 and
        // webview stays null until a tab is selected.
        fillContent();
        StatusBarUtil.StatusBarLightMode(this);
        checkVersion();

        checkPermission();

        // After 500 ms, initParam opens the ad page on top of this screen when the launch intent
        // asked for it.
        handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							initParam();
						}
					}, 500);

        // The launch intent may carry a deep link; onNewIntent runs the same check for links that
        // arrive while the activity already exists.
        jumpScheme(getIntent());
    }

    /**
     * Accepts a deep link only when the sign parameter equals the MD5 of token, mobile and
     * optional goodsCode, and then auto-logs in with all of the link's query parameters.
     */
    public void jumpScheme(Intent intent) {
        Uri uri = intent.getData();
        
			if (uri != null) {
				Set<String> paramNames = uri.getQueryParameterNames();
				String token = uri.getQueryParameter("token");
                String sign = uri.getQueryParameter("sign");
                String mobile = uri.getQueryParameter("mobile");
                String goodsCode = uri.getQueryParameter("goodsCode");

                // Example: token "t1", mobile "138", goodsCode "g9" gives "t1138g9"; without
                // goodsCode it gives "t1138", and a missing token becomes the literal text "null"
                // by Java string concatenation.
                String signStr = token+mobile+(StringUtils.isNotBlank(goodsCode)?goodsCode:"") ;
                
				// Every query parameter is copied, not only the four read above, and the whole map
				// is posted to the auto-login endpoint.
				Map<String,Object> params = new HashMap<>();
				for (String paramName : paramNames) {
                    params.put(paramName, uri.getQueryParameter(paramName));
                }
                
                try{
                    String md5Value = MD5.getMessageDigest(signStr.getBytes("utf-8")) ;
                    // A missing sign parameter is null, and equalsIgnoreCase(null) is false, so
                    // such links are rejected with a toast.
                    if(!md5Value.equalsIgnoreCase(sign)){
                        showToastMsg("签名不正确");
                        return ;
                    }
                }catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }

                // A correctly signed link without a mobile value is accepted but starts nothing.
                if(StringUtils.isNotEmpty(mobile)){
                    new AutoLoginTask(params).execute();
                }
			}
    }
    
   /**
    * Asks for camera, audio and vibrate permissions under request code 100, then opens the scanner
    * at once if the camera is already granted; otherwise it records REQUEST_SCAN so
    * onRequestPermissionsResult opens the scanner once the grant arrives.
    */
   public void scan(JsCallback jsCallback){
            this.jsCallback = jsCallback ;
            requestPermissions() ;
            Intent intent = new Intent(this, CaptureActivity.class);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_SCAN) ;
            } else {
                scanRequestCode = REQUEST_SCAN ; // 相机授权后再打开扫码
            }
        }

        /**
         * Same flow as scan, but with request code REQUEST_SCAN+1 (1004), and the result goes to a
         * named script function in the current tab's page instead of a callback object.
         */
        public void scanStr(String jsCallbackFn){
            this.jsCallbackFn = jsCallbackFn ;
            requestPermissions() ;
            Intent intent = new Intent(this, CaptureActivity.class);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, REQUEST_SCAN+1) ;
            } else {
                scanRequestCode = REQUEST_SCAN+1 ; // 相机授权后再打开扫码
            }
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫一扫回调
                if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
                        String result = data.getStringExtra("result");
                        if (jsCallback != null) {
                                try {
                                        jsCallback.apply(result);
                                } catch (JsCallback.JsCallbackException e) {
                                        e.printStackTrace();
                                }
                        }
                }else if (requestCode == REQUEST_SCAN+1 
                    && resultCode == Activity.RESULT_OK) {//扫码结果
                     String result = data.getExtras().getString("result");
                       if(jsCallbackFn != null){
                           // webview is still null if no tab has been selected yet, so the home
                           // fragment's page receives the result.
                           if(webview == null){
                            webview = fragmentHome.getWebView() ;
                           }
                          // Casting null succeeds in Java, which is why the null check follows the
                          // cast.
                          WsWebView wsWebView = (WsWebView)webview ;
                          if(wsWebView != null){
                              wsWebView.callFunction(jsCallbackFn, result) ;
                          }
                       }
                }
    }

    public void requestPermissions() {
                // Code 100 is what onRequestPermissionsResult matches to resume a pending scan;
                // CAMERA is first here, so grantResults[0] there is the camera result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.VIBRATE}, 100) ;
        }

    /**
     * When the launch intent has isLoadAd "1", opens ChildUI with the splash click link if one is
     * set, else the default ad URL; getIntent stays the launch intent because onNewIntent never
     * replaces it.
     */
    protected void initParam() {
        String isLoadAd = getIntent().getStringExtra("isLoadAd");

        if("1".equals(isLoadAd)){
            String clickLinkUrl = SplashTools.getClickLinkUrl() ;

            String url = Net.getAdUrl();
            if(StringUtils.isNotEmpty(clickLinkUrl)){
                url = clickLinkUrl ;
            }

            Intent intent = new Intent(this, ChildUI.class);
            intent.putExtra("url", url);
            startActivity(intent) ;
        }
    }

    /**
     * From API 23 on, requests storage and camera only when they are missing, under
     * REQUEST_CODE_ASK_PERMISSIONS; when both are granted no dialog appears.
     */
    public  void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissions = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            String[] arr = new String[permissions.size()];
            arr = permissions.toArray(arr);
            if(permissions.size()>0){
                requestPermissions(arr, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    /**
     * If either location permission is missing, both are requested together under LOCATION_CODE.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED||
        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION  ,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
        //判断是否有权限
        if (requestCode == LOCATION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            int coarseResult = grantResults[1];
        }
        if (requestCode == 100) {
            // grantResults is empty when the permission dialog is interrupted, so the length check
            // keeps that case from starting a scan.
            if (scanRequestCode != 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class), scanRequestCode) ;
            }
            scanRequestCode = 0 ;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TLog.i("MainUI onNewIntent!!");

        int index = intent.getIntExtra("index", -1) ;
        String params = intent.getStringExtra("url") ;
        if(index > 0){
            setSelectItem(index, params) ;
        } 
        jumpScheme(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        
       // Tab 3 is shown only when a last login account is stored and it is not "test01"; with an
       // empty account, initViews shows the panel and this hides it again, and an account saved by
       // AutoLoginTask takes effect on the next resume.
       String lastAccount = SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", "");
        if(StringUtils.isNotEmpty(lastAccount) 
                && (!"test01".equalsIgnoreCase(lastAccount))){
            showRedbagBtn();
        }else{
            hideRedbagBtn();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }
  
    /**
     * Shows or hides the whole tab 3 panel, icon and label together; onResume and initViews decide
     * which.
     */
    public  void showRedbagBtn(){
        findViewById(R.id.tab3_panel).setVisibility(View.VISIBLE) ;
        findViewById(R.id.tab3_panel).postInvalidate() ;
    }
    
    public void hideRedbagBtn(){
        findViewById(R.id.tab3_panel).setVisibility(View.GONE) ;
        findViewById(R.id.tab3_panel).postInvalidate() ;
    }

    /**
     * Asks UpdateService to check for a new version, passing checkversion "1".
     */
    public void checkVersion() {
        final Intent intent = new Intent(this,
                UpdateService.class);
        intent.putExtra("checkversion", "1");
        startService(intent);
    }
 

    /**
     * The cached text views are compared by reference in setSelectItem(TextView) to find the
     * selected tab.
     */
    public void initViews() {
        tab1Tv = findViewById(R.id.tab1_tv);
        tab2Tv = findViewById(R.id.tab2_tv);
        tab3Tv = findViewById(R.id.tab3_tv);
        tab4Tv = findViewById(R.id.tab4_tv);
        tab5Tv = findViewById(R.id.tab5_tv);

        tab1Img = findViewById(R.id.tab1_img);
        tab2Img = findViewById(R.id.tab2_img);
        tab3Img = findViewById(R.id.tab3_img);
        tab4Img = findViewById(R.id.tab4_img);
        tab5Img = findViewById(R.id.tab5_img);

       String lastAccount = SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", "");
        if(!"test01".equalsIgnoreCase(lastAccount)){
            showRedbagBtn();
        }
    }

    /**
     * Hides every fragment created so far; each caller then shows or adds exactly one, so only
     * that tab is visible after the commit.
     */
    private void hideFragment(FragmentTransaction transaction) {
        TLog.i("fragmentCnt :" + getSupportFragmentManager().getBackStackEntryCount());
        if (fragmentHome != null) {
            transaction.hide(fragmentHome);
        }
        if (fragmentTwo != null) {
            transaction.hide(fragmentTwo);
        }
        if (fragmentThree != null) {
            transaction.hide(fragmentThree);
        }
        if (fragmentFour != null) {
            transaction.hide(fragmentFour);
        }
        if (fragmentFive != null) {
            transaction.hide(fragmentFive);
        }
    }

    /**
     * 设置点击哪一个menu项
     * 设置好该项的选中状态
     */
    public void setSelectItem(int index, String params) {
        // Tab 2 is the only tab shown without the bottom bar.
        if(index != 2){
            findViewById(R.id.tablayout).setVisibility(View.VISIBLE) ;
        }else{
            findViewById(R.id.tablayout).setVisibility(View.GONE) ;
        }
        
        // Re-selecting the current tab does nothing, except tab 4, which is clicked again so its
        // fragment reloads with the new params.
        if(currentIndex == index && currentIndex != 4){
            return ;
        }
        
        // The params ride on the panel's tag into the same click listener a user tap runs; the tag
        // stays set, so a later user tap on that panel passes the same params again. An index
        // outside 1 to 5 only changes the bar's visibility.
        if(index == 1){
            findViewById(R.id.tab1_panel).setTag(params);
            findViewById(R.id.tab1_panel).performClick() ;
        }else if(index == 2){
             findViewById(R.id.tab2_panel).setTag(params);
            findViewById(R.id.tab2_panel).performClick() ;
        }else if(index == 3){
             findViewById(R.id.tab3_panel).setTag(params);
            findViewById(R.id.tab3_panel).performClick() ;
        }else if(index == 4){
             findViewById(R.id.tab4_panel).setTag(params);
            findViewById(R.id.tab4_panel).performClick() ;
        }else if(index == 5){
             findViewById(R.id.tab5_panel).setTag(params);
            findViewById(R.id.tab5_panel).performClick() ;
        }
        
    }

    /**
     * 设置点击哪一个menu项
     * 设置好该项的选中状态
     */
    public void setSelectItem(TextView view) {
        if(view == null){
            return ;
        }

        if (view != null) {
			// 先执行刚提交的事务,新加的 fragment 有了视图,webview 才是显示的这一页
			getSupportFragmentManager().executePendingTransactions() ;
			// The bar is shown for every tab here and hidden again below for tab 2.
			findViewById(R.id.tablayout).setVisibility(View.VISIBLE) ;
			
            // All labels are reset to black before the chosen one is coloured, so exactly one
            // label shows the active colour.
            tab1Tv.setTextColor(getResources().getColor(R.color.black));
            tab2Tv.setTextColor(getResources().getColor(R.color.black));
            tab3Tv.setTextColor(getResources().getColor(R.color.black));
            tab4Tv.setTextColor(getResources().getColor(R.color.black));
            tab5Tv.setTextColor(getResources().getColor(R.color.black));

            view.setTextColor(getResources().getColor(R.color.tab_menu_active));
            if (tab1Tv == view) {
                currentIndex = 1;
                tab1Img.setImageResource(R.drawable.menu_home_active);
                tab2Img.setImageResource(R.drawable.menu_discover);
                tab3Img.setImageResource(R.drawable.menu_red_bag);
                tab4Img.setImageResource(R.drawable.menu_shopcart);
                tab5Img.setImageResource(R.drawable.menu_user);
                // Read after executePendingTransactions so a fragment added in the same click
                // already has its view and WebView.
                webview = fragmentHome.getWebView() ;
            } else if (tab2Tv == view) {
                currentIndex = 2;
                tab1Img.setImageResource(R.drawable.menu_home);
                tab2Img.setImageResource(R.drawable.menu_discover_active);
                tab3Img.setImageResource(R.drawable.menu_red_bag);
                tab4Img.setImageResource(R.drawable.menu_shopcart);
                tab5Img.setImageResource(R.drawable.menu_user);
				findViewById(R.id.tablayout).setVisibility(View.GONE) ;
                webview = fragmentTwo.getWebView() ;
            } else if (tab3Tv == view) {
				currentIndex = 3;
                tab1Img.setImageResource(R.drawable.menu_home);
                tab2Img.setImageResource(R.drawable.menu_discover);
                tab3Img.setImageResource(R.drawable.menu_red_bag);
                tab4Img.setImageResource(R.drawable.menu_shopcart);
                tab5Img.setImageResource(R.drawable.menu_user);
                webview = fragmentThree.getWebView() ;
            } else if (tab4Tv == view) {
				currentIndex = 4;
                tab1Img.setImageResource(R.drawable.menu_home);
                tab2Img.setImageResource(R.drawable.menu_discover);
                tab3Img.setImageResource(R.drawable.menu_red_bag);
                tab4Img.setImageResource(R.drawable.menu_shopcart_active);
                tab5Img.setImageResource(R.drawable.menu_user);
                webview = fragmentFour.getWebView() ;
            } else if (tab5Tv == view) {
				currentIndex = 5;
                tab1Img.setImageResource(R.drawable.menu_home);
                tab2Img.setImageResource(R.drawable.menu_discover);
                tab3Img.setImageResource(R.drawable.menu_red_bag);
                tab4Img.setImageResource(R.drawable.menu_shopcart);
                tab5Img.setImageResource(R.drawable.menu_user_active);
                webview = fragmentFive.getWebView() ;
            }
        }
    }

    /**
     * 初始化事件
     */
    public void initEvents() {

        // The home fragment always exists after fillContent, so this panel only shows it and
        // reloads it with the tag's params.
        findViewById(R.id.tab1_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);

                transaction.show(fragmentHome);
                String params = (String)v.getTag() ;
                fragmentHome.fillContent(params) ;
                // commitAllowingStateLoss lets a switch go through even after the activity's state
                // was saved, such as from a login result, at the cost of that transaction not
                // being restored.
                transaction.commitAllowingStateLoss();

                setSelectItem(tab1Tv);

            }
        });
        findViewById(R.id.tab2_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                String params = (String)v.getTag() ;
                // On the first click the fragment is added and params are not passed to it; only
                // later clicks call fillContent with them.
                if (fragmentTwo == null) {
                    fragmentTwo = new Tab2Fragment() ;
                    transaction.add(R.id.fragment_content_main, fragmentTwo);
                    transaction.addToBackStack(null);
                }else{
                    transaction.show(fragmentTwo);
                    fragmentTwo.fillContent(params) ;
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab2Tv);
            }
        });
        findViewById(R.id.tab3_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                if (fragmentThree == null) {
                    fragmentThree = new Tab3Fragment() ;
                    transaction.add(R.id.fragment_content_main, fragmentThree);
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(fragmentThree);
                    String params = (String)v.getTag() ;
                    fragmentThree.fillContent(params) ;
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab3Tv);
            }
        });
        findViewById(R.id.tab4_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                String params = (String)v.getTag() ;
                // Unlike the other tabs, tab 4 gets the params when it is first created, through
                // getInstance.
                if(fragmentFour == null){
                    fragmentFour = Tab4Fragment.getInstance(params) ;
                    transaction.add(R.id.fragment_content_main, fragmentFour) ;
                    transaction.addToBackStack(null);
                }else{
                    transaction.show(fragmentFour);
                    fragmentFour.fillContent(params) ;
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab4Tv);
            }
        });
        findViewById(R.id.tab5_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);
                if (fragmentFive == null) {
                    fragmentFive = new Tab5Fragment() ;
                    transaction.add(R.id.fragment_content_main, fragmentFive);
                    transaction.addToBackStack(null);
                } else {
                    transaction.show(fragmentFive);
                    String params = (String)v.getTag() ;
                    fragmentFive.fillContent(params) ;
                }
                transaction.commitAllowingStateLoss();
                setSelectItem(tab5Tv);
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(System.currentTimeMillis() - pressTime > 800){
                pressTime = System.currentTimeMillis() ;
                showToastMsg("再按一次, 退出程序");
            }else{
                finish() ;
                // After finish, the process is killed and the VM exited, so no other component of
                // the app keeps running.
                android.os.Process.killProcess(android.os.Process.myPid()) ;
                System.exit(0) ;
            }

            return true ;
        }
        return super.onKeyDown(keyCode, event); 
    }


    /**
     * If the back stack is not empty when this runs, as when restored fragments come back with a
     * recreated activity, the container is emptied and the stack popped before a fresh home
     * fragment is added to the back stack.
     */
    public void fillContent() {

        int fragmentCnt = getSupportFragmentManager().getBackStackEntryCount() ;

        if(fragmentCnt == 0){
            TLog.i("fragment正常!" + fragmentCnt) ;
        }else{           
            // 回退栈不为空时先清空已有的fragment
            FrameLayout contentLayout = findViewById(R.id.fragment_content_main);
            TLog.i("fragment异常!" + fragmentCnt + ",开始清除!" + contentLayout.getChildCount());  
            contentLayout.removeAllViews(); 
            FragmentManager fragmentManager = getSupportFragmentManager();
            for (int i = 0; i < fragmentCnt; i++) {
                try{
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry in
                    // one call.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Runs the pop at once, so the old fragments are gone before the new home
                    // fragment is committed below.
                    fragmentManager.executePendingTransactions() ;
                }catch(Exception e){
                    e.printStackTrace() ;
                }
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragmentHome = new HomeFragment() ;
        transaction.add(R.id.fragment_content_main, fragmentHome);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    
    public static MainUI getInstance(){
        return instance ;
    }

    /**
     * Posts the deep link's parameters to /app/autoLogin.do off the main thread; on success it
     * stores the token and account, then opens the returned jumpPage in ChildUI or returns to the
     * home tab.
     */
    class AutoLoginTask extends MyAsyncTask<Void, Void, Void> {
            private String account;
            private String urlParams ;
            private String goodsCode;
            private Map<String,Object> data ;
            private String flagId ;
            
                
            public AutoLoginTask(String urlParams){
                this.urlParams = urlParams ;
            }
            
            /**
             * Only this constructor sets data, the map doInBackground posts; the account comes
             * from the mobile parameter and is saved as LAST_LOGIN_ACCOUNT on success.
             */
            public AutoLoginTask(Map data){
                this.data = data ;
                this.account = (String) data.get("mobile") ;
            }

            public AutoLoginTask(String account ,String goodsCode,String flagId){
                this.account = account ;
                this.goodsCode = goodsCode ;
                this.flagId = flagId ;
            }
            
            @Override
            protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    MainUI.this.dismissCustomDialog();
                    // result is the response stored through setResult in doInBackground; a failed
                    // status shows the base class's message instead.
                    if (isOk() && result != null) {
                            try {
                                    JSONObject jobj = result.getJSONObject("data");
                                    if (jobj != null) {
                                            String token = jobj.getString("token");
                                            String jumpPage = jobj.getString("jumpPage") ;
                                            
                                            SharedPreferencesUtil.putString("USER_APP_TOKEN", token);
                                            SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT",account) ;
                                            // Example: jumpPage "/shop/detail.do" opens ChildUI at
                                            // the host plus that path, while a blank value or one
                                            // containing "index.do" selects tab 1, which does
                                            // nothing if tab 1 is already current.
                                            if(StringUtils.isNotBlank(jumpPage) && !jumpPage.contains("index.do")){
                                                Intent intent = new Intent(MainUI.this, ChildUI.class);  
                                                intent.putExtra("url", Net.getHost() + jumpPage); 
                                                MainUI.this.startActivity(intent); 
                                            }else{
                                                MainUI.this.setSelectItem(1, null) ;
                                            }
                                    }
                            } catch (Exception e) {
                                    MainUI.this.showToastMsg("操作失败!" + result.toJSONString());
                            }
                    } else {
                            MainUI.this.showToastMsg(getMsg());
                    }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread; the parsed response is handed to the base class so
                // onPostExecute can read it on the UI thread.
                JSONObject result = HttpPostClient.sendReqJson(Net.getHost() + "/app/autoLogin.do", data);
                setResult(result);
                return null;
            }

    }
}
