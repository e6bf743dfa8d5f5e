/*
 * Covers registering and resetting a password, which share one flow. A first screen takes the
 * mobile number and an SMS code, then FindPassTwoActivity takes the new password and returns to
 * login, after which logging in with it must succeed. setPassword walks that flow from a link on
 * the login screen, reading the code that the stub API server issued. Two more tests check
 * validation on the device before any request, and the server's refusals for a taken number or a
 * wrong code.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.xr.mobile.activity.FindPassActivity;
import com.xr.mobile.activity.FindPassTwoActivity;
import com.xr.mobile.activity.LoginActivity;
import com.xr.mobile.activity.RegisterActivity;
import com.xr.mobile.university.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Register and reset password: SMS code, then FindPassTwoActivity sets the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestSupport {

    /** From the login screen's link to the login with the password set. */
    private void setPassword(int link, Class<? extends Activity> screen, String phone, String password) throws Exception {
        // Granted so the final login does not stop on a permission request.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(link).performClick();
        Intent opened = awaitStarted(login, screen);
        // Each screen is built from the intent the previous one started, because Robolectric does
        // not launch it; both first screens use the same view ids.
        Activity first = Robolectric.buildActivity(screen, opened).setup().get();
        type(first, R.id.register_et_mobile, phone);
        first.findViewById(R.id.register_btn_vcode).performClick();
        awaitToast("发送成功");
        // ApiServer.sms gives the code the stub server issued for this number, so it is read only
        // after the send has succeeded.
        type(first, R.id.register_et_vcode, ApiServer.sms(phone));
        first.findViewById(R.id.register_submit).performClick();
        Intent next = awaitStarted(first, FindPassTwoActivity.class);
        // The number is passed to the second screen in the phone extra.
        assertEquals(phone, next.getStringExtra("phone"));

        Activity second = Robolectric.buildActivity(FindPassTwoActivity.class, next).setup().get();
        type(second, R.id.register_et_pass, password);
        second.findViewById(R.id.register_submit).performClick();
        awaitStarted(second, LoginActivity.class);
        // Logging in with the new password shows that the server stored it.
        loginAs(phone, password);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        setPassword(R.id.login_register, RegisterActivity.class, "13700000077", "newpass");
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        setPassword(R.id.login_forget, FindPassActivity.class, "13800000002", "reset88");
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() throws Exception {
        FindPassActivity screen = Robolectric.setupActivity(FindPassActivity.class);
        // Five digits fail the number check, and the toast appears at once without any request.
        type(screen, R.id.register_et_mobile, "12345");
        screen.get_vcode(null);
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        // Three digits fail the code-length check in the same way.
        type(screen, R.id.register_et_vcode, "123");
        screen.btn_register_submit(null);
        assertEquals("验证码长度不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeOrTakenNumberShowsServerMessage() throws Exception {
        RegisterActivity screen = Robolectric.setupActivity(RegisterActivity.class);
        type(screen, R.id.register_et_mobile, "13800000001");
        // This number is already registered, so the server refuses to send a code; the code 000000
        // is then rejected and no screen opens.
        screen.get_vcode(null);
        awaitToast("该手机号已注册");
        type(screen, R.id.register_et_vcode, "000000");
        screen.btn_register_submit(null);
        awaitToast("验证码错误");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
