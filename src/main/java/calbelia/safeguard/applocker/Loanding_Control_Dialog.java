/*
 * Dialog that keeps a MAF_Loanding_Controls reference and intercepts the back key while it is
 * shown.
 */
package calbelia.safeguard.applocker;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import calbelia.safeguard.common.MAF_Loanding_Controls;

public class Loanding_Control_Dialog extends Dialog {
	private MAF_Loanding_Controls mlc;
	private Context context;

	public Loanding_Control_Dialog(Context context, int theme,
			MAF_Loanding_Controls m) {
		super(context, theme);
		this.mlc = m;
		this.context = context;
	}

	/**
	 * A first back press shows a toast and returns false without calling the base handler, so that
	 * press does not get the dialog's usual back handling; repeats and other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			Toast.makeText(
					this.getContext(),
					context.getResources()
							.getString(R.string.ms_lock_is_working),
					Toast.LENGTH_SHORT).show();

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
