/*
 * Tests the campus Wi-Fi tab of the main screen against the stub check service and portal. Before
 * each test the static online state in URLs is reset and Wi-Fi is given a loopback address. netTab
 * then sets the SIM, logs in, opens the main screen, dismisses the update offer and selects the
 * tab. The ways of going online (phone SIM, account and password, QR code for a PC) each pass an
 * explanation dialog that choose confirms before the portal screen opens. Other tests cover the
 * SIM's Wi-Fi password, a missing address, a missing SIM, the receiver's lifetime and the help
 * page.
 */
package com.xr.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xr.mobile.activity.MainActivity;
import com.xr.mobile.activity.MipcaActivityCapture;
import com.xr.mobile.activity.NetLoginOrOutActivity;
import com.xr.mobile.activity.ProcessDescBreakdownActivity;
import com.xr.mobile.university.R;
import com.xr.mobile.util.http.URLs;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The campus Wi-Fi tab, against the stub check service and portal. */
@RunWith(RobolectricTestRunner.class)
public class NetFragmentTest extends AppTestSupport {

    /**
     * A SIM serial that the stub server knows; an unknown serial gets no password, as
     * useStepsShowWifiPasswordOfTheSim shows.
     */
    private static final String BOUND_SIM = "89860012345678901234";
    /**
     * Kept so wifiReceiverGoesWithTheScreen can destroy the same activity that netTab created.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void offline() throws Exception {
        // These fields are static, so each test resets them rather than inherit another test's
        // values.
        URLs.NET = false;
        URLs.ZHANGHAO = null;
        // A loopback address gives the device an IP, so the phone way does not stop for lack of
        // one; phoneWithoutIpAsksToRestart removes it.
        onWifi(new byte[]{127, 0, 0, 1});
    }

    /** Wi-Fi on, with the given address (null: none yet). */
    private static void onWifi(byte[] ipAddress) throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address is set through reflection by calling the setInetAddress method; a null
        // address means none has been assigned.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ReflectionHelpers.ClassParameter.from(
                InetAddress.class, ipAddress == null ? null : InetAddress.getByAddress(ipAddress)));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Logs in, opens the main screen with the given SIM (null: none) and goes to the Wi-Fi tab. */
    private MainActivity netTab(String simSerial) throws Exception {
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // A null serial also marks the SIM as absent, which withoutSimEachWayAsksForIt relies on.
        sim.setSimState(simSerial == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        sim.setSimSerialNumber(simSerial);
        // The camera permission lets the QR scanner open its camera in scannedQrCodeLetsPcOnline.
        grant(Manifest.permission.CAMERA);
        Intent opened = awaitStarted(login("13800000001", "123456"), MainActivity.class);
        // The main screen is built from the intent that login started, so it gets that intent's
        // extras.
        screen = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity main = screen.get();
        // the update offer; the login's progress dialogs come before it
        await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // The update offer is told apart from earlier dialogs by its btn_cancel view.
                return latest != null && latest.findViewById(R.id.btn_cancel) != null;
            }
        });
        // The offer is dismissed so it does not cover the tabs; radio button 1 is the Wi-Fi tab.
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).getChildAt(1).performClick();
        return main;
    }

    /** Clicks a way of going online and confirms its explanation. */
    private static void choose(Activity main, int way, boolean notAgain) {
        main.findViewById(way).performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        ((CheckBox) explanation.findViewById(R.id.ckbox_not_show)).setChecked(notAgain);
        // btn_qr confirms the explanation, and idling lets the chosen way start its work.
        explanation.findViewById(R.id.btn_qr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetLoginOrOutActivity portalLogin(Activity main, String expected) throws Exception {
        // Each successful way opens NetLoginOrOutActivity, which is built from that intent so it
        // sees its extras; show_tv then holds the portal's reply.
        Intent intent = awaitStarted(main, NetLoginOrOutActivity.class);
        NetLoginOrOutActivity net = Robolectric.buildActivity(NetLoginOrOutActivity.class, intent).setup().get();
        awaitText(net.findViewById(R.id.show_tv), expected);
        return net;
    }

    @Test
    public void phoneSimLogsInAndOut() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        choose(main, R.id.phone_btn, true);
        NetLoginOrOutActivity net = portalLogin(main, "[auth00]连接成功");
        // Ticking the not-show-again box stores 1 under shouj_sw_pop, and a successful login
        // stores the account, the phone number prefixed with w, under ZHANGHAO.
        assertEquals(1, main.getSharedPreferences("HuBeiZhangDa", 0).getInt("shouj_sw_pop", 0));
        assertEquals("w13800000001", main.getSharedPreferences("HuBeiZhangDa", 0).getString("ZHANGHAO", null));

        // Logging out reports in both show_tv and a toast; logging in again afterwards is refused
        // with the invalid-key message.
        net.findViewById(R.id.wifi_out_btn).performClick();
        awaitText(net.findViewById(R.id.show_tv), "退出成功");
        awaitToast("退出成功");
        net.findViewById(R.id.wifi_login_btn).performClick();
        awaitText(net.findViewById(R.id.show_tv), "认证密钥无效，请重新获取");
    }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        // Left unticked, the explanation is followed by the account form dialog.
        choose(main, R.id.wifi_btn, false);
        Dialog form = ShadowDialog.getLatestDialog();
        // Empty fields are refused with a toast before any request is sent.
        form.findViewById(R.id.btn_qr).performClick();
        awaitToast("请输入账号密码");
        ((TextView) form.findViewById(R.id.edit_phone)).setText("w13900000009");
        ((TextView) form.findViewById(R.id.edit_pwd)).setText("wrong");
        form.findViewById(R.id.btn_qr).performClick();
        // A wrong password still opens the portal screen, which shows the portal's error.
        portalLogin(main, "账号或密码错误");

        choose(main, R.id.wifi_btn, false);
        form = ShadowDialog.getLatestDialog();
        // The form keeps the account from the previous attempt.
        assertEquals("w13900000009", ((TextView) form.findViewById(R.id.edit_phone)).getText().toString());
        ((TextView) form.findViewById(R.id.edit_pwd)).setText("wifi009");
        form.findViewById(R.id.btn_qr).performClick();
        portalLogin(main, "[auth00]连接成功");
    }

    @Test
    public void scannedQrCodeLetsPcOnline() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        choose(main, R.id.pc_btn, false);
        Intent scan = awaitStarted(main, MipcaActivityCapture.class);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR text is the check-service address, then $$, then a session id, and the capture
        // screen returns it as its result.
        BitMatrix code = new QRCodeWriter().encode(URLs.CHECK_SERVICE + "$$pc-session-1",
                BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame holds width×height luma bytes plus half as many chroma bytes; for
        // example, a 640×480 preview gives 307200 luma bytes in a 460800-byte frame. Only the luma
        // plane is filled, 0 for dark modules and 255 for light ones.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivering the frame decodes the code and sets RESULT_OK before the call returns, so no
        // wait is needed.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The main screen receives the scanned text, and the server reply is shown as a toast
        // naming the member's account.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        awaitToast("设备已用账号w13800000001上网");

        // A code that does not start with the check-service address is refused on the device with
        // an immediate toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.org/consent$$pc-session-2"));
        assertEquals("二维码内容不正确!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useStepsShowWifiPasswordOfTheSim() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        // The password comes from the server, so the test waits for a dialog whose pop_text shows
        // it.
        main.findViewById(R.id.Usesteps_tv).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_text);
                return text != null && "wifi001".equals(text.getText().toString());
            }
        });

        // A second netTab with an unknown serial logs in again and opens a new main screen; that
        // SIM gets no password.
        netTab("8986000000").findViewById(R.id.Usesteps_tv).performClick();
        awaitToast("密码获取失败!");
    }

    @Test
    public void phoneWithoutIpAsksToRestart() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        // Removing the address after the tab has opened makes the phone way stop at once with a
        // toast.
        onWifi(null);
        main.findViewById(R.id.phone_btn).performClick();
        assertEquals("未获取到ip,请重新启动app!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiReceiverGoesWithTheScreen() throws Exception {
        netTab(BOUND_SIM);
        // Opening the tab registers exactly one receiver with the application, and destroying the
        // screen unregisters it.
        assertEquals(1, shadowOf(app()).getRegisteredReceivers().size());
        screen.destroy();
        assertEquals(0, shadowOf(app()).getRegisteredReceivers().size());
    }

    @Test
    public void withoutSimEachWayAsksForIt() throws Exception {
        MainActivity main = netTab(null);
        // Both the password request and the pad way check for a SIM first and stop with the same
        // toast.
        main.findViewById(R.id.Usesteps_tv).performClick();
        awaitToast("请检查Sim卡是否安装好！");
        choose(main, R.id.pad_btn, false);
        awaitToast("请检查Sim卡是否安装好！");
    }

    @Test
    public void commonProblemsOpenTheirPage() throws Exception {
        MainActivity main = netTab(BOUND_SIM);
        main.findViewById(R.id.Commonproblem_tv).performClick();
        Intent intent = awaitStarted(main, ProcessDescBreakdownActivity.class);
        Activity page = Robolectric.buildActivity(ProcessDescBreakdownActivity.class, intent).setup().get();
        // The window's text starts with the title bar's back and title texts, then the first
        // numbered item.
        assertTrue(screenText(page.getWindow().getDecorView()).startsWith("返回\n常见问题\n1. "));
    }
}
