/*
 * Offers to download and install a companion APK. A button opens a confirmation dialog. Accepting
 * it sets up an ongoing notification, starts a background thread that streams the file to the
 * FileUtils path, and finishes the activity. The thread reports to the handler with message codes
 * 0 (start), 1 (timer tick each second), 2 (done) and -1 (failure). The handler redraws the
 * notification's progress bar and, on completion, removes it and calls installFindback. The byte
 * counters and notification objects are shared between the download thread and the handler, and
 * doupdateforsecret offers a second route that fetches the same file through an async task.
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

public class MSFindbackIn extends Activity{
	/**
	 * Alias of this activity, set first in onCreate and used by listeners and the async task as a
	 * Context.
	 */
	private MSFindbackIn me;
	private Button findBtn;
	private Dialog dialog;
	private View dialogView;
	private Button permit;
	private Button cancel;
	private TextView textcontent;
	private NotificationManager mNotificationManager;
	/**
	 * Passed unchanged as the second task parameter by doupdateforsecret; nothing here reassigns
	 * it.
	 */
	private String strUrlPkg = "0";
	private Notification mNotification;
	private RemoteViews contentView;
	private String filename;
	/**
	 * Bytes written so far and the server-reported total; both are written by the download thread
	 * and read by the handler to compute the percentage.
	 */
	long downLoadFileSize;
	long fileSize;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_findback_in);
		me = this;
		findBtn = (Button)findViewById(R.id.ms_findback_btn);

	    // Each tap logs analytics event 17001 before showing the confirmation dialog.
	    findBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(me, "17001");//umeng统计：手机防盗归还
	        onMSFindbackIn_dialog();
		}
	});
		
	}

	public void onBtnBack(View view){
		me.finish();
	}
	
	/**
	 * Installs from the FileUtils path when external storage is mounted. Otherwise it sets the
	 * CalbeLia folder under the app data directory to 705 and the APK in it to 604, so a process
	 * running as another user can traverse the folder and read the file, then installs from there.
	 * A failure to launch chmod is only logged.
	 */
	private void installFindback(){
		if(isExistSDCard()){
	        FileUtils fu = new FileUtils();
			MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "MAFindBack.apk");	        
		}
		else{
			try {
				Runtime runtime = Runtime.getRuntime();
				String command = "chmod 705 " + me.getApplicationInfo().dataDir + "/CalbeLia";
				runtime.exec(command);
				command = "chmod 604 "+ me.getApplicationInfo().dataDir + "/CalbeLia/MAFindBack.apk";
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
		    MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/CalbeLia/MAFindBack.apk");
		}
	}
	
	/**
	 * Builds the download notification with a custom RemoteViews layout showing the title string,
	 * the current time as HH:mm and an icon, and a tap on it opens MainActivity. It only prepares
	 * mNotification and contentView; the handler posts them under id 8.
	 */
	private void setUpNotification() {
		int icon = R.drawable.ms_download_notify; // icon from resources
		CharSequence tickerText = me.getResources().getString(R.string.ms_download_findback_start); // ticker-text
		mNotification = new Notification(icon, tickerText,System.currentTimeMillis());

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		contentView = new RemoteViews(MASafeGuard.getInstance().getPackageName(), R.layout.download_notification_layout);
		
		mNotification.contentView = contentView;
		
		Intent intent = new Intent(this,MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(MASafeGuard.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mNotification.contentIntent = contentIntent;

		String strTitle = getResources().getString(R.string.ms_sliding_item_findback);
		contentView.setTextViewText(R.id.appName, strTitle);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");     
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		contentView.setTextViewText(R.id.apptime, str);
		contentView.setImageViewResource(R.id.imageView, R.drawable.ms_downloadicon_findback);
	}
	
	/**
	 * Streams url into path plus MAFindBack.apk through a 1 KB buffer, counting bytes in
	 * downLoadFileSize. A missing or non-positive Content-Length throws before the file is opened,
	 * so fileSize is above zero whenever the handler divides by it. Message 0 is posted before the
	 * loop. A timer posts message 1 at once and then every 1000 ms, and message 2 is posted only
	 * when the stream reports end of data.
	 */
	public void downFile(final String url,final String path) throws Exception{ 
		filename="MAFindBack.apk";
		URL myURL = new URL(url); 
        URLConnection conn = myURL.openConnection(); 
        conn.connect(); 
        InputStream is = conn.getInputStream(); 
        fileSize = conn.getContentLength();//根据响应获取文件大小 
        if (fileSize <= 0) throw new RuntimeException("cannot get filesize"); 
        if (is == null) throw new RuntimeException("stream is null"); 
        FileOutputStream fos = new FileOutputStream(path+filename);
        byte buf[] = new byte[1024]; 
        downLoadFileSize = 0; 
        sendMsg(0);
        Timer timer = new Timer(); 
        TimerTask task = new TimerTask(){ 
            @Override 
            public void run() { 
                    // 更新界面上的进度信息 
                    sendMsg(1);
            } 
        }; 
        timer.schedule(task,0,1000);
        try {
        do { 
                int numread = is.read(buf); 
                if (numread == -1) 
                { 
                        break; 
                } 
                fos.write(buf, 0, numread); 
                downLoadFileSize += numread; 
        } while (true); 
        sendMsg(2);
        } finally {
        if (timer != null)  { 
                timer.cancel(); 
        }  
        }
        // Close errors are swallowed; by this point the completion message has already been sent.
        try { 
                is.close(); 
                fos.close(); 
        } catch (Exception ex) { 
        } 
	}

	/**
	 * Runs downFile off the main thread. Any exception, including the RuntimeExceptions for a
	 * missing size or stream, becomes a -1 message carrying the failure text under the key error.
	 */
	public class DownloadThread extends Thread{
		@Override
		public void run(){
				super.run();
			    FileUtils fu = new FileUtils();
				try {
					downFile("http://client.example/down/MAFindBack.apk",fu.getSDPATH());
				} catch (Exception e) {
					// no network or server down: the handler's error case shows it
					Message msg = handler.obtainMessage(-1);
					msg.getData().putString("error", getString(R.string.ms_download_findback_fail));
					handler.sendMessage(msg);
				}
		}
	}
	
	/**
	 * Posts a bare message whose what field is the flag, so it can be called from the download and
	 * timer threads alike.
	 */
	private void sendMsg(int flag) { 
		Message msg = new Message(); 
		msg.what = flag; 
		handler.sendMessage(msg); 
	}
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and its
	 * UI updates run there rather than on the download or timer threads.
	 */
	private Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg){ 
			 if(!Thread.currentThread().isInterrupted()){ 
			 	String error;
			 	switch(msg.what){
			 		case -1:
			 			error = msg.getData().getString("error");
			 			Toast.makeText(MSFindbackIn.this, error, Toast.LENGTH_SHORT).show();
			 			break;
			 		// Completion shows 100% briefly, then removes notification 8 and starts
			 		// installation.
			 		case 2:
			 			 contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_findback_updating_percent)+"  100%");
			 			 contentView.setProgressBar(R.id.progress,100 ,100 , false);
						mNotificationManager.notify(8, mNotification);
						
			 			Toast.makeText(MSFindbackIn.this, getResources().getString(R.string.ms_download_findback_over), 1000).show();
			 			mNotificationManager.cancel(8);
			 			installFindback();
			 			break;
			    	// Start and tick messages compute the percentage in long arithmetic before the
			    	// int cast. For example, 300000 of 1200000 bytes gives 30000000 / 1200000 =
			    	// 25, so the label reads 25% and the bar sits at 25 of 100. Each notify reuses
			    	// id 8, so it replaces the previous state.
			    	case 0:
			    	case 1:
			    		 contentView.setTextViewText(R.id.fileName, me.getResources().getString(R.string.ms_start_findback_updating_percent)+"  "+(int)((downLoadFileSize*100)/fileSize) +"%");                  
			    		 contentView.setProgressBar(R.id.progress, 100, (int)(downLoadFileSize*100/fileSize), false);      
					    
						mNotificationManager.notify(8, mNotification);
			    		break;
			 	}
			 } 
			 // super.handleMessage runs whether or not the interrupted check passed.
			 super.handleMessage(msg); 
		} 
	}; 
	
	/**
	 * Shows a two-button confirmation dialog. Either button dismisses it and finishes the
	 * activity, and only the permit button starts any work.
	 */
	private void onMSFindbackIn_dialog(){	    
	    dialog = new Dialog(this,R.style.dialog);
		dialogView = LayoutInflater.from(this).inflate(R.layout.ms_private_space_dialog, null);
		dialog.setContentView(dialogView);
		permit = (Button) dialogView.findViewById(R.id.permitButton);
		cancel = (Button) dialogView.findViewById(R.id.cancelButton);
		textcontent =  (TextView) dialogView.findViewById(R.id.contentView11);
		textcontent.setText(R.string.ms_download_findback_content);
	    permit.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v){

	    	    // The manager and notification must exist before the thread starts, because the
	    	    // first message the thread sends makes the handler use both.
	    	    mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

				setUpNotification();
				new DownloadThread().start();
	        dialog.dismiss();
			// The thread keeps running after finish, so the download continues in the background.
			me.finish();
	      }
	    });
	    cancel.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v)
	      {
	        dialog.dismiss();
			me.finish();
	      }
	    });
	    dialog.show();
    }
	
	/**
	 * Packs this activity and strUrlPkg into the parameter array for the async task and executes
	 * it.
	 */
	protected void doupdateforsecret()
    {

        taskDoPkgUpdateFindback task = new taskDoPkgUpdateFindback();

        Object[] params = new Object[2];
        params[0] = me;
        params[1] = strUrlPkg;
        
        task.execute(params);
    }
	
    /**
     * Alternative download path that goes through HttpDownloader and the MSNotification helpers
     * instead of the handler above.
     */
    private class taskDoPkgUpdateFindback extends UIDoAsyncTaskOnBackground
    {
        @Override
        public void doAfterTask(Object result) {

           // Installs only when doTask returned success, compared ignoring case; the install
           // location follows the same mounted-storage rule as installFindback.
           if(((String)result).compareToIgnoreCase("success") == 0){
   	        if(isExistSDCard()){
 		        FileUtils fu = new FileUtils();
 				MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH() + "CalbeLia/MAFindBack.apk");	        
   		    }
   		    else{
   		    	try {
					Runtime runtime = Runtime.getRuntime();
					String command = "chmod 705 " + me.getApplicationInfo().dataDir + "/CalbeLia";
					runtime.exec(command);
					command = "chmod 604 "+ me.getApplicationInfo().dataDir + "/CalbeLia/MAFindBack.apk";
					runtime.exec(command);
				} catch (IOException e) {
				}
   		        MAPkgManager.getMAPkgManager().InstallAppPackage(me.getApplicationInfo().dataDir + "/CalbeLia/MAFindBack.apk");
   		    }
           }
        }
 
        @Override
        public void doBeforeTask() {
        	 
        	// With neither mobile data nor Wi-Fi connected, only a toast is shown; otherwise a
        	// start notification is posted.
        	if(isMobileConnected() == false && isWifiConnected() == false){
        		Toast.makeText(me, getResources().getString(R.string.ms_floatopen),Toast.LENGTH_LONG).show();
        	}
        	else{
        		MSNotification.getNotificationMng(me).notifyStartUpdateFindback();
        	}
        }
 
        @Override
        public void doProgressUpdate(Object... values)
        {
 
        }
 
        @Override
        public void doBeforeCanceled()
        {
 
        }
 
        @Override
        public Object doTask(Object... params)
        {
	         HttpDownloader downloader = new HttpDownloader();
	         // The result stays error unless downFile returns 0; an IOException is swallowed and
	         // also yields error.
	         String s = "error";
	         try{
	             int re = downloader.downFile("http://client.example/down/MAFindBack.apk", "CalbeLia/", "MAFindBack.apk");
	             if (re == 0){
	        		 MSNotification.getNotificationMng(me).notifyEndUpdateFindback();
	        		 MSNotification.getNotificationMng(me).notifyRemoveFindback();
	        		 s = "success";
	        	 }
	        	 else{
	    		     MSNotification.getNotificationMng(me).notifyUpdateErrorFindback();
	    		     MSNotification.getNotificationMng(me).notifyRemoveFindback(); 
	    		     s = "error";
	        	 }
	         }
	         catch(IOException e){}

	         return s;
        }
    }
	
    /**
     * True only when the Wi-Fi network state is CONNECTED.
     */
    private boolean isWifiConnected(){
    	ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	     if (wifi == NetworkInfo.State.CONNECTED){
	    	 return true;
	      }
	     return false;
    }
    
    private boolean isMobileConnected(){
	     //检查数据网络是否打开
	     ConnectivityManager systemService = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo.State wifi = null;   
	     // If the mobile network lookup throws, the state stays null and the method reports false.
	     try{
	          wifi = systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	     }
	     catch(Exception e){}
	     if (wifi == NetworkInfo.State.CONNECTED){
	    	 return true;
	      }
	     return false;
	   }
    
	    
    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    private boolean isExistSDCard() {
    	boolean re = true;
    	if(Environment.getExternalStorageState().equals(
    			Environment.MEDIA_MOUNTED)) {
    		re = true;
    	} else {
    		re = false;
    	 }
    	return re;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The page event begun here is ended in onStop, and the analytics onResume call pairs with
		// the one in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "findbackin");//统计页面
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this,"findbackin");//统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
