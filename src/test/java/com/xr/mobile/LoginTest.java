/*
 * Checks the login screen against the stub API server. The right password opens the main screen,
 * shows the success toast and stores the mobile number under user.mobile. A wrong password shows
 * the server's message and opens nothing. Without the phone-state permission, submitting first
 * asks for it and continues once it is granted.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.xr.mobile.activity.LoginActivity;
import com.xr.mobile.activity.MainActivity;
import com.xr.mobile.university.R;
import com.xr.mobile.util.ToolProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void rightPasswordOpensMainScreenAndSavesMember() throws Exception {
        LoginActivity login = login("13800000001", "123456");
        awaitStarted(login, MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", ToolProperties.get("user.mobile"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = login("13800000001", "wrong");
        awaitToast("用户名或密码错误");
        // Once the error toast has appeared the request is finished, so no started activity means
        // the screen stayed.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWaitsForPhonePermission() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_et_username, "13800000001");
        type(login, R.id.login_et_pass, "123456");
        login.findViewById(R.id.login_submit).performClick();
        // No permissions were granted in this test, so the click stops at a permission request
        // instead of sending the login.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.READ_PHONE_STATE);
        // The shadow does not call back by itself, so the test delivers the grant result to the
        // activity directly.
        login.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitStarted(login, MainActivity.class);
    }
}
