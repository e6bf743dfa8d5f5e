/*
 * Shows a static layout inside BaseActivity's title-bar frame; setTitle runs after setContentView,
 * so the bar's text view already exists.
 */
package com.xr.mobile.activity;

import android.os.Bundle;

import com.xr.mobile.university.R;

/**
 * 常见问题
 */
public class ProcessDescBreakdownActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_desc);
        setTitle("常见问题");
    }
}
