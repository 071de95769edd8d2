/*
 * Wraps the private preferences file "applocker_shared", which holds the lock screen's flags,
 * counters and wait time. A single editor is created in the constructor and reused, and every
 * setter puts one key then calls commit, which writes synchronously before returning.
 */
package com.calbelia.safeguard.applocker;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLocker_MySharedPerferences {
	SharedPreferences shared;
	SharedPreferences.Editor sharedEditor;
	/**
	 * Holds the last value read by getbool; volatile so that other threads see the latest read.
	 */
	volatile boolean cachedBool;
	public AppLocker_MySharedPerferences(Context context) {
		super();
		this.shared = context.getSharedPreferences("applocker_shared", 0);
		sharedEditor = shared.edit();
	}
	public boolean getbool() {
		cachedBool = shared.getBoolean("bo", false);
		return cachedBool;
	}
	public void setbool(boolean b) {
		sharedEditor.putBoolean("bo", b);
		sharedEditor.commit();
	}
	public void setUNFirstStartSecret(){
		sharedEditor.putBoolean("isfirststartsecret", false);
		sharedEditor.commit();
	}
	public boolean IsFirstStartSecret(){
		// A missing key reads as true, so a fresh install counts as first start until
		// setUNFirstStartSecret writes false.
		return shared.getBoolean("isfirststartsecret", true);
	}
	public void setIsPicLock(boolean b){
		sharedEditor.putBoolean("ispiclock", b);
		sharedEditor.commit();
	}
	public boolean getIsPicLock(){
		return shared.getBoolean("ispiclock", false);
	}
	
	public void setPicSetting(boolean b){
		sharedEditor.putBoolean("picsetting", b);
		sharedEditor.commit();
	}
	public boolean IsPicSetting(){
		return shared.getBoolean("picsetting", false);
	}
	
	public void setFirstPassWord(String str){
		sharedEditor.putString("firstpassword", str);
		sharedEditor.commit();
	}
	public String getFirstPassWord(){
		return shared.getString("firstpassword", "");
	}
	public void CleanFirstPassWord(){
		sharedEditor.putString("firstpassword", "");
		sharedEditor.commit();
	}
	public boolean IsFirstPassSaved(){
		// An empty stored first password means none is saved, which is the same value
		// CleanFirstPassWord writes.
		return !getFirstPassWord().equals("") ? true : false;
	}
	public boolean IsLogin(){
		return shared.getBoolean("islogin", false);
	}
	public void setIsLogin(boolean b){
		sharedEditor.putBoolean("islogin", b);
		sharedEditor.commit();
	}
	
	public boolean IsWaitting(){
		// Lockout state is derived from the wait time alone: an empty string means not waiting,
		// and any stored "m:s" value means waiting.
		return !getWaittingTime().equals("") ? true : false;
	}
	public void CleanWaittingTime(){
		sharedEditor.putString("waittingtime", "");
		sharedEditor.commit();
	}
	public String getWaittingTime(){
		return shared.getString("waittingtime", "");
	}
	public void setWaittingTime(String str){
		sharedEditor.putString("waittingtime", str);
		sharedEditor.commit();
	}
	public void setTestCount(int time){
		sharedEditor.putInt("testcount", time);
		sharedEditor.commit();
	}
	public int getTestCount(){
		// Defaults to five attempts when never written, the same count the login screen restores
		// after a lockout ends or recovery succeeds.
		return shared.getInt("testcount", 5);
	}
	public boolean IsWaittingRun(){
		// Defaults to true, so a countdown records its ticks until recovery sets this false.
		return shared.getBoolean("iswaittingrun", true);
	}
	public void setIsWaittingRun(boolean b){
		sharedEditor.putBoolean("iswaittingrun", b);
		sharedEditor.commit();
	}
}
