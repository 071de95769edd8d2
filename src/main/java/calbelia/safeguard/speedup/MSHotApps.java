/*
 * Shows a web page in a WebView, taking the title and URL from the launching intent's
 * ms_hotappstitle and ms_hotappstitle_url extras. Links stay inside the view, while downloads go
 * to whatever app handles a view intent for the URL. Helper methods check installed packages by
 * label and open a URL with a custom view action.
 */
package calbelia.safeguard.speedup;

import android.annotation.SuppressLint;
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

import java.util.List;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class MSHotApps extends Activity {
	private MSHotApps me;
    private WebView webView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_hotapps);
		loadHelp();
		me = this;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "hotapps");//统计页面
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"hotapps");//统计页面
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    public void onBtnBack(View view){
    	me.finish();
    }

	/**
	 * JavaScript is enabled, and returning true from shouldOverrideUrlLoading after loading the
	 * URL keeps every link in this same view.
	 */
	public void loadHelp(){
	  	  webView = (WebView) findViewById(R.id.ms_hotapps_webview);
	  	  webView.getSettings().setJavaScriptEnabled(true); 
		  webView.setWebViewClient(new WebViewClient() {
			@Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url){            
		         view.loadUrl(url);
		         return true;
		     }           
		 }); 
		  
		  // The WebView does not download anything itself; the URL is passed out in an ACTION_VIEW
		  // intent.
		  webView.setDownloadListener(new DownloadListener() {
			
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		            startActivity(intent);
				}
			});
		  
		  String strTitle = getIntent().getStringExtra("ms_hotappstitle");
		  String strUrl = getIntent().getStringExtra("ms_hotappstitle_url");
		  setTitle(strTitle);
		  webView.loadUrl(strUrl);
	  }
	
	public void doQQOpenUrl(WebView webView, String url) {
	        Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
	        intent.setData(Uri.parse(url));// url为你要链接的地址
	        startActivity(intent);
	    }

	/**
	 * Walks the installed package maps, takes each entry under app_in_mem and compares its label
	 * to the ms_qq_browser string ignoring case. It stops at the first match and returns false for
	 * an empty list. It uses me, so onCreate must have run first.
	 */
	public boolean isInstalledQQBrowser(){
		  boolean isInstalled = false;
		  List<Map<String, PackageInfo>> listPackages = MAPkgManager.getMAPkgManager().getAllInstalledPackage();
		  Map<String,PackageInfo> maps;
		  for (int i = 0; i < listPackages.size(); i++ ) {
		   	   maps = listPackages.get(i);
		 	   PackageInfo packageInfo = maps.get("app_in_mem");
		 	   String strQQBLabel = MAPkgManager.getMAPkgManager().getPackageLable(packageInfo.packageName);
			   String strQQBLabelRes = me.getResources().getString(R.string.ms_qq_browser );

			   if (strQQBLabel.equalsIgnoreCase(strQQBLabelRes)){
				   isInstalled = true;
				   break;
			   }
		   }
		  return isInstalled;
	  }

	
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
	      return super.onKeyDown(keyCode, event);
	  }
	
}
