package com.calbelia.CalbeLia;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 号码归属地: looks up where a typed number is from in the phone-zone table. */
public class MANumberSearch extends MAActivity {
	private EditText mNumber;
	private TextView mResult;

	@Override
	protected void SubSetContentView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mNumber = new EditText(this);
		mNumber.setHint(R.string.ma_number_search_hint);
		mNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		Button search = new Button(this);
		search.setText(R.string.mawebservicetips);
		mResult = new TextView(this);
		root.addView(mNumber);
		root.addView(search);
		root.addView(mResult);
		setContentView(root);
		setTitle(R.string.manumberplacesearch);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String area = MATelephoneZeraDBHelper.getDBHelper(MANumberSearch.this)
						.getMobilephoneArea(mNumber.getText().toString().trim());
				mResult.setText(getResources().getString(R.string.manumberplacesearch) + " : " + area);
			}
		});
	}
}
