package com.calbelia.CalbeLia;

/**
 * Singleton used only as a shared lock object; lazy creation is not synchronized.
 */
public class MAThreadSyncObj {
	private static MAThreadSyncObj mSyncObj = null;
	private MAThreadSyncObj() {
		
	}
	public static MAThreadSyncObj getMASyncObj() {
		if (mSyncObj == null)
			mSyncObj = new MAThreadSyncObj();
		return mSyncObj;
	}
}
