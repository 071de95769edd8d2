/*
 * Runs antivirus scans for a fragment whose AntivirusView shows progress and results. A menu click
 * posts message 10011 to the static handler, which starts a worker thread that records the scan
 * mode, resets the view flags and calls QScannerManager with a new MyQScanListener. Message 10010
 * does the same for installed packages only. The listener's callbacks reset and fill the shared
 * static result lists through init and doMaVirusScan, and onScanFinished opens the report activity
 * when viruses were recorded. startFakeScan fills the same virus list from a given package list
 * without the scanner, and onDestroy cancels at most one live scan thread, then frees the scanner.
 */
package calbelia.safeguard.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.common.BaseFragment;
import calbelia.safeguard.common.IntentHelper;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.PopupWidowUtil;
import calbelia.safeguard.speedup.SPUPEditDB;

public class AntivirusFragment extends BaseFragment implements View.OnClickListener {
	public static final String SCAN_MODE = "scan_mode";
	public static final String APP_TYPE = "apkType";
	/** 快速扫描模式 */
	public static final int FAST_SCAN = 0;

	/** 全盘扫描模式 */
	public static final int ALL_SCAN = 1;
	/**
	 * Holds mode-1 local scan results whose description is anything but the no-virus text;
	 * protected static, so the lists outlive this instance and are reachable across the package.
	 */
	protected static List<Map<String, String>> maScanResultDanger = null;

	protected static List<Map<String, String>> maScanResultSafe = null;

	/** 上下文 */
	private Context context = MASafeGuard.getInstance();

	private static AntivirusView antivirusView;

	/**
	 * Holds scanner entities of type 3 plus the entries startFakeScan builds; init clears it at
	 * each scan start.
	 */
	protected static ArrayList<QScanResultEntity> resultVirus;

	/** 腾讯杀毒sdk管理类 */
	private QScannerManager mQScannerMananger = null;
	/** 用于存放扫描结果文件信息 */
	private StringBuilder sb = null;
	/** 扫描线程 */
	private Thread mFastScanThread;
	private Thread mAllScanThread;
	private Thread mFakeScanThread;

	/** 菜单条 */
	private ArrayList<TextView> menuList;

	/**
	 * Created anew in each onCreate: what 10010 starts an installed-package scan in mode 0, and
	 * 10011 starts a global scan in mode 1.
	 */
	protected static Handler handler;
	/** 自定义弹窗 */
	private PopupWidowUtil popup;

