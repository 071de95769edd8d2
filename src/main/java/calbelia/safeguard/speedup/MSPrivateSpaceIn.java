/*
 * Shows a screen with one button that, once the user confirms a dialog, downloads the
 * private-space package on a background thread and installs it. DownloadThread calls downFile,
 * which streams the file to storage while a timer posts progress codes to the main-thread handler.
 * The handler redraws the ongoing notification's progress bar from the shared downLoadFileSize and
 * fileSize fields, and on completion hides it and calls installPrivateSpace. setUpNotification
 * must run before the thread starts, because the handler writes into contentView and
 * mNotification. doupdateforsecret offers a second route, through an async task with its own
 * downloader and install step.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

public class MSPrivateSpaceIn extends Activity {

	/**
	 * Passed as the second task parameter in doupdateforsecret; doTask does not read its params.
	 */
	private String strUrlPkg = "0";
	private MSPrivateSpaceIn me;
	private Button inBtn;
	private Button permit,cancel;
	private View dialogView;
	private Dialog dialog;
	
	private String filename;
	/**
	 * Bytes written so far and the total from the Content-Length header; the download thread
	 * writes them and the handler reads them to compute the percentage.
	 */
	long downLoadFileSize;
	long fileSize;
	/**
	 * The notification, its manager and its custom layout are created when the user confirms the
	 * dialog, and every handler update reuses them under notification id 7.
	 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private RemoteViews contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_private_space);
		me = (MSPrivateSpaceIn) this;
		
		inBtn = (Button)findViewById(R.id.ms_private_space_btn);
		inBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an analytics event before opening the confirmation dialog.
				MobclickAgent.onEvent(me, "16001");
				onMAPrivateSpace_dialog();
			}
		});
	}
	
	/**
	 * Takes the tapped view as its parameter and only closes the screen.
	 */
	public void onBtnBack(View view) {
		me.finish();
	}
	
	   /**
	    * Builds the download notification from a custom RemoteViews layout with a title, the
	    * current time as HH:mm and an icon, plus a tap intent that opens MainActivity. It is only
	    * built here; the handler is what posts it.
	    */
	   private void setUpNotification() {
	        int icon = R.drawable.ms_download_notify;
	        CharSequence tickerText = me.getResources().getString(R.string.ms_download_privatespace_start);
	        mNotification = new Notification(icon, tickerText, System.currentTimeMillis());
	        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
	        mNotification.flags = Notification.FLAG_NO_CLEAR;

	        contentView = new RemoteViews(MASafeGuard.getInstance().getPackageName(), R.layout.download_notification_layout);
	        mNotification.contentView = contentView;
	        Intent intent = new Intent(this, MainActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(MASafeGuard.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        mNotification.contentIntent = contentIntent;

	        contentView.setTextViewText(R.id.appName, getResources().getString(R.string.ms_sliding_item_privatespace));
	        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
	        contentView.setTextViewText(R.id.apptime, formatter.format(new Date()));
	        contentView.setImageViewResource(R.id.imageView, R.drawable.ms_downloadicon_privatespace);
	    }
   
   /**
    * Shows a dialog with permit and cancel buttons; both buttons dismiss it and finish the
    * activity.
    */
   private void onMAPrivateSpace_dialog(){

	   dialog = new Dialog(this,R.style.dialog);
	   dialogView=LayoutInflater.from(this).inflate(R.layout.ms_private_space_dialog, null);
	   dialog.setContentView(dialogView);
	   
	   permit=(Button)dialogView.findViewById(R.id.permitButton);
	   cancel=(Button)dialogView.findViewById(R.id.cancelButton);
	   
		permit.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The manager and notification must exist before the thread starts, because the first
			// progress message from downFile uses them.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			setUpNotification();
			new DownloadThread().start();
			dialog.dismiss(); 
			finish();
		}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
				finish();
			}
		});
		dialog.show();	
   }
   
   /**
    * Runs the download off the main thread so network I/O does not block the UI.
    */
   public class DownloadThread extends Thread {
   	@Override
		public void run() {
   		super.run();
   		FileUtils fu = new FileUtils();
   		try {
   			downFile("http://downloads.example/down/privatespace-3.01.apk", fu.getSDPATH());
			} catch (Exception e) {
				// no network or server down: the handler's error case shows it
				Message msg = handler.obtainMessage(-1);
				msg.getData().putString("error", getString(R.string.ms_download_privatespace_fail));
				handler.sendMessage(msg);
			}
   	}
   }
   
	/**
	 * Downloads strURL into saveDir joined with the fixed name Update7.apk, with saveDir
	 * concatenated as it is. A missing or non-positive Content-Length is rejected, which also
	 * keeps the handler's division by fileSize away from zero. Progress goes out as codes: 0 once
	 * before reading, 1 every second from a timer, and 2 after the stream ends. Any exception
	 * propagates to DownloadThread.
	 */
	public void downFile(String strURL, String saveDir) throws Exception {
		
		  filename = "Update7.apk" ;
		  
		  URL myURL = new URL(strURL);   
			URLConnection conn = myURL.openConnection();   
			conn.connect();   
			InputStream is = conn.getInputStream();   
			this.fileSize = conn.getContentLength();//根据响应获取文件大小   
			if (this.fileSize <= 0) throw new RuntimeException("cannot get filesize");   
			if (is == null) throw new RuntimeException("stream is null");   
			FileOutputStream fos = new FileOutputStream(saveDir + filename);   
			byte buf[] = new byte[1024];   
			downLoadFileSize = 0;   
			//下载函数   
			sendMsg(0);   
			// The timer fires at once and then every 1000 ms, so the notification refreshes about
			// once a second whatever the read rate.
			Timer timer = new Timer();   
			TimerTask task = new TimerTask(){   
			    public void run() {   
			    	sendMsg(1);   
			    }   
			};   
			timer.schedule(task, 0, 1000);   
			try {
			// Reads in 1024-byte chunks until read returns -1, adding each count to
			// downLoadFileSize.
			while (true) {   
			   int numread = is.read(buf);   
			   if (numread == -1){   
			    break;   
			   }   
			   fos.write(buf, 0, numread);   
			   downLoadFileSize += numread;   
			}   
			sendMsg(2);   
			} finally {
			if (timer != null){   
			    timer.cancel();   
			}   
			try{   
			    is.close();   
			}catch (Exception ex){   
			}
			}

	}
   
  /**
   * Sends an empty message whose what field carries the progress code.
   */
  private void sendMsg(int flag) {   
      Message msg = new Message();   
      msg.what = flag;   
      handler.sendMessage(msg);   
   }
  
  /**
   * Created as a field while the activity is built on the main thread, so handleMessage runs there
   * and may touch the notification views.
   */
  private Handler handler = new Handler(){
  	public void handleMessage(Message msg) {
          if(!Thread.currentThread().isInterrupted()){    
              switch(msg.what){    
              // Codes 0 and 1 show downLoadFileSize*100/fileSize, computed in long and truncated
              // before the cast to int; for example, 512 bytes of 2048 gives 25%.
              case 0:
              case 1:   
								
           	contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_privatespace_updating_percent)+"  "
  											  +(int)(downLoadFileSize*100/fileSize)+"%");
            contentView.setProgressBar(R.id.progress, 100, (int)(downLoadFileSize*100/fileSize), false);
  					mNotificationManager.notify(7, mNotification);
  					break;   
              // Shows 100% and a completion toast, then cancels notification 7 and starts
              // installation.
              case 2:   
            	contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_privatespace_updating_percent)+"  100%");
              contentView.setProgressBar(R.id.progress, 100, 100, false);
  				mNotificationManager.notify(7, mNotification);
  				Toast.makeText(MSPrivateSpaceIn.this, getResources().getString(R.string.ms_download_privatespace_over), 1000).show(); 
  				mNotificationManager.cancel(7);
  				installPrivateSpace();
  					break;   
              // Shows the error text that DownloadThread put in the message bundle.
              case -1:    
                    String error = msg.getData().getString("error");    
                   Toast.makeText( MSPrivateSpaceIn.this , error, 1000).show(); 
                    break; 
              }    
          }    
  		super.handleMessage(msg);
  	}
  };
	
	/**
	 * Starts the alternate update path, passing this activity and strUrlPkg as task parameters.
	 */
	protected void doupdateforsecret() {
		
		taskDoPkgUpdate1 task = new taskDoPkgUpdate1();
		
		Object[] params = new Object[]
			{ me, strUrlPkg };

		task.execute(params);
	}
	
	private class taskDoPkgUpdate1 extends UIDoAsyncTaskOnBackground {

		@Override
		public Object doTask(Object... params) {
			HttpDownloader downloader = new HttpDownloader();
			String s = "error";
			try {
				int re = downloader.downFile(
						"http://downloads.example/down/privatespace-3.01.apk",
						"CalbeLia/", "Update7.apk");
				if (re == 0) {
					MSNotification.getNotificationMng(me).notifyEndUpdatePrivacySpace();
					MSNotification.getNotificationMng(me).notifyRemovePrivacySpace();
					s = "success";

				} else {
					MSNotification.getNotificationMng(me).notifyUpdateError();
					MSNotification.getNotificationMng(me).notifyRemovePrivacySpace();
					s = "error";
				}
			} catch (IOException e) {
			}
			return s;
		}

		@Override
		public void doProgressUpdate(Object... params) {
		}

		@Override
		public void doBeforeCanceled() {
		}

		@Override
		public void doAfterTask(Object result) {
			if (0 == ((String) result).compareToIgnoreCase("success")) {
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/" + "Update7.apk");
				} else {
					try {
						Runtime runtime = Runtime.getRuntime();  
						String command = "chmod" + " " + "705" + " " + me.getApplicationInfo().dataDir+ "/" + "CalbeLia"; 
						runtime.exec(command);
						command = "chmod" + " " + "604" + " " + me.getApplicationInfo().dataDir+ "/" + "CalbeLia" + "/" + "Update7.apk";  
						runtime.exec(command);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir + "/"
									+ "CalbeLia" + "/" + "Update7.apk");
				}
			}
		}

		@Override
		public void doBeforeTask() {

			if(isMobileConnected()||isWifiConnected()){
				MSNotification.getNotificationMng(me).notifyStartUpdatePrivacySpace(); 
			}else{
				Toast.makeText(me, getResources().getString(R.string.ms_floatopen),Toast.LENGTH_LONG).show();
			}			
		}
	}
	
	   /**
	    * Installs Update7.apk from the storage path that FileUtils reports when external storage
	    * is mounted, and otherwise from the CalbeLia folder in the app's data directory.
	    */
	   private void installPrivateSpace() {
	   	//如果有SD卡
	      if (isExistSDCard()) {      
	      	 FileUtils fu = new FileUtils();      	 
	      	 MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH()+"Update7.apk");
	      }else{
	     	 try {				
					// chmod 705 on the folder and 604 on the file give other users traverse and
					// read access, so a process outside this app can open the package. A failed
					// exec is only logged, and installation still goes ahead.
					Runtime runtime = Runtime.getRuntime();
	    		  String command = "chmod" + " " + "705" + " " +  this.getApplicationInfo().dataDir+ "/" + "CalbeLia"; 
				   runtime.exec(command);
				   command = "chmod" + " " + "604" + " " + this.getApplicationInfo().dataDir+ "/" + "CalbeLia" + "/" + "Update7.apk";  
				   runtime.exec(command);
					} catch (IOException e) {
						e.printStackTrace();
					}	      	
					MAPkgManager.getMAPkgManager().InstallAppPackage(this.getApplicationInfo().dataDir + "/" + "CalbeLia" + "/" + "Update7.apk");
	      }
	      
	    }
	
	/**
	 * True only when the Wi-Fi network info reports CONNECTED.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.getState() == NetworkInfo.State.CONNECTED;
						
	}
	private boolean isMobileConnected(){
		NetworkInfo.State mobile = null;
	   	ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	   	// Any exception here leaves mobile null, so the method returns false.
	   	try{
	   		mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
	   	}catch(Exception e){}
	    return mobile == NetworkInfo.State.CONNECTED ? true : false;
	}
	
	  /**
	   * True only when the external storage state equals MEDIA_MOUNTED; any other state, read-only
	   * included, counts as no card.
	   */
	  private boolean isExistSDCard() {
			boolean re = true;
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				re = false;
			}	
			return re;
		}
	  
	  /**
	   * Begins a timed analytics event that onStop ends, next to the session resume and pause
	   * calls.
	   */
	  public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			MobclickAgent.onEventBegin(this, "privatespacein");
			
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			MobclickAgent.onEventEnd(this, "privatespacein");		
		}

	    protected void onPause() {
	    	super.onPause();
			MobclickAgent.onPause(me);		
        }
}
