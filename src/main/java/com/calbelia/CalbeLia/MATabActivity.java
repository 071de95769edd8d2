/*
 * Base tab activity that styles its tab strip after creation. onCreate first calls
 * SubSetContentView, a hook that subclasses may override, and then SubClassLayoutInflater. That
 * method gives the current tab one background and the other tabs another, hides the bottom strips,
 * recolours each title, and installs a listener that reapplies the backgrounds whenever the tab
 * changes.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.common.ReflectFieldAccess;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MATabActivity extends TabActivity {
	private static String TAG = "MATabActivity";
	protected MATabActivity me = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// The hook runs before styling, so any layout a subclass sets there is the one whose tabs
		// get styled.
		SubSetContentView();
		SubClassLayoutInflater();
	}

	protected void SubSetContentView() {
		
	}
	/**
	 * Works only on tabs that already exist when it runs. If the tab widget has no children,
	 * nothing is styled and no change listener is installed.
	 */
	protected void SubClassLayoutInflater() {
		final TabHost tabs = getTabHost();
		final TabWidget tabWidget = tabs.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View vvv = tabWidget.getChildAt(i);
			if (tabs.getCurrentTab() == i) 
				vvv.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundpic)); 
			else 
				vvv.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebackgroundpic));
			
			// Reflection writes private TabWidget fields, replacing the left and right bottom
			// strip drawables with a transparent one.
			ReflectFieldAccess.setValue(tabWidget, "mBottomLeftStrip", getResources().getDrawable(R.drawable.ma_color_transparent));
			ReflectFieldAccess.setValue(tabWidget, "mBottomRightStrip", getResources().getDrawable(R.drawable.ma_color_transparent));
			
			TextView tv = (TextView)vvv.findViewById(android.R.id.title); 
			// The title view is looked up by the platform id android.R.id.title, so a custom
			// indicator layout without that id would make tv null.
			tv.setTextColor(getResources().getColor(R.drawable.ma_text_color));
			
			// The listener is set once per tab, and each call replaces the previous one, so one
			// listener remains afterward.
			tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					Log.d(TAG, "\ufffd\u2863\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					// On each change, the backgrounds of all tabs are recomputed from the current
					// index, not just those of the old and new tabs.
					for (int i = 0; i < tabWidget.getChildCount(); i++) {
						View vvv = tabWidget.getChildAt(i);
						if (tabs.getCurrentTab() == i) 
							vvv.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundpic)); 
						else 
							vvv.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebackgroundpic));
					}
					
				}
				
			});
		}
	}
}
