package com.calbelia.CalbeLia;

/**
 * Singleton used only as a shared lock object; lazy creation is synchronized.
 */
public class MAThreadSyncObj {
	private static MAThreadSyncObj mSyncObj = null;
	private MAThreadSyncObj() {
		
	}
	public static synchronized MAThreadSyncObj getMASyncObj() {
		if (mSyncObj == null)
			mSyncObj = new MAThreadSyncObj();
		return mSyncObj;
	}
}
