/*
 * Runs the sign-in screen as a chain of two requests: a GET to URLs.PUBLIC_KEY returns JSON that
 * becomes a public key, RSA.encrypt encrypts the typed password with it, and a POST to
 * URLs.LOGIN_VALIDATE_HTTP sends the username and the ciphertext. The login and register buttons
 * first go through a phone-state permission check. The isLogin and isReg flags record which button
 * started that check, so onRequestPermissionsResult can resume the same action. When the login
 * reply arrives as JSON, the parsed Member is kept in the application object, MainActivity opens
 * and this screen finishes.
 */
package com.xr.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xr.mobile.application.CustomApplication;
import com.xr.mobile.entity.Member;
import com.xr.mobile.university.R;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.UmengUtil;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.rsa.MyPublicKey;
import com.xr.mobile.util.rsa.RSA;
import com.xr.mobile.util.ui.UIHelper;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Opens the same private preferences file, HuBeiZhangDa, that NetLoginOrOutActivity reads and
     * writes.
     */
    protected SharedPreferences sp;
    // 请求码
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    private EditText mUser, mPassword;
    private TextView forget, register;
    private Button loginSubmit;
    /**
     * Rebuilt from the server reply on every login attempt, and only read inside the key callback
     * right after it is set.
     */
    private PublicKey publicKey = null;

    /**
     * Points at the current loading dialog: first the key request's dialog, which is then replaced
     * by the login request's dialog.
     */
    private Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_submit).setOnClickListener(this);
        mUser = (EditText) findViewById(R.id.login_et_username);
        mPassword = (EditText) findViewById(R.id.login_et_pass);
        sp = getSharedPreferences("HuBeiZhangDa", Activity.MODE_PRIVATE);
        // Resets the Memory flag to false with a synchronous commit each time this screen is
        // created.
        sp.edit().putBoolean("Memory", false).commit();
        forget = (TextView) findViewById(R.id.login_forget);
        register = (TextView) findViewById(R.id.login_register);
        loginSubmit = (Button) findViewById(R.id.login_submit);
        register.setOnClickListener(this);
        forget.setOnClickListener(this);

        forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        forget.setText("忘记密码");
        register.setText("注册");
        // Request code 0 matches no case in onRequestPermissionsResult, so if the helper requests
        // the permission, the result goes to the default branch and is handed to the superclass.
        UmengUtil.insertDummyContactWrapper(Manifest.permission.ACCESS_COARSE_LOCATION, this, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget:// 找回密码
                startActivity(new Intent(this, FindPassActivity.class));
                break;
            case R.id.login_register:// 注册

                // The flags are set before the permission check. If the helper does not return
                // false and the flow resumes in onRequestPermissionsResult, that method then
                // starts registration rather than login.
                isReg = true;
                isLogin = false;
                if (!UmengUtil.insertDummyContactWrapper(Manifest.permission.READ_PHONE_STATE, this, REQUEST_CODE_ASK_PERMISSIONS))
                    startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_submit:
                isLogin = true;
                isReg = false;
                if (!UmengUtil.insertDummyContactWrapper(Manifest.permission.READ_PHONE_STATE, this, REQUEST_CODE_ASK_PERMISSIONS))
                    login_validate();
                break;
            default:
                break;
        }

    }

    /**
     * 登录验证
     * */
    public void login_validate() {
        // Text is read as typed, with no trimming or empty check, so an empty username or password
        // still goes through the key request.
        String username = mUser.getText().toString();
        String pass = mPassword.getText().toString();
        getPublicKey(username, pass);
    }


    // 6.0运行时权限处理
    boolean isLogin = false;
    /**
     * Each button click sets one flag and clears the other, so at most one of them is true when a
     * permission result arrives.
     */
    boolean isReg = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // An empty grantResults array, as when the request is cancelled, falls to the
                // denied branch; only the first entry is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意使用功能...
                    if (isLogin)
                        login_validate();
                    else if (isReg)
                        startActivity(new Intent(this, RegisterActivity.class));
                } else {
                    // 用户不同意
                    Toast.makeText(this, "WRITE_CONTACTS Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取public_key，用其加密密码后登录
     */
    private void getPublicKey(final String username, final String pass) {
        myDialog = MMAlert.loading(this, "安全检测中..");
        // Only the JSON callback does any work. A reply delivered as a string or as bytes triggers
        // nothing, so the login step never starts.
        HttpDataHelper
                .get(this,
                        myDialog,
                        URLs.PUBLIC_KEY,
                        new HashMap<String, Object>(),
                        2,
                        new HttpCallBack() {

                            @Override
                            public void callback(String string) {

                            }

                            @Override
                            public void callback(JSONObject jsonObject) {
                                // Encryption and the login POST run inside this callback, so the
                                // login request can only follow a received key. username and pass
                                // are the values captured when getPublicKey was called.
                                publicKey = new MyPublicKey(jsonObject);
                                String enPass = RSA.encrypt(publicKey, pass);
                                loginValidate(username, enPass);
                            }

                            @Override
                            public void callback(byte[] bytes) {
                            }
                        });
    }

    /**
     * 登录
     */
    private void loginValidate(String username, String pwd) {
        myDialog = MMAlert.loading(this, "正在登录..");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", pwd);
        System.err.println("---login--->"+username+":"+URLs.LOGIN_VALIDATE_HTTP);
        HttpDataHelper.post(this, myDialog, URLs.LOGIN_VALIDATE_HTTP, params,
                new HttpCallBack() {

                    @Override
                    public void callback(String string) {

                    }

                    @Override
                    public void callback(JSONObject jsonObject) {
                        // The member is stored in the application singleton before MainActivity
                        // starts. finish then removes this screen, so Back from the main screen
                        // does not return here.
                        Member user = Member.parse(jsonObject);
                        // 将用户信息保存在全局
                        CustomApplication.getInstance()
                                .saveMemberInfo(user);

                        UIHelper.ToastMessage(LoginActivity.this, "登录成功");
                        startActivity(new Intent(LoginActivity.this,
                                MainActivity.class));

                        finish();
                    }

                    @Override
                    public void callback(byte[] bytes) {

                    }
                });
    }
}
