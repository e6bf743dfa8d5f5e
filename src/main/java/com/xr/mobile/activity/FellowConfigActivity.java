/*
 * Shows and edits one member visibility setting. loadMember fetches the member record through
 * HttpDataHelper.get and a Handler, parses it into the member field, and initView writes yes or no
 * into the visibility row. edit_can_see lets the user pick an option and posts the chosen index;
 * on success it reloads the member and sets isChanged. The right button finishes with RESULT_OK
 * only when isChanged is true, so a caller can tell whether anything changed.
 */
package com.xr.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.androidquery.AQuery;
import com.xr.mobile.entity.Member;
import com.xr.mobile.exception.AppException;
import com.xr.mobile.university.R;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FellowConfigActivity extends  BaseActivity{

	private AQuery aq;
	/**
	 * Set only after a successful visibility post, and read when the right button closes the
	 * screen.
	 */
	private boolean isChanged = false;
	private Member member;
	private static final int RESULT_FROM_CHOICE_AREA = 1;
	private Dialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_config);
		setTitle("找老乡设置");
		aq = new AQuery(this);
		rightButton.setText("刷选");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no change the activity finishes without setting a result, so the caller
				// sees RESULT_CANCELED.
				if (isChanged) {
					Intent in = new Intent();
					setResult(Activity.RESULT_OK, in);
					finish();
				} else {
					finish();
				}
			}
		});
		loadMember(1);
	}

	public void loadMember(final int action) {

		// msg.what selects the branch: 1 carries the JSON member, 0 is a plain failure and -1
		// carries an AppException to show.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					JSONObject jsonData = (JSONObject) msg.obj;
					member = Member.parse(jsonData);
					initView();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(FellowConfigActivity.this, "请求失败");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(FellowConfigActivity.this);
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		String url = URLs.MEMBER_INFO;
		HttpDataHelper.get(handler, url, params, action);
	}

	public void initView() {
		if (member.isCanSee()) {
			aq.id(R.id.userinfo_can_see).text("是");
		} else {
			aq.id(R.id.userinfo_can_see).text("否");
		}
	}
	public void edit_can_see(View view) {
		MMAlert.showAlert(FellowConfigActivity.this, "是否可见", FellowConfigActivity.this.getResources().getStringArray(R.array.info_can_see_item), null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(final int whichButton) {
				if (!HttpDataHelper.isNetworkConnected()) {
					UIHelper.ToastMessage(FellowConfigActivity.this, "网络未连接");
					return;
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					// whichButton is the position of the chosen item in info_can_see_item, and it
					// is sent unchanged.
					map.put("callSee", whichButton);
					myDialog = MMAlert.loading(FellowConfigActivity.this, "提交中..");
					HttpDataHelper.post(FellowConfigActivity.this, myDialog, URLs.MEMBER_EDIT_CALL_SEE, map, new HttpCallBack() {
						@Override
						public void callback(JSONObject jsonObject) {
							// Refreshes the row from the server's copy rather than from the local
							// choice.
							loadMember(2);
							isChanged = true;
						}

						@Override
						public void callback(String string) {
						}

						@Override
						public void callback(byte[] bytes) {
						}
					});
				}
			}
		});
	}
}
