/*
 * Shared base for the Robolectric tests: starts the stub servers once per test class, then offers
 * helpers that drive screens and poll the main looper until background requests have delivered
 * their results. Tests call login or loginAs to get past the login screen, then use awaitToast,
 * awaitText or awaitStarted to wait for the effects. screenText flattens a view tree into text for
 * comparisons. Every waiting helper goes through await, so they all share its 15-second limit.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xr.mobile.activity.LoginActivity;
import com.xr.mobile.activity.MainActivity;
import com.xr.mobile.university.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Starts the stub servers and waits for the app's background requests to come back. */
public abstract class AppTestSupport {

    /**
     * Runs once before the tests of each subclass, so the servers are up before any activity sends
     * its first request.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after a failed check, so a condition that holds on the
        // first pass returns at once; each retry idles the looper and then sleeps 20 ms, giving
        // roughly 750 tries.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs queued main-thread work, such as results posted from background threads;
            // without it the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void awaitText(final View view, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) view).getText().toString());
            }
        });
    }

    protected static Intent awaitStarted(final Activity activity, Class<?> target) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back, since it can only
        // capture final locals.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so an intent with no
                // component is consumed and skipped, and the next one is checked on a later pass.
                started[0] = shadowOf(activity).getNextStartedActivity();
                // a permission request is the system's screen, not one of the app's
                return started[0] != null && started[0].getComponent() != null;
            }
        });
        // Fails if the first app screen opened is not the expected class; it does not wait for
        // another.
        assertEquals(target.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and answers the screen it opened. */
    protected static LoginActivity login(String username, String password) throws Exception {
        // Both permissions are granted first so the login does not stop on a permission request;
        // LoginTest.loginWaitsForPhonePermission covers the ungranted path.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_et_username, username);
        type(login, R.id.login_et_pass, password);
        // The login result arrives later, so the caller must wait for it with awaitStarted or
        // awaitToast.
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    protected static void loginAs(String username, String password) throws Exception {
        awaitStarted(login(username, password), MainActivity.class);
    }

    /** The texts a screen shows, in order. */
    protected static String screenText(View view) {
        // A hidden or gone view contributes nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView shows its hint in brackets; for example, an empty field with hint
            // "Password" gives "[Password]\n". Children of a TextView, if any, are not visited.
            return (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]") + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the text follows the layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
