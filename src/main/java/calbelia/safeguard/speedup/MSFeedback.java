/*
 * Collects feedback text, a phone number and an email, and posts them with the device IMEI and the
 * app version as a URL-encoded form. The send button checks connectivity and the required fields,
 * starts a thread running sendMessages2Server, and finishes the activity right away. The thread
 * pulls the response_code element out of the reply and posts a code to mFeedbackHandler, which
 * shows a toast using the application context. A TextWatcher limits the content field to 1000
 * characters.
 */
package calbelia.safeguard.speedup;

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
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.MASafeGuard;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MSFeedback extends Activity
{
	private MSFeedback me;
	private EditText content;
	private EditText telephone;
	private EditText email;
	private Button   send;
	/**
	 * Created later in onCreate than the click listener, but still before any click can be
	 * handled, so it exists whenever sendMessages2Server runs.
	 */
	private Handler  mFeedbackHandler;
	/**
	 * Message codes for the feedback handler's toasts; MSG_OK and MSG_FAIL map to the server codes
	 * "006" and "001", and MSG_NULL to any other code.
	 */
	private static final int MSG_OK   = 18;
	private static final int MSG_FAIL = 19;
	private static final int MSG_NULL = 20;
	private static final int TOAST    = 21;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_feedback);
        
        me 		  = this;
        content   = (EditText)findViewById(R.id.ms_feedback_content);
        telephone = (EditText)findViewById(R.id.ms_feedback_tel); 
        email 	  = (EditText)findViewById(R.id.ms_feedback_email);
        send	  = (Button)findViewById(R.id.ms_feedback_btnsend);
        
        send.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				//反馈统計
				MobclickAgent.onEvent(me, "27001");
				if(isWIFIConected() || isMobileConected())
				{
					// Content is checked first, so when both fields are empty only the content
					// toast appears.
					if(content.getText().toString().length() == 0 || telephone.getText().toString().length() == 0)
					{
						if(content.getText().toString().length() == 0)
						{
							Toast.makeText(getApplicationContext(), R.string.ms_feedback_contentnotnull, Toast.LENGTH_SHORT).show();
						}
						else  if (telephone.getText().toString().length() == 0)
						{
							Toast.makeText(getApplicationContext(), R.string.ms_feedback_telephonenotnull, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						// Network I/O runs off the main thread. The activity finishes at once,
						// which is why the result toasts use the application context rather than
						// the activity.
						new Thread()
			    		{
			    			@Override
			    			public void run()
			    			{
			    				super.run();
			    				sendMessages2Server();
			    			}
			    		}.start();
		        		me.finish();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.ms_feedback_floatopen, Toast.LENGTH_SHORT).show();
				}
			}	        	
        });
        
        content.addTextChangedListener(new TextWatcher(){
        	private CharSequence temp;  //temp：临时输入的字符变量
        	private int selectionStart; //selectionStart：编辑框中光标起始位置
        	private int selectionEnd;   //selectionEnd：编辑框中光标结束位置

			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) 
			{
		        // Holds the full text after each change, for afterTextChanged to measure.
		        temp = arg0;   //temp：记录输入的字符串
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable arg0) 
			{
				selectionStart = content.getSelectionStart();  //获取编辑框光标起始坐标
	            selectionEnd   = content.getSelectionEnd();    //获取编辑框光标结束坐标

	            final int MAX_CONTENT = 1000;
	            if (temp.length() > MAX_CONTENT)
	            {
	                // Deletes the character just before the cursor. For example, typing a 1001st
	                // character at the end removes that character and restores the cursor
	                // position.
	                arg0.delete(selectionStart-1, selectionEnd);
	                int tempSlection = content.getSelectionStart();
	                content.setText(arg0);
	                content.setSelection(tempSlection);
	            }
			}
        });
        
        mFeedbackHandler = new Handler()
        {
        	@Override
		    public void handleMessage(Message msg)
		    {
		    	super.handleMessage(msg);
		    	
		    	switch (msg.what) 
		    	{
		    		case MSG_OK:
		    		{
		            	Toast.makeText(getApplicationContext(), R.string.ms_feedback_success, Toast.LENGTH_SHORT).show();
		        		break;
		    		}
		    		case MSG_FAIL:
		    		{
		    			Toast.makeText(getApplicationContext(), R.string.ms_feedback_failed, Toast.LENGTH_SHORT).show();
		        		break;
		    		}
		    		case MSG_NULL:
		    		{
		    			Toast.makeText(getApplicationContext(), R.string.ms_feedback_null, Toast.LENGTH_SHORT).show();
		        		break;
		    		}
		    		case TOAST:
		    		{
		    			Toast.makeText(getApplicationContext(), R.string.ms_feedback_floatopen, Toast.LENGTH_SHORT).show();
		        		break;
		    		}
		    	}
		    }
        };
    }
    
	/** 确定返回事件 */
	public void onBtnBack(View view)
	{
		me.finish();
	}
	
    /**
     * Substitutes fixed placeholders for short input. An email of two characters or fewer is sent
     * as "www", and a phone shorter than 11 characters is sent as "123", so a 10-digit number
     * becomes "123". If the package lookup fails, the hard-coded version name is sent.
     */
    protected void sendMessages2Server()
    {
		TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telMan.getDeviceId();
		String mail = "www";
		if (email.getText().toString().length() > 2)
			mail = email.getText().toString();
		String product = "MASecure";
		String suggestion_detail = content.getText().toString();
		String phone_number = "123";
		if (11 <= telephone.getText().toString().length())
		{
			phone_number = telephone.getText().toString();
		}

		String pkgName = MASafeGuard.getInstance().getPackageName();
		String vername = "5.40.6";
		try
		{
			vername = MASafeGuard.getInstance().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS).versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		String client_version = vername;

		Message msg = new Message();
		int iStop = 0;
		int iStart = 0;
		String matchFlagStart = "";
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://client.vendor.example/interface/ma_suggestion.php");
		try 
		{
			// 2 is only the initial capacity; the list grows to six fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("phone_number", phone_number));
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			nameValuePairs.add(new BasicNameValuePair("client_version", client_version));
			nameValuePairs.add(new BasicNameValuePair("suggestion_detail", suggestion_detail));
			nameValuePairs.add(new BasicNameValuePair("product", product));
			nameValuePairs.add(new BasicNameValuePair("email", mail));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse response = httpclient.execute(httppost);
			
			// If the reply lacks the tag, or any of the caught exceptions occurs, no message is
			// posted and no toast appears.
			if (response != null)
			{
				//读取服务器返回内容
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				
				StringBuilder retlines = new StringBuilder();
				String lines = "";
				// Joins lines without separators, which is enough for a tag search.
				while (null != (lines = bufferedReader.readLine()))
				{
						retlines.append(lines);
				}
				
				matchFlagStart = "<response_code>";
				// iStop is still 0 here, so the search starts at the beginning of the reply.
				iStart = retlines.indexOf(matchFlagStart,iStop);
				if (0 <= iStart)
				{
					iStop = retlines.indexOf("</response_code>",iStart);
				}
				
				//取出返回码
				if ((0 <= iStart) && (iStop > iStart))
				{
					// For "<response_code>006</response_code>", iStart becomes 0 + 15 = 15 and the
					// closing tag sits at 18. iStop then becomes the length 18 - 15 = 3, so the
					// substring is "006".
					iStart = iStart + matchFlagStart.length();
					iStop = iStop - iStart;

					String strRet = retlines.substring(iStart, iStart+iStop);
					if ( strRet.compareTo("006") == 0)
					{
						msg.what = MSG_OK;
						mFeedbackHandler.sendMessage(msg);
						return;
					}
					else if ( strRet.compareTo("001") == 0)
					{
						msg.what = MSG_FAIL;
						mFeedbackHandler.sendMessage(msg);
						return;
					}
					else
					{ 
						msg.what = MSG_NULL;
						mFeedbackHandler.sendMessage(msg);
					}
				}
			}
		}
		catch (UnsupportedEncodingException e) 
		{
		} 
		catch (ClientProtocolException e) 
		{
		} 
		catch (IOException e) {
		}
    }
    
    //Wifi是否打开
	public boolean isWIFIConected()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi entry yields null, which is treated as not connected.
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (wifi == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	//Gprs是否打开
	public boolean isMobileConected()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null)
		{
			return false;
		}
		NetworkInfo.State Mobile = mobileInfo.getState();
		if (Mobile == NetworkInfo.State.CONNECTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	int num = 10;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with onEventEnd in onStop to time the "feedback" event.
		MobclickAgent.onEventBegin(this, "feedback");
	}

	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "feedback");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
