/*
 * Presents the app's settings screen: four on/off rows save flags through
 * AntiharassmentPreferences and swap each row's switch drawable, an area row stores an index into
 * the ms_area_list array, and two update rows start version or market downloads. onCreate binds
 * the views, registers the activity as the MAVersionManager listener and paints the stored state.
 * The version manager then calls back into onNewVersionValid, findDownloadPercent and
 * onDownloadFinished, which share the update dialog fields and a progress notification with id 0.
 * The market row runs taskDoPkgUpdateAndroidMarket, whose background step fetches an apk and whose
 * finishing step hands it to MAPkgManager for install.
 */
package calbelia.safeguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.mavermgr.outside.MAVersionMgrListener;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.antivirus.AntivirusPreferences;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.HttpDownloader;
import calbelia.safeguard.common.MAActivityTransparentUpdate;
import calbelia.safeguard.common.MAUpdateManager;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.NetUtils;
import calbelia.safeguard.speedup.MAPkgManager;
import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;

/**
 * One instance handles clicks for every settings row and also receives the version-manager
 * callbacks, so the UI and the update flow share its fields.
 */
public class MSSettingActivity extends Activity implements OnClickListener,MAVersionMgrListener{
	
	private ImageView back;
	private Dialog list_dialog;
	private Button list_cancle_dialog_btn;
	private TextView list_dialog_title;
	private ListView listView1;
	private View listdialogview;
	private MS_TR_MySharedpreference shared;
	/**
	 * onClick matches the clicked view by identity against these fields, so each must be bound in
	 * findViewById before setOnclickListener registers it.
	 */
	private RelativeLayout ms_show_notify_item,ms_auto_startup_item,ms_show_area_item,ms_permission_item,ms_update_item,ms_update_item_android,ms_incall_end_item;
	private Button ms_show_notify_btn,ms_auto_startup_btn,ms_incall_end_btn,ms_permission_btn;
	private TextView area_tv;
	/**
	 * The stored area mode is used directly as an index into this array, so it must stay within 0
	 * to length-1.
	 */
	private String[] area;
	private Context context;
	/**
	 * The worker thread in checkNewVersion posts this code to mHandler so that the "current
	 * version is new" toast is shown on the main thread.
	 */
	private static final int TOAST_SHOW =17;
	private Resources res;
	private Dialog updateDialog;
	private View updateDialogView;
	private LinearLayout mWhasNew,mUpdateLlayout;
	private Button btnAgree;
	private Button btnNotAgree;
	private Button btnUseNow;
	private TextView textTitle;
	private TextView textContent;
	private RemoteViews contentView;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private String strUrlPkg="0";
	/**
	 * The handler is created when the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread; it reacts only to TOAST_SHOW and ignores every other code, and the
	 * duration 1 equals Toast.LENGTH_LONG.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TOAST_SHOW) {
				Toast.makeText(MSSettingActivity.this, 
						MSSettingActivity.this.getResources().getString(
								R.string.ms_current_version_is_new), 1).show();
			}
			
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_setting_layout);  
		context=MSSettingActivity.this;
		res=context.getResources();
		area=res.getStringArray(R.array.ms_area_list);
		// Must run before initSwitch and setItemText, which dereference the view fields it
		// assigns.
		findViewById();
		// Without this registration, the results of checkNewVersion and doDownload would never
		// reach this activity's callbacks.
		MAVersionManager.getInstance().setListener(this);
		initSwitch(AntiharassmentPreferences.getIsShowMSNotification(), ms_show_notify_btn);
		initSwitch(AntiharassmentPreferences.getIsAutoStartup(), ms_auto_startup_btn);
		initSwitch(AntiharassmentPreferences.getIsPermissionOn(), ms_permission_btn);
		initSwitch(AntiharassmentPreferences.getIsShowCallEnd(), ms_incall_end_btn);
		// The label comes from the stored index, e.g. a stored mode of 2 shows area[2].
		setItemText(area_tv, area, AntiharassmentPreferences.getShowAreaMode());
		setOnclickListener();
	}
	private void setOnclickListener() {
		ms_show_notify_item.setOnClickListener(this);
		back.setOnClickListener(this);
		ms_show_area_item.setOnClickListener(this);
		ms_auto_startup_item.setOnClickListener(this);
		ms_permission_item.setOnClickListener(this);
		ms_update_item.setOnClickListener(this);
		ms_incall_end_item.setOnClickListener(this);
		ms_update_item_android.setOnClickListener(this);
	}
	/**
	 * This no-argument overload shares its name with Activity.findViewById; the call in onCreate
	 * resolves here, while each one-argument call inside reaches the Activity method.
	 */
	private void findViewById() {
		back=(ImageView) findViewById(R.id.im_title_left);
		ms_show_notify_item=(RelativeLayout) findViewById(R.id.ms_show_notify_item);
		ms_show_notify_btn=(Button) findViewById(R.id.ms_show_notify_btn);
		ms_auto_startup_item=(RelativeLayout) findViewById(R.id.ms_auto_startup_item);
		ms_auto_startup_btn=(Button) findViewById(R.id.ms_auto_startup_btn);
		ms_show_area_item=(RelativeLayout) findViewById(R.id.ms_show_area_item);
		area_tv=(TextView) findViewById(R.id.area_tv);
		ms_permission_item=(RelativeLayout) findViewById(R.id.ms_permission_item);
		ms_permission_btn=(Button) findViewById(R.id.ms_permission_btn);
		ms_update_item=(RelativeLayout) findViewById(R.id.ms_update_item);
		ms_update_item_android=(RelativeLayout) findViewById(R.id.ms_update_item_android);
		ms_incall_end_item=(RelativeLayout) findViewById(R.id.ms_incall_end_item);
		ms_incall_end_btn=(Button) findViewById(R.id.ms_incall_end_btn);
	}
	
