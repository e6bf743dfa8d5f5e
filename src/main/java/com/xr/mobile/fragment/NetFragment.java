/*
 * Runs the campus Wi-Fi screen, where four access buttons lead to QR-code login, SIM-based phone
 * login, pad scanning or manual account login. onCreateView reads the Wi-Fi IP and SIM serial into
 * fields, then wires the buttons to onClick. onClick shows a one-time explanation dialog and then
 * posts a numbered message to onlineWayHandler. The handler either starts the QR scanner, whose
 * result comes back through onActivityResult, or sends an AES-encrypted SIM request whose reply
 * carries the account and password. loginPortalGetKey then asks the portal for a key and opens
 * NetLoginOrOutActivity with the account, IP and, when URLs.NET is false, the key and password.
 */
package com.xr.mobile.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.common.message.Log;
import com.xr.mobile.activity.MipcaActivityCapture;
import com.xr.mobile.activity.NetLoginOrOutActivity;
import com.xr.mobile.activity.ProcessDescBreakdownActivity;
import com.xr.mobile.entity.Member;
import com.xr.mobile.university.R;
import com.xr.mobile.util.AES;
import com.xr.mobile.util.DeviceParams;
import com.xr.mobile.util.MMAlert;
import com.xr.mobile.util.ToolProperties;
import com.xr.mobile.util.UmengUtil;
import com.xr.mobile.util.UtilsCall;
import com.xr.mobile.util.http.HttpCallBack;
import com.xr.mobile.util.http.HttpDataHelper;
import com.xr.mobile.util.http.URLs;
import com.xr.mobile.util.ui.UIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the login flows in mutable fields: clientip, iccid, time, zhanghao and
 * mima. Each flow fills these before the next step reads them, so the order of calls matters.
 */
