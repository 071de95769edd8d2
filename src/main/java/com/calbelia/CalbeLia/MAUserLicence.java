/*
 * Shows the user licence text from a raw resource in a TextView and reports pause and resume to
 * StatService.
 */
package com.calbelia.CalbeLia;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;

public class MAUserLicence extends MAActivity{

	/**
	 * Set in onCreate before onResume or onPause can run, so the StatService calls always receive
	 * it.
	 */
	private MAUserLicence me;
	
	@Override
	protected void SubSetContentView() {
		setContentView(R.layout.mauserlicence);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUserLicence();
        me = this;
    }
    
    protected void loadUserLicence()
    {
    	TextView tv = (TextView)findViewById(R.id.mauserlicence_view);
    	String s = "";
    	
    	// The resource bytes are decoded as GB2312; if reading fails, the view is set to an empty
    	// string.
    	InputStream instream = getResources().openRawResource(R.raw.mauserlicence);
    	try {
    		
			int size = instream.available();
			byte[] buffer = new byte[size];
			instream.read(buffer);
			instream.close();
			s = new String(buffer,"GB2312");
		} catch (IOException e) {

			e.printStackTrace();
		}
    	
    	tv.setText(s);
    }
    
    protected void onPause() {
        super.onPause();
        StatService.onPause(me);
    }
    
    protected void onResume() {
        super.onResume();
        StatService.onResume(me);
    }
	
}
