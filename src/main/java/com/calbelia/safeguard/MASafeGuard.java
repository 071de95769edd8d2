/*
 * Application entry point: onCreate records the instance for getInstance, zeroes the SMS and MMS
 * counters, and initialises the TMS engine and the update and version managers. It starts the GPRS
 * and Wi-Fi traffic services, plus the floating-window service when the preference allows, then
 * starts a background thread running MAAutoDoHandler and enables push. getBitmapByresID serves
 * decoded resources from a soft-reference cache, and isInMaFilter prefix-matches package names
 * against a resource list.
 */
package com.calbelia.safeguard;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.HandlerThread;
import android.util.Log;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.safeguard.common.IntentHelper;
import com.calbelia.safeguard.trafficstates.MS_TR_FloatWinService;
import com.calbelia.safeguard.trafficstates.MS_TR_GprsService;
import com.calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;
import com.calbelia.safeguard.trafficstates.MS_TR_WifiService;
import com.tencent.tmsecure.common.ITMSApplicaionConfig;
import com.tencent.tmsecure.common.TMSApplication;
import com.umeng.message.PushAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MASafeGuard extends Application {

	private static MASafeGuard instance;
	
	public static MASafeGuard getInstance() {
		return instance;
	}

	private MAAutoDoHandler hAutoDo;
	private HandlerThread htAutoDo;

	private Map<Integer, SoftReference<Bitmap>> imageCache;

	private void addBitmapToCache(int resID) {

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);

		// Add to Cache
		this.imageCache.put(resID, softBitmap);
	}

	/**
	 * On a miss or a cleared soft reference, decodes the resource, caches it and reads it back;
	 * the reference can be cleared again under memory pressure, so a null return is still
	 * possible.
	 */
	public Bitmap getBitmapByresID(int resID) {
		Bitmap bitmap = null;
		// 首先检测是否已经到缓存中去取

		SoftReference<Bitmap> softBitmap = this.imageCache.get(resID);
		if (softBitmap == null) {
			this.addBitmapToCache(resID);
		}
		softBitmap = this.imageCache.get(resID);
		bitmap = softBitmap.get();
		if (bitmap == null) {
			this.addBitmapToCache(resID);
			softBitmap = this.imageCache.get(resID);
			bitmap = softBitmap.get();
		}

		return bitmap;
	}

	private static int smsCount;
	private static int mmsCount;

	public static void setsmsCount(int num) {
		smsCount = num;
	}

	public static int getsmsCount() {
		return smsCount;
	}

	public static void setmmsCount(int num) {
		mmsCount = num;
	}

	public static int getmmsCount() {
		return mmsCount;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		smsCount = 0;
		mmsCount = 0;

		MS_TR_MySharedpreference shared = new MS_TR_MySharedpreference(instance);

		// 启动Android反病毒引擎
		TMSApplication.init(instance, CalbeLiaService.class,
				new ITMSApplicaionConfig() {
					@Override
					public HashMap<String, String> config(Map<String, String> hashMap) {
						// Hands the engine back a copy of the configuration it proposed,
						// unchanged.
						return new HashMap<String, String>(hashMap);
					}
				});

		UpdatePluManager.initialize(instance);

		MAVersionManager.Init(instance);

		// Must be set before any getBitmapByresID call, which dereferences this map without a null
		// check.
		imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

		// 启动流量监控

		IntentHelper.startService(instance, MS_TR_GprsService.class);
		IntentHelper.startService(instance, MS_TR_WifiService.class);
		// 判断是否启动悬浮窗
		if (shared.getfloatwin()) {
			// 启动悬浮窗
			IntentHelper.startService(instance, MS_TR_FloatWinService.class);
		}

		htAutoDo = new HandlerThread("MAPkgManagerThreadAutoDo");
		htAutoDo.start();

		// getLooper needs the thread started first; it blocks until that thread's looper exists.
		hAutoDo = new MAAutoDoHandler(htAutoDo.getLooper());

		PushAgent mPushAgent = PushAgent.getInstance(instance);
		mPushAgent.enable();
		Log.d("是否运用:", mPushAgent.isEnabled() + "");

	}

	/**
	 * 判断包名是否在过滤列表当中
	 */
	public boolean isInMaFilter(String pkgName) {
		// Matches by prefix, so an entry com.foo matches com.foo.bar and also com.foobar; returns
		// false when the list is empty.
		boolean bret = false;

		String items[] = getResources().getStringArray(R.array.ma_filter_list_pkgs);
		for (String s : items) {
			if (pkgName.startsWith(s)) {
				bret = true;
				break;
			}
		}
		return bret;
	}

}
