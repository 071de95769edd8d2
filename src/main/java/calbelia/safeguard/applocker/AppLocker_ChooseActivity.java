/*
 * Lets the user pick which kind of lock to set up. One button opens AppLocker_PicChoose and the
 * other opens AppLocker_NumChoose, and either choice closes this screen.
 */
package calbelia.safeguard.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calbelia.CalbeLia.R;

public class AppLocker_ChooseActivity extends Activity{

	private Button picbtn,numbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applocker_choose_activity);
		picbtn = (Button) findViewById(R.id.s_choose_btn2);
		numbtn = (Button) findViewById(R.id.s_choose_btn1);
		picbtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent =new Intent(AppLocker_ChooseActivity.this,AppLocker_PicChoose.class);
				startActivity(intent);
				// finish() removes this chooser from the back stack, so backing out of the setup
				// screen does not return here.
				finish();
			}
		});
		numbtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent2 =new Intent(AppLocker_ChooseActivity.this,AppLocker_NumChoose.class);
				startActivity(intent2);
				finish();
			}
		});
	}
}
