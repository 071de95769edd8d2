/*
 * Application object that, at startup, takes root access and initializes the security SDK, update,
 * version and push libraries. It then starts the traffic-counting services and a background thread
 * for periodic package work. It also holds a static instance, static SMS/MMS counters, a
 * soft-reference bitmap cache and a scan progress dialog. The public dialog methods post messages
 * with codes 3001 (show), 3002 (update) and 3003 (close) to a MAScanProgressPanel handler. The
 * matching Internal methods create, change and dismiss the dialog itself, so show must come before
 * update or close.
 */
package calbelia.safeguard;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.MAAntiVirusScreen;
import com.calbelia.CalbeLia.MAScanProgressPanel;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.tencent.tmsecure.common.ITMSApplicaionConfig;
import com.tencent.tmsecure.common.TMSApplication;
import com.umeng.message.PushAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import calbelia.safeguard.common.IntentHelper;
import calbelia.safeguard.trafficstates.MS_TR_FloatWinService;
import calbelia.safeguard.trafficstates.MS_TR_GprsService;
import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;
import calbelia.safeguard.trafficstates.MS_TR_WifiService;

public class MASafeGuard extends Application {

	/**
	 * Both counters are reset to zero in onCreate and change only through the static setters.
	 */
	private static int smsCount = 0;
	private static int mmsCount = 0;

	private HandlerThread htAutoDo;
	private MAAutoDoHandler hAutoDo;

	// the older version's package-scan progress dialog (com.calbelia.CalbeLia.MAPkgManager)
	private ProgressDialog mScanProgressDialog;
	private MAScanProgressPanel hMAUIMsgHandler;

	public static MASafeGuard getInstance() {
		return instance;
	}

	/**
	 * Set at the start of onCreate, so getInstance returns null before that.
	 */
	private static MASafeGuard instance;

	/**
	 * Created in onCreate, so getBitmapByresID must not be called before it; soft references let
	 * the system reclaim bitmaps under memory pressure.
	 */
	private Map<Integer, SoftReference<Bitmap>> imageCache;

	private void addBitmapToCache(int ResID) {
		Bitmap b = BitmapFactory.decodeResource(getResources(), ResID);
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(b);
		imageCache.put(ResID, softBitmap);
	}

	// 通过id拿到bitmap,根据图片id进行缓存
	public Bitmap getBitmapByresID(int resID) {
		// Decodes and stores the bitmap when no entry exists, and decodes again when the soft
		// reference has been cleared; if decodeResource cannot decode the resource, the result is
		// null.
		SoftReference<Bitmap> softBitmap = imageCache.get(resID);
		if (softBitmap == null) {
			addBitmapToCache(resID);
		}
		softBitmap = imageCache.get(resID);
		Bitmap b = softBitmap.get();
		if (b == null) {
			addBitmapToCache(resID);
			softBitmap = imageCache.get(resID);
			b = softBitmap.get();
		}
		return b;
	}

	public static void setsmsCount(int n) {
		smsCount = n;
	}

	public static int getsmsCount() {
		return smsCount;
	}

	public static void setmmsCount(int n) {
		mmsCount = n;
	}

	public static int getmmsCount() {
		return mmsCount;
	}

	@Override
	public void onTerminate() {
		// Releases the root session opened in onCreate.
		SUDO.getInstance().closeSUDO();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 获得SUDO权限
		SUDO.getInstance();
		SUDO.getInstance().openSUDO();
		smsCount = 0;
		mmsCount = 0;
		hMAUIMsgHandler = new MAScanProgressPanel(this);

		// 用于是否显示浮窗框的判断
		MS_TR_MySharedpreference mysharedpreference = new MS_TR_MySharedpreference(
				instance);

		// The config callback passes the SDK's settings through unchanged, as a new HashMap copy.
		TMSApplication.init(instance, CalbeLiaService.class,
				new ITMSApplicaionConfig() {
					@Override
					public HashMap<String, String> config(
							Map<String, String> arg0) {
						return new HashMap<String, String>(arg0);
					}
				});
		
		UpdatePluManager.initialize(instance);
		
		MAVersionManager.Init(instance);
		MAVersionManager.setAppLanguage(MAVersionManager.APP_LANGUAGE.chinese);

		imageCache = new HashMap<Integer, SoftReference<Bitmap>>();

		// 启动GPRS及WIFI的统计服务，查看流量用
		IntentHelper.startService(instance, MS_TR_GprsService.class);
		IntentHelper.startService(instance, MS_TR_WifiService.class);
		// The floating traffic window starts only when the saved preference enables it.
		if (mysharedpreference.getfloatwin()) {
			IntentHelper.startService(instance, MS_TR_FloatWinService.class);
		}

		htAutoDo = new HandlerThread("MAPkgManagerThreadAutoDo");
		// The thread must be started before getLooper, which blocks until the looper exists; the
		// handler then schedules its first run one second later.
		htAutoDo.start();
		hAutoDo = new MAAutoDoHandler(htAutoDo.getLooper());
		
		PushAgent mPushAgent = PushAgent.getInstance(instance);
		mPushAgent.enable();
	}

