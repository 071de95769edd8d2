/*
 * Looks up the entered word in an online dictionary shown in a WebView. The search button calls
 * doSearch, which stores the word in strWord, encodes it into the query URL and loads it. A
 * WebViewClient takes over every link the page opens. "speech:" links open the word's
 * pronunciation URL in an external viewer, and "audio:" links are opened only when they carry an
 * http or https address. Any other link reloads the definition page for the current strWord.
 */
package com.calbelia.CalbeLia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;

public class MAYouDaoWordSearch extends MAActivity {
	private MAYouDaoWordSearch me;
	Button mBtnSearch;
	WebView webResult;
	EditText edtWord;
	String strWord;

	/**
	 * %s is filled with Uri.encode of the word in both doSearch and the link handler.
	 */
	private static String URL_WORD_SEARCH = "http://dict.youdao.com/dp/dp?q=%s&version=android_1.1&keyfrom=YOUR_KEYFROM";
	private static String URL_WORD_SPEECH_A = "speech:";
	private static String URL_WORD_SPEECH = "http://dict.youdao.com/dictvoice?audio=%s";
	private static String URL_SENTENCE_SPEECH = "audio:";
	
	@Override
	protected void SubSetContentView() {
        setContentView(R.layout.mayoudaodict);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        me = this;
        mBtnSearch = (Button)findViewById(R.id.btnYouDaoSearch);
        webResult = (WebView)findViewById(R.id.maYouDaowebview);
        edtWord = (EditText)findViewById(R.id.edtYouDaoWord);
        
        mBtnSearch.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			doSearch();
    		}
    	});
        
        webResult.getSettings().setJavaScriptEnabled(true);
        webResult.setWebViewClient(new WebViewClient() { 
	    	// Always returns true, so the WebView never follows a clicked link itself.
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// 有道字典定义
	    		String urlAct = String.format(URL_WORD_SEARCH, Uri.encode(strWord));
	    		
	    		// 单词发音
            	if (url.startsWith(URL_WORD_SPEECH_A)) {
            		// Pronunciation is built from strWord, not from the clicked link.
            		urlAct = String.format(URL_WORD_SPEECH, Uri.encode(strWord));
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAct));
            		startActivity(intent);
            	}
            	// 例句发音
            	else if (url.startsWith(URL_SENTENCE_SPEECH)) {
            		// The prefix is stripped and the rest parsed; other schemes are ignored.
            		urlAct = url.replace(URL_SENTENCE_SPEECH, "");
            		Uri audioUri = Uri.parse(urlAct);
            		String scheme = audioUri.getScheme();
            		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            			Intent intent = new Intent(Intent.ACTION_VIEW, audioUri);
            			startActivity(intent);
            		}
            	}

            	else
            		view.loadUrl(urlAct);
                return true;   
	      }
	    });    		
	}
	
	private void doSearch() { 
		strWord = edtWord.getText().toString();
		// Empty input loads nothing, but strWord is still overwritten with the empty text.
		if (strWord.length() > 0) {
			String strWordUrl = String.format(URL_WORD_SEARCH, Uri.encode(strWord));
			webResult.loadUrl(strWordUrl);
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(me);
	}
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
}
