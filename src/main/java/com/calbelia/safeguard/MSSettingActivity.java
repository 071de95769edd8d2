/*
 * Shows the settings screen. Each row flips a stored preference and swaps its switch drawable, and
 * the area row picks a display mode from a single-choice dialog. The activity registers itself as
 * the version manager's listener, so a tap on the update row leads back into onNewVersionValid and
 * onDownloadFinished, which show an upgrade dialog, start the download, or toast the result. For
 * the market update, the activity either opens the market's own update page or downloads an APK
 * through a background task and hands it to the package installer. The task installs from external
 * storage, or from the app's data directory after changing file modes there.
 */
package com.calbelia.safeguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.mavermgr.outside.MAVersionMgrListener;
import com.calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import com.calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import com.calbelia.safeguard.common.FileUtils;
import com.calbelia.safeguard.common.HttpDownloader;
import com.calbelia.safeguard.common.MAActivityTransparentUpdate;
import com.calbelia.safeguard.common.MAUpdateManager;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.common.NetUtils;
import com.calbelia.safeguard.speedup.MAPkgManager;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class MSSettingActivity extends Activity implements View.OnClickListener,
		MAVersionMgrListener {

	private ImageView back;

	private RelativeLayout ms_show_notify_item;
	private Button ms_show_notify_btn;
	private RelativeLayout ms_auto_startup_item;
	private Button ms_auto_startup_btn;
	private RelativeLayout ms_show_area_item;
	private TextView area_tv;
	private RelativeLayout ms_update_item;
	private RelativeLayout ms_update_item_android;

	private RelativeLayout ms_permission_item;
	private Button ms_permission_btn;

	private Context context;
	private Resources res;

	private String[] area;
	/**
	 * This is the message code that mHandler treats as "already the newest version".
	 */
	private static final int TOAST_SHOW = 17;

	private RelativeLayout ms_incall_end_item;
	private Button ms_incall_end_btn;

	private LinearLayout mWhasNew;
	private LinearLayout mUpdateLlayout;
	private Dialog updateDialog;
	private View updateDialogView;
	private Button btnAgree;
	private Button btnNotAgree;
	private Button btnUseNow;
	private TextView textTitle;
	private TextView textContent;
	
	/**
	 * Passed to the update task as its second parameter. It keeps this initial value because
	 * nothing in this class assigns it again.
	 */
	private String strUrlPkg= "0";
	/**
	 * Built on the main thread, so toasts requested from the background check thread in
	 * checkNewVersion are shown on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TOAST_SHOW) {

				Toast.makeText(
						MSSettingActivity.this,
						getResources().getString(
								R.string.ms_current_version_is_new),
						Toast.LENGTH_LONG).show();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_setting_layout);

		context = this;
		res = context.getResources();
		area = res.getStringArray(R.array.ms_area_list);
		findViewById();
		MAVersionManager.getInstance().setListener(this);
		initSwitch(AntiharassmentPreferences.getIsShowMSNotification(),
				ms_show_notify_btn);
		initSwitch(AntiharassmentPreferences.getIsAutoStartup(),
				ms_auto_startup_btn);

		initSwitch(AntiharassmentPreferences.getIsPermissionOn(),
				ms_permission_btn);

		initSwitch(AntiharassmentPreferences.getIsShowCallEnd(),
				ms_incall_end_btn);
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

	private void findViewById() {
		back = (ImageView) findViewById(R.id.im_title_left);

		ms_show_notify_item = (RelativeLayout) findViewById(R.id.ms_show_notify_item);
		ms_show_notify_btn = (Button) findViewById(R.id.ms_show_notify_btn);
		ms_auto_startup_item = (RelativeLayout) findViewById(R.id.ms_auto_startup_item);
		ms_auto_startup_btn = (Button) findViewById(R.id.ms_auto_startup_btn);
		ms_show_area_item = (RelativeLayout) findViewById(R.id.ms_show_area_item);
		area_tv = (TextView) findViewById(R.id.area_tv);

		ms_permission_item = (RelativeLayout) findViewById(R.id.ms_permission_item);
		ms_permission_btn = (Button) findViewById(R.id.ms_permission_btn);
		ms_update_item = (RelativeLayout) findViewById(R.id.ms_update_item);
		ms_update_item_android = (RelativeLayout) findViewById(R.id.ms_update_item_android);
		ms_incall_end_item = (RelativeLayout) findViewById(R.id.ms_incall_end_item);
		ms_incall_end_btn = (Button) findViewById(R.id.ms_incall_end_btn);
	}

	/**
	 * The drawable is the only on/off indicator. Each onClick branch below sets the same two
	 * drawables directly instead of calling this method.
	 */
	private void initSwitch(boolean b, Button button) {
		if (b) {
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));

		} else {
			button.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));

		}

	}

	@Override
	public void onClick(View v) {
		// Each toggle reads the stored value, writes its inverse, and then sets the matching
		// drawable, so the preference and the button stay in step.
		if (v == ms_show_notify_item) {
			if (AntiharassmentPreferences.getIsShowMSNotification()) {
				AntiharassmentPreferences.setIsShowMSNotification(false);
				MSNotification.getInstance()
						.showMSNotification(false, 0);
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
				// The SDK permission manager is switched before the preference is saved, so the
				// stored flag follows the actual state.
				ManagerCreator.getManager(PermissionManager.class).setEnable(false);
				AntiharassmentPreferences.setIsPermissionOn(false);
				ms_permission_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_close));

			} else {
				ManagerCreator.getManager(PermissionManager.class).setEnable(true);
				AntiharassmentPreferences.setIsPermissionOn(true);
				ms_permission_btn.setBackgroundDrawable(res.getDrawable(R.drawable.start_off_open));

			}
		}else if (v == ms_incall_end_item) {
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
			showBlockRoleDialog();
		} else if (v == ms_update_item) {
			// The version check does not return a result here. It arrives later through the
			// listener callbacks this activity implements.
			MobclickAgent.onEvent(context, "10086");
			MAVersionManager.getInstance().checkNewVersion();
		} else if (v == ms_update_item_android) {
			// If the market app is installed, its own update page is used. Otherwise a
			// confirmation dialog is shown that reuses the input layout, with the edit field
			// hidden and the plain text shown.
			if(UpdatePluManager.checkMarketInstalled()){
				UpdatePluManager.showAppUpdateDetail();
			}else{
				final Dialog addNewNumDialog = new Dialog(this,R.style.dialog);
				
				View addipview = LayoutInflater.from(this).inflate(R.layout.tr_dialog_setting, null);
				addNewNumDialog.setContentView(addipview);
				
				TextView title = (TextView) addipview.findViewById(R.id.dialog_title);
				title.setText(R.string.ms_updating);
				
				EditText et = (EditText) addipview.findViewById(R.id.editext);
				et.setVisibility(View.INVISIBLE);
				
				TextView text = (TextView) addipview.findViewById(R.id.text);
				text.setVisibility(View.VISIBLE);
				
				Button surebtn = (Button) addipview.findViewById(R.id.sure_dialog_btn);
				surebtn.setText(R.string.ms_sure);
				Button canclebtn = (Button) addipview.findViewById(R.id.cancle_dialog_btn);
				canclebtn.setText(R.string.ms_phonetickets_dal_cancle);

				addNewNumDialog.show();
						
				surebtn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						// The download task runs before the dialog is dismissed. The task's own
						// before-hook checks the network and posts the start notification.
						doupdateforsecret();
						addNewNumDialog.dismiss();
					}
					
				});
				
				canclebtn.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						addNewNumDialog.dismiss();
					}
					
				});
			}
		}

	}

	/**
	 * The current mode is pre-checked. The chosen index is stored and then read back for the
	 * label, so it has to be a valid index into area.
	 */
	private void showBlockRoleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(
				R.string.ms_attribution_setting));
		builder.setSingleChoiceItems(R.array.ms_area_list,
				AntiharassmentPreferences.getShowAreaMode(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						AntiharassmentPreferences.setShowAreaMode(which);
						setItemText(area_tv, area,
								AntiharassmentPreferences.getShowAreaMode());
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);
		builder.create().show();
	}


	/**
	 * i indexes straight into the array, so a stored mode outside 0 to length minus 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setItemText(TextView tv, String[] arry, int i) {
		tv.setText(arry[i]);
	}

	/**
	 * Runs the network version lookup off the UI thread. A result of "0" means no newer version
	 * and leads to a toast through mHandler. Any other string is passed as the "str" extra to the
	 * transparent update activity.
	 */
	private void checkNewVersion() {
		if (NetUtils.isWifiConnected() || NetUtils.isMobileConnected()) {
			
			new Thread()
		        {
		            public void run()
		            {
		                super.run();
		                String version = MAUpdateManager.getMAUpdateManager(MSSettingActivity.this).checkNewVersionCode();
		                
		                if(version.compareToIgnoreCase("0") != 0 )
		                {   
		                    Intent intent = new Intent();
		                    intent.putExtra("str", version);
		                    intent.setClass(MSSettingActivity.this, MAActivityTransparentUpdate.class);
		                    MSSettingActivity.this.startActivity(intent);
		                }else
		                {
		                    Message message = new Message();
		                    message.what = TOAST_SHOW;
		                    mHandler.sendMessage(message);
		                }
		            };
		        }.start();
		}
		
	}
	
	/**
	 * The context and strUrlPkg are packed into the task's parameter array in that order.
	 */
	protected void doupdateforsecret() {
		
		taskDoPkgUpdateAndroidMarket task = new taskDoPkgUpdateAndroidMarket();
		Object[] params = {context,strUrlPkg};
		task.execute(params);
		
	}
	
	/**
	 * Reports true only when the Wi-Fi network state is CONNECTED.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return (mobile == NetworkInfo.State.CONNECTED) ? true : false;
	}

	private boolean isMobileConnected() {
		boolean result = false;
		NetworkInfo.State mobile = null;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
			// no mobile network on this device
		}
		// If the lookup threw, mobile is still null and the result is false.
		result = (mobile == NetworkInfo.State.CONNECTED) ? true : false;
		return result;
	}
	
	private boolean isExistSDCard() {
		boolean re = true;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 没有挂载不可用
		{
			re = false;
		}
		return re;
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This event begin is paired with the event end in onStop to time the visit under the
		// "mssetting" key.
		MobclickAgent.onEventBegin(this, "mssetting");
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "mssetting");
	}
	
	/**
	 * A finished download moves straight on to the upgrade. A failed one only shows a short toast.
	 */
	public  void onDownloadFinished(boolean isDone,String url) {

		if (isDone) {
			MAVersionManager.getInstance().doUpgrade();
		}
		else if (isDone == false) {
			Toast.makeText(getApplicationContext(), context
					.getResources().getString(R.string.ms_update_download_fail), Toast.LENGTH_SHORT)
					.show();
		}


	}
	
	public void onNewVersionValid(String product, String versionName,
			String versionContent, String versionForce,
			String versionCommand, String versionSpecialMarket, boolean status) {

		// The dialog appears only when versionForce is not 1, versionCommand is not 0 and
		// versionSpecialMarket is 1. Otherwise the "current version is newest" toast is shown. Any
		// of the three that is not numeric throws NumberFormatException.
		if(Integer.parseInt(versionForce) != 1 && Integer.parseInt(versionCommand) != 0
				&& Integer.parseInt(versionSpecialMarket) == 1)
		{
			String messageContent = versionContent;
			// Puts a line break before each digit 1 to 7 so numbered notes start on new lines. For
			// example, "1.fix 2.add" becomes "\n1.fix \n2.add", and a "12" inside the text becomes
			// "\n1\n2".
			messageContent = messageContent.replaceAll("1", "\n1").replaceAll("2", "\n2")
					.replaceAll("3", "\n3").replaceAll("4", "\n4").replaceAll("5", "\n5")
					.replaceAll("6", "\n6").replaceAll("7", "\n7");
			// 如果不是最新版本
			setdialog2();
			textTitle.setText(versionName
					+ context.getResources().getString(
							R.string.ms_main_update_dialog_title));
			textContent.setText(context.getResources().getString(
					R.string.ma_update_onlast)
					+ messageContent);
			updateDialog.show();
			
			WindowManager.LayoutParams params = updateDialog
					.getWindow().getAttributes();
			
			WindowManager wm = (WindowManager) context
			.getSystemService(Context.WINDOW_SERVICE);

			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// The width is three quarters of the screen, so a 1080-pixel-wide display gives 810.
			// The height is fixed at 500, or 640 for models whose name starts with "MI".
			params.width = width*3/4;
			params.height = 500;
			
			if (Build.MODEL.startsWith("MI")) {
				params.width = width *3/4;
				params.height = 640;
			}
			updateDialog.getWindow().setAttributes(
					params);
			
			btnAgree.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					MAVersionManager.getInstance().doDownload();
					updateDialog.dismiss();

				}
			});
			btnNotAgree.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// With versionForce 2, declining closes the settings screen as well as the
					// dialog.
					if (Integer.parseInt(versionForce) == 2) {
						updateDialog.dismiss();
						finish();
					} else {
						updateDialog.dismiss();
					}
				}
			});
		}
		else
		{
			Toast.makeText(
					getApplicationContext(),
					context.getResources().getString(
							R.string.ms_current_version_is_new),
					Toast.LENGTH_SHORT).show();
		}
		

	}
	
	public void setdialog2() {
		// A new dialog is inflated on every call, and outside touches cannot cancel it. Only the
		// update layout stays visible, while the agree section and the use-now button are hidden.
		updateDialog = new Dialog(this,R.style.dialog);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialogView = LayoutInflater.from(this)
				.inflate(
						R.layout.ms_version_upgrade_dialog, null);

		updateDialog.setContentView(updateDialogView);
		mWhasNew = (LinearLayout) updateDialogView
				.findViewById(R.id.ms_versionup_agree);
		mWhasNew.setVisibility(View.GONE);

		mUpdateLlayout = (LinearLayout) updateDialogView
				.findViewById(R.id.ms_layout_updateversion);
		mUpdateLlayout.setVisibility(View.VISIBLE);

		btnAgree = (Button) updateDialogView
				.findViewById(R.id.ms_layout_updateversion_agree);
		btnNotAgree = (Button) updateDialogView
				.findViewById(R.id.ms_layout_updateversion_notagree);
		btnUseNow = (Button) updateDialogView
				.findViewById(R.id.versionup_btn);
		btnUseNow.setVisibility(View.GONE);
		textTitle = (TextView) updateDialogView
				.findViewById(R.id.ms_versionup_title_txt);
		textContent = (TextView) updateDialogView
				.findViewById(R.id.version_content_txt);

	}
	
	private class taskDoPkgUpdateAndroidMarket extends UIDoAsyncTaskOnBackground{

		@Override
		public Object doTask(Object... params) {
			String s ;
			HttpDownloader dp = new HttpDownloader();
			int re = 0;
			try {
				String pach = UpdatePluManager.getMarketPhoDownLoadPach();
				re = dp.downFile(pach, "CalbeLia/", "Anzhuo.apk");
				if(re == 0){
					MSNotification.getNotificationMng(context).notifyEndUpdateAndroidMarket();
					MSNotification.getNotificationMng(context).notifyRemoveAndroidMarket();
					s = "success";
				}else{
					MSNotification.getNotificationMng(context).notifyUpdateErrorAndroidMarket();
					MSNotification.getNotificationMng(context).notifyRemoveAndroidMarket();
					s = "error";
				}
			} catch (IOException e) {
				e.printStackTrace();
				s = "error";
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
			
			// Only "success" leads to an install. Errors have already been reported through
			// notifications in doTask.
			if(((String)result).compareToIgnoreCase("success") == 0){
				
				// With external storage mounted, the file is installed from the SD path. Otherwise
				// it is taken from the app's data directory.
				if (isExistSDCard()) {

					FileUtils fu = new FileUtils();
					
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/" + "Anzhuo.apk");
				
					
				} else {
					// make the download directory and the apk readable for the installer
					try {
						Runtime runtime = Runtime.getRuntime();
						// Mode 705 gives the owner full rights and others read and execute on the
						// folder, and 604 gives others read on the APK. Both are set so the
						// installer, which runs outside the app, can reach the file.
						String c = "chmod 705 "
								+ context.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(c);
						c = "chmod 604 "
								+ context.getApplicationInfo().dataDir
								+ "/CalbeLia/Anzhuo.apk";
						runtime.exec(c);
					} catch (IOException e) {
						e.printStackTrace();
					}

					MAPkgManager.getMAPkgManager().InstallAppPackage(
							context.getApplicationInfo().dataDir
									+ "/CalbeLia/Anzhuo.apk");
				}
			}
		
		}

		@Override
		public void doBeforeTask() {
			// With no network, only a toast is shown. Otherwise the start notification is posted
			// before the download begins.
			if (!(isMobileConnected() || isWifiConnected())) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.ms_floatopen),
						Toast.LENGTH_LONG).show();
			}
			else
			{
				MSNotification.getNotificationMng(context).notifyStartUpdateAndroidMarket();
			}
		}
		
	}

}
