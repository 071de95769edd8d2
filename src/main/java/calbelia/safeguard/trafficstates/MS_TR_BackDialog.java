/*
 * Wraps a styled dialog that shows a spinning loading image. The constructor inflates the layout
 * and loads the rotation animation, StartLoanding shows the dialog and starts the animation, and
 * StopLoanding dismisses it. setKeyListener must be called separately to block the back and search
 * keys.
 */
package calbelia.safeguard.trafficstates;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class MS_TR_BackDialog {
	public static MS_TR_BackDialog mlc = null;
	public TextView backup_text;
	public TextView restore_text;
	
	public ImageView imv;
	public Animation anim;
	public Dialog waitting_dialog;
	public View waitting_dialog_view;
	
	public float centerX;
	public float centerY;
	
	/**
	 * Builds a new instance on every call; nothing is cached.
	 */
	public static MS_TR_BackDialog GetInstance(Context context) 
	{
		return new MS_TR_BackDialog(context);
	}

	public MS_TR_BackDialog(Context context) {

		waitting_dialog = new Dialog(context, R.style.dialog);
		waitting_dialog_view = LayoutInflater.from(context).inflate(
				R.layout.tr_back_dialog, null);
		waitting_dialog.setContentView(waitting_dialog_view);
		
		imv = (ImageView) waitting_dialog
				.findViewById(R.id.maf_waittingdialog_imgv);
		anim = AnimationUtils.loadAnimation(context, R.anim.tr_back_roundloading);
	}
    
	/**
	 * Dismissing first when the dialog is already showing means a second call re-shows it and
	 * restarts the animation.
	 */
	public void StartLoanding() {
		if (waitting_dialog.isShowing()) {
			waitting_dialog.dismiss();
		}
		waitting_dialog.show();
		imv.startAnimation(anim);

	}

	public void StopLoanding() {
		if (waitting_dialog.isShowing()) {
			waitting_dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return waitting_dialog.isShowing();
	}
	/**
	 * 拦截返回键和搜索键
	 */
	public void setKeyListener() {
		waitting_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes these keys so they cannot close the dialog; every other
				// key falls through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});

	}
}
