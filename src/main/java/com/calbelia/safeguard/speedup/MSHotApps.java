/*
 * Shows a web page in a WebView, with the title and address taken from the launching Intent's
 * "ms_hotappstitle" and "ms_hotappstitle_url" extras. onCreate sets the layout before loadHelp
 * looks up the WebView, so that order matters. Links clicked in the page load in the same WebView.
 * Downloads go to whatever activity handles ACTION_VIEW for the URL. Resume, pause and stop report
 * the screen to MobclickAgent, and a timed "hotapps" event begins in onResume and ends in onStop.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 每日精品ACTIVITY
 * 
 */

public class MSHotApps extends Activity {
	private WebView webView;
	private MSHotApps me;
	private boolean isShowedQQBDlWap = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_hotapps);
		isShowedQQBDlWap = false;
		loadHelp();
		// me is set after loadHelp runs; it is read only by onBtnBack and isInstalledQQBrowser,
		// which are called after creation.
		me = this;
	}

	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEventBegin(this, "hotapps");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "hotapps");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onBtnBack(View view){
		me.finish();
	}
	
    public void loadHelp(){
		// findViewById here relies on setContentView having already run in onCreate.
		webView = (WebView)findViewById(R.id.ms_hotapps_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL into the same view and returning true keeps navigation inside
                // this activity instead of handing the link to another app.
                view.loadUrl(url);
                return true;  
            }
        }); 
		
		/*下载链接交给系统处理*/  
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// The download URL is passed to the system as an ACTION_VIEW Intent; the app that
				// opens it decides what to do with the file.
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		
		String strTitle = getIntent().getStringExtra("ms_hotappstitle"); 
		final String strUrl = getIntent().getStringExtra("ms_hotappstitle_url");  
		setTitle(strTitle);
		webView.loadUrl(strUrl);
    }

	public void doQQOpenUrl(WebView view, String url) {
		// The custom action string targets one specific browser; startActivity throws
		// ActivityNotFoundException if no installed activity handles it.
		Intent intent=new Intent("com.tencent.QQBrowser.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
    /**
     * function:是否安装QQ浏览器
     * @return
     */
	public boolean isInstalledQQBrowser() {
		boolean isInstalled = false;
		// Walks every installed-package map from MAPkgManager, takes the PackageInfo stored under
		// "app_in_mem", and compares its label, ignoring case, with the ms_qq_browser string. It
		// stops at the first match, and returns false on an empty list.
		for (Map<String, PackageInfo> map : MAPkgManager.getMAPkgManager().getAllInstalledPackage()) {
			PackageInfo maii = map.get("app_in_mem");		
			String strQQBLabel = MAPkgManager.getMAPkgManager().getPackageLable(maii.packageName);
			if(strQQBLabel.equalsIgnoreCase(me.getResources().getString(R.string.ms_qq_browser))) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  
		// Every key goes to the Activity default, so Back closes the screen rather than stepping
		// through WebView history.
		return super.onKeyDown(keyCode, event);
	}  
	
}
