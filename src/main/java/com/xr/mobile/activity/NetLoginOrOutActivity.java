/*
 * Logs the device in to and out of the network portal at URLs.HTTP + URLs.Portal. onCreate copies
 * clientip, Keys, zhanghao and password from the launching intent into static fields and the
 * static member, then either shows the connected text or posts a login at once. Login runs the
 * keys value and the password through AESByKey.encrypt and byte2hex and posts them with code 8. An
 * auth00 reply sets URLs.NET, stores the account in URLs.ZHANGHAO and in preferences, and marks
 * member as connected. Logout sends code 6, and its reply clears that state and sends message 1 to
 * mhandler, which updates the text and button.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xr.mobile.entity.Member;
import com.xr.mobile.university.R;
import com.xr.mobile.util.AESByKey;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetLoginOrOutActivity extends Activity implements View.OnClickListener {

    private static Map<String, Object> params = null;


    private static String pwd;

    /**
     * The static views are set in onCreate and written by the static callbacks and by mhandler, so
     * those must not run before an instance has been created.
     */
    private static TextView tv;
    private static Button wifi_out_btn;
    public static String keys;

    // 用户
    public static Member member = new Member();
    // clientip
    public static String clientip;


    /**
     * Static handle to the HuBeiZhangDa preferences; the login and logout callbacks write ZHANGHAO
     * through it.
     */
    protected static SharedPreferences sp;

    public static String zhanghao;

    public static String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("HuBeiZhangDa", Activity.MODE_PRIVATE);
        setContentView(R.layout.fragment_net);
        // type defaults to 0 when the extra is missing, and 0 always leads to a fresh login
        // request.
        int type = getIntent().getIntExtra("type", 0);
        clientip = getIntent().getStringExtra("clientip");
        System.err.println("---clientip-net--->>>" + clientip);
        keys = getIntent().getStringExtra("Keys");
        zhanghao = getIntent().getStringExtra("zhanghao");
        password = getIntent().getStringExtra("password");
        findViewById(R.id.wifi_login_btn).setOnClickListener(this);
        wifi_out_btn = (Button) findViewById(R.id.wifi_out_btn);
        wifi_out_btn.setOnClickListener(this);


        tv = (TextView) findViewById(R.id.show_tv);
        member.setClientIp(clientip);
        member.setZhangHao(zhanghao);
        member.setMiMa(password);
        // getIsOrNot can return null, so it is checked before unboxing. Because member is static,
        // the flag set by an earlier successful login survives, and type 1 then only shows the
        // connected text.
        if (member.getIsOrNot() != null && member.getIsOrNot() && type == 1) {
            tv.setText("已连接");
        } else {
            User_Login_In(this, clientip, keys, zhanghao, password);
        }
    }

    // 密匙
    private byte[] BYTES = new byte[]{};

    /**
     * sKey1 encrypts the keys value and sKey2 encrypts the password in User_Login_In.
     */
    private static String sKey1 = "KEY1_PLACEHOLDER";

    private static String sKey2 = "KEY2_PLACEHOLDER";

    private static String key;

    private static Dialog myDialog;

    /**
     * 登录
     */
    public static void User_Login_In(final Context context, String clientip, String keys, final String username, String password) {
        // If either encryption throws, the trace is printed and key and pwd keep the values of the
        // previous call (null on the first call), and the request is still posted.
        try {
            key = AESByKey.byte2hex(AESByKey.encrypt(keys, sKey1));
            pwd = AESByKey.byte2hex(AESByKey.encrypt(password, sKey2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        myDialog = MMAlert.loading(context, "正在登录...");
        params = new HashMap<String, Object>();
        // The same portal URL serves logout with code 6, so this code field tells the two requests
        // apart.
        params.put("code", "8");
        params.put("username", username);
        params.put("clientip", clientip);
        params.put("clientType", "android");
        params.put("password", pwd);
        params.put("key", key);
        System.out.println("----------------------");
        System.out.println(params.keySet());
        HttpDataHelper.post2String(context, myDialog, URLs.HTTP + URLs.Portal, params, new HttpCallBack() {

            @Override
            public void callback(String string) {
                // 返回格式：结果码#信息
                String[] parts = string.split("\\#");
                // The reply is split on '#': auth00#ok gives auth00 and ok, while a reply without
                // '#' gives a single part.
                System.err.println("---text---" + parts[0]);
                if (parts[0].equals("auth00")) {
                    URLs.NET = true;

                    URLs.ZHANGHAO = member.getZhangHao();
                    sp.edit().putString("ZHANGHAO",
                            member.getZhangHao()).commit();
                    tv.setText("[" + parts[0] + "]连接成功");
                    member.setIsOrNot(true);
                } else {

                    // On failure the text after the first '#' is shown when present, e.g.
                    // err01#busy shows busy; otherwise the whole first part is shown.
                    tv.setText(parts.length > 1 ? parts[1] : parts[0]);

                }

            }

            @Override
            public void callback(JSONObject jsonObject) {
            }

            @Override
            public void callback(byte[] bytes) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.wifi_login_btn:
                User_Login_In(this, clientip, keys, zhanghao, password);
                break;
            case R.id.wifi_out_btn:
                // With no logged-in state (the flag was never set, or URLs.NET is false) the
                // button just closes the screen. A false flag while URLs.NET is still true still
                // sends a logout.
                if (member.getIsOrNot() == null || !URLs.NET) {
                    finish();
                } else {
                    try {
                        User_Login_Out(this, clientip, zhanghao);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * 退出登录
     */
    public static void User_Login_Out(final Context context, String clientip,
                                      String username) {
        // Logout sends only code, username and client IP, with no password or key.
        myDialog = MMAlert.loading(context, "正在退出登录...");
        params = new HashMap<String, Object>();
        params.put("code", "6");
        params.put("username", username);
        params.put("clientip", clientip);
        try {
            HttpDataHelper.getJson2String(context, myDialog,
                    URLs.HTTP + URLs.Portal, params, new HttpCallBack() {

                        @Override
                        public void callback(String string) {

                            // The dialog is dismissed explicitly here, before the state is
                            // cleared.
                            myDialog.dismiss();
                            member.setIsOrNot(false);
                            URLs.NET = false;
                            URLs.ZHANGHAO = null;
                            // The stored account is set to an empty string rather than removed.
                            sp.edit().putString("ZHANGHAO", "").commit();

                            // The UI text is changed through mhandler with message 1 rather than
                            // directly in this callback.
                            mhandler.sendEmptyMessage(1);

                            UIHelper.ToastMessage(context, string);

                        }

                        @Override
                        public void callback(JSONObject jsonObject) {

                        }

                        @Override
                        public void callback(byte[] bytes) {

                        }
                    });
        } catch (Exception ex) {
            UIHelper.ToastMessage(context, "退出登录发生异常：" + ex.toString());
        }
    }

    private static Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv.setText("退出成功");
                // Once the button text changes, URLs.NET is already false, so the next press of
                // this button finishes the screen.
                wifi_out_btn.setText("返回");

            } else {
                // Any other message code clears the status text.
                tv.setText("");
            }
        }
    };
    private static Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Sends the same message 1 that a completed logout sends.
            mhandler.sendEmptyMessage(1);
        }
    };
}
