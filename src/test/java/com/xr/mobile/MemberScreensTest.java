/*
 * Drives two screens of a logged-in member against the stub servers. The privacy test toggles
 * whether others can see the member through a two-item list dialog, and waits for the value after
 * each pick; without a network the change stops at a toast. The flea-market test checks the
 * screen's validation order, supplies a picked and cropped image and four edited fields, and waits
 * for the upload to finish the screen with RESULT_OK. Helpers pick list items, press the confirm
 * button and fill edit dialogs.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xr.mobile.activity.FellowConfigActivity;
import com.xr.mobile.activity.FleaMarketAddActivity;
import com.xr.mobile.university.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens of a logged-in member: privacy setting and flea-market listing. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest extends AppTestSupport {

    /**
     * Clicks one item of the newest list dialog and idles the looper so the click's handlers run
     * before the test goes on.
     */
    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both screens confirm through the view with id base_right.
     */
    private static void rightButton(Activity activity) {
        ((View) activity.findViewById(R.id.base_right)).performClick();
    }

    @Test
    public void privacySettingChangesOnServer() throws Exception {
        loginAs("13800000001", "123456");
        FellowConfigActivity config = Robolectric.setupActivity(FellowConfigActivity.class);
        View canSee = config.findViewById(R.id.userinfo_can_see);
        // The starting value arrives from the server after login, so the test waits for it before
        // changing it.
        awaitText(canSee, "是");
        ((View) canSee.getParent()).performClick();
        pick(0);
        awaitText(canSee, "否");
        // The row's click handler also accepts a direct call with a null view; item 1 restores 是.
        config.edit_can_see(null);
        pick(1);
        awaitText(canSee, "是");

        // Confirming sets RESULT_OK and finishes the screen.
        rightButton(config);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }

    @Test
    public void privacySettingNeedsNetwork() throws Exception {
        FellowConfigActivity config = Robolectric.setupActivity(FellowConfigActivity.class);
        // With no active network the pick is refused on the device and the toast appears at once,
        // so no wait is needed.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        config.edit_can_see(null);
        pick(1);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a row, types into the EditText its dialog shows, presses the positive button and
     * idles so the row updates.
     */
    private static void edit(Activity activity, int row, String text) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fleaMarketListingIsUploadedAndSaved() throws Exception {
        loginAs("13800000001", "123456");
        final FleaMarketAddActivity add = Robolectric.setupActivity(FleaMarketAddActivity.class);
        // Validation starts with the image, so an empty form first asks for a picture.
        rightButton(add);
        assertEquals("请上传产品图片", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.lp_image_layout).performClick();
        // Item 1 of the photo menu picks from the gallery, and the picked image then leads to a
        // crop request.
        pick(1);
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop returns a 200×200 bitmap in the data extra, and the screen fills its image
        // field only after handling it, hence the polling through reflection.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(add, "image") != null;
            }
        });
        rightButton(add);
        // With an image present, validation moves on to the name.
        assertEquals("请填写产品名称", ShadowToast.getTextOfLatestToast());

        edit(add, R.id.lp_name_lay, "二手自行车");
        edit(add, R.id.lp_price_lay, "120");
        edit(add, R.id.lp_memo_lay, "九成新");
        edit(add, R.id.lp_mobile_lay, "13800000001");
        // The price row appends 元 to the typed amount, so 120 shows as 120元.
        assertEquals("120元", ((TextView) add.findViewById(R.id.lp_price)).getText().toString());
        rightButton(add);
        // The upload is not finished when the click returns; the screen finishes with RESULT_OK
        // once it is.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
