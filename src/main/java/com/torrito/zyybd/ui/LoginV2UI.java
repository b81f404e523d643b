/*
 * Runs a login screen where the user enters an account, a password and a verification code, and
 * can ask the server to send that code. onCreate calls initViews, initText and initEvent in that
 * order, because initText and the click handlers read the EditText fields that initViews assigns.
 * Login and code requests run as background tasks: each shows a blocking dialog, posts form fields
 * to the server and handles the reply on the UI thread. Both tasks save the account under
 * LAST_LOGIN_ACCOUNT on success, and initText reads it back; a successful login also saves
 * USER_APP_TOKEN and moves on to MainUI.
 */
package com.torrito.zyybd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.R;
import com.torrito.zyybd.net.HttpPostClient;
import com.torrito.zyybd.net.MyAsyncTask;
import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.base.BaseUI;
import com.torrito.zyybd.ui.base.CountDownButton;
import com.torrito.zyybd.util.DeviceUtils;
import com.torrito.zyybd.util.SharedPreferencesUtil;
import com.torrito.zyybd.util.StringUtils;
import com.torrito.zyybd.util.ToastUtil;

import java.util.Random;

public class LoginV2UI extends BaseUI {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * other code can reach the screen that is live.
     */
    public static LoginV2UI instance;
    private EditText userEt, pwdEt, verifyEt;
    private RadioButton agreementRb;
    /**
     * Assigned in initEvent, not initViews; onDestroy and SendVerifyTask call it without a null
     * check, so initEvent must have run first.
     */
    CountDownButton countDownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v2);
        instance = this;

        initViews();
        initText();
        initEvent();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Prefills the account again and refocuses the password field whenever another activity
        // returns a result here.
        initText();
    }

    public void initEvent() {
        // Each link handler opens ChildUI and passes the page to load as the "url" extra.
        findViewById(R.id.user_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginV2UI.this, ChildUI.class);
                intent.putExtra("url", Net.getUserAgreementUrl());
                startActivity(intent);
            }
        });
        findViewById(R.id.user_privacy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginV2UI.this, ChildUI.class);
                intent.putExtra("url", Net.getUserPrivacyUrl());
                startActivity(intent);
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement is checked before any field, then account, password and code in
                // turn, so only the first problem found is shown as a toast.
                if (!agreementRb.isChecked()) {
                    ToastUtil.show("请勾选协议!");
                    return;
                }
                String account = userEt.getText().toString();
                String password = pwdEt.getText().toString();
                String verifyCode = verifyEt.getText().toString();
                if (StringUtils.isBlank(account)) {
                    showToastMsg("请输入账号!");
                    return;
                }
                if (StringUtils.isBlank(password)) {
                    showToastMsg("请输入密码!");
                    return;
                }
                if (StringUtils.isBlank(verifyCode)) {
                    showToastMsg("请输入验证码!");
                    return;
                }
                // The three values are passed exactly as read from the fields.
                new LoginTask(account, password, verifyCode).execute();

            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginV2UI.this, ChildUI.class);
                intent.putExtra("url", Net.getRegisterUrl());
                startActivity(intent);
            }
        });

        findViewById(R.id.forgetaccount_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginV2UI.this, ChildUI.class);
                intent.putExtra("url", Net.getForgetAccountUrl());
                startActivity(intent);
            }
        });

        findViewById(R.id.bind_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginV2UI.this, ChildUI.class);
                intent.putExtra("url", Net.getBindPhoneUrl());
                startActivity(intent);
            }
        });
        countDownButton = findViewById(R.id.verify_btn);
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made while the countdown is still running are ignored, so only one code
                // request can start per countdown.
                if (countDownButton.isFinish()) {
                    String account = userEt.getText().toString();
                    if (StringUtils.isBlank(account)) {
                        showToastMsg("请输入账号!");
                        return;
                    }
                    // The account is sent with a fixed code value and type 1; the code the user
                    // types is used only by LoginTask.
                    new SendVerifyTask(account, "8888", 1).execute();
                }
            }
        });
    }

    public void initViews() {
        userEt = findViewById(R.id.user_et);
        pwdEt = findViewById(R.id.password_et);
        verifyEt = findViewById(R.id.verify_et);
        agreementRb = findViewById(R.id.agreement_rb);
    }

    public void initText() {
        // The null checks let this run without effect if it is called before initViews has bound
        // the fields.
        if (userEt != null) {
            // The empty default leaves the account field blank when no login has been saved yet.
            String lastAccount = SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", "");
            userEt.setText(lastAccount);
        }
        if (pwdEt != null) {
            // Focus goes to the password because the account is usually prefilled already.
            pwdEt.requestFocus();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is destroyed late from clearing a newer
        // screen's reference.
        if (instance == this) {
            instance = null;
        }
        // A countdown that is still running is cancelled when the screen is destroyed.
        if (!countDownButton.isFinish()) {
            countDownButton.cancel();
        }
    }

    /**
     * Posts the credentials to the login endpoint on the host that Net.getHost picks for this
     * account, and turns the reply into a saved token plus navigation to MainUI.
     */
    class LoginTask extends MyAsyncTask<Void, Void, Void> {

        private String account;
        private String pwd;
        private String verifycode;

        public LoginTask(String account, String pwd, String verifycode) {
            this.account = account;
            this.pwd = pwd;
            this.verifycode = verifycode;
        }


        @Override
        protected Void doInBackground(Void... params) {
            String deviceid = DeviceUtils.getDeviceId();
            // nextInt(9999) yields 0 to 9998 with no zero padding, so the value may be "7" or
            // "4821".
            String pubkey = "" + new Random().nextInt(9999);
            String os = "1";
            // the entered password goes as "origpassword", "password" carries a fixed value
            setResult(HttpPostClient.sendReqJson(Net.getHost(account) + "/app/login.do", new String[]{"userid", "origpassword", "password", "deviceid", "pubkey", "os", "verifycode"}, new String[]{account, pwd, "132123123123", deviceid, pubkey, os, verifycode}));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissCustomDialog();
            // If the reply is OK but has no "data" object, nothing happens: no toast and no
            // navigation, and the screen stays as it is.
            if (this.isOk() && result != null) {
                JSONObject jsonObject = result.getJSONObject("data");
                if (jsonObject != null) {
                    SharedPreferencesUtil.putString("USER_APP_TOKEN", jsonObject.getString("token"));
                    SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", account);
                    showToastMsg("登录成功");
                    Intent intent = new Intent(LoginV2UI.this, MainUI.class);
                    // MainUI receives "step" = 1 as an extra.
                    intent.putExtra("step", 1);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from MainUI does not return to
                    // it.
                    finish();
                }
            } else {
                showToastMsg(this.getMsg());
            }
        }

    }

    /**
     * Asks the server to send a verification code for the account and starts the button countdown
     * only when the request succeeds.
     */
    class SendVerifyTask extends MyAsyncTask<Void, Void, Void> {

        private String userid;
        private String verifycode;
        private int type;

        public SendVerifyTask(String userid, String verifycode, int type) {
            this.userid = userid;
            this.verifycode = verifycode;
            this.type = type;
        }


        @Override
        protected Void doInBackground(Void... params) {
            setResult(HttpPostClient.sendReqJson(Net.getSendVerifyUrl(), new String[]{"userid", "verifycode", "type"}, new String[]{userid, verifycode, String.valueOf(type)}));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissCustomDialog();
            if (this.isOk() && result != null) {
                // The account is saved here too, so it is prefilled again even if the user leaves
                // before logging in.
                SharedPreferencesUtil.putString("LAST_LOGIN_ACCOUNT", userid);
                // Starting the countdown only after success means a failed request leaves the
                // button free to try again at once.
                countDownButton.start();
            } else {
                showToastMsg(this.getMsg());
            }
        }

    }
}
