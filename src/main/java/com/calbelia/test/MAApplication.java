/*
 * Application subclass that exposes itself as a static singleton set in onCreate. getInstance
 * returns null until Android has run onCreate.
 */
package com.calbelia.test;

import android.app.Application;

public class MAApplication extends Application {
	
	private static MAApplication instance;
	
	public MAApplication() {
		
	}
	
	public static MAApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MAApplication.instance = this;
	}
}
