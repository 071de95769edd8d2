/*
 * Preference whose dialog edits the used-traffic correction in megabytes, while the value is
 * stored in bytes; it also builds a second dialog for sending a carrier's traffic-query SMS.
 * onBindDialogView wires both each time the preference dialog is bound. onClick checks the
 * positive button and keeps the dialog open on an empty value, and onDialogClosed converts and
 * saves the value. The per-carrier SMS numbers and texts come from, and go back to,
 * MySharedpreference, keyed by the label selected in the spinner.
 */
package com.calbelia.MATrafficstates;
import calbelia.safeguard.trafficstates.MS_TR_Dialog_list_adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RevisePreference extends EditTextPreference {
	private EditText met;
	private Context me;
	private Button dialog_btn;
	private EditText dialog_etextnum;
	private EditText dialog_etextcontent;

	private MS_TR_Dialog_list_adapter adapter3;
	private Spinner spinner3;
	private Dialog dialog1;
	private View dialog_view1;
	private List<String> list3;
	private TextView text;

	private String operatorstr;
	private MySharedpreference myshared;
	public RevisePreference(Context context) {
		super(context);
		me = context;
	}
	public RevisePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		me = context;
	}
	public RevisePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		me = context;
	}

	@Override
	protected void onBindDialogView(View view) {

		super.onBindDialogView(view);
		// Since Android 11 showDialog asks the preference's own EditText for the window's keyboard,
		// so it sits, hidden, in the dialog; the dialog's et below takes the input.
		getEditText().setVisibility(View.GONE);
		((ViewGroup) view).addView(getEditText());
		myshared=new MySharedpreference(me);


		dialog_view1=View.inflate(me, R.layout.revise_dialog, null);



		dialog1= new Dialog(me);
		dialog1.setTitle("信息如下:");
		dialog1.setContentView(dialog_view1);
		dialog_etextnum=(EditText)dialog_view1.findViewById(R.id.dialog_etext);//获取查询短信号码
		dialog_etextcontent=(EditText)dialog_view1.findViewById(R.id.dialog_etext2);//获取查询短信发送内容
		dialog_btn=(Button)dialog_view1.findViewById(R.id.dialog_btn) ;


		spinner3=(Spinner)dialog_view1.findViewById(R.id.dialog_spinner3);
		list3 = new ArrayList<String>();
		list3.add("中国移动");
		list3.add("中国联通");
		list3.add("中国电信");
		EditText editText = (EditText) view.findViewById(R.id.et);
		// Shows the stored byte value in megabytes: for example, "5242880.0" becomes "5.0", and
		// the default "0" gives "0.0".
		editText.setText(String.valueOf(Double.valueOf(myshared.getYYLL())/(1024*1024)));
		met = editText;
		// Picking a carrier fills the number and text fields with that carrier's stored values.
		spinner3.setOnItemSelectedListener(new Spinner3SelectedListener()); 
		//点击发送选项
		dialog_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//获取号码 信息
				String num=dialog_etextnum.getText().toString();//信息号码
				String Smscontent=dialog_etextcontent.getText().toString();//信息内容
				// The carrier label is read from the spinner's displayed child view, not from an
				// adapter.
				TextView t=(TextView)spinner3.getChildAt(0);

				String ts=t.getText().toString();

				// The typed number and text are saved for the chosen carrier before validation, so
				// they are kept even when sending is refused.
				if(ts.equals("中国移动")){
					myshared.setYDNum(num);
					myshared.setYDcontent(Smscontent);

				}
				else if(ts.equals("中国联通")){
					myshared.setLTNum(num);
					myshared.setLTcontent(Smscontent);
				}
				else if(ts.equals("中国电信")){
					myshared.setDXNum(num);
					myshared.setDXcontent(Smscontent);
				}

				// Sends only a non-empty number that isGlobalPhoneNumber accepts; otherwise the
				// SMS dialog stays open and shows an error toast.
				if(PhoneNumberUtils.isGlobalPhoneNumber(num)&&num.length()>0){
					sendSMS(num,Smscontent);

					Toast.makeText(me, "短信已发送", Toast.LENGTH_LONG).show();
					Log.v("bsms", "短信已发出");
					// Marks a reply as pending; the delayed check below shows a timeout message
					// only if this flag is still true when it runs.
					myshared.setBsms(true);//通过此变量，控制超时提示
					//60秒后判断是否收到回复短信
					Handler handler =new Handler();
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {

							Log.v("bsms", "30秒钟到");
							// A fresh instance rereads the flag from preferences, so a change made
							// elsewhere during the 60000 ms is seen; clearing the flag makes the
							// message appear once.
							myshared=new MySharedpreference(getContext());
							if(myshared.getBsms()==true){
								myshared.setBsms(false);
								Toast.makeText(me, "未接收到查询短信，请检查手机信号，以及发送号码，短信内容。", Toast.LENGTH_LONG).show();
							}

						}
					},60000);

					dialog1.dismiss();

				}
				else{
					Toast.makeText(me, "短信发送失败，请重新输入号码和短信内容！", Toast.LENGTH_LONG).show();

				}

			}
		});

		// 将EditText放入对话框视图

		ViewParent oldParent = editText.getParent();
		// The field must sit inside the bound dialog view, so it is first detached from any other
		// parent, since a view can have only one parent.
		if (oldParent != view) {
			if (oldParent != null) {
				((ViewGroup) oldParent).removeView(editText);
			}
			onAddEditTextToDialogView(view, editText);
		}
	}
	//发送短信
	private void sendSMS(String num,String smscontent) {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(num,null, smscontent,null,null);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// 如果点击了对话框的确定按钮
		super.onDialogClosed(positiveResult);
		// For example, "2.5" megabytes is stored as "2621440.0"; callChangeListener lets a
		// listener veto the value before it is saved.
		if (positiveResult) {

			//这段代码用于获取用户在EditTextPreference里输入的字符串
			String value = met.getText().toString();

			
			//换算为字节，存入sharedpreference
			value=String.valueOf(Double.valueOf(value)*1024.0*1024.0);
			//callChangeListener(value)函数用来验证用户输入的value是否合法， 返回true存入sharedpreference
			if (callChangeListener(value))
			{
				//如果合法，保存
				myshared.setYYLL(value);
			}
		}
	}

	/**
	 * -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE; any other button is
	 * ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 如果用户点击对话框上的确认按钮
		if(which==-1)
		{
			String value = met.getText().toString();
			if (value != null && value.length() != 0) {
				//使对话框正常关闭
				try {
					// Relies on the mShowing field of the dialog's superclass: true lets the
					// default close go ahead, and false keeps the dialog open after the click. A
					// reflection failure is only printed.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onClick(dialog, which);
			}
			else { 
				// An empty entry shows a toast and skips super.onClick, so the preference does not
				// get the positive click.
				Toast.makeText(  getContext(), me.getResources().getString(R.string.ma_not_empty), Toast.LENGTH_SHORT).show();
				//使对话框不能正常关闭
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
			if(which==-2)
			{
				//使对话框正常关闭
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onClick(dialog, which);
			}



	}


	//选择运营商后填入对应的号码和短信内容

	class Spinner3SelectedListener implements AdapterView.OnItemSelectedListener{


		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Assumes the selected item's view is a TextView; its text decides which carrier's
			// stored number and content are shown.
			text = (TextView) arg1;
			String sss=text.getText().toString();
			if(sss.equals("中国移动")){
				dialog_etextnum.setText(myshared.getYDNum());
				dialog_etextcontent.setText(myshared.getYDcontent());

			}
			else if(sss.equals("中国联通")){
				dialog_etextnum.setText(myshared.getLTNum());
				dialog_etextcontent.setText(myshared.getLTcontent());
			}
			else if(sss.equals("中国电信")){
				dialog_etextnum.setText(myshared.getDXNum());
				dialog_etextcontent.setText(myshared.getDXcontent());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
}
