/*
 * Keeps one process-wide instance holding two lists, the app permission table items and the
 * records, and mirrors both to a single file in the app cache directory. getInstance creates the
 * instance on first use and loads the file. If no app items were loaded, it seeds the list from
 * PermissionUtil.getAllAppPermission. Every mutator rewrites the whole file through saveData,
 * which stores both lists as one Parcel-marshalled Bundle under the keys "app_cache" and
 * "record_cache". The getters return the live lists.
 */
package com.calbelia.safeguard.permission;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.tencent.tmsecure.common.TMSApplication;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PermenentData {
	private static PermenentData mInstance;
	private ArrayList<PermissionTableItem> mAppList = new ArrayList<PermissionTableItem>();
	private ArrayList<RecordItem> mRecordList = new ArrayList<RecordItem>();
	private PermenentData() {}
	
	/**
	 * The app list can be empty after loading because there is no file, the file is corrupt, or it
	 * stored an empty list. In each case seeding goes through setAppPermissions, so the seeded
	 * list is written to disk at once.
	 */
	public static PermenentData getInstance() {
		if (mInstance == null) {
			mInstance = new PermenentData();
			mInstance.loadData();
			if (mInstance.mAppList.size() == 0) {
				mInstance.setAppPermissions(
						PermissionUtil.getAllAppPermission(TMSApplication.getApplicaionContext()));
			}
		}
		return mInstance;
	}
	
	private void loadData() {
		Context context = TMSApplication.getApplicaionContext();
		String path = new StringBuilder()
		.append(context.getCacheDir().getAbsolutePath())
		.append("/permission_record.data").toString();
		
		File file = new File(path);
		
		if (file.exists()) {
			try {
				// The buffer is sized to the file length and filled by one read call before the
				// bytes are handed to the Parcel.
				byte[] buf = new byte[(int)file.length()];
				FileInputStream fis = new FileInputStream(file);
				fis.read(buf);
				fis.close();
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(buf, 0, buf.length);
				// unmarshall leaves the read position at the end of the data, so it must be reset
				// to 0 before readBundle can read anything.
				parcel.setDataPosition(0);
				// The context class loader lets the Bundle resolve PermissionTableItem and
				// RecordItem when it unparcels the lists.
				Bundle b = parcel.readBundle(context.getClassLoader());
				// Each list is replaced by what the Bundle holds under its key, when present.
				ArrayList<PermissionTableItem> apps = b.getParcelableArrayList("app_cache");
				ArrayList<RecordItem> records = b.getParcelableArrayList("record_cache");
				if (apps != null) {
					mAppList = apps;
				}
				if (records != null) {
					mRecordList = records;
				}
				parcel.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveData() {
		Bundle b = new Bundle();
		
		// The keys must match the ones loadData reads, or the saved lists will not be found on the
		// next load.
		b.putParcelableArrayList("app_cache", mAppList);
		b.putParcelableArrayList("record_cache", mRecordList);
		
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(b);
		byte[] buf = parcel.marshall();
		Context context = TMSApplication.getApplicaionContext();
		String path = new StringBuilder()
		.append(context.getCacheDir().getAbsolutePath())
		.append("/permission_record.data").toString();
		
		File file = new File(path);
		try {
			// createNewFile does nothing if the file exists, and FileOutputStream truncates it, so
			// the old contents are fully replaced.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buf);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parcel.recycle();
	}
	
	/**
	 * Linear scan that returns the first item whose mUid matches, or null when no item has that
	 * uid.
	 */
	public PermissionTableItem getAppPermission(int uid) {
		for (PermissionTableItem item : mAppList) {
			if (item.mUid == uid) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Changes made through the returned list are not saved until a mutator calls saveData.
	 */
	public List<PermissionTableItem> getAppPemissions() {
		return mAppList;
	}
	
	public void setAppPermissions(ArrayList<PermissionTableItem> items) {
		mAppList = items;
		saveData();
	}

	public void addAppPermission(PermissionTableItem item) {
		mAppList.add(item);
		saveData();
	}
	
	public List<RecordItem> getRecords() {
		return mRecordList;
	}

	/**
	 * Inserting at index 0 keeps the list newest first, and getLatestRecord relies on that order.
	 */
	public void addRecord(RecordItem item) {
		mRecordList.add(0, item);
		saveData();
	}
	
	/**
	 * The first match is the most recent one. For example, if A and then B are added for the same
	 * uid and rid, the list is [B, A] and B is returned.
	 */
	public RecordItem getLatestRecord(int uid, int rid) {
		for (RecordItem item : mRecordList) {
			if (item.uid == uid && item.rid == rid) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Only the records are emptied. The saved file still holds the app list.
	 */
	public void clearRecord() {
		mRecordList.clear();
		saveData();
	}
}
