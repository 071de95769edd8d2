package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

public class MS_TR_Phoneutil {
	
		
	/**获取手机IMSI*/
	public static String getImsi(Context mActivity) {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing subscriber id is returned as an empty string, never null. Android 10+ keeps it
        // from ordinary apps (SecurityException); that counts as missing.
        String imsi;
        try {
        	imsi= tm.getSubscriberId();
        } catch (SecurityException e) {
        	imsi=null;
        }
        if(imsi==null){
        	imsi="";
        }
        return imsi;
	}
	
	/**
	 * Returns null when there is no SIM number or the prefix matches none of the listed carriers.
	 */
	public static SimType getSimType(Context context) {
		SimType simType = null;
		String imsi = getImsi(context);
		if(!TextUtils.isEmpty(imsi)){
			if (imsi.startsWith("46000") || imsi.startsWith("46002") ||imsi.startsWith("46007")) {// 中国移动
			simType = SimType.ChinaMobile;
			}
			else if (imsi.startsWith("46001")) {// 中国联通
				simType = SimType.ChinaUnicom;
			}
			else if (imsi.startsWith("46003")) {// 中国电信
				simType = SimType.ChinaTelecom;
			}
		}
		return simType;
	}
	
	public static enum SimType{ 
		ChinaTelecom,  //中国电信
		ChinaMobile, //中国移动
		ChinaUnicom//中国联通
	}
	
	/**
	 * Returns "10000" whatever simType is, including null.
	 */
	public static String getQueryNum(SimType simType) {
		return "10000";
	}
	
	/**获取手机号mdn*/
	 public static  String getMdn(Context mActivity) {
		 TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getLine1Number();
	}


	 /**获取手机IMEI*/
	 public static String getEsn(Context mActivity) {
		 TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		 String esnWithoutSpace="";
		 try{
			 // A device id the app may not read, or a null one, throws here and is caught, so the
			 // method returns an empty string in that case.
			 String esn =tm.getDeviceId();
			 esnWithoutSpace=esn.replace(" ", "");	 
		 }catch(Exception e){
			 
		 }
		 return esnWithoutSpace;
	 }
	 
	 /**获取手机型号*/
	public static String getModel() {
		String modelWithoutSpace=null;
		String model=Build.MODEL;
		// The emulator name "sdk" and an empty model are both reported as "XT800".
		if("sdk".equals(model)){
			model ="XT800";
		}
		if("".equals(model)){
			model ="XT800";
		}
		try {
			// Spaces are removed, e.g. "Nexus One" becomes "NexusOne".
			modelWithoutSpace = model.replace(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modelWithoutSpace;
	}
		
		/**获取手机PhoneType*/
	public static int getPhoneType(Context mActivity) {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getPhoneType();
	}
		
		/**获取手机ＲＯＭ*/
		public static String getRom() {
			 return Build.DISPLAY;
		}
			
		/**获取手机VersionRelease SDK*/
		public static String getVersionRelease() {
			return Build.VERSION.RELEASE;
		}
		/**获取ＬＣＤ分辩率*/
		public static int[] getResolution(Activity mActivity) {
			Display display = mActivity.getWindowManager().getDefaultDisplay();
			 int resolution[] = new int[2];
		     resolution[0] = display.getWidth();		//width
		     resolution[1] = display.getHeight();	//height
		     return resolution;
		}
}
