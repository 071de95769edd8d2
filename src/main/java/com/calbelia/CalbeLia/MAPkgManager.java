/*
 * Manages packages and processes for the safeguard app through one long-lived ContextWrapper. It
 * virus-scans APKs by copying each archive's classes.dex into the analysis buffer directory,
 * passing it to AntivirusManager.maParseDexFile, and turning the result into lsResult entries and
 * lines in scanResult.mapdx. It also lists, kills, stops, disables, uninstalls and installs apps,
 * reports device registration and version over HTTP on a timer, registers an SMS receiver on
 * demand, and runs PC-connect server threads under a Wi-Fi lock. The constructor starts two
 * HandlerThreads: one runs scans posted by scanPkg (message 100250) one at a time, and the other
 * loops messages 100252 and 100255 for the periodic network reports and package killing. Every
 * scan routine reuses the same temporary files (tempscan.mascn, tempscan.mapdx, scanResult.mapdx)
 * in the buffer path, so a scan's output only makes sense while no other scan writes them.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectMethodInvoke;
import calbelia.safeguard.common.ReflectFieldAccess;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class MAPkgManager extends ContextWrapper{
	private static final String TAG="MAPkgManager";
	
	// Values for the type argument of isShowNotifyMarking, which compares type against the
	// literals 0 (SMS) and 1 (incoming call).
	public static final int SPAM_SMS = 0;
	public static final int SPAM_INCALL = 1;
	
	// Set only by geMAPkgManager and separate from SingletonHolder.INSTANCE, so using both
	// accessors yields two managers, each with its own handler threads, Wi-Fi lock and lsResult.
	private static MAPkgManager mManager = null;
	
    // Results of the latest doScanInternal run, one map per package keyed by APP_MAP_NAME,
    // APP_MAP_LABEL and APP_SCAN_DES; doScanInternal and doMAScanInternal clear it at their start,
    // and DelScanResultItem removes entries from it.
    private ArrayList<Map<String,String>> lsResult=null;
    // One row of a process, service or app listing; which fields are filled depends on the
    // producer: getProcessInMem fills PID, PPID, memory and state from parsed text,
    // getAllRunningApplication fills importance, uid and traffic, and getAllRunningServices fills
    // service start time, client count and component class.
    public class MAAppItemInfo{
    	public String app_Name;
    	public String app_Uid;
    	public int app_Pid;
    	public int app_PPid;
    	public int app_MemUse;
    	public String app_State;
    	
    	/**
    	 * Filled from PackageManager by the producer; left null when the name is not an installed
    	 * package, and producers drop any row whose label stayed null.
    	 */
    	public ApplicationInfo app_Info;
    	public String app_Label;
    	public Drawable app_Icon;
    	
    	/**
    	 * Copied from RunningServiceInfo.activeSince by getAllRunningServices; zero in the other
    	 * listings.
    	 */
    	public long app_SrvTimes;
    	public int  app_ClientCount;
    	public String app_Component;
    	
    	/**
    	 * Per-uid totals from TrafficStats, filled only on SDK 8 and later; packages sharing a uid
    	 * report the same numbers.
    	 */
    	public long app_netRxBytes;
    	public long app_netTxBytes;
    	
    	public int app_Type;
    	public int app_Importence;
    }
    
    
    // Key for the package name in scan-result maps and for the single entry of each listing map
    // built in this class.
    public static final String APP_MAP_NAME="";
    public static final String APP_MAP_LABEL="app_in_label";
    public static final String APP_SCAN_DES="app_scan_desc";
    public static final String APP_PATH="app_path";
    
    // Keys of the six-field quick-scan records read by getQScanedResult and written back by
    // delQScanResultRecordItem, together with the literal key "group".
    private static final String APP_NAME = "app_name";
    private static final String PKG_NAME = "pkgName";
    private static final String APKTYPE = "apkType";
    private static final String DESCRIPTION = "description";
    private static final String PATH = "path";
    
    // Created in the constructor, tagged with this object's toString, and held while the PC
    // connector is running.
    private WifiManager.WifiLock mWifiLock = null;
    
    // Scans a package list without any progress display and writes scanResult.mapdx in its own
    // line format, "package:code|line,line,...", using the raw lines of tempscan.mapdx rather than
    // looked-up descriptions.
    private class pkgInstalledRunnableNoProgress implements Runnable{
		private List<PackageInfo> m_strPkgPath;
		private boolean ifShowProcessDlg=false;
		private Activity m_ProgressContain;
		
		public pkgInstalledRunnableNoProgress(List<PackageInfo> strPgkPath,boolean ifShowProcDlg,Activity actContain) {
			this.m_strPkgPath=strPgkPath;
			this.ifShowProcessDlg=ifShowProcDlg;
			this.m_ProgressContain=actContain;
		}
		
		public void run(){
			// Reset to true so that a CancelScanning call made before this run does not stop it at
			// the first package.
			me.continueScanning=true;
			String strDesDexFileRet = "";
			String strDesDexParseFile = "";
			
			// The buffer path is read once; the parse-file path has to be built before
			// strDesDexFileRet is overwritten with the result-file path on the next line.
			strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
			strDesDexParseFile=strDesDexFileRet+"/tempscan.mapdx";
			strDesDexFileRet=strDesDexFileRet+"/scanResult.mapdx";
			
			// The old result file is removed first, so if the write at the end fails no earlier
			// results are left behind.
			File flDexDes=new File(strDesDexFileRet);
			if(flDexDes.exists())
				flDexDes.delete();
			
	
			// Deduplicates the parse-file lines of one package; it is cleared for every package,
			// so the same line can appear under several packages.
			Map<String,String> strScanPkgTemp = new HashMap<String,String>();
			String strScanPkg=null;
			StringBuilder strScanPkgs=new StringBuilder();
			
			for(int i=0;i<this.m_strPkgPath.size();i++)
			{
				PackageInfo strPkg=this.m_strPkgPath.get(i);
				me.getPackageLable(strPkg.packageName);
				int iRet;
				//own package is not scanned
				if(strPkg.packageName.compareTo("com.calbelia.CalbeLia")==0)
					iRet = 0;
				else
					iRet = me.scanPkgDexInternal(strPkg);
				strScanPkgTemp.clear();
				
				// 100000 is the starting value in scanPkgDexInternal and is only replaced when
				// maParseDexFile runs, so it marks an archive with no classes.dex or one that hit
				// an IOException; such packages are left out of the output.
				if(iRet!=100000)
				{
					// For example, package com.example.app with code 3 and parse lines A, A, B
					// produces "com.example.app:3|A,B," followed by a newline.
					strScanPkgs.append(strPkg.packageName);
					strScanPkgs.append(":");
					strScanPkgs.append(String.valueOf(iRet));
					strScanPkgs.append("|");
					
					FileReader frd;
					try {
						frd = new FileReader(strDesDexParseFile);
						BufferedReader brd=new BufferedReader(frd);
						try {
	 						strScanPkg=brd.readLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
						while(null!=strScanPkg)
						{
							if(!strScanPkgTemp.containsKey(strScanPkg)){
								strScanPkgTemp.put(strScanPkg, strScanPkg);
								strScanPkgs.append(strScanPkg);
								strScanPkgs.append(",");
							}
							strScanPkg=null;

	 						try {
								strScanPkg=brd.readLine();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					strScanPkgs.append("\n");
					
					// Cancellation is checked only after a package that produced output, so a run
					// of unparsed packages goes on until the next parsed one.
					if(!me.continueScanning){
						break;
					}
				}
			}
			
			
			// The whole accumulated text is written once at the end, so a cancelled run still
			// saves the packages it finished.
			FileWriter fwr = null;
			
			try {
				fwr = new FileWriter(flDexDes);
				fwr.write(strScanPkgs.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			if(fwr!=null)
				try {
					fwr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
    }

    
    
    // Carries scanPkg's arguments through Message.obj to the scan looper thread.
    public class pkgScanParams{
    	public List<PackageInfo> m_strPkgPath;
		public boolean ifShowProcessDlg=false;
		public Activity m_ProgressContain;
    }
    
    // Runs on htMgr; because the only handled message (100250) calls doScanInternal here, scans
    // queued by scanPkg run one after another on this thread and never on the caller's thread.
    public class MAPkgsScanHandler extends Handler{
    	
    	public MAPkgsScanHandler(Looper lp) {
			super(lp);
		}
    	
    	public void handleMessage(Message msg){
    		if(msg.what==100250){
    			pkgScanParams pmscan=(pkgScanParams)msg.obj;
    			me.doScanInternal(pmscan.m_strPkgPath, pmscan.ifShowProcessDlg, pmscan.m_ProgressContain);
    		}

    		
    		super.handleMessage(msg);
    	}
    }
    
    
    // Created on htAutoDo; posting 100252 one second after construction starts the periodic cycle
    // that handleMessage keeps going.
    public class MAAutoDoHandler extends Handler{
    	
    	public MAAutoDoHandler(Looper lp) {
			super(lp);
			Message mssg=new Message();
			mssg.what=100252;
			sendMessageDelayed(mssg, 1000);
		}
    	
    	/**
    	 * Every message handled, whatever its what value, reschedules both 100252 (3 hours) and
    	 * 100255 (20 seconds). While 100255 repeats every 20 s, each pass also queues another
    	 * 100252 three hours ahead. When the earliest of those fires, removeMessages discards the
    	 * rest, so registration and version reporting run about every 3 hours. The package-kill
    	 * check runs every 20 seconds.
    	 */
    	public void handleMessage(Message msg){
    		
    		super.handleMessage(msg);
    		if(msg.what==100252)
    		{
    			me.doRtoS();
    			me.doVersionCommit();
    			removeMessages(100252);
    		}
    		if(msg.what==100255)
    		{
    			// Killing only happens while the database setting reports it is enabled; the
    			// reschedule below still runs either way.
    			if(MASMSDbHelper.getDBHelper(me).isGeliPkgs())
    				me.GeliPkgKillInternal();
    			removeMessages(100255);
    		}
    		
    		Message mssg=new Message();
    		mssg.what=100252;
    		sendMessageDelayed(mssg, 3600000*3);	//每隔3小时
    		
    		Message mssg1=new Message();
    		mssg1.what=100255;
    		sendMessageDelayed(mssg1, 20000);	//20秒去杀恶意软件
    	}
    }
    
    
    private class pkgGeliRunnable implements Runnable{
    	
    	public void run(){
    	  
    	}
    }
    
    public void GeliPkgKill(){
    }
    
    // Compares every running package against the database list ignoring case, which is O(running ×
    // listed). A match is force-stopped through MADoFuncAsSettings when the root setting is on,
    // and otherwise handled by killAppInMem.
    private void GeliPkgKillInternal(){
    	List<Map<String,MAAppItemInfo>> lstAppInRuning=getAllRunningApplication();

    	List<CalbeLiaGeliPkgItem> lstGeliPkg=MASMSDbHelper.getDBHelper(me).getAllGeliPkgs();
  	    
    	
    	Log.i("Mobile Ann Safeguard geli package curent thread: ",String.valueOf(Thread.currentThread().getId()));
    	
    	for(Map<String,MAAppItemInfo> map:lstAppInRuning){
    		// getAllRunningApplication stores each item under APP_MAP_NAME, so this lookup always
    		// finds the row the listing built.
    		MAAppItemInfo maii=map.get(APP_MAP_NAME);
    		boolean bisGeli=false;
    		for(CalbeLiaGeliPkgItem geliPkg:lstGeliPkg){
    			if(geliPkg.getPkgName().compareToIgnoreCase(maii.app_Name)==0){
    				bisGeli=true;
    				break;
    			}
    		}
    		if(bisGeli){
        		if(MAGlobolSettings.getIsMARootOn()){
        			MAPkgManager.getMAPkgManager().maStopPackage(maii.app_Name);
        		}else{
        			killAppInMem(maii);
        		}
    		}
    	}
    }
    
    // Registers MASMSReceiver for the SMS and WAP-push broadcast actions while this handler
    // exists; StopPkgKillerDaemon undoes it through UnRegRecv.
    public class MARefreshReceiverOrder extends Handler {
    	MASMSReceiver messageReceiver=new MASMSReceiver();
    	
    	public void UnRegRecv()
    	{
    		// Must run on the same context that registered the receiver, which is this manager,
    		// since both calls go through the enclosing ContextWrapper.
    		unregisterReceiver(messageReceiver);
    	}    	
    	
    	public MARefreshReceiverOrder(Looper lp) {
			super(lp);
 			
			IntentFilter intentFilter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
 			
    		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED2");
    		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED_2");
    		intentFilter.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
    		intentFilter.addAction("android.provider.Telephony.CDMA_SMS_RECEIVED");
    		intentFilter.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
    		intentFilter.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED_2");
    		intentFilter.addAction("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED");
    		
    		// Integer.MAX_VALUE ranks this receiver ahead of lower-priority receivers of the
    		// ordered SMS broadcast.
    		intentFilter.setPriority(Integer.MAX_VALUE);
    		
    	  	Log.v("mBrocast.onaReceive", "onaCreate");
    		// Registered without a Handler argument, so Android delivers onReceive on the app's
    		// main thread, not on htRefresh.
    		registerReceiver(messageReceiver, intentFilter);
            Message mssg=new Message();
    		mssg.what=800252;
    		sendMessageDelayed(mssg, 3000);
		}
    	
    	/**
    	 * Has no branch of its own; the 800252 messages posted by the constructor and by
    	 * RefreshReceiverOrder go straight to Handler's default handling.
    	 */
    	public void handleMessage(Message msg){
    		
    		super.handleMessage(msg);
    	}
    }   
    
    // Reads the channel string from the app's manifest meta-data; returns the empty initial value
    // if the package lookup fails, and null if the key is missing, since that is what
    // Bundle.getString returns.
    private String getMataData()
    {
    	String value = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
 
    }
    
    // Reports the current version and channel only when either differs from the values saved after
    // the last successful report. A report that fails or gets another response code leaves the
    // saved values alone, so it is retried on the next 100252 cycle.
    private void doVersionCommit() 
    {
		String chanel = getMataData();
    	String strVersionName="";
    	
		try {
			PackageInfo pinfo=this.getPackageManager().getPackageInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			strVersionName=pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String lastChanel = MAGlobolSettings.getMAChanel();
		String lastVersion = MAGlobolSettings.getMAVersionName();
		// equals is called on the saved value, so a null channel from getMataData simply counts as
		// changed instead of throwing.
		if(lastChanel.equals(chanel) && lastVersion.equals(strVersionName))
		{
			return;
		}
      	ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      	Boolean bIsMobileNetwork = false;
      	Boolean bIsWIFINetwork = false;
      	NetworkInfo.State mobile = null;
      	// getNetworkInfo(TYPE_MOBILE) can return null on devices without a mobile radio; the
      	// resulting exception is swallowed and bIsMobileNetwork stays false.
      	try
      	{
      		mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        	bIsMobileNetwork = true;
      	}
      	catch (Exception e) {
		}

      	
      	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
      	bIsWIFINetwork = true;
      	
      	// && binds tighter than ||, so this reads as (mobile flag and mobile connected) or (Wi-Fi
      	// flag and Wi-Fi connected).
      	if(bIsMobileNetwork == true && mobile==NetworkInfo.State.CONNECTED || bIsWIFINetwork == true && wifi==NetworkInfo.State.CONNECTED)//更新时需要连接网络
      	{
      		
      		  TelephonyManager telephonyManager= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
              
              String strImei = telephonyManager.getDeviceId();
              
              String imsi =telephonyManager.getSubscriberId();
              
              HttpClient httpclient = new DefaultHttpClient();  
              HttpPost httppost = new HttpPost("http://client.vendor.example/interface/ma_android_update.php");
              
              try 
              {  
                   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
                   nameValuePairs.add(new BasicNameValuePair("imei", strImei));  
                   nameValuePairs.add(new BasicNameValuePair("cs_version", strVersionName));  
                   nameValuePairs.add(new BasicNameValuePair("cs_channel", chanel));
                   nameValuePairs.add(new BasicNameValuePair("imsi", imsi));  
                   
                   
                   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
                   
                   HttpResponse response = httpclient.execute(httppost); 
                   
                   String strRet="";
                   if(response!=null)
                   {
                        int iStart=0;  
        	            int iStop=0;
        	            // Lines are joined with no separator, so a tag split across lines of the
        	            // body still matches below.
        	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	            StringBuilder retlines=new StringBuilder();
        	            String lines;
                        while((lines = reader.readLine()) != null)
                        { 
                        	retlines.append(lines);                    
                        }
              	      String  matchFlagStart="<response_code>";
          	          String  matchFlagEnd="</response_code>";
         	          // For the body "<r><response_code>000</response_code></r>": iStart is 3, the
         	          // 15-character opening tag gives iValueStart 18, iStop is 21, and
         	          // substring(18, 21) yields "000".
         	          iStart=retlines.indexOf(matchFlagStart, iStop);
         	          if(iStart>=0){
         		          iStop=(retlines.indexOf(matchFlagEnd, iStart));
         	          } 
         	          if((iStart>=0)&&(iStop>iStart))
         	          {
         		          int iValueStart=iStart+matchFlagStart.length();
         		          strRet=retlines.substring(iValueStart, iStop-iValueStart+iValueStart);
         	          }                   	      
                    }               
              
                   // Both "000" and "002" count as success; any other code, or a body without the
                   // tag (strRet stays empty), leaves the saved settings unchanged.
                   if( strRet.compareToIgnoreCase("000")==0 || strRet.compareToIgnoreCase("002")==0)
                   {
                        Log.d("Mobile Ann Update", strRet);  
                	   MAGlobolSettings.setMAChanel(chanel);
                	   MAGlobolSettings.setMAVersionName(strVersionName);
                   }
 
              } 
              catch (UnsupportedEncodingException e)
              {  
                   e.printStackTrace();  
              } 
              catch (ClientProtocolException e)
              {  
                   e.printStackTrace();  
              } 
              catch (IOException e) 
              {  
                   e.printStackTrace();  
              }   		
      	}
      
	}
    
    // Sends the registration form on every 100252 cycle; the saved registration result is only
    // logged here, not checked, and is set to 1 on a "000" or "002" reply.
    public void doRtoS()
    {
    	Log.i("","Reg State: "+String.valueOf(MAGlobolSettings.GetUserRegResult()));
    	
		String strOS="android";
		// Sent as os_version, combining the Android release with the device model, for example
		// "4.4.2:Nexus 5".
		String strOSVer=Build.VERSION.RELEASE+":"+Build.MODEL;
  		
		TelephonyManager telephonyManager= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        
        String strImei = telephonyManager.getDeviceId();
        String strSimNum = telephonyManager.getLine1Number();
        
    	String strVersionName="";
    	
		String chanel = getMataData();
        
		String imsi =telephonyManager.getSubscriberId();
		
		try {
			PackageInfo pinfo=this.getPackageManager().getPackageInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// strVersionName starts empty, so the append is equivalent to an assignment; it stays
			// empty if the lookup fails.
			strVersionName +=pinfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		Display display = windowManager.getDefaultDisplay();  
		String strWidth=String.valueOf(display.getWidth());
		String strHeight=String.valueOf(display.getHeight());
		
      	ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      	Boolean bIsMobileNetwork = false;
      	Boolean bIsWIFINetwork = false;
      	NetworkInfo.State mobile = null;
      	try
      	{
      		mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        	bIsMobileNetwork = true;
      	}
      	catch (Exception e) {
		}

      	
      	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
      	bIsWIFINetwork = true;
      	
      	// Same network check as doVersionCommit: the mobile state is only trusted when its lookup
      	// did not throw.
      	if(bIsMobileNetwork == true && mobile==NetworkInfo.State.CONNECTED || bIsWIFINetwork == true && wifi==NetworkInfo.State.CONNECTED)//注册时需要连接网络
      	{
      		
      	Log.i("",strVersionName+strImei+":"+strOS);
                    
              HttpClient httpclient = new DefaultHttpClient();  
              HttpPost httppost = new HttpPost("http://client.vendor.example/interface/register.php");
              
              
              try 
              {  
                   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);  
                   nameValuePairs.add(new BasicNameValuePair("os_name", strOS));  
                   nameValuePairs.add(new BasicNameValuePair("os_version", strOSVer));  
                   nameValuePairs.add(new BasicNameValuePair("sim_number", strSimNum));  
                   nameValuePairs.add(new BasicNameValuePair("imei", strImei));  
                   nameValuePairs.add(new BasicNameValuePair("cs_version", strVersionName));  
                   nameValuePairs.add(new BasicNameValuePair("sc_width", strWidth));  
                   nameValuePairs.add(new BasicNameValuePair("sc_height", strHeight));  
                   nameValuePairs.add(new BasicNameValuePair("province", ""));  
                   nameValuePairs.add(new BasicNameValuePair("city", ""));
                   nameValuePairs.add(new BasicNameValuePair("cs_channel", chanel));
                   nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
                   
                   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
                   
                   
                   // Builds a newline-separated copy of the form values used only for the log call
                   // below.
                   String strTxtRet=strOS;
                   strTxtRet+="\n";
                   strTxtRet+=strOSVer;
                   strTxtRet+="\n";
                   strTxtRet+=strSimNum;
                   strTxtRet+="\n";
                   strTxtRet+=strImei;
                   strTxtRet+="\n";
                   strTxtRet+=strVersionName;
                   strTxtRet+="\n";
                   strTxtRet+=strWidth;
                   strTxtRet+="\n";
                   strTxtRet+=strHeight;
                   strTxtRet+="\n";
                   strTxtRet+=chanel;
                   
                   
                   Log.i("",strTxtRet);  
                   
                   HttpResponse response = httpclient.execute(httppost); 
                   
                   String strRet="";
                   if(response!=null)
                   {
                        int iStart=0;  
        	            int iStop=0;
        	            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	            StringBuilder retlines=new StringBuilder();
        	            String lines;
                        while((lines = reader.readLine()) != null)
                        { 
                        	retlines.append(lines);                    
                        }
              	      String  matchFlagStart="<response_code>";
          	          String  matchFlagEnd="</response_code>";
         	          // Same tag extraction as in doVersionCommit; iStop starts at 0, so the
         	          // opening tag is searched from the start of the body.
         	          iStart=retlines.indexOf(matchFlagStart, iStop);
         	          if(iStart>=0){
         		          iStop=(retlines.indexOf(matchFlagEnd, iStart));
         	          } 
         	          if((iStart>=0)&&(iStop>iStart))
         	          {
         		          int iValueStart=iStart+matchFlagStart.length();
         		          strRet=retlines.substring(iValueStart, iStop-iValueStart+iValueStart);
         	          }                   	      
                    }               
              
                   if( strRet.compareToIgnoreCase("000")==0 || strRet.compareToIgnoreCase("002")==0)
                   {
                       Log.i("","");  
                	   MAGlobolSettings.SetUserRegResult(1);
                   }
                
                   Log.i("",strRet);                		   
              } 
              catch (UnsupportedEncodingException e)
              {  
                   e.printStackTrace();  
              } 
              catch (ClientProtocolException e)
              {  
                   e.printStackTrace();  
              } 
              catch (IOException e) 
              {  
                   e.printStackTrace();  
              }   		
      	}

    }
    
    // Lazy-holder singleton: the JVM creates INSTANCE once, on the first getMAPkgManager call.
    // MASafeGuard.getInstance() must already return a context by then, because the constructor
    // immediately asks its base for system services.
    private static class SingletonHolder {
		private static final MAPkgManager INSTANCE = new MAPkgManager(MASafeGuard.getInstance());
	}


    
    
    
    // Alias of this, used by the inner handlers and runnables to reach the outer manager.
    private MAPkgManager me;
    private PackageManager m_PkgMgr;
    private ActivityManager m_ActMgr;
    private HandlerThread htMgr;
    private MAPkgsScanHandler hMsg;
    
    private HandlerThread htAutoDo;
    private MAAutoDoHandler hAutoDo;
    
    private MARefreshReceiverOrder hRefresh;
    private HandlerThread htRefresh;
    // Set to true at the start of a scan and cleared by CancelScanning from another thread; the
    // scan loops read it after each package that produced a result.
    private boolean continueScanning=false;
    
    
    /*==============used for PC connect service==========*/
    private MARDServiceThread thSrv=null;
    private MAPhoneFinderService thPCCatcher=null;
    /*==============used for PC connect service==========*/
    
    
    
    public void RefreshReceiverOrder(){
    	// Does nothing until StartPkgKillerDaemon has created the handler, and again after
    	// StopPkgKillerDaemon clears it.
    	if(hRefresh!=null)
    	{
    		Message mssg=new Message();
    		mssg.what=800252;
			hRefresh.sendMessageDelayed(mssg, 3000);
    	}
    }
    
    // Walks backwards so that removing index i does not shift entries not yet visited; every entry
    // whose name matches, ignoring case, is removed.
    public void DelScanResultItem(String strPkgName){
    	for(int i=lsResult.size()-1;i>=0;i--){
    		if(lsResult.get(i).get(APP_MAP_NAME).compareToIgnoreCase(strPkgName)==0)
    			lsResult.remove(i);
    	}
    }
    
    public static MAPkgManager getMAPkgManager()
    {
    	return SingletonHolder.INSTANCE;
    }
    
    // Unsynchronized lazy creation: the first caller's context becomes the base, and later
    // arguments are ignored.
    public static MAPkgManager geMAPkgManager(Context b)
    {
    	if(mManager==null)
    		mManager=new MAPkgManager(b);
    	
    	return mManager;
    }
    
    private MAPkgManager(Context base) {
		super(base);
		Log.i("android 1.5 testing", "1");
		Log.i("Mobile Ann Safeguard MAPkgManager curent thread: ",String.valueOf(Thread.currentThread().getId()));
		// me is set first because the handlers created at the end call back through it.
		me=this;
		
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// WifiLock is reference-counted by default, which LockWifi and UnlockWifi have to respect.
		mWifiLock = wifiManager.createWifiLock(me.toString());
    	
    	
		if(lsResult==null)
			lsResult=new ArrayList<Map<String,String>>();
		m_PkgMgr=getPackageManager();
		Log.i("android 1.5 testing", "2");
		m_ActMgr=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		Log.i("android 1.5 testing", "3");
		htMgr=new HandlerThread(TAG+"Thread");
		htMgr.start();
		// hMsg must exist before any scanPkg call, since scanPkg posts to it without a null check.
		hMsg=new MAPkgsScanHandler(htMgr.getLooper());
		
		
		htAutoDo=new HandlerThread(TAG+"ThreadAutoDo");
		htAutoDo.start();
		// Constructing MAAutoDoHandler schedules its first message, so building the manager starts
		// the periodic network reporting and package-kill loop.
		hAutoDo=new MAAutoDoHandler(htAutoDo.getLooper());
	}

    // Takes effect only at the next check inside a running scan loop; the current package still
    // finishes.
    public void CancelScanning(){
    	continueScanning=false;
    }
    
    // Full scan run on the scan looper. It loads an exclusion list (maantivirusbn.bin, one package
    // name per line) and a description table (mavirondes.des), reports progress, and scans each
    // package with scanPkgDexInternal. It fills lsResult with newline-joined descriptions and
    // writes "name|label|desc,desc,...suffix" lines to scanResult.mapdx, which getAllScanedPackage
    // parses back. A missing exclusion or description file is only logged, leaving that map empty.
    public void doScanInternal(List<PackageInfo> m_strPkgPath,boolean ifShowProcessDlg,Activity m_ProgressContain){

		me.continueScanning=true;
		int i=0;
		String strDesDexFileRet = "";
		String strDesDexParseFile = "";
		if(lsResult==null)
			lsResult=new ArrayList<Map<String,String>>();
		else
		    lsResult.clear();
		
		strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		strDesDexParseFile=strDesDexFileRet+"/tempscan.mapdx";
		strDesDexFileRet=strDesDexFileRet+"/scanResult.mapdx";
		
		
		// Excluded packages are reported as clean (code 0) without being unzipped.
		HashMap<String,String> pkgsExclude = new HashMap<String,String>();
		File flPkgsExclude=new File(AntivirusManager.getInstance().getPkgAnalyseBufferPath()+"/maantivirusbn.bin");
		InputStreamReader rdPkgsExclude;
		try {
			rdPkgsExclude = new InputStreamReader(new FileInputStream(flPkgsExclude));
			BufferedReader brdPkgsExclude = new BufferedReader(rdPkgsExclude);
			try {
				String strPkgsExclude = brdPkgsExclude.readLine();				
				while(strPkgsExclude!=null){
					pkgsExclude.put(strPkgsExclude, strPkgsExclude);
					strPkgsExclude = brdPkgsExclude.readLine();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				brdPkgsExclude.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				rdPkgsExclude.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		
		
		File flDescription=new File(AntivirusManager.getInstance().getPkgAnalyseBufferPath()+"/mavirondes.des");
		Map<String,String> mpDescription=new HashMap<String,String>();
		InputStreamReader rdDescription;
		try {
			rdDescription = new InputStreamReader(new FileInputStream(flDescription),"");
			BufferedReader brdDescription = new BufferedReader(rdDescription);
			try {
				String strDescription = brdDescription.readLine();				
				while(strDescription!=null){
					// Splits at the first colon and skips lines whose colon is at index 0 or
					// missing: "SIG1:Trojan" maps SIG1 to Trojan, "a:b:c" maps a to "b:c", and
					// ":x" is ignored.
					int iPosSplit=strDescription.indexOf(":");
					if(iPosSplit>0){
						mpDescription.put(strDescription.substring(0,iPosSplit),strDescription.substring(iPosSplit+1));
					}
					strDescription = brdDescription.readLine();
				}
				
				brdDescription.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				rdDescription.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		
		
		File flDexDes=new File(strDesDexFileRet);
		if(flDexDes.exists())
			flDexDes.delete();
		

		Map<String,String> strScanPkgTemp = new HashMap<String,String>();
		String strScanPkg=null;
		StringBuilder strScanPkgs=new StringBuilder();
		
		
		// A false flag sends progress to a notification through CalbeLiaNotification; true drives
		// a dialog shown by MASafeGuard in the given activity.
		if(!ifShowProcessDlg)
		{
			Bundle b=new Bundle();
			b.putInt("progressMax", m_strPkgPath.size());
			b.putInt("progressCur", 0);
			// The string resource id doubles as the notification id, so the start, update and end
			// calls all refer to the same notification.
			b.putInt("notificationID", R.string.ma_pkg_scaning);
			b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scaning));
			b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
			CalbeLiaNotification.getNotificationMng(me).notifyShowProgressFromThread(b);
		}
		else
		{
			MASafeGuard ma=MASafeGuard.getInstance();
			if(ma!=null)
				ma.toShowScanProgressDialog(m_ProgressContain, me.getResources().getString(R.string.ma_pkg_scaning), 
						m_strPkgPath.size(), 0);
		}
			
		
		for(i=0;i<m_strPkgPath.size();i++)
		{
			
			PackageInfo strPkg=m_strPkgPath.get(i);
			// The label is shown as the per-package progress text; getPackageLable falls back to
			// the package name for unknown packages.
			String strPgkLbl=me.getPackageLable(strPkg.packageName);
//===========================更新显示当前进度=========================================
			if(!ifShowProcessDlg)
			{
				Bundle b=new Bundle();
				b.putInt("progressMax", m_strPkgPath.size());
				b.putInt("progressCur", i);
				b.putInt("notificationID", R.string.ma_pkg_scaning);
				b.putString("TxtContext", strPgkLbl);
				b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
				CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
			}
			else
			{
				MASafeGuard ma=MASafeGuard.getInstance();
				if(ma!=null)
					ma.toUpdateScanProgressDialog(strPgkLbl, m_strPkgPath.size(), i);
			}
//===========================更新显示当前进度=========================================
			int iRet;
			if(pkgsExclude.containsKey(strPkg.packageName))
				iRet = 0;
			else
				iRet = me.scanPkgDexInternal(strPkg);
		
	 		strScanPkgTemp.clear();

			// Packages whose archive could not be parsed (code 100000) get no result entry and do
			// not trigger the cancellation check.
			if(iRet!=100000)
			{
				Map<String,String> mpResult=new HashMap<String,String>();
				mpResult.put(APP_MAP_NAME, strPkg.packageName);
				mpResult.put(APP_MAP_LABEL, getPackageLable(strPkg.packageName));	
				
				String strVtps="";
				String strVtps1="";
				// A code of 0 skips reading the parse file, so excluded and clean packages fall
				// through to the no-virus text.
				if(iRet!=0)
				{
					
					FileReader frd;
					try {
						frd = new FileReader(strDesDexParseFile);
						BufferedReader brd=new BufferedReader(frd);
						try {
	 						strScanPkg=brd.readLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
						while(null!=strScanPkg)
						{
							if(!strScanPkgTemp.containsKey(strScanPkg)){
								strScanPkgTemp.put(strScanPkg, strScanPkg);
								// Each new parse-file line is looked up in the description table;
								// string concatenation turns a line missing from the table into
								// the text "null".
								strVtps+=mpDescription.get(strScanPkg);
								strVtps+="\n";
								
								strVtps1+=mpDescription.get(strScanPkg);
								strVtps1+=",";
							}
							strScanPkg=null;

	 						try {
								strScanPkg=brd.readLine();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// An empty description string means no match was recorded, even if the code was
				// nonzero, so the no-virus text is used; otherwise the has-virus text is appended
				// after the list.
				if(strVtps.length()<=0)
				{
					strVtps=me.getResources().getString(R.string.ma_pkg_no_v);
					strVtps1=me.getResources().getString(R.string.ma_pkg_no_v);
				}
				else
				{
					strVtps+=me.getResources().getString(R.string.ma_pkg_has_v);
					strVtps1+=me.getResources().getString(R.string.ma_pkg_has_v);
				}
				// lsResult gets the newline form, while the file gets the comma form;
				// getAllScanedPackage turns the commas back into newlines when it reads the file.
				mpResult.put(APP_SCAN_DES, strVtps);
				lsResult.add(mpResult);
				
					strScanPkgs.append(strPkg.packageName);
					strScanPkgs.append("|");
					strScanPkgs.append(getPackageLable(strPkg.packageName));
					strScanPkgs.append("|");
					strScanPkgs.append(strVtps1);
					strScanPkgs.append("\n");
				
				if(!me.continueScanning){
					break;
				}
			}
		}
		
		
		// Written in one go after the loop, so cancelled scans still persist the packages finished
		// before the break.
		FileWriter fwr = null;
		
		try {
			fwr = new FileWriter(flDexDes);
			fwr.write(strScanPkgs.toString());			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		if(fwr!=null)
			try {
				fwr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
//==================更新显示当前进度====================//
		if(!ifShowProcessDlg)
		{
			Bundle b=new Bundle();
			b.putInt("progressMax", m_strPkgPath.size());
			// i equals the list size after a full pass, or the index of the last package when the
			// loop broke on cancellation.
			b.putInt("progressCur", i);
			b.putInt("notificationID", R.string.ma_pkg_scaning);
			b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scanend_notify));
			b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scanend));
			CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
		}
		else
		{
			MASafeGuard ma=MASafeGuard.getInstance();
			if(ma!=null)
				ma.toCloseScanProgressDialog();	
		}
//==================更新显示当前进度====================//
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    private int scanPkgDexInternal(PackageInfo strPgkPath){
    	int iRet=100000;
		InputStream is=null;
		FileOutputStream fos = null;
		ZipFile zf=null;
		String strSrcPkgPath= strPgkPath.applicationInfo.sourceDir;
		
		// A sourceDir without the .apk suffix gets it appended before the zip is opened.
		if(!strSrcPkgPath.endsWith(".apk"))
			strSrcPkgPath = strSrcPkgPath +".apk";
		
		String strDesDexFile="";
		String strDesDexParseFile="";
		String strMaVironFile="";
		
		strDesDexFile=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		strDesDexParseFile=strDesDexFile;
		strMaVironFile=AntivirusManager.getInstance().getPkgAnalyseBufferPath();	  		

		strDesDexFile=strDesDexFile+"/tempscan.mascn";
		strDesDexParseFile=strDesDexParseFile+"/tempscan.mapdx";
		strMaVironFile=strMaVironFile+"/mavirondef.def";
		
		try
		{

			// Both temp files are deleted first so that the parse file a caller reads afterwards
			// can only come from this package.
			File flDexDes=new File(strDesDexFile);
			if(flDexDes.exists())
				flDexDes.delete();
			
			File flDexParseDes=new File(strDesDexParseFile);
			if(flDexParseDes.exists())
				flDexParseDes.delete();
			
			Log.i("Mobile Ann Safeguard scan package unzip",strSrcPkgPath);
			zf = new ZipFile(strSrcPkgPath);
			
	 		ZipEntry zDex=zf.getEntry("classes.dex");
	 		
	 		if(zDex!=null)
	 		{
				is=zf.getInputStream(zDex);
				fos=new FileOutputStream(flDexDes);
				int count;
				// Copies the dex entry in 8 KB chunks until read reports no more data.
				byte[] buffer=new byte[8192];
	
			while (   (count=is.read(buffer, 0, buffer.length))>0){
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			
			Log.i("Mobile Ann Safeguard scan package",strSrcPkgPath);
			Log.i("Mobile Ann Safeguard scan package curent thread: ",String.valueOf(Thread.currentThread().getId()));
			
			
			iRet = AntivirusManager.getInstance().maParseDexFile(strDesDexFile, strDesDexParseFile,strMaVironFile);
			Log.i("Mobile Ann Safeguard scan package","scan return: "+String.valueOf(iRet)+" !!!");
	 		}
			// Closes the zip on the success path; the catch block below closes whichever of the
			// three streams were opened before the failure.
			zf.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if(is!=null)
					is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if(zf!=null)
					zf.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
		}
		
      return iRet;  
    }
    
    // Same extraction and parse as scanPkgDexInternal, but for an archive path given directly,
    // such as an APK file that is not installed; used by doMAScanInternal.
    private int scanSDPkgDexInternal(String strSrcPkgPath){
    	int iRet=100000;
		InputStream is=null;
		FileOutputStream fos = null;
		ZipFile zf=null;
		
		if(!strSrcPkgPath.endsWith(".apk"))
			strSrcPkgPath = strSrcPkgPath +".apk";
		
		String strDesDexFile="";
		String strDesDexParseFile="";
		String strMaVironFile="";
		
		strDesDexFile=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		strDesDexParseFile=strDesDexFile;
		strMaVironFile=AntivirusManager.getInstance().getPkgAnalyseBufferPath();	  		

		strDesDexFile=strDesDexFile+"/tempscan.mascn";
		strDesDexParseFile=strDesDexParseFile+"/tempscan.mapdx";
		strMaVironFile=strMaVironFile+"/mavirondef.def";
		
		try
		{

			File flDexDes=new File(strDesDexFile);
			if(flDexDes.exists())
				flDexDes.delete();
			
			File flDexParseDes=new File(strDesDexParseFile);
			if(flDexParseDes.exists())
				flDexParseDes.delete();
			
			Log.i("Mobile Ann Safeguard scan package unzip",strSrcPkgPath);
			zf = new ZipFile(strSrcPkgPath);
			
	 		ZipEntry zDex=zf.getEntry("classes.dex");
	 		
	 		if(zDex!=null)
	 		{
				is=zf.getInputStream(zDex);
				fos=new FileOutputStream(flDexDes);
				int count;
				byte[] buffer=new byte[8192];
	
			while (   (count=is.read(buffer, 0, buffer.length))>0){
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
			
			Log.i("Mobile Ann Safeguard scan package",strSrcPkgPath);
			Log.i("Mobile Ann Safeguard scan package curent thread: ",String.valueOf(Thread.currentThread().getId()));
			
			
			iRet = AntivirusManager.getInstance().maParseDexFile(strDesDexFile, strDesDexParseFile,strMaVironFile);
			Log.i("Mobile Ann Safeguard scan package","scan return: "+String.valueOf(iRet)+" !!!");
	 		}
			zf.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(fos!=null)
					fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if(is!=null)
					is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if(zf!=null)
					zf.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
		}
		
      return iRet;  
    }    
    
	// Names that are not installed are logged and skipped; if none resolve, nothing is queued.
	public void scanPkgDex(List<String> strPgkNames, boolean bShowProcDlg,Activity actContain){
		List<PackageInfo> lstPkgs=new ArrayList<PackageInfo>();
		for(String strPkgName:strPgkNames){
			try {
				PackageInfo pkgInfo=m_PkgMgr.getPackageInfo(strPkgName, 0);
				lstPkgs.add(pkgInfo);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(lstPkgs.size()>0)
    		scanPkg(lstPkgs,bShowProcDlg,actContain);
    }
	
    // Returns immediately after posting 100250 to the scan looper; results appear later in
    // lsResult and scanResult.mapdx. The list reference is handed to the looper thread as it is.
    public void scanPkg(List<PackageInfo> strPgkPath,boolean bShowProcDlg,Activity actContain){
    	
		pkgScanParams pmscan=new pkgScanParams();
		pmscan.m_strPkgPath=strPgkPath;
		pmscan.ifShowProcessDlg=bShowProcDlg;
		pmscan.m_ProgressContain=actContain;
		
		Message msg=new Message();
		msg.what=100250;
		msg.obj=pmscan;
		hMsg.sendMessage(msg);	
    }
    
    // Runs an external command through Runtime.exec and parses its text output line by line. A
    // line needs at least nine fields: field 8 is the package name, 0 the uid, 1 the PID, 2 the
    // parent PID, 4 the memory figure and 7 the state. Names that are not installed packages are
    // dropped. The two SDK branches differ only in the line-prefix filter. On an IOException, the
    // rows gathered so far are returned.
    public ArrayList<Map<String,MAAppItemInfo>> getProcessInMem(){
    	ArrayList<Map<String,MAAppItemInfo>> ls=new ArrayList<Map<String,MAAppItemInfo>>();
    	Process process = null;
        BufferedReader br = null;
        Runtime runtime = Runtime.getRuntime();
        try {
			process = runtime.exec("");
			InputStreamReader isr = new InputStreamReader(process.getInputStream());
		    br = new BufferedReader(isr);
		    String line = br.readLine();
		    String[] fields=null;
		    
		    // Build.VERSION.SDK is the string form of the API level, parsed here as an integer.
		    if(Integer.parseInt(Build.VERSION.SDK) >= 16 )
		    {
			    
			    while(null != line){
			        if(line.startsWith("")){
			            fields = line.split("");
			            if(fields.length<9){
		    				line = br.readLine();
			            	continue;
			            }
			            
			            if(fields[8].compareToIgnoreCase("")==0){
		    				line = br.readLine();
			            	continue;
			            }
			            
			            Map<String,MAAppItemInfo> mpmaii=new HashMap<String, MAAppItemInfo>();
			            MAAppItemInfo maii=new MAAppItemInfo();
			            
			            maii.app_Name=fields[8];
			            maii.app_Uid=fields[0];
			            maii.app_Pid=Integer.valueOf(fields[1]);
			            maii.app_PPid=Integer.valueOf(fields[2]);
			            maii.app_MemUse=Integer.valueOf(fields[4]);
			            maii.app_State=fields[7];
			            
			            try {
							maii.app_Info=m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
							maii.app_Label=(String)m_PkgMgr.getApplicationLabel(maii.app_Info);
							maii.app_Icon=m_PkgMgr.getApplicationIcon(maii.app_Name);
						} catch (NameNotFoundException e) {
						}
			            
			            if(maii.app_Label==null){
		    				line = br.readLine();
			            	continue;
			            	}
			            
			            mpmaii.put(APP_MAP_NAME, maii);
			            ls.add(mpmaii);
			        }
			        
			        line = br.readLine();
			    }
		    }
		    else
		    {
			    while(null != line){
			        if(line.startsWith("app")){
			            fields = line.split("");
			            if(fields.length<9){
		    				line = br.readLine();
			            	continue;
			            }
			            
			            if(fields[8].compareToIgnoreCase("")==0){
		    				line = br.readLine();
			            	continue;
			            }
			            
			            Map<String,MAAppItemInfo> mpmaii=new HashMap<String, MAAppItemInfo>();
			            MAAppItemInfo maii=new MAAppItemInfo();
			            
			            maii.app_Name=fields[8];
			            maii.app_Uid=fields[0];
			            maii.app_Pid=Integer.valueOf(fields[1]);
			            maii.app_PPid=Integer.valueOf(fields[2]);
			            maii.app_MemUse=Integer.valueOf(fields[4]);
			            maii.app_State=fields[7];
			            
			            try {
							maii.app_Info=m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
							maii.app_Label=(String)m_PkgMgr.getApplicationLabel(maii.app_Info);
							maii.app_Icon=m_PkgMgr.getApplicationIcon(maii.app_Name);
						} catch (NameNotFoundException e) {
						}
			            
			            if(maii.app_Label==null){
		    				line = br.readLine();
			            	continue;
			            	}
			            
			            mpmaii.put(APP_MAP_NAME, maii);
			            ls.add(mpmaii);
			        }
			        
			        line = br.readLine();
			    }
		    	
		    	
		    }
		    
			br.close();
			process.destroy();
			
		} catch (IOException e) {
			if(br!=null)
				try {
					br.close();
				} catch (IOException e1) {
				}
			
			if(process!=null)
				process.destroy();
		}

		return ls;
    }
    
    // Available memory in bytes, as reported by ActivityManager.MemoryInfo.availMem.
    public long getMemSize(){
    	ActivityManager.MemoryInfo mmif=new ActivityManager.MemoryInfo();
    	m_ActMgr.getMemoryInfo(mmif);
    	return mmif.availMem;
    }
    
    // Parses the second field of the first /proc/meminfo line as kilobytes and multiplies by
    // 1024L. For 4000000 kB this gives 4096000000 bytes, which would overflow an int but fits the
    // long. Returns 0 on an IOException.
    public long getTotalMemory() {
		long totalMemory = 0;
		String memInfoPath = "/proc/meminfo";
		String load = null;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			load = bufferedReader.readLine();
			String[] arrays = load.split("");
			totalMemory = Integer.valueOf(arrays[1]).intValue() * 1024L;
			bufferedReader.close();
		} catch (IOException e) {
		}
		return totalMemory;
	}
    
    // True when the system reports itself in a low-memory state via MemoryInfo.lowMemory.
    public boolean isSystemLowMem(){
    	ActivityManager.MemoryInfo mmif=new ActivityManager.MemoryInfo();
    	m_ActMgr.getMemoryInfo(mmif);
    	return mmif.lowMemory;
    }
    
    // The app's own package is killed by PID. Otherwise, on SDK 8 and later, it checks up to 100
    // running tasks. Each task whose top activity's package (or base activity's, if the name is
    // still empty) matches is moved to the back through a reflective ActivityManagerService call,
    // followed by a one-second sleep. Then killBackgroundProcesses is invoked reflectively. Older
    // SDKs use restartPackage.
    public void killAppInMem(MAAppItemInfo appInfo){
    	if(appInfo.app_Name.compareToIgnoreCase(me.getPackageName())==0)
    		android.os.Process.killProcess(appInfo.app_Pid);
    	else
    	{
        	if(new Integer(Build.VERSION.SDK)>=8)          
        	{
        		String strPgkNm="";
        		Iterator<ActivityManager.RunningTaskInfo> itr=m_ActMgr.getRunningTasks(100).iterator();
    	        
    	        while(itr.hasNext()){
    	        	ActivityManager.RunningTaskInfo tif=(ActivityManager.RunningTaskInfo)itr.next();
    	            if(null!=tif)
    	            	if(null!=tif.topActivity){
    	            		strPgkNm=(tif.topActivity.getPackageName());
    	            		Log.i("Mobile Ann killAppInMem", tif.topActivity.getPackageName());
    	            	}
    	            
    	            if(strPgkNm.length()<=0)
    	            if(null!=tif)
    	            	if(null!=tif.baseActivity){
    	            		strPgkNm=(tif.baseActivity.getPackageName());
    	            		Log.i("Mobile Ann killAppInMem", tif.baseActivity.getPackageName());
    	            	}

    	            
    	            if(strPgkNm.length()>0)
    	            if(strPgkNm.compareToIgnoreCase(appInfo.app_Name)==0){
        	            // When the reflective lookup returns null, the task is not moved and the
        	            // loop goes on to the next task.
        	            Object stub=ReflectMethodInvoke.invokeStatic("com.android.server.am.ActivityManagerService", "getDefault");
        	            if(null!=stub){
        		            Log.i("Mobile Ann killAppInMem", "moveTaskToBack !!!");
        		            ReflectMethodInvoke.invoke(stub, "moveTaskToBack", new Class[]{int.class}, new Object[]{tif.id});		            
        		            
        					try {
        						// Blocks the calling thread for one second per matching task,
        						// which gives the move to the back time before the process is
        						// killed.
        						Thread.sleep(1000);
        					} catch (InterruptedException e) {
        						e.printStackTrace();
        					}
        	            }
    	            }

    	        }
    	        
        		ReflectMethodInvoke.invoke(m_ActMgr, "killBackgroundProcesses", new Class[]{String.class}, new Object[]{appInfo.app_Name});
        	}
        	else
        	{
        		Log.i("Mobile Ann killAppInMem", "restartPackage!!!");
        		m_ActMgr.restartPackage(appInfo.app_Name);
        	} 
        	
    	}
    }
    
    // Force-stops through MADoFuncAsSettings; GeliPkgKillInternal uses this path when the root
    // setting is on.
    public void maStopPackage(String pkgName){
    	MADoFuncAsSettings.getInstance(me).forceStopPackage(pkgName);
    }
    
    // Starts a process via Runtime.exec, writes "pm disable <argument>" and then "exit" to its
    // standard input, and waits for it to end. If exec throws, process stays null, and the
    // exception from destroy in the finally block is swallowed by the inner catch.
    public void maDisablePackage(String command){
		Process process = null;
		DataOutputStream os = null;
		String s = "pm disable "+command;
		try {
			Log.d("*** DEBUG ***", s);
			process = Runtime.getRuntime().exec("");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(s+"\n");
			os.flush();
			
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "" + e.getMessage());
		
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
    }
    
    // Mirror of maDisablePackage that sends "pm enable <argument>" instead.
    public void maEnablePackage(String command){
		Process process = null;
		DataOutputStream os = null;
		String s = "pm enable "+command;
		try {
			Log.d("*** DEBUG ***", s);
			process = Runtime.getRuntime().exec("");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(s+"\n");
			os.flush();
			
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "" + e.getMessage());
		
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
    }
    
    public void maDisableCom(String pkgName, String com){
    	MADoFuncAsSettings.getInstance(me).disablecomponent(pkgName,com);
    }

    // Parses the package's first signature as an X.509 certificate and returns
    // MD5Util.encrypt_bytes of its encoded bytes. Returns null when the package is not installed
    // or the certificate cannot be parsed.
    public String getPkgCertMD5(String pkg)
	{
		PackageManager pm = me.getPackageManager();
		PackageInfo mInfo = null;
		try {
			mInfo = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String result = null;
		if(mInfo != null)
		{
			Signature signature = mInfo.signatures[0];
			ByteArrayInputStream input = new ByteArrayInputStream(signature.toByteArray());
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("");
				X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(input);
				result = MD5Util.encrypt_bytes(cert.getEncoded());
				input.close();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
    
    // Queries every activity that handles ACTION_MAIN (no category set) and starts the first one
    // belonging to the package. FLAG_ACTIVITY_NEW_TASK is added because the call starts from a
    // non-activity context. Requests for the app's own package are ignored.
    public void bringAppInMem2Front(MAAppItemInfo appInfo){
    	if(appInfo.app_Name.compareToIgnoreCase(me.getPackageName())!=0){
            Intent intent=new Intent(Intent.ACTION_MAIN);
            List<ResolveInfo> lsActvs=m_PkgMgr.queryIntentActivities(intent, 0);
            for(int i=0;i<lsActvs.size();i++){
            	ActivityInfo ai=lsActvs.get(i).activityInfo;
            	if(ai.packageName.compareToIgnoreCase(appInfo.app_Name)==0){
                	intent.setClassName(ai.packageName, ai.name);
                	if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0)
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    me.startActivity(intent);
                    break;
            	}
            }
    	}
    }
    
    // Launches the system uninstall confirmation through ACTION_DELETE with a package: URI; this
    // overload refuses the app's own package.
    public void UnloadAppInMemPackage(MAAppItemInfo appInfo){
    	if(appInfo.app_Name.compareToIgnoreCase(me.getPackageName())!=0){
    		String packageName=appInfo.app_Name;
            Intent intent=new Intent(Intent.ACTION_DELETE);
            Uri uri=Uri.fromParts("package", packageName, null);
            intent.setData(uri);
    		if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0)
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		me.startActivity(intent);
        }
    }
    
    // Same as the overload above, but without the own-package check.
    public void UnloadAppInMemPackage(String pkgName){
    		String packageName=pkgName;
            Intent intent=new Intent(Intent.ACTION_DELETE);
            Uri uri=Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        
    	if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0)
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        me.startActivity(intent);
    }
    
    
    // Opens the system installer for an APK file through ACTION_VIEW with the package-archive MIME
    // type.
    public void InstallAppPackage(String pkgFileFullName){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(pkgFileFullName)), "application/vnd.android.package-archive");
    	if((intent.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)==0)
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Produces one row per package per running process, so a process hosting several packages
    // yields several rows, and a package running in several processes appears more than once. Rows
    // for names that are not installed packages are dropped.
    public ArrayList<Map<String,MAAppItemInfo>> getAllRunningApplication(){
    	ArrayList<Map<String,MAAppItemInfo>> ls=new ArrayList<Map<String,MAAppItemInfo>>();
    	Iterator<ActivityManager.RunningAppProcessInfo> itr=m_ActMgr.getRunningAppProcesses().iterator();
    	while(itr.hasNext()){
    		ActivityManager.RunningAppProcessInfo rapi=(ActivityManager.RunningAppProcessInfo)itr.next();
    		if(rapi!=null)
    		if(rapi.pkgList!=null)
    		for(String strpkg:rapi.pkgList){
	            Map<String,MAAppItemInfo> mpmaii=new HashMap<String, MAAppItemInfo>();
	            MAAppItemInfo maii=new MAAppItemInfo();
	            
	            maii.app_Name=strpkg;
	            maii.app_Importence=rapi.importance;
	            
	            int sdkVersion=new Integer(Build.VERSION.SDK).intValue();
	            // The uid is read reflectively from RunningAppProcessInfo on SDK 5 and later;
	            // older SDKs record 0.
	            if(sdkVersion>=5)
	            	maii.app_Uid=String.valueOf(ReflectFieldAccess.getIntValue(rapi, "uid"));
	            else
	            	maii.app_Uid=String.valueOf(0);
	            
	            
	            if(sdkVersion>=8)
	            {
		            maii.app_netRxBytes=TrafficStats.getUidRxBytes(new Integer(maii.app_Uid));
		            maii.app_netTxBytes=TrafficStats.getUidTxBytes(new Integer(maii.app_Uid));
	            }
	            
	            
	            maii.app_Pid=rapi.pid;
	            maii.app_PPid=0;
	            maii.app_MemUse=0;
	            maii.app_State="";
	            
	            try {
					maii.app_Info=m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
					maii.app_Label=(String)m_PkgMgr.getApplicationLabel(maii.app_Info);
					maii.app_Icon=m_PkgMgr.getApplicationIcon(maii.app_Name);
				} catch (NameNotFoundException e) {
				}
	            
	            if(maii.app_Label==null)
	            	continue;
	            
	            mpmaii.put(APP_MAP_NAME, maii);
	            ls.add(mpmaii);
    		}
    	}
    	return ls;
    }
    
    // Like getAllRunningApplication, but keeps one row per uid, the first labelled package seen.
    // Rows are sorted by received plus sent bytes, largest first. A new row goes before the first
    // existing row with a smaller total: with totals [500, 200], a new 300 lands at index 1,
    // giving [500, 300, 200], and a tie is placed after the existing row.
    public ArrayList<Map<String,MAAppItemInfo>> getAllRunningApplicationTxRxBytes(){
    	ArrayList<Map<String,MAAppItemInfo>> ls=new ArrayList<Map<String,MAAppItemInfo>>();
    	Iterator<ActivityManager.RunningAppProcessInfo> itr=m_ActMgr.getRunningAppProcesses().iterator();
    	while(itr.hasNext()){
    		ActivityManager.RunningAppProcessInfo rapi=(ActivityManager.RunningAppProcessInfo)itr.next();
    		if(rapi!=null)
    		if(rapi.pkgList!=null)
    		for(String strpkg:rapi.pkgList){
	            Map<String,MAAppItemInfo> mpmaii=new HashMap<String, MAAppItemInfo>();
	            MAAppItemInfo maii=new MAAppItemInfo();
	            
	            maii.app_Name=strpkg;
	            maii.app_Importence=rapi.importance;
	            
	            int sdkVersion=new Integer(Build.VERSION.SDK).intValue();
	            if(sdkVersion>=5)
	            	maii.app_Uid=String.valueOf(ReflectFieldAccess.getIntValue(rapi, "uid"));
	            else
	            	maii.app_Uid=String.valueOf(0);
	            // The uid check runs before the label check, so a uid whose first package has no
	            // label is not recorded and a later package with the same uid can still be added.
	            boolean isExists=false;
	            
	            for(Map<String,MAAppItemInfo> itm:ls){
	            	// Each row map holds exactly one entry, so the first value is the row's item.
	            	MAAppItemInfo mitm=(MAAppItemInfo) itm.values().toArray()[0];
	            	if(mitm.app_Uid.equalsIgnoreCase(maii.app_Uid)){
	            		isExists=true;
	            	}
	            }
	            
	            if(!isExists)
	            {
		            
		            
		            if(sdkVersion>=8)
		            {
			            maii.app_netRxBytes=TrafficStats.getUidRxBytes(new Integer(maii.app_Uid));
			            maii.app_netTxBytes=TrafficStats.getUidTxBytes(new Integer(maii.app_Uid));
		            }
		            
		            
		            maii.app_Pid=rapi.pid;
		            maii.app_PPid=0;
		            maii.app_MemUse=0;
		            maii.app_State="";
		            
		            try {
						maii.app_Info=m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
						maii.app_Label=(String)m_PkgMgr.getApplicationLabel(maii.app_Info);
						maii.app_Icon=m_PkgMgr.getApplicationIcon(maii.app_Name);
					} catch (NameNotFoundException e) {
					}
		            
		            if(maii.app_Label==null)
		            	continue;
		            
		            mpmaii.put(APP_MAP_NAME, maii);
		            int idx=0;
		            for(Map<String,MAAppItemInfo> itm:ls){
		            	MAAppItemInfo mitm=(MAAppItemInfo) itm.values().toArray()[0];
		            	if(mitm.app_netRxBytes+mitm.app_netTxBytes<maii.app_netRxBytes+maii.app_netTxBytes){
		            		break;
		            	}
		            	idx++;
		            }
		            
		            ls.add(idx, mpmaii);
	            }
    		}
    	}
    	return ls;
    }
    
    // Tries the installed package's icon first. If the package is not installed, it parses the
    // archive at path and points sourceDir and publicSourceDir at that file so that loadIcon can
    // read resources from it. Returns null when both fail.
    public Drawable getPackageIcon(String strPkgName,String path){
    	Drawable icn=null;
    	
    	try {
			icn=m_PkgMgr.getApplicationIcon(strPkgName);
		} catch (NameNotFoundException e) {
		}
    	
    	if(icn==null)
    	{
    		PackageManager pm=getPackageManager();
    		PackageInfo info=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    		if(info!=null){
    		  final ApplicationInfo appInfo = info.applicationInfo;
    		  appInfo.sourceDir  = path;
    		  appInfo.publicSourceDir = path;
    		  icn= appInfo.loadIcon(pm);
    		}
    	}
		
    	return icn;
    }
    
    // Returns null when the package is not installed.
    public PackageInfo getPackageInfo(String strPkgName){
    	PackageInfo pkinf=null;
    	try {
			pkinf=m_PkgMgr.getPackageInfo(strPkgName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return pkinf;
    }
    
    // Falls back to the package name itself when the package is not installed.
    public String getPackageLable(String strPkgName){
    	String strLabel=strPkgName;
    	try {
			ApplicationInfo apif=m_PkgMgr.getApplicationInfo(strPkgName, PackageManager.GET_META_DATA);
	    	strLabel=(String)m_PkgMgr.getApplicationLabel(apif);
		} catch (NameNotFoundException e) {
		}
    	
    	return strLabel;
    }
    
    // Returns an empty string when the package is not installed.
    public String getPkgPath(String name) {
		String path = "";
		try {

			ApplicationInfo apinfo = m_PkgMgr.getApplicationInfo(name,PackageManager.GET_ACTIVITIES);
			path = apinfo.sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return path;
	}
    
    // Maps the five RunningAppProcessInfo importance constants to localized strings; any other
    // value gives an empty string.
    public String getAppImportanceString(int iImportance){
    	String strImportance="";
    	switch(iImportance){
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
    		strImportance=me.getResources().getString(R.string.ma_app_impt_fore);
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
    		strImportance=me.getResources().getString(R.string.ma_app_impt_visable);
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
    		strImportance=me.getResources().getString(R.string.ma_app_impt_service);
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
    		strImportance=me.getResources().getString(R.string.ma_app_impt_back);
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
    		strImportance=me.getResources().getString(R.string.ma_app_impt_empty);
    		break;
    	}
      return strImportance;	
    }
    
    // Lists up to 100 running services. The process name is looked up as a package, so services in
    // a process named differently from its package (such as "pkg:remote") fail the lookup and are
    // dropped.
    public ArrayList<Map<String,MAAppItemInfo>> getAllRunningServices(){
    	ArrayList<Map<String,MAAppItemInfo>> ls=new ArrayList<Map<String,MAAppItemInfo>>();
    	Iterator<ActivityManager.RunningServiceInfo> itr=m_ActMgr.getRunningServices(100).iterator();
    	while(itr.hasNext()){
    		ActivityManager.RunningServiceInfo rapi=(ActivityManager.RunningServiceInfo)itr.next();
    		if(rapi!=null){
	            Map<String,MAAppItemInfo> mpmaii=new HashMap<String, MAAppItemInfo>();
	            MAAppItemInfo maii=new MAAppItemInfo();
	            
	            maii.app_Name=rapi.process;
	            maii.app_Importence=0;
	            
	            maii.app_Uid="";
	            maii.app_Pid=rapi.pid;
	            maii.app_PPid=0;
	            maii.app_MemUse=0;
	            maii.app_State="";
	            
	            maii.app_SrvTimes=rapi.activeSince;
	            maii.app_ClientCount=rapi.clientCount;
	            maii.app_Component=rapi.service.getClassName();
	            
	            try {
					maii.app_Info=m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
					maii.app_Label=(String)m_PkgMgr.getApplicationLabel(maii.app_Info);
					maii.app_Icon=m_PkgMgr.getApplicationIcon(maii.app_Name);
				} catch (NameNotFoundException e) {
				}
	            
	            if(maii.app_Label==null)
	            	continue;
	            
	            mpmaii.put(APP_MAP_NAME, maii);
	            ls.add(mpmaii);
    		}
    	}
    	return ls;
    }
    
    // Keeps only packages whose sourceDir is outside /system, for example apps installed under
    // /data/app.
    public ArrayList<Map<String,PackageInfo>> getAllInstalledPackage(){
    	ArrayList<Map<String,PackageInfo>> ls=new ArrayList<Map<String,PackageInfo>>();
    	Iterator<PackageInfo> itr=m_PkgMgr.getInstalledPackages(0).iterator();
    	
    	while(itr.hasNext()){
    		PackageInfo itpif=(PackageInfo)itr.next();
    		if(itpif!=null)
    		{
    			if(!itpif.applicationInfo.sourceDir.startsWith("/system"))
    			{
    				Map<String,PackageInfo> mppif=new HashMap<String, PackageInfo>();
    				mppif.put(APP_MAP_NAME, itpif);
        			ls.add(mppif);
    			}
    			
    		}
    	}
    	return ls;
    }
    
    // Returns the live lsResult list itself, which the next doScanInternal or doMAScanInternal
    // clears.
    public ArrayList<Map<String,String>> getAllScanedPackage1(){
    	return lsResult;
    }
    
    // Rebuilds result rows from scanResult.mapdx written by doScanInternal. For example,
    // "com.a|App A|Trojan,Adware,SUFFIX" becomes label "App A" and description
    // "Trojan\nAdware\nSUFFIX". Returns an empty list when the file is missing.
    public ArrayList<Map<String,String>> getAllScanedPackage(){
    	ArrayList<Map<String,String>> ls=new ArrayList<Map<String,String>>();
    	String strDesDexFileRet = "";
		strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		File flResult = new File(strDesDexFileRet+"/scanResult.mapdx");
		
		FileReader rdResult=null;
		BufferedReader brdResult=null;
		try {
			rdResult = new FileReader(flResult);
			brdResult=new BufferedReader(rdResult);
		
		
			try {
				String strResult;
				strResult=brdResult.readLine();
				while(null!=strResult)
				{
					String[] sRels=strResult.split("\\|");
					
					Map<String,String> mpResult=new HashMap<String,String>();
					mpResult.put(APP_MAP_NAME, sRels[0]);
					mpResult.put(APP_MAP_LABEL, sRels[1]);
					String[] vtps=sRels[2].split(",");
					String strVtps="";
					for(int j=0;j<vtps.length;j++)
						if(j==vtps.length-1)
							strVtps+=vtps[j];
						else
							strVtps+=vtps[j]+"\n";
					mpResult.put(APP_SCAN_DES, strVtps);
					ls.add(mpResult);
					
 					strResult=null;
					strResult=brdResult.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(brdResult!=null)
			try {
				brdResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if(rdResult!=null)
			try {
				rdResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	return ls;
    }
    
    // Reads quick-scan records from the same scanResult.mapdx, six pipe-separated fields each:
    // group, app name, package, APK type, description and path.
    public List<Map<String,String>> getQScanedResult(){
    	
    	List<Map<String,String>> ls = new ArrayList<Map<String,String>>();
    	String strDesDexFileRet = "";
		strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		File flResult = new File(strDesDexFileRet+"/scanResult.mapdx");
		
		FileReader rdResult=null;
		BufferedReader brdResult=null;
		try {  
			rdResult = new FileReader(flResult);
			brdResult=new BufferedReader(rdResult);
			try {
				String strResult;
				strResult=brdResult.readLine();
				while(null!=strResult)
				{
					String[] sRels=strResult.split("\\|");					
					// a line of the full scan's list (name|label|descriptions) is no quick-scan record
					if(sRels.length < 6){ strResult=brdResult.readLine(); continue; }
					Map<String,String> mpResult = new HashMap<String, String>();
					mpResult.put("group",sRels[0]);
					mpResult.put(APP_NAME, sRels[1]);					
					mpResult.put(PKG_NAME,sRels[2]);
					mpResult.put(APKTYPE, sRels[3]);
					mpResult.put(DESCRIPTION, sRels[4]);
					mpResult.put(PATH, sRels[5]);	
					
					ls.add(mpResult);				
					
 					strResult=null;
					strResult=brdResult.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(brdResult!=null)
			try {
				brdResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		if(rdResult!=null)
			try {
				rdResult.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	return ls;
    }
    
    //==========删除安全服务记录===========
    public void delQScanResultRecordItem(String pkgName){
    	
    	boolean isExit = false;
    	
    	List<Map<String,String>> list = getQScanedResult();
    	
    	int count = list.size();
    	// An empty or missing result file means there is nothing to remove.
    	if (count == 0) {
			return;
		}
    	
    	for (int i = 0; i < count; i++) {
			String packageName = list.get(i).get(PKG_NAME);
			
			if (pkgName.equals(packageName)) {
				list.remove(i);
				isExit = true;
				break;
			}
		}
    	
    	if (!isExit) {
			return;
		}
    	
    	StringBuffer sb = new StringBuffer();
				
    	for (int j = 0; j < list.size(); j++) {
    		sb.append(list.get(j).get("group"));
    		sb.append("|");
    		sb.append(list.get(j).get(APP_NAME));
    		sb.append("|");
    		sb.append(list.get(j).get(PKG_NAME));
    		sb.append("|");
    		sb.append(list.get(j).get(APKTYPE));
    		sb.append("|");
    		sb.append(list.get(j).get(DESCRIPTION));
    		sb.append("|");
    		sb.append(list.get(j).get(PATH));
    		sb.append("\n");
		}
    	
    	String strDesDexFileRet = "";
    	
		strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		strDesDexFileRet=strDesDexFileRet+"/scanResult.mapdx";
		
		File flDexDes=new File(strDesDexFileRet);
		if(flDexDes.exists())
			flDexDes.delete();
		
		FileWriter fwr = null;
		
		try {
			fwr = new FileWriter(flDexDes);
			fwr.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		if(fwr!=null)
			try {
				fwr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    }
    
    // Each call overwrites htRefresh and hRefresh, so StopPkgKillerDaemon has to run before
    // another start for the earlier receiver to be unregistered.
    public void StartPkgKillerDaemon(){
    	htRefresh=new HandlerThread(TAG+"ThreadRefreshOrder");
		htRefresh.start();
		hRefresh=new MARefreshReceiverOrder(htRefresh.getLooper());
    }
	
    // Requires an earlier StartPkgKillerDaemon, since both fields are dereferenced without a null
    // check.
    public void StopPkgKillerDaemon(){
    	htRefresh.getLooper().quit();
    	hRefresh.UnRegRecv();
    	hRefresh=null;
    	htRefresh=null;
    }
    
    // Queues every installed package, system ones included, unlike getAllInstalledPackage, which
    // skips /system.
    public void scanAllInstalledPackage(boolean bShowProcDlg,Activity actContain){
    	
    	ArrayList<PackageInfo> ls=new ArrayList<PackageInfo>();
    	Iterator<PackageInfo> itr=m_PkgMgr.getInstalledPackages(0).iterator();
    	while(itr.hasNext()){
    		PackageInfo itpif=(PackageInfo)itr.next();
    		if(itpif!=null)
    			ls.add(itpif);
    	}
    		
    	scanPkg(ls,bShowProcDlg,actContain);
    }
    
    
    private byte[] intToIpB(int ipAddress){
    	byte[] bt={};
    	
    	return bt;
    }
    
    public byte[] getWifiIpAddress(){
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wf=wifiManager.getConnectionInfo();
    	int ipAddress=wf.getIpAddress();
    	return intToIpB(ipAddress);
    }
    
    // True only when the Wi-Fi network state is CONNECTED; connecting or suspended states count as
    // not connected.
    public boolean isWifiConnected(){
      	ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

      	return wifi==NetworkInfo.State.CONNECTED;
    }
    
    public boolean isMobileConnected(){
      	ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

      	return wifi==NetworkInfo.State.CONNECTED;
    }
    
    // Because the lock is reference-counted, every acquire here needs its own release;
    // StartPCConnector keeps them balanced by calling StopPCConnector, and so UnlockWifi, before
    // locking again.
    public void LockWifi(){
		mWifiLock.acquire();
    }

    // Releases one reference, and only when the lock is held, so calling it with no active lock
    // does nothing.
    public void UnlockWifi(){
    	if(mWifiLock.isHeld())
    		mWifiLock.release();
    }
    
    // Always stops any running connector first. It returns false without starting anything when
    // Wi-Fi is not connected; otherwise it locks Wi-Fi and starts the server thread and the finder
    // service, both given the Wi-Fi address.
    public boolean StartPCConnector(){
    	boolean bRet=true;
    	StopPCConnector();
    	if(!isWifiConnected()){
    		bRet=false;
    		return bRet;
    	}

    	LockWifi();
    	thSrv=new MARDServiceThread();
    	if(thSrv!=null){
    		thSrv.SetServerIpAddress(getWifiIpAddress());
    		thSrv.start();
    	}
    	
    	thPCCatcher=new MAPhoneFinderService(this);
    	if(thPCCatcher!=null){
    		thPCCatcher.SetServiceIpAddress(getWifiIpAddress());
    		thPCCatcher.start();
    	}
    	
    	return bRet;
    }
    
    // Stops the server, waits 300 ms, stops the finder service, waits another 300 ms, releases the
    // Wi-Fi lock, and deletes the NetTemp folder under the app's files directory. The caller is
    // blocked for about 600 ms.
    public void StopPCConnector(){
    	
    	if(thSrv!=null){
    		thSrv.StopServer();
    	}
    	
    	try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	if(thPCCatcher!=null){
    		thPCCatcher.StopService();
    	}
    	
    	try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	UnlockWifi();
    	
    	thSrv=null;
    	thPCCatcher=null;
    	
		String strNetTmpDir=MASafeGuard.getInstance().getFilesDir().getAbsolutePath()+"/"+"NetTemp";
		delFolder(strNetTmpDir);
    }
    
	// Deletes the contents first, because File.delete fails on a non-empty directory; any
	// exception is printed and swallowed.
	public void delFolder(String folderPath) {  
        try {  
            delAllFile(folderPath); 
            String filePath = folderPath;  
            filePath = filePath.toString();  
            java.io.File myFilePath = new java.io.File(filePath);  
            myFilePath.delete();  
        }
        catch (Exception e) {  
            System.out.println("");
            e.printStackTrace();   
        } 
    } 
    
    // Recursive depth-first deletion of files and subdirectories, leaving the folder itself; a
    // missing path or a plain file returns at once.
    public void delAllFile(String path) {  
    	File file = new File(path);  
        if (!file.exists()) {  
            return;  
        }  
        if (!file.isDirectory()) {  
            return;  
        }  
        String[] tempList = file.list();  
        File temp = null;  
        for (int i = 0; i < tempList.length; i++) {  
            if (path.endsWith(File.separator)) {  
                temp = new File(path + tempList[i]);  
            }else{  
                temp = new File(path + File.separator + tempList[i]);  
            }  
            if (temp.isFile()) {  
                temp.delete();  
            }  
            if (temp.isDirectory()) {  
                delAllFile(path+"/"+ tempList[i]);
                delFolder(path+"/"+ tempList[i]); 
            }  
        } 
    } 
    
    // Parses an APK file that is not installed; returns null when the archive cannot be parsed.
    public PackageInfo getSDPackageInfo(String path){
		PackageManager mPm = getPackageManager();        
		return mPm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    }
    
    // Scans one archive synchronously on the caller's thread and returns its result map with the
    // name, the given label, the path and the comma-joined descriptions under APP_SCAN_DES. It
    // also clears lsResult and deletes scanResult.mapdx without writing either, so earlier
    // full-scan results are gone after the call. The PackageInfo must be non-null, since its
    // packageName is read directly.
    public Map<String,String> doMAScanInternal(PackageInfo m_strPkgPath,String path,String label){

		if(lsResult==null)
			lsResult=new ArrayList<Map<String,String>>();
		else
		    lsResult.clear();
		
		String strDesDexFileRet = "";
		String strDesDexParseFile = "";

		strDesDexFileRet=AntivirusManager.getInstance().getPkgAnalyseBufferPath();
		strDesDexParseFile=strDesDexFileRet+"/tempscan.mapdx";
		strDesDexFileRet=strDesDexFileRet+"/scanResult.mapdx";
		
		HashMap<String,String> pkgsExclude = new HashMap<String,String>();
		File flPkgsExclude=new File(AntivirusManager.getInstance().getPkgAnalyseBufferPath()+"/maantivirusbn.bin");
		InputStreamReader rdPkgsExclude;
		try {
			rdPkgsExclude = new InputStreamReader(new FileInputStream(flPkgsExclude));
			BufferedReader brdPkgsExclude = new BufferedReader(rdPkgsExclude);
			try {
				String strPkgsExclude = brdPkgsExclude.readLine();				
				while(strPkgsExclude!=null){
					pkgsExclude.put(strPkgsExclude, strPkgsExclude);
					strPkgsExclude = brdPkgsExclude.readLine();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				brdPkgsExclude.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				rdPkgsExclude.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		File flDescription=new File(AntivirusManager.getInstance().getPkgAnalyseBufferPath()+"/mavirondes.des");
		Map<String,String> mpDescription=new HashMap<String,String>();
		InputStreamReader rdDescription;
		try {
			rdDescription = new InputStreamReader(new FileInputStream(flDescription),"");
			BufferedReader brdDescription = new BufferedReader(rdDescription);
			try {
				String strDescription = brdDescription.readLine();				
				while(strDescription!=null){
					Log.i("MA get scan result: ",strDescription);
					int iPosSplit=strDescription.indexOf(":");
					if(iPosSplit>0){
						mpDescription.put(strDescription.substring(0,iPosSplit),strDescription.substring(iPosSplit+1));
					}
					strDescription = brdDescription.readLine();
				}
				
				brdDescription.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				rdDescription.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		
		
		File flDexDes=new File(strDesDexFileRet);
		if(flDexDes.exists())
			flDexDes.delete();
		

		Map<String,String> strScanPkgTemp = new HashMap<String,String>();
		String strScanPkg=null;
		StringBuilder strScanPkgs=new StringBuilder();
		
			int iRet;
			// Uses the same exclusion rule as doScanInternal: a listed package name is reported
			// clean without unzipping.
			if(pkgsExclude.containsKey(m_strPkgPath.packageName))
				iRet = 0;
			else
				iRet = me.scanSDPkgDexInternal(path);
			strScanPkgTemp.clear();
							
				Map<String,String> mpResult=new HashMap<String,String>();
				mpResult.put(APP_MAP_NAME, m_strPkgPath.packageName);
				mpResult.put(APP_MAP_LABEL, label);
				mpResult.put(APP_PATH, path);
				
				String strVtps="";
				String strVtps1="";
				if(iRet!=0)
				{
					
					FileReader frd;
					try {
						frd = new FileReader(strDesDexParseFile);
						BufferedReader brd=new BufferedReader(frd);
						try {
	 						strScanPkg=brd.readLine();
						} catch (IOException e) {
							e.printStackTrace();
						}
						while(null!=strScanPkg)
						{
							if(!strScanPkgTemp.containsKey(strScanPkg)){
								strScanPkgTemp.put(strScanPkg, strScanPkg);
								strVtps+=mpDescription.get(strScanPkg);
								strVtps+="\n";
								
								strVtps1+=mpDescription.get(strScanPkg);
								strVtps1+=",";
							}

	 						try {
								strScanPkg=brd.readLine();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				if(strVtps.length()<=0)
				{
					strVtps=me.getResources().getString(R.string.ma_pkg_no_v);
					strVtps1=me.getResources().getString(R.string.ma_pkg_no_v);
				}
				else
				{
					strVtps+=me.getResources().getString(R.string.ma_pkg_has_v);
					strVtps1+=me.getResources().getString(R.string.ma_pkg_has_v);
				}
				// Unlike doScanInternal, which stores the newline form in lsResult, the returned
				// map carries the comma-joined form.
				mpResult.put(APP_SCAN_DES, strVtps1);
				return mpResult;
    }

    // Returns true for type 0 or 1 on the first notification. After that it returns true only when
    // at least one calendar day, as counted by getIntervalDays, lies between the last notification
    // time and now. Any other type value returns false.
    public boolean isShowNotifyMarking(int type){
    	   
    	boolean result = false;
        Calendar c = Calendar.getInstance();
        int currentHour = 8;
        int currentMinite = 30;
        //是否在事件范围内
        boolean b1 = MASMSDbHelper.getDBHelper(me).isTimeInRange(7, 30, 9, 30, currentHour, currentMinite);
        boolean b2 = MASMSDbHelper.getDBHelper(me).isTimeInRange(12, 30, 13, 30, currentHour, currentMinite);
        boolean b3 = MASMSDbHelper.getDBHelper(me).isTimeInRange(18, 0, 22, 0, currentHour, currentMinite);
        // Refreshes the two cached fields on every call, so they hold the current application
        // context and its database helper.
        mappcontext = MASafeGuard.getInstance();
        mdbhelper = MASMSDbHelper.getDBHelper(mappcontext);
        if (MAGlobolSettings.getIsFirstNotifyMarking()) {
        	if (type == 0) {//type为0，sms;type为1，call
        		result = true;
				
			} else if (type == 1) {
						result = true;
			}
		}else {
			
			long lastNotifyTime = MAGlobolSettings.getMarkingNotifyLastTime(); //上一次提示时间
			
			Calendar lastCalendar = Calendar.getInstance();
			
			lastCalendar.setTimeInMillis(lastNotifyTime);
			
			
			int between = getIntervalDays(lastCalendar,c);
			Log.e("", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u063c\ufffd\ufffdbetween="+between);
			
			// For example, a last notification at 23:00 UTC and a call at 01:00 UTC the next day
			// gives between = 1 and so returns true.
			if (between>= 1 ) {//大于等于1天
					if (type == 0) {
						result = true;
					} else if (type == 1) {
						int count = mdbhelper.getSpamIncallNumber() - MAGlobolSettings.getMarkingNotifyLastIncallNumber();
						Log.w("", ""+count);
						result = true;
					}
			}else {
				result = false;
			}
		}
    	return result;
    }
    
    // Returns 0 unless startday is before endday. Otherwise it counts UTC midnights crossed: both
    // epoch-millisecond values are floor-divided by 86400000 and subtracted. So 23:00 on day N to
    // 01:00 on day N+1 gives 1, while 00:30 to 23:30 of the same day gives 0.
    private int getIntervalDays(Calendar startday,Calendar endday){
    	
    	//startday在endday之前才计算相隔天数
        int result = 0;
        
        if(startday.before(endday)){
            long startMillis = startday.getTimeInMillis();
            int startDays = (int)(startMillis / (1000 * 60 * 60 * 24)); 
            long endMillis = endday.getTimeInMillis();
            int endDays = (int)(endMillis / (1000 * 60 * 60 * 24));
            result = endDays - startDays;
        }
        
        return result;
    }
    
    // Set on each isShowNotifyMarking call; mdbhelper supplies the spam incoming-call count there.
    private MASafeGuard mappcontext = null;
    private MASMSDbHelper mdbhelper = null;
}
