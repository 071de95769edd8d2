/*
 * Offers five share targets as clickable rows. Each click logs a MobclickAgent event, stores the
 * target number in the static shareType (1 to 5, otherwise 0) and starts the matching flow. The
 * first row runs Weibo authorization. Its listener saves the returned access token and expiry in
 * the "setting1" preferences, then opens MSNoticeShare. The second to fourth rows open
 * MSNoticeShare directly, and the fifth opens the SMS composer with preset text.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class MSPlatformShare extends Activity implements View.OnClickListener{
	
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	private static final String REDIRECT_URL = "http://www.shield.example/download_Android.html";
	private MSPlatformShare me;
	private Context context;

	private static final String TAG = MSPlatformShare.class.getSimpleName();
	private RelativeLayout mToSina;
	private RelativeLayout mToQQ;
	private RelativeLayout mToWeixin;
	private RelativeLayout mToFriends;
	private RelativeLayout mToMsg;
	
        private Weibo weibo;
        /**
         * This field is static and package-visible, so its value outlives this instance; onClick
         * writes it before starting any flow, so the started screen sees the current choice.
         */
        static int shareType = 0; // 1-sina 2-qq 3-weixin 4-friends 5-msg
        private SharedPreferences pre;
        private SharedPreferences.Editor editor;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_platformshare);
		me = this;
		// pre has to be ready before any authorization can complete, because onComplete edits it.
		pre = getSharedPreferences("setting1", Activity.MODE_PRIVATE);
                weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
                
		mToSina = (RelativeLayout) findViewById(R.id.ms_tosina);
		mToQQ = (RelativeLayout) findViewById(R.id.ms_toqq);
		mToWeixin = (RelativeLayout) findViewById(R.id.ms_toweixin);
		mToFriends = (RelativeLayout) findViewById(R.id.ms_tofriends);
		mToMsg = (RelativeLayout) findViewById(R.id.ms_tomsg);
		
		// The activity is the listener for all five rows, and onClick tells them apart by view id.
		mToSina.setOnClickListener(this);
		mToQQ.setOnClickListener(this);
		mToWeixin.setOnClickListener(this);
		mToFriends.setOnClickListener(this);
		mToMsg.setOnClickListener(this);
		
	}
	
	public void onBtnBack(View view){
		me.finish();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		MobclickAgent.onResume(this);
	    MobclickAgent.onEventBegin(this, "platformshare");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "platformshare");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(me);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ms_tosina:
                        shareType = 1;
            		MobclickAgent.onEvent(me, "25001");
                        // authorize shows the login dialog and reports to AuthDialogListener.
                        // MSNoticeShare starts only from onComplete, so a cancelled or failed
                        // login just shows a toast and stays on this screen.
                        weibo.authorize(MSPlatformShare.this, new AuthDialogListener());
			break;
			
		case R.id.ms_toqq:
                        shareType = 2;
            		MobclickAgent.onEvent(me, "25002");
            		// The second, third and fourth rows all open the same activity; only shareType
            		// and the event id differ between them.
            		Intent intentqq = new Intent(MSPlatformShare.this, MSNoticeShare.class);
            		startActivity(intentqq);
			break;
			
		case R.id.ms_toweixin:
                        shareType = 3;
            		MobclickAgent.onEvent(me, "25003");
            		Intent intentweixin = new Intent(MSPlatformShare.this, MSNoticeShare.class);
            		startActivity(intentweixin);
			break;
			
		case R.id.ms_tofriends:
                        shareType = 4;
            		MobclickAgent.onEvent(me, "25004");
            		Intent intentfriends = new Intent(MSPlatformShare.this, MSNoticeShare.class);
            		startActivity(intentfriends);
			break;
			
		case R.id.ms_tomsg:
                        shareType = 5;
            		MobclickAgent.onEvent(me, "25005");
            		onShare2Msg();
			break;
			
		default:
			// Any other id resets shareType to 0, so an earlier target does not linger.
			shareType = 0;
			break;
		}
		
	}
	
	public void onShare2Msg()
	{
        // ACTION_VIEW with the "vnd.android-dir/mms-sms" type and an "sms_body" extra asks the
        // messaging app to open a compose screen prefilled with ma_shear_desc; no recipient is
        // set.
        Intent intent=new Intent(Intent.ACTION_VIEW,null);
        String str2 = getResources().getString(R.string.ma_shear_desc);
        intent.putExtra("sms_body", str2);
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
	}
	
        /**
         * This is an inner class, so it can use the activity's pre, editor and startActivity
         * directly.
         */
        class AuthDialogListener implements WeiboAuthListener{
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel : ", Toast.LENGTH_LONG).show();						
		}
		
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
		 	editor = pre.edit();
		 	editor.putString("token",token);
		 	editor.putString("expires_in",expires_in);
		 	// commit writes synchronously, so the token and expiry are stored before MSNoticeShare
		 	// is started on the next line.
		 	editor.commit();
		 	Intent intent = new Intent(MSPlatformShare.this, MSNoticeShare.class);
			startActivity(intent);
		}
		
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
}
