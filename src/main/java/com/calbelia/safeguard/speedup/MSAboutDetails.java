/*
 * Shows the about screen. onCreate fills four text views with clickable link spans and a version
 * line. Public View-taking handlers open the web page, the microblog page, a mail composer, the
 * dialer or the license screen. A browser failure shows a preloaded error toast, while mail and
 * dialer failures are ignored. The analytics session and a timed "about" event start in onResume
 * and close in onPause and onStop.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @说明：详细关于界面
 */
public class MSAboutDetails extends Activity {

	private MSAboutDetails me;
	private TextView textView;
	private TextView textViewSina;
	private TextView textViewMail;
	private TextView textViewPhone;
	private Button useLicenseBtn;
	/**
	 * Loaded once in onCreate so the browser handlers can show it from their catch blocks.
	 */
	private String strBrowserException;
	private TextView versionTv;

	SpannableString sp;
	SpannableString sp2;
	SpannableString sp3;
	SpannableString sp4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spup_ma_aboutdetails);
		me = this;

		textView = (TextView) findViewById(R.id.ms_about_wwwtxt);
		textViewSina = (TextView) findViewById(R.id.ms_about_sinatxt);
		textViewMail = (TextView) findViewById(R.id.ms_about_mailtxt);
		textViewPhone = (TextView) findViewById(R.id.ms_about_phonetxt);
		useLicenseBtn = (Button) findViewById(R.id.ms_about_btn);
		versionTv = (TextView) findViewById(R.id.version_tv);

		strBrowserException = me
				.getResources()
				.getString(R.string.ms_browser_exception_text).toString();

		// Each span's end offset equals its string's length (24, 26, 21, 12), so the whole text is
		// one link. If a string changes, its offset must change too, because setSpan rejects an
		// end past the text length.
		sp = new SpannableString("http://www.appco.example");
		sp.setSpan(new URLSpan("http://www.appco.example"), 0, 24,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2 = new SpannableString("http://weibo.com/appcoteam");
		sp2.setSpan(new URLSpan("http://weibo.com/appcoteam"), 0, 26,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3 = new SpannableString("support@appco.example");
		sp3.setSpan(new URLSpan("support@appco.example"), 0, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp4 = new SpannableString("400-1234-567");
		sp4.setSpan(new URLSpan("400-1234-567"), 0, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(sp);
		textViewSina.setText(sp2);
		textViewMail.setText(sp3);
		textViewPhone.setText(sp4);

		// Builds the app name plus the installed versionName. If the package lookup fails, the
		// trace is printed and the view keeps its layout text.
		try {
			versionTv.setText(getString(R.string.app_name) + "  v"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception from startActivity, such as no app handling ACTION_VIEW, becomes a short toast
	 * with the browser error text.
	 */
	public void onSina(View view) {
		try {
			Uri uri = Uri.parse("http://weibo.com/appcoteam");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), strBrowserException,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onCalbeLia(View view) {
		try {
			Uri uri = Uri.parse("http://www.appco.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), strBrowserException,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ACTION_SENDTO with a mailto URI limits the choices to mail apps; failures here are swallowed
	 * with no message.
	 */
	public void onMail(View view) {
		try {
			Intent data = new Intent(Intent.ACTION_SENDTO);
			data.setData(Uri.parse("mailto:support@appco.example"));
			startActivity(data);
		} catch (Exception e) {

		}
	}

	public void onPhone(View view) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567")));
		} catch (Exception e) {

		}
	}

	public void onBtnBack(View view) {
		me.finish();
	}

	/**
	 * 点击用户许可协议
	 * @param view
	 */
	public void onListenceClick(View view) {
		MobclickAgent.onEvent(me, "28001");
		Intent intent = new Intent(this, MSUseLicense.class);
		startActivity(intent);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "about");
	}

	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "about");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