	public void toShowScanProgressDialog(Activity ctx,String strTitle,int maxProgress,int curProgress){
		Message msg = new Message();
		msg.what = 3001;
		Bundle b = new Bundle();
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		// The activity travels in obj as the dialog's owner, while the numbers and the title
		// travel in the Bundle.
		msg.obj = ctx;
		msg.setData(b);
		hMAUIMsgHandler.sendMessage(msg);
	}
	
	public void toShowScanProgressDialogInternal(Activity ctx,String strTitle,int maxProgress,int curProgress){

		// Each call builds a new dialog and replaces the field.
		mScanProgressDialog = new ProgressDialog(ctx);
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mScanProgressDialog.setMax(maxProgress);
		mScanProgressDialog.setProgress(curProgress);
		// Not cancelable, so the back key cannot dismiss it; only the Cancel button can, and it
		// stops the scan through the older package manager.
		mScanProgressDialog.setCancelable(false);
		mScanProgressDialog.setButton(this.getText(R.string.ma_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				com.calbelia.CalbeLia.MAPkgManager.getMAPkgManager().CancelScanning();
			}
		});

		mScanProgressDialog.show();

	}
	
	public void toUpdateScanProgressDialog(String strTitle,int maxProgress,int curProgress){
		Message msg = new Message();
		msg.what = 3002;
		Bundle b = new Bundle();
		b.putInt("progressMax", maxProgress);
		b.putInt("progressCur", curProgress);
		b.putString("TxtTitle", strTitle);
		msg.setData(b);
		hMAUIMsgHandler.sendMessage(msg);
	}
	
	public void toUpdateScanProgressDialogInternal(String strTitle,int maxProgress,int curProgress){
		// Requires a dialog already created by toShowScanProgressDialogInternal; until then the
		// field is null.
		mScanProgressDialog.setIcon(R.drawable.scanpkgs);
		mScanProgressDialog.setTitle(strTitle);
		mScanProgressDialog.setProgress(curProgress);
		mScanProgressDialog.setCancelable(false);
		Log.i("Mobile Ann Safeguard toUpdateScanProgressDialogInternal curent thread: ",""+Thread.currentThread().getId());
	}
	public void toCloseScanProgressDialog(){
		Message msg = new Message();
		msg.what = 3003;
		hMAUIMsgHandler.sendMessage(msg);	
	}
	public void toCloseScanProgressDialogInternal(){
		mScanProgressDialog.dismiss();
		Intent intnt = new Intent(MASafeGuard.this,MAAntiVirusScreen.class);
		intnt.putExtra("tabIdx", 0);
		// Starting an activity from the Application context, which is not an activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if ((intnt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {  
			intnt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		}
		startActivity(intnt);
	}

	public boolean isInMaFilter(String strPkgname) {
		boolean bret = false;
		String[] filterlist = getResources().getStringArray(
				R.array.ma_filter_list_pkgs);
		for(String s:filterlist)
		{
			// This is a prefix match, so an entry "com.a" matches both "com.a.b" and "com.ab"; an
			// empty filter array gives false, and a null name throws once the array has entries.
			if(strPkgname.startsWith(s))
			{
				bret = true;
				break;
			}
		}
		return bret;
	}
}