	private Activity act;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		// The view is static, so each onCreate replaces the one that the listener, startFakeScan
		// and onDestroy all use.
		antivirusView = new AntivirusView(getActivity().getApplicationContext());
		mQScannerMananger = (QScannerManager) ManagerCreator
				.getManager(QScannerManager.class);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10010) {
					mFastScanThread = new Thread() {
						@Override
						public void run() {
							// The mode is stored before scanning because doMaVirusScan reads it
							// back to decide whether non-virus entries get a local scan.
							AntivirusPreferences.setScanMode(0);
							antivirusView.setIsScanned(false);
							antivirusView.setIsInitialize(true);
							mQScannerMananger.scanInstalledPackages(
									new MyQScanListener(), AntivirusPreferences
											.getIsMaCloudScan());
						}
					};
					mFastScanThread.start();

				} else if (msg.what == 10011) {
					mAllScanThread = new Thread() {
						@Override
						public void run() {
							AntivirusPreferences.setScanMode(1);
							antivirusView.setIsScanned(false);
							antivirusView.setIsInitialize(true);
							mQScannerMananger.scanGlobal(new MyQScanListener(),
									AntivirusPreferences.getIsMaCloudScan());
						}
					};
					mAllScanThread.start();

				}
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return antivirusView;
	}

	@Override
	public void crteatePopupWindow(View view) {
		// 初始化popup
		popup = PopupWidowUtil.getInstance();
		menuList = popup.show(view,
				context.getResources().getStringArray(R.array.antivirus_setting));
		// 给弹出菜单添加监听器
		popup.setListener(this);

	}

	@Override
	public void dimissPopupWindow() {
		popup.dismiss();
	}

	// popup监听部分
	@Override
	public void onClick(View v) {
		this.dimissPopupWindow();
		// Items are matched by identity against the views popup.show returned, in the order of the
		// antivirus_setting array.
		if (v == menuList.get(0)) {
			MobclickAgent.onEvent(context, "12010");
			// A second full scan is refused while one is running; only the first item can start a
			// scan.
			if (antivirusView.getIsScanning()) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.antivirus_scanning),
						3000).show();
			} else {
				handler.sendEmptyMessage(10011);
			}

		} else if (v == menuList.get(1)) {
			MobclickAgent.onEvent(context, "12011");
			this.dimissPopupWindow();
			IntentHelper.startActivity(context, AntivirusSettingActivity.class);
		} else if (v == menuList.get(2)) {
			MobclickAgent.onEvent(context, "12016");
			this.dimissPopupWindow();
			AntivirusManager.getInstance().qScanLibUpdateCheck(act);
			Toast.makeText(
					context,
					context.getResources().getString(R.string.ms_av_update_avlib),
					3000).show();
		}
	}

	/***
	 * The implement of scanner listener
	 */
	private class MyQScanListener extends QScanListener {
		private String[] whiteArray;
		private ArrayList<String> geliItem;

		@Override
		public void onScanStarted() {
			whiteArray = context.getResources().getStringArray(
					R.array.ms_antivirus_white_list);
			// The whitelist is appended to the list SPUPEditDB returns, so a package name in
			// either one is skipped by both progress callbacks.
			geliItem = SPUPEditDB.getInstance().getGeliItem();
			for (int i = 0; i < whiteArray.length; i++) {
				geliItem.add(whiteArray[i]);
			}
			// Results are reset before the view is marked as scanning, so the first progress
			// callback finds empty lists.
			init();
			antivirusView.setIsScanning(true);
			antivirusView.setIsInitialize(false);
		}

		@Override
		public void onPackageScanProgress(int progress, QScanResultEntity result) {
			// Progress arrives on a 0–100 scale; 45, for example, becomes 0.45f for the view.
			antivirusView.setProgress(progress / 100.0f);
			if (!geliItem.contains(result.packageName)) {
				doMaVirusScan(result);
			}

		}

		@Override
		public void onSdcardScanProgress(int progress, QScanResultEntity result) {
			antivirusView.setProgress(progress / 100.0f);
			if (!geliItem.contains(result.packageName)) {
				doMaVirusScan(result);
			}
		}

		@Override
		public void onScanFinished(ArrayList<QScanResultEntity> results) {
			antivirusView.setProgress(1.0f);
			antivirusView.setIsScanning(false);
			antivirusView.setIsScanned(true);
			// Only resultVirus decides the outcome; entries in the danger list from local scans do
			// not set hasVirus.
			if (resultVirus.size() == 0) {
				antivirusView.setHasVirus(false);
			} else {
				antivirusView.setHasVirus(true);
			}
			showResult();
		}

	}

	/** 初始化扫描结果容器 */
	private void init() {
		// The lists are cleared rather than replaced, so other holders of these static references
		// see the reset; sb is created once and is not cleared here.
		if (resultVirus == null) {
			resultVirus = new ArrayList<QScanResultEntity>();
		} else {
			resultVirus.clear();
		}

		if (sb == null) {
			sb = new StringBuilder();
		}

		if (maScanResultDanger == null) {
			maScanResultDanger = new ArrayList<Map<String, String>>();
		} else {
			maScanResultDanger.clear();
		}
		if (maScanResultSafe == null) {
			maScanResultSafe = new ArrayList<Map<String, String>>();
		} else {
			maScanResultSafe.clear();
		}
	}

	/** 病毒扫描 */
	private void doMaVirusScan(QScanResultEntity result) {
		// Type 3 entities are kept unchanged; other types get a local scan only in mode 1, so a
		// mode-0 scan keeps only type 3 results.
		if (result.type == 3) {

			// 记录病毒结果
			resultVirus.add(result);
		} else if (AntivirusPreferences.getScanMode() == 1) {
			// 全盘扫描模式下对非病毒软件进行本地扫描
			Map<String, String> maScanInfo = null;
			String appLabel = result.softName;

			PackageInfo pInfo;
			// Types 0 and 1 are looked up by package name, type 2 by its file path; when no
			// package info is found the entry is dropped.
			if (result.apkType == 0 || result.apkType == 1) {
				pInfo = AntivirusManager.getInstance().getPackageInfo(
						result.packageName);
				if (pInfo == null)
					return;
				// 本地扫描
				maScanInfo = AntivirusManager.getInstance().doMAScanInternal(pInfo,
						result.path, appLabel);
				maScanInfo.put(APP_TYPE, String.valueOf(result.apkType));
			} else if (result.apkType == 2) {
				String sdpath = result.path;
				pInfo = AntivirusManager.getInstance().getSDPackageInfo(sdpath);
				if (pInfo == null)
					return;
				// 本地扫描
				maScanInfo = AntivirusManager.getInstance().doMAScanInternal(pInfo,
						sdpath, appLabel);
				maScanInfo.put(APP_TYPE, String.valueOf(result.apkType));
			}
			// 文件名
			sb.append(maScanInfo.get("app_in_mem"));
			sb.append("|");
			// 程序名称
			sb.append(maScanInfo.get("app_in_label"));
			sb.append("|");
			// 病毒描述
			sb.append(maScanInfo.get("app_scan_desc"));
			sb.append("\n");
			String detail = maScanInfo.get("app_scan_desc");
			// An app the scan detected (any description but the no-virus text) goes to the danger
			// list; all others go to the safe list.
			if (!detail.equals(context.getResources().getString(
					R.string.ma_pkg_no_v))) {
				maScanResultDanger.add(maScanInfo);
			} else {
				maScanResultSafe.add(maScanInfo);
			}
		}

	}

	/** 显示查杀结果 */
	private void showResult() {
		// Does nothing when no virus was recorded or the fragment is no longer attached to an
		// activity.
		if (antivirusView.getHasVirus()) {
			Intent i = new Intent();
			if (getActivity() != null) {
				i.setClass(getActivity(), ScanReportActivity.class);
				i.putExtra("RESULT_MODE", 1);
				// A new Intent starts with no flags, so FLAG_ACTIVITY_NEW_TASK is added here in
				// every case.
				if ((i.getFlags() & android.content.Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(i);
			}
		}
	}

	@Override
	public void onDestroy() {
		// 释放scanner资源
		if (mFastScanThread != null && mFastScanThread.isAlive()) {
			mQScannerMananger.cancelScan();
			try {
				mFastScanThread.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mFastScanThread = null;
		} else if (mAllScanThread != null && mAllScanThread.isAlive()) {
			mQScannerMananger.cancelScan();
			try {
				mAllScanThread.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mAllScanThread = null;
		} else if (mFakeScanThread != null && mFakeScanThread.isAlive()) {
			try {
				mFakeScanThread.interrupt();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mFakeScanThread = null;
		}
		// Runs whether or not any thread was alive.
		mQScannerMananger.freeScanner();
		// The view's bitmaps are released on a separate thread.
		new Thread() {
			@Override
			public void run() {
				antivirusView.cleanBitmap();
			}

		}.start();
		super.onDestroy();
	}

	/**
	 * Needs no scanner: it resets the results, shows progress with random pauses, then converts
	 * each TelecomVirus in list into a QScanResultEntity and opens the report activity.
	 */
	public synchronized void startFakeScan(final ArrayList<Parcelable> list) {
		mFakeScanThread = new Thread() {
			@Override
			public void run() {

				init();
				MSNotification.getInstance().clearNotifiactionCount(
						AntiharassmentPreferences.getIsShowMSNotification(),
						0);

				// Polls every 100 ms because this may run before onCreate has created the static
				// view.
				while (antivirusView == null) {
					synchronized (this) {
						try {
							this.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				antivirusView.setIsScanning(true);
				// Makes 101 steps with pauses of up to 300 ms each, about 15 s on average.
				for (int i = 0; i <= 100; i++) {
					try {
						Thread.sleep((long) (Math.random() * 300));
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt, as onDestroy sends, ends the thread before any results are
						// added.
						return;
					}

					antivirusView.setProgress(i / 100f);
				}
				PackageInfo pInfo;
				for (Parcelable virus : list) {
					TelecomVirus temp = (TelecomVirus) virus;
					pInfo = AntivirusManager.getInstance().getPackageInfo(
							temp.getVirus_package_name());
					QScanResultEntity e = new QScanResultEntity();
					// System apps get apkType 1 and others 0, the same two installed-package types
					// doMaVirusScan handles.
					if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
						e.apkType = 1;
					} else {
						e.apkType = 0;
					}
					e.discription = context
							.getResources()
							.getString(
									com.calbelia.CalbeLia.R.string.ms_av_use_gps_warn);
					e.path = pInfo.applicationInfo.sourceDir;
					e.packageName = temp.getVirus_package_name();
					e.softName = "@@" + temp.getVirus_name();
					resultVirus.add(e);
				}

				antivirusView.setIsScanning(false);
				IntentHelper.startActivity(context, ScanReportActivity.class);
			}
		};
		mFakeScanThread.start();
	}

}
