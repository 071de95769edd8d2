/*
 * Activity that only shows an update prompt. Confirming passes the "str" extra to MAUpdateManager
 * to start a download, and cancelling asks MSNotification to remove its update notification. Both
 * buttons then finish the activity.
 */
package calbelia.safeguard.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calbelia.CalbeLia.R;

/**
 * 显示升级确认对话框的Activity
 */
public class MAActivityTransparentUpdate extends Activity {
	MAActivityTransparentUpdate me;
	private String strUrlPkg="0";
	private AlertDialog.Builder b1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me=this;
		// getStringExtra returns null when the extra is absent, replacing the "0" default.
		strUrlPkg = this.getIntent().getStringExtra("str");
		b1=new AlertDialog.Builder(this);
		b1.setTitle(me.getResources().getString(R.string.ms_updating))
		.setMessage(me.getResources().getString(R.string.ms_has_new_version))
		.setPositiveButton(me.getResources().getString(R.string.ms_to_update), new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MAUpdateManager.getMAUpdateManager(me).doUpdatePkgDownload(strUrlPkg);
				me.finish();
			}
			
		})
		.setNegativeButton(me.getResources().getString(R.string.ms_cancel), new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MSNotification.getInstance().notifyRemoveMaUpdate();
				me.finish();
			}
			
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is created and shown on every resume, so the prompt reappears each time the
		// activity returns to the foreground.
		b1.create().show();
	}

}
