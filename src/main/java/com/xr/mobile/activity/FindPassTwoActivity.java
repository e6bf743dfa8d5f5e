/*
 * Final step of both password reset and registration. It posts the phone and uuid extras from the
 * previous screen together with the typed password. It sends them to URLs.REGISTER when the "type"
 * extra is "register" and to URLs.REST_PASSWORD otherwise. HttpDataHelper.post dismisses the
 * loading dialog on the main thread and calls the JSONObject callback only for a non-error reply;
 * that callback toasts and returns to LoginActivity, while server errors are toasted inside
 * HttpDataHelper.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.xr.mobile.university.R;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码校验通过后设置密码：找回密码时修改密码，注册时注册会员
 */
public class FindPassTwoActivity extends Activity {

    /**
     * A new dialog is created on each submit tap; HttpDataHelper dismisses it when the request
     * ends.
     */
    private Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_pass_two);
        // Any other or missing type, for example null, means a password reset.
        final boolean register = "register".equals(getIntent().getStringExtra("type"));
        final EditText etPass = (EditText) findViewById(R.id.register_et_pass);
        findViewById(R.id.register_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", getIntent().getStringExtra("phone"));
                params.put("uuid", getIntent().getStringExtra("uuid"));
                params.put("password", etPass.getText().toString());
                myDialog = MMAlert.loading(FindPassTwoActivity.this, "提交中..");
                HttpDataHelper.post(FindPassTwoActivity.this, myDialog, register ? URLs.REGISTER : URLs.REST_PASSWORD, params, new HttpCallBack() {
                    @Override
                    public void callback(JSONObject jsonObject) {
                        UIHelper.ToastMessage(FindPassTwoActivity.this, register ? "注册成功" : "密码修改成功");
                        Intent intent = new Intent(FindPassTwoActivity.this, LoginActivity.class);
                        // CLEAR_TOP removes the activities stacked above an existing
                        // LoginActivity, so pressing back does not return into this flow.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void callback(String string) {
                    }

                    @Override
                    public void callback(byte[] bytes) {
                    }
                });
            }
        });
    }
}
