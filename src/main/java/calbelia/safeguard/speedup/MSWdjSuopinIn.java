/*
 * Offers to download a separate APK and install it. The download starts when the user accepts the
 * confirmation dialog. `setUpNotification` builds a progress notification, and `DownloadThread`
 * streams the file through `downFile`. A `Timer` posts progress messages once a second to
 * `handler` on the main thread, which redraws the notification and calls `installFindback` when
 * the stream ends. `downLoadFileSize`, `fileSize`, `contentView` and `mNotification` are shared
 * between the download thread and the handler. `doupdateforsecret` is a second route: it fetches
 * the same URL through `HttpDownloader` in `taskDoPkgUpdateFamily` and installs the file from a
 * `CalbeLia/` subfolder.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.MainActivity;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.HttpDownloader;
import calbelia.safeguard.common.MSNotification;

public class MSWdjSuopinIn extends Activity{

	//声明变量
	private MSWdjSuopinIn me;
	private Button findBtn;
	private String strUrlPkg = "0";
	
	//通知栏对话框
	private RemoteViews contentView;
	
	//提示框
	private Dialog dialog;
	private View dialogView;
	private Button permit,cancel;
	private TextView textcontent;
	
	//下载文件
	long downLoadFileSize = 0;
	/**
	 * Taken from the response content length; `downFile` rejects zero or negative values, so the
	 * handler's division has a positive divisor once a download is running.
	 */
	long fileSize = 0;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private String filename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_apps_in);
		me = this;
		findBtn = (Button)findViewById(R.id.ms_apps_btn);
		findBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(me, "18001");
				onMSFindbackIn();
			}
		});
	}

	public void onBtnBack(View view)
	{
		me.finish();
	}
	// 安装APK
	private void installFindback()
	{
		// Installs from the external-storage root when storage is mounted, the same directory
		// `DownloadThread` writes to. Otherwise it targets a file in the app's private data folder
		// and first runs chmod so another process can read it: 705 on the folder and 604 on the
		// APK.
		if(isExistSDCard()==true)
		{
			FileUtils fu = new FileUtils();
			MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() +"wdjsuopin.apk");
		}
		else
		{
			try 
			{  
				Runtime runtime = Runtime.getRuntime();  
				String command = "chmod 705 "+me.getApplicationInfo().dataDir + "/" + "CalbeLia";  
				runtime.exec(command);  
				
				String command1 = "chmod 604 "+me.getApplicationInfo().dataDir + "/" + "CalbeLia"+"/"+"wdjsuopin.apk"; 
				runtime.exec(command1);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/" + 
					"CalbeLia"+"/"+"wdjsuopin.apk" );
		}
	}
	//设置通知栏信息
	private void setUpNotification() {
		int icon = R.drawable.ms_download_notify;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		// The notification is built once and reused by every `notify(9, …)` call in the handler,
		// which only changes `contentView`.
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags = Notification.FLAG_NO_CLEAR;

		contentView = new RemoteViews(MASafeGuard.getInstance()
				.getPackageName(), R.layout.download_notification_layout);
		mNotification.contentView = contentView;
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification opens `MainActivity`; `FLAG_UPDATE_CURRENT` updates an existing
		// matching pending intent instead of making a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(MASafeGuard
				.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		
		contentView.setTextViewText(R.id.appName, "&#160;Snap效率锁屏");
		// The clock text is set once at setup and is not refreshed during the download.
		contentView.setTextViewText(R.id.apptime, new SimpleDateFormat("HH:mm").format(new Date()));
		contentView.setImageViewResource(R.id.imageView, R.drawable.wdj_suopin_download_icon);
	}
	// 下载文件的处理
	public void downFile(String urlStr, String path) throws Exception {
		filename = "wdjsuopin.apk";
		URL myURL = new URL(urlStr);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();
		if (this.fileSize <= 0)
			throw new RuntimeException("cannot get filesize");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + filename);
		byte buf[] = new byte[1024];
		this.downLoadFileSize = 0;
		// Posts an initial 0% update before any bytes arrive.
		sendMsg(0);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendMsg(1);
			}
		};
		// Starts at once and repeats every 1000 ms, so the notification is redrawn about once a
		// second rather than for each 1 KB chunk read.
		timer.schedule(task, 0, 1000);

		try {
		do {
			int numread = is.read(buf);
			// End of stream. The completion message is posted first, then the timer is cancelled
			// and nulled so the `finally` block does not cancel it twice.
			if (numread == -1) {
				sendMsg(2);
				if (timer != null)
					timer.cancel();
				timer = null;
				break;
			}
			fos.write(buf, 0, numread);
			this.downLoadFileSize += numread;
		} while (true);
		} finally {
		// Also reached on a read or write exception, so progress ticks stop after a failure.
		if (timer != null)
			timer.cancel();
		try {
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}
	}
	// 发送消息给主线程
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	// 更新UI的主线程handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the thread whose looper was current when the activity object was built, so
			// `RemoteViews` and `NotificationManager` are touched from one thread.
			if (!Thread.currentThread().isInterrupted())
				switch (msg.what) {
				case 0:// 开始下载
				case 1:// 更新进度
					// The product is computed in long arithmetic; an int product would overflow
					// past about 21 MB. Example: 512000 of 2048000 bytes gives 51200000 / 2048000
					// = 25%.
					contentView.setTextViewText(R.id.fileName, "下载进度:  "
							+ (int) ((MSWdjSuopinIn.this.downLoadFileSize * 100L / MSWdjSuopinIn.this.fileSize)) + "%");
					contentView.setProgressBar(R.id.progress, 100,
							(int) ((MSWdjSuopinIn.this.downLoadFileSize * 100L / MSWdjSuopinIn.this.fileSize)),
							false);
					MSWdjSuopinIn.this.mNotificationManager.notify(9,
							MSWdjSuopinIn.this.mNotification);
					break;
				case 2:// 下载完毕，安装APK
					contentView.setTextViewText(R.id.fileName, "下载进度:  100%");
					contentView.setProgressBar(R.id.progress, 100, 100, false);
					MSWdjSuopinIn.this.mNotificationManager.notify(9,
							MSWdjSuopinIn.this.mNotification);
					Toast.makeText(MSWdjSuopinIn.this,"下载完毕", 1000).show();
					// The notification is removed right after the final 100% update, and
					// installation starts immediately.
					MSWdjSuopinIn.this.mNotificationManager.cancel(9);
					installFindback();
					break;
				// Sent only by `DownloadThread`'s catch block, with the text in the message bundle
				// under "error".
				case -1:// 下载出错
					String error = msg.getData().getString("error");
					Toast.makeText(MSWdjSuopinIn.this, error, Toast.LENGTH_SHORT).show();
					break;
				}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds and shows the download prompt. Either button dismisses the dialog and finishes the
	 * activity.
	 */
	private void onMSFindbackIn()
	{
		dialog = new Dialog(this, R.style.dialog);
		dialogView = LayoutInflater.from(this).inflate(R.layout.ms_private_space_dialog, null);
		dialog.setContentView(dialogView);
		
		permit = (Button)dialogView.findViewById(R.id.permitButton);
		cancel = (Button)dialogView.findViewById(R.id.cancelButton);
		textcontent=(TextView)dialogView.findViewById(R.id.contentView11);
		
		textcontent.setText("Snap效率锁屏"+"是单独程序，需要下载安装，是否下载？");
		
		permit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				//下载安装
				 mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				 // The manager is fetched first and the notification is built before the thread
				 // starts, because the thread's first message already makes the handler use both.
				 // The download keeps running after `finish()`.
				 setUpNotification();		
				 new DownloadThread().start();// 启动线程开始执行下载任务
				
				dialog.dismiss();
				me.finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				me.finish();
			}
		});
		dialog.show();
	}
	/**
	 * The second download route, run through the async task class defined below.
	 */
	protected void doupdateforsecret()
	{
		MSWdjSuopinIn.taskDoPkgUpdateFamily  tast = new MSWdjSuopinIn.taskDoPkgUpdateFamily();
		Object[] params = { me, strUrlPkg }; 
		tast.execute(params);
	}
	/**
	 * True only in the CONNECTED state; connecting or suspended states count as offline.
	 */
	private boolean isWifiConnected() 
	{    
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo mWifi=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
		NetworkInfo.State wifi = mWifi.getState();    
		if( wifi == NetworkInfo.State.CONNECTED)    
		{    
			return true;    
		}    
		return false;    
	}

	private boolean isMobileConnected() 
	{ 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    
		// Stays null when the mobile lookup fails, for example on a device without mobile network
		// info, so the method then returns false.
		NetworkInfo.State mobile = null;
		try{
			NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobile = mMobile.getState();  
		}
		catch (Exception e) {
		}
		if( mobile == NetworkInfo.State.CONNECTED)   
		{  
			return true;    
		}    
		return false;   
	}
	private boolean isExistSDCard()
	{
		boolean re=true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) re=false;
		return re;
	}// endfun


	/**
	 * `doBeforeTask` only shows a toast or a start notification. `doTask` downloads and posts an
	 * end or error notification, and `doAfterTask` installs the file only on "success".
	 */
	private class  taskDoPkgUpdateFamily extends UIDoAsyncTaskOnBackground
	{
		@Override
		public Object doTask(Object... params) {
			HttpDownloader downloader = new HttpDownloader();
			String s = "error";
			try {
				
				// A return code of 0 means success; any other code, or an `IOException`, leaves
				// the result as "error".
				int re=downloader.downFile("http://dl.wandoujia.com/files/launcher/latest/screen-suoping_moanweishi_hl.apk", "CalbeLia/", "wdjsuopin.apk");
				if (re== 0)
				{
					MSNotification.getNotificationMng(me).notifyEndUpdateFamily();
					MSNotification.getNotificationMng(me).notifyRemoveFamily();
					s = "success";
				}
				else
				{
					MSNotification.getNotificationMng(me).notifyUpdateErrorFamily();
					MSNotification.getNotificationMng(me).notifyRemoveFamily();
					s = "error";
				}
			} catch (IOException e) {
			}
			return s;
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doBeforeCanceled() {
		}
		@Override
		public void doAfterTask(Object result) 
		{
			// The result string is compared without case, so only "success" leads to installation.
			if (((String) result).compareToIgnoreCase("success") == 0)
			{
				//安装新下载的安装包
				if (isExistSDCard() == true) {
					FileUtils fu = new FileUtils();
					
					// The path includes `CalbeLia/`, matching the folder passed to
					// `HttpDownloader` above.
					MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "CalbeLia/wdjsuopin.apk");
				}
				else {
					try {
						Runtime runtime = Runtime.getRuntime();
						String command = "chmod 705 " + me.getApplicationInfo().dataDir
								+ "/" + "CalbeLia";
						runtime.exec(command);

						String command1 = "chmod 604 "
								+ me.getApplicationInfo().dataDir
								+ "/"
								+ "CalbeLia" + "/" + "wdjsuopin.apk";
						runtime.exec(command1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir
									+ "/" + "CalbeLia" + "/" + "wdjsuopin.apk");
				}
			}
		}

		@Override
		public void doBeforeTask()
		{
			if ((!isMobileConnected()) && (!isWifiConnected())){
				Toast.makeText(me ,me.getResources().getString(R.string.ms_floatopen),Toast.LENGTH_LONG).show();
			}
			else
			{
				MSNotification.getNotificationMng(me).notifyStartUpdateFamily();
			}
		}
	}// ENDClass
	
	/**
	 * Background thread that runs `downFile` and reports any failure to `handler` as message -1.
	 */
	public class DownloadThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			
			FileUtils fu = new FileUtils();
			
			try {
				downFile("http://dl.wandoujia.com/files/launcher/latest/screen-suoping_moanweishi_hl.apk", fu.getSDPATH());
			} catch (Exception e) {
				
				e.printStackTrace();
				// no network or server down: the handler's error case (下载出错) shows it
				Message msg = handler.obtainMessage(-1);
				msg.getData().putString("error", "下载失败");
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The timed analytics event starts in `onResume` and ends in `onStop`, so it spans the
		// time the screen is visible.
		MobclickAgent.onEventBegin(this,"wdjsuopinin");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"wdjsuopinin");
	}
	
	@Override
	public void onPause() {	
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
