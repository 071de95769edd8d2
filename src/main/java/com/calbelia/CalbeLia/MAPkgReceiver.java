/*
 * A broadcast receiver that passes each accepted broadcast on to CalbeLiaService and then acts on
 * its action. An added or replaced package may be virus-scanned, depending on a setting. A package
 * that is fully removed has its stored records deleted. A Wi-Fi disconnect stops the PC connector
 * and clears the connection flag.
 */
package com.calbelia.CalbeLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class MAPkgReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive so scanPkgDexFileInfo can reach the database helper and the scanner
     * manager without a context parameter.
     */
    Context m_context;
    /**
     * Does nothing while the security service setting is off. Otherwise it forwards the broadcast
     * to CalbeLiaService, then handles package and Wi-Fi events.
     */
    public void onReceive(Context context, Intent intent) {
    	if(!MAGlobolSettings.getMaSecureServiceOn()) return; 
    	
		intent.setClass(context,CalbeLiaService.class);
		// Adds FLAG_ACTIVITY_NEW_TASK only if it is not already set, then starts the service with
		// this same intent, so the service sees the original action and data.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		}  						
		context.startService(intent);

        m_context = context;
        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
        	// The data string has the form package:name, and removing the prefix leaves the bare
        	// name; e.g. package:org.sample.app becomes org.sample.app. This app's own package is
        	// skipped.
        	String strPkg=intent.getDataString().replace(new StringBuilder("package").append(":").toString(), "");
        	//安全中心新安装，不提示
        	if(!strPkg.equals("com.calbelia.CalbeLia"))
        	{
        		scanPkgInfo(strPkg);
        		scanPkgDexFileInfo(strPkg);
        	}
        }else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
        {
			String strPkg=intent.getDataString().replace(new StringBuilder("package").append(":").toString(),"");
			// EXTRA_REPLACING is true when the removal is part of an update, so records are
			// deleted only on a real uninstall; the new version arrives through the
			// PACKAGE_REPLACED branch below.
			if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
			{
				MASMSDbHelper.getDBHelper(m_context).deleteGeliPkgItem(strPkg);
				//从不安全软件历史列表中删除
				MAPkgManager.getMAPkgManager().delQScanResultRecordItem(strPkg);
			}
        }else if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) 
        {
			String strPkg=intent.getDataString().replace(new StringBuilder("package").append(":").toString(), "");
			if(!strPkg.equals("com.calbelia.CalbeLia"))
        	{
        			scanPkgInfo(strPkg);
            		scanPkgDexFileInfo(strPkg);
           	}
        }else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			// The supplicant link dropping and the Wi-Fi network reporting not connected both end
			// the PC connection in the same way.
			boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
			if(connected == false){
				MAPkgManager.getMAPkgManager().StopPCConnector();
				MAGlobolSettings.SetIsConnectPCTools(0);
			}

		}else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
			if(!netInfo.isConnected()){
				MAPkgManager.getMAPkgManager().StopPCConnector();
				MAGlobolSettings.SetIsConnectPCTools(0);
			}

		}else if(intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")){
		
		}
    }
    public void scanPkgInfo(String aPackage){
    }   
    //按设置扫描安装包
    public void scanPkgDexFileInfo(String aPackage){
    	  // Scans only when the scan-after-install setting returns true; the package is passed as
    	  // a one-element list of names.
    	  if(MASMSDbHelper.getDBHelper(m_context).isScanAfterPkgInstalled())
    	  {
    		 List<String> strPgkNames = new ArrayList<String>();
			 strPgkNames.add(aPackage);
			 MAQScannerMgr.getInstance(m_context).qVirusScanPackage(strPgkNames,m_context);
    	  }
    }   
    
}
