/*
 * Collects feedback text, a phone number and an optional email, and submits them as a form-encoded
 * HTTP POST from a background thread. The submit button requires a mobile or Wi-Fi connection and
 * non-empty feedback and phone fields. It then starts the thread and closes the screen at once.
 * The thread reads the reply, extracts the text between the response_code tags and posts a message
 * to mHandler, which shows a result toast with the application context. A text watcher trims the
 * feedback once it passes 1000 characters.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MAInformationBack extends MAActivity {
	private EditText ed1;
	private EditText ed2;
	private EditText ed3;
	private Button bt1;
	/**
	 * Message codes sent from the upload thread to mHandler as msg.what.
	 */
	private static final int MSG_OK = 18;
	private static final int MSG_FAIL = 19;
	private static final int MSG_NULL = 20;
	private static final int TOAST = 21;
	private Handler mHandler;
	private MAInformationBack me;
	int num = 10;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationback);
		me = this;
		ed1 = (EditText) findViewById(R.id.et1);
		// Sizes the inputs from the screen. On a 480x800 display the feedback box gets 800*1/2 =
		// 400 pixels of height and each field 480*99/100 = 475 pixels of width, because integer
		// division drops the fraction.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		ed1.setHeight(screenHeight * 1 / 2);
		ed1.setWidth(screenWidth * 99 / 100);
		ed2 = (EditText) findViewById(R.id.et_phone_back);
		ed2.setWidth(screenWidth * 99 / 100);
		ed3 = (EditText) findViewById(R.id.et3);
		ed3.setWidth(screenWidth * 99 / 100);
		bt1 = (Button) findViewById(R.id.bt1);

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network is checked first, then the fields. Since empty feedback is tested before
				// an empty phone number, at most one warning toast appears per press.
				if (!isMobileConnected() && !isWifiConnected()) {
					Toast.makeText(MASafeGuard.getInstance(), R.string.ma_net_disconnected,
							Toast.LENGTH_SHORT).show();
				} else if (ed1.getText().toString().length() != 0
						&& ed2.getText().toString().length() != 0) { // 如果输入了意见
					// The upload runs off the main thread because the HTTP call blocks; finish()
					// follows at once, so the outcome reaches the user only through mHandler's
					// toasts.
					new Thread() { // 另开一个线程
						public void run() {
							super.run();
							sendsomemessage(); // 调用sendsomemessage()方法
						}
					}.start();
					
					finish();
					// 百度统计...
					StatService.onEvent(me, "014-001-001", "back_info_send");
					MASMSDbHelper.getDBHelper(me).updateCommitInfo("014-001-001");
				} else if (ed1.getText().toString().length() == 0) {
					Toast.makeText(getApplication(), R.string.ma_suggest_not_empty,
							Toast.LENGTH_SHORT).show();
				} else if (ed2.getText().toString().length() == 0) {
					Toast.makeText(getApplication(), R.string.ma_number_not_empty,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		ed1.addTextChangedListener(new TextWatcher() {

			// temp keeps the text as it was before each edit; its length decides whether the limit
			// below applies.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Read after the edit, so the cursor sits just past the newly entered character.
				selectionStart = ed1.getSelectionStart();
                selectionEnd = ed1.getSelectionEnd();
              
                
                Log.i("editor1", "" + selectionStart);
				// Limits the suggestion to about 1000 characters. Once the text goes over, it
				// deletes the character just before the cursor and moves the cursor back one place.
				if (temp.length() > 1000) {
	                int tempSelection = selectionStart - 1;  
					s.delete(tempSelection, selectionEnd);  
	                ed1.setText(s);  
	                ed1.setSelection(tempSelection); 
				}

			}
		});

		// Created on the main thread in onCreate, so handleMessage runs there and can show toasts
		// for messages sent by the upload thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_OK: { // 提交成功
					Toast.makeText(getApplication(), R.string.ma_suggest_send_ok,
							Toast.LENGTH_SHORT).show();
				}
					break;
				case MSG_FAIL: { // 提交失败
					Toast.makeText(getApplication(), R.string.ma_suggest_send_fail,
							Toast.LENGTH_SHORT).show();
				}
					break;
				case MSG_NULL: {
					Toast.makeText(getApplication(), " return null",
							Toast.LENGTH_SHORT).show();
				}
					break;
				case TOAST: {
						Toast.makeText(MASafeGuard.getInstance(),  R.string.ma_net_disconnected, Toast.LENGTH_SHORT)
								.show();
				}
					break;

				}

			}
		};

	}

	// 以下是向服务器发送信息的方法
	protected void sendsomemessage() {
		// Builds the form fields, POSTs them and maps the reply to a handler message. An encoding,
		// protocol or I/O exception is only printed and no message is sent, so the user then sees
		// no result toast.
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId(); //(提交意见者的imei话)
		// The placeholder "www" is sent unless the email field has more than two characters.
		String email = "www"; //(提交意见者的邮件)
		if (ed3.getText().toString().length() > 2)
			email = ed3.getText().toString();

		String product = "MASecure";
		String suggestion_detail = ed1.getText().toString(); //(提交意见者的意见内容)
		// "123" is sent unless the phone field has at least 11 characters. For example, "12345" is
		// replaced by "123", while "13800000000" is sent as typed.
		String phone_number = "123"; //:(提交意见者的电话号码)
		if (ed2.getText().toString().length() >= 11)
			phone_number = ed2.getText().toString();
		String pkgName = MASafeGuard.getInstance().getPackageName();
		// Fallback value sent when the package lookup below fails.
		String vername = "5.40.6";
		try {
			vername = MASafeGuard.getInstance().getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}
		String client_version = vername; //(客户端的版本号)

		Message msg = new Message();
		// 创建HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();

		// 创建HttpPost对象
		HttpPost httppost = new HttpPost(
				"http://client.example/interface/ma_suggestion.php");

		try {
			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("phone_number",
					phone_number));
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			nameValuePairs.add(new BasicNameValuePair("client_version",
					client_version));
			nameValuePairs.add(new BasicNameValuePair("suggestion_detail",
					suggestion_detail));
			nameValuePairs.add(new BasicNameValuePair("product", product));
			nameValuePairs.add(new BasicNameValuePair("email", email));

			// 设置字符集
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

			// 发送HttpPost请求，并返回HttpResponse对象
			HttpResponse response = httpclient.execute(httppost);

			if (response != null) {
				// Joins all lines without separators, so the tag search below works even when the
				// reply spans several lines.
				BufferedReader reader =new BufferedReader (new InputStreamReader(response.getEntity().getContent()));		
				//有HttpResponse对象得到获取回复的字符信息
				String lines = null;
				StringBuilder retlines = new StringBuilder();
				
				
				
				while( (lines = reader.readLine())!=null ){
					retlines.append(lines);
				}
				String matchFlagStart = "<response_code>";
				String matchFlagEnd = "</response_code>";
				int iStart = 0, iStop = 0;
				// Searches for the closing tag only after the opening one. For
				// "<response_code>006</response_code>", iStart moves past the opening tag, the
				// substring is "006" and MSG_OK is sent. "001" gives MSG_FAIL, any other code
				// gives MSG_NULL, and a reply missing either tag sends nothing.
				iStart = retlines.indexOf(matchFlagStart, iStop);
				if (iStart >= 0) {
					iStop = retlines.indexOf(matchFlagEnd, iStart);
				}
				if (iStart >= 0 && iStop > iStart) {
					iStart += matchFlagStart.length();
					iStop = iStop - iStart + iStart;
					//截取xml片段
					String strRet = retlines.substring(iStart, iStop);
					if (strRet.compareToIgnoreCase("006") == 0) {
						msg.what = MSG_OK;
						mHandler.sendMessage(msg);
					}else if (strRet.compareToIgnoreCase("001") == 0) {
						msg.what = MSG_FAIL;
						mHandler.sendMessage(msg);
					} else {
						msg.what = MSG_NULL;
						mHandler.sendMessage(msg);
					}	
				} 
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// wifi是否可连
	public boolean isWifiConnected() {

		// A null NetworkInfo yields a null state and so counts as not connected; only
		// State.CONNECTED returns true.
		boolean blnIsWifiConnected = false;

		// 获取系统网络连接服务
		ConnectivityManager objConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取Wifi网络状态信息对象。
		android.net.NetworkInfo objNetworkInfo = objConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 得到连接状态。
		NetworkInfo.State objState = objNetworkInfo == null ? null : objNetworkInfo.getState();

		// 判断该Wifi网络是否被连接上。
		if (objState == NetworkInfo.State.CONNECTED) {
			blnIsWifiConnected = true;
		}

		return blnIsWifiConnected;

	}

	// 手机网络是否可连
	public boolean isMobileConnected() {

		// Same test as isWifiConnected, applied to the mobile data network.
		boolean blnMobileConnected = false;

		// 获取系统网络连接服务
		ConnectivityManager objConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取手机网络状态信息对象。
		android.net.NetworkInfo objNetworkInfo = objConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// 得到连接状态。
		NetworkInfo.State objState = objNetworkInfo == null ? null : objNetworkInfo.getState();

		if (objState == NetworkInfo.State.CONNECTED) {
			blnMobileConnected = true;
		}

		return blnMobileConnected;

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(me);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
	
}
