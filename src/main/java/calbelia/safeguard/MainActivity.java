/*
 * Runs the app's main screen. A TabHost and a ViewPager are kept in step by a TabsAdapter
 * subclass, with a sliding side menu, a title that follows the selected tab, and an arrow that
 * slides under the bottom tabs. onCreate wires the views, starts a background service, reads
 * manifest meta-data to show or hide two promo notes, places launcher shortcuts and, when a
 * network is up, asks the version manager for a new version. The manager answers through the
 * MAVersionMgrListener callbacks, which store update data in getSerVerDataLists under keys with
 * the suffix 1, 2 or 3 for the region. A main-thread Handler turns message codes into the update
 * dialogs, download progress drives an ongoing notification, and a finished download starts the
 * upgrade.
 */
package calbelia.safeguard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.mavermgr.outside.MAVersionMgrListener;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import calbelia.lib.slidingmenu.SlidingMenu;
import calbelia.safeguard.adclean.ADCleanFragment;
import calbelia.safeguard.antiharassment.AntiharassmentFragment;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import calbelia.safeguard.antivirus.AntivirusFragment;
import calbelia.safeguard.antivirus.AntivirusPreferences;
import calbelia.safeguard.common.AnimHelper;
import calbelia.safeguard.common.BaseFragment;
import calbelia.safeguard.common.BottomTabView;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.HttpDownloader;
import calbelia.safeguard.common.IntentHelper;
import calbelia.safeguard.common.MASlidingmenu;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.NetUtils;
import calbelia.safeguard.speedup.MAPkgManager;
import calbelia.safeguard.speedup.MSFamilyIn;
import calbelia.safeguard.speedup.MSWdjSuopinIn;
import calbelia.safeguard.speedup.MS_BuyTickets;
import calbelia.safeguard.speedup.SpUPDBHelper;
import calbelia.safeguard.speedup.SpeedupFragment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends FragmentActivity implements OnClickListener, MAVersionMgrListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String TAB_TAG_ANTIHARASSMENT = "tab_tag_AntiHarassment";
	private static final String TAB_TAG_ADCLEAN = "tab_tag_ADClean";
	private static final String TAB_TAG_SPEEDUP = "tab_tag_Speedup";
	private static final String TAB_TAG_ANTIVIRUS = "tab_tag_Antivirus";
	/**
	 * Number of tabs, set in onCreate after addTabs. It divides the screen width for the arrow's
	 * width and positions, so it must be set before any page change and must not be zero.
	 */
	private static int TAG_NUM = 0;
	private ImageView imTitleLeft, imTitleRight;
	/**
	 * The arrow under the bottom tabs. startLeft is its current left offset in pixels and width is
	 * the screen width; all three are static, so they are shared by every instance of this
	 * activity.
	 */
	private static ImageView img;
	/**
	 * Starts at 0, which matches tab 0. Each page change saves the target offset here so the next
	 * animation starts where the last one ended.
	 */
	private static int startLeft;
	private static int width;
	private TextView tvTitle;
	/**
	 * Static reference to the activity from the latest onCreate. Dialogs, the handler and the
	 * download task use it as their Context.
	 */
	private static Context me;
	private TabHost mTabHost;
	private MainAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private BaseFragment mBaseFragment;
	private WindowManager manager;
	private RelativeLayout bottom_layout;
	/**
	 * Static so that the nested MainAdapter and the click handlers reach the same menu that
	 * onCreate attached.
	 */
	private static SlidingMenu mSlidingMenu;
	private TextView privacyName;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private RemoteViews contentView;
	/**
	 * Last download percentage handed to findDownloadPercent, truncated to a whole number from 0
	 * to 100.
	 */
	private int rate;// 更新下载率
	private boolean downloadIsdown;

	/**
	 * Two promo notes. Each is visible only while its manifest meta-data flag (GPC_SUOPIN or
	 * WDJ_SUOPIN) reads "true", and they are re-checked on page changes.
	 */
	private LinearLayout llNote, llwdjNote;

	/**
	 * Collects the package name of every installed package, then tests whether the list contains
	 * the given name. A null list from the package manager gives false. The cost grows with the
	 * number of installed packages and is paid on every call.
	 */
	private boolean checkApkExist(Context context, String packageName) {

		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pinfo = manager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

	/**
	 * Opens the installed app for this package through its launch intent. If that package is
	 * absent it opens the in-app MSFamilyIn screen instead.
	 */
	public void main_note_click(View v) {
		if (checkApkExist(this, "com.calbelia.mafamily")) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					"com.calbelia.mafamily");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MSFamilyIn.class);
			startActivity(intent);
		}
	}

	/**
	 * Same pattern as main_note_click for a second package: launch it if installed, otherwise open
	 * MSWdjSuopinIn.
	 */
	public void wdjsuopin_note_click(View v) {

		if (checkApkExist(this, "com.wandoujia.roshan")) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					"com.wandoujia.roshan");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MSWdjSuopinIn.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the whole screen. The order matters: views are found before listeners are set, tabs
	 * are added before the title is set, and the tab count is known before the arrow is sized. The
	 * update check comes last, after the listener and the data map exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a rooted device where this app holds the permission, the SUDO session is closed and
		// then opened again, so the activity starts with a reopened session.
		if (SUDO.haveRoot() && SUDO.checkMeHasPermission()) {
			SUDO.getInstance().closeSUDO();
			SUDO.getInstance().openSUDO();
		}

		setContentView(R.layout.main);

		// Registers the analytics agent's error reporting for this activity.
		MobclickAgent.onError(this);
		// Must be set before the service start, the preferences lookup and the sliding menu below,
		// all of which use this static context.
		me = this;

		llNote = (LinearLayout) findViewById(R.id.ll_main_note);
		llwdjNote = (LinearLayout) findViewById(R.id.ll_wdj_suopin_note);

		// Both notes start hidden and become visible only if their flag matches "true" ignoring
		// case. A missing key reaches String.valueOf as null and becomes the text "null", so the
		// note stays hidden.
		llNote.setVisibility(View.GONE);
		llwdjNote.setVisibility(View.GONE);
		try {
			PackageManager pm = MASafeGuard.getInstance().getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf lets both a boolean true and the string "true" in meta-data compare
			// equal to "true".
			String gpc = String.valueOf(appInfo.metaData.get("GPC_SUOPIN"));
			String wdj = String.valueOf(appInfo.metaData.get("WDJ_SUOPIN"));
			if ("true".equalsIgnoreCase(gpc)) {
				llNote.setVisibility(View.VISIBLE);
			}
			if ("true".equalsIgnoreCase(wdj)) {
				llwdjNote.setVisibility(View.VISIBLE);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// The listener is registered before checkNewVersion runs at the end of onCreate, and the
		// map is created here, so any callback has somewhere to store its data.
		MAVersionManager.getInstance().setListener(this);
		getSerVerDataLists = new HashMap<String, String>();

		// The no-argument overload below fills the view fields. It must run before listeners are
		// set on them and before mTabHost.setup().
		findViewById();
		IntentHelper.startService(me, CalbeLiaService.class);
		imTitleLeft.setOnClickListener(this);
		imTitleRight.setOnClickListener(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(me);

		// A TabHost outside a TabActivity needs setup() before any tab is added; MainAdapter
		// relies on that.
		mTabHost.setup();
		mTabsAdapter = new MainAdapter(this, mTabHost, mViewPager);

		// Stays 0 if the package lookup fails, and then every check below that compares against a
		// specific version code fails.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (NameNotFoundException e1) {

			e1.printStackTrace();
		}

		mSlidingMenu = new MASlidingmenu(me);
		mSlidingMenu.attachToActivity(this, 0);

		// The family guide opens only when the first-family flag is set, the splash flag is false
		// and the version code is 110. The menu is toggled with false first so the guide appears
		// over the opened menu.
		if (AntivirusPreferences.getFirstFimaly()
				&& SpUPDBHelper.getInstance(me).getFirst2showShanping() == false
				&& versionCode == 110) {
			mSlidingMenu.toggle(false);
			toFamily();
		}

		// 新年版本创建抢票快捷方式
		if (AntivirusPreferences.getIsNewYear() && versionCode == 112) {
			// Runs once: the new-year flag is cleared right after the ticket shortcut broadcast,
			// so later launches skip it.
			createShortCut();
			AntivirusPreferences.setIsNewYear(false);
		}

		// Both branches send the removal broadcast first. Only when the package is absent is an
		// install requested after it, and createGPCShortCut(true) still places nothing unless
		// GPC_SHORTCUT is "true".
		if (checkApkExist(this, "com.calbelia.mafamily")) {
			createGPCShortCut(false);
		} else {
			createGPCShortCut(false);
			createGPCShortCut(true);
		}

		// Tabs must exist before setTitleText. With no tabs the current tag is null, and its
		// equalsIgnoreCase call would throw.
		addTabs();
		setTitleText();
		// addTabs adds four tabs, so TAG_NUM is 4. Using it as the offscreen limit keeps every
		// tab's fragment alive while swiping.
		TAG_NUM = mTabHost.getTabWidget().getTabCount();
		mViewPager.setOffscreenPageLimit(TAG_NUM);
		// 底部滑块显示
		manager = getWindowManager();
		// Arrow width is screen width divided by the tab count; for example 720 px / 4 = 180 px,
		// so the arrow spans exactly one tab.
		width = manager.getDefaultDisplay().getWidth();
		img = new ImageView(this);
		img.setImageResource(R.drawable.main_arrow);
		bottom_layout.addView(img);
		// The cast works because addView to a RelativeLayout gives the child
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img
				.getLayoutParams();
		lp.width = width / TAG_NUM;
		img.setLayoutParams(lp);
		// 底部滑块显示
		privacyName = (TextView) findViewById(R.id.privacy_name_tv);
		privacyName.setText(getPrivacyName());
		// Restores the tab tag that onSaveInstanceState stored under the key TAG.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAG));
		}

		MSNotification.getInstance();
		// Switches tab according to the "flag" extra of the launching intent; onNewIntent calls it
		// again for later intents.
		setIndexByNotify();

		// 检查更新
		if (NetUtils.isWifiConnected() || NetUtils.isMobileConnected()) {
			// shanping 检查更新
			if (!(SpUPDBHelper.getInstance(me).getFirst2showShanping())
					&& !AntivirusPreferences.getIsDownloading()) {
				// Checked only when Wi-Fi or mobile data is connected, the splash flag is false
				// and no update download is marked in progress. The result arrives later through
				// onNewVersionValid.
				MAVersionManager.getInstance().checkNewVersion();
			}
		}

	}

	// 通知栏
	private void setUpNotification() {
		// Builds a fresh notification on every call, using the custom RemoteViews layout that
		// findDownloadPercent fills with text and progress.
		mNotification = new Notification(R.drawable.ms_download_notify, me
				.getResources().getString(R.string.ms_start_update),
				System.currentTimeMillis());
		// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// 不可被清除
		mNotification.flags = Notification.FLAG_NO_CLEAR;
		// 给RemoteViews设置自定义View---contentView.xml文件
		contentView = new RemoteViews(MASafeGuard.getInstance()
				.getPackageName(), R.layout.download_notification_layout);
		// contentView is kept as a field because findDownloadPercent writes the percentage, time
		// and progress bar into it after this method returns.
		mNotification.contentView = contentView;

		Intent intent = new Intent(this, MainActivity.class);// 点击该通知后要跳转的Activity
		// Tapping the notification reopens MainActivity. FLAG_UPDATE_CURRENT with request code 0
		// reuses one PendingIntent across every progress update.
		PendingIntent contentIntent = PendingIntent.getActivity(
				MASafeGuard.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
	}

	/**
	 * Asks the launcher favorites provider for a row whose title equals the trimmed ticket
	 * shortcut name. Any matching row gives true; a null cursor or zero rows gives false.
	 */
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();
		final String AUTHORITY = "com.android.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?",
				new String[] { getResources().getString(
						R.string.ms_spup_toolbox_buyticket).trim() }, null);

		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		return isInstallShortcut;
	}

	/**
	 * Asks the launcher to place a shortcut named after the ticket string, with its own icon, that
	 * opens MS_BuyTickets. The "duplicate" extra set to false asks the launcher not to add a
	 * second copy with the same name.
	 */
	private void createShortCut() {
		Intent intentClean = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// INTENT_SHORTCUTNAME快捷方式名称，不返回null或空字符串
		intentClean.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ms_spup_toolbox_buyticket));
		intentClean.putExtra("duplicate", false);

		// 快捷方式的图标
		ShortcutIconResource icon2 = ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.kuaijieqiangpiao);
		intentClean.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon2);

		// 快捷方式的意图
		intentClean.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), MS_BuyTickets.class));
		sendBroadcast(intentClean);
	}

	/**
	 * willCreate true places the download shortcut, but only when the manifest flag GPC_SHORTCUT
	 * is "true". willCreate false sends the uninstall action instead. Both branches build the same
	 * name, icon and target intent, so the launcher can match the shortcut it placed.
	 */
	private void createGPCShortCut(boolean willCreate) {
		if (willCreate) {
			// Stays "false" when the package lookup throws, so no shortcut is placed in that case.
			String gpc = "false";
			try {
				PackageManager pm = MASafeGuard.getInstance().getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(MASafeGuard
						.getInstance().getPackageName(),
						PackageManager.GET_META_DATA);
				gpc = String.valueOf(appInfo.metaData.get("GPC_SHORTCUT"));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if ("true".equalsIgnoreCase(gpc)) {
				Intent intentClean = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");

				// INTENT_SHORTCUTNAME快捷方式名称，不返回null或空字符串
				intentClean.putExtra(Intent.EXTRA_SHORTCUT_NAME, "跟屁虫-摩安");
				// false asks the launcher not to add a copy when one with this name already
				// exists.
				intentClean.putExtra("duplicate", false);

				// 快捷方式的图标
				ShortcutIconResource icon2 = ShortcutIconResource
						.fromContext(MASafeGuard.getInstance()
								.getApplicationContext(),
								R.drawable.gpc_icon);
				intentClean.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						icon2);

				// 快捷方式的意图
				Intent shortcutIntent = new Intent();
				// The target is MS_LaunchIcon_Download with action MAIN and category LAUNCHER. The
				// uninstall branch must build this same intent for the launcher to find the
				// shortcut.
				shortcutIntent.setClass(MASafeGuard.getInstance(),
						MS_LaunchIcon_Download.class);
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				intentClean.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						shortcutIntent);
				MASafeGuard.getInstance().sendBroadcast(intentClean);
			}

		} else {
			// Removal is sent through the application object, like the install, so it does not
			// depend on this activity's context.
			Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			// 快捷方式名称 INTENT_SHORTCUTNAME
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "跟屁虫-摩安");
			ShortcutIconResource icon2 = ShortcutIconResource.fromContext(MASafeGuard.getInstance().getApplicationContext(), R.drawable.gpc_icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon2);

			Intent shortcutIntent = new Intent();
			shortcutIntent.setClass(MASafeGuard.getInstance(), MS_LaunchIcon_Download.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			MASafeGuard.getInstance().sendBroadcast(shortcut);
		}
	};

	/**
	 * Update dialog and its parts. setdialog2 creates them and updateTwoButtonDialog fills them
	 * and sets their click listeners.
	 */
	private Dialog updateDialog;
	private View updateDialogView;
	private LinearLayout mWhasNew;
	private LinearLayout mUpdateLlayout;
	private Button btnAgree;
	private Button btnNotAgree;
	private Button btnUseNow;
	private TextView textTitle;
	private TextView textContent;

	/**
	 * Inflates the two-button update layout into a new dialog: the update section is shown and the
	 * what's-new section and use-now button are hidden. With suggestion1 equal to 2 the dialog
	 * cannot be cancelled at all, back key included; otherwise only outside touches are ignored.
	 * suggestion1 must be present and numeric, since parseInt throws otherwise.
	 */
	public void setdialog2() {

		updateDialog = new Dialog(me, R.style.dialog);

		if (Integer.parseInt(getSerVerDataLists.get("suggestion1").toString()) == 2) {
			updateDialog.setCancelable(false);
		} else {
			updateDialog.setCanceledOnTouchOutside(false);
		}
		updateDialogView = LayoutInflater.from(me).inflate(
				R.layout.ms_version_upgrade_dialog, null);// 加载自定义的布局 对象 ,
															// 说白了就是把布局文件 生成一个 View 对象

		updateDialog.setContentView(updateDialogView);// 放到对话框里面去啊

		mWhasNew = (LinearLayout) updateDialogView
				.findViewById(R.id.ms_versionup_agree);// 对话框里面 ,
														// 加载的 View 对象.findViewByID
														// ..............
		mWhasNew.setVisibility(View.GONE);
		mUpdateLlayout = (LinearLayout) updateDialogView
				.findViewById(R.id.ms_layout_updateversion);
		mUpdateLlayout.setVisibility(View.VISIBLE);
		btnAgree = (Button) updateDialogView
				.findViewById(R.id.ms_layout_updateversion_agree);
		btnNotAgree = (Button) updateDialogView
				.findViewById(R.id.ms_layout_updateversion_notagree);
		btnUseNow = (Button) updateDialogView.findViewById(R.id.versionup_btn);
		btnUseNow.setVisibility(View.GONE);
		textTitle = (TextView) updateDialogView
				.findViewById(R.id.ms_versionup_title_txt);
		textContent = (TextView) updateDialogView
				.findViewById(R.id.version_content_txt);
	}

	/**
	 * setIntent is needed because setIndexByNotify reads getIntent(). Without it the old launch
	 * intent's flag would be read again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		setIndexByNotify();
	}

	/**
	 * Maps the "flag" extra to a tab, using the index order set by addTabs (0 speedup, 1 ad clean,
	 * 2 antivirus, 3 anti-harassment). 1 and 2 open tab 3 with the message or phone radio checked,
	 * 3 opens tab 1, and 4 opens tab 2 and starts a scan with the "virus" list. A missing extra
	 * gives -1 and changes nothing.
	 */
	private void setIndexByNotify() {
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag == 1) {
			mTabHost.setCurrentTab(3);
			AntiharassmentFragment.setCheckedRadio(R.id.radio_message);
		} else if (flag == 2) {
			// 通知电话，可优化
			mTabHost.setCurrentTab(3);
			AntiharassmentFragment.setCheckedRadio(R.id.radio_phone);
		} else if (flag == 3) {
			mTabHost.setCurrentTab(1);
		} else if (flag == 4) {
			// 通知病毒扫描
			mTabHost.setCurrentTab(2);
			// getItem is asked for the current tab just after setCurrentTab(2), so the cast
			// depends on tab 2 being AntivirusFragment.
			AntivirusFragment mAntivirusFragment = (AntivirusFragment) mTabsAdapter
					.getItem(mTabHost.getCurrentTab());
			ArrayList<Parcelable> list = getIntent()
					.getParcelableArrayListExtra("virus");
			mAntivirusFragment.startFakeScan(list);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tab tag so onCreate can select the same tab after recreation.
		outState.putString(TAG, mTabHost.getCurrentTabTag());
	}

	/**
	 * The call order fixes the tab indices that setIndexByNotify and onPageSelected switch on;
	 * reordering these lines changes what each index means.
	 */
	private void addTabs() {
		addTab(TAB_TAG_SPEEDUP, R.string.main_speedup,
				R.drawable.main_speedup, SpeedupFragment.class);
		addTab(TAB_TAG_ADCLEAN, R.string.main_adclean,
				R.drawable.main_adclean, ADCleanFragment.class);
		addTab(TAB_TAG_ANTIVIRUS, R.string.main_antivirus,
				R.drawable.main_antivirus, AntivirusFragment.class);
		addTab(TAB_TAG_ANTIHARASSMENT, R.string.main_antiharassment,
				R.drawable.main_antiharassment, AntiharassmentFragment.class);
	}

	/**
	 * Each tab shows a BottomTabView with the given title string and icon, and the adapter creates
	 * the fragment class with no arguments.
	 */
	private void addTab(String TAB_TAG, int title, int drawable, Class<?> fragment) {
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_TAG).setIndicator(new BottomTabView(this, getString(title), drawable)),
				fragment, null);
	}

	/**
	 * Adds this screen's reactions to the base adapter's paging: on each page change it updates
	 * the title, sets the side menu's touch mode and slides the arrow.
	 */
	private class MainAdapter extends TabsAdapter {

		public MainAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity, tabHost, pager);
		}

		/**
		 * Only page 0 lets a swipe anywhere open the side menu. Other pages take it only from the
		 * margin, so the pager keeps horizontal swipes there.
		 */
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			setTitleText();
			if (position == 0) {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}

			// Each case animates the arrow from startLeft to position times width divided by
			// TAG_NUM, then saves that value. For example, with width 720 and 4 tabs, going from
			// page 0 to page 2 moves it from 0 to 720*2/4 = 360.
			switch (position) {
			case 0:
				AnimHelper.move(img, startLeft, 0);
				startLeft = 0;
				// Pages 0 to 2 hide both notes, then show each again if its manifest flag is
				// "true"; page 3 always leaves them hidden.
				llNote.setVisibility(View.GONE);
				llwdjNote.setVisibility(View.GONE);
				try {
					PackageManager pm = MASafeGuard.getInstance().getPackageManager();
					ApplicationInfo appInfo = pm.getApplicationInfo(MASafeGuard.getInstance().getPackageName(),
							PackageManager.GET_META_DATA);
					String gpc = String.valueOf(appInfo.metaData.get("GPC_SUOPIN"));
					String wdj = String.valueOf(appInfo.metaData.get("WDJ_SUOPIN"));
					if ("true".equalsIgnoreCase(gpc)) {
						llNote.setVisibility(View.VISIBLE);
					}
					if ("true".equalsIgnoreCase(wdj)) {
						llwdjNote.setVisibility(View.VISIBLE);
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Multiplying before dividing keeps integer offsets exact for each page, e.g.
				// 720/4 = 180 here.
				AnimHelper.move(img, startLeft, width / TAG_NUM);
				startLeft = width / TAG_NUM;
				llNote.setVisibility(View.GONE);
				llwdjNote.setVisibility(View.GONE);
				try {
					PackageManager pm = MASafeGuard.getInstance().getPackageManager();
					ApplicationInfo appInfo = pm.getApplicationInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_META_DATA);
					String gpc = String.valueOf(appInfo.metaData.get("GPC_SUOPIN"));
					String wdj = String.valueOf(appInfo.metaData.get("WDJ_SUOPIN"));
					if ("true".equalsIgnoreCase(gpc)) {
						llNote.setVisibility(View.VISIBLE);
					}
					if ("true".equalsIgnoreCase(wdj)) {
						llwdjNote.setVisibility(View.VISIBLE);
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				AnimHelper.move(img, startLeft, width * 2 / TAG_NUM);
				startLeft = width * 2 / TAG_NUM;
				llNote.setVisibility(View.GONE);
				llwdjNote.setVisibility(View.GONE);
				try {
					PackageManager pm = MASafeGuard.getInstance().getPackageManager();
					ApplicationInfo appInfo = pm.getApplicationInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_META_DATA);
					String gpc = String.valueOf(appInfo.metaData.get("GPC_SUOPIN"));
					String wdj = String.valueOf(appInfo.metaData.get("WDJ_SUOPIN"));
					if ("true".equalsIgnoreCase(gpc)) {
						llNote.setVisibility(View.VISIBLE);
					}
					if ("true".equalsIgnoreCase(wdj)) {
						llwdjNote.setVisibility(View.VISIBLE);
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				AnimHelper.move(img, startLeft, width * 3 / TAG_NUM);
				startLeft = width * 3 / TAG_NUM;
				llNote.setVisibility(View.GONE);
				llwdjNote.setVisibility(View.GONE);
				// On the last tab the notes stay hidden and no meta-data is read.
				break;
			}
		}

	}

	/**
	 * Sets the title, the right icon and an analytics event for the current tab tag. On the
	 * speedup tab it may also show the speed guide. The tag must not be null, which holds once
	 * addTabs has run.
	 */
	private void setTitleText() {
		String tag = mTabHost.getCurrentTabTag();
		Boolean firstshow = SpUPDBHelper.getInstance(me)
				.getFirst2showShanping();
		Boolean firstadshow = SpUPDBHelper.getInstance(me)
				.getFirst3showShanping();
		if (tag.equalsIgnoreCase(TAB_TAG_SPEEDUP)) {
			MobclickAgent.onEvent(me, "10000");
			tvTitle.setText(R.string.main_speedup);
			imTitleRight.setVisibility(View.VISIBLE);
			// Read fresh here. A failed lookup leaves 0, which counts as not version 110 in the
			// test below.
			int versionCode = 0;
			try {
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e1) {

				e1.printStackTrace();
			}

			// This condition is the exact negation of the family-guide test in onCreate. The speed
			// guide therefore shows only when the family guide was not opened, and never both at
			// once.
			if (!(AntivirusPreferences.getFirstFimaly())
					|| SpUPDBHelper.getInstance(me).getFirst2showShanping()
					|| versionCode != 110) {
				// When the speed guide is shown, the first-family flag is cleared, so the family
				// guide is not offered later.
				if (firstshow) {
					tisuhelp();
					AntivirusPreferences.setFirstFimaly(false);
				}
			}
		} else if (tag.equalsIgnoreCase(TAB_TAG_ADCLEAN)) {
			MobclickAgent.onEvent(me, "11000");
			tvTitle.setText(R.string.main_adclean);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstadshow) {
			}
		} else if (tag.equalsIgnoreCase(TAB_TAG_ANTIVIRUS)) {
			MobclickAgent.onEvent(me, "12000");
			tvTitle.setText(R.string.main_antivirus);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstshow) {
			}
		} else if (tag.equalsIgnoreCase(TAB_TAG_ANTIHARASSMENT)) {
			MobclickAgent.onEvent(me, "13000");
			tvTitle.setText(R.string.main_antiharassment);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstshow) {
			}
		}
	}

	/**
	 * Full-screen family guide. The flag is cleared only when re_ad_click is tapped; closing it
	 * another way, such as with back, leaves the flag set so the guide can return.
	 */
	private void toFamily() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_family_click);
		dialog.findViewById(R.id.re_ad_click).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AntivirusPreferences.setFirstFimaly(false);
			}
		});
		dialog.show();
	}

	/**
	 * Full-screen speed guide. The splash flag is cleared only on a tap of re_tisu, which also
	 * stops onCreate's update-check gate from blocking.
	 */
	private void tisuhelp() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_tisu);
		dialog.findViewById(R.id.re_tisu).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SpUPDBHelper.setFirst2showShanping(false);
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Full-screen ad guide. Unlike the other two, its flag is cleared right after show(), whether
	 * or not the user taps.
	 */
	private void adhelp() {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_ad);
		dialog.findViewById(R.id.re_ad).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
		SpUPDBHelper.setFirst3showShanping(false);

	}

	/**
	 * Region selector that chooses the key suffix: "chinese" uses 1, "taiwan" uses 2 and "english"
	 * uses 3. It is fixed at "chinese" here, and every update method branches on it.
	 */
	private String strLanguage = "chinese";// 作为区分国家/地区的标识

	/**
	 * Builds a non-cancelable AlertDialog from the region's version name and change text. Install
	 * opens the market's detail page, or asks before calling doupdateforsecret when no market is
	 * installed; the middle button starts a direct download and the last one dismisses. The needed
	 * keys must be in getSerVerDataLists, or the get(...).toString() calls throw.
	 */
	private void updateAdviceDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);

		if (strLanguage.equals("chinese")) {

			// Puts two newlines before every digit 1 to 7, wherever it appears; for example
			// "1.fix2.speed" becomes "\n\n1.fix\n\n2.speed", and "17" becomes "\n\n1\n\n7".
			String messageContent = getSerVerDataLists.get("content1")
					.toString().replaceAll("1", "\n\n1")
					.replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5")
					.replaceAll("6", "\n\n6").replaceAll("7", "\n\n7");

			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							(String) getSerVerDataLists.get("versionname1")
									+ me.getResources().getString(
											R.string.ms_main_update_dialog_title))
					.setMessage(
							(me.getResources()
									.getString(R.string.ma_update_onlast) + messageContent))
					.setPositiveButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// If the market app is present, its update page opens
									// directly; otherwise a second dialog asks before the fallback
									// updater runs.
									if (UpdatePluManager.checkMarketInstalled()) {
										UpdatePluManager.showAppUpdateDetail();

									} else {
										new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources()
																.getString(
																		R.string.ms_sure),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																MAPkgManager
																		.getMAPkgManager()
																		.doupdateforsecret();
															}
														})
												.setNegativeButton(
														me.getResources()
																.getString(
																		R.string.ms_cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).create().show();
									}

								}
							})
					.setNeutralButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Starts the version manager's own download; progress comes
									// back through findDownloadPercent and the end through
									// onDownloadFinished.
									MAVersionManager.getInstance().doDownload();
								}
							})
					.setNegativeButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

		}

		else if (strLanguage.equals("taiwan")) {
			// Same layout as the Chinese branch, but reads keys with suffix 2.
			String messageContent = getSerVerDataLists.get("content2")
					.toString().replaceAll("1", "\n\n1")
					.replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5")
					.replaceAll("6", "\n\n6").replaceAll("7", "\n\n7");
			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							(String) getSerVerDataLists.get("versionname2")
									+ me.getResources().getString(
											R.string.ms_main_update_dialog_title))
					.setMessage(
							(me.getResources()
									.getString(R.string.ma_update_onlast) + messageContent))
					.setPositiveButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if (UpdatePluManager.checkMarketInstalled()) {
										UpdatePluManager.showAppUpdateDetail();

									} else {

										new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources()
																.getString(
																		R.string.ms_sure),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														})
												.setNegativeButton(
														me.getResources()
																.getString(
																		R.string.ms_cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).create().show();
									}

								}
							})
					.setNeutralButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

		}

		else if (strLanguage.equals("english")) {
			// Same layout again, reading keys with suffix 3.
			String messageContent = getSerVerDataLists.get("content3")
					.toString().replaceAll("1", "\n\n1")
					.replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5")
					.replaceAll("6", "\n\n6").replaceAll("7", "\n\n7");
			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							(String) getSerVerDataLists.get("versionname3")
									+ me.getResources().getString(
											R.string.ms_main_update_dialog_title))
					.setMessage(
							(me.getResources()
									.getString(R.string.ma_update_onlast) + messageContent))
					.setPositiveButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									if (UpdatePluManager.checkMarketInstalled()) {
										UpdatePluManager.showAppUpdateDetail();

									} else {

										new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources()
																.getString(
																		R.string.ms_sure),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														})
												.setNegativeButton(
														me.getResources()
																.getString(
																		R.string.ms_cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}).create().show();
									}

								}
							})
					.setNeutralButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(
							me.getResources().getString(
									R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

		}

	}

	/**
	 * Shows the two-button update dialog for the current region, sized to three quarters of the
	 * screen width. The agree button starts the download and the other closes the dialog, or
	 * closes the whole activity when the region's suggestion is 2. In the Chinese branch each
	 * digit 1 to 7 gets one newline before it, not two.
	 */
	private void updateTwoButtonDialog() {

		if (strLanguage.equals("chinese")) {
			String messageContent = getSerVerDataLists.get("content1")
					.toString().replaceAll("1", "\n1")
					.replaceAll("2", "\n2").replaceAll("3", "\n3")
					.replaceAll("4", "\n4").replaceAll("5", "\n5")
					.replaceAll("6", "\n6").replaceAll("7", "\n7");
			// Creates a new dialog and its views each time, so the fields below point to this
			// dialog's parts.
			setdialog2();
			textTitle.setText((String) getSerVerDataLists.get("versionname1")
					+ me.getResources().getString(
							R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(
					R.string.ma_update_onlast)
					+ messageContent);
			updateDialog.show();
			// The window attributes are read and set after show(). For example, a 1080 px wide
			// screen gives a dialog 810 px wide.
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();

			WindowManager wm = (WindowManager) me
					.getSystemService(Context.WINDOW_SERVICE);
			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeigth = wm.getDefaultDisplay().getHeight();
			params.width = wmWidth * 3 / 4;
			// Devices whose model starts with "MI 2" also get a fixed height of 640 px; on other
			// devices the layout decides the height.
			if (Build.MODEL.startsWith("MI 2")) {
				params.height = 640;
			}

			updateDialog.getWindow().setAttributes(params);

			btnAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Marks a download in progress so that a new onCreate skips the update check;
					// onDownloadFinished clears the mark.
					AntivirusPreferences.setIsDownloading(true);
					MAVersionManager.getInstance().doDownload();

					updateDialog.dismiss();

				}
			});

			btnNotAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A suggestion of 2 closes the activity along with the dialog, so the user
					// cannot keep using the app without updating.
					if (Integer.parseInt(getSerVerDataLists.get("suggestion1")
							.toString()) == 2) {
						finish();
						updateDialog.dismiss();
					} else {
						updateDialog.dismiss();
					}

				}
			});
		}

		else if (strLanguage.equals("taiwan")) {
			// This branch does not call setdialog2. It relies on updateDialog and its views
			// already made by an earlier call.
			String messageContent = getSerVerDataLists.get("content2")
					.toString().replaceAll("1", "\n\n1")
					.replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5")
					.replaceAll("6", "\n\n6").replaceAll("7", "\n\n7");
			textTitle.setText((String) getSerVerDataLists.get("versionname2")
					+ me.getResources().getString(
							R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(
					R.string.ma_update_onlast)
					+ messageContent);
			updateDialog.show();
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) me
					.getSystemService(Context.WINDOW_SERVICE);
			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeigth = wm.getDefaultDisplay().getHeight();
			params.width = wmWidth * 3 / 4;
			// Height is 4/7 of the screen; for example 1280 px gives 731 px after integer
			// division.
			params.height = wmHeigth * 4 / 7;
			updateDialog.getWindow().setAttributes(params);

			btnAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MAVersionManager.getInstance().doDownload();

					updateDialog.dismiss();

				}
			});

			btnNotAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Integer.parseInt(getSerVerDataLists.get("suggestion2")
							.toString()) == 2) {
						finish();
						updateDialog.dismiss();
					} else {
						updateDialog.dismiss();
					}

				}
			});
		}

		else if (strLanguage.equals("english")) {
			String messageContent = getSerVerDataLists.get("content3")
					.toString().replaceAll("1", "\n\n1")
					.replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5")
					.replaceAll("6", "\n\n6").replaceAll("7", "\n\n7");
			textTitle.setText((String) getSerVerDataLists.get("versionname3")
					+ me.getResources().getString(
							R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(
					R.string.ma_update_onlast)
					+ messageContent);
			updateDialog.show();
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();

			WindowManager wm = (WindowManager) me
					.getSystemService(Context.WINDOW_SERVICE);
			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeigth = wm.getDefaultDisplay().getHeight();
			params.width = wmWidth * 3 / 4;
			// The height starts fixed at 490 px, and devices whose model starts with "MI 2" get
			// 640 px instead.
			params.height = 490;
			if (Build.MODEL.startsWith("MI 2")) {
				params.width = wmWidth * 3 / 4;
				params.height = 640;
			}

			updateDialog.getWindow().setAttributes(params);

			btnAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MAVersionManager.getInstance().doDownload();

					updateDialog.dismiss();

				}
			});

			btnNotAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Integer.parseInt(getSerVerDataLists.get("suggestion3")
							.toString()) == 2) {
						finish();
						updateDialog.dismiss();
					} else {
						updateDialog.dismiss();
					}

				}
			});
		}

	}

	/**
	 * No-argument overload that only fills the view fields from the main layout; the views must
	 * exist, so it runs after setContentView.
	 */
	private void findViewById() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		imTitleLeft = (ImageView) findViewById(R.id.im_title_left);
		imTitleRight = (ImageView) findViewById(R.id.im_title_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);
	}

	/**
	 * The left title icon toggles the side menu and may also open the family guide. That needs the
	 * first-family flag, the preference "isfirstmainstart" saved as false (a missing key reads as
	 * true) and version code 110. The right icon opens the current tab's popup.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.im_title_left:
			mSlidingMenu.toggle();
			int versionCode = 0;
			try {
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e1) {

				e1.printStackTrace();
			}
			if (AntivirusPreferences.getFirstFimaly()
					&& preferences.getBoolean("isfirstmainstart", true) == false
					&& versionCode == 110) {
				toFamily();
			}

			break;
		case R.id.im_title_right:
			popupMenu();
			break;
		}
	}

	/*
	 * 菜单键代替
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the current tab's popup, and back is consumed on the ad clean tab so
		// the activity stays open there. Returning true stops the default handling; other keys go
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			popupMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& mTabHost.getCurrentTabTag().equals(TAB_TAG_ADCLEAN)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the current tab's fragment for its popup, anchored to the right title icon, but only
	 * while the side menu is closed. The cast needs every tab fragment to extend BaseFragment.
	 */
	private void popupMenu() {
		mBaseFragment = (BaseFragment) mTabsAdapter.getItem(mTabHost
				.getCurrentTab());
		if (!mSlidingMenu.isMenuShowing())
			mBaseFragment.crteatePopupWindow(imTitleRight);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Paired with onEventEnd in onStop to time how long this screen stays in use, and with
		// onResume/onPause for session tracking.
		MobclickAgent.onEventBegin(this, "mainactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();


		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop(); 
		MobclickAgent.onEventEnd(this, "mainactivity");
	}

	/**
	 * Reads the private-space name from a content provider row with ID 1, using the cursor's third
	 * column. The string resource stays as the name when the row is missing, the provider returns
	 * null or any exception occurs. The cursor is closed in finally on every path.
	 */
	private static String getPrivacyName() {
		Context context = MASafeGuard.getInstance();
		String appName = context.getResources().getString(
				R.string.ms_sliding_item_privatespace);

		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			c = resolver.query(VIDEO_CONTENT_URI, null, "ID=?", new String[] {
					"1" }, null);
			if (c != null && c.moveToNext()) {
				appName = c.getString(2);
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return appName;
	}

	/**
	 * Static and final, so it is set when the class loads, before getPrivacyName can run, even
	 * though it is declared later.
	 */
	private static final Uri VIDEO_CONTENT_URI = Uri
			.parse("content://com.calbelia.usl.MyContentProvider.provider");

	private HashMap<String, String> getdata;

	/**
	 * Gets a response string from MAPkgManager and returns null when it is 10 characters or
	 * shorter. Otherwise it pulls through the XML: each "row" sets the suffix from its first
	 * attribute, and known child tags store their first attribute under key plus suffix. For
	 * example <row n="2"><NewVersion v="3.1"/></row> gives "versionname2" = "3.1". A parse or IO
	 * error stops early and returns what getdata already holds.
	 */
	private HashMap<String, String> XMLPullParserFun() {
		XmlPullParser xmlParser = Xml.newPullParser();

		String strIs = MAPkgManager.getMAPkgManager().updateSendMessageToServer();

		try {
			if (strIs.length() > 10) {
				InputStream is = new ByteArrayInputStream(strIs.getBytes());
				xmlParser.setInput(is, "utf-8");
				int evtType = xmlParser.getEventType();
				String num = "0";
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						// A new map is created when the document starts, so each call returns only
						// this response's data.
						getdata = new HashMap<String, String>();
						break;

					case XmlPullParser.START_TAG:
						if ("row".equals(xmlParser.getName())) {
							// The suffix stays "0" until the first row element, so tags before any
							// row are stored with suffix 0.
							num = new String(xmlParser.getAttributeValue(0));
						}

						if ("Id".equals(xmlParser.getName())) {
							String id = new String(xmlParser.getAttributeValue(0));
							getdata.put("id" + num, id);

						}
						if ("NewVersion".equals(xmlParser.getName())) {
							String versionname = new String(xmlParser.getAttributeValue(0));
							getdata.put("versionname" + num, versionname);

						}

						if ("UpdateContext".equals(xmlParser.getName())) {
							String content = new String(xmlParser.getAttributeValue(0));

							getdata.put("content" + num, content);
						}
						if ("Download_style".equals(xmlParser.getName())) {
							// Download_style is stored as "country" and Download_source below as
							// "market", the key names handleData and the download task look up.
							String country = new String(xmlParser.getAttributeValue(0));
							getdata.put("country" + num, country);

						}
						if ("Suggestion".equals(xmlParser.getName())) {
							String suggestion = new String(xmlParser.getAttributeValue(0));

							getdata.put("suggestion" + num, suggestion);
						}

						if ("Command".equals(xmlParser.getName())) {
							String command = new String(xmlParser.getAttributeValue(0));
							getdata.put("command" + num, command);

						}

						if ("Pay".equals(xmlParser.getName())) {
							String pay = new String(xmlParser.getAttributeValue(0));

							getdata.put("pay" + num, pay);
						}

						if ("Download_source".equals(xmlParser.getName())) {
							String market = new String(xmlParser.getAttributeValue(0));
							getdata.put("market" + num, market);

						}

						if ("Url".equals(xmlParser.getName())) {
							String url = new String(xmlParser.getAttributeValue(0));
							getdata.put("url" + num, url);
						}

						break;

					case XmlPullParser.END_TAG:
						if ("row".equals(xmlParser.getName())) {
						}
						break;
					}
					evtType = xmlParser.next();
				}
			}
			else{
				return null;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}
		return getdata;

	}

	private HashMap<String, String> getSerVerDataLists;

	// 根据各种情况弹出对话框
	public void handleData() {

		// Chooses which update dialog to post from the stored region data, and the country value
		// and strLanguage must both match the branch. With suggestion 0 and command 1: pay 0 with
		// market 0 gives the advice dialog, and markets 1 and 2 give the two-button dialog. Pay 1
		// with market 0 does nothing. Suggestion 2 always gives the two-button dialog, and
		// suggestion 1 does nothing. Every value it reads must be present and numeric.
		if (getSerVerDataLists.get("country1").toString().equals("china")
				&& strLanguage.equals("chinese")) {
			if (Integer.parseInt(getSerVerDataLists.get("suggestion1")
					.toString()) == 0) {
				// In the Chinese branch command 0 does nothing; the other two regions show an
				// "already newest" toast in this case.
				if (Integer.parseInt(getSerVerDataLists.get("command1")
						.toString()) == 0) {

				} else if (Integer.parseInt(getSerVerDataLists.get("command1")
						.toString()) == 1) {

					if (Integer.parseInt(getSerVerDataLists.get("pay1")
							.toString()) == 0) {
						if (Integer.parseInt(getSerVerDataLists.get("market1")
								.toString()) == 0) {

							// The message is sent from a short-lived thread, and mainhandler then
							// runs the dialog on the thread that created it.
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();

									msg.what = 19900413;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market1").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market1").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}

					} else if (Integer.parseInt(getSerVerDataLists.get("pay1")
							.toString()) == 1) {
						if (Integer.parseInt(getSerVerDataLists.get("market1")
								.toString()) == 0) {
						}

						else if (Integer.parseInt(getSerVerDataLists.get(
								"market1").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market1").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}
					}
				}

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion1")
					.toString()) == 1) {

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion1")
					.toString()) == 2) {

				new Thread() {
					public void run() {

						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					}
				}.start();

			}

		} else if (getSerVerDataLists.get("country2").toString()
				.equals("taiwan")
				&& strLanguage.equals("taiwan")) {
			if (Integer.parseInt(getSerVerDataLists.get("suggestion2")
					.toString()) == 0) {
				if (Integer.parseInt(getSerVerDataLists.get("command2")
						.toString()) == 0) {
					Toast.makeText(
							getApplicationContext(),
							R.string.ms_current_version_is_new,
							Toast.LENGTH_SHORT).show();

				} else if (Integer.parseInt(getSerVerDataLists.get("command2")
						.toString()) == 1) {
					if (Integer
							.parseInt(getSerVerDataLists.get("pay2").toString()) == 0) {
						if (Integer.parseInt(getSerVerDataLists.get("market2")
								.toString()) == 0) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();

									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market2").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market2").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}

					} else if (Integer.parseInt(getSerVerDataLists.get("pay2")
							.toString()) == 1) {
						if (Integer.parseInt(getSerVerDataLists.get("market2")
								.toString()) == 0) {
						}

						else if (Integer.parseInt(getSerVerDataLists.get(
								"market2").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market2").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}
					}
				}

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion2")
					.toString()) == 1) {

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion2")
					.toString()) == 2) {

				new Thread() {
					public void run() {

						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					}
				}.start();

			}

		} else if (getSerVerDataLists.get("country3").toString()
				.equals("english")
				&& strLanguage.startsWith("english")) {
			if (Integer.parseInt(getSerVerDataLists.get("suggestion3")
					.toString()) == 0) {
				if (Integer.parseInt(getSerVerDataLists.get("command3")
						.toString()) == 0) {
					Toast.makeText(
							getApplicationContext(),
							R.string.ms_current_version_is_new,
							Toast.LENGTH_SHORT).show();

				} else if (Integer.parseInt(getSerVerDataLists.get("command3")
						.toString()) == 1) {
					if (Integer.parseInt(getSerVerDataLists.get("pay3")
							.toString()) == 0) {
						if (Integer.parseInt(getSerVerDataLists.get("market3")
								.toString()) == 0) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();

									// This English case sends a code that mainhandler has no case
									// for, so it reaches the default branch and no dialog appears.
									msg.what = 19900406;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market3").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market3").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}

					} else if (Integer.parseInt(getSerVerDataLists.get("pay3")
							.toString()) == 1) {
						if (Integer.parseInt(getSerVerDataLists.get("market3")
								.toString()) == 0) {
						}

						else if (Integer.parseInt(getSerVerDataLists.get(
								"market3").toString()) == 1) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						} else if (Integer.parseInt(getSerVerDataLists.get(
								"market3").toString()) == 2) {
							new Thread() {
								public void run() {

									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();

						}
					}
				}

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion3")
					.toString()) == 1) {

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion3")
					.toString()) == 2) {

				new Thread() {
					public void run() {

						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					}
				}.start();

			}

		}
	}

	// 请求数据的消息
	private Handler mainhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dispatch by code: 19900403 runs handleData, 19900408 shows the two-button dialog and
			// 19900413 shows the advice dialog. Any other code is ignored.
			switch (msg.what) {
			// 处理服务器返回的版本数据
			case 19900403:

				handleData();

				break;

			// 升级对话框（两个按钮）
			case 19900408:

				updateTwoButtonDialog();

				break;

			// 升级建议对话框
			case 19900413:

				updateAdviceDialog();

				break;

			default:
				break;
			}

		}
	};

	private String downloadMAUrl = "0";
	private View view;

	/**
	 * Runs TaskDoUpdateMaBack with this context and downloadMAUrl. The task itself takes the
	 * download path from getSerVerDataLists, not from these parameters.
	 */
	public void downMAFromMaserver() {
		TaskDoUpdateMaBack taskUpdate = new TaskDoUpdateMaBack();
		Object[] paramsUpdate = { me, downloadMAUrl };
		taskUpdate.execute(paramsUpdate);

	}

	@Override
	public void onDownloadFinished(boolean isDone, String filePath) {
		// Clearing the mark first lets a later onCreate check for updates again, even when the
		// download failed.
		AntivirusPreferences.setIsDownloading(false);
		// the progress notification, set up once a tick saw part of the file, goes whether or not
		// the download was done
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
		// Only a finished download goes on to the upgrade step; a failed one just ends with the
		// notification removed.
		if (isDone) {
			MAVersionManager.getInstance().doUpgrade();
		}
	}

	/**
	 * Stores one callback's values under the current region's suffix, turns pay into "1" or "0" so
	 * handleData can parse it, and sets country to the value handleData compares. Then it posts
	 * the code that runs handleData on the handler's thread. For example, under "chinese" with pay
	 * true this gives pay1 = "1" and country1 = "china".
	 */
	@Override
	public void onNewVersionValid(String product, String versionname,
			String content, String force, String command, String market,
			boolean pay) {

		String payValue;

		if (strLanguage.equals("chinese")) {

			if (pay) {
				payValue = "1";
			} else {
				payValue = "0";
			}

			getSerVerDataLists.put("product1", product);
			getSerVerDataLists.put("versionname1", versionname);
			getSerVerDataLists.put("content1", content);
			getSerVerDataLists.put("country1", "china");
			// The force argument is stored as "suggestion", the key that decides forced updates in
			// handleData and the dialogs.
			getSerVerDataLists.put("suggestion1", force);
			getSerVerDataLists.put("command1", command);
			getSerVerDataLists.put("market1", market);
			getSerVerDataLists.put("pay1", payValue);

		} else if (strLanguage.equals("taiwan")) {

			if (pay) {
				payValue = "1";
			} else {
				payValue = "0";
			}

			getSerVerDataLists.put("product2", product);
			getSerVerDataLists.put("versionname2", versionname);
			getSerVerDataLists.put("content2", content);
			getSerVerDataLists.put("country2", "taiwan");
			getSerVerDataLists.put("suggestion2", force);
			getSerVerDataLists.put("command2", command);
			getSerVerDataLists.put("market2", market);
			getSerVerDataLists.put("pay2", payValue);

		} else if (strLanguage.equals("english")) {

			if (pay) {
				payValue = "1";
			} else {
				payValue = "0";
			}

			getSerVerDataLists.put("product3", product);
			getSerVerDataLists.put("versionname3", versionname);
			getSerVerDataLists.put("content3", content);
			getSerVerDataLists.put("country3", "english");
			getSerVerDataLists.put("suggestion3", force);
			getSerVerDataLists.put("command3", command);
			getSerVerDataLists.put("market3", market);
			getSerVerDataLists.put("pay3", payValue);

		}

		// The handler message makes handleData, and the dialogs it opens, run on the handler's
		// thread, whichever thread called this method.
		new Thread() {
			public void run() {
				super.run();
				Message msg = mainhandler.obtainMessage();
				msg.what = 19900403;
				msg.sendToTarget();

			}
		}.start();

	}

	@Override
	public void findDownloadPercent(double percent) {
		// percent is a fraction; for example 0.457 becomes 45 after the cast truncates.
		rate = (int) (percent * 100);

		// Only values from 1 to 99 update the notification. 0 and 100 are skipped, and the final
		// removal is left to onDownloadFinished.
		if (rate != 0 && rate < 100) {
			// Each tick rebuilds the notification and posts it with id 0, which replaces the
			// previous one; onDownloadFinished cancels the same id.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			setUpNotification();
			contentView.setTextViewText(R.id.fileName, me.getResources()
					.getString(R.string.ms_start_updating_percent)
					+ "  "
					+ rate
					+ "%");
			// The time shown is the moment of the latest progress tick, as hours and minutes.
			contentView.setTextViewText(R.id.apptime,
					new SimpleDateFormat("HH:mm").format(new Date()));
			contentView.setProgressBar(R.id.progress, 100, rate, false);
			mNotificationManager.notify(0, mNotification);

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Background update download. doBeforeTask posts a start notification, and doTask picks a URL
	 * by region and market value and saves the file as CalbeLia/Update1.apk. doAfterTask installs
	 * that file only when doTask returned "success".
	 */
	private class TaskDoUpdateMaBack extends UIDoAsyncTaskOnBackground {

		@Override
		public Object doTask(Object... params) {
			// The path comes from getSerVerDataLists. Market 0 or 1 uses the stored url, market 2
			// (Chinese only) asks the market SDK for its path, and any other case leaves an empty
			// path.
			HttpDownloader dp = new HttpDownloader();

			String str = "";
			try {

				String pach = "";

				if (strLanguage.equals("chinese")) {
					if (Integer.parseInt(getSerVerDataLists.get("market1")
							.toString()) == 1) {
						pach = getSerVerDataLists.get("url1").toString();

					} else if (Integer.parseInt(getSerVerDataLists.get(
							"market1").toString()) == 0) {
						pach = getSerVerDataLists.get("url1").toString();

					} else if (Integer.parseInt(getSerVerDataLists.get(
							"market1").toString()) == 2) {
						pach = UpdatePluManager.getMarketPhoDownLoadPach();
					}

				} else if (strLanguage.equals("taiwan")) {
					if (Integer.parseInt(getSerVerDataLists.get("market2")
							.toString()) == 1) {
						pach = getSerVerDataLists.get("url2").toString();

					} else if (Integer.parseInt(getSerVerDataLists.get(
							"market2").toString()) == 2) {
					}

				} else if (strLanguage.equals("english")) {
					if (Integer.parseInt(getSerVerDataLists.get("market3")
							.toString()) == 1) {
						pach = getSerVerDataLists.get("url3").toString();

					} else if (Integer.parseInt(getSerVerDataLists.get(
							"market3").toString()) == 2) {

					}

				}

				// downFile returns 0 on success; any other value is counted as a failure, and both
				// outcomes clear the update notification.
				int re = dp.downFile(pach, "CalbeLia/", "Update1.apk");

				if (re == 0) {
					MSNotification.getInstance().notifyMAEndUpdate();
					MSNotification.getInstance().notifyRemoveMaUpdate();
					str = "success";
				} else {
					MSNotification.getInstance().notifyRemoveMaUpdate();
					str = "error";
				}

			} catch (IOException e1) {

				e1.printStackTrace();
				str = "error";
			}

			return str;
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		public void doAfterTask(Object result) {
			// A case-insensitive compare of zero means the task returned "success".
			String strResult = (String) result;
			if (strResult.compareToIgnoreCase("success") == 0) {

				// With an SD card the APK is installed from the SD path. Otherwise the file is in
				// the app's private data directory, and the chmod commands make the directory
				// traversable and the file readable by other users, so a process outside this app,
				// such as the package installer, can read it.
				if (MAPkgManager.getMAPkgManager().isExistSDCard()) {
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/Update1.apk");
				} else {
					try {
						Runtime runtime = Runtime.getRuntime();
						String command = "chmod 705 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(command);
						String command2 = "chmod 604 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia/Update1.apk";
						runtime.exec(command2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir
									+ "/CalbeLia/Update1.apk");
				}
			}
		}

		@Override
		public void doBeforeTask() {
			// Posts the "update started" notification before doTask begins its download.
			MSNotification.getNotificationMng(me)
					.notifyStartUpdateAndroidMarket();
		}
	}
}
