package com.calbelia.CalbeLia;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.tmsecure.common.TMSService;

/**
 * Background service that creates the app's singleton helpers and observers and tears them down on
 * destroy.
 */
public class CalbeLiaService extends TMSService{
	
	/**
	 * CalbeLia SMS Filter.
	 */
	MASMSFilter mFilter;
	/**
	 * CalbeLia Number Place Seeker.
	 */
	MANumberPlaceSeek mNumberPlaceSeeker;
	/**
	 * CalbeLia database helper.
	 * Manage all sqlite database function.
	 */
	MASMSDbHelper mDbHelper;
	/**
	 * CalbeLia telephone zone helper
	 */
	MATelephoneZeraDBHelper dbTelZoneHelper;
	
	/**
	 * CalbeLia package manager.
	 */
	MAPkgManager mPkgManager;
	
	/**
	 * CalbeLia notification manager.
	 */
	CalbeLiaNotification mNotify;
	/**
	 * CalbeLia spam sms observer
	 */
	MASpamSMSObserver mObserver;
	
	MACallLogObserver mCallLogObserver;
	
	MAContactsObserver mContactsObserver;
	
	static String strServiceMgrClsName = "android.os.ServiceManager";
	static String strsmsSystemService = "isms";

	/**
	 * Create CalbeLia helper objects on service start up.
	 */
	@Override
	public void onCreate() {
		// All helpers come from their singleton getters, so onStart can fetch them again without
		// creating duplicates.
		mObserver=MASpamSMSObserver.getMASpamSMSObserver(this);
		mContactsObserver=MAContactsObserver.getMAMAContactsObserver(this);
		mCallLogObserver=MACallLogObserver.getMACallLogObserver(this);
		Log.i("android 1.5 testing", "000");
		//Create notification manager
		mNotify=CalbeLiaNotification.getNotificationMng(this);
		Log.i("android 1.5 testing", "111");
		//Create SMSfiter
		mFilter=MASMSFilter.getMASmsFilter(this);
		
		//Create Number Place Seeker
		
		mNumberPlaceSeeker=MANumberPlaceSeek.getNumberPlaceSeek(this);
		//Create database
		mDbHelper=MASMSDbHelper.getDBHelper(this);
		dbTelZoneHelper=MATelephoneZeraDBHelper.getDBHelper(this);
		Log.i("android 1.5 testing", "2222");
		//Create Package Manager
		mPkgManager=MAPkgManager.getMAPkgManager();
		// The killer daemon started here is stopped first in onDestroy.
		mPkgManager.StartPkgKillerDaemon();
		
		//Store the MCC taken from the IMSI
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		// getSubscriberId returns null without a SIM or permission. The first three digits of an
		// IMSI are the mobile country code.
		if (imsi!=null&&!imsi.equals("")){
			MAGlobolSettings.setPhone1Mcc(imsi.substring(0, 3));
		}
	}
	
	/**
	 * Stop the package killer, erase notifications, close NumberPlaceSeeker and release wake locks.
	 */
	public void onDestroy(){
		// The daemon is stopped and notifications are erased before the shared resources are
		// released, then the base class is destroyed last.
		mPkgManager.StopPkgKillerDaemon();
		mNotify.eraseAllNotifications();
		MANumberPlaceSeek.closeNumberPlaceSeek();
		MAWakeLockManager.ReleaseAllLocks();
		super.onDestroy();
		
	}
	
	/**
	 * Get the CalbeLia helper objects again when started with an intent.
	 */
	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		super.onStart(paramIntent, paramInt);
		// A null intent skips refetching the helpers; they keep the values set in onCreate.
		if (paramIntent!=null){
			mObserver=MASpamSMSObserver.getMASpamSMSObserver(this);
			mContactsObserver=MAContactsObserver.getMAMAContactsObserver(this);
			mCallLogObserver=MACallLogObserver.getMACallLogObserver(this);
			//Create notification manager
			mNotify=CalbeLiaNotification.getNotificationMng(this);
			//Create SMSfiter
			mFilter=MASMSFilter.getMASmsFilter(this);
			//Create database
			mDbHelper=MASMSDbHelper.getDBHelper(this);
			dbTelZoneHelper=MATelephoneZeraDBHelper.getDBHelper(this);
			//Create Package Manager
			mPkgManager=MAPkgManager.getMAPkgManager();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);
		
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT;
		
		
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
}