@SuppressLint("NewApi")
public class NetFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	/**
	 * Static, so every instance of the fragment reads the last IP written by onCreateView or by
	 * the phone button.
	 */
	private static String clientip;
	private ImageView img1;
	private ImageView img2;
	private WifiManager wifimanager;
	private WifiInfo wifiinfo;
	private Dialog dialog;
	private Dialog show_pwd_dialog;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private static final int Upload_SIM_PC = 2;
	private static final int Upload_SIM_GET = 3;
	private Dialog myDialog;
	protected SharedPreferences sp;
	/**
	 * Set in every branch of the SIM-state switch in onCreateView, so it is non-null once the view
	 * exists. The handler and the use-steps link refuse to proceed while it is false.
	 */
	private  Boolean clickable;
	private String iccid;
	private Boolean Is_Ok=false;
	/**
	 * Millisecond timestamp used as the session id and as the third field of the encrypted SIM
	 * string. It is only assigned in message 2, so it stays 0 until that flow has run once.
	 */
	private long time;
	private String key;
	/**
	 * key1 holds the encrypted payload for a scanned QR session and key2 holds the one for the SIM
	 * requests; both are Base64 text.
	 */
	private String key1;
	private String key2;
	/**
	 * Key bytes passed to the project's AES helper, both to encrypt outgoing SIM data and to
	 * decrypt the server's entryptData reply.
	 */
	private String sKeytest="1234567890123456";
	private String cSrc2="mima";
	/**
	 * Password taken from the decrypted server reply or typed into the account dialog.
	 * loginPortalGetKey forwards it to the login activity.
	 */
	private String mima=null;
	private String zhanghao;
	private String username =ToolProperties.get("user.mobile");
	/**
	 * Static Member shared across instances; the flows set the client IP and account on it.
	 */
	private static Member member =new Member();
	private String ScanCode_Url="";
	private Map<String, Object> params=null;
	/** 屏幕长度 */
	private int mScreenHeight;
	private int mScreenWidth;

	/** PopupWindow对象及其高度宽度 */
	private PopupWindow pop_wifi;
	private int mPopupWindowWidth;
	private int mPopupWindowHeight;
	private PopupWindow pop;
	private PopupWindow pop_new_wifi;
	/**
	 * Written both by the Wi-Fi broadcast receiver and by the polling thread in
	 * refreshWifiStatusOnTime.
	 */
	private List<ScanResult> mScanResults;
	private static final int REQUEST_CODE_ASK_PERMISSIONS_CAMER = 1;
	private String pwd;
	private Handler handler=new Handler();
	/**
	 * Closes the small Wi-Fi popup if it is showing; it does nothing when pop_wifi was never
	 * created.
	 */
	private Runnable runnable= new Runnable() {

		@Override
		public void run() {
			System.err.println("按钮点击");
			if (pop_wifi!=null && pop_wifi.isShowing()) {
				pop_wifi.dismiss();
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Context is cached because several dialogs are built later from callbacks, where it is
		// read back.
		context = getActivity();
		View view = getViews(inflater, R.layout.fragment_net_all, container, true);
		setTitle("校园WIFI");
		// Asks for camera access up front because the pc and pad flows open the QR scanner.
		UmengUtil
				.insertDummyContactWrapper(Manifest.permission.CAMERA,
						getActivity(), 0);
		// 注册广播，在后面的广播中处理扫描结果
		registerBroadcast();

		view.findViewById(R.id.pc_btn).setOnClickListener(this);
		view.findViewById(R.id.phone_btn).setOnClickListener(this);
		view.findViewById(R.id.pad_btn).setOnClickListener(this);
		view.findViewById(R.id.wifi_btn).setOnClickListener(this);
		view.findViewById(R.id.Usesteps_tv).setOnClickListener(this);
		view.findViewById(R.id.Commonproblem_tv).setOnClickListener(this);

		img1 = (ImageView) view.findViewById(R.id.net_banner_one);
		img1.setOnClickListener(this);
		img1.setImageResource(R.drawable.net_top_banner);

		img2 = (ImageView) view.findViewById(R.id.net_banner_two);
		img2.setOnClickListener(this);
		img2.setImageResource(R.drawable.net_top_banner);

		// This policy only logs violations (penaltyLog), so blocking work on the main thread is
		// reported in the log but not stopped.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().detectAll().penaltyLog().build());
		// Holds the "do not show again" flags and the saved ZHANGHAO account read by onClick.
		sp = getActivity().getSharedPreferences("HuBeiZhangDa", Context.MODE_PRIVATE);

		wifimanager =(WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		wifiinfo = wifimanager.getConnectionInfo();
		int ipAddress =wifiinfo.getIpAddress();
		clientip = intToIp(ipAddress);

		//获取手机sim卡的iccid
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class.forName("android.telephony.gemini.GeminiSmsManager");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Only a ready SIM enables the buttons, and only if a serial can be read. An absent,
		// locked or unknown SIM shows a toast and disables them.
		switch (tm.getSimState()) { //getSimState()取得sim的状态
			case TelephonyManager.SIM_STATE_ABSENT:
				UIHelper.ToastLongMessage(getActivity(), "没有Sim卡");
				clickable = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				String serial = tm.getSimSerialNumber();
				clickable = serial != null;
				// Keeps at most the first 19 characters of the serial: a 20-character serial is
				// cut to 19, and a shorter one is kept whole.
				iccid = serial == null ? null : serial.substring(0, Math.min(19, serial.length()));
				break;
			default:
				UIHelper.ToastLongMessage(getActivity(), "SIM卡被锁定或未知状态");
				clickable = false;
				break;
		}
		return view;
	}

	/**
	 * 处理各上网方式按钮发出的消息
	 */
	Handler onlineWayHandler = new Handler(new Handler.Callback() {
		// Runs on the thread that created the fragment. msg.what matches the type passed to
		// showDialog: 1 for PC QR, 2 for phone SIM login, 3 for pad QR and 4 for manual account
		// login.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1://二维码

					if(!clickable){
						UIHelper.ToastMessage(getActivity(), "请检查Sim卡是否安装好！");
						return false;
					}
					goToMipca();
					break;

				case 2://账号密码
					UIHelper.ToastMessage(getActivity(), "认证中...");
					if(!clickable){
						UIHelper.ToastMessage(getActivity(), "请检查Sim卡是否安装好！");
						return false;
					}
					// Sets a new session timestamp for this attempt; Upload_SIM_Information
					// encrypts it and sends it as sessionid.
					time=System.currentTimeMillis();

					// The loading dialog is reused across retries because retry messages re-enter
					// this same case while it is still set.
					if (dialog == null) {
						dialog = MMAlert.loading(context, "连接中...");
						dialog.show();
					}
					//检测一下是否在连接wifi
					if (!wifimanager.isWifiEnabled()) {
						// Switches Wi-Fi on, starts a scan and blocks this thread for 3 seconds so
						// that an SSID can appear before the connection is read again.
						wifimanager.setWifiEnabled(true);
						wifimanager.startScan();
						try {
							Thread.sleep(3*1000);
						} catch (Exception e) {
							e.printStackTrace();
						}

						wifiinfo = wifimanager.getConnectionInfo();
						String ssid=wifiinfo.getSSID();
						System.out.println("--------ssid---------"+ssid);
						// With no SSID yet, the message is re-posted as what=2 with arg1+1. Trace:
						// the first click has arg1=0, so retries carry arg1=1..21, and the message
						// with arg1=21 closes the dialog and shows the Wi-Fi toast instead. If
						// Wi-Fi already reports enabled on re-entry, the wait is skipped.
						if("<unknown ssid>".equals(ssid)){
							Message ms = new Message();
							ms.what = Upload_SIM_PC;
							ms.arg1 = msg.arg1 + 1;
							if (msg.arg1 > 20) {
								dialog.dismiss();
								dialog = null;
								UIHelper.ToastMessage(getActivity(), "请检查wifi是否正常连接！");
							} else {
								onlineWayHandler.sendMessage(ms);
							}
							return false;
						}
						System.out.println(ssid);
						System.out.printf("wifiinfo----"+String.valueOf(wifiinfo));
					}

					try {
						if (dialog!=null) {
							dialog.dismiss();
						}
					}catch(Exception ex) {
						 ex.printStackTrace();
					}
					member.setClientIp(clientip);
					// When URLs.NET is set, the SIM exchange is skipped and the login activity
					// opens at once, preferring the static URLs.ZHANGHAO over the field.
					if(URLs.NET){
						Intent intent = new Intent(getActivity(), NetLoginOrOutActivity.class);
						intent.putExtra("clientip", clientip);
						intent.putExtra("zhanghao", URLs.ZHANGHAO == null ? zhanghao : URLs.ZHANGHAO);
						intent.putExtra("type", 1);
						startActivity(intent);
					}else{
						Upload_SIM_Information(Upload_SIM_PC);
					}

					break;

				case 3://Pad
					if(!clickable){
						UIHelper.ToastMessage(getActivity(), "请检查Sim卡是否安装好！");
						return false;
					}
					// 二维码扫码
					Intent intent1 =new Intent();
					intent1.setClass(getActivity(), MipcaActivityCapture.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
					break;

				// Manual account mode needs no SIM check; without URLs.NET it opens the account
				// and password dialog.
				case 4:
					if(URLs.NET){
						Intent intent = new Intent(getActivity(), NetLoginOrOutActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("clientip", clientip);
						intent.putExtra("zhanghao", URLs.ZHANGHAO==null ? zhanghao : URLs.ZHANGHAO);
						startActivity(intent);
					}else{
						showPwdPop_zhanghaomm();
					}
					break;

				default:
					break;
			}
			return false;
		}
	});
		
	@Override
	public void onClick(View v) {
		// Each access button checks its own preference flag. A value of 0 means the explanation
		// dialog is still shown first, and it posts the message only after confirmation.
		switch (v.getId()) {
			case R.id.pc_btn://二维码上网
				int anInt = sp.getInt("pc_sw_pop", 0);
				if(anInt==0){
					showDialog(
							"PC上网",
							context.getString(R.string.string_net_pc),
							1, new UtilsCall() {
								@Override
								public Object execution(Object object) {
									// 第一次点击需要弹框第二次不弹出框,并传值
									onlineWayHandler.sendEmptyMessage(1);
									return null;
								}
							});
				}else {
					onlineWayHandler.sendEmptyMessage(1);
				}
				break;
			case R.id.phone_btn://手机上网
				// The IP is read again on each click because the Wi-Fi connection may have changed
				// since onCreateView.
				wifiinfo = wifimanager.getConnectionInfo();
				int ipAddress =wifiinfo.getIpAddress();
				clientip = intToIp(ipAddress);
				if("0.0.0.0".equals(clientip)){
					UIHelper.ToastMessage(context, "未获取到ip,请重新启动app!");
					return;
				}
				int shouj = sp.getInt("shouj_sw_pop", 0);

				//有登陆,从SharedPreferences中去登陆信息
				try {
					// The saved account is copied both into the field and into the static
					// URLs.ZHANGHAO; the later intents prefer the static value when it is
					// non-null.
					zhanghao=sp.getString("ZHANGHAO", null);
					URLs.ZHANGHAO=sp.getString("ZHANGHAO", null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (shouj==0) {
					showDialog(
							"手机上网",
							context.getString(R.string.shoujishangwang),
							2, new UtilsCall() {
								@Override
								public Object execution(Object object) {
									// 第一次点击需要弹框第二次不弹出框,并传值
									onlineWayHandler.sendEmptyMessage(2);
									return null;
								}
							});
				}else{
					onlineWayHandler.sendEmptyMessage(2);
				}
				
				break;

				case R.id.pad_btn:
					int pad_sw_pop = sp.getInt("pad_sw_pop", 0);
					if(pad_sw_pop==0){
						showDialog(
								"PAD上网",
								context.getString(R.string.padshangwang),
								3, new UtilsCall() {
									@Override
									public Object execution(Object object) {
										// 第一次点击需要弹框第二次不弹出框,并传值
										onlineWayHandler.sendEmptyMessage(3);
										return null;
									}
								});
					}else{
						onlineWayHandler.sendEmptyMessage(3);
					}
					break;

				case R.id.wifi_btn:
					// 其它..
					int qit_sw_pop = sp.getInt("qit_sw_pop", 0);
					//有登陆,从SharedPreferences中去登陆信息
					try {
						zhanghao=sp.getString("ZHANGHAO", null);
						URLs.ZHANGHAO=sp.getString("ZHANGHAO", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(qit_sw_pop==0){
						showDialog(
								"体验上网",
								context.getString(R.string.tiyanshangwang),
								4, new UtilsCall() {
									@Override
									public Object execution(Object object) {
										// 第一次点击需要弹框第二次不弹出框,并传值
										onlineWayHandler.sendEmptyMessage(4);
										return null;
									}
								});
					}else {
						onlineWayHandler.sendEmptyMessage(4);
					}
					break;
			case R.id.Commonproblem_tv: // 常见问题分类
				Intent intent = new Intent(context, ProcessDescBreakdownActivity.class);
				startActivity(intent);
				break;
			case R.id.Usesteps_tv: // 使用步骤
				// Shows a loading dialog and fetches the password for this SIM. Both response
				// callbacks close show_pwd_dialog and set it to null, so the next click creates a
				// fresh one.
				if(!clickable){
					UIHelper.ToastMessage(getActivity(), "请检查Sim卡是否安装好！");
				}else{
					if (show_pwd_dialog==null) {
						show_pwd_dialog=MMAlert.loading(context, "密码获取中..");
						show_pwd_dialog.show();
					}
					Upload_SIM_Information_getPWD();
				}
				break;


			default:
				break;

		}
	}

	/**
	 * Opens the QR scanner for a result; onActivityResult receives it under SCANNIN_GREQUEST_CODE.
	 */
	private void goToMipca() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	//展开wifiPop
	private void showPop(){
		// Acts as a toggle: a visible popup is dismissed, otherwise a new one is built.
		if (pop_wifi!=null && pop_wifi.isShowing()) {
			pop_wifi.dismiss();
		} else {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wifi_pop, null);
			mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			mScreenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			// Half the screen width by a tenth of its height; on a 1080x1920 display that is
			// 540x192 pixels.
			mPopupWindowWidth = mScreenWidth * 1 / 2;
			mPopupWindowHeight = mScreenHeight *1 / 10;
			pop_wifi = new PopupWindow(view, mPopupWindowWidth,mPopupWindowHeight);
			pop_wifi.setOutsideTouchable(false);
			pop_wifi.setFocusable(false);
			pop_wifi.setTouchable(true);
			ColorDrawable color = new ColorDrawable(Color.argb(50,52,53,55));
			pop_wifi.setBackgroundDrawable(color);
			pop_wifi.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Sends a checkAuto request identifying this SIM. A successful reply yields the account and
	 * password and continues with loginPortalGetKey.
	 */
	@SuppressLint("SimpleDateFormat")
	private void Upload_SIM_Information(int pcode){
		// sessionid,sim ,userName ,entryptData(加密字符串)
		try {
			// The plaintext is "username$iccid$time", encrypted with the AES helper and then
			// Base64-encoded. Base64.DEFAULT inserts line breaks, which URLEncoder then
			// percent-encodes along with '+', '/' and '='.
			key2 = Base64.encodeToString(AES.encry1(sKeytest.getBytes(),(username + "$" + iccid + "$" + time).getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//初始化默认参数
		Map<String, Object> params=new HashMap<>();
		params.put("type", "checkAuto");
		params.put("KeyId", "1");
		params.put("sim",iccid);
		params.put("sessionid",time+"");
		params.put("userName",username);
		params.put("entryptData",URLEncoder.encode(key2));//sKeyTest :加密的秘钥
		HttpDataHelper.getScanCode(getActivity(), URLs.CHECK_SERVICE,params, new HttpCallBack() {
			@Override
			public void callback(JSONObject jsonObject) {
				try {
					// Reverses the request encoding: Base64-decode entryptData, decrypt, then
					// split on '$'. Field 0 is the account and field 1 the password. A reply with
					// fewer than two fields throws, and that is reported as "认证失败!".
					byte[] plain = AES.decry1(sKeytest.getBytes(), Base64.decode(jsonObject.getString("entryptData"),Base64.DEFAULT));
					String[] fields = new String(plain).split("\\$");
					zhanghao=fields[0];
					mima=fields[1];
					member.setZhangHao(zhanghao);
					loginPortalGetKey();
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "认证失败!");
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "认证失败!");
				}
			}
			@Override
			public void callback(String result) {
			}
			@Override
			public void callback(byte[] data) {
			}
		},null);
	}

	/**
	 * Same encrypted SIM request as Upload_SIM_Information but with type acquireUserInfo. It shows
	 * the returned password in a dialog instead of logging in.
	 */
	@SuppressLint("SimpleDateFormat")
	private void Upload_SIM_Information_getPWD(){
		try {
			key2 = Base64.encodeToString(AES.encry1(sKeytest.getBytes(),(username + "$" + iccid + "$" + time).getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, Object> params=new HashMap<String, Object>();
		params.put("type", "acquireUserInfo");
		params.put("KeyId", "1");
		params.put("sim",iccid);
		params.put("sessionid",time+"");
		params.put("userName",username);
		params.put("entryptData", URLEncoder.encode(key2));
		System.err.println("---Upload_SIM-->"+params.toString());
		
		HttpDataHelper.getScanCode(getActivity(), URLs.CHECK_SERVICE,params, new HttpCallBack() {
			@Override
			public void callback(JSONObject jsonObject) {
				// The loading dialog is closed before parsing so that it goes away on both success
				// and decode failure.
				if(show_pwd_dialog != null){
					show_pwd_dialog.dismiss();
					show_pwd_dialog=null;
				}
				try {
					byte[] plain = AES.decry1(sKeytest.getBytes(), Base64.decode(jsonObject.getString("entryptData"),Base64.DEFAULT));
					String[] fields = new String(plain).split("\\$");
					zhanghao=fields[0];
					mima=fields[1];
					member.setZhangHao(zhanghao);
					showPwdPop(mima);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "密码获取失败!",Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "密码获取失败!",Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void callback(String result) {
			}
			@Override
			public void callback(byte[] data) {
			}
		},new HttpCallBack() {
			@Override
			public void callback(JSONObject jsonObject) {
				if(show_pwd_dialog != null){
					show_pwd_dialog.dismiss();
					show_pwd_dialog=null;
				}
				Toast.makeText(getActivity(), "密码获取失败!",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void callback(String result) {
			}
			@Override
			public void callback(byte[] data) {
			}
		});
	}

	//展开或关闭pop
	private void showPopupWindow() {
		// Toggle like showPop, but 8/9 of the width by 3/4 of the height, for example 960x1440 on
		// a 1080x1920 screen.
		if (pop!=null && pop.isShowing()) {
			pop.dismiss();
		} else {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_net_all_pop, null);
			mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			mScreenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			mPopupWindowWidth = mScreenWidth * 8 / 9;
			mPopupWindowHeight = mScreenHeight *3/ 4;
			pop = new PopupWindow(view, mPopupWindowWidth,mPopupWindowHeight);
			pop.setOutsideTouchable(false);
			pop.setFocusable(false);
			pop.setTouchable(true);
			CheckBox cb=(CheckBox)view.findViewById(R.id.checkBox1);
			Button btn  = (Button) view.findViewById(R.id.pop_cancel);
			// The checkbox writes the Memory preference at once on each change, and the box is set
			// from that same preference each time the popup is built.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						sp.edit().putBoolean("Memory",true).commit();
					}else{
						sp.edit().putBoolean("Memory", false).commit();
					}
				}
			});
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			if(sp.getBoolean("Memory", false)==true){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
			ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
			pop.setBackgroundDrawable(color);
			pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Only dismisses; the pop reference is kept, so showPopupWindow later builds a new popup
	 * because the old one is no longer showing.
	 */
	public void closePop(){
		if (pop!=null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Handles only the QR scanner result; any other request code falls through to the default
	 * case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case SCANNIN_GREQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					String s = bundle.getString("result");
					// The scanned text must look like "<service>$$<session>", where the first part
					// equals URLs.CHECK_SERVICE. A code without "$$" or with a different service
					// is rejected with a toast.
					String[] parts = s.split("\\$\\$");
					if (parts.length<2 || !URLs.CHECK_SERVICE.equals(parts[0])) {
						UIHelper.ToastLongMessage(getActivity(), "二维码内容不正确!");
						return;
					}
					ScanCode_Url=parts[0];
					try {
						// Uses the scanned session instead of a timestamp, so the plaintext is
						// "username$iccid$session".
						key1 = Base64.encodeToString(AES.encry1(sKeytest.getBytes(),(username + "$" + iccid + "$"+parts[1]).getBytes()), Base64.DEFAULT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Map<String,Object> params = new HashMap<>();
					params.put("type", "checkUser");
					params.put("KeyId", "1");
					params.put("sessionid",parts[1]);
					params.put("sim",iccid);
					params.put("userName",username);
					params.put("entryptData", URLEncoder.encode(key1));
					if(URLs.DEBUG){
						Toast.makeText(getActivity(),ScanCode_Url+"\n扫码上传的请求参数："+params.toString(), Toast.LENGTH_LONG).show();
					}
					// The request goes to the URL read from the code, which the check above has
					// already matched to URLs.CHECK_SERVICE. The server's checkMessage is shown as
					// the outcome.
					HttpDataHelper.getScanCode(getActivity(), ScanCode_Url,params, new HttpCallBack() {
						@Override
						public void callback(JSONObject jsonObject) {
							Toast.makeText(getActivity(),"扫描二维码的返回："+jsonObject.toString(), Toast.LENGTH_LONG).show();
							try {
								UIHelper.ToastLongMessage(getActivity(), jsonObject.getString("checkMessage"));
							} catch (JSONException e) {
								e.printStackTrace();
								if(URLs.DEBUG){
									UIHelper.ToastLongMessage(getActivity(), e.toString());
								}
							}
						}
						@Override
						public void callback(String result) {
						}
						@Override
						public void callback(byte[] data) {
						}
					},null);
				} else {
					UIHelper.ToastMessage(context, "扫码失败："+resultCode);
				}

			break;

			default:
				break;
		}
	}

	
	private String intToIp(int i) {

        return (i & 0xFF ) + "." +
        ((i >> 8 ) & 0xFF) + "." +
        ((i >> 16 ) & 0xFF) + "." +
        ( i >> 24 & 0xFF) ;
	}

	
	/**
	 * Sends device details and the client IP to the portal; this needs clientip, and without
	 * URLs.NET also mima, set beforehand. On success it opens NetLoginOrOutActivity.
	 */
	private void loginPortalGetKey() {
		myDialog = MMAlert.loading(getActivity(), "portal服务器认证中...");
		params = new HashMap<String, Object>();
		params.put("code", "1");
		// The "\\" in the source is a single backslash, so the text is "Phone:<model>\SDK:<sdk>"
		// before URL encoding.
		params.put("device", URLEncoder.encode("Phone:"+DeviceParams.getModel()+"\\SDK:"+DeviceParams.buildSDK()));
		params.put("clientip", clientip);
		params.put("clientType", "android");
		params.put("version", DeviceParams.osVersion());
		System.err.println("loginPortalGetKey---" + params);
		HttpDataHelper.getJson2Http(getActivity(), myDialog, URLs.HTTP + URLs.Portal, params, new HttpCallBack() {
			@Override
			public void callback(JSONObject jsonObject) {
				// Without URLs.NET the login activity receives the portal's "key" and the
				// password. If "key" is missing, the JSON error is printed and the activity still
				// starts without Keys.
				Is_Ok=true;
				myDialog.dismiss();
				Intent intent = new Intent(getActivity(), NetLoginOrOutActivity.class);
				intent.putExtra("clientip", clientip);
				intent.putExtra("zhanghao", URLs.ZHANGHAO==null ?zhanghao:URLs.ZHANGHAO);
				if(URLs.NET){
					intent.putExtra("type", 1);
					startActivity(intent);
				}else{
					try {
						intent.putExtra("Keys", jsonObject.getString("key"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("password", mima);
					startActivity(intent);
				}
			}
			@Override
			public void callback(String result) {
			}
			@Override
			public void callback(byte[] data) {
			}
		});
	}
	
	//显示上网方式说明dialog
	private void showDialog(String t,String text,final int type, final UtilsCall call){
		//获取屏幕分辨率
        WindowManager wm = getActivity().getWindowManager();
         
        // Builds a non-cancelable dialog at 80% of the screen width and 40% of its height. Its
        // confirm button saves the per-type "do not show" flag when ticked and then runs the
        // callback that posts the handler message.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
		
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 得到加载view
		View layout = inflater.inflate(R.layout.fragment_net_pop, null);
		TextView title=(TextView) layout.findViewById(R.id.title);
		TextView pop_text=(TextView) layout.findViewById(R.id.pop_text);
		Button btn_qr=(Button) layout.findViewById(R.id.btn_qr);
		final CheckBox checkBox=(CheckBox) layout.findViewById(R.id.ckbox_not_show);
		btn_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					SharedPreferences.Editor edit = sp.edit();
					// The type-to-key mapping must match the keys read in onClick: 1 pc_sw_pop, 2
					// shouj_sw_pop, 3 pad_sw_pop, 4 qit_sw_pop.
					switch (type) {
						case 1:
							edit.putInt("pc_sw_pop",1);
							break;
						case 2:
							edit.putInt("shouj_sw_pop",1);
							break;
						case 3:
							edit.putInt("pad_sw_pop",1);
							break;
						case 4:
							edit.putInt("qit_sw_pop",1);
							break;
					}
					edit.commit();
				}
				loadingDialog.dismiss();
				// The dialog closes before the callback runs, so the handler work starts after
				// this dialog is gone.
				call.execution(null);
			}
		});
		title.setText(t);
		pop_text.setText(text);
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams((int)(w*0.8),(int)(h*0.4)));
		loadingDialog.show();
	}
	
	/**
	 * Shows the password fetched by Upload_SIM_Information_getPWD in the same 80% by 40% dialog
	 * layout; confirm only closes it.
	 */
	private void showPwdPop(String pwd){
		//获取屏幕分辨率
        WindowManager wm = getActivity().getWindowManager();
         
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
		
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fragment_pwd_pop, null);
		TextView title=(TextView) layout.findViewById(R.id.title);
		Button btn_qr=(Button) layout.findViewById(R.id.btn_qr);
		btn_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		title.setText("上网密码");
		TextView pop_text=(TextView) layout.findViewById(R.id.pop_text);
		pop_text.setText(pwd);
		loadingDialog.setContentView(layout,new LinearLayout.LayoutParams((int)(w*0.8),(int)(h*0.4)));
		loadingDialog.show();
	}

	SharedPreferences preferences;
	/**
	 * Account and password entry for experience mode. It is pre-filled from the "user"
	 * preferences, whose values default to empty strings.
	 */
	private void showPwdPop_zhanghaomm(){
		//获取屏幕分辨率
        WindowManager wm = getActivity().getWindowManager();
         
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
		
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 得到加载view
		View layout = inflater.inflate(R.layout.fragment_zhanghao_mm_pop, null);
		TextView title=(TextView) layout.findViewById(R.id.title);
		Button btn_qr=(Button) layout.findViewById(R.id.btn_qr);
		Button btn_qx=(Button) layout.findViewById(R.id.btn_qx);
		final EditText zhangh=(EditText) layout.findViewById(R.id.edit_phone);
		final EditText edit_pwd=(EditText) layout.findViewById(R.id.edit_pwd);
		preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		if(preferences!=null && !preferences.equals("")) {
			String account=preferences.getString("account","");
			String pwd=preferences.getString("pwd","");
			zhangh.setText(account);
			edit_pwd.setText(pwd);
		}

		btn_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty. The values are saved for next time, copied into
				// zhanghao and mima, and then passed on to loginPortalGetKey.
				if(!zhangh.getText().toString().isEmpty() && !edit_pwd.getText().toString().isEmpty()){
					zhanghao=zhangh.getText().toString();//账号
					mima=edit_pwd.getText().toString();//密码
					preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("account", zhanghao);
					editor.putString("pwd", mima);
					editor.commit();
					loginPortalGetKey();
					loadingDialog.dismiss();
				}else{
					UIHelper.ToastMessage(context, "请输入账号密码");
				}
			}
		});
		btn_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

		title.setText("体验上网");
		loadingDialog.setContentView(layout,new LinearLayout.LayoutParams((int)(w*0.8),(int)(h*0.4)));
		loadingDialog.show();
	}

	/**
	 * Synchronous POST with an empty body that returns the response text, with "\n" after each
	 * line. Failures are returned as message strings rather than thrown.
	 */
	public String posturl(String url) {
		InputStream is;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			// 发出请求并获得响应:
			HttpResponse response = httpclient.execute(httppost);
			// 接收服务器响应并输出:
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// The connection manager is shut down here because this return skips the finally block
			// of the read step below.
			httpclient.getConnectionManager().shutdown();
			return "Fail to establish http connection!" + e.toString();
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			return sb.toString();
		} catch (Exception e) {
			return "Fail to convert net stream!";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 注册广播,在后面的广播中处理扫描结果
	 */
	private void registerBroadcast() {
		// The filter uses the highest priority and lists five actions, but mReceiver reacts only
		// to scan results and to Wi-Fi turning on.
		IntentFilter filter = new IntentFilter();
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(mReceiver, filter);
	}

	/**
	 * Unregisters the receiver registered in onCreateView so that it does not outlive the view;
	 * the two calls must stay paired.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * Guards the polling loop in refreshWifiStatusOnTime. The loop sets it to false once results
	 * arrive, so a new poll needs it set back to true.
	 */
	protected boolean isUpdate=true;
	/**
	 * 手动刷新wifi的状态
	 */
	private void refreshWifiStatusOnTime() {
		// Starts a scan, then polls getScanResults every 300 ms on a background thread until a
		// non-empty list arrives.
		wifimanager.startScan();
		new Thread(){
			@Override
			public void run() {
				while(isUpdate){
					mScanResults = wifimanager.getScanResults();
					Log.d("jx____","循环 mResults.size="+mScanResults.size());
					if(mScanResults!=null && mScanResults.size()>0){
						isUpdate=false;
						Log.d("jx____","循环size>0,mResults.size="+mScanResults.size());
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * wifi的广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// On scan results it stores the list in mScanResults. On a Wi-Fi state change to enabled
		// it starts a new scan, and other states, defaulting to 0, are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				//应用程序请求wifi扫描结果时的广播
				mScanResults = wifimanager.getScanResults();
				Log.d("jx______","mScanResults.size()==="+mScanResults.size());
			} else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
				switch (wifiState) {
					case WifiManager.WIFI_STATE_ENABLED:
						wifimanager.startScan();
						break;
				}
			}

		}
	};

}
