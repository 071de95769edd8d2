/*
 * Shows a text page read from a raw resource and decoded as GB2312 in a TextView, and reports
 * pause and resume to StatService.
 */
package com.calbelia.CalbeLia;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;

public class MAAboutDetails extends MAActivity {

	
	private MAAboutDetails me;

	protected void loadUserLicence()
	{
		TextView tv = (TextView)findViewById(R.id.mauserlicence_view);
		String strAboutInfomation = "";
		// The buffer is sized from available() and filled by one read; on an IOException the view
		// is still set, with the empty string.
		InputStream is = getResources().openRawResource(R.raw.maaboutdetails);
		byte[] buffer = null;
		try
		{
			int lenght = is.available();
			buffer = new byte[lenght];
			is.read(buffer);
			
			//关闭InputStream
			is.close();
			// 将buff转换为String
			strAboutInfomation = new String(buffer, "GB2312");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
			
		tv.setText(strAboutInfomation);
	}
	
	/** 子页面创建!  **/
	@Override
	protected void SubSetContentView()
	{
		setContentView(R.layout.mauserlicence);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadUserLicence();
        
        // me is what onPause and onResume pass to StatService.
        me = this;
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(me);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(me);
	}
	
}
