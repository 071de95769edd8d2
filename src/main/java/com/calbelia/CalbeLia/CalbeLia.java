/*
 * Main screen of a phone security app. It shows a grid of feature entries and sends each tap to
 * another screen, recording the tap as an event code in both StatService and the local DB helper.
 * onCreate stores the screen size and SIM country code in MAGlobolSettings, shows a splash dialog,
 * asks the launcher for a shortcut once, then calls startEngine, which builds the menu and starts
 * the monitoring services. A sliding ad panel is filled by MAAdGetListener and resized step by
 * step in the panel's step listener. Update and module downloads run as UIDoAsyncTaskOnBackground
 * tasks that save an APK and pass it to MAPkgManager; contacts are imported one per Handler
 * message.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.common.HttpDownloader;
import calbelia.safeguard.CalbeLiaService;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.calbelia.MATrafficstates.CoordinateView;
import com.calbelia.MATrafficstates.CoordinateViewW;
import com.calbelia.MATrafficstates.FloatWinService;
import com.calbelia.MATrafficstates.GprsService;
import com.calbelia.MATrafficstates.TrafficStatesActivity;
import com.calbelia.MATrafficstates.WifiService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the grid's item-click listener, so getOptionsOfCalbeLia registers the activity itself with
 * the GridView.
 */
