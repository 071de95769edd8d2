/*
 * Offers to download a companion APK and install it, showing download progress in a status-bar
 * notification. The button opens a confirmation dialog; confirming sets up the notification,
 * starts DownloadThread and finishes the activity, while the download keeps running.
 * DownloadThread streams the file to external storage, and a Timer posts progress messages every
 * second to the handler. The handler updates the notification's RemoteViews on the main thread and
 * installs the package when the download completes. The handler reads fileSize, downLoadFileSize,
 * contentView, mNotification and mNotificationManager, which other threads write, so the
 * notification must be set up before the thread starts.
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

public class MSFamilyIn extends Activity 
{
	private String filename;
	private String strUrlPkg = "0";
	private Button findBtn;
	// 声明状态栏通知管理对象
	private NotificationManager mNotificationManager;
	// 声明状态栏通知对象
	private Notification mNotification;
	private RemoteViews contentView;
	/**
	 * Content length reported by the server; downFile guarantees it is positive before any
	 * progress message, because the handler divides by it.
	 */
	long fileSize;
	/**
	 * Bytes written so far, added to by the download thread and read by the handler to compute the
	 * percentage.
	 */
	long downLoadFileSize;
	/**
	 * Alias for this, used as the Context inside the anonymous listeners and the handler.
	 */
	private MSFamilyIn me;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ms_family_in);

		me = this;
		findBtn = (Button) this.findViewById(R.id.ms_findback_btn);
		findBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				//找回手机統計
				MobclickAgent.onEvent(me, "17001");
				onMSFindbackIn();
			}
		});		
	}
	
	/** 确定返回事件 */
	public void onBtnBack(View view)
	{
		me.finish();
	}

	/**
	 * Picks the APK location by whether external storage is mounted. Otherwise it runs chmod on
	 * the private CalbeLia folder (705) and the APK (604) so other processes can read them, then
	 * installs from the data directory. A failed exec is only printed, and the install is still
	 * attempted.
	 */
	private void installFindback()
	{
		if(isExistSDCard())
		{
			FileUtils fu = new FileUtils();
			MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "MAFamily.apk");		
		}
		else
		{
			try 
			{
				Runtime runtime = Runtime.getRuntime();  
				String cmd = "chmod 705 " + me.getApplicationInfo().dataDir + "/CalbeLia";
				runtime.exec(cmd);
				String cmd2 = "chmod 604 " + me.getApplicationInfo().dataDir + "/CalbeLia/MAFamily.apk";
				runtime.exec(cmd2);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();  
			}
			
			MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/CalbeLia/MAFamily.apk");	
		}
	}
	
	/**
	 * Must run before DownloadThread starts: handler cases 0, 1 and 2 write into contentView and
	 * post mNotification under id 9.
	 */
	private void setUpNotification() 
	{
		// 初始化通知对象
		mNotification = new Notification(R.drawable.ms_download_notify,
				me.getResources().getString(R.string.ms_download_family_start), System.currentTimeMillis());
		// 不可清除
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		// 使用自定义的通知布局
		contentView = new RemoteViews(MASafeGuard.getInstance().getPackageName(), R.layout.download_notification_layout);
		mNotification.contentView = contentView;
		// 设置点击状态栏图标触发的事件
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses any pending
		// intent with request code 0 and replaces its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(MASafeGuard.getInstance(), 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		// 设置状态栏图标的文字
		contentView.setTextViewText(R.id.appName,getResources().getString(R.string.ms_sliding_item_family));
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		contentView.setTextViewText(R.id.apptime, format.format(new Date()));
		contentView.setImageViewResource(R.id.imageView,R.drawable.ms_downloadicon_babywhere);
	}

	/**
	 * Runs downFile off the main thread. Any exception, including downFile's RuntimeExceptions for
	 * an unknown size or a null stream, is turned into a -1 message that carries localized text.
	 */
	public class DownloadThread extends Thread 
	{
	
		@Override
		public void run() 
		{
			super.run();
			FileUtils fu = new FileUtils();
			try 
			{
				downFile("http://client.vendor.example/down/MAFamily.apk", fu.getSDPATH());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// no network or server down: the handler's error case shows it
				Message msg = handler.obtainMessage(-1);
				msg.getData().putString("error", getString(R.string.ms_download_family_fail));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Runs on the download thread. It rejects a content length of 0 or less, since an unknown
	 * length (-1) would make the percentage meaningless. After the first message it writes 1 KB
	 * chunks and reports through the handler: 0 at start, 1 every second, 2 at the end.
	 */
	public void downFile(String urlPath, String savePath) throws Exception 
	{
		filename = "MAFamily.apk";
		URL myURL = new URL(urlPath);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		this.fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (this.fileSize <= 0)
			throw new RuntimeException("cannot get filesize");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(savePath + filename);

	
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		// Posts 0% at once, before the first chunk and before the timer's first tick.
		sendMsg(0);
		Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				sendMsg(1);
			}
		};
		// Delay 0 and period 1000 ms throttle updates to once a second instead of once per 1 KB
		// chunk.
		timer.schedule(task,0,1000);
		try
		{
		
		do
		{
			int numread = is.read(buf);
			if (numread == -1) 
			{
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		} while (true);
		// Reached only when read returns -1; if an exception occurs, this message is skipped and
		// the thread's catch posts -1 instead.
		sendMsg(2);
		}
		finally
		{
		// The finally block stops the timer thread on success and on failure, so progress ticks
		// end with the download.
		if(timer != null)
		{
			timer.cancel();
		}
		try 
		{
			is.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		}
	}
	
	private void sendMsg(int flag) 
	{
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Built when the activity is created, so handleMessage runs on the main thread; that is where
	 * the RemoteViews and the notification are updated.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if (!Thread.currentThread().isInterrupted()) 
			{				
				switch (msg.what) 
				{
					case 0:
					case 1:
					{
						// Long arithmetic before the int cast. For example, 512,000 of 2,048,000
						// bytes gives 51,200,000 / 2,048,000 = 25%.
						contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_family_updating_percent) +  "  " + 
								(int)(downLoadFileSize * 100/fileSize) + "%");
						contentView.setProgressBar(R.id.progress, 100, (int) (downLoadFileSize * 100/fileSize), false);
						mNotificationManager.notify(9, mNotification);
						break;
					}
					case 2:
					{
						//finish
						contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_family_updating_percent) +  "  " + "100%");
						contentView.setProgressBar(R.id.progress, 100, 100, false);
						mNotificationManager.notify(9, mNotification);
						Toast.makeText(MSFamilyIn.this,getResources().getString(R.string.ms_download_family_over),1000).show();
						// Removes the notification right after showing 100%, then installs the
						// downloaded file.
						mNotificationManager.cancel(9);
						
						installFindback();
						break;
					}
					// Failure from DownloadThread; the message text travels in the message's
					// Bundle under "error".
					case -1:
					{
						String error = msg.getData().getString("error");
						Toast.makeText(MSFamilyIn.this, error, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private Dialog dialog;
	private Button permit;
	private Button cancel;
	private TextView textcontent;
	private View dialogView;
	
	/**
	 * Both buttons dismiss the dialog and finish the activity. Only the permit button fetches the
	 * notification service first, because setUpNotification and the handler need
	 * mNotificationManager.
	 */
	private void onMSFindbackIn()
	{
		dialog = new Dialog(this,R.style.dialog);
		dialogView = LayoutInflater.from(this).inflate(R.layout.ms_private_space_dialog,null);

		dialog.setContentView(dialogView);
		permit = (Button)dialogView.findViewById(R.id.permitButton);
		cancel = (Button)dialogView.findViewById(R.id.cancelButton);
		textcontent = (TextView)dialogView.findViewById(R.id.contentView11);
		textcontent.setText(R.string.ms_download_family_content);
		permit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mNotificationManager = (NotificationManager) MSFamilyIn.this.getSystemService(NOTIFICATION_SERVICE);
				setUpNotification();
				new DownloadThread().start();
				dialog.dismiss();
				// The activity finishes while DownloadThread runs; progress continues through the
				// handler and the notification.
				me.finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				me.finish();
			}
		});
		dialog.show();
	}

	protected void doupdateforsecret()
	{		
		taskDoPkgUpdateFamily task = new taskDoPkgUpdateFamily();
		Object[] params = {me, strUrlPkg};
		task.execute(params);
	}
	
	/**
	 * The alternate download path. doTask uses HttpDownloader to fetch into the CalbeLia/ folder
	 * and posts notifications for start, end or error. It returns "success" only when downFile
	 * returns 0, and doAfterTask installs only for that string.
	 */
	private class taskDoPkgUpdateFamily extends UIDoAsyncTaskOnBackground
	{
		@Override
		public Object doTask(Object... param) 
		{
			HttpDownloader downloader = new HttpDownloader();
			String s = "error";
			try 
			{
				int re = downloader.downFile("http://client.vendor.example/down/MAFamily.apk", "CalbeLia/", "MAFamily.apk");
				if (re == 0)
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
			} 
			catch (IOException e)
			{
			}

			// An IOException leaves s as "error", so no installation follows.
			return s;
		}

		@Override
		public void doProgressUpdate(Object... value) 
		{
		}

		@Override
		public void doBeforeCanceled() 
		{
		}

		@Override
		public void doAfterTask(Object param) 
		{
			if (((String)param).compareToIgnoreCase("success")==0)
			{
				if(isExistSDCard())
				{
					FileUtils fu = new FileUtils();
					// This path includes the CalbeLia/ folder, matching where doTask asked
					// HttpDownloader to save.
					MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "CalbeLia/MAFamily.apk");
				}
				else
				{
					try 
					{
						Runtime runtime = Runtime.getRuntime();  
						String cmd = "chmod 705 " + me.getApplicationInfo().dataDir + "/CalbeLia";
						runtime.exec(cmd);
						String cmd2 = "chmod 604 " + me.getApplicationInfo().dataDir + "/CalbeLia/MAFamily.apk";
						runtime.exec(cmd2);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}

					MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/CalbeLia/MAFamily.apk");	
				}						
			}

		}

		@Override
		public void doBeforeTask() 
		{
			// With neither network connected, it only shows a toast and does not stop the task
			// itself.
			if( !isMobileConnected() && !isWifiConnected())
			{
		            Toast toast = Toast.makeText(me, getResources().getString(R.string.ms_floatopen), Toast.LENGTH_LONG);
		            toast.show();
			}
			else
			{
				MSNotification.getNotificationMng(me).notifyStartUpdateFamily();
			}
		}
	}

	//Wifi是否打开
	private boolean isWifiConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// Only CONNECTED counts; CONNECTING or any other state returns false.
		if (wifi == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}

	//Gprs是否打开
	private boolean isMobileConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State gprs = null;
		try
		{
			gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		catch (Exception e)
		{
			// Any exception, such as on a device without a mobile network entry, is treated as not
			// connected.
			gprs = null;
		}
		if ( gprs == NetworkInfo.State.CONNECTED)
			return true;
		return false;
	}

	private boolean isExistSDCard()
	{
		boolean re = true; 
		String sdStatus = Environment.getExternalStorageState();
	 
		// Only MEDIA_MOUNTED counts; a read-only or removed card makes the install use the data
		// directory.
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
		{
			re = false;
		}
		return re;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with onEventEnd in onStop to time the "familyin" event while the screen is shown.
		MobclickAgent.onEventBegin(this, "familyin");
	}

	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "familyin");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
