/*
 * Shows one shared waiting dialog with a spinning image and an optional caption, driven through
 * static calls. StartLoanding builds the singleton on first use, registers its Handler under the
 * calling context's class name, and posts a start message. The SetText variants wrap or shorten a
 * caption, store it under the current context's class name, and post a text message. StopLoanding
 * posts a stop message that dismisses the dialog and clears the singleton and both map entries.
 * All dialog work runs in handleMessage on the thread that built the Handler, and SetText and
 * StopLoanding look up the stored context, so StartLoanding has to run first.
 */
package com.calbelia.safeguard.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.applocker.Loanding_Control_Dialog;

import java.util.HashMap;
import java.util.Map;

public class MAF_Loanding_Controls {

	private static Context con;
	private static MAF_Loanding_Controls mlc;
	private Loanding_Controls_Handler l_c_handler;
	/**
	 * Maps a context's class name to the Handler built for that context; the entry is removed when
	 * loading stops.
	 */
	private static Map<String, Handler> map = new HashMap<String, Handler>();
	/**
	 * Holds the pending caption per context class name; SetText_handler reads it only when the
	 * SETTEXT message is handled.
	 */
	private static Map<String, String> smap = new HashMap<String,String>();

	private TextView text;
	private static Loanding_Control_Dialog waitting_dialog;
	private static View waitting_dialog_view;
	private ImageView imv;
	private Animation anim;

	/**
	 * Message codes dispatched by Loanding_Controls_Handler.
	 */
	private static final int STARTLOADING = 10101010;
	private static final int STOPLOADING = 10101011;
	private static final int SETTEXT = 10101012;

	private static MAF_Loanding_Controls GetInstance(Context context) {
		// When a context of another class asks, the old dialog is dismissed and its state cleared
		// directly, not by message, so mlc is null and the next block builds a fresh instance
		// bound to the new context.
		if (mlc != null && !con.getClass().getName().equals(context.getClass().getName())) {
			mlc.StopLoanding_handler();
		}
		if (mlc == null) {
			mlc = new MAF_Loanding_Controls(context);
			// The dialog is built after the constructor because the constructor inflates
			// waitting_dialog_view, which setContentView needs.
			waitting_dialog = new Loanding_Control_Dialog(context, R.style.dialog, mlc);
			waitting_dialog.setContentView(waitting_dialog_view);
		}
		return mlc;
	}
	
	private MAF_Loanding_Controls(Context context) {
		con = context;
		waitting_dialog_view = LayoutInflater.from(context).inflate(
				R.layout.maf_waitting_dialog, null);
		text = (TextView) waitting_dialog_view.findViewById(R.id.maf_waittingdialog_text);
		imv = (ImageView) waitting_dialog_view.findViewById(R.id.maf_waittingdialog_imgv);
		anim = AnimationUtils.loadAnimation(context,R.anim.round_loading);
		l_c_handler = new Loanding_Controls_Handler();
		// The Handler binds to the looper of the constructing thread; registering it by class name
		// lets StartLoanding find it.
		addhandler(context.getClass().getName(), l_c_handler);
	}

	private void addhandler(String name, Handler h) {
		map.put(name, h);
	}
	
	/**
	 * Keys by the stored context, not the caller's, so text always lands with the most recently
	 * built instance.
	 */
	private static void addText(String s){
		smap.put(con.getClass().getName(), s);
	}

