/*
 * Shows a dialog offering a new version. Confirming finishes the activity and hands the package
 * URL from the "str" extra to MAUpdateManager for download. Cancelling finishes it and removes the
 * update notification.
 */
package com.calbelia.CalbeLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class MAActivityTransparentUpdate extends Activity
{

	private AlertDialog.Builder builder;
	MAActivityTransparentUpdate me;
	private String strUrlPkg = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		me = this;
		
		// getStringExtra returns null when the extra is missing, which replaces the "0" default.
		strUrlPkg = getIntent().getStringExtra("str");
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.updating)).setMessage(getResources().getString(R.string.ma_has_new_version))
				.setPositiveButton(getResources().getString(R.string.ma_to_update),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								me.finish();
								
								MAUpdateManager.getMAUpdateManager(me).doUpdatePkgDownload(strUrlPkg);

							}
					
						}).setNegativeButton(getResources().getString(R.string.ma_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								me.finish();
								CalbeLiaNotification.getNotificationMng(me).notifyRemoveMaUpdate(); 
							}
						});

	}

	@Override
	protected void onResume()
	{
		super.onResume();	
		// The dialog is built once in onCreate but created and shown on every resume, so returning
		// to the activity shows it again.
		builder.create().show();
	}
	
	

	
}
