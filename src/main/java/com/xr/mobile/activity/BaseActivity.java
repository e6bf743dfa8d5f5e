/*
 * Wraps each subclass layout inside the shared activity_base frame, so every screen gets the same
 * title bar: setContentView inserts the given layout into base_content, wires the back button to
 * finish(), and stores the title and right-button views. onTitleChanged then mirrors setTitle into
 * that bar. Subclasses must call setContentView before touching rightButton, because it is
 * assigned only there.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xr.mobile.university.R;

/**
 * 带标题栏的界面：返回键关闭界面，右侧按钮 rightButton 由各界面设置
 */
public class BaseActivity extends Activity {

    protected Button rightButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, because Android rejects requestWindowFeature after
        // setContentView; subclasses therefore call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        // The subclass layout is inflated into base_content, so its ids resolve through this
        // activity's findViewById as usual.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        titleView = (TextView) findViewById(R.id.base_title);
        rightButton = (Button) findViewById(R.id.base_right);
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle can fire before setContentView has assigned titleView; the null check lets such
        // an early title pass without touching the view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
