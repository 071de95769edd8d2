/*
 * Runs as a background service that, when root is reported available, starts a worker thread which
 * periodically runs "dumpsys notification" through SUDO and parses the output into maps holding a
 * package name, a notification id and ticker text. Notifications from packages on the BanPkgBLL
 * list are cancelled through ma.interuptNotificationAds, and each cancel appends a timestamped,
 * labelled entry to MySharedPerferences. Packages on the ApInterceptBLL list instead raise a
 * single prompt notification. After a first pass over the initial snapshot, the thread compares
 * each new snapshot with the previous one every 5 seconds until onDestroy clears running. The
 * patterns, formatter and list fields are shared between the worker and SuDo, so the patterns must
 * be compiled before the first SuDo call.
 */
package com.calbelia.safeguard.adclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APService extends Service
{
	private NotificationManager nm;
	private MADoFuncAsSettings ma;
	
	private PackageManager pm;
	private List<Map<String, String>> list1;
	private List<Map<String, String>> list2;
	private List<String> nameList;
	private List<String> nameList2;
	private List<String> banList;
	private List<String> banList2;

	private String str;
	private String part;
	private Map<String, String> map;
	private List<Map<String, String>> list;
	
	private Pattern pattern;
	private Pattern pattern2;
	private Pattern pattern3;
	private Matcher matcher;
	private Matcher matcher2;
	private Matcher matcher3;
	private int iend;
	private int istart;
	private int lineEnd;
	private int lineStart;
	private ApInterceptBLL abll;
	private BanPkgBLL bbll;
	private String pkgname1;
	private String pkgname2;
	private String currentPkgName;
	private String scannedPkgName;
	private String notifId;
	private String txt1;
	private String txt2;
	private String secondNotifId;
	
	private SimpleDateFormat formatter;
	private String lastdate;
	private Date date;
	private String label;

	
	private MySharedPerferences mshared;
	/**
	 * Resolved once when the class is loaded, so MASafeGuard.getInstance() must already return a
	 * context with resources at that point.
	 */
	static final String BAN_STATE=MASafeGuard.getInstance().getResources().getString(R.string.ms_avm_permission_notallow);

	/**
	 * Set true in onCreate and cleared in onDestroy; the worker checks it only at the top of each
	 * polling pass, so it stops after finishing its current pass.
	 */
	private boolean running;
	
	private String TAG = "ttt";
	private int loopCount = 0;
	
	@Override
	public IBinder onBind(Intent intent){return null;}

	@Override
	public void onCreate(){
		super.onCreate();
		running = true;
		pm = getPackageManager();
		ma=MADoFuncAsSettings.getInstance(this);
		nm=(NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		abll=new ApInterceptBLL(this);
		bbll=new BanPkgBLL(this);
		mshared=MySharedPerferences.GetInstance();		
		// Without root the method returns before the worker is created, so the service stays alive
		// but does nothing.
		if(mshared.getIsRoot()){
			Log.e("错误！！！！", "有root权限");
		}else{
			Log.e("错误！！！！", "没有root权限");
			return;
		}
		
		Thread th =new Thread(new Runnable(){
			@Override
			public void run() {
				nameList=abll.queryAllpkgname();
				banList=bbll.queryAllpkgname();
				
				formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				
				// Each pattern takes the key and everything up to the next whitespace; SuDo strips
				// the key by length, 4 for "pkg=", 3 for "id=" and 11 for "tickerText=".
				pattern=Pattern.compile("pkg=[^\\s]+");
				pattern2=Pattern.compile("id=[^\\s]+");
				pattern3=Pattern.compile("tickerText=[^\\s]+");
				
				// The SUDO session is opened before the first SuDo call, because SuDo sends its
				// command through that same instance.
				SUDO.getInstance().openSUDO();
				Log.e("错误！！！！", "aaaaaaaaa");
				
				// On devices whose Build.MODEL starts with "MI", the thread ends here and no
				// scanning or blocking takes place.
				if(Build.MODEL.startsWith("MI"))
				{
					Log.e("android.os.Build.MODEL", ""+Build.MODEL);
					return;
				}
				
				list1 = SuDo();
				try {
					// First pass over the initial snapshot: every entry whose package is on the
					// ban list is cancelled, logged and removed from list1. A
					// NameNotFoundException from the label lookup ends the whole pass at the catch
					// below.
					for (int i = 0; i < list1.size(); i++) {
						currentPkgName=list1.get(i).get("pkgname");
						notifId=list1.get(i).get("notifiID");
						
						for(int j=0;j<banList.size();j++)
						{
							if(currentPkgName.equals(banList.get(j)))
							{
								// The id parsed from dumpsys is passed with a "0x" prefix added.
								ma.interuptNotificationAds(currentPkgName, "0x"+notifId);
								list1.remove(i);

								long lt = new Date().getTime(); 
					 			date = new Date(lt);
					 			lastdate = formatter.format(date);
					 			
		 	         			label = pm.getApplicationInfo(currentPkgName, 0).loadLabel(pm).toString();
								mshared.setIntercept_record(
										currentPkgName+":"
										+ lastdate 
										+ getResources().getString(R.string.ms_ad_notify_block)
										+"'"+ label + "'"
										+ getResources().getString(R.string.ms_ad_notify_block_msg));
								
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				

				// Second pass: the first entry whose package is on the intercept list raises the
				// prompt, and setting i to list1.size() then ends the outer loop as well.
				int i,j;
				for(i=0;i<list1.size();i++)
				{
					scannedPkgName=list1.get(i).get("pkgname");
					for(j=0;j<nameList.size();j++)
					{
						if(scannedPkgName.equals(nameList.get(j)))
						{
							//直接发出通知
							String text = getResources().getString(R.string.ma_ad_mayhava_notifyad_click);
							// A fixed id of 123 is used, so a later prompt replaces the one
							// already shown instead of stacking. FLAG_AUTO_CANCEL removes it when
							// it is tapped.
							final Notification n = new Notification(R.drawable.ic_launcher, text, 0L);   
							Intent 	intent = new Intent(APService.this,Notification_interface.class);		
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
							n.setLatestEventInfo(APService.this, getResources().getString(R.string.ma_ad_mayhava_notifyad_click), "", PendingIntent.getActivity(APService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));    
							n.flags |= Notification.FLAG_AUTO_CANCEL;   
							nm.notify(123, n); 
								
							// Once a prompt has been shown the first-pass scan stops and the
							// polling loop below starts.
							i = list1.size();
							break;
						}
					}
				}
				
				// Both lists are reloaded from the database on each pass, so edits to them take
				// effect by the next scan.
				while (running){
					loopCount++;
					int n;
					
					list2 = SuDo();
					banList2=bbll.queryAllpkgname();
					nameList2 = abll.queryAllpkgname();
					try {
						for (n = 0; n < list2.size(); n++) {
							// Map equality compares every key, so an entry counts as already seen
							// only when its package, id and text all match an entry in the
							// previous snapshot. New entries may be cancelled or prompted; entries
							// already seen can only be cancelled.
							if(!list1.contains(list2.get(n)))
							{
								pkgname2 = list2.get(n).get("pkgname");
								secondNotifId = list2.get(n).get("notifiID");
								txt2 = list2.get(n).get("text");
								if(banList2.contains(pkgname2))
								{
									ma.interuptNotificationAds(pkgname2, "0x"+secondNotifId);
					 				list2.remove(n);
				 					// The removal shifts later entries down by one, so the index
				 					// is stepped back to avoid skipping the next entry.
				 					n--;
				 						
				 					long lt = new Date().getTime(); 
						 			date = new Date(lt);
						 			lastdate = formatter.format(date);
						 						
			 	         			label = pm.getApplicationInfo(pkgname2, 0).loadLabel(pm).toString();
									mshared.setIntercept_record(
									pkgname2+":"
										+ lastdate 
										+ getResources().getString(R.string.ms_ad_notify_block)
										+"'"+ label + "'"
										+ getResources().getString(R.string.ms_ad_notify_block_msg));
									
				 				}
								else if(nameList2.contains(pkgname2))
								{
									//直接发出通知
									String text =getResources().getString(R.string.ma_ad_mayhava_notifyad_click);
									final Notification n2 = new Notification(R.drawable.ic_launcher, text, 0L);   
									Intent 	intent = new Intent(APService.this,Notification_interface.class);		
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
									n2.setLatestEventInfo(APService.this, getResources().getString(R.string.ma_ad_mayhava_notifyad_click), "", PendingIntent.getActivity(APService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));    
									n2.flags |= Notification.FLAG_AUTO_CANCEL;    
									nm.notify(123, n2); 
				 				}
							}
							else
							{
								pkgname2 = list2.get(n).get("pkgname");
								secondNotifId = list2.get(n).get("notifiID");
								txt2 = list2.get(n).get("text");
								if(banList2.contains(pkgname2))
								{
									ma.interuptNotificationAds(pkgname2, "0x"+secondNotifId);
					 				list2.remove(n);
				 					n--;
				 						
				 					long lt = new Date().getTime(); 
						 			date = new Date(lt);
						 			lastdate = formatter.format(date);
						 						
			 	         			label = pm.getApplicationInfo(pkgname2, 0).loadLabel(pm).toString();
									mshared.setIntercept_record(
										pkgname2+":"
										+ lastdate 
										+ getResources().getString(R.string.ms_ad_notify_block)
										+"'"+ label + "'"
										+ getResources().getString(R.string.ms_ad_notify_block_msg));
								}
							}
						}
						// The current snapshot, minus cancelled entries, becomes the baseline for
						// the next comparison.
						list1=list2;
						// Any exception thrown above skips both the baseline update and this 5000
						// ms sleep, so the next pass starts at once against the old baseline.
						Thread.sleep(5000);
					} 
					catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		th.start();
	}

	@Override
	public void onStart(Intent intent, int startId){super.onStart(intent, startId);}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	super.onStartCommand(intent, flags, startId);
    	// START_REDELIVER_INTENT asks the system to restart the service after it is killed and
    	// redeliver the last intent.
    	return Service.START_REDELIVER_INTENT;
    }
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		running = false;
	}
	/**
	 * Builds one map per notification: a "NotificationRecord" line fills pkgname and notifiID, and
	 * the next "tickerText" line adds txt and closes the map. Empty output gives an empty list.
	 */
	public List<Map<String, String>> SuDo()
	{
		SUDO.getInstance().sudo("dumpsys notification");
		str = SUDO.getInstance().getSudoResult();
		
		list = new ArrayList<Map<String,String>>();
		map=new HashMap<String, String>();
		
		lineEnd = 0;
        lineStart = 0;
        if(!str.equals(""))
        {
			// Each pass cuts out the text between two newlines. The loop ends when indexOf returns
			// -1, so any text after the last newline is never parsed.
			while (lineStart < (lineEnd = str.indexOf("\n", lineStart + 1))) 
			{
				// The first line starts at index 0, so lineStart is moved to -1 to make the
				// substring below start at 0 instead of 1.
				if(lineStart==0)
					lineStart=-1;// 得到一行字符串
				part = str.substring(lineStart+1, lineEnd).trim();
				lineStart = lineEnd;// lineStart移动到下个"\n"位置
				
				matcher=pattern.matcher(part);
				matcher2=pattern2.matcher(part);
				matcher3=pattern3.matcher(part);
				
				// A record without a following tickerText line is never added; the next record
				// line then overwrites its values in the same map.
				if(part.startsWith("NotificationRecord"))
				{
					if(matcher.find())
					{
						// For example "pkg=com.example.app" yields "com.example.app".
						map.put("pkgname", matcher.group().substring(4));// 保存PkgName
					}
					else
						map.put("pkgname", "");
					if(matcher2.find())
					{
						map.put("notifiID", matcher2.group().substring(3));// 保存通知ID
					}
					else
						map.put("notifiID", "");
				}
				else if(part.startsWith("tickerText"))
				{
					if(matcher3.find())
					{
						map.put("txt", matcher3.group().substring(11));// 保存通知内容
						// An entry equal to one already collected is dropped, but a fresh map is
						// started either way so the next record begins empty.
						if(!list.contains(map))
						{
							list.add(map);
							map=new HashMap<String, String>();
						}
						else
						{
							map=new HashMap<String, String>();
						}
					}
					else
					{
						map.put("txt", "");
						if(!list.contains(map))
						{
							list.add(map);
							map=new HashMap<String, String>();
						}
						else
						{
							map=new HashMap<String, String>();
						}
					}
				}
			}
        }
		return list;
	}
}