	private class Loanding_Controls_Handler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STARTLOADING:
				StartLoanding_handler();
				break;
			case STOPLOADING:
				StopLoanding_handler();
				break;
			case SETTEXT:
				SetText_handler();
				break;
			default:
				break;
			}
		}
	}

	public static void StartLoanding(Context context) {
		GetInstance(context);
		if (map!=null) {
			map.get(context.getClass().getName()).sendEmptyMessage(
					STARTLOADING);
		}
	}
	
	public static void StopLoanding() {
		try {
			map.get(con.getClass().getName()).sendEmptyMessage(STOPLOADING);
		} catch (Exception e) {}	
	}

	private void StartLoanding_handler() {
		if (waitting_dialog.isShowing()) {
			waitting_dialog.dismiss();
		}
		// Dismissing first and then showing restarts an already visible dialog rather than
		// stacking it.
		waitting_dialog.show();
		imv.startAnimation(anim);
	}

	private void StopLoanding_handler() {
		if (waitting_dialog.isShowing()) {
			waitting_dialog.dismiss();
		}
		try {
			// Nulling mlc makes the next GetInstance build a new dialog; con is kept, so the map
			// removals below still find their key.
			l_c_handler = null;
			waitting_dialog = null;
			waitting_dialog_view = null;
			text = null;
			imv = null;
			anim = null;
			mlc = null;
			map.remove(con.getClass().getName());
			smap.remove(con.getClass().getName());
		} catch (Exception e) {}
		
	}
	
	private void SetText_handler(){
		text.setVisibility(View.VISIBLE);
		// Several SetText calls before the message is handled each overwrite smap, so only the
		// last caption is shown.
		text.setText(smap.get(con.getClass().getName()));
	}
	
	/*
	 * 进行文字换行处理，文字最多不能超过18个字
	 */
	public static void SetText(String s){
		if (map!=null&&smap!=null) {
			// Splits into lines of six characters, e.g. the 14-character "abcdefghijklmn" becomes
			// "abcdef\nghijkl\nmn"; past 18, a 20-character text keeps only characters 12 to 16 on
			// the third line, followed by "...".
			if (s.length() <= 6) {
				addText(s);
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else if (s.length()>6&&s.length()<=12) {
				addText(s.substring(0, 6)+"\n"+s.substring(6));
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else if (s.length()>12&&s.length()<=18) {
				addText(s.substring(0, 6)+"\n"+s.substring(6, 12)+"\n"+s.substring(12));
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else if (s.length()>18) {
				addText(s.substring(0, 6)+"\n"+s.substring(6, 12)+"\n"+s.substring(12, 17)+"...");
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}
		}
	
	}
	
	/*
	 * 一行文本的处理
	 */
	public static void SetText1(String s){
		if (map!=null&&smap!=null) {
			if (s.length() <= 6) {
				addText(s);
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else {
				// A seven-character "abcdefg" becomes "abcde...".
				addText(s.substring(0, 5)+"...");
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}
		}
		
	}
	
	/*
	 * 两行文本的处理
	 */
	public static void SetText2(String s1,String s2){
		if (map!=null&&smap!=null) {
			// Each line is capped on its own: a line over six characters keeps five and gains
			// "...".
			if (s1.length()<=6&&s2.length() <= 6) {
				addText(s1+"\n"+s2);
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else if (s1.length()<=6&&s2.length() > 6) {
				addText(s1+"\n"+s2.substring(0, 5)+"...");
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else if (s1.length()>6&&s2.length() <= 6) {
				addText(s1.substring(0, 5)+"..."+"\n"+s2);
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}else {
				addText(s1.substring(0, 5)+"..."+"\n"+s2.substring(0, 5)+"...");
				map.get(con.getClass().getName()).sendEmptyMessage(
						SETTEXT);
			}
		}
		
	}
	
	/*
	 * 三行文本的处理
	 */
	public static void SetText3(String s1,String s2,String s3){
		if (map!=null&&smap!=null) {
			// Each of the three lines is shortened independently before they are joined with line
			// breaks.
			if (s1.length()>6) {
				s1 = s1.substring(0, 5)+"...";
			}
			if (s2.length()>6) {
				s2 = s2.substring(0, 5)+"...";
			}
			if (s3.length()>6) {
				s3 = s3.substring(0, 5)+"...";
			}
			addText(s1+"\n"+s2+"\n"+s3);
			map.get(con.getClass().getName()).sendEmptyMessage(
					SETTEXT);
		}
		
	}
	
}
