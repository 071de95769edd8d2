package calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

/**
 * The share notice that MSPlatformShare opens: it shows the share text for the platform chosen
 * there (MSPlatformShare.a: 1 Weibo, 2 QQ, 3 WeChat, 4 WeChat Moments), editable, and sends it
 * to that platform's app, or to any app that shares text when that one is not installed.
 */
public class MSNoticeShare extends Activity implements View.OnClickListener {
	private static final String[] TITLES = { "分享", "分享到新浪微博", "分享到QQ", "分享到微信", "分享到微信朋友圈" };
	private static final String[] PACKAGES = { null, "com.sina.weibo", "com.tencent.mobileqq",
			"com.tencent.mm", "com.tencent.mm" };
	private int platform;
	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = MSPlatformShare.a >= 1 && MSPlatformShare.a <= 4 ? MSPlatformShare.a : 0;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(TITLES[platform]);
		title.setTextSize(20);
		mText = new EditText(this);
		mText.setText(getResources().getString(R.string.ma_shear_desc));
		Button share = new Button(this);
		share.setText(TITLES[0]);
		share.setOnClickListener(this);
		layout.addView(title);
		layout.addView(mText);
		layout.addView(share);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mText.getText().toString());
		if (PACKAGES[platform] != null) {
			intent.setPackage(PACKAGES[platform]);
			if (intent.resolveActivity(getPackageManager()) == null) {
				intent.setPackage(null);
			}
		}
		startActivity(Intent.createChooser(intent, TITLES[platform]));
		finish();
	}
}
