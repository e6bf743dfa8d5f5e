/*
 * Resolves the manifest's launcher intent and checks that it names LoginActivity and that the
 * application object is CustomApplication. It then starts that activity, prints its visible text
 * and checks it for the login, forgotten-password and register texts.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xr.mobile.activity.LoginActivity;
import com.xr.mobile.application.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: the launcher activity of the manifest, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestSupport {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        assertTrue(app() instanceof CustomApplication);

        // Built from the launcher intent so the activity receives the intent Android would pass
        // it.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        String shown = screenText(screen.getWindow().getDecorView());
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + shown);
        // The whole screen text is the assertion message, so a failure shows what was displayed.
        assertTrue(shown, shown.contains("登录") && shown.contains("忘记密码") && shown.contains("注册"));
    }
}
