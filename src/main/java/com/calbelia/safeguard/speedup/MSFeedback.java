/*
 * Collects user feedback and posts it to a server. The send button checks for Wi-Fi or mobile
 * connectivity and requires non-empty content and phone fields. It then starts a worker thread
 * running sendMessages2Server and finishes the activity at once. The worker form-posts the fields
 * with device and version data and reads the <response_code> value from the reply. It sends a
 * result code to mFeedbackHandler, which toasts the outcome on the main thread through the
 * application context, so the toast still shows after the screen has closed.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.umeng.analytics.MobclickAgent;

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

public class MSFeedback extends Activity {

	private MSFeedback me;//本类
	private EditText content,telephone,email;
	int num = 10;
	private Button send;
	
	private Context context;
	/**
	 * Created in onCreate on the main thread, so messages sent from the worker are handled there;
	 * it is the only path from sendMessages2Server back to the UI.
	 */
	private Handler mFeedbackHandler;
	
	/**
	 * Result codes carried in Message.what and matched in mFeedbackHandler.
	 */
	private static final int MSG_OK = 18;
    private static final int MSG_FAIL = 19;
    private static final int MSG_NULL = 20;
    private static final int TOAST = 21;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ms_feedback);	
		me = this;
		
		content = (EditText) findViewById(R.id.ms_feedback_content);
		telephone = (EditText) findViewById(R.id.ms_feedback_tel);
		email = (EditText) findViewById(R.id.ms_feedback_email);
		 
		send = (Button) findViewById(R.id.ms_feedback_btnsend);
		send.setOnClickListener(new View.OnClickListener() {
									
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(me, "27001");
				
				/**
				 * 判断网络                                            
				 *             
				 */
				if(!isWIFIConected()&&!isMobileConected()){
					Toast.makeText(getApplicationContext(), R.string.ms_feedback_floatopen, Toast.LENGTH_SHORT).show();
				}else{
					/**
					 * 提交发送交互     
					 *           
					 */
					 if(content.getText().toString().length() != 0 && telephone.getText().toString().length() != 0){
							new Thread() {
								@Override
								public void run() {
									super.run();
									sendMessages2Server();
								}
							}.start();
							
							// The activity closes without waiting for the upload; the result later
							// arrives only as a toast.
							me.finish();
					}else{
						// Content is tested first, so with both fields empty only the content
						// warning shows; email is never required.
						if(content.getText().toString().length() == 0)
					Toast.makeText(getApplicationContext(), R.string.ms_feedback_contentnotnull, Toast.LENGTH_SHORT).show();
					else if(telephone.getText().toString().length() == 0)
						Toast.makeText(getApplicationContext(), R.string.ms_feedback_telephonenotnull, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		/**
		 * 输入长度限制交互
		 */
			content.addTextChangedListener(new TextWatcher() {
				// temp is set by onTextChanged, which fires before afterTextChanged, so it holds
				// the current text when the length check runs.
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				private boolean isEdit = true;
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					 selectionStart = content.getSelectionStart();
		             selectionEnd = content.getSelectionEnd();
					// Over 1000 characters, this removes the character just before the cursor (or
					// the selection ending there). Typing a 1001st character at the end, with the
					// cursor at 1001, deletes index 1000 and leaves 1000. The cursor position read
					// after the delete is restored after setText.
					if (temp.length() > 1000) {
							s.delete(selectionStart - 1, selectionEnd);
							int tempSelection = content.getSelectionStart();
							content.setText(s);
							
							content.setSelection(tempSelection);
						
					}
					
				}
			});
			/**
			 *设置 [提交返回消息]
			 */
			mFeedbackHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                switch (msg.what) {
	                case MSG_OK: {
	                    // 更新服务器成功
	                	Toast.makeText(getApplicationContext(), R.string.ms_feedback_success, Toast.LENGTH_SHORT).show();
	                }break;
	                case MSG_FAIL: {
	                	Toast.makeText(getApplicationContext(), R.string.ms_feedback_failed, Toast.LENGTH_SHORT).show();
	                }break;
	                case MSG_NULL: {
	                	Toast.makeText(getApplicationContext(), R.string.ms_feedback_null, Toast.LENGTH_SHORT).show();
	                	
	                }break;
	                case TOAST:{
	                	Toast.makeText(getApplicationContext(), R.string.ms_feedback_floatopen, Toast.LENGTH_SHORT).show();
	                }break;
	                }
	            }
	        };
}
	public void onBtnBack(View view) {
		me.finish();
	}	
	
	/**
	 * 服务器数据交互提交
	 * 
	 */
	protected void sendMessages2Server() {
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// getDeviceId needs the READ_PHONE_STATE permission.
		String imei = tm.getDeviceId();//手机唯一标识串 IMEI
		//邮箱
		String mail = "www";
		// An email of two characters or fewer is replaced by a fixed placeholder before sending.
		if (email.getText().toString().length()>2) {
			mail = email.getText().toString();
		}
		String product = "MASecure";
		//反馈意见
		String suggestion_detail = content.getText().toString();
		//手机号
		String phone_number = "123";
		// A phone number shorter than 11 characters, such as "12345", is replaced by a fixed
		// placeholder; an 11-digit number is sent as typed.
		if (telephone.getText().toString().length()>=11) {
			phone_number = telephone.getText().toString();
		}
		String pkgName = MASafeGuard.getInstance().getPackageName();
		// Fallback version string, kept only if the package lookup below throws.
		String vername = "5.40.6";
        try {
			vername = MASafeGuard.getInstance().getPackageManager().getPackageInfo(pkgName, 16384).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//客户端版本
		String client_version = vername;
		//上传数据
		Message msg = new Message();
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://client.appco.example/interface/ma_suggestion.php");
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("phone_number", phone_number)); // 手机号
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			nameValuePairs.add(new BasicNameValuePair("client_version", client_version));
			nameValuePairs.add(new BasicNameValuePair("suggestion_detail", suggestion_detail));
			nameValuePairs.add(new BasicNameValuePair("product", product));
			nameValuePairs.add(new BasicNameValuePair("email", mail));
			
			// Fields are sent as a URL-encoded form in UTF-8, so non-ASCII feedback text is
			// encoded correctly.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
	        
	        if (null != response) {
	        	BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		        String lines;
		        
		        StringBuilder retlines = new StringBuilder();
		        
		        while ((lines = rd.readLine()) != null) {
		        	retlines.append(lines);
				}
		        
		        int iStart = 0, iStop = 0;
				String matchFlagStart = "<response_code>";
				// Finds the first opening tag, then the closing tag after it. If either is
				// missing, no message is sent and the user sees no result toast.
				iStart = retlines.indexOf(matchFlagStart, iStop);
				if (iStart >= 0) {
					iStop = retlines.indexOf("</response_code>", iStart);
				}

				if (iStart >= 0 && iStop > iStart) {
					String strRet = "";
					// The end index reduces to iStop, so this takes the text between the tags. For
					// "<response_code>006</response_code>", iStart is 0 and the tag is 15 long, so
					// substring(15, 18) gives "006".
					strRet = retlines.substring(iStart+matchFlagStart.length(),
							iStop
									- (iStart + matchFlagStart.length())
									+ (iStart + matchFlagStart.length()));
					
					// "006" means success and "001" failure; any other code inside the tags is
					// reported as an empty submission.
					if (strRet.compareTo("006") == 0) {
						msg.what = MSG_OK;
						mFeedbackHandler.sendMessage(msg); //更新服务器成功
					} else if (strRet.compareTo("001") == 0) {
						msg.what = MSG_FAIL;
						mFeedbackHandler.sendMessage(msg); //更新服务器失败
					} else {
						msg.what = MSG_NULL;
						mFeedbackHandler.sendMessage(msg); //提交内容为空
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
	/**
	 * 判断是否联网--wifi--
	 * @return
	 */
	public boolean isWIFIConected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, as on hardware without that network type, gives a null state and so
		// false. Only CONNECTED counts, not CONNECTING.
		NetworkInfo.State WIFI = wifiInfo == null ? null : wifiInfo.getState();
		if (WIFI == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
	/**
	 * 判断是否联网--GPRS-- 
	 * @return
	 */
	public boolean isMobileConected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Same null-safe test as isWIFIConected, for the mobile data network.
		NetworkInfo.State Mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (Mobile == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
	/**
	 * The analytics session and the timed "feedback" event start here; onPause ends the session
	 * and onStop ends the event.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "feedback");
	}
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "feedback");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
