/*
 * Shows the text of the raw resource msuserlicence in a TextView. The whole resource is read once
 * in onCreate and decoded as UTF-8. Lifecycle hooks report the screen and time a "msuselicense"
 * event from onResume to onStop.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class MSUseLicense extends Activity {

	private MSUseLicense me;
	private TextView license;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spupmsuselicense);
		me = this;
	
		license = (TextView) me.findViewById(R.id.ms_uselicense);
		me.ReadUseLicense();
	}
	
	public void onBtnBack(View view){
		me.finish();
	}
	
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEventBegin(this, "msuselicense");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "msuselicense");
	}
	
	protected void ReadUseLicense(){
		InputStream is = getResources().openRawResource(R.raw.msuserlicence);
		String str="";
		try
		{
			// The buffer is sized from available() and filled by one read call before the stream
			// is closed.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			String exNotice = "IOException";
			MobclickAgent.reportError(context, exNotice);
		}
		// If reading throws an IOException, str is still "", so the TextView is set to empty text.
		license.setText(str);
	}
}
