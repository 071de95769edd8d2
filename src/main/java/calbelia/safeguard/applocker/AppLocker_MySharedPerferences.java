/*
 * Persists the app locker's state in the private preference file applocker_shared, one key per
 * setter, each committed synchronously before returning. A pending lockout is a non-empty
 * waittingtime string and a saved first password is a non-empty firstpassword, so clearing either
 * writes an empty string. Getters fall back to fixed defaults when a key is absent.
 */
package calbelia.safeguard.applocker;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLocker_MySharedPerferences{
	
	SharedPreferences shared;
	SharedPreferences.Editor sharedEditor;
	/**
	 * Cache of the last value getbool read; volatile, so another thread sees the latest write to
	 * the field.
	 */
	volatile boolean bo;

	public AppLocker_MySharedPerferences(Context paramContext) {
		shared = paramContext.getSharedPreferences("applocker_shared",Context.MODE_PRIVATE);
		// One editor is kept per instance and reused by every setter.
		sharedEditor = shared.edit();
	}
	
	public boolean getbool(){
		bo = shared.getBoolean("bo", false);
		return bo;
	}
	
	public void setbool(boolean b){
		sharedEditor.putBoolean("bo", b);
		sharedEditor.commit();
	}
	
	public void setUNFirstStartSecret(){
		sharedEditor.putBoolean("isfirststartsecret", false);
		sharedEditor.commit();
	}
	
	public boolean IsFirstStartSecret(){
		// Reads true until setUNFirstStartSecret stores false.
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
	
	public void setFirstPassWord(String s){
		sharedEditor.putString("firstpassword", s);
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
		return !getFirstPassWord().equals("");
	}
	
	public boolean IsLogin(){
		return shared.getBoolean("islogin", false);
	}
	
	public void setIsLogin(boolean b){
		sharedEditor.putBoolean("islogin", b);
		sharedEditor.commit();
	}
	
	public boolean IsWaitting(){
		return !getWaittingTime().equals("");
	}

	public void CleanWaittingTime(){
		sharedEditor.putString("waittingtime", "");
		sharedEditor.commit();
	}
	
	public String getWaittingTime(){
		return shared.getString("waittingtime", "");
	}
	
	public void setWaittingTime(String s){
		sharedEditor.putString("waittingtime", s);
		sharedEditor.commit();
	}

	public void setTestCount(int i){
		sharedEditor.putInt("testcount", i);
		sharedEditor.commit();
	}
	
	public int getTestCount(){
		// Defaults to five, the same count the login screen restores after a lockout.
		return shared.getInt("testcount", 5);
	}
	
	public boolean IsWaittingRun(){
		// Defaults to true, so countdown ticks write the wait time unless this was switched off.
		return shared.getBoolean("iswaittingrun", true);
	}
	
	public void setIsWaittingRun(boolean b){
		sharedEditor.putBoolean("iswaittingrun", b);
		sharedEditor.commit();
	}
	
}