	/**
	 * Uses the same open/close drawable pair as onClick, so the initial look matches what a toggle
	 * would draw.
	 */
	private void initSwitch(boolean b,Button bt){
		if (b) {
			bt.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
		} else {
			bt.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
		}
	}
	
	/**
	 * Builds a new notification with a custom RemoteViews layout whose tap opens MainActivity;
	 * request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and refresh the same
	 * pending intent.
	 */
	private void setUpNotification(){
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);  
		mNotification = new Notification(R.drawable.ms_download_notify, 
				getResources().getString(R.string.ms_start_update), System.currentTimeMillis());  
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;  
		mNotification.flags = Notification.FLAG_NO_CLEAR; 
		
		contentView = new RemoteViews(MASafeGuard.getInstance().getPackageName(), R.layout.download_notification_layout);  
		mNotification.contentView = contentView;  
		
		Intent intent = new Intent(this, MainActivity.class);  
		PendingIntent contentIntent = PendingIntent.getActivity(MASafeGuard.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		mNotification.contentIntent = contentIntent;
	}

	
	@Override
	public void onClick(View v) {
		// Each toggle reads the stored flag, writes its opposite and then redraws the button, so
		// the preference, not the drawable, holds the state.
		if (v == ms_show_notify_item) {
			if (AntiharassmentPreferences.getIsShowMSNotification()) {
				AntiharassmentPreferences.setIsShowMSNotification(false);
				// The notification is also shown or hidden at once, rather than waiting for the
				// next time MSNotification is consulted.
				MSNotification.getInstance().showMSNotification(false, 0);
				ms_show_notify_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			} else {
				AntiharassmentPreferences.setIsShowMSNotification(true);
				MSNotification.getInstance().showMSNotification(true, 0);
				ms_show_notify_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
		
		} else if (v == ms_auto_startup_item) {
			if (AntiharassmentPreferences.getIsAutoStartup()) {
				AntiharassmentPreferences.setIsAutoStartup(false);
				ms_auto_startup_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			} else {
				AntiharassmentPreferences.setIsAutoStartup(true);
				ms_auto_startup_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
		
		} else if (v == ms_permission_item) {
			if (AntiharassmentPreferences.getIsPermissionOn()) {
				// The manager is switched before the flag is saved, so if setEnable throws,
				// neither the preference nor the button changes.
				ManagerCreator.getManager(PermissionManager.class).setEnable(
						false);
				AntiharassmentPreferences.setIsPermissionOn(false);
				ms_permission_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			} else {
				ManagerCreator.getManager(PermissionManager.class).setEnable(
						true);
				AntiharassmentPreferences.setIsPermissionOn(true);
				ms_permission_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
			
		} else if (v == ms_incall_end_item) {
			if (AntiharassmentPreferences.getIsShowCallEnd()) {
				AntiharassmentPreferences.setIsShowCallEnd(false);
				ms_incall_end_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));
			} else {
				AntiharassmentPreferences.setIsShowCallEnd(true);
				ms_incall_end_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));
			}
			
		} else if (v == back) {
			finish();
			
		} else if (v == ms_show_area_item) {
			showBlockRole_Dialog();
			
		} else if (v == ms_update_item) {	
			// Logs an analytics event and asks the version manager for a check; the answer comes
			// back through onNewVersionValid.
			MobclickAgent.onEvent(context, "10086");
			MAVersionManager.getInstance().checkNewVersion();
		} else if (v == ms_update_item_android) {
			// With the market app present, its update detail page opens; otherwise a confirmation
			// dialog offers to download it.
			if (UpdatePluManager.checkMarketInstalled()) {
				UpdatePluManager.showAppUpdateDetail();
			}else {
				final Dialog addNewNumDialog=new Dialog(MSSettingActivity.this,R.style.dialog);
				View addipview=LayoutInflater.from(MSSettingActivity.this).inflate(R.layout.tr_dialog_setting, null);
				addNewNumDialog.setContentView(addipview);
				TextView title = (TextView) addipview.findViewById(R.id.dialog_title);
				title.setText(R.string.ms_updating);
				EditText ipnum=(EditText) addipview.findViewById(R.id.editext);
				// The shared input-dialog layout is reused as a message box by hiding the edit
				// field and showing the text view.
				ipnum.setVisibility(View.INVISIBLE);
				TextView text = (TextView) addipview.findViewById(R.id.text);
				text.setVisibility(View.VISIBLE);
				final Button surebtn=(Button) addipview.findViewById(R.id.sure_dialog_btn);
				surebtn.setText(R.string.ms_sure);
				final Button canclebtn=(Button) addipview.findViewById(R.id.cancle_dialog_btn);
				canclebtn.setText(R.string.ms_phonetickets_dal_cancle);
				addNewNumDialog.show();
				surebtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download task is started before the dialog closes and runs on its
						// own afterwards.
						doupdateforsecret();
						addNewNumDialog.dismiss();
					}
				});
				canclebtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						addNewNumDialog.dismiss();
					}
				});
			}
		}

	}



	/**
	 * Each call builds a fresh dialog and adapter, overwriting list_dialog and listView1, which
	 * the item listener below reads.
	 */
	private void showBlockRole_Dialog(){
		shared=new MS_TR_MySharedpreference(MSSettingActivity.this);
		list_dialog=new Dialog(MSSettingActivity.this, R.style.dialog);
		listdialogview=LayoutInflater.from(MSSettingActivity.this).inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title=(TextView) listdialogview.findViewById(R.id.list_dialog_title);
		listView1=(ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn=(Button) listdialogview.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.ms_attribution_setting);

		// Loads the same array as area, so list positions match the indices stored as the area
		// mode; getView only restyles each row.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, getResources()
				.getStringArray(R.array.ms_area_list)) {  
			@Override  
			public View getView(int position, View convertView, ViewGroup parent) {  
				CheckedTextView v = (CheckedTextView) super.getView(position,  
						convertView, parent);  
				v.setTextColor(getResources().getColor(R.color.titlehui));
				v.setTextSize(20);
				return v;  
			}  
		};
		listView1.setAdapter(arrayAdapter);

		listView1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// Pre-checks the stored mode so the current choice appears selected when the dialog opens.
		listView1.setItemChecked(AntiharassmentPreferences.getShowAreaMode(), true);


		list_dialog.show();


		listView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label is refreshed by reading the preference back after storing it, so it
				// shows the saved value; e.g. tapping row 1 stores 1 and shows area[1].
				listView1.setItemChecked(position, true);
				AntiharassmentPreferences.setShowAreaMode(position);
				setItemText(area_tv, area, AntiharassmentPreferences.getShowAreaMode());
				list_dialog.dismiss();
			}
		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list_dialog.dismiss();
			}
		});
	}
	
	/**
	 * Gives the same result as showBlockRole_Dialog using a stock AlertDialog; the cancel text
	 * sits on the positive button with a null listener, which only dismisses.
	 */
	private void showBlockRoleDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.ms_attribution_setting));
		builder.setSingleChoiceItems(R.array.ms_area_list, AntiharassmentPreferences.getShowAreaMode(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AntiharassmentPreferences.setShowAreaMode(which);
				setItemText(area_tv, area, AntiharassmentPreferences.getShowAreaMode());
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
		builder.create().show();
	}
	/**
	 * The index must be within arry's bounds, otherwise Java throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setItemText(TextView tv,String[] arry,int index){
		tv.setText(arry[index]);
	}
	/**
	 * Returns silently when neither wifi nor mobile is connected; otherwise it queries on a new
	 * thread, where "0" (compared ignoring case) means no newer version and triggers the toast,
	 * and any other string is forwarded as extra "str" to MAActivityTransparentUpdate.
	 */
	private void checkNewVersion() {
		if(!(NetUtils.isWifiConnected())&&!(NetUtils.isMobileConnected())){
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				String str = MAUpdateManager.getMAUpdateManager(MSSettingActivity.this)
				.checkNewVersionCode();
				if (str.compareToIgnoreCase("0") != 0) {
					Intent intent = new Intent();
					intent.putExtra("str", str);
					intent.setClass(MSSettingActivity.this, MAActivityTransparentUpdate.class);
					startActivity(intent);
				} else {
					Message message = new Message();
					message.what = TOAST_SHOW;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Starts the task with the context and strUrlPkg as parameters.
	 */
	protected void doupdateforsecret() {
		taskDoPkgUpdateAndroidMarket uitask=new taskDoPkgUpdateAndroidMarket();
		uitask.execute(context,strUrlPkg);
		
	}
	
	/**
	 * doTask returns the string "success" or "error", and doAfterTask reads that string to decide
	 * whether to install.
	 */
	private class taskDoPkgUpdateAndroidMarket extends UIDoAsyncTaskOnBackground{

		@Override
		public Object doTask(Object... params) {
			HttpDownloader dp=new HttpDownloader();
			String s;
			try {
				String pach=UpdatePluManager.getMarketPhoDownLoadPach();
				// A return of 0 counts as success and anything else as failure; in both cases the
				// removal notification follows the end or error notification.
				int re=dp.downFile(pach, "CalbeLia/", "Anzhuo.apk");
				if(re==0){
					s="success";
					MSNotification.getNotificationMng(context).notifyEndUpdateAndroidMarket();
					MSNotification.getNotificationMng(context).notifyRemoveAndroidMarket();
				}else {
					s="error";
					MSNotification.getNotificationMng(context).notifyUpdateErrorAndroidMarket();
					MSNotification.getNotificationMng(context).notifyRemoveAndroidMarket();
				}
			} catch (IOException e) {
				s="error";
				e.printStackTrace();
				// no network or server down: the download failed
				MSNotification.getNotificationMng(context).notifyUpdateErrorAndroidMarket();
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
		public void doAfterTask(Object result) {
			String re=(String)result;
			// Only "success" leads to an install; "error" ends the flow here.
			if(re.compareToIgnoreCase("success")==0){
				// With mounted external storage, the apk is installed from the SD path; otherwise
				// it sits in the app's private data directory.
				if(MSSettingActivity.this.isExistSDCard()){//判断是否有SD卡
					FileUtils fu=new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(fu.getSDPATH()+"CalbeLia/Anzhuo.apk");
				}else{
					Runtime runtime = Runtime.getRuntime();
					try {
						// The directory gets 705 and the apk 604 so that users other than the
						// owner can enter the folder and read the file before InstallAppPackage
						// receives the path.
						String command="chmod 705 "+context.getApplicationInfo().dataDir+"/CalbeLia";
						runtime.exec(command);
						String command2="chmod 604 "+context.getApplicationInfo().dataDir+"/CalbeLia/Anzhuo.apk";
						runtime.exec(command2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(context.getApplicationInfo().dataDir+"/CalbeLia/Anzhuo.apk");
				}
			}
		}

		@Override
		public void doBeforeTask() {
			// The offline case only shows a toast; the task is not cancelled here.
			if(!MSSettingActivity.this.isMobileConnected()&&!MSSettingActivity.this.isWifiConnected()){
				Toast.makeText(context, 
				MSSettingActivity.this.getResources().getString(
						R.string.ms_floatopen), 1).show();
			}else{
				MSNotification.getNotificationMng(context).notifyStartUpdateAndroidMarket();
			}
		}
		
	}
	
	/**
	 * Returns true only for the CONNECTED state, so CONNECTING or DISCONNECTED both count as not
	 * connected.
	 */
	private boolean isWifiConnected() {   
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);   
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();   
		if(wifi == NetworkInfo.State.CONNECTED) {   
			return true;   
		}   
		return false;   
	} 
	
	private boolean isMobileConnected() {  
		// The state starts as null, and any exception during the lookup leaves it null, so the
		// method then returns false.
		NetworkInfo.State wifi = null;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);   
		try {
			wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
		}
		
		if(wifi == NetworkInfo.State.CONNECTED) {   
			return true;   
		}   
		return false;   
	}
	//判断是否存在SD卡   
	private boolean isExistSDCard(){   
		// Only MEDIA_MOUNTED counts, so read-only, removed or unmounted storage all give false.
		boolean re=true;   
		String sdStatus= Environment.getExternalStorageState();   
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){   
			re=false;   
		}   
		return re;   
	} 
	
	
	/**
	 * 当前页面显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Starts the "mssetting" timed event, which onStop ends.
		MobclickAgent.onEventBegin(this, "mssetting");
	}

	/**
	 * 当前页面不显示
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 设置界面
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the timed event opened in onResume.
		MobclickAgent.onEventEnd(this, "mssetting");
	}
	@Override
	public void onDownloadFinished(boolean isSuccess, String path) {
		
		// The downloading flag is cleared first so that a later onNewVersionValid may offer the
		// update dialog again.
		AntivirusPreferences.setIsDownloading(false);
		// the progress notification, set up once a tick saw part of the file, goes whether or not
		// the download succeeded
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
		// On success the version manager performs the upgrade; on failure only a toast appears.
		if (isSuccess) {
			MAVersionManager.getInstance().doUpgrade();
		} else if (!isSuccess) {
			Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.ms_update_download_fail), 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNewVersionValid(String product, String versionCode,
			String content, String hard, String isShow, String isDownLoad,
			boolean isDownloadSuccess) {
		// The dialog appears only when hard is not 1, isShow is not 0, isDownLoad is 1 and no
		// download is running; e.g. "0", "1", "1" with no download shows it. Any other case shows
		// the up-to-date toast, and a non-numeric string throws NumberFormatException.
		if (Integer.parseInt(hard)!=1&&Integer.parseInt(isShow)!=0&&Integer
				.parseInt(isDownLoad)==1&&(!AntivirusPreferences.getIsDownloading())) {
			String messageContent=content;
			// Puts a line break before every digit 1 to 7, so "1.fix2.speed" becomes
			// "\n1.fix\n2.speed"; digits inside numbers are split too, e.g. "v10" becomes "v\n10".
			messageContent=messageContent.replaceAll("1", "\n1").replaceAll("2", "\n2").replaceAll("3", "\n3").replaceAll("4", "\n4").replaceAll("5", "\n5").replaceAll("6", "\n6").replaceAll("7", "\n7");
			// Must run before the following lines, since it assigns the dialog, text and button
			// fields they use.
			setdialog2();
			textTitle.setText(versionCode+context.getResources().getString(R.string.ms_main_update_dialog_title));
			textContent.setText(context.getResources().getString(R.string.ma_update_onlast)+messageContent);
			updateDialog.show();
			// The size is set after show(): width is three quarters of the display, e.g. 720 gives
			// 540, and the height is fixed at 640 on models whose name starts with "MI".
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int wmWidth = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			params.width = wmWidth*3/4;
			if (Build.MODEL.startsWith("MI")) {
				params.height = 640;
			}
			updateDialog.getWindow().setAttributes(params);

			btnAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is set before the download starts so that repeated checks do not
					// reopen the dialog; onDownloadFinished clears it.
					AntivirusPreferences.setIsDownloading(true);
					MAVersionManager.getInstance().doDownload();
					updateDialog.dismiss();
				}

			});

			btnNotAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A hard value of 2 also closes this screen when the user declines; any other
					// value only closes the dialog.
					if (Integer.parseInt(hard) == 2) {
						updateDialog.dismiss();
						finish();	
					} else {
						updateDialog.dismiss();
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(),context.getResources().getString(R.string.ms_current_version_is_new), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new dialog on each call, hides the what's-new section and the use-now button, shows
	 * the agree/decline layout, and stores the views in fields that onNewVersionValid then fills.
	 */
	public void setdialog2(){
		updateDialog = new Dialog(this,R.style.dialog);
		// Touching outside does not close the dialog, so a tap off the dialog cannot dismiss it
		// without a choice.
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialogView = LayoutInflater.from(this).inflate(R.layout.ms_version_upgrade_dialog, null);
		updateDialog.setContentView(updateDialogView);

		mWhasNew = (LinearLayout)updateDialogView.findViewById(R.id.ms_versionup_agree);
		mWhasNew.setVisibility(View.GONE);

		mUpdateLlayout = (LinearLayout)updateDialogView.findViewById(R.id.ms_layout_updateversion);
		mUpdateLlayout.setVisibility(View.VISIBLE);

		btnAgree = (Button)updateDialogView.findViewById(R.id.ms_layout_updateversion_agree);
		btnNotAgree = (Button)updateDialogView.findViewById(R.id.ms_layout_updateversion_notagree);

		btnUseNow = (Button)updateDialogView.findViewById(R.id.versionup_btn);
		btnUseNow.setVisibility(View.GONE);

		textTitle = (TextView)updateDialogView.findViewById(R.id.ms_versionup_title_txt);
		textContent = (TextView)updateDialogView.findViewById(R.id.version_content_txt);
	}
	@Override
	public void findDownloadPercent(double percent) {
		// The fraction is truncated to whole percent, e.g. 0.375 gives 37; only values 1 to 99
		// post an update, so 0% and 100% ticks post nothing, and onDownloadFinished cancels id 0.
		int rate = (int) (percent * 100);
		if (rate != 0&&rate<100) {
			// The notification is rebuilt on every tick before its text and progress bar are set
			// and posted under id 0.
			setUpNotification();
			contentView.setTextViewText(R.id.fileName, getResources().getString(R.string.ms_start_updating_percent)+rate+"%");  
			contentView.setProgressBar(R.id.progress, 100, rate, false);
			mNotificationManager.notify(0, mNotification);
		}

	}

}
