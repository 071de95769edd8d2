/*
 * Lets the user pick a share target from five tiles. Each tap logs an analytics event and records
 * the choice in the static field a. Four of the tiles then open MSNoticeShare, while the message
 * tile opens an SMS composer prefilled with a share text. A Weibo SDK auth listener stores a valid
 * access token and opens MSNoticeShare in either outcome.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;

public class MSPlatformShare extends Activity implements View.OnClickListener {
	/**
	 * Share target code, static so it outlives this instance: 1 sina, 2 qq, 3 weixin, 4 friends, 5
	 * message, and 0 for any other id. It is set before MSNoticeShare is started.
	 */
	static int a = 0 ;
	private MSPlatformShare me;
    private RelativeLayout mToSina;
    private RelativeLayout mToQQ;
    private RelativeLayout mToWeixin;
    private RelativeLayout mToFriends;
    private RelativeLayout mToMsg;
    /**
     * Loaded from AccessTokenKeeper in onCreate and replaced by the auth listener.
     */
    private Oauth2AccessToken mAccessToken;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_platformshare);
		me = this;
		mAccessToken = AccessTokenKeeper.readAccessToken(me);
		
	    mToSina  = (RelativeLayout) findViewById(R.id.ms_tosina);
	    mToQQ  = (RelativeLayout) findViewById(R.id.ms_toqq);
	    mToWeixin  = (RelativeLayout) findViewById(R.id.ms_toweixin);
	    mToFriends  = (RelativeLayout) findViewById(R.id.ms_tofriends);
	    mToMsg  = (RelativeLayout) findViewById(R.id.ms_tomsg);

	    mToSina.setOnClickListener(this);
	    mToQQ.setOnClickListener(this);
	    mToWeixin.setOnClickListener(this);
	    mToFriends.setOnClickListener(this);
	    mToMsg.setOnClickListener(this);
	}

    public void onBtnBack(View view){
    	me.finish();
    }
    
    /**
     * The page event begun here is ended in onStop, and the analytics onResume call pairs with the
     * one in onPause.
     */
    @Override
    public void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(this);
    	MobclickAgent.onEventBegin(this, "platformshare");//统计页面
    }

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"platformshare");//统计页面
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(me);
    }
    
	@Override
	public void onClick(View v) {
	  // Each case logs event id 25001 to 25005 matching the code stored in a; for example, the qq
	  // tile sets 2 and logs 25002.
	  switch(v.getId()){
	  case R.id.ms_toweixin:
		   a = 3;
		   MobclickAgent.onEvent(me, "25003");//分享到微信
		   Intent intentweixin = new Intent(this, MSNoticeShare.class);
           startActivity(intentweixin);
		   break;
	  case R.id.ms_tofriends:
		   a = 4;
		   MobclickAgent.onEvent(me, "25004");//分享到朋友圈
		   Intent intentfriends = new Intent(this, MSNoticeShare.class);
           startActivity(intentfriends);
		   break;
	  case R.id.ms_tosina:
		   a = 1;
		   MobclickAgent.onEvent(me, "25001");//分享到微博
		   Intent intent = new Intent(this, MSNoticeShare.class);
           startActivity(intent);
		   break;
	  case R.id.ms_toqq:
		  a = 2;
		  MobclickAgent.onEvent(me, "25002");//分享到qq
		  Intent intentqq = new Intent(this, MSNoticeShare.class);
		  startActivity(intentqq);
		  break;
	  case R.id.ms_tomsg:
		   a = 5;
		   MobclickAgent.onEvent(me, "25005");//分享到短信
		   onShare2Msg();
		   break;
	  default:
		  a = 0;
	  }
	 }
			  
	 /**
	  * Opens the SMS composer through ACTION_VIEW with the mms-sms directory MIME type, putting
	  * the ma_shear_desc string in sms_body as the draft text.
	  */
	 public void onShare2Msg() {
        Intent intent = new Intent(Intent.ACTION_VIEW, null);

        String str2 =getResources().getString(R.string.ma_shear_desc);
        
        intent.putExtra("sms_body", str2);

        intent.setType("vnd.android-dir/mms-sms");

        startActivity(intent);
     }
	 
	/**
	 * Handles the outcome of a Weibo SDK authorization.
	 */
	class AuthDialogListener implements WeiboAuthListener {

	    @Override
	    public void onComplete(Bundle values) {
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        // A valid token is saved through AccessTokenKeeper. An invalid one produces a toast,
	        // with the returned code appended on its own line when present, and MSNoticeShare
	        // opens in both cases.
	        if (mAccessToken.isSessionValid()) {
	            AccessTokenKeeper.writeAccessToken(MSPlatformShare.this, mAccessToken);
	            Intent intent = new Intent(MSPlatformShare.this, MSNoticeShare.class);
	  	        startActivity(intent);
	        } else {
	            // 当您注册的应用程序签名不正确时，就会收到错误Code，请确保签名正确
	            String code = values.getString("code");
	            String message = "failed to get permisson";
	            if (!TextUtils.isEmpty(code)) {
	                message = message + "\nObtained the code: " + code;
	            }
	            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	            Intent intent = new Intent(MSPlatformShare.this, MSNoticeShare.class);
	  	        startActivity(intent);
	        }
	    }
	    
	    /**
	     * Exceptions and cancellation only show a toast and open nothing.
	     */
	    @Override
	    public void onWeiboException(WeiboException e) {
	        Toast.makeText(getApplicationContext(), "Auth Exception:"+e, Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onCancel() {
	        Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
	    }
	}
}
