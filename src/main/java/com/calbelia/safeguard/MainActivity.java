/*
 * Hosts four feature fragments in a TabHost paired with a ViewPager through MainAdapter, with a
 * sliding side menu and an arrow image under the bottom tabs that slides to the selected page. On
 * creation it starts a background service, sends a shortcut request on first launch, switches to
 * the tab asked for by the intent's "flag" extra, and asks the version manager for a new version
 * when a network is up. Version results arrive in onNewVersionValid, which stores them in
 * getSerVerDataLists under keys suffixed 1, 2 or 3 according to strLanguage. It then posts to
 * mainhandler, whose handleData posts further message codes that open one of two update dialogs on
 * the main thread.
 */
package com.calbelia.safeguard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevo.market.updatesdk.UpdatePluManager;
import com.lib.slidingmenu.SlidingMenu;
import com.calbelia.CalbeLia.R;
import com.calbelia.mavermgr.outside.MAVersionManager;
import com.calbelia.mavermgr.outside.MAVersionMgrListener;
import com.calbelia.safeguard.adclean.ADCleanFragment;
import com.calbelia.safeguard.antiharassment.AntiharassmentFragment;
import com.calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;
import com.calbelia.safeguard.antivirus.AntivirusFragment;
import com.calbelia.safeguard.common.AnimHelper;
import com.calbelia.safeguard.common.BaseFragment;
import com.calbelia.safeguard.common.BottomTabView;
import com.calbelia.safeguard.common.FileUtils;
import com.calbelia.safeguard.common.HttpDownloader;
import com.calbelia.safeguard.common.IntentHelper;
import com.calbelia.safeguard.common.MASlidingmenu;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.common.NetUtils;
import com.calbelia.safeguard.speedup.MAPkgManager;
import com.calbelia.safeguard.speedup.MS_CleanMasterActivity;
import com.calbelia.safeguard.speedup.SpUPDBHelper;
import com.calbelia.safeguard.speedup.SpeedupFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements View.OnClickListener for the two title icons and MAVersionMgrListener so that
 * version-check and download results from MAVersionManager are delivered to this activity.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener , MAVersionMgrListener
{
	/**
	 * Tab tags used by addTab to create the tabs and by setTitleText, which compares them
	 * case-insensitively against the current tab tag.
	 */
	private static final String TAG_ADCLEAN = "tab_tag_ADClean";
	private static final String TAG_ANTIHARASSMENT = "tab_tag_AntiHarassment";
	private static final String TAG_ANTIVIRUS = "tab_tag_Antivirus";
	private static final String TAG_SPEEDUP = "tab_tag_Speedup";

	/**
	 * Used both as the log tag and as the Bundle key under which onSaveInstanceState stores the
	 * current tab tag and onCreate reads it back.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Holds the tab count, set in onCreate after addTabs; it divides the screen width for the
	 * arrow, so it must be non-zero before width / TAG_NUM is computed, or the division throws.
	 */
	private static int TAG_NUM = 0;
	/**
	 * Queried by getPrivacyName for the row with ID 1, whose third column (index 2) replaces the
	 * default privacy name.
	 */
	private static final Uri VIDEO_CONTENT_URI = Uri
			.parse("content://com.calbelia.usl.MyContentProvider.provider");

	/**
	 * Static so the MainAdapter inner class can change its touch mode; it is created in onCreate
	 * and must exist before any page is selected or the title icons are clicked.
	 */
	private static SlidingMenu mSlidingMenu;

	private TextView tvTitle, privacyName;
	private ImageView imTitleLeft;
	private ImageView imTitleRight;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private MainAdapter mTabsAdapter;

	private BaseFragment mBaseFragment;

	/**
	 * The arrow under the bottom tabs, shared with MainAdapter; its width is one tab's share of
	 * the screen.
	 */
	private static ImageView img;
	/**
	 * Current x offset of the arrow; each page change animates from this value to the new one and
	 * then stores the new one.
	 */
	private static int startLeft;
	private static int width;
	/**
	 * The activity itself, held statically and assigned at the top of onCreate before any helper
	 * that receives it runs.
	 */
	private static Context me;

	private RelativeLayout bottom_layout;

	private WindowManager manager;

	/**
	 * Holds the "isfirstmainstart" flag that limits createShortCut to the first launch.
	 */
	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	private Button nosurebtn22;

	private Button surebtn22;

	private View view;

	private Dialog ac_dialog2;

	private View acdialogview2;

	private EditText ac_edit2;

	private TextView ac_text2;

	private TextView deletext3;

	private TextView deletext2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Registers the analytics agent's error reporting for this activity.
		MobclickAgent.onError(this);
		me = MainActivity.this;
		// Makes this activity the listener, so onNewVersionValid and onDownloadFinished are called
		// here after checkNewVersion or doDownload.
		MAVersionManager.getInstance().setListener(this);
		// The map must exist before any version callback writes into it or handleData reads it.
		getSerVerDataLists = new HashMap<String, String>();
		// Caches the views; it must run after setContentView and before the click listeners below
		// are set on the title icons.
		findViewById();
		IntentHelper.startService(me, CalbeLiaService.class);
		imTitleLeft.setOnClickListener(this);
		imTitleRight.setOnClickListener(this);

		preferences = PreferenceManager.getDefaultSharedPreferences(me);
		// The default true makes the first launch create the shortcut; createShortCut then stores
		// false so it does not run again.
		if (preferences.getBoolean("isfirstmainstart", true))
			createShortCut();

		// TabHost.setup() is required before tabs can be added to a TabHost obtained from a
		// layout.
		mTabHost.setup();
		mTabsAdapter = new MainAdapter(this, mTabHost, mViewPager);

		// The order of addTabs fixes the page indices 0 to 3 that setIndexByNotify and
		// onPageSelected depend on.
		addTabs();

		// Runs once here for the tab that is current after the tabs are added; later title changes
		// come from MainAdapter.onPageSelected.
		setTitleText();

		// With the four tabs from addTabs this is 4.
		TAG_NUM = mTabHost.getTabWidget().getTabCount();

		// Keeps as many offscreen pages as there are tabs, so the pages' fragments stay attached
		// while the user swipes.
		mViewPager.setOffscreenPageLimit(TAG_NUM);

		manager = this.getWindowManager();
		// Example: a screen 1080 px wide with four tabs gives the arrow a width of 1080 / 4 = 270
		// px.
		width = manager.getDefaultDisplay().getWidth();

		img = new ImageView(this);
		img.setImageResource(R.drawable.main_arrow);
		bottom_layout.addView(img);

		// The cast holds because bottom_layout is a RelativeLayout, so addView gave the image
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
		lp.width = width / TAG_NUM;
		img.setLayoutParams(lp);

		mSlidingMenu = new MASlidingmenu(me);
		mSlidingMenu.attachToActivity(this, 0);
		privacyName = (TextView) findViewById(R.id.privacy_name_tv);
		// Restores the tab that onSaveInstanceState stored under TAG when the activity is
		// recreated.
		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAG));

		MSNotification.getInstance();
		// Runs after the restore, so a "flag" extra in the launching intent overrides the restored
		// tab.
		setIndexByNotify();
		// The version check needs a Wi-Fi or mobile connection and a false getFirst3showShanping,
		// the flag that adhelp clears, so it starts only on a launch after the ad-clean guide has
		// been shown.
		if ((NetUtils.isWifiConnected() || NetUtils.isMobileConnected())
				&& (!SpUPDBHelper.getInstance(me).getFirst3showShanping()))
		{
			Log.e("更新提示：", "有网链接");
			MAVersionManager.getInstance().checkNewVersion();
		}
	}

	/**
	 * Broadcasts a launcher shortcut-install request whose shortcut opens MS_CleanMasterActivity,
	 * then records that the first start is done.
	 */
	private void createShortCut()
	{
		// 添加快捷方式
		Intent intentClean = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建快捷方式图标
		intentClean.putExtra("duplicate", false);

		intentClean.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ms_cleanmaster));
		// 设置快捷方式图标
		Parcelable icon2 = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
				R.drawable.kuaijieqingli);
		intentClean.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon2);
		// 设置快捷方式的意图
		intentClean
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), MS_CleanMasterActivity.class));
		// The broadcast is sent whether or not a launcher handles it; the preference below is
		// written either way.
		sendBroadcast(intentClean);

		this.editor = preferences.edit();
		this.editor.putBoolean("isfirstmainstart", false);
		// commit writes synchronously, so the flag is stored before onCreate continues.
		this.editor.commit();
	}

	/**
	 * Dialog and views built by setdialog2 and filled in and shown by updateTwoButtonDialog.
	 */
	private Dialog updateDialog;
	private TextView textTitle;
	private TextView textContent;
	private Button btnAgree;
	private Button btnNotAgree;
	private Button btnUseNow;
	private LinearLayout mWhasNew;
	private View updateDialogView;
	private LinearLayout mUpdateLlayout;

	/**
	 * Builds a non-cancelable update dialog from its layout, hides the "agree" section and the
	 * "use now" button, shows the update section, and caches the two buttons and two text views in
	 * fields. Each call replaces updateDialog with a new Dialog.
	 */
	public void setdialog2()
	{
		updateDialog = new Dialog(me, R.style.dialog);
		updateDialog.setCancelable(false);
		updateDialogView = LayoutInflater.from(me).inflate(R.layout.ms_version_upgrade_dialog,
				null);
		updateDialog.setContentView(updateDialogView);
		mWhasNew = (LinearLayout) updateDialogView.findViewById(R.id.ms_versionup_agree);
		mWhasNew.setVisibility(View.GONE);
		mUpdateLlayout = (LinearLayout) updateDialogView
				.findViewById(R.id.ms_layout_updateversion);
		mUpdateLlayout.setVisibility(View.VISIBLE);

		btnAgree = (Button) updateDialogView.findViewById(R.id.ms_layout_updateversion_agree);
		btnNotAgree = (Button) updateDialogView.findViewById(R.id.ms_layout_updateversion_notagree);
		btnUseNow = (Button) updateDialogView.findViewById(R.id.versionup_btn);
		btnUseNow.setVisibility(View.GONE);
		textTitle = (TextView) updateDialogView.findViewById(R.id.ms_versionup_title_txt);
		textContent = (TextView) updateDialogView.findViewById(R.id.version_content_txt);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent is needed so that getIntent in setIndexByNotify reads the new extras instead
		// of those of the intent that first started the activity.
		setIntent(intent);
		setIndexByNotify();
	}

	/**
	 * Maps the intent's "flag" extra to a tab by the index order of addTabs: 1 and 2 open index 3
	 * (anti-harassment) with the message or phone radio checked, 3 opens index 1 (ad clean), and 4
	 * opens index 2 (antivirus) and starts a scan with the "virus" list. The default -1 and any
	 * other value leave the tab unchanged.
	 */
	private void setIndexByNotify()
	{
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag == 1)
		{
			mTabHost.setCurrentTab(3);
			AntiharassmentFragment.setCheckedRadio(R.id.radio_message);
		} else if (flag == 2)
		{
			mTabHost.setCurrentTab(3);
			AntiharassmentFragment.setCheckedRadio(R.id.radio_phone);
		} else if (flag == 3)
		{
			mTabHost.setCurrentTab(1);
		} else if (flag == 4)
		{
			mTabHost.setCurrentTab(2);
			// The cast holds only because index 2 is the AntivirusFragment tab; changing the order
			// in addTabs would make it throw ClassCastException.
			AntivirusFragment mAntivirusFragment = (AntivirusFragment) mTabsAdapter
					.getItem(mTabHost.getCurrentTab());
			ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra("virus");
			mAntivirusFragment.startFakeScan(list);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The tag saved here is read back in onCreate to restore the same tab.
		outState.putString(TAG, mTabHost.getCurrentTabTag());
	}

	private void addTabs()
	{
		addTab(TAG_SPEEDUP, R.string.main_speedup, R.drawable.main_speedup, SpeedupFragment.class);
		addTab(TAG_ADCLEAN, R.string.main_adclean, R.drawable.main_adclean, ADCleanFragment.class);
		addTab(TAG_ANTIVIRUS, R.string.main_antivirus, R.drawable.main_antivirus,
				AntivirusFragment.class);
		addTab(TAG_ANTIHARASSMENT, R.string.main_antiharassment, R.drawable.main_antiharassment,
				AntiharassmentFragment.class);
	}

	/**
	 * Creates a tab spec under TAB_TAG whose indicator is a BottomTabView with the title text and
	 * icon, and registers the fragment class with the adapter, passing null as its arguments.
	 */
	private void addTab(String TAB_TAG, int title, int drawable, Class<?> fragment)
	{
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_TAG).setIndicator(
						new BottomTabView(this, this.getString(title), drawable)), fragment, null);
	}

	/**
	 * Picks the title, the analytics event and the right icon's visibility from the current tab
	 * tag, and on the speed-up or ad-clean tab shows the matching first-time guide while its flag
	 * is still true.
	 */
	private void setTitleText()
	{
		String tag = mTabHost.getCurrentTabTag();
		// Both flags are read on every call, but each helper below clears its own flag, so each
		// guide appears only until it has been shown once.
		Boolean firstshow = SpUPDBHelper.getInstance(me).getFirst2showShanping();
		Boolean firstadshow = SpUPDBHelper.getInstance(me).getFirst3showShanping();
		if (tag.equalsIgnoreCase(TAG_SPEEDUP))
		{
			MobclickAgent.onEvent(me, "10000");
			tvTitle.setText(R.string.main_speedup);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstshow)
			{
				tisuhelp();
			}
		} else if (tag.equalsIgnoreCase(TAG_ADCLEAN))
		{
			MobclickAgent.onEvent(me, "11000");
			tvTitle.setText(R.string.main_adclean);
			// The right icon is hidden on the ad-clean tab, but the menu key still reaches
			// popupMenu there through onKeyDown.
			imTitleRight.setVisibility(View.INVISIBLE);
			if (firstadshow)
			{
				adhelp();
			}
		} else if (tag.equalsIgnoreCase(TAG_ANTIVIRUS))
		{
			MobclickAgent.onEvent(me, "12000");
			tvTitle.setText(R.string.main_antivirus);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstshow)
			{
				// 不需要右侧菜单的引导
			}
		} else if (tag.equalsIgnoreCase(TAG_ANTIHARASSMENT))
		{
			MobclickAgent.onEvent(me, "13000");
			tvTitle.setText(R.string.main_antiharassment);
			imTitleRight.setVisibility(View.VISIBLE);
			if (firstshow)
			{
				// 不需要右侧菜单的引导
			}
		}
	}

	/**
	 * Shows the full-screen speed-up guide, dismissed by a tap on re_tisu.
	 */
	private void tisuhelp()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_tisu);
		dialog.findViewById(R.id.re_tisu).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

			}
		});
		dialog.show();
		// The flag is cleared right after show, not on dismiss, so the guide will not appear again
		// even if the activity goes away while it is open.
		SpUPDBHelper.setFirst2showShanping(false);
	}

	/**
	 * Shows the full-screen ad-clean guide; clearing its flag also lets onCreate run the version
	 * check on later launches.
	 */
	private void adhelp()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_ad);
		dialog.findViewById(R.id.re_ad).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
		SpUPDBHelper.setFirst3showShanping(false);
	}

	/**
	 * Version fields keyed by name plus a suffix: 1 for chinese, 2 for taiwan, 3 for english.
	 * Numeric values such as suggestion, command, pay and market are read with Integer.parseInt,
	 * so a missing or non-numeric value throws.
	 */
	private HashMap<String, String> getSerVerDataLists;

	/**
	 * Shows a three-button AlertDialog built from the version fields for the current strLanguage;
	 * for any other language value nothing is shown.
	 */
	private void updateAdviceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Non-cancelable, so the back key does not close it and one of the buttons must be used.
		builder.setCancelable(false);
		if (strLanguage.equals("chinese"))
		{
			// Puts two line breaks before each digit 1 to 7 wherever it occurs, so "1.fix2.speed"
			// becomes "\n\n1.fix\n\n2.speed"; the digits 0, 8 and 9 are left alone.
			String messageContent = getSerVerDataLists.get("content1").toString()
					.replaceAll("1", "\n\n1").replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5").replaceAll("6", "\n\n6")
					.replaceAll("7", "\n\n7");
			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							getSerVerDataLists.get("versionname1")
									+ me.getResources().getString(R.string.ms_main_update_dialog_title))
					.setMessage(me.getResources().getString(R.string.ma_update_onlast) + messageContent)
					.setPositiveButton(
							me.getResources().getString(R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// If the market app is installed it opens the update detail
									// there; otherwise it explains that the market is missing and
									// offers doupdateforsecret on confirm.
									if (UpdatePluManager.checkMarketInstalled())
									{
										UpdatePluManager.showAppUpdateDetail();
									} else
									{
										AlertDialog alertDialog = new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources().getString(R.string.ms_sure),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
																MAPkgManager.getMAPkgManager()
																		.doupdateforsecret();
															}
														})
												.setNegativeButton(
														me.getResources().getString(R.string.ms_cancel),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
																dialog.dismiss();
															}
														}).create();
										alertDialog.show();
									}
								}
							})
					.setNeutralButton(
							me.getResources().getString(R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Starts the download through the version manager; the result
									// comes back in onDownloadFinished.
									MAVersionManager.getInstance().doDownload();
								}
							})
					.setNegativeButton(
							me.getResources().getString(R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).create().show();
		} else if (strLanguage.equals("taiwan"))
		{
			// Same dialog built from the taiwan keys with suffix 2.
			String messageContent = getSerVerDataLists.get("content2").toString()
					.replaceAll("1", "\n\n1").replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5").replaceAll("6", "\n\n6")
					.replaceAll("7", "\n\n7");
			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							getSerVerDataLists.get("versionname2")
									+ me.getResources().getString(R.string.ms_main_update_dialog_title))
					.setMessage(me.getResources().getString(R.string.ma_update_onlast) + messageContent)
					.setPositiveButton(
							me.getResources().getString(R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (UpdatePluManager.checkMarketInstalled())
									{
										UpdatePluManager.showAppUpdateDetail();
									} else
									{
										AlertDialog alertDialog = new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources().getString(R.string.ms_sure),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
															}
														})
												.setNegativeButton(
														me.getResources().getString(R.string.ms_cancel),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
																dialog.dismiss();
															}
														}).create();
										alertDialog.show();
									}
								}
							})
					.setNeutralButton(
							me.getResources().getString(R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							})
					.setNegativeButton(
							me.getResources().getString(R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).create().show();
		} else if (strLanguage.equals("english"))
		{
			// Same dialog built from the english keys with suffix 3.
			String messageContent = getSerVerDataLists.get("content3").toString()
					.replaceAll("1", "\n\n1").replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5").replaceAll("6", "\n\n6")
					.replaceAll("7", "\n\n7");
			builder.setIcon(R.drawable.mobileannsmall)
					.setTitle(
							getSerVerDataLists.get("versionname3")
									+ me.getResources().getString(R.string.ms_main_update_dialog_title))
					.setMessage(me.getResources().getString(R.string.ma_update_onlast) + messageContent)
					.setPositiveButton(
							me.getResources().getString(R.string.ms_main_update_dialog_anzhuo),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (UpdatePluManager.checkMarketInstalled())
									{
										UpdatePluManager.showAppUpdateDetail();
									} else
									{
										AlertDialog alertDialog = new AlertDialog.Builder(me)
												.setTitle(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_title))
												.setMessage(
														me.getResources()
																.getString(
																		R.string.ms_main_update_dialog_anzhuomarket_content))
												.setPositiveButton(
														me.getResources().getString(R.string.ms_sure),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
															}
														})
												.setNegativeButton(
														me.getResources().getString(R.string.ms_cancel),
														new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog,
																	int which)
															{
																dialog.dismiss();
															}
														}).create();
										alertDialog.show();
									}
								}
							})
					.setNeutralButton(
							me.getResources().getString(R.string.ms_main_update_dialog_moan),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							})
					.setNegativeButton(
							me.getResources().getString(R.string.ms_main_update_dialog_cancle),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * Shows the custom two-button dialog from setdialog2 filled with the version fields for the
	 * current strLanguage: agreeing starts the download, declining closes the activity as well
	 * when suggestion is 2.
	 */
	private void updateTwoButtonDialog()
	{
		if (strLanguage.equals("chinese"))
		{
			// Uses a single line break before each digit 1 to 7, unlike the double breaks used in
			// updateAdviceDialog.
			String messageContent = getSerVerDataLists.get("content1").toString()
					.replaceAll("1", "\n1").replaceAll("2", "\n2").replaceAll("3", "\n3")
					.replaceAll("4", "\n4").replaceAll("5", "\n5").replaceAll("6", "\n6")
					.replaceAll("7", "\n7");
			// Rebuilds the dialog before its views are filled, so textTitle, textContent and the
			// buttons below refer to the new dialog.
			setdialog2();
			textTitle.setText(getSerVerDataLists.get("versionname1")
					+ me.getResources().getString(R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(R.string.ma_update_onlast)
					+ messageContent);
			// The window attributes are read and set after show, which resizes the already visible
			// dialog.
			updateDialog.show();
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) me.getSystemService(Context.WINDOW_SERVICE);

			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeight = wm.getDefaultDisplay().getHeight();
			// Width is three quarters of the screen, e.g. 720 px gives 540 px; the heights are
			// fixed pixel counts that are not scaled for density.
			params.width = wmWidth * 3 / 4;
			params.height = 500;
			// Devices whose model name starts with this prefix get a taller 640 px dialog.
			if(Build.MODEL.startsWith("MI 2"))
			{
				params.width = wmWidth * 3 / 4;
				params.height = 640;
			}
			updateDialog.getWindow().setAttributes(params);
			btnAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				Log.e("qqqqq", "起作用");
					MAVersionManager.getInstance().doDownload();
					Log.e("qqqqq", "起作用2");
					updateDialog.dismiss();
				}
			});
			btnNotAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A suggestion of 2 closes the activity; dismiss still runs afterwards because
					// finish does not end this method.
					if (Integer.parseInt(getSerVerDataLists.get("suggestion1").toString()) == 2)
					{
						finish();
						updateDialog.dismiss();
					} else
					{
						updateDialog.dismiss();
					}
				}
			});
		} else if (strLanguage.equals("taiwan"))
		{
			// Unlike the chinese branch, this one does not call setdialog2, so updateDialog and
			// its views must already have been built.
			String messageContent = getSerVerDataLists.get("content2").toString()
					.replaceAll("1", "\n\n1").replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5").replaceAll("6", "\n\n6")
					.replaceAll("7", "\n\n7");
			textTitle.setText(getSerVerDataLists.get("versionname2")
					+ me.getResources().getString(R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(R.string.ma_update_onlast)
					+ messageContent);
			updateDialog.show();
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) me.getSystemService(Context.WINDOW_SERVICE);

			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeight = wm.getDefaultDisplay().getHeight();
			params.width = wmWidth * 3 / 4;
			// Height is four sevenths of the screen height, e.g. 1280 px gives 731 px.
			params.height = wmHeight * 4 / 7;
			updateDialog.getWindow().setAttributes(params);
			btnAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MAVersionManager.getInstance().doDownload();
					updateDialog.dismiss();
				}
			});
			btnNotAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Integer.parseInt(getSerVerDataLists.get("suggestion2").toString()) == 2)
					{
						finish();
						updateDialog.dismiss();
					} else
					{
						updateDialog.dismiss();
					}
				}
			});
		} else if (strLanguage.equals("english"))
		{
			// Like the taiwan branch, this relies on updateDialog and its views having been built
			// by an earlier setdialog2 call.
			String messageContent = getSerVerDataLists.get("content3").toString()
					.replaceAll("1", "\n\n1").replaceAll("2", "\n\n2").replaceAll("3", "\n\n3")
					.replaceAll("4", "\n\n4").replaceAll("5", "\n\n5").replaceAll("6", "\n\n6")
					.replaceAll("7", "\n\n7");
			textTitle.setText(getSerVerDataLists.get("versionname3")
					+ me.getResources().getString(R.string.ms_main_update_dialog_title));
			textContent.setText(me.getResources().getString(R.string.ma_update_onlast)
					+ messageContent);

			updateDialog.show();
			WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
			WindowManager wm = (WindowManager) me.getSystemService(Context.WINDOW_SERVICE);

			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeight = wm.getDefaultDisplay().getHeight();
			params.width = wmWidth * 3 / 4;
			params.height = 490;
			if(Build.MODEL.startsWith("MI 2"))
			{
				params.width = wmWidth * 3 / 4;
				params.height = 640;
			}
			updateDialog.getWindow().setAttributes(params);
			btnAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MAVersionManager.getInstance().doDownload();
					updateDialog.dismiss();
				}
			});
			btnNotAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (Integer.parseInt(getSerVerDataLists.get("suggestion3").toString()) == 2)
					{
						finish();
						updateDialog.dismiss();
					} else
					{
						updateDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * A no-argument private helper, separate from Activity.findViewById(int), that caches the
	 * views from R.layout.main.
	 */
	private void findViewById()
	{
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		imTitleLeft = (ImageView) findViewById(R.id.im_title_left);
		imTitleRight = (ImageView) findViewById(R.id.im_title_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);
	}

	@Override
	public void onClick(View view)
	{
		// The left icon toggles the sliding menu; the right icon opens the current tab's popup.
		switch (view.getId())
		{
			case R.id.im_title_left :
				mSlidingMenu.toggle();
				break;
			case R.id.im_title_right :
				popupMenu();
				break;
		}
	}

	/**
	 * The menu key is consumed and opens the same popup as the right icon; every other key gets
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			popupMenu();
			b = true;
		} else
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void popupMenu()
	{
		// Every tab fragment must extend BaseFragment, or this cast throws.
		mBaseFragment = (BaseFragment) mTabsAdapter.getItem(mTabHost.getCurrentTab());
		// The popup is only shown while the sliding menu is closed.
		if (!mSlidingMenu.isMenuShowing())
		{
			mBaseFragment.crteatePopupWindow(imTitleRight);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-read on every resume so a name changed in the content provider appears when the user
		// returns.
		privacyName.setText(getPrivacyName());
		// The "mainactivity" event begun here is ended in onStop.
		MobclickAgent.onEventBegin(this, "mainactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MobclickAgent.onEventEnd(this, "mainactivity");
	}

	/**
	 * Adds to the base adapter's page handling an update of the title, the sliding menu's touch
	 * mode and the arrow position on each page change.
	 */
	private class MainAdapter extends TabsAdapter
	{

		public MainAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager)
		{
			super(activity, tabHost, pager);
		}

		@Override
		public void onPageSelected(int position)
		{
			super.onPageSelected(position);
			setTitleText();
			// The first page uses a different sliding-menu touch mode from the other pages.
			if (position == 0)
			{
				mSlidingMenu.setTouchModeAbove(1);
			} else
			{
				mSlidingMenu.setTouchModeAbove(0);
			}

			Log.d(TAG, "TAG_NUM:" + TAG_NUM);
			// Moves the arrow to position × width / TAG_NUM and stores that as the next start;
			// e.g. width 1080 and four tabs put page 2 at 540. Only positions 0 to 3 are handled,
			// matching the four tabs.
			switch (position)
			{
				case 0 :
					AnimHelper.move(img, startLeft, 0);
					startLeft = 0;
					break;
				case 1 :
					AnimHelper.move(img, startLeft, (width / TAG_NUM));
					startLeft = width / TAG_NUM;
					break;
				case 2 :
					AnimHelper.move(img, startLeft, (width * 2 / TAG_NUM));
					startLeft = (width * 2 / TAG_NUM);
					break;
				case 3 :
					AnimHelper.move(img, startLeft, (width * 3 / TAG_NUM));
					startLeft = (width * 3 / TAG_NUM);
					break;
			}
		}
	}

	/**
	 * Returns the privacy_protection string unless the provider row with ID 1 exists, in which
	 * case its column at index 2 is returned; it is static, so it uses the MASafeGuard instance
	 * for resources and the resolver.
	 */
	private static String getPrivacyName()
	{
		String appName = MASafeGuard.getInstance().getResources()
				.getString(R.string.privacy_protection);
		ContentResolver resolver = MASafeGuard.getInstance().getContentResolver();
		Cursor c = null;
		try
		{
			c = resolver.query(VIDEO_CONTENT_URI, null, "ID=?", new String[]{"1"}, null);
			if (c != null)
			{
				if (c.moveToNext())
				{
					appName = c.getString(2);
				}
			}
		} catch (Exception e)
		{
			// keep the default name
		} finally
		{
			// The cursor is closed on every path, including when an exception was caught.
			if (c != null)
				c.close();
		}
		return appName;
	}

	/**
	 * The map built by XMLPullParserFun, replaced with a new map each time parsing reaches
	 * START_DOCUMENT.
	 */
	private HashMap<String, String> getdata;

	/**
	 * Parses the response string from updateSendMessageToServer into a flat map: each row tag's
	 * first attribute becomes the key suffix, and each known child tag stores its first attribute
	 * under a mapped name plus that suffix. Example: <row n="2"><NewVersion v="3.1"/></row> yields
	 * "versionname2" → "3.1".
	 */
	private HashMap<String, String> XMLPullParserFun()
	{
		XmlPullParser xmlParser = Xml.newPullParser();

		String strIs = MAPkgManager.getMAPkgManager().updateSendMessageToServer();
		// Responses of 10 characters or fewer are treated as having no data and yield null.
		if (strIs.length() > 10)
		{
			// Android's default charset is UTF-8, which matches the encoding passed to setInput
			// below.
			ByteArrayInputStream bais = new ByteArrayInputStream(strIs.getBytes());
			try
			{
				Log.e("bais", "bais");
				xmlParser.setInput(bais, "utf-8");
				// The parser starts at START_DOCUMENT, so the first pass of the loop creates the
				// map before any tag is stored in it.
				int event = xmlParser.getEventType();
				// Tags that come before the first row are stored with suffix "0".
				String ad_id = "0";
				Log.e("bais", "bais1");
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
						case XmlPullParser.START_DOCUMENT :
							this.getdata = new HashMap<String, String>();
							Log.e("bais", "bais2");
							break;
						case XmlPullParser.START_TAG :
							if ("row".equals(xmlParser.getName()))
							{
								Log.e("bais", "bais4");
								ad_id = new String(xmlParser.getAttributeValue(0));

							}
							if ("Id".equals(xmlParser.getName()))
							{
								Log.e("bais", "bais5");
								String id = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("id" + ad_id, id);
							}
							if ("NewVersion".equals(xmlParser.getName()))
							{
								String versionname = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("versionname" + ad_id, versionname);
							}
							if ("UpdateContext".equals(xmlParser.getName()))
							{
								String content = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("content" + ad_id, content);
								Log.e("bais", "bais6");
							}
							// Download_style is stored as "country" and Download_source below as
							// "market", the key names handleData and TaskDoUpdateMaBack read.
							if ("Download_style".equals(xmlParser.getName()))
							{
								String country = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("country" + ad_id, country);
							}
							if ("Suggestion".equals(xmlParser.getName()))
							{
								String suggestion = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("suggestion" + ad_id, suggestion);
							}
							if ("Command".equals(xmlParser.getName()))
							{
								String command = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("command" + ad_id, command);
							}
							if ("Pay".equals(xmlParser.getName()))
							{
								String pay = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("pay" + ad_id, pay);
							}
							if ("Download_source".equals(xmlParser.getName()))
							{
								String market = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("market" + ad_id, market);
							}
							if ("Url".equals(xmlParser.getName()))
							{
								String url = new String(xmlParser.getAttributeValue(0));
								this.getdata.put("url" + ad_id, url);
							}

							break;
						case XmlPullParser.END_TAG :
							if ("row".equals(xmlParser.getName()))
							{
								Log.e("bais", "bais10");
							}
					}
					event = xmlParser.next();
				}
			} catch (XmlPullParserException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		
		Log.e("lllsize",this.getdata.size()+"");
			return this.getdata;
		} else
		{
			return null;
		}
	}

	/**
	 * Walks the version fields for the current suffix and posts a message code to mainhandler:
	 * 19900413 opens updateAdviceDialog, 19900408 opens updateTwoButtonDialog. Each message is
	 * posted from a short new thread, and the handler shows the dialog on the main thread. It
	 * relies on onNewVersionValid having stored the keys for the current suffix.
	 */
	public void handleData()
	{
		// Both the stored country and strLanguage must match; onNewVersionValid stores "china"
		// under country1 whenever strLanguage is chinese.
		if (getSerVerDataLists.get("country1").toString().equals("china")
				&& strLanguage.equals("chinese"))
		{
			Log.e("handleData", "chinese");
			// Suggestion 0 continues to the command check, 1 only logs, and 2 posts the two-button
			// dialog, whose decline button then closes the activity.
			if (Integer.parseInt(getSerVerDataLists.get("suggestion1").toString()) == 0)
			{
				// 建议=0
				if (Integer.parseInt(getSerVerDataLists.get("command1").toString()) != 0)
				{
					// Only command 1 goes on to check pay and market; a nonzero value other than 1
					// does nothing in this branch.
					if (Integer.parseInt(getSerVerDataLists.get("command1").toString()) == 1)
					{
						// 版本一不同
						if (Integer.parseInt(getSerVerDataLists.get("pay1").toString()) == 0)
						{
							// 是否收费0否
							if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 0)
							{
								// 服务器，直接去更新
								new Thread()
								{
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900413;
										msg.sendToTarget();
									};
								}.start();
							} else if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 1)
							{
								// 服务器
								new Thread()
								{
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();
									};
								}.start();
							} else if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 2)
							{
								// 安卓应用市场
								new Thread()
								{
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();
									};
								}.start();
							}
						} else if (Integer.parseInt(getSerVerDataLists.get("pay1").toString()) == 1)
						{
							// 收费 =1.直接进入到安卓市场
							if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) != 0)
							{
								// 直接进入到安卓市场或者url下载页面
								if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 1)
								{
									new Thread()
									{
										public void run()
										{
											Message msg = mainhandler.obtainMessage();
											msg.what = 19900408;
											msg.sendToTarget();
										};
									}.start();
								} else if (Integer.parseInt(getSerVerDataLists.get("market1")
										.toString()) == 2)
								{

									new Thread()
									{
										public void run()
										{
											Message msg = mainhandler.obtainMessage();
											msg.what = 19900408;
											msg.sendToTarget();
										};
									}.start();
								}
							} else
							{
								// 0服务器
							}
						}
					}
				}
			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion1").toString()) == 1)
			{
				Log.d("建议是1的时候", "不提示版本更新");

			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion1").toString()) == 2)
			{
				// 不能使用 走强制更新逻辑
				new Thread()
				{
					public void run()
					{
						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					};
				}.start();
			}
		} else if (getSerVerDataLists.get("country2").toString().equals("taiwan")
				&& strLanguage.equals("taiwan"))
		{

			// The taiwan branch matches the chinese one except that command 0 shows a toast that
			// the current version is up to date, and every shown path posts the two-button dialog.
			if (Integer.parseInt(getSerVerDataLists.get("suggestion2").toString()) == 0)
			{
				// 建议=0
				if (Integer.parseInt(getSerVerDataLists.get("command2").toString()) == 0)
				{
					// 版本一样
					Toast.makeText(getApplicationContext(),
							R.string.ms_current_version_is_new, Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(getSerVerDataLists.get("command2").toString()) == 1)
				{
					// 版本一不同
					if (Integer.parseInt(getSerVerDataLists.get("pay2").toString()) == 0)
					{
						// 是否收费0否
						if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 0)
						{
							// 服务器，直接去更新
							new Thread()
							{
								@Override
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();
						} else if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 1)
						{
							// 服务器
							new Thread()
							{
								@Override
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();
						} else if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 2)
						{
							// 安卓应用市场
							new Thread()
							{
								@Override
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();

								}
							}.start();
						}
					} else if (Integer.parseInt(getSerVerDataLists.get("pay2").toString()) == 1)
					{
						// 收费 =1.直接进入到安卓市场
						if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) != 0)
						{
							// 直接进入到安卓市场或者url下载页面
							if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 1)
							{
								new Thread()
								{
									@Override
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();
									}
								}.start();
							} else if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 2)
							{

								new Thread()
								{
									@Override
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();

									}
								}.start();
							}
						} else
						{
							// 0服务器
						}
					}
				}
			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion2").toString()) == 1)
			{
				Log.d("建议是1的时候", "不提示版本更新");
			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion2").toString()) == 2)
			{

				// 不能使用 走强制更新逻辑

				new Thread()
				{
					@Override
					public void run()
					{
						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					}
				}.start();
			}
		} else if (getSerVerDataLists.get("country3").toString().equals("english")
				&& strLanguage.startsWith("english"))
		{
			// The english branch follows the taiwan one but accepts any strLanguage starting with
			// "english".
			if (Integer.parseInt(getSerVerDataLists.get("suggestion3").toString()) == 0)
			{
				// 建议=0
				if (Integer.parseInt(getSerVerDataLists.get("command3").toString()) == 0)
				{
					// 版本一样
					Toast.makeText(getApplicationContext(),
							R.string.ms_current_version_is_new, Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(getSerVerDataLists.get("command3").toString()) == 1)
				{
					// 版本一不同
					if (Integer.parseInt(getSerVerDataLists.get("pay3").toString()) == 0)
					{
						// 是否收费0否
						if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 0)
						{
							// 服务器，直接去更新
							new Thread()
							{
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900406;
									msg.sendToTarget();
								}
							}.start();
						} else if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 1)
						{
							// 服务器
							new Thread()
							{
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();
						} else if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 2)
						{
							// 安卓应用市场
							new Thread()
							{
								public void run()
								{
									Message msg = mainhandler.obtainMessage();
									msg.what = 19900408;
									msg.sendToTarget();
								}
							}.start();
						}
					} else if (Integer.parseInt(getSerVerDataLists.get("pay3").toString()) == 1)
					{
						// 收费 =1.直接进入到安卓市场
						if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) != 0)
						{
							// 直接进入到安卓市场或者url下载页面
							if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 1)
							{
								new Thread()
								{
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();
									}
								}.start();
							} else if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 2)
							{

								new Thread()
								{
									public void run()
									{
										Message msg = mainhandler.obtainMessage();
										msg.what = 19900408;
										msg.sendToTarget();
									}
								}.start();

							}
						} else
						{
							// 0服务器
						}
					}
				}
			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion3").toString()) == 1)
			{
				Log.d("建议是1的时候", "不提示版本更新");
			} else if (Integer.parseInt(getSerVerDataLists.get("suggestion3").toString()) == 2)
			{
				// 不能使用 走强制更新逻辑

				new Thread()
				{
					public void run()
					{
						Message msg = mainhandler.obtainMessage();
						msg.what = 19900408;
						msg.sendToTarget();
					}
				}.start();
			}
		}
	}

	// 去子线程下载
	public void downMAFromMaserver()
	{
		// Starts the download task with the activity and downloadMAUrl as parameters; doTask takes
		// the URL from getSerVerDataLists instead of these parameters.
		TaskDoUpdateMaBack taskUpdate = new TaskDoUpdateMaBack();
		Object[] paramsUpdate = {me, downloadMAUrl};
		taskUpdate.execute(paramsUpdate);
	}

	/**
	 * Selects the key suffix for all version fields: chinese 1, taiwan 2, english 3; it is set to
	 * chinese here, and any other value matches none of the branches.
	 */
	private String strLanguage = "chinese";

	private String downloadMAUrl = "0";

	/**
	 * Shows a start notification in doBeforeTask, downloads the update in doTask and installs it
	 * in doAfterTask when doTask returned "success".
	 */
	private class TaskDoUpdateMaBack extends UIDoAsyncTaskOnBackground
	{

		@Override
		public Object doTask(Object... params)
		{
			HttpDownloader dp = new HttpDownloader();
			String s = null;
			try
			{
				// Stays empty for taiwan and english unless market is 1, in which case the stored
				// url is used; for chinese, market 0 or 1 uses url1 and 2 uses the market download
				// path.
				String pach = "";
				if (strLanguage.equals("chinese"))
				{
					if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 1)
						pach = getSerVerDataLists.get("url1").toString();
					else if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 0)
						pach = getSerVerDataLists.get("url1").toString();
					else if (Integer.parseInt(getSerVerDataLists.get("market1").toString()) == 2)
						pach = UpdatePluManager.getMarketPhoDownLoadPach();
					// 应用市场下载
				} else if (strLanguage.equals("taiwan"))
				{
					if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 1)
					{
						pach = getSerVerDataLists.get("url2").toString();
					} else if (Integer.parseInt(getSerVerDataLists.get("market2").toString()) == 2)
					{
					}
				} else if (strLanguage.equals("english"))
				{
					if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 1)
					{
						pach = getSerVerDataLists.get("url3").toString();
					} else if (Integer.parseInt(getSerVerDataLists.get("market3").toString()) == 2)
					{
					}
				}

				// Saves to Update1.apk in the CalbeLia/ folder; 0 counts as success, and any other
				// result removes the update notification and reports "error".
				int re = dp.downFile(pach, "CalbeLia/", "Update1.apk");
				if (re == 0)
				{
					MSNotification.getInstance().notifyMAEndUpdate();
					MSNotification.getInstance().notifyRemoveMaUpdate();
					s = "success";
				} else
				{
					MSNotification.getInstance().notifyRemoveMaUpdate();
					s = "error";
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				s = "error";
			}
			// s is assigned on every path that reaches this return, so doAfterTask receives
			// "success" or "error".
			return s;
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
		public void doAfterTask(Object result)
		{
			if (((String) result).compareToIgnoreCase("success") == 0)
			{
				// With an SD card the file is installed from the SD path; otherwise the app data
				// directory is used.
				if (MAPkgManager.getMAPkgManager().isExistSDCard())
				{
					FileUtils fu = new FileUtils();
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							fu.getSDPATH() + "CalbeLia/Update1.apk");
				} else
				{
					try
					{
						String command = null;
						Runtime runtime = Runtime.getRuntime();
						String path = me.getApplicationInfo().dataDir + "/CalbeLia";
						// Mode 705 lets other users enter and read the folder and 604 lets them
						// read the file, so a separate installer process can open the package in
						// the private data directory.
						command = "chmod 705 " + path;
						runtime.exec(command);

						command = "chmod 604 " + path + "/Update1.apk";
						runtime.exec(command);

					} catch (IOException e)
					{
						e.printStackTrace();
					}
					MAPkgManager.getMAPkgManager().InstallAppPackage(
							me.getApplicationInfo().dataDir + "/CalbeLia/Update1.apk");
				}

			}
		}

		@Override
		public void doBeforeTask()
		{
			MSNotification.getNotificationMng(me).notifyStartUpdateAndroidMarket();

		}
	}

	@Override
	public void onDownloadFinished(boolean isDone, String arg1)
	{

		// Success hands over to the version manager's upgrade step; failure shows a toast of the
		// message followed by "/false".
		if (isDone)
		{

			MAVersionManager.getInstance().doUpgrade();
		} else if (isDone == false)
		{
			Toast.makeText(getApplicationContext(), arg1 + "/" + isDone, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Stores the callback values under the current suffix, with force as suggestion and pay turned
	 * into "1" or "0", then posts 19900403 so handleData runs on the main thread. Example:
	 * chinese, force "0", command "1", pay false, market "0" stores suggestion1=0, command1=1,
	 * pay1=0, market1=0, and handleData then opens updateAdviceDialog.
	 */
	@Override
	public void onNewVersionValid(String product, String versionname, String content,
			String force, String command, String market, boolean pay)
	{
		String pay2;
		if (strLanguage.equals("chinese")) //china
		{
			if (pay)
			{
				pay2 = "1";
			} else
			{
				pay2 = "0";
			}

			getSerVerDataLists.put("product1", product);
			getSerVerDataLists.put("versionname1", versionname);
			getSerVerDataLists.put("content1", content);
			// The country is fixed per language so the country check in handleData passes for the
			// data stored here.
			getSerVerDataLists.put("country1", "china");
			getSerVerDataLists.put("suggestion1", force);
			getSerVerDataLists.put("command1", command);
			getSerVerDataLists.put("market1", market);
			getSerVerDataLists.put("pay1", pay2);
		} else if (strLanguage.equals("taiwan")) //taiwan
		{
			if (pay)
			{
				pay2 = "1";
			} else
			{
				pay2 = "0";
			}

			getSerVerDataLists.put("product2", product);
			getSerVerDataLists.put("versionname2", versionname);
			getSerVerDataLists.put("content2", content);
			getSerVerDataLists.put("country2", "taiwan");
			getSerVerDataLists.put("suggestion2", force);
			getSerVerDataLists.put("command2", command);
			getSerVerDataLists.put("market2", market);
			getSerVerDataLists.put("pay2", pay2);
		} else if (strLanguage.equals("english")) //English
		{
			if (pay)
			{
				pay2 = "1";
			} else
			{
				pay2 = "0";
			}

			getSerVerDataLists.put("product3", product);
			getSerVerDataLists.put("versionname3", versionname);
			getSerVerDataLists.put("content3", content);
			getSerVerDataLists.put("country3", "english");
			getSerVerDataLists.put("suggestion3", force);
			getSerVerDataLists.put("command3", command);
			getSerVerDataLists.put("market3", market);
			getSerVerDataLists.put("pay3", pay2);
		}
		// The thread only posts the message; handleData itself runs on the thread of mainhandler.
		new Thread()
		{
			public void run()
			{
				super.run();
				Log.e("接收成功", "这下你该满意了吧");
				Message msg = mainhandler.obtainMessage();
				msg.what = 19900403;
				msg.sendToTarget();
			}

		}.start();
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it is bound
	 * to that thread's Looper and runs the dialogs on the main thread; codes with no case here are
	 * ignored.
	 */
	private Handler mainhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 19900403 :
					handleData();
					break;
				case 19900408 :
					updateTwoButtonDialog();
					break;
				case 19900413 :
					updateAdviceDialog();
					break;
			}
		};
	};

}
