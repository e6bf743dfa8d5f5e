/*
 * Hosts the main screen, where a bottom RadioGroup and a FragmentTabAdapter switch four fragments
 * (home, campus network, points, personal center) inside tab_content. onCreate starts an update
 * check whose handler opens a download dialog, enables the push agent, records the current year in
 * system_Time and saves this instance in mainActivity. The dialog's confirm button either starts
 * UpdateService at once or leaves it to onRequestPermissionsResult, which starts it with the URL
 * kept in cur_url. A push intent switches to the third tab, and pressing Back twice within two
 * seconds opens a leave-confirmation popup.
 */
package com.xr.mobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.xr.mobile.activity.adapter.FragmentTabAdapter;
import com.xr.mobile.fragment.BaseFragment;
import com.xr.mobile.fragment.FQGFragment;
import com.xr.mobile.fragment.GetIntegralFragment;
import com.xr.mobile.fragment.HomeFragment;
import com.xr.mobile.fragment.NetFragment;
import com.xr.mobile.fragment.PersonFragment;
import com.xr.mobile.university.R;
import com.xr.mobile.util.MyPop;
import com.xr.mobile.util.UmengUtil;
import com.xr.mobile.util.UpdateService;
import com.xr.mobile.util.UtilsCall;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序主界面（首页，校园网，积分，个人中心）
 */
public class MainActivity extends FragmentActivity {
    /**
     * Holds the year of the current time as a yyyy string. It is set in onCreate and is public
     * static, so it can be read without a reference to the activity.
     */
    public static String system_Time;//系统时间（年份）
    private RadioGroup switcherRadioGroup;// 用于底部的view的切换

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static MainActivity mainActivity;
    // 创建点几次退出的标志
    private static boolean isExit = false;

    // Fragments
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private HomeFragment frg1 = new HomeFragment();//首页
    private FQGFragment frg2 = new FQGFragment();
    private NetFragment frg3 = new NetFragment();//校园网
    private PersonFragment frg4 = new PersonFragment();//个人中心
    private GetIntegralFragment frg_integral = new GetIntegralFragment();//积分
    /**
     * Owns tab switching; the extra listener set in onCreate runs on every tab change.
     */
    public FragmentTabAdapter tabAdapter;//帧布局适配器
    // 是否是推送
    public static boolean isPush = false;
    /**
     * Shares the value 123 with LoginActivity's request code, which causes no clash because each
     * activity receives only its own permission results.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 123;
    Context context;

    /**
     * Raw display size in pixels, read in onCreate and passed to MyPop when the leave popup is
     * shown.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle("首页");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_main);
        // Message what 1 carries the download URL in obj and opens the update dialog; every other
        // code is ignored.
        UmengUtil.ckUpdate(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 1:// 需要更新
                        String downloadSrcUrl = message.obj.toString();
                        showDialog("更新版本", "有新版本，是否更新", downloadSrcUrl, null);
                        break;
                    default:
                        break;
                }
                return false;
            }
        }));
        //友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();


        //获取系统当前时间
        System.out.println("---main-riqi---" + System.currentTimeMillis());
        // SimpleDateFormat with the pattern yyyy turns the current millisecond time into the year
        // in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        system_Time = dateFormat.format(System.currentTimeMillis());
        System.out.println("---main-riqi---" + system_Time);
        // The returned registration id is not stored.
        UmengRegistrar.getRegistrationId(this);
        //通过defaultDisplay获取屏幕宽高
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mainActivity = this;

        switcherRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);

        // Insertion order is the fragment order handed to the adapter: home, campus network,
        // points, personal center.
        fragments.add(frg1);

        fragments.add(frg3);
        fragments.add(frg_integral);
        fragments.add(frg4);
        tabAdapter = new FragmentTabAdapter(this, fragments,
                R.id.tab_content, switcherRadioGroup, 0);
        tabAdapter
                .setOnRgsExtraCheckedChangedListener(tabAdapter.new OnRgsExtraCheckedChangedListener() {

                    @Override
                    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                         int checkedId, int index) {
                        Log.i("tabAdapter page", "" + index);
                        // Any floating popup of the campus-network fragment is closed on every tab
                        // change, whichever tab is chosen.
                        frg3.closePop();// 清空浮动的view
                    }
                });
    }

    /**
     * Without the super call no view or fragment state is written to the bundle, so a recreated
     * activity has nothing to restore and builds fresh fragments in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // 带有flag时切换到第三个标签
            String data = intent.getStringExtra("flag");
            // A non-null, non-empty flag extra marks the launch as a push and checks the third
            // radio button, index 2 in the group.
            if (data != null && !"".equals(data)) {
                isPush = true;
                ((RadioButton) switcherRadioGroup.getChildAt(2)).setChecked(true);
            }
        }
        super.onNewIntent(intent);
    }

    // 点按两次弹出退出确认
    @Override
    public void onBackPressed() {
        // The first press sets the static isExit flag, and a one-shot Timer clears it after 2000
        // ms. A second press inside that window shows the leave popup instead of exiting directly.
        if (!isExit) {
            isExit = true;// 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 2秒后取消退出标志
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;// 取消退出
                    // Cancelling inside run ends the timer's background thread after its single
                    // task.
                    timer.cancel();
                }
            }, 2000);
        } else {
           MyPop.showpop(this,"亲，真要残忍的离开么？","留下","残忍离开",mScreenWidth,mScreenHeight,1);
        }
    }

    /**
     * Static so the URL survives between showing the dialog and the later permission callback,
     * which has no other way to get it.
     */
    private static String cur_url = "";

    // 是否更新
    private void showDialog(String t, String text, final String url, final UtilsCall call) {
        WindowManager wmManager = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // Stored before the dialog is built so onRequestPermissionsResult can start the download
        // with it.
        cur_url = url;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        View layout = inflater.inflate(R.layout.cusdialog_down_pop, null);
        // The width is two thirds of the screen, with the integer division done first: 1080 px
        // gives 1080/3*2 = 720, and 1000 px gives 333*2 = 666.
        loadingDialog.addContentView(layout, new LinearLayout.LayoutParams(
                w / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView pop_text = (TextView) layout.findViewById(R.id.pop_text);
        Button btn_qr = (Button) layout.findViewById(R.id.btn_qr);
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download starts here only when the permission helper returns false;
                // otherwise it is left to onRequestPermissionsResult. The dialog is dismissed in
                // both cases.
                if (!UmengUtil.insertDummyContactWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainActivity.this, WRITE_EXTERNAL_STORAGE_REQUEST_CODE))
                    jumpToServiceDown(url);
                loadingDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        title.setText(t);
        pop_text.setText(text);
        loadingDialog.show();
    }


    private void jumpToServiceDown(String url) {
        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
        // UpdateService receives the URL under the Key_Down_Url extra.
        Intent d = new Intent(context, UpdateService.class);
        d.putExtra("Key_Down_Url", url);
        startService(d);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // A grant resumes the download with cur_url; an empty result array counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpToServiceDown(cur_url);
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
}
