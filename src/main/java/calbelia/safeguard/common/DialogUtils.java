/*
 * Shows a modal dialog from the spup_root_dialog layout whose single button closes it. One
 * overload keeps the layout's message, and the other replaces it with the given text.
 */
package calbelia.safeguard.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

public class DialogUtils {
	public static void showNoRootDialog(final Activity activity){
		// The dialog is final so the click listener can dismiss this exact instance.
		final Dialog NoRootDialog=new Dialog(activity,R.style.dialog );
		View view=LayoutInflater.from(activity).inflate(R.layout.spup_root_dialog, null);
		NoRootDialog.setContentView(view);
		Button ok=(Button) view.findViewById(R.id.ad_rootdialog_btn);
		ok.setOnClickListener(new  android .view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				NoRootDialog.dismiss();
			}
		});
    	NoRootDialog.show();
	}
	public static void showNoRootDialog(final Activity activity,String str){
		final Dialog NoRootDialog=new Dialog(activity,R.style.dialog );
		View view=LayoutInflater.from(activity).inflate(R.layout.spup_root_dialog, null);
		// The text is set on the inflated view before setContentView, so the dialog shows it from
		// the start.
		TextView contenTv=(TextView) view.findViewById(R.id.spup_rootdialog_tv);
		contenTv.setText(str);
		NoRootDialog.setContentView(view);
		Button ok=(Button) view.findViewById(R.id.ad_rootdialog_btn);
		ok.setOnClickListener(new  android .view.View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				NoRootDialog.dismiss();
			}
		});
    	NoRootDialog.show();
	}
}
