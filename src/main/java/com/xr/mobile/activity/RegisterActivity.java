/*
 * Changes two things in the inherited flow: the protected type field, assigned before
 * super.onCreate runs, and the register_title text, replaced after super.onCreate returns.
 */
package com.xr.mobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.xr.mobile.university.R;

/**
 * 注册：与找回密码一样先校验手机验证码，再在 FindPassTwoActivity 设置密码
 */
public class RegisterActivity extends FindPassActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = "register";
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.register_title)).setText("注册");
    }
}
