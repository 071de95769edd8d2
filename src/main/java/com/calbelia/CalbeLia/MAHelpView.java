/*
 * Activity that shows a web page in a WebView, taking the title and URL from intent extras.
 * onCreate sets the layout and then calls loadHelp, which needs that layout in order to find the
 * view. Links are kept inside the WebView, and downloads are handed to whatever app handles a VIEW
 * intent. Helpers send a URL to a browser-specific intent action and scan installed apps by label.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAPkgManager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;

import java.util.List;
import java.util.Map;

public class MAHelpView extends MAActivity
{
    WebView wv;
    boolean isShowedQQBDlWap = false;
    
    /**
     * JavaScript is enabled before the page loads. The title and URL come from the
     * "xz_url_form_title" and "xz_url_toload" extras.
     */
    protected void loadHelp()
    {
        wv = (WebView) findViewById(R.id.mahelpwebview);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new WebViewClient()
        {

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links inside the page are loaded in this WebView
                view.loadUrl(url);                
                
                // Returning true after loading the URL itself tells the WebView that the
                // navigation is handled here.
                return true;
            }
        });
        wv.setDownloadListener(new DownloadListener()
        {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength)
            {
                // The download is not performed here; its URL goes to whichever activity handles
                // VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }

        });        
        
        String strTitle = this.getIntent().getStringExtra("xz_url_form_title");
        String strUrl = this.getIntent().getStringExtra("xz_url_toload");

        setTitle(strTitle);        
        
        wv.loadUrl(strUrl);           
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mahelpview);
        isShowedQQBDlWap = false;
        loadHelp();   
        // me is assigned after loadHelp; onResume and onPause use it, and both run only after
        // onCreate.
        me = this; 
    }



    private MAHelpView me;
    /**
     * Sends the URL as the intent data with a browser-specific action. startActivity throws if no
     * app declares that action.
     */
    public void doQQOpenUrl(WebView wv, String url)
    {
        Intent intent = new Intent("com.tencent.QQBrowser.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);       
    }
    
    /**
     * Walks the installed-package list from MAPkgManager. Each map holds its PackageInfo under
     * "app_in_mem", and the loop compares the app label with a fixed string ignoring case,
     * stopping at the first match.
     */
    public boolean isInstalledQQBrowser()
    {
        boolean isInstalled = false;        
        List<Map<String, PackageInfo>> infos =         
            MAPkgManager.getMAPkgManager().getAllInstalledPackage();                  
        for (Map<String, PackageInfo> map : infos)
        {
            PackageInfo maii = map.get("app_in_mem");                    
            if (MAPkgManager.getMAPkgManager().getPackageLable(maii.packageName).
                    equalsIgnoreCase("QQ\ufffd\ufffd\ufffd\ufffd\ufffd"))
            {
                isInstalled = true;
                break;
            }
        }
        
        return isInstalled;
    }

  
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);  
    }    
    
    public void onResume()
    {
        super.onResume();
        StatService.onResume(me);
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(me);
    }

}
