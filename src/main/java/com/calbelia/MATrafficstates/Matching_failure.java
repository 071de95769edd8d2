/*
 * Shows the SMS text passed in the smscontent extra and lets the user type a data amount with a G,
 * M or K unit. Confirming converts the amount to bytes, stores it with setYYLL and finishes the
 * activity.
 */
package com.calbelia.MATrafficstates;
import calbelia.safeguard.trafficstates.MS_TR_Dialog_list_adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.List;

public class Matching_failure extends Activity {
	private TextView text;
	private EditText etext;
	private Spinner spinner;
	private TextView spinner_text;
	private List<String> list;
	private Button btn;
	private String smscontent;
	private MySharedpreference shared;
	private MS_TR_Dialog_list_adapter adapter;
	/**
	 * The chosen unit; it is static, so all instances share it, and each onCreate resets it to M.
	 */
	private static String st;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matching_failure);
		shared=new MySharedpreference(this);
		
		Intent intent=getIntent();
		// getExtras() is null for an intent without extras, so the activity must be started with
		// smscontent.
		smscontent=intent.getExtras().getString("smscontent");
		
		text=(TextView) findViewById(R.id.matching_failure_text1);
		// Lets a long SMS scroll inside its TextView.
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		etext=(EditText) findViewById(R.id.matching_failure_etext);
		spinner=(Spinner) findViewById(R.id.matching_failure_spinner);
		btn=(Button) findViewById(R.id.matching_failure_btn);
		list=new ArrayList<String>();
		
		text.setText(smscontent);
		list.add("G");
		list.add("M");
		list.add("K");
		
		adapter=new MS_TR_Dialog_list_adapter(this, list);
		spinner.setAdapter(adapter);
		// M is preselected and st matches it, so confirming without touching the spinner treats
		// the number as MB.
		spinner.setSelection(list.indexOf("M"), true);
		st="M";
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The cast requires the adapter's row views to be TextViews showing G, M or K.
				spinner_text=(TextView) arg1;
				st=spinner_text.getText().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows the prompt and keeps the activity open.
				if(etext.getText().toString().equals("")){
					Toast.makeText(Matching_failure.this, "请输入已使用流量", Toast.LENGTH_SHORT).show();
				}else{
				// Input that is not numeric is rejected with the same prompt.
				double d;
				try {
					d = Double.valueOf(etext.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(Matching_failure.this, "请输入已使用流量", Toast.LENGTH_SHORT).show();
					return;
				}
				// Units convert by powers of 1024, e.g. 2 with M gives 2097152.0 bytes.
				if(st.equals("G")){
					String strs=String.valueOf(d*1024*1024*1024);
					shared.setYYLL(strs);
					finish();
				}else if(st.equals("M")){
					String strs=String.valueOf(d*1024*1024);
					shared.setYYLL(strs);
					finish();
				}else if(st.equals("K")){
					String strs=String.valueOf(d*1024);
					shared.setYYLL(strs);
					finish();
				}
				}
			}
		});
	}
}
