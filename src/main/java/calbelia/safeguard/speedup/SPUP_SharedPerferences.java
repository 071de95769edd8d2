/*
 * Records whether a su binary exists at /system/bin/su or /system/xbin/su under the "isroot" key
 * of the default shared preferences, and reads it back; a single cached instance holds one editor
 * for every write.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * SharedPreferences管理模块
 * 判断手机是否是Root手机，通过SU文件是否存在进行判断
 */
public class SPUP_SharedPerferences
{
	//单例
  static SPUP_SharedPerferences me;
  
  //SharedPerferences对象
  SharedPreferences shared;
  
  //SharedPreferences Editor
  SharedPreferences.Editor sharedEditor;
  
  //单例接口
  public static SPUP_SharedPerferences GetInstance(Context context)
  {
	  if(me == null)
		  me = new SPUP_SharedPerferences(context);
	  return me;
  }
  
  //初始化
  public SPUP_SharedPerferences(Context paramContext)
  {
     this.shared = PreferenceManager.getDefaultSharedPreferences(paramContext);
     this.sharedEditor = shared.edit();
  }
  
  
  //用来标志是否是root系统
  public void setIsRoot()
  {
	boolean isRoot;
	File su = new File("/system/bin/su");
	File su1 = new File("/system/xbin/su");
	// True if either path exists; getIsRoot reports false until this has run at least once.
	isRoot = (su.exists()||su1.exists());
	sharedEditor.putBoolean("isroot",isRoot);
	sharedEditor.commit();
  }
  
  //获取是否是Root系统
  public boolean getIsRoot()
  {
	  return shared.getBoolean("isroot",false);
  }

}
