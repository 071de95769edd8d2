/*
 * Shows the about screen: four contact lines are set as whole-text links, a version line is built
 * from the app name and package version, and click handlers open the web, mail, dialer or
 * MSUseLicense screens. A browser failure shows a toast, while mail and dialer failures pass
 * silently. Analytics sessions follow onResume and onPause, and an "about" timed event runs from
 * onResume to onStop.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们模块中相关界面
 * 
 */
public class MSAboutDetails extends Activity {
	SpannableString sp4, sp3, sp, sp2;
	private TextView textView;
	private TextView textViewSina;
	private TextView textViewMail;
	private TextView textViewPhone;
	private TextView versionTv;
	/**
	 * Toast text for a browser failure, loaded in onCreate, so the web handlers depend on onCreate
	 * having run.
	 */
	private String strBrowserException;
	private MSAboutDetails me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spup_ma_aboutdetails);
		me = this;
		
		textView = (TextView) findViewById(R.id.ms_about_wwwtxt);

		textViewSina = (TextView) findViewById(R.id.ms_about_sinatxt);

		textViewMail = (TextView) findViewById(R.id.ms_about_mailtxt);

		textViewPhone = (TextView) findViewById(R.id.ms_about_phonetxt);
		
		versionTv = (TextView) findViewById(R.id.version_tv);

		strBrowserException = me
				.getResources()
				.getString(R.string.ms_browser_exception_text)
				.toString();

		// The end offset 24 equals the text length, so the whole line is a link; change it with
		// the text, since setSpan rejects an end past the length.
		sp = new SpannableString("http://www.guard.example");
		sp.setSpan(new URLSpan("http://www.guard.example"), 0, 24,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp2 = new SpannableString("http://weibo.com/guardteam");
		sp2.setSpan(new URLSpan("http://weibo.com/guardteam"), 0, 26,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp3 = new SpannableString("support@guard.example");
		sp3.setSpan(new URLSpan("support@guard.example"), 0, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp4 = new SpannableString("400-0000-000");
		sp4.setSpan(new URLSpan("400-0000-000"), 0, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(sp);
		textViewSina.setText(sp2);
		textViewMail.setText(sp3);
		textViewPhone.setText(sp4);
		
		try {
			// Gives the app name, two spaces and the versionName; if the package lookup fails the
			// layout's text stays.
			versionTv.setText(getString(R.string.app_name)+"  "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; any failure to start the viewer, such as no
	 * app for the link, ends in the toast.
	 */
	public void onSina(View view) {
		try {
			Uri uri = Uri.parse("http://weibo.com/guardteam");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception es) {
			Toast toast = Toast.makeText(getApplicationContext(),
					strBrowserException, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onCalbeLia(View view) {
		try {
			Uri uri = Uri.parse("http://www.guard.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception es) {
			Toast toast = Toast.makeText(getApplicationContext(),
					strBrowserException, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onMail(View view) {
		try {
			Intent data = new Intent(Intent.ACTION_SENDTO);
			// The mailto scheme opens a mail composer; failures are ignored
			// without notice.
			data.setData(Uri.parse("mailto:support@guard.example"));
			startActivity(data);
		} catch (Exception e) {
		}
	}

	public void onPhone(View view) {
		try {
			// ACTION_DIAL only fills the number into the dialer without calling, so no call
			// permission is needed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:4000000000")));
		} catch (Exception e) {

		}
	}

	public void onBtnBack(View view) {
		me.finish();
	}

	/**
	 * 查看用户使用许可
	 */
	public void onListenceClick(View view) {
		// Logs the analytics event before opening MSUseLicense.
		MobclickAgent.onEvent(me, "28001");
		Intent intent = new Intent(this, MSUseLicense.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "about");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "about");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
