/*
 * Drives the login screen through its refusals, the verify-code button and its link buttons. Each
 * test first asks the application to open LoginV2UI. The helpers type into fields, click and then
 * run the main looper. Replies such as an unknown account or a wrong password arrive
 * asynchronously, so toasts and started activities are awaited with waitFor rather than asserted
 * straight after the click.
 */
package com.torrito.zyybd;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torrito.zyybd.net.Net;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.LoginV2UI;
import com.torrito.zyybd.ui.MainUI;
import com.torrito.zyybd.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    private LoginV2UI ui;

    @Before
    public void open() {
        // toLogin(false) starts LoginV2UI, and openNext hands that started screen back as a
        // running activity for the test to drive.
        WsApplication.getInstance().toLogin(false);
        ui = openNext(LoginV2UI.class);
    }

    private void type(int id, String text) {
        ((EditText) ui.findViewById(id)).setText(text);
    }

    private void click(int id) {
        ui.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toastAfter(int id, String msg) throws Exception {
        click(id);
        // Waiting rather than asserting at once also covers refusals that come only after a
        // network reply.
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void incompleteFormIsRefused() throws Exception {
        // The checks follow the form order: agreement, then account, password and verify code.
        // Each fix moves the refusal on to the next missing item.
        toastAfter(R.id.login_btn, "请勾选协议!");
        ((RadioButton) ui.findViewById(R.id.agreement_rb)).setChecked(true);
        toastAfter(R.id.login_btn, "请输入账号!");
        type(R.id.user_et, "13800000001");
        toastAfter(R.id.login_btn, "请输入密码!");
        type(R.id.password_et, "secret1");
        toastAfter(R.id.login_btn, "请输入验证码!");
    }

    @Test
    public void codeButtonPostsAndCountsDown() throws Exception {
        Button verify = ui.findViewById(R.id.verify_btn);
        type(R.id.user_et, "13899999999");
        // An unknown account is refused by toast and leaves the button enabled, so no countdown
        // has started.
        toastAfter(R.id.verify_btn, "账号不存在");
        assertTrue(verify.isEnabled());
        type(R.id.user_et, "13800000002");
        click(R.id.verify_btn);
        // A known account disables the button once the code request succeeds. The label starts at
        // 60 seconds, and the account is already stored as the last login account before any
        // login.
        waitFor(() -> !verify.isEnabled());
        assertEquals("60秒", verify.getText().toString());
        assertEquals("13800000002", SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", ""));
        // 61 seconds of looper time runs past the 60-second countdown, after which the button is
        // enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verify.isEnabled());
        assertEquals(ui.getString(R.string.get_verify), verify.getText().toString());
    }

    @Test
    public void loginShowsRefusalThenStoresTokenAndOpensMain() throws Exception {
        ((RadioButton) ui.findViewById(R.id.agreement_rb)).setChecked(true);
        type(R.id.user_et, "13800000001");
        click(R.id.verify_btn);
        // The code request must have finished, shown by the disabled button, before login is
        // tried.
        waitFor(() -> !ui.findViewById(R.id.verify_btn).isEnabled());
        type(R.id.password_et, "wrong");
        type(R.id.verify_et, "8888");
        toastAfter(R.id.login_btn, "账号或密码错误");
        type(R.id.password_et, "secret1");
        click(R.id.login_btn);
        // A successful login is asynchronous, so the test waits for a started activity before
        // checking that it is MainUI.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainUI.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The token is stored as 32 lowercase hex characters, and the login screen finishes itself
        // after starting MainUI.
        assertTrue(SharedPreferencesUtil.getString("USER_APP_TOKEN", "").matches("[0-9a-f]{32}"));
        assertEquals("13800000001", SharedPreferencesUtil.getString("LAST_LOGIN_ACCOUNT", ""));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void linksOpenTheirPagesInChildUI() {
        // ids and urls are parallel arrays: the link button at index i must start ChildUI with
        // urls[i] in its "url" extra.
        int[] ids = {R.id.register_btn, R.id.forgetaccount_btn, R.id.bind_phone_btn, R.id.user_agreement_tv, R.id.user_privacy_tv};
        String[] urls = {Net.getRegisterUrl(), Net.getForgetAccountUrl(), Net.getBindPhoneUrl(), Net.getUserAgreementUrl(), Net.getUserPrivacyUrl()};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity started by its own click.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ChildUI.class.getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
    }
}
