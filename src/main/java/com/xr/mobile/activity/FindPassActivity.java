/*
 * Runs a two-step phone check for password recovery. get_vcode validates the number, and getVCode
 * asks the server for a code on a worker thread. The result comes back to a main-thread Handler,
 * which on success locks the send button, enables submit and starts a 60-second countdown through
 * btnTimer. btn_register_submit checks the typed code and number, and validateVCode sends them. On
 * success the server content is passed on as "uuid", together with phone and type, to
 * FindPassTwoActivity; btnTimer and onDestroy share the timer field.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.xr.mobile.exception.AppException;
import com.xr.mobile.university.R;
import com.xr.mobile.util.ToolString;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.ui.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FindPassActivity extends Activity{
	
	private ProgressDialog myDialog;
	private String phone;
	private EditText etMobile;
	private EditText etVCode;
	private Button btnGetVCode;
	private Button registerSubmit;
	// 验证码用途：findPass 找回密码，register 注册
	protected String type = "findPass";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pass);
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        finish();
		    }
		});
		etMobile = (EditText)findViewById(R.id.register_et_mobile);
		etVCode = (EditText)findViewById(R.id.register_et_vcode);
		btnGetVCode = (Button) findViewById(R.id.register_btn_vcode);
		registerSubmit = (Button) findViewById(R.id.register_submit);
	}


	public void get_vcode(View v){
		phone = etMobile.getText().toString();
		if (!ToolString.isMobileNO(phone)) {
			UIHelper.ToastMessage(FindPassActivity.this, "手机号码不合法");
			return;
		}else{
			getVCode(phone);
		}
	}
	
	public void getVCode(String phone){
		Handler handler = new Handler(){
			// Runs on the main thread because the Handler is created there, so it can touch the
			// views; the worker thread only builds and sends the Message.
			public void handleMessage(Message msg){
				if(msg.what == 1){
					UIHelper.ToastMessage(FindPassActivity.this, "发送成功");
					btnGetVCode.setClickable(false);
					registerSubmit.setClickable(true);
					btnTimer();
				}
				if (msg.what == 0) {
					String message = (String) msg.obj;
					UIHelper.ToastMessage(FindPassActivity.this, message);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FindPassActivity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// what 1 means success with the server content, 0 a refused request with its
				// message and -1 an AppException; only AppException is caught.
				Message msg = new Message();
				try {
					com.xr.mobile.entity.Message result = HttpDataHelper.getVCode(phone,type);
					if (result.getType() == com.xr.mobile.entity.Message.Type.success) {
						msg.what = 1;
						msg.obj = result.getContent();
					}else{
						msg.what = 0;
						msg.obj = result.getContent();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Timer timer;
	/**
	 * The task runs on the Timer's own thread, so it only posts counts, and the Handler updates
	 * the button on the main thread.
	 */
	public void btnTimer() {
		timer = new Timer();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int s = (Integer) msg.obj;
					if(s==0){
						timer.cancel();
						btnGetVCode.setText("获取验证码");
						btnGetVCode.setClickable(true);
					}else{
						btnGetVCode.setText(msg.obj+"秒");
					}
				}
			}
		};
		TimerTask task = new TimerTask() {
			int i =60;
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				// Post-decrement sends the old value: the first tick at 1 s shows 60 and the
				// sixtieth at 60 s shows 1. The tick at 61 s sends 0, which cancels the Timer and
				// restores the button.
				msg.obj = i--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	
	public void btn_register_submit(View view){
		String code = etVCode.getText().toString();
		if (code.isEmpty()) {
			UIHelper.ToastMessage(FindPassActivity.this, "请输入验证码");
			return;
		}
		// A code is accepted only at exactly six characters; for example "12345" is rejected here
		// without any request.
		if (code.length() != 6) {
			UIHelper.ToastMessage(FindPassActivity.this, "验证码长度不正确");
			return;
		}
		phone = etMobile.getText().toString();
		if (!ToolString.isMobileNO(phone)) {
			UIHelper.ToastMessage(FindPassActivity.this, "手机号码不合法");
			return;
		}else{
			validateVCode(phone,code);
		}
	}
	
	public void validateVCode(final String phone,String code){
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what == 1){
					Intent intent = new Intent(FindPassActivity.this, FindPassTwoActivity.class);
					intent.putExtra("uuid", (String) msg.obj);
					intent.putExtra("phone", phone);
					intent.putExtra("type", type);
					startActivity(intent);
				}
				if (msg.what == 0) {
					String message = (String) msg.obj;
					UIHelper.ToastMessage(FindPassActivity.this, message);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FindPassActivity.this);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					com.xr.mobile.entity.Message result = HttpDataHelper.validateVCode(phone,type,code);
					if (result.getType() == com.xr.mobile.entity.Message.Type.success) {
						msg.what = 1;
						msg.obj = result.getContent();
					}else{
						msg.what = 0;
						msg.obj = result.getContent();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void register_back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, so the countdown no longer posts to a finished activity.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