public class CalbeLia extends MAActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = CalbeLia.class.getSimpleName();
	/**
	 * Static handle to the live activity. onCreate and onResume set it and onDestroy clears it, so
	 * getCalbeLia returns null before creation and after destruction. Dialogs, the download tasks
	 * and the contact-import cancel button all use it as their context.
	 */
	private static CalbeLia me = null;

	/**
	 * Shared by onMASearchBack and onMAPrivateSpace so their OK listeners can dismiss the dialog
	 * they built; each call replaces the previous reference.
	 */
	AlertDialog dlg;

	/**
	 * "0" means no update URL is known. handleUpdate overwrites it with the result of
	 * checkVersionCode, and doUpdatePkgDownload and doupdateforsecret pass it to their task as the
	 * second parameter.
	 */
	private String strUrlPkg = "0";
	private String strSearch = "0";
	private SharedPreferences preferences;

	/* menu list of Mobile Ann~~ */
	ArrayList<Map<String, Object>> menuList = null;
	/**
	 * Built once by getOptionsOfCalbeLia and reused after that. onItemClick reads item texts back
	 * from its mList to decide what a tapped cell does.
	 */
	MyAdapterCalbeLiaOptions saMenuItem = null;

	/**
	 * Current height of the ad panel in pixels while it slides. ShowAdvitisePanel resets it to the
	 * collapsed height, and onStep moves it by iStep and clamps it between the panel's m_Top1 and
	 * m_Top2.
	 */
	private int iAdvPanelTop;

	private MAAdvitisePanel m_AdvitisePAnel;
	private ImageView m_AdvitiseSplit;
	private RelativeLayout m_MainContainer;

	private MAAdGetListener m_OnGetAd;
	/**
	 * Rows shown in the ad panel, each a map with "icon" and "desc" keys; MAAdGetListener.onGet
	 * rebuilds it on every callback.
	 */
	private List<Map<String, Object>> advItems;

	// / <summary>
	// / 创建屏幕布局
	// / </summary>
	@Override
	protected void SubSetContentView() {

		// The layout must be set first so the findViewById calls for MainLayout here and GridView
		// in getOptionsOfCalbeLia resolve.
		setContentView(R.layout.main);

		m_MainContainer = (RelativeLayout) findViewById(R.id.MainLayout);

		// The panel and the small split image are added in code to the main RelativeLayout, both
		// pinned bottom-right and both hidden at first. ShowAdvitisePanel hides the split image
		// and shows the panel; when the panel finishes sliding down, the split image comes back so
		// the user can reopen it.
		m_AdvitisePAnel = new MAAdvitisePanel(this);
		m_AdvitisePAnel.SetAdItemOnClick(new MAAdvitisePanel.AdvitiseItemClick() {

			@Override
			public void onItemClick(View v, int iItemPosition) {
				// Uses the static me as its context, so it depends on onCreate having set it
				// before an ad item can be tapped.
				AlertDialog dlg = new AlertDialog.Builder(me)
						.setIcon(R.drawable.adpkgicon)
						.setTitle(R.string.ma_ad_download_title)
						.setMessage(R.string.ma_ad_download_tips)
						.setPositiveButton(R.string.ma_OK,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								})
						.setNegativeButton(R.string.ma_Cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				dlg.show();
			}
		});
		m_AdvitisePAnel.setTitleImage1(R.drawable.advitise1);
		m_AdvitisePAnel.setTitleImage2(R.drawable.advitise2);
		m_AdvitisePAnel.setTitleImage3(R.drawable.advitiseanmimg);
		m_AdvitisePAnel.setPanelImage(R.drawable.advitisepanel);
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_MainContainer.addView(m_AdvitisePAnel, lp);
		m_AdvitisePAnel.setVisibility(View.GONE);

		m_AdvitiseSplit = new ImageView(this);
		m_AdvitiseSplit.setImageDrawable(this.getResources().getDrawable(
				R.drawable.advitise1));
		android.widget.RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		m_MainContainer.addView(m_AdvitiseSplit, lp1);
		m_AdvitiseSplit.setVisibility(View.GONE);

		/*
		 * 点击广告标题图片时显示广告面板
		 */
		m_AdvitiseSplit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAdvitisePanel();
			}
		});

		m_AdvitisePAnel
				.SetOnStep(new MAAdvitisePanel.AdvitiseSlashStepListener() {

					@Override
					public void onStep(android.view.View v, int iDirect,
							int iStep) {
						// Direction 1 grows the panel upward. Each step adds iStep to the height
						// until it reaches m_Top2, then the animation stops and the height is
						// clamped. Example: m_Top2 640, height 630, iStep 20 gives 650, which is
						// at least 640, so the panel stops at exactly 640.
						if (iDirect == 1) { /* 往上弹出广告面版 */
							iAdvPanelTop += iStep;
							if (iAdvPanelTop >= ((MAAdvitisePanel) v).m_Top2) {
								((MAAdvitisePanel) v).StopShowPAnel();
								iAdvPanelTop = ((MAAdvitisePanel) v).m_Top2;
							}
							// Writing the height back through setLayoutParams is what makes the
							// new size take effect in the layout; changing ll alone would not
							// relayout the view.
							ViewGroup.LayoutParams ll = v.getLayoutParams();
							ll.height = iAdvPanelTop;
							v.setLayoutParams(ll);
						} else if (iDirect == 0) { /* 往下退广告面版 */
							// Direction 0 shrinks the panel. Once the height reaches m_Top1 or
							// less, the animation stops, the panel is hidden and the split image
							// is shown again. Any other iDirect value leaves the panel unchanged.
							iAdvPanelTop -= iStep;
							if (iAdvPanelTop <= ((MAAdvitisePanel) v).m_Top1) {
								((MAAdvitisePanel) v).StopShowPAnelDown();
								iAdvPanelTop = ((MAAdvitisePanel) v).m_Top1;
								m_AdvitiseSplit
										.setVisibility(View.VISIBLE);
								v.setVisibility(View.GONE);
							}
							ViewGroup.LayoutParams ll = v.getLayoutParams();
							ll.height = iAdvPanelTop;
							v.setLayoutParams(ll);
						}
					}

				});
		Log.i(CalbeLia.class.getName(), "SubSetContentView");
	}

	/**
	 * 检查是否有可能的更新
	 * 
	 * @throws IOException
	 */
	private String checkVersionCode() throws IOException {
		// Does a blocking HTTP GET on the calling thread, with the installed versionCode as a
		// query parameter. Returns the text between the first <response_value> and the next
		// </response_value>, or "0" if either tag is missing. handleUpdate treats any result other
		// than "0" as an update URL. Connect and read failures surface as IOException.
		String strReturnUrl = "0";
		final String pkgName = MASafeGuard.getInstance().getPackageName();

		// Only used if the package lookup throws NameNotFoundException; otherwise the real
		// versionCode replaces it.
		int verCode = 36;
		try {
			PackageInfo packInfo = MASafeGuard.getInstance()
					.getPackageManager()
					.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
			verCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Both the connect and read timeouts below are 30 seconds (1000 * 30 ms), so a silent
		// server can block the caller for up to that long per phase.
		URL myurl = new URL(
				"http://client.vendor.example/interface/ma_update.php?product=MASecure&version="
						+ verCode);

		HttpURLConnection conn;

		conn = (HttpURLConnection) myurl.openConnection();

		/* 表示允许从客户端向主机读取信息 */
		conn.setDoInput(true);

		/* 设置设定连接的等待时间 */
		conn.setConnectTimeout(1000 * 30);
		/* 设置读取主机数据的超时时间 */
		conn.setReadTimeout(1000 * 30);
		/* 设定传送的method为Get */
		conn.setRequestMethod("GET");
		conn.connect();

		BufferedReader reader;
		// 从主机读取数据
		reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String lines;
		StringBuilder retlines = new StringBuilder();
		// Lines are joined without separators, so the tag search still works when the tags span
		// several lines, but line breaks inside the value are lost.
		while ((lines = reader.readLine()) != null) {
			retlines.append(lines);
		}

		String matchCodeFlagStart = "<response_value>";
		String matchCodeFlagStop = "</response_value>";
		int iStop = 0;
		// Example: for the body "<response_value>abc</response_value>", iStart is 0 and iStop is
		// 19. iStart then moves past the 16-character open tag to 16, iRetLen is 3, and the method
		// returns "abc". Adjacent tags give iRetLen 0 and an empty string.
		int iStart = retlines.indexOf(matchCodeFlagStart, iStop);
		if (iStart >= 0)
			iStop = retlines.indexOf(matchCodeFlagStop, iStart);
		if (iStart >= 0 && iStop > iStart) {
			iStart = iStart + matchCodeFlagStart.length();
			int iRetLen = iStop - iStart;
			strReturnUrl = retlines.substring(iStart, iRetLen + iStart);
		}

		reader.close();
		/* 关闭 http 连接 */
		conn.disconnect();
		return strReturnUrl;
	}

	/**
	 * 弹出升级窗口
	 */
	private void popupUpdateDialog() {
		// Body comes from R.layout.dialog. "To update" starts doUpdatePkgDownload with the current
		// strUrlPkg, so that field must already hold the URL from checkVersionCode; "ask later"
		// only closes the dialog.
		LayoutInflater flater = LayoutInflater.from(CalbeLia.this);
		View view = flater.inflate(R.layout.dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(
				R.string.ma_update_notify));
		builder.setView(view);
		builder.setPositiveButton(this.getResources().getString(
				R.string.ma_to_update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doUpdatePkgDownload();
			}
		});
		builder.setNegativeButton(this.getResources().getString(
				R.string.ma_ask_latter), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * 下载升级包
	 */
	public void doUpdatePkgDownload() {
		// Parameters are {me, strUrlPkg}; taskDoPkgUpdate.doTask reads params[1] as the download
		// address.
		taskDoPkgUpdate task = new taskDoPkgUpdate();
		Object[] params = { CalbeLia.me, this.strUrlPkg };
		task.execute(params);
	}

	/**
	 * Collapsed height m_Top1 is the split image's last measured height; expanded height m_Top2
	 * and the panel width are each 80% of the screen size stored in onCreate. Example: an 800x480
	 * screen gives m_Top2 640 and width 384.
	 */
	public void ShowAdvitisePanel() {
		m_AdvitiseSplit.setVisibility(View.GONE);

		int iTopMargin1 = m_AdvitiseSplit.getHeight();
		// Float division, then times 8, then truncation: a height of 854 gives 85.4 * 8 = 683.2,
		// stored as 683.
		int iTopMargin2 = (int) ((float) MAGlobolSettings.getMobileHeight() / 10 * 8);
		int iWidth = (int) ((float) MAGlobolSettings.getMobileWidth() / 10 * 8);
		m_AdvitisePAnel.setTop1(iTopMargin1);
		m_AdvitisePAnel.setTop2(iTopMargin2);

		// The slide starts from the collapsed height, so onStep grows the panel from m_Top1
		// upward.
		iAdvPanelTop = iTopMargin1;
		ViewGroup.LayoutParams ll = m_AdvitisePAnel.getLayoutParams();
		ll.height = iAdvPanelTop;
		ll.width = iWidth;

		m_AdvitisePAnel.setLayoutParams(ll);
		m_AdvitisePAnel.setVisibility(View.VISIBLE);
		m_AdvitisePAnel.StartShowPAnel();
	}

	/**
	 * Broadcast action the launcher listens for. The "duplicate" extra set to false asks it not to
	 * add a second copy of the same shortcut.
	 */
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

	/**
	 * Runs only while the DB flag says no shortcut exists. The flag is set right after the
	 * broadcast, whether or not the launcher added the shortcut, so the request is made at most
	 * once.
	 */
	private void createShutCut() {
		boolean IsShortCutExists = MASMSDbHelper.getDBHelper(this)
				.isShortCutExists();
		if (IsShortCutExists != true) {
			Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
			// This is the intent the shortcut fires: MAIN with category LAUNCHER plus NEW_TASK and
			// RESET_TASK_IF_NEEDED, so tapping the shortcut opens this activity the way the app
			// icon does.
			Intent intent2 = new Intent(getApplicationContext(),
					com.calbelia.CalbeLia.CalbeLia.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent2.setAction(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT",
					intent2);
			shortcutIntent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							this, R.drawable.calbelia));
			// 发广播
			sendBroadcast(shortcutIntent);
			// 将状态记录到数据库里
			MASMSDbHelper.getDBHelper(this)
					.updateShortCutExistsStatus(true);
		}
	}

	public static CalbeLia getCalbeLia() {
		return me;
	}

	/**
	 * Order matters: me and preferences are set before startEngine, which reads preferences and
	 * passes me to the CoordinateView constructors. The screen size is stored before
	 * ShowAdvitisePanel can use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		advItems = new ArrayList<Map<String, Object>>();

		m_OnGetAd = new MAAdGetListener();
		// The listener is registered on the ad manager singleton; onDestroy stops ad requests and
		// releases the manager again.
		MAAdvertisementMgr.getMAAdvertisementMgr(this).setOnAdGetListener(
				m_OnGetAd);

		Log.i("Mobile Ann Safeguard Client curent thread: ", String
				.valueOf(Thread.currentThread().getId()));
		me = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(me);
		TelephonyManager tm = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The first three digits of an IMSI are the mobile country code. The MCC is stored only
		// for a non-empty IMSI (getSubscriberId returns null without a SIM), so otherwise
		// MAGlobolSettings keeps whatever value it already has.
		String imsi = tm.getSubscriberId();
		if (imsi != null && !imsi.equals(""))
			MAGlobolSettings.setPhone1Mcc(imsi.substring(0, 3));

		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		MAGlobolSettings.setMobileWidth(display.getWidth());
		MAGlobolSettings.setMobileHeight(display.getHeight());

		// The splash drawable depends on the stored MCC: slash_anzhi when it is not 460, slash2
		// otherwise, with the same image for both screen heights. Each call passes 3000 and
		// R.layout.maslashdialog.
		if (!MAGlobolSettings.getPhone1Mcc().equals("460")) {
			MADlgManager.getMADlgManager(this).ShowSlashDialog(this,
					3000, R.layout.maslashdialog,
					R.drawable.slash_anzhi);
		} else if (display.getHeight() <= 480) {
			MADlgManager.getMADlgManager(this).ShowSlashDialog(this,
					3000, R.layout.maslashdialog,
					R.drawable.slash2);
		} else {
			MADlgManager.getMADlgManager(this).ShowSlashDialog(this,
					3000, R.layout.maslashdialog,
					R.drawable.slash2);
		}
		// The shortcut is requested before the services start; startEngine also builds the grid
		// menu the first time.
		this.createShutCut();
		this.startEngine();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting me again keeps the static handle pointing at the visible instance. Rebuilding
		// the menu on each resume picks up any text changes made on other screens.
		// StatService.onResume here pairs with onPause below.
		me = this;
		this.getOptionsOfCalbeLia();
		StatService.onResume(me);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}

	@Override
	public void onDestroy() {

		// Stops ad requests and releases the manager before clearing me, so no ad callback arrives
		// once the activity is gone.
		MAAdvertisementMgr.getMAAdvertisementMgr(this).StopReqAd();
		MAAdvertisementMgr.releaseMAAdvertisementMgr();
		me = null;
		super.onDestroy();
	}

	/**
	 * get options for menu
	 */
	private void getOptionsOfCalbeLia() {
		// Builds twelve entries in a fixed order: anti-virus, SMS filter, call filter, scan
		// result, traffic, task manager, settings, black/white list, rating, feedback, recommend,
		// about. onItemClick relies on this order for positions 1 to 5 and checks the stored text
		// for the other positions.
		GridView g = (GridView) findViewById(R.id.GridView);

		// The same list object is reused and cleared, so repeated calls from onResume and the
		// filter toggles replace the entries instead of appending twelve more each time.
		if (menuList == null)
			menuList = new ArrayList<Map<String, Object>>();
		menuList.clear();

		/* 安全防护 */
		HashMap<String, Object> menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.scanpkgs);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.ma_pkg_anti));
		menuList.add(menuItem);

		/* 拦截短信 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.egnon);
		menuItem.put("ItemText",
				this.getResources().getString(R.string.egnstatus));

		menuList.add(menuItem);

		/* 拦截来电 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.selected1);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.incallstatus));
		menuList.add(menuItem);

		/* 扫描结果 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.scanresult);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.ma_pkg_scan_result));
		menuList.add(menuItem);

		/* 流量监控 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.wifipiepic);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.traffic_states));
		menuList.add(menuItem);

		/* 任务管理器 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.taskmgr);
		menuItem.put("ItemText",
				this.getResources().getString(R.string.taskmanager));
		menuList.add(menuItem);

		/* 我的设置 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.setting1);
		menuItem.put("ItemText",
				this.getResources().getString(R.string.setting));
		menuList.add(menuItem);

		/* 自定义黑白名单 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.phonelist);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.blackwhitenumber));
		menuList.add(menuItem);

		/* 給我们评分  */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.star);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.give_us_marking));
		menuList.add(menuItem);

		/* 信息反馈 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.writeemail);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.informationback));
		menuList.add(menuItem);

		/* 推荐给好友 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.applytofriend);
		menuItem.put("ItemText",
				this.getResources().getString(R.string.recommend));
		menuList.add(menuItem);

		/* 关于 */
		menuItem = new HashMap<String, Object>();
		menuItem.put("ItemImage", R.drawable.aboutma);
		menuItem.put("ItemText", this.getResources().getString(
				R.string.about_mobileanna));
		menuList.add(menuItem);

		/* 1 菜单图片及标题对象 */
		if (saMenuItem == null) {
			// The adapter is created on the first call only; later calls set its mList to the same
			// refilled list. Calling setAdapter again below makes the grid redraw with the new
			// content.
			saMenuItem = new MyAdapterCalbeLiaOptions(this, //
					menuList,// 数据源
					R.layout.menuitem,// 菜单布局
					new String[] { "ItemImage", "ItemText" },
					// 设置菜单图片及标题
					new int[] { R.id.ItemImage, R.id.ItemText });
		} else {
			saMenuItem.mList = menuList;
		}

		// 给grid view面板添加menu
		g.setAdapter(saMenuItem);
		// 给grid view添加点击事件，通过侦听事件来响应每一个 main menu的行动。
		g.setOnItemClickListener(this);

	}

	/**
	 * start engine for mobile Ann
	 */
	private void startEngine() {
		// Syncs the PC connector with the stored flag. A flag of 0 stops the connector; any other
		// value tries to start it and stores 1 on success or 0 on failure, so afterwards the flag
		// matches the connector's real state.
		if (MAGlobolSettings.GetIsConnectPCTools() == 0) {
			MAPkgManager.getMAPkgManager().StopPCConnector();
			MAGlobolSettings.SetIsConnectPCTools(0);
		} else {
			if (MAPkgManager.getMAPkgManager().StartPCConnector())
				MAGlobolSettings.SetIsConnectPCTools(1);
			else
				MAGlobolSettings.SetIsConnectPCTools(0);
		}

		getOptionsOfCalbeLia();

		// Services start only when the secure-service flag is on. The traffic views and monitor
		// services also need API level 8 or higher; Build.VERSION.SDK is a string, so it is parsed
		// first.
		if (MAGlobolSettings.getMaSecureServiceOn()) {
			/* start service of MA */
			Intent s = new Intent(this, CalbeLiaService.class);
			if ((s.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				s.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startService(s);
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) { // 2.2
				new CoordinateView(me);
				new CoordinateViewW(me);

				// Both preferences default to true, so monitoring runs unless the user has turned
				// it off.
				boolean isMobileOn = preferences.getBoolean(
						"mobile_monitor_cbp", true);
				boolean isWifiOn = preferences.getBoolean(
						"wifi_monitor_cbp", true);
				// Mobile data is checked before Wi-Fi, so at most one of GprsService and
				// WifiService starts, and neither starts with no connection.
				if (isMobileConnected()) { // 移动网络
					if (isMobileOn) {
						Intent mobile = new Intent(this, GprsService.class);
						if ((mobile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
							mobile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						startService(mobile);
					}
				} else if (isWifiConnected()) { // Wifi
					if (isWifiOn) {
						Intent mobile = new Intent(this, WifiService.class);
						if ((mobile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
							mobile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						startService(mobile);
					}
				}
				// The floating-window service depends only on its own preference (default true),
				// not on which network is up.
				boolean isFloatWinShow = preferences.getBoolean(
						"float_win_cbp", true);
				if (isFloatWinShow) {
					Intent floatWin = new Intent(this, FloatWinService.class);
					if ((floatWin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						floatWin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startService(floatWin);
				}
			}
		}
	}

	/**
	 * True only when the Wi-Fi network's state is exactly CONNECTED; CONNECTING or SUSPENDED count
	 * as not connected.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return (mobile == NetworkInfo.State.CONNECTED);
	}

	private boolean isMobileConnected() {
		NetworkInfo.State mobile = null;
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null on devices without mobile data; the exception is
		// swallowed and mobile stays null, so the method returns false.
		try {
			mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		} catch (Exception e) {
		}
		return (mobile == NetworkInfo.State.CONNECTED);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String item = null;
		// Every tap that opens a feature also records its event code with StatService and with
		// MASMSDbHelper.updateCommitInfo; the recommend and about cells at positions 10 and 11
		// open their screens without recording. Position 4 opens traffic statistics only on API
		// level 8 or higher and otherwise shows a toast.
		if (position == 0) {
			item = (String) saMenuItem.mList.get(0).get("ItemText");
			if (item.equals(this.getResources().getString(
					R.string.ma_pkg_anti))) {
				onAntiVirusClick();
				StatService.onEvent(me, "001-000-000", this.getResources()
						.getString(R.string.ma_pkg_scan));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("001-000-000");
			}
		} else if (position == 1) {// 拦截短信
			onViewSpamSMSClick();
			StatService.onEvent(me, "002-001-001", this.getResources()
					.getString(R.string.egnstatus));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("002-001-001");
		} else if (position == 2) {// 拦截来电
			onViewSpamINCALLClick();
			StatService.onEvent(me, "003-000-000", this.getResources()
					.getString(R.string.incallstatus));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("003-000-000");
		} else if (position == 3) {// 扫描结果
			onAntiGeliClick();
			StatService.onEvent(me, "008-000-000", this.getResources()
					.getString(R.string.ma_pkg_scan_result));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-000-000");
		} else if (position == 4) {// 流量统计
			/*
			 * Build.VERSION.SDK对应SDK 2.2 --> Build.VERSION_CODES.FROYO 为8
			 * Build.VERSION.SDK对应SDK 2.1 --> Build.VERSION_CODES.ECLAIR_MR1 为7
			 * Build.VERSION.SDK对应SDK 1.6 --> Build.VERSION_CODES.DONUT 为4
			 * Build.VERSION.SDK对应SDK 1.5 --> Build.VERSION_CODES.CUPCAKE 为3
			 */
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				// 流量
				onMATrafficStates();
				StatService.onEvent(me, "004-000-000", this.getResources()
						.getString(R.string.traffic_states));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("004-000-000");
			} else {
				Toast.makeText(me,
						this.getResources()
								.getString(R.string.ma_trafficState_support),
						Toast.LENGTH_LONG).show();
			}

		} else if (position == 5) {// 任务管理器
			onTaskMgrClick();
			StatService.onEvent(me, "005-000-000", this.getResources()
					.getString(R.string.taskmanager));
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("005-000-000");
		} else if (position == 6) {
			// The stored text decides the action, so position 6 opens settings or the scan result
			// depending on which entry the menu builder put there; with the current list it is
			// settings.
			item = (String) saMenuItem.mList.get(6).get("ItemText");// 我的设置，也可以是扫描结果
			if (item.equals(this.getResources()
					.getString(R.string.setting))) {
				onEngineSettingMenuClick();
				StatService.onEvent(me, "007-000-000", this.getResources()
						.getString(R.string.setting));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("007-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.ma_pkg_scan_result))) {
				onAntiGeliClick();
				StatService.onEvent(me, "008-000-000", this.getResources()
						.getString(R.string.ma_pkg_scan_result));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-000-000");
			}
		} else if (position == 7) {
			// With the list from getOptionsOfCalbeLia this cell is the black/white list, so the
			// third branch runs and logs 011-000-000. The other texts match only if the menu order
			// changes.
			item = (String) saMenuItem.mList.get(7).get("ItemText");// 扫描结果、反骚扰或自定义黑白名单
			if (item.equals(this.getResources().getString(
					R.string.ma_pkg_scan_result))) {
				onAntiGeliClick();
				StatService.onEvent(me, "008-000-000", this.getResources()
						.getString(R.string.ma_pkg_scan_result));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.viewspam))) {
				onViewSpamSMSClick();
				StatService.onEvent(me, "009-000-000", this.getResources()
						.getString(R.string.viewspam));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("009-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.blackwhitenumber))) {
				onBlackWhiteMenuClick();
				StatService.onEvent(me, "011-000-000", this.getResources()
						.getString(R.string.blackwhitenumber));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-000-000");
			}
		} else if (position == 8) {
			// Example: with the current list, position 8 holds give_us_marking, so the first
			// branch opens the store page and logs 019-000-000.
			item = (String) saMenuItem.mList.get(8).get("ItemText");
			if (item.equals(this.getResources().getString(
					R.string.give_us_marking))) {
				onMAGiveMarking();
				StatService.onEvent(me, "019-000-000", this.getResources()
						.getString(R.string.give_us_marking));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("019-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.spamincallbox_name))) {
				onViewSpamINCALLClick();
				StatService.onEvent(me, "010-000-000", this.getResources()
						.getString(R.string.spamincallbox_name));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("010-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.blackwhitenumber))) {
				// 自定义黑白名单
				onBlackWhiteMenuClick();
				StatService.onEvent(me, "011-000-000", this.getResources()
						.getString(R.string.blackwhitenumber));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-000-000");
			}
		} else if (position == 9) {
			// With the current list this cell is feedback, so the third branch runs and logs
			// 014-000-000.
			item = (String) saMenuItem.mList.get(9).get("ItemText");// 信息反馈
			if (item.equals(this.getResources().getString(
					R.string.blackwhitenumber))) {// 自定义黑名单
				onBlackWhiteMenuClick();
				StatService.onEvent(me, "011-000-000", this.getResources()
						.getString(R.string.blackwhitenumber));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-000-000");
			} else if (item.equals(this.getResources()
					.getString(R.string.recommendresource))) {// 明星推荐
				onResourceRecommondClick();
				StatService.onEvent(me, "013-000-000", this.getResources()
						.getString(R.string.recommendresource));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("013-000-000");
			} else if (item.equals(this.getResources().getString(
					R.string.informationback))) {// 信息反馈
				onMAInformationBack();
				StatService.onEvent(me, "014-000-000", this.getResources()
						.getString(R.string.informationback));
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("014-000-000");
			}
		} else if (position == 10) {
			// Positions 10 and 11 act only when their text matches; a different entry at these
			// positions does nothing.
			item = (String) saMenuItem.mList.get(10).get("ItemText");
			if (item.equals(this.getResources()
					.getString(R.string.recommend))) {// 推荐给好友
				onRecommondClick();
			}
		} else if (position == 11) {
			item = (String) saMenuItem.mList.get(11).get("ItemText");
			if (item.equals(this.getResources().getString(
					R.string.about_mobileanna))) {// 关于
				onAboutMenuClick();
			}
		}

	}

	/**
	 * 关于即版权信息点击
	 */
	private void onAboutMenuClick() {
		startActivity(new Intent(this, MAAboutDetails.class));
	}

	/*
	 * 给我们评分
	 */
	private void onMAGiveMarking() {
		// Opens the app's store page through a market: URI. Any exception, such as no activity
		// handling the URI, is swallowed, so the tap just does nothing.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.calbelia.CalbeLia")));
		} catch (Exception e) {
		}

	}

	/**
	 * 安全搜索
	 */
	private void onMASearchBack() {
		// Launches the search module by explicit component if its package is installed. Otherwise
		// it asks first, and OK downloads the module through doupdateforsearch.
		if (checkApkExist(this, "com.calbelia.MALocker")) {
			// 打开搜索程序
			Intent i = new Intent();
			ComponentName cn = new ComponentName("com.calbelia.MALocker",
					"com.calbelia.MALocker.MALockerActivity");
			i.setComponent(cn);
			startActivity(i);
		} else {
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.ma_notify)
					.setMessage(
							this.getResources().getString(
									R.string.ma_privacy_worn))
					.setPositiveButton(R.string.ma_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									doupdateforsearch();
									dlg.dismiss();
								}
							})
					.setNegativeButton(R.string.ma_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dlg.show();
		}
	}

	/**
	 * 私密空间
	 */
	private void onMAPrivateSpace() {
		// If the private-space package is installed, it is started by broadcast rather than by an
		// activity intent. On API 12 and later, FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
		// reach the package even if it has never been run.
		if (checkApkExist(this, "com.calbelia.usl")) {// 判断私密空间模块是否安装
			MALog.d("checkApkExist", "checkApkExist");
			Intent intent = new Intent();
			intent.setAction("com.calbelia.usl.start");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			sendBroadcast(intent);
		} else {
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.ma_notify)
					.setMessage(R.string.ma_privacy_worn)
					.setPositiveButton(R.string.ma_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									doupdateforsecret();
									dlg.dismiss();
								}
							})
					.setNegativeButton(R.string.ma_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dlg.show();
		}
	}

	/**
	 * 下载私密空间模块
	 */
	protected void doupdateforsecret() {
		// Like doUpdatePkgDownload, it passes {me, strUrlPkg}, but taskDoPkgUpdate1 downloads from
		// its own fixed address.
		taskDoPkgUpdate1 task = new taskDoPkgUpdate1();
		Object[] params = { CalbeLia.me, this.strUrlPkg };
		task.execute(params);
	}

	/**
	 * 下载安全搜索模块
	 */
	protected void doupdateforsearch() {
		taskDoPkgUpdate2 task = new taskDoPkgUpdate2();
		Object[] params = { CalbeLia.me, this.strSearch };
		task.execute(params);
	}

	/**
	 * 判断是否存在sd卡
	 */
	private boolean isExistSDCard() {
		// True only for MEDIA_MOUNTED; a card mounted read-only or not present counts as absent.
		boolean re = true;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED))
			re = false;
		return re;
	}

	/*
	 * 判断包名是否存在
	 */
	private boolean checkApkExist(Context context, String packageName) {
		// Scans every installed package and logs each name, so the cost grows with the number of
		// installed apps. A null list gives false.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
				MALog.d("checkApkExist", pn);
			}
		}
		return pName.contains(packageName);
	}

	private void onMATrafficStates() {
		Intent intent = new Intent();
		intent.setClass(this, TrafficStatesActivity.class);
		startActivity(intent);
	}

	private void onMAInformationBack() {
		Intent intent = new Intent();
		intent.setClass(this, MAInformationBack.class);
		startActivity(intent);
	}

	/**
	 * The title and URL travel as the extras "xz_url_form_title" and "xz_url_toload", which
	 * MAHelpView must read under the same keys.
	 */
	public void onToLoadWebPage(String fmTitle, String urlPage) {
		Intent intent = new Intent();
		intent.setClass(this, MAHelpView.class);
		intent.putExtra("xz_url_form_title", fmTitle);
		intent.putExtra("xz_url_toload", urlPage);
		startActivity(intent);
	}

	/**
	 * Flips the SMS filter flag and rebuilds the grid so the entries show the new state;
	 * onChangeIncallFilterClick does the same for the call filter.
	 */
	public void onChangeFilterClick() {
		Boolean state;
		if (!MAGlobolSettings.getIsSmsFilterWorking())
			state = true;
		else
			state = false;
		MAGlobolSettings.setIsSmsFilterWorking(state);
		getOptionsOfCalbeLia();
	}

	public void onChangeIncallFilterClick() {
		Boolean state;
		if (!MAGlobolSettings.getIsIncallFilterWorking())
			state = true;
		else
			state = false;
		MAGlobolSettings.setIsIncallFilterWorking(state);
		getOptionsOfCalbeLia();
	}

	/**
	 * 反骚扰 menu item clicked
	 */
	public void onViewSpamSMSClick() {
		Intent intent = new Intent();
		intent.setClass(this, MASpamMessageTabActivity.class);
		startActivity(intent);
	}

	/**
	 * 反骚扰 menu item clicked
	 */
	public void onViewSpamINCALLClick() {
		Intent intent = new Intent();
		intent.setClass(this, MASpamINCALLList.class);
		startActivity(intent);
	}

	/**
	 * 自定义黑白 menu item clicked
	 */
	public void onBlackWhiteMenuClick() {
		Intent intent = new Intent();
		intent.setClass(this, NumberListScreen.class);
		startActivity(intent);
	}

	/**
	 * 设置 menu item clicked
	 */
	public void onEngineSettingMenuClick() {
		Intent intent = new Intent();
		intent.setClass(this, SettingScreen.class);
		startActivity(intent);
	}

	/**
	 * 安全精灵 menu item clicked
	 */
	public void onMAWorldClick() {
		Intent intent = new Intent();
		intent.setClass(this, MATools.class);
		startActivity(intent);
	}

	/**
	 * 关于我们 menu item clicked
	 */
	public void onMAAboutClick() {
		Intent intent = new Intent();
		intent.setClass(this, MAAboutInfo.class);
		startActivity(intent);
	}

	/**
	 * 帮助 menu item clicked
	 */
	public void onMAHelpClick() {
		// Loads help.htm when the stored MCC equals 460 and helpEN.htm otherwise, both from the
		// app's assets.
		if (MAGlobolSettings.getPhone1Mcc().equals("460")) {
			MALog.d(TAG, "MAGlobolSettings.getPhone1Mcc()"
					+ MAGlobolSettings.getPhone1Mcc());
			MALog.d(TAG, "MATelephoneZeraDBHelper.CHINA_MCC460");
			onToLoadWebPage(
					this.getResources().getString(R.string.help_calbelia),
					"file:///android_asset/help.htm");
		} else {

			onToLoadWebPage(
					this.getResources().getString(R.string.help_calbelia),
					"file:///android_asset/helpEN.htm");
		}
	}

	/**
	 * 推荐给朋友 menu item clicked
	 */
	public void onRecommondClick() {
		// A VIEW intent with the MMS/SMS directory type opens the messaging composer, prefilled
		// through the "sms_body" extra.
		Intent localIntent3 = new Intent("android.intent.action.VIEW", null);
		String str2 = this.getResources().getString(R.string.ma_recommond_desc);
		localIntent3.putExtra("sms_body", str2);
		localIntent3.setType("vnd.android-dir/mms-sms");
		startActivity(localIntent3);
	}

	/**
	 * 
	 * 推荐资源
	 */
	public void onResourceRecommondClick() {
		onToLoadWebPage(
				this.getResources().getString(R.string.recommendresource),
				"http://www.vendor.example/androidre/index.htm");
	}

	/**
	 * 安全精灵 menu item clicked
	 */
	public void onMAToolsClick() {
		Intent intent = new Intent();
		intent.setClass(this, MATools.class);
		startActivity(intent);
	}

	/**
	 * 任务管理器 menu item clicked
	 */
	public void onTaskMgrClick() {
		Intent intent = new Intent();
		intent.setClass(this, TaskMgrScreen.class);
		startActivity(intent);
	}

	/**
	 * 恶意软件监控 menu item clicked
	 */
	public void onAntiVirusClick() {
		Intent intent = new Intent();
		intent.setClass(this, MAPkgsHelthCheck.class);
		startActivity(intent);
	}

	/**
	 * The extras tabIdx 0 and RESULT_MODE 3 are read by MAAntiVirusScreen to choose what it shows.
	 */
	public void onAntiGeliClick() {
		Intent intent = new Intent();
		intent.putExtra("tabIdx", 0);
		intent.putExtra("RESULT_MODE", 3);
		intent.setClass(this, MAAntiVirusScreen.class);
		startActivity(intent);
	}

	private void ImportEndNotify() {
		String strTxt = this.getResources().getString(
				R.string.ma_numbers_importfromcontacts_end);
		MAToastNitify.ToastNotify(this, strTxt);
	}

	/**
	 * iCntContacts is set by getContacts, and mProgress is the index of the next contact to
	 * import; the progress Handler compares the two to know when to stop.
	 */
	private int iCntContacts = 0;
	private int mProgress;
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;

	/**
	 * 提示用户是否从联系人导入。
	 */
	public void doImportContacts() {
		// Creates the progress dialog and its Handler on every call, and importContactsToWn needs
		// both, so this method must run before any import. The prompt appears only while contacts
		// have not yet been imported; Cancel marks them as imported so the prompt does not return.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(R.drawable.journal);
		mProgressDialog.setTitle(R.string.ma_wn_importing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Imports one contact per message and re-posts itself after 25 ms, so the UI thread stays
		// responsive during a long import. Example with 3 contacts: messages import indexes 0, 1
		// and 2, and the fourth message sees 3 >= 3, dismisses the dialog and shows the end toast.
		// With 0 contacts the first message ends at once.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (mProgress >= iCntContacts) {

					mProgressDialog.dismiss();
					ImportEndNotify();
				} else {

					doContactItemImport(mProgress);
					mProgress++;

					mProgressDialog.incrementProgressBy(1);
					mProgressHandler.sendEmptyMessageDelayed(0, 25L);
				}
			}
		};

		if (!MASMSDbHelper.getDBHelper(CalbeLia.this).hasImportedContacts()) {
			AlertDialog dlg = new AlertDialog.Builder(CalbeLia.this)
					.setIcon(R.drawable.important)
					.setTitle(R.string.whitenumber_name)
					.setMessage(R.string.ma_wn_importnotify)
					.setPositiveButton(R.string.ma_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									importContactsToWn();

								}
							})
					.setNegativeButton(R.string.ma_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MASMSDbHelper.getDBHelper(CalbeLia.me)
											.updateImportedContactsStatus(true);
								}
							}).create();
			dlg.show();
		}
	}

	private ArrayList<Map<String, String>> contactList = new ArrayList<Map<String, String>>();

	/**
	 * Fills contactList with name/number maps sorted by name and returns the count, also stored in
	 * iCntContacts. Above API level 4 it queries the contacts data phones URI (name in column 1,
	 * number in column 2). Older devices use Contacts.Phones, where the projection order makes the
	 * number column 1 and the name column 2.
	 */
	public int getContacts() {
		if (Integer.parseInt(Build.VERSION.SDK) > 4) {// (Build.VERSION.SDK_INT
														// >= 5)
			String[] PHONES_PROJECTION = new String[] { "_id",
					"display_name", "data1" };

			Uri uri = Uri
					.parse("content://com.android.contacts/data/phones");

			Cursor c = getContentResolver().query(uri, PHONES_PROJECTION,
					"data1 is not null", null,
					"display_name COLLATE LOCALIZED asc");

			contactList.clear();
			while (c.moveToNext()) {
				Map<String, String> Item = new HashMap<String, String>();

				Item.put("c-name", c.getString(1));

				Item.put("c-number", c.getString(2));
				contactList.add(Item);
			}
			c.close();

		} else {
			// 读取所有联系人的信息

			String[] PHONES_PROJECTION = new String[] { "_id",
					"number", "name" };

			Cursor c = getContentResolver().query(
					Contacts.Phones.CONTENT_URI,
					PHONES_PROJECTION,
					"number is not null",
					null,
					"name ASC");

			contactList.clear();
			while (c.moveToNext()) {
				Map<String, String> Item = new HashMap<String, String>();

				Item.put("c-name", c.getString(2));

				Item.put("c-number", c.getString(1));
				contactList.add(Item);
			}
			c.close();
		}
		iCntContacts = contactList.size();
		return iCntContacts;
	}

	/**
	 * Order matters: load the contacts, remove the white numbers from the previous contact import,
	 * mark the import as done, then start the Handler loop at index 0 with the progress maximum
	 * set to the number of contacts.
	 */
	public void importContactsToWn() {
		getContacts();

		MASMSFilter.getInstance()
				.msfeRemoveWhiteNumbersFromContacts();

		MASMSDbHelper.getDBHelper(CalbeLia.this)
				.updateImportedContactsStatus(true);

		mProgressDialog.setMax(iCntContacts);
		mProgressDialog.show();
		mProgress = 0;
		mProgressDialog.setProgress(mProgress);
		mProgressHandler.sendEmptyMessage(0);
	}

	/**
	 * Wraps one contact in a 1x2 array, [0][0] the name and [0][1] the number, the shape
	 * msfeAddWhiteNumbersFromContacts takes.
	 */
	private void doContactItemImport(int index) {
		String[][] num = new String[1][2];
		Map<String, String> Item = contactList.get(index);
		num[0][0] = Item.get("c-name");
		num[0][1] = Item.get("c-number");
		MASMSFilter.getInstance()
				.msfeAddWhiteNumbersFromContacts(num);
	}

	/**
	 * The menu is cleared and rebuilt each time it is prepared, so items never pile up. Ids 0, 1
	 * and 2 must match the cases in onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		boolean bRet = true;

		menu.clear();
		item = menu.add(0, 0, 0, R.string.recommend);
		item.setIcon(R.drawable.applytofriend);
		item = menu.add(0, 1, 1, R.string.about_calbelia);
		item.setIcon(R.drawable.aboutma);
		item = menu.add(0, 2, 2, R.string.help_calbelia);
		item.setIcon(R.drawable.help);
		return bRet;
	}

	/**
	 * Unknown ids return false so the framework can handle the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean bRet = true;

		switch (item.getItemId()) {
		case 0:
			onRecommondClick();
			StatService.onEvent(me, "016-000-000", "ma_apply_ToFriend");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("016-000-000");
			break;
		case 1:
			onMAAboutClick();
			StatService.onEvent(me, "017-000-000", "ma_about");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("017-000-000");
			break;
		case 2:
			onMAHelpClick();
			StatService.onEvent(me, "018-000-000", "ma_help");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("018-000-000");
			break;
		default:
			bRet = false;
			break;
		}

		return bRet;
	}

	/**
	 * Runs checkVersionCode on whatever thread this Handler's Looper uses, so the network request
	 * blocks that thread.
	 */
	public class handleUpdate extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removing queued copies of message 300510 keeps repeated requests from running the
			// check more than once. An IOException is only printed, and strUrlPkg keeps its
			// earlier value because the assignment never happens. Any result other than "0"
			// (compared without case) opens the update dialog.
			if (msg.what == 300510) {
				removeMessages(300510);
				try {
					strUrlPkg = checkVersionCode();
					if (strUrlPkg.compareToIgnoreCase("0") != 0) {
						popupUpdateDialog();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * taskDoPkgUpdate<BR>
	 * 用异步线程下载升级包并安装。
	 */
	private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {

		@Override
		public void doBeforeTask() {

		}

		/**
		 * Downloads params[1] to CalbeLia/Update1.apk. It returns "success" whenever downFile does
		 * not throw; downFile's return value is not checked here, unlike in taskDoPkgUpdate1.
		 */
		@Override
		public Object doTask(Object... params) {
			String sRet = "error";
			HttpDownloader downloader = new HttpDownloader();

			try {
				downloader.downFile((String) params[1], "CalbeLia/",
						"Update1.apk");
				sRet = "success";
			} catch (IOException e) {
				e.printStackTrace();
				sRet = "error";
			}

			return sRet;
		}

		@Override
		public void doProgressUpdate(Object... values) {

		}

		@Override
		public void doBeforeCanceled() {

		}

		/**
		 * The install path must match the folder and file name given to downFile above; nothing is
		 * installed for any result but "success".
		 */
		@Override
		public void doAfterTask(Object result) {

			if (((String) result).compareToIgnoreCase("success") == 0) {
				FileUtils fu = new FileUtils();
				MAPkgManager.getMAPkgManager().InstallAppPackage(
						fu.getSDPATH() + "CalbeLia/Update1.apk");
			}
		}
	}

	/**
	 * 
	 * taskDoPkgUpdate1<BR>
	 * 用异步线程下载私密空间模块并安装。
	 */
	private class taskDoPkgUpdate1 extends UIDoAsyncTaskOnBackground {

		/**
		 * Without mobile data or Wi-Fi it only shows a toast, and the download still goes ahead.
		 * With a network it posts the start notification.
		 */
		@Override
		public void doBeforeTask() {
			if (!isMobileConnected() && !isWifiConnected()) {
				Toast.makeText(
						m_self,
						CalbeLia.this.getResources().getString(
								R.string.ma_net_disconnected),
						Toast.LENGTH_LONG).show();
			} else {
				CalbeLiaNotification.getNotificationMng(m_self)
						.notifyStartUpdatePrivacySpace();
			}
		}

		@Override
		public Object doTask(Object... params) {
			String sRet = "error";
			HttpDownloader downloader = new HttpDownloader();

			try {
				// Here a return of 0 from downFile counts as success. Either way the privacy-space
				// progress notification is removed, with an end notice on success and an error
				// notice otherwise.
				int re = downloader.downFile(
						"http://client.vendor.example/down/MASecProtect-1.00.1.apk", "CalbeLia/",
						"Update7.apk");
				if (re == 0) {

					CalbeLiaNotification.getNotificationMng(m_self)
							.notifyEndUpdatePrivacySpace();
					CalbeLiaNotification.getNotificationMng(m_self)
							.notifyRemovePrivacySpace();

					sRet = "success";
				} else {

					CalbeLiaNotification.getNotificationMng(m_self)
							.notifyUpdateError();
					CalbeLiaNotification.getNotificationMng(m_self)
							.notifyRemovePrivacySpace();
					sRet = "error";
				}
			} catch (IOException e) {
				e.printStackTrace();
				sRet = "error";
			}
			return sRet;
		}

		@Override
		public void doProgressUpdate(Object... values) {

		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		public void doAfterTask(Object result) {

			if (((String) result).compareToIgnoreCase("success") == 0) {
				// With a mounted SD card the APK is installed from the SD path. Otherwise it is
				// installed from the app's data directory.
				if (isExistSDCard()) {
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/Update7.apk");
				} else {
					// Mode 705 makes the directory traversable and 604 makes the file readable by
					// other users. The package installer runs as a different user, so it needs
					// this access to read the APK from private storage.
					try {
						Runtime runtime = Runtime.getRuntime();
						String command = "chmod 705 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia";
						runtime.exec(command);
						String command2 = "chmod 604 "
								+ me.getApplicationInfo().dataDir
								+ "/CalbeLia/Update7.apk";
						runtime.exec(command2);
					} catch (IOException e) {
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir
									+ "/CalbeLia/Update7.apk");
				}
			}
		}

	}

	/**
	 * 
	 * taskDoPkgUpdate2<BR>
	 * 用异步线程下载安全搜索模块并安装。
	 */
	private class taskDoPkgUpdate2 extends UIDoAsyncTaskOnBackground {

		@Override
		public void doBeforeTask() {

		}

		/**
		 * Downloads from a fixed address into CalbeLia/Update8.apk; doAfterTask installs from the
		 * SD path only.
		 */
		@Override
		public Object doTask(Object... params) {
			String sRet = "error";
			HttpDownloader downloader = new HttpDownloader();

			try {
				downloader.downFile("http://client.vendor.example/down/MALocker-1.00.1.apk",
						"CalbeLia/", "Update8.apk");
				sRet = "success";
			} catch (IOException e) {
				e.printStackTrace();
				sRet = "error";
			}
			return sRet;
		}

		@Override
		public void doProgressUpdate(Object... values) {

		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		public void doAfterTask(Object result) {

			if (((String) result).compareToIgnoreCase("success") == 0) {
				FileUtils fu = new FileUtils();
				MAPkgManager.getMAPkgManager().InstallAppPackage(
						fu.getSDPATH() + "CalbeLia/Update8.apk");
			}
		}

	}

	/**
	 * MyAdapterCalbeLiaOptions<BR>
	 * 主菜单gridview适配器，以自定义布局显示每个菜单项的图片和标题。
	 */
	public class MyAdapterCalbeLiaOptions extends SimpleAdapter {

		// 菜单数据来源
		private List<? extends Map<String, ?>> mList;

		/**
		 * Keeps its own mList reference so getCount, getItem and getView follow whatever list
		 * getOptionsOfCalbeLia assigns. Because that method reuses the same list object, it stays
		 * the same list the superclass received.
		 */
		public MyAdapterCalbeLiaOptions(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
		}

		public int getCount() { // 得到item的总数
			return mList.size();
		}

		// 得到item的数据
		public Object getItem(int position) {

			return mList.get(position);
		}

		public long getItemId(int position) { // 得到item的id
			return position;
		}

		LayoutInflater mInflater; // 定义MylayoutInflater

		// 重写的getview方法 返回view
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused and a new one is inflated only when the grid has none to
			// give.
			if (convertView == null) { // 如果视图内容为null
				// 填充view
				convertView = mInflater.inflate(R.layout.menuitem, null);
			}

			// ItemImage must hold an Integer drawable id and ItemText a String, as
			// getOptionsOfCalbeLia puts them; other types would fail these casts.
			Integer lResId = (Integer) mList.get(position).get("ItemImage");
			ImageView iP = (ImageView) convertView.findViewById(R.id.ItemImage);
			iP.setImageResource(lResId);

			TextView tP = (TextView) convertView.findViewById(R.id.ItemText);
			tP.setText((String) mList.get(position).get("ItemText"));
			return convertView;
		}

	}

	/**
	 * Turns each ad package item into a panel row and passes the whole list to the panel.
	 */
	private class MAAdGetListener implements MAAdvertisementMgr.MAAdOnGetListener {

		@Override
		public void onGet(List<MAAdvertisementMgr.MAAdPackageItem> MAAdItems) {
			Log.i(CalbeLia.class.getName(), "MAAdGetListener:onGet : "
					+ String.valueOf(MAAdItems.size()));
			// Cleared first so each callback replaces the previous rows instead of adding to them.
			advItems.clear();
			for (MAAdvertisementMgr.MAAdPackageItem aItem : MAAdItems) {
				StringBuilder sb = new StringBuilder();
				sb.append(aItem.appName);
				// The description is built as app name, a space, the version label with a fixed
				// suffix, the version code, a newline, then the ad text.
				sb.append(" "
						+ CalbeLia.this.getResources()
								.getString(R.string.ma_version_code) + "\ufffd\ufffd");
				sb.append(aItem.appVerCode);
				sb.append("\n");
				sb.append(aItem.appAdText);
				Map<String, Object> advItem = new HashMap<String, Object>();
				// Items without an icon get the default adpkgicon drawable, so every row has an
				// "icon" value.
				if (aItem.appIcon == null) {
					advItem.put("icon", CalbeLia.me.getResources()
							.getDrawable(R.drawable.adpkgicon));
				} else {
					Log.i(CalbeLia.class.getName(), "APPICON is not null");
					advItem.put("icon", aItem.appIcon);
				}
				advItem.put("desc", sb.toString());
				advItems.add(advItem);
			}
			m_AdvitisePAnel.setAdvtiseItems(advItems);
		}

	}

}
