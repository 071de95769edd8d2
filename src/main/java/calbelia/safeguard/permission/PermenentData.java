/*
 * Keeps the per-app permission table and the access-record list in memory and mirrors both to one
 * file in the app cache directory. The single instance loads that file on first access; if no app
 * entries come back, it fetches them through PermissionUtil and saves them. Each change rewrites
 * the whole file as a marshalled Parcel holding a Bundle, so loadData and saveData must agree on
 * the keys app_cache and record_cache.
 */
package calbelia.safeguard.permission;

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

	private PermenentData() {

	}

	/**
	 * The first call reads the file and may call PermissionUtil.getAllAppPermission, on whichever
	 * thread calls it.
	 */
	public static PermenentData getInstance() {
		if (mInstance == null) {
			mInstance = new PermenentData();
			mInstance.loadData();
			//如果没有获取到数据，则通过Api获取数据
			if(mInstance.mAppList.size()==0)
				mInstance.setAppPermissions(PermissionUtil.getAllAppPermission(TMSApplication.getApplicaionContext()));
		}
		return mInstance;
	}

	private void loadData() {
		Context context = TMSApplication.getApplicaionContext();
		String fileName = context.getCacheDir().getAbsolutePath() + "/permission_record.data";
		File file = new File(fileName);
		if (file.exists()) {
			try {
				int len = (int) file.length();
				byte[] data = new byte[len];
				FileInputStream fis = new FileInputStream(file);
				fis.read(data);
				fis.close();
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
				parcel.setDataPosition(0);
				// The app's class loader lets the Bundle rebuild the PermissionTableItem and
				// RecordItem objects.
				Bundle bundle = parcel.readBundle(context.getClassLoader());
				// A missing key yields null here, and the field then keeps its empty list.
				if (bundle != null) {
					ArrayList<PermissionTableItem> apps = bundle.getParcelableArrayList("app_cache");
					ArrayList<RecordItem> records = bundle.getParcelableArrayList("record_cache");
					if (apps != null)
						mAppList = apps;
					if (records != null)
						mRecordList = records;
				}
				parcel.recycle();
			} catch (IOException e) {
				// Read or parse failures are printed, and the lists stay as created. An empty app
				// list then makes getInstance fetch the table again.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveData() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("app_cache", mAppList);
		bundle.putParcelableArrayList("record_cache", mRecordList);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		byte[] bytes = parcel.marshall();
		Context context = TMSApplication.getApplicaionContext();
		String fileName = context.getCacheDir().getAbsolutePath() + "/permission_record.data";
		File file = new File(fileName);
		try {
			file.createNewFile();
			// Opening the stream truncates an existing file, so each save replaces the old
			// contents completely.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parcel.recycle();
	}

	public PermissionTableItem getAppPermission(int uid){
		// Linear search by uid: the first match wins, and null means there is no entry.
		for (PermissionTableItem item : mAppList){
			if (item.mUid == uid){
				return item;
			}
		}
		return null;
	}
	public List<PermissionTableItem> getAppPemissions() {
		return mAppList;
	}

	public void setAppPermissions(ArrayList<PermissionTableItem> appList) {
		mAppList = appList;
		saveData();
	}

	public void addAppPermission(PermissionTableItem appPerm) {
		mAppList.add(appPerm);
		saveData();
	}

	public List<RecordItem> getRecords() {
		return mRecordList;
	}

	public void addRecord(RecordItem record) {
		// Inserting at the front keeps the newest record first. getLatestRecord relies on that,
		// since its first match for a uid and rid is the most recent one.
		mRecordList.add(0,record);
		saveData();
	}

	public RecordItem getLatestRecord(int uid, int rid) {
		for (RecordItem item : mRecordList) {
			if (item.uid == uid && item.rid == rid) {
				return item;
			}
		}
		return null;
	}

	public void clearRecord() {
		mRecordList.clear();
		saveData();
	}
}
