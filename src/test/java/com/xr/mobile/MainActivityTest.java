/*
 * Exercises the main screen. It covers tab switching and the push flag that selects the third
 * page, and the update offer, which starts UpdateService and then an install of the downloaded
 * package. It also covers the back button, which first warns with a toast and later asks for
 * confirmation before finishing. Pages are compared by the text screenText reads from the tab
 * content view.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xr.mobile.activity.MainActivity;
import com.xr.mobile.university.R;
import com.xr.mobile.util.UpdateService;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /** The text of the tab page that shows. */
    private static String shownPage(MainActivity main) {
        // trim drops the trailing newline that screenText adds after each text.
        return screenText(main.findViewById(R.id.tab_content)).trim();
    }

    @Test
    public void tabsSwitchPagesAndFlagOpensThirdTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("首页", shownPage(main));
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
        // Children are indexed from 0, so index 3 is the fourth button; its page reads 个人中心.
        tabs.getChildAt(3).performClick();
        assertEquals("个人中心", shownPage(main));
        tabs.getChildAt(0).performClick();
        assertEquals("首页", shownPage(main));

        // newIntent delivers the intent to the running activity, as on a relaunch; a flag extra of
        // "push" switches to the 积分 page without a click.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("flag", "push"));
        assertEquals("积分", shownPage(main));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // The storage permission is granted first, because the test expects the downloaded package
        // in external storage.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        // The offer appears only after the version check comes back, so the test waits for any
        // dialog.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("有新版本，是否更新", ((TextView) offer.findViewById(R.id.pop_text)).getText().toString());
        // Confirming the offer starts the download service rather than a screen.
        offer.findViewById(R.id.btn_qr).performClick();

        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the service from the
        // captured intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The install screen is started only once the download has finished, so the test polls for
        // it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(app()).getNextStartedActivity();
                return install[0] != null;
            }
        });
        // The install intent must carry the Android package MIME type and the path of a non-empty
        // file in external storage.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "HBZD.apk");
        assertEquals(apk.getPath(), install[0].getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void backTwiceAsksBeforeLeaving() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first back press only warns.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The second press shows the confirmation; the negative button keeps the activity, and
        // idling lets the click's work run before the check.
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The positive button of the latest confirmation finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
