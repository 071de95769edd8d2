/*
 * Process-wide manager around the scanner library's UpdateManager and QScannerManager, used for
 * virus-library updates and for package scans. An update runs as a check followed by an update.
 * qScanLibUpdateCheck shows a spinner and runs the check on a worker thread; mHandler then shows a
 * result dialog, and confirming that dialog calls doQScanLibUpdate with the stored CheckResult. A
 * scan runs on mScanThread, and its listener sorts each scanned entity into static result lists.
 * When the scan finishes, the listener either opens the result screen or posts a notification.
 * Worker callbacks post codes to mHandler instead of touching dialogs directly.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.MASafeGuard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;
import com.tencent.tmsecure.module.update.CheckResult;
import com.tencent.tmsecure.module.update.ICheckListener;
import com.tencent.tmsecure.module.update.IUpdateListener;
import com.tencent.tmsecure.module.update.UpdateInfo;
import com.tencent.tmsecure.module.update.UpdateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MAQScannerMgr extends ContextWrapper {

	/**
	 * Message codes handled by mHandler, each posted from a worker thread or a library callback.
	 */
	private static final int MSG_HIDE_CHECK_PROGRESS = 0;
	private static final int MSG_HIDE_UPDATE_PROGRESS = 1;
	private static final int MSG_UPDATE_PROGRESS = 2;
	private static final int MSG_NETWORK_ERROR = 3;
	private static final int MSG_INSTALL_PKG_VIRUS = 4;

	private Context con;
	/**
	 * Singleton returned by getInstance. Its ContextWrapper base is the context of the first call,
	 * while con is replaced by each qScanLibUpdateCheck caller.
	 */
	public static MAQScannerMgr me = null;
	private UpdateManager mUpdateManager;
	private QScannerManager mQScannerMananger;
	private ProgressDialog mProgressDialog;
	private CheckResult mCheckResults;
	/**
	 * Version text cut from the check message when the user accepts an update, and saved to
	 * settings as update progress arrives.
	 */
	private String version="";

	
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the manager.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CHECK_PROGRESS: {
				// Check finished: the spinner is dismissed, then the result is reported from
				// whatever mCheckResults holds at this point.
				mProgressDialog.dismiss();
				showCheckResult();
			}
				break;

			case MSG_HIDE_UPDATE_PROGRESS: {
				mProgressDialog.dismiss();
			}
				break;

			case MSG_UPDATE_PROGRESS: {
				// Each progress step stores the version and marks the first update as done, which
				// makes MAPkgsHelthCheck show the stored version instead of its fixed text.
				mProgressDialog.setProgress(msg.arg1);
				mProgressDialog.setMessage(getResources().getString(R.string.ma_update_success));
				MAGlobolSettings.setMaVirusLibCurrentVersion(version);
				if(!MAGlobolSettings.getMavirusLibFirstUpdate()){
					MAGlobolSettings.setMavirusLibFirstUpdate(true);
				}
			}
				break;
			case MSG_NETWORK_ERROR:
				showNetError();
				break;
			case MSG_INSTALL_PKG_VIRUS:
				// result holds the type-3 entities collected by doMaVirusScan, and only their
				// count goes into the notification.
				CalbeLiaNotification.getNotificationMng(con).notifyPkgScanResult(result.size());
				break;

			default:
				break;
			}
		}
	};
	private void showNetError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.ma_check_network))
				.setPositiveButton(getResources().getString(R.string.ma_OK),
						null).create().show();
	}

	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored here.
	 */
	public static MAQScannerMgr getInstance(Context base) {
		if (me == null) {
			me = new MAQScannerMgr(base);
		}
		return me;
	}

	public MAQScannerMgr(Context base) {
		super(base);
		this.con = base;
		init1();
	}
	
	private ProgressDialog pd = null;
	private boolean isScanning = false;
	private boolean isProgressShow = false;
	
	
	/**
	 * Fetches both managers from ManagerCreator by class, once, during construction.
	 */
	private void init1() {
		this.mUpdateManager = (UpdateManager) ManagerCreator
				.getManager(UpdateManager.class);
		this.mQScannerMananger = (QScannerManager) ManagerCreator
				.getManager(QScannerManager.class);
	}

	/**
	 * Replaces con so that the progress dialog and the result dialogs belong to the calling
	 * activity.
	 */
	public void qScanLibUpdateCheck(Context base) {
		con=base;
		mProgressDialog = new ProgressDialog(con);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(R.string.ma_check_new_update));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every onCheckEvent code is shown to the user as a network error. The code
				// travels in arg1, but the handler does not read it.
				mUpdateManager.check(8, new ICheckListener() {

					@Override
					public void onCheckStarted() {

					}

					@Override
					public void onCheckEvent(int event) {
						Message msg = Message.obtain(mHandler,
								MSG_NETWORK_ERROR);
						msg.arg1 = event;
						msg.sendToTarget();
					}

					@Override
					public void onCheckFinished(CheckResult result) {
						mCheckResults = result;
					}

					@Override
					public void onCheckCanceled() {

					}
				});
				// Posted after check returns. If no onCheckFinished call has stored a result, in
				// this run or an earlier one, no result dialog appears.
				mHandler.sendEmptyMessage(MSG_HIDE_CHECK_PROGRESS);
			}
		}).start();
	}

	/**
	 * Does nothing unless the last check listed at least one update. It reuses mProgressDialog, so
	 * qScanLibUpdateCheck must have run first.
	 */
	public void doQScanLibUpdate() {
		if (mCheckResults != null
				&& mCheckResults.mUpdateInfoList != null
				&& mCheckResults.mUpdateInfoList.size() > 0) {
			mProgressDialog.setMessage(getResources().getString(R.string.ma_on_update_wait));
			// Switches to a determinate bar so the MSG_UPDATE_PROGRESS values in arg1 show as
			// progress.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mCheckResults != null) {

						mUpdateManager.update(mCheckResults.mUpdateInfoList,
								new IUpdateListener() {

									@Override
									public void onUpdateStarted() {

									}

									@Override
									public void onUpdateEvent(UpdateInfo info,
											int event) {
										// As with the check, every update event is shown as a
										// network error.
										Message msg = Message.obtain(mHandler, MSG_NETWORK_ERROR);
										msg.arg1 = event;
										msg.sendToTarget();
									}

									@Override
									public void onUpdateFinished() {

									}

									@Override
									public void onProgressChanged(
											UpdateInfo info, int progress) {
										// info travels in obj, but the handler reads only arg1.
										Message msg = Message.obtain(mHandler,
												MSG_UPDATE_PROGRESS);
										msg.obj = info;
										msg.arg1 = progress;
										msg.sendToTarget();
									}

									@Override
									public void onUpdateCanceled() {

									}
								});
						// Posted once update returns, closing the progress dialog.
						mHandler.sendEmptyMessage(MSG_HIDE_UPDATE_PROGRESS);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Shows nothing when there is no result or the list is null. An empty list gives an up-to-date
	 * notice, and a non-empty list asks whether to update, with Cancel doing nothing.
	 */
	private void showCheckResult() {
		if(mCheckResults!=null){
			if (mCheckResults.mUpdateInfoList != null) {
				if(mCheckResults.mUpdateInfoList.size() <= 0){
					AlertDialog.Builder checkResultDialog = new AlertDialog.Builder(con);
					checkResultDialog
							.setTitle(
									MASafeGuard.getInstance()
											.getResources()
											.getString(R.string.ma_notify))
							.setMessage(
									MASafeGuard.getInstance()
											.getResources()
											.getString(
													R.string.virus_lib_needness_update))
							.setPositiveButton(
									MASafeGuard.getInstance()
											.getResources()
											.getString(R.string.ma_OK),
									null).create().show();
				}else{
					AlertDialog.Builder checkResultDialog = new AlertDialog.Builder(con);
					checkResultDialog
							.setTitle(
									MASafeGuard.getInstance()
											.getResources()
											.getString(R.string.ma_notify))
							.setMessage(
									MASafeGuard.getInstance()
											.getResources()
											.getString(
													R.string.virus_lib_need_update))
							.setPositiveButton(
									MASafeGuard.getInstance()
											.getResources()
											.getString(R.string.ma_OK),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The version is the third line of the check message
											// with a fixed marker string removed, so the message
											// needs at least three lines for string[2].
											String[] string = mCheckResults.mMessage.split("\n");
											version = string[2].replace("\ufffd\u6c7e\ufffd\ufffd",
											"");
											doQScanLibUpdate();
										}
									})
							.setNegativeButton(
									MASafeGuard.getInstance()
											.getResources()
											.getString(R.string.ma_Cancel),
									null).create().show();
				}
			}
		}
	}
	/**
	 * Shared static buckets, cleared by init when a scan starts and filled by doMaVirusScan as
	 * entities arrive.
	 */
	public static List<Map<String, String>> maScanResultDanger;
	public static List<Map<String, String>> maScanResultMiddle;
	public static List<Map<String, String>> maScanResultLow;
	public static List<Map<String, String>> maScanResultSafe;
	/**
	 * Entities of type 3, kept apart from the four risk buckets.
	 */
	public static List<QScanResultEntity> result=null;
	/**
	 * Creates each list on first use and clears it on later scans, so the same list objects are
	 * reused across scans.
	 */
	private void init() {
		if (result == null)
			result = new ArrayList<QScanResultEntity>();
		else
			result.clear();
		if (maScanResultDanger == null)
			maScanResultDanger = new ArrayList<Map<String, String>>();
		else
			maScanResultDanger.clear();
		if (maScanResultMiddle == null)
			maScanResultMiddle = new ArrayList<Map<String, String>>();
		else
			maScanResultMiddle.clear();
		if (maScanResultLow == null)
			maScanResultLow = new ArrayList<Map<String, String>>();
		else
			maScanResultLow.clear();
		if (maScanResultSafe == null)
			maScanResultSafe = new ArrayList<Map<String, String>>();
		else
			maScanResultSafe.clear();
	}

	public void qVirusScanPackage(final List<PackageInfo> packages,
			Activity activity) {
		// The bar's maximum is the package count, and onPackageScanProgress sets the bar from the
		// library's progress value.
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(getResources().getString(R.string.virus_scan));
		pd.setMax(packages.size());
		pd.setCancelable(false);
		pd.show();
		
		// Lets the listener update and dismiss pd.
		isProgressShow=true;

		// A new thread starts when there is no earlier thread, when it has ended, or when
		// isScanning is false. Otherwise the dialog is still shown and the running scan goes on.
		if (mScanThread == null || !mScanThread.isAlive() || !isScanning) {
			mScanThread = new Thread() {
				public void run() {
					// Turns the PackageInfo list into the package names that scanPackages takes;
					// an empty list is passed through as an empty name list.
					List<String> list = new ArrayList<String>();
					int size = packages.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							PackageInfo info = packages.get(i);
							String packageName = info.packageName;
							list.add(packageName);
						}
					}
					mQScannerMananger.scanPackages(list, new MyQScanListener(), false);
				}
			};
			isScanning = true;
			mScanThread.start();
		}
	}

	/**
	 * Set by the install-scan path; onScanFinished reads it to choose between the notification and
	 * the result screen.
	 */
	protected static boolean isNotify = false;
	private Thread mScanThread;
	private Context install;

	/**
	 * Overload for given package names. It shows no progress dialog and posts an install-scan
	 * notification as soon as the scan thread starts.
	 */
	public void qVirusScanPackage(final List<String> packageName,
			Context installContext) {
		install = installContext;
		if (mScanThread == null || !mScanThread.isAlive() || !isScanning) {
			mScanThread = new Thread() {
				public void run() {
					mQScannerMananger.scanPackages(packageName, new MyQScanListener(), false);
				}
			};
			isScanning = true;
			mScanThread.start();
			CalbeLiaNotification.getNotificationMng(con).notifyPkgInstallScan(con);
			isNotify = true;
		}
	}

	/**
	 * Listener shared by both scan entry points. onScanStarted resets the buckets, each package or
	 * SD-card progress callback classifies one entity, and onScanFinished clears isScanning and
	 * reports.
	 */
	private class MyQScanListener extends QScanListener {

		@Override
		public void onCloudScan() {
			super.onCloudScan();
		}

		@Override
		public void onCloudScanError(int errorCode) {
			super.onCloudScanError(errorCode);
		}

		@Override
		public void onPackageScanProgress(int progress,
				QScanResultEntity entity) {
			super.onPackageScanProgress(progress, entity);
			doMaVirusScan(entity);
			// pd is set only by the PackageInfo overload, so the flag guards against using it
			// before then.
			if (isProgressShow) {
				pd.setProgress(progress);
			}
		}

		@Override
		public void onScanCanceled() {
			super.onScanCanceled();
			isScanning = false;
		}

		@Override
		public void onScanContinue() {
			super.onScanContinue();
		}

		@Override
		public void onScanFinished(ArrayList<QScanResultEntity> results) {
			super.onScanFinished(results);
			isScanning = false;
			if (isProgressShow)
				pd.dismiss();
			// Without the install flag, the result screen opens directly. With it, this callback's
			// thread sleeps two seconds, then posts MSG_INSTALL_PKG_VIRUS so the notification is
			// built on the handler's thread.
			if (!isNotify) {
				Log.d("qmanager", " " + isNotify);
				showScanResult();
			} else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d("qmanager", " ////////");
				Message msg = Message.obtain(mHandler, MSG_INSTALL_PKG_VIRUS);
				msg.sendToTarget();
			}
		}

		@Override
		public void onScanPaused() {
			super.onScanPaused();
		}

		@Override
		public void onScanStarted() {
			super.onScanStarted();
			init();
		}

		@Override
		public void onSdcardScanProgress(int progress, QScanResultEntity entity) {
			super.onSdcardScanProgress(progress, entity);
			doMaVirusScan(entity);
		}

	}

	/**
	 * Starts MAAntiVirusScreen with RESULT_MODE 2. FLAG_ACTIVITY_NEW_TASK is added because this
	 * starts from the wrapped context rather than from an activity instance.
	 */
	private void showScanResult() {
		Intent intent = new Intent();
		intent.setClass(con, MAAntiVirusScreen.class);
		intent.putExtra("RESULT_MODE", 2);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
	}
	

	/**
	 * Type-3 entities go to result. Others are looked up through MAPkgManager, by package name for
	 * apkType 0 or 1 and by file path for apkType 2, and the map this returns is placed in one
	 * risk bucket.
	 */
	private void doMaVirusScan(QScanResultEntity re) {
		if (re.type == 3) {
			result.add(re);
		} else {
			PackageInfo pInfo;
			Map<String, String> maScanInfo = null;
			String path;
			String appLabel = re.softName;
			if (re.apkType == 0 || re.apkType == 1) {
				pInfo = MAPkgManager.getMAPkgManager().getPackageInfo(
						re.packageName);
				maScanInfo = MAPkgManager.getMAPkgManager().doMAScanInternal(
						pInfo, re.path, appLabel);
				// apkType is stored in the map as text alongside the scan fields.
				maScanInfo.put("apkType", String.valueOf(re.apkType));
			} else if (re.apkType == 2) {
				path = re.path;
				pInfo = MAPkgManager.getMAPkgManager().getSDPackageInfo(path);
				maScanInfo = MAPkgManager.getMAPkgManager().doMAScanInternal(
						pInfo, path, appLabel);
				maScanInfo.put("apkType", String.valueOf(re.apkType));
			}
			// The tests run in order: SMS sending or outgoing calls mean danger, else reading the
			// phone number means middle, else reading the IMEI means low. The last test passes
			// only when none of the four strings appears, so each entry lands in exactly one
			// bucket. For example, a description naming both the IMEI and SMS sending goes to
			// danger only.
			String detail = maScanInfo.get("app_scan_desc");
			if (detail
					.contains(getResources().getString(R.string.app_action_send_sms))
					|| detail
							.contains(getResources().getString(R.string.app_action_out_call)))
				maScanResultDanger.add(maScanInfo);
			else if (detail
					.contains(getResources().getString(R.string.app_action_get_phoneNum)))
				maScanResultMiddle.add(maScanInfo);
			else if (detail
					.contains(getResources().getString(R.string.app_action_get_imei)))
				maScanResultLow.add(maScanInfo);
			else if(!detail
					.contains(getResources().getString(R.string.app_action_send_sms))
					&&!detail
					.contains(getResources().getString(R.string.app_action_out_call))
					&&!detail
					.contains(getResources().getString(R.string.app_action_get_imei))
					&&!detail
					.contains(getResources().getString(R.string.app_action_get_phoneNum)))
				maScanResultSafe.add(maScanInfo);
		}
	}
}
