/*
 * Checks for a newer app version, downloads the update APK and installs it from a fixed path on
 * external storage, through one shared instance. Init must run on the main thread before
 * getInstance returns anything but null. MessageInteractive reports results as messages to the
 * handler built in the constructor, which unpacks their string arrays and forwards them to the
 * listener. While a download runs, a timer posts a progress message each second that reads the
 * static FileUtils.percent.
 */
package com.calbelia.mavermgr.outside;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbelia.mavermgr.process.MessageInteractive;
import com.calbelia.mavermgr.util.ApkUtils;
import com.calbelia.mavermgr.util.FileUtils;
import com.calbelia.mavermgr.util.HttpDownloader;

import java.util.Timer;
import java.util.TimerTask;

public class MAVersionManager {
	private static MAVersionManager m_mgr = null;
	private static APP_LANGUAGE m_lang = APP_LANGUAGE.dianxin;
	public static String sFilePathRoot = new FileUtils().getSDPATH();
	public static String sFilePath = sFilePathRoot+"CalbeLia/Update1.apk";
	public static final int MSG_ON_NEWVERSION_CHECK = 0X10001;
	public static final int MSG_ON_DOWNLOAD = 0X10003;
	public static final int MSG_ON_DOWNLOAD_ING = 0X10005;
	/**
	 * A daemon timer does not keep the process alive; a cancelled Timer cannot schedule again, so
	 * the download-finished case replaces it.
	 */
	private Timer timer = new Timer(true);
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			m_cb_Handler.sendMessage(m_cb_Handler.obtainMessage(MSG_ON_DOWNLOAD_ING, 1));
		}
	};
	private hCallBackHandle m_cb_Handler = null;
	private Context m_ctx = null;
	private MAVersionMgrListener m_Listener = null;
	
	MessageInteractive mi = new MessageInteractive();
	
	
	private MAVersionManager(Context _ctx) {
		// The application context outlives any activity; the given context is the fallback when it
		// is null.
		m_ctx = _ctx.getApplicationContext();
		if (null == m_ctx)
			m_ctx = _ctx;
		m_cb_Handler = new hCallBackHandle();
	}
	
	public static void Init(Context _ctx) {
		// The handler created in the constructor binds to the calling thread's looper, so this
		// check makes listener callbacks run on the main thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			throw new IllegalArgumentException("MAVersionManager only can init in main thread!");
		}
		synchronized(MAVersionManager.class) {
			if (null == m_mgr)	m_mgr = new MAVersionManager(_ctx);
		}
	}
	
	public static MAVersionManager getInstance() {
		synchronized(MAVersionManager.class) {
			return m_mgr;
		}
	}
	
	public void setListener(MAVersionMgrListener _listener) {
		m_Listener = _listener;
	}
	
	public static void setAppLanguage(APP_LANGUAGE _lang) {
		m_lang = _lang;
	}
	
	public static APP_LANGUAGE getAppLanguage() {
		return m_lang;
	}
	
	/**
	 * 获取软件版本更新信息
	 */
	public void checkNewVersion() {
		mi.doActualCheckNewVersion(m_ctx, m_cb_Handler, m_lang);
	}
	
	/**
	 * 下载新软件
	 */
	public void doDownload(){
		// With delay 0 and period 1000 ms, the first progress tick is immediate, then one per
		// second until the download message cancels the timer.
		timer.schedule(task, 0, 1000);
		mi.downloadAPK(m_ctx, m_cb_Handler, m_lang);
	}
	
	/**
	 *安装软件
	 */
	 public void doUpgrade() {
		ApkUtils.installApp(m_ctx, sFilePath);
	 }
	
	@SuppressLint("HandlerLeak")
	private class hCallBackHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_ON_NEWVERSION_CHECK:
				{
					// The array order is product, version name, description, force, command,
					// market, then a pay flag that is true for "pay" in any case, such as "PAY".
					String[] sArr = (String[]) msg.obj;
					String sProductName = sArr[0];
					String sVersionName = sArr[1];
					String sVersionDesc = sArr[2];
					String sForce = sArr[3];
					String sCommand = sArr[4];
					String sMarket = sArr[5];
					boolean isPay = (sArr[6].equalsIgnoreCase("pay") ? true: false);
					m_Listener.onNewVersionValid(sProductName, sVersionName, sVersionDesc, sForce, sCommand, sMarket, isPay);
				}
					break;
				case MSG_ON_DOWNLOAD:
				{
					// Resetting the shared counters lets the next download's progress start from
					// zero.
					HttpDownloader.size = 0;
					FileUtils.percent = 0;
					// stop the progress ticks of the finished download before preparing a fresh timer
					timer.cancel();
					timer = new Timer(true);
					task = new TimerTask() {
						@Override
						public void run() {
							m_cb_Handler.sendMessage(m_cb_Handler.obtainMessage(MSG_ON_DOWNLOAD_ING, 1));
						}
					};
					
					 String[] sArray = (String[]) msg.obj;
					 // The first element must equal "done", ignoring case, for success; the second
					 // element goes to the listener as the directory.
					 boolean bResult = sArray[0].equalsIgnoreCase("done");
					 String dir = sArray[1];
					 m_Listener.onDownloadFinished(bResult, dir);
				}
					break;
				case MSG_ON_DOWNLOAD_ING:
				{
					m_Listener.findDownloadPercent(FileUtils.percent);
				}
					break;
			}
		}
	}
	
	public enum APP_LANGUAGE {
		english,
		chinese,
		taiwan,
		dianxin,
	}
	
}
