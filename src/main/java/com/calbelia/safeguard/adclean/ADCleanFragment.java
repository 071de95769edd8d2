/*
 * Scans user-installed launcher apps for embedded ad SDK classes and for risky requested
 * permissions, then stores one record for each app that contains at least one ad SDK. A message
 * with what 10086 on the static handler handl runs check(). check() clears the stored records,
 * lists the non-system launcher activities, then walks them on a worker thread. For each app,
 * judgmentPermission builds the permission text and risk level, and judgment_set matches each DEX
 * class name against ad-package prefixes. Per-app results live in shared instance fields that the
 * loop resets before each app, so both helpers depend on that order. When the loop ends, message
 * 10087 updates the high-risk count and notification, and the view's button flags are set and it
 * is redrawn.
 */
package com.calbelia.safeguard.adclean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import com.calbelia.safeguard.common.BaseFragment;
import com.calbelia.safeguard.common.MSNotification;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment whose whole UI is one ADclean_Bit_View; scan state is kept in public fields that the
 * worker thread in check() writes and reads.
 */
public class ADCleanFragment extends BaseFragment
{

	private static final String TAG = ADCleanFragment.class.getSimpleName();
	public Activity act;
	
	public Context apcontext;
	public PackageManager packmanager;
	public ApInterceptBLL abll;
	public ApInterceptPAR apar;
	public Handler handler;
	/**
	 * list1 holds every launcher activity found; list2 keeps only those whose app lacks
	 * FLAG_SYSTEM, and the scan walks list2.
	 */
	public List<ResolveInfo> list1, list2;
	public Drawable icon;
	public Message message;
	public String label;
	public PackageInfo packinfo;
	public String permissions[];
	int f = 0;
	/**
	 * Display names of the ad SDKs found in the current app; a HashSet, so one SDK seen through
	 * many classes is listed once.
	 */
	public Set<String> set;
	public String nextElement;
	public DexFile dfile;
	public Enumeration<String> en;
	public ADclean_Bit_View bv;
	/**
	 * Static, so the scan can be started from outside through the class; it is created in
	 * onCreate, so it is null until the first onCreate.
	 */
	public static Handler handl;
	public int date;
	public Date d;
	public Long ltime;
	public String path;
	public SimpleDateFormat formatter;
	public SimpleDateFormat formatter2;
	/**
	 * Day of the previous scan in yyyyMMdd integer form, read before this scan overwrites it.
	 */
	public int getlasttime;
	public String ApNames;
	public String ApNames2;
	public String Permissions;
	public String Permissions2;
	/**
	 * Space-separated list of every matched class name in the current app, built by judgment_set.
	 */
	public String ApClasses;
	/**
	 * Empty string until judgmentPermission finds a high-risk permission, then LEVEL2; reset for
	 * each app.
	 */
	public String ApLevel;
	public String pkname;
	public String pkn;
	public AnimationDrawable animd;
	/**
	 * These three labels are read from resources when the class is first loaded, so
	 * MASafeGuard.getInstance() must already return a ready instance at that point.
	 */
	public static final String STATE1=MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_default);
	public static final String LEVEL2=MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_high_danger);
	public static final String LEVEL1=MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_common);
	public String txt;
	public String txt2;
	/**
	 * Floats, so NowNum / AppNum in the progress call is a real fraction and not integer division.
	 */
	float AppNum;
	float NowNum;
	public Boolean typ1, typ2;
	public MySharedPerferences mshared;
	public RelativeLayout r;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept so onCreateView can hand the activity to the view.
		act = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application context backs the package manager and the ApInterceptBLL store used for
		// the whole scan.
		apcontext = getActivity().getApplicationContext();
		packmanager = apcontext.getPackageManager();
		abll = new ApInterceptBLL(apcontext);
		apar = new ApInterceptPAR();
		mshared= MySharedPerferences.GetInstance();
		mshared.cleanMonthCount();
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// yyyyMMdd puts year, month and day from largest to smallest, so the eight digits parsed
		// as an int compare in time order; both APK days and scan days use this form.
		formatter2 = new SimpleDateFormat("yyyyMMdd");
		
		// A Handler built with no Looper binds to the thread running onCreate, the main thread, so
		// messages the worker thread sends are handled there.
		handl = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 10086:
					// Starts a full rescan; check() itself does the slow work on its own thread.
					check();
					break;
				case 10087:
					// Reuses the shared apar object as a query filter, so its level is set to
					// LEVEL2 before querying the stored high-risk records.
					apar.setLevel(LEVEL2);
					int icnt=abll.queryByLevel(apar).size();
					mshared.setLevel2AppCountTemp(icnt);
					// Notification type 3 is the same id that onResume clears.
					MSNotification.getInstance().showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(), 3);
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		mshared.setIsRoot();//设置Root
		
		// The background APService is started only when the root flag, just refreshed above, is
		// true.
		if(mshared.getIsRoot())//判断Root权限
		{
			Intent i = new Intent(apcontext, APService.class);				
			 if((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)==0){
				 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 }
			apcontext.startService(i);
		}

	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the type 3 notification count shown after a scan whenever this screen comes back
		// to the front.
		MSNotification.getInstance().clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 
				3);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The view's bitmaps are released on a separate thread; bv must be non-null here, which
		// holds once onCreateView has run.
		new Thread(){
			public void run(){
				bv.cleanbitmap();
			}
		}.start();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		bv = new ADclean_Bit_View(getActivity().getApplicationContext(),act);
		return bv;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The launcher query and filtering run on the caller's thread; the per-app DEX scan runs on a
	 * new thread that writes the shared fields and reports back through handl.
	 */
	public void check()
	{
		// Removes all stored records first, so the results of this scan replace the previous ones
		// instead of being merged with them.
		abll.deleteAppAll();
		mshared.setfirstbool(false);
		getlasttime = mshared.getLastScanTime();
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// The result has one entry per launcher activity, so an app with two launcher activities
		// is scanned twice.
		list1 = packmanager.queryIntentActivities(i, 0);
		list2 = new ArrayList<ResolveInfo>();
		for(ResolveInfo infor : list1)
		{
			if((infor.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				list2.add(infor);
		}
		// Fixed before the worker starts; it is the denominator for the progress fraction.
		AppNum = list2.size();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Message msg = null;
					int aplevel2cnt=0;
					// Starts at 1, so the progress already counts the app being scanned: with
					// AppNum 4, the first app gives 0.25 and the last gives 1.0.
					NowNum = 1;
					for(ResolveInfo inf : list2)
					{
						// judgmentPermission and judgment_set append to these fields instead of
						// assigning them, so they must be cleared before each app.
						ApNames = "";
						Permissions = "";
						ApClasses = "";
						ApLevel = "";
						Permissions2 = "";
						pkname = inf.activityInfo.packageName;//包名如com.android
						packinfo = packmanager.getPackageInfo(pkname, PackageManager.GET_PERMISSIONS);
						if(packinfo.requestedPermissions == null)
						{
							// A single blank entry matches no permission check, so an app with no
							// requested permissions leaves Permissions empty and ApLevel as "".
							permissions = new String[] { " " };
						}else{
							permissions = new String[packinfo.requestedPermissions.length];
							permissions = packinfo.requestedPermissions;
						}
						// Also sets ApLevel as a side effect, so the level test just below depends
						// on this call running first.
						Permissions2 = judgmentPermission(permissions);
						if(ApLevel.equalsIgnoreCase(LEVEL2)){
							aplevel2cnt++;
						}
						// 包路径
						path = packmanager.getApplicationInfo(pkname, 0).sourceDir;
						ltime = new File(path).lastModified();
						d = new Date(ltime);
						// The file's modification time becomes an eight-digit yyyyMMdd int, the
						// same form as getlasttime, so the two can be compared directly.
						date = Integer.valueOf(formatter2.format(d));
						label = inf.loadLabel(packmanager).toString();//程序名如Android
						icon = inf.loadIcon(packmanager);//图标
						// Reports progress before this app's DEX is read.
						bv.setR((NowNum) / AppNum);
						f = 0;
						set = new HashSet<String>();
						// Opening the DEX throws IOException on failure, which ends the whole loop
						// through the catch below.
						dfile = new DexFile(path);
						en = dfile.entries();
						// Each entry is a fully qualified class name; judgment_set tests each one
						// against the ad prefixes.
						while(en.hasMoreElements())
						{
							nextElement = en.nextElement();
							judgment_set(nextElement);
						}
						// The string form of an empty HashSet is "[]", so a record is written only
						// when at least one ad SDK matched.
						if(!set.toString().equals("[]"))
						{
							apar.setPkgName(pkname);
							apar.setAppName(label);
							// Stored in bracketed set form, with names in HashSet iteration order.
							apar.setApName(set.toString());
							apar.setPermissions(Permissions2);
							apar.setApclass(ApClasses);
							apar.setAptype("0");
							apar.setApstate(STATE1);
							 // ApLevel stays empty when no high-risk permission was found; in that
							 // case the record gets LEVEL1.
							 if(ApLevel!="")
							{
								apar.setLevel(ApLevel);
							}else{
								apar.setLevel(LEVEL1);
							}
							abll.insertOneApp(apar);
							// Strictly later only: an APK last modified on the same day as the
							// previous scan is not marked new.
							if(date>getlasttime){
								mshared.setNewApp(pkname);
							}
							ApNames2 = "";
							Permissions2 = "";
						}
						NowNum = NowNum + 1;
					}
					// Sent only when every app was scanned without an exception; handled on the
					// main thread as the count update.
					msg = handl.obtainMessage();
					msg.what = 10087;
					msg.sendToTarget();
					
				} catch(PackageManager.NameNotFoundException e)
				{
					// A failure on one app stops the loop, so the remaining apps are not scanned
					// and no 10087 message is sent; execution continues to the lines below.
					e.printStackTrace();
				} catch(IOException e)
				{
					e.printStackTrace();
				}
				// Runs after a full scan and after a caught failure alike; it sets the view's
				// static button flags, then asks it to redraw.
				ADclean_Bit_View.btnb = false;
				ADclean_Bit_View.btnl = true;
				ADclean_Bit_View.btnr = true;
				bv.invalidateNow();
				
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				int lastdate=Integer.valueOf(formatter2.format(curDate));
				
				// Today's yyyyMMdd becomes the baseline that the next scan compares APK days
				// against.
				mshared.setLastScanTime(lastdate);
				
			}
		}).start();
	}

	/*
	 * 
	 * 比对广告集 set ApClasses
	 */
	public void judgment_set(String s)
	{
		// Prefixes are tested from top to bottom and only the first match counts. Each match adds
		// a display name to set and appends " " plus the class name to ApClasses. For example, two
		// classes under one SDK prefix add one name to set but two entries to ApClasses. Class
		// names that match no prefix change nothing.
		if(s.startsWith("com.adchina.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yichuanmei));
			ApClasses += " " + s;
		} else if(s.startsWith("com.fractalist.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_feiyun));
			ApClasses += " " +s;
		} else if(s.startsWith("jp.adlantis.android"))
		{
			set.add("adlantis");
			ApClasses += " " + s;
		} else if(s.startsWith("com.wooboo.adlib_android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_wabang));
			ApClasses += " " + s;
		} else if(s.startsWith("com.vpon.adon.android"))
		{
			set.add("Vpon");
			ApClasses += " " + s;
		} else if(s.startsWith("com.energysource.szj.embeded"))
		{
			set.add("adTouch");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adwo.adsdk"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_anwo));
			ApClasses += " " + s;
		} else if(s.startsWith("com.adzhidian"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_zhidian));
			ApClasses += " " + s;
		} else if(s.startsWith("com.mt.airad"))
		{
			set.add("AirAD");
			ApClasses += " " + s;
		} else if(s.startsWith("com.allyes.a3"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_alifang));
			ApClasses += " " + s;
		} else if(s.startsWith("cn.appmedia.ad"))
		{
			set.add("AppMedia");
			ApClasses += " " + s;
		} else if(s.startsWith("com.baidu.mobads"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baidu));
			ApClasses += " " + s;
		} else if(s.startsWith("cn.casee.adsdk"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_jiashi));
			ApClasses += " " + s;
		} else if(s.startsWith("cn.domob.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_duomeng));
			ApClasses += " " + s;
		} else if(s.startsWith("com.google.ads"))
		{
			// This prefix adds two display names to set at once.
			set.add("AdMob");
			set.add("DoubleClick");
			ApClasses += " " + s;
		} else if(s.startsWith("com.greystripe.sdk"))
		{
			set.add("Greystripe");
			ApClasses += " " + s;
		} else if(s.startsWith("com.iadmob.sdk"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aigao));
			ApClasses += " " + s;
		} else if(s.startsWith("cn.immob.sdk"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_limei));
			ApClasses += " " + s;
		} else if(s.startsWith("com.inmobi.androidsdk"))
		{
			set.add("InMob");
			ApClasses += " " + s;
		} else if(s.startsWith("com.izp"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yizanpu));
			ApClasses += " " + s;
		} else if(s.startsWith("com.huawei.juad.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_judian));
			ApClasses += " " + s;
		} else if(s.startsWith("com.l.adlib_android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baifenliantong));
			ApClasses += " " + s;
		} else if(s.startsWith("com.mdotm.android.ads"))
		{
			set.add("MdotM");
			ApClasses += " " + s;
		} else if(s.startsWith("net.miidi.ad"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_midi));
			ApClasses += " " + s;
		} else if(s.startsWith("com.millennialmedia.android"))
		{
			set.add("MillennailMedia");
			ApClasses += " " + s;
		} else if(s.startsWith("com.mobisage.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aidesiqi));
			ApClasses += " " + s;
		} else if(s.startsWith("com.donson.momark"))
		{
			set.add("Momark");
			ApClasses += " " + s;
		} else if(s.startsWith("cn.smartmad.ads") || s.startsWith("com.madhouse.android.ads"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yidongzhidao));
			ApClasses += " " + s;
		} else if(s.startsWith("com.smaato.SOMA"))
		{
			set.add("Smaato");
			ApClasses += " " + s;
		} else if(s.startsWith("com.tencent.exmobwin"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_juying));
			ApClasses += " " + s;
		} else if(s.startsWith("com.ignitevision.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_tianmu));
			ApClasses += " " + s;
		} else if(s.startsWith("com.umengAd.android"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_youmeng));
			ApClasses += " " + s;
		} else if(s.startsWith("com.wiyun.ad"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_weiyun));
			ApClasses += " " + s;
		} else if(s.startsWith("com.wqmobile.sdk"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_weiqian));
			ApClasses += " " + s;
		} else if(s.startsWith("net.youmi.android") || s.startsWith("Net.youmi.sdkv4.sample"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_youmi));
			ApClasses += " " + s;
		} else if(s.startsWith("com.zestadz.android"))
		{
			set.add("ZestADZ");
			ApClasses += " " + s;
		} else if(s.startsWith("com.fractalist.android") || s.startsWith("cn.waps.demo184") || s.startsWith("com.waps.DisplayAd"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_wanpushiji));
			ApClasses += " " + s;
		} else if(s.startsWith("com.winad.android.banner"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yinggao));
			ApClasses += " " + s;
		} else if(s.startsWith("com.bypush.ByPushHello"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baitui));
			ApClasses += " " + s;
		} else if(s.startsWith("com.kuguo.push.demo"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_kuguo));
			ApClasses += " " + s;
		} else if(s.startsWith("mobisage.mediator.sample"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aidejuhe));
			ApClasses += " " + s;
		} else if(s.startsWith("com.dianru.demo"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_dianruguanggao));
			ApClasses += " " + s;
		} else if(s.startsWith("con.dianle.sdk.example"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_dianle));
			ApClasses += " " + s;
		} else if(s.startsWith("com.appflood"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_mugualianmeng));
			ApClasses += " " + s;
		} else if(s.startsWith("com.bodong.djdda.reward"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_91dianjin));
			ApClasses += " " + s;
		} else if(s.startsWith("com.nokia.app"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_nuojiya));
			ApClasses += " " + s;
		} else if(s.startsWith("com.suizong.mobplate.ads"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yunyun));
			ApClasses += " " + s;
		} else if(s.startsWith("com.w.sta.G3AppConnect"))
		{
			set.add("G3app");
			ApClasses += " " + s;
		} else if(s.startsWith("com.tapjoy.TapjoyConnectCore") || s.startsWith("com.tapjoy.TapjoyConnect"))
		{
			set.add("TapJoy");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adwhirl.AdWhirlManager") || s.startsWith("com.adwhirl.AdWhirlTargeting")
				|| s.startsWith("com.adwhirl.AdWhirlLayout"))
		{
			set.add("AdWhirl");
			ApClasses += " " + s;
		} else if(s.startsWith("com.mopub.mobileads.MoPubView") || s.startsWith("com.mopub.mobileads.MoPubConversionTracker")
				|| s.startsWith("com.mopub.mobileads.MoPubActivity") || s.startsWith("com.mopub.mobileads.AdView"))
		{
			set.add("MoPub");
			ApClasses += " " + s;
		} else if(s.startsWith("com.tapit.adview.AdView") || s.startsWith("com.tapit.adview.notif.AdService"))
		{
			set.add("TapIt");
			ApClasses += " " + s;
		} else if(s.startsWith("com.Leadbolt.AdNotification"))
		{
			set.add("LeadBolt");
			ApClasses += " " + s;
		} else if(s.startsWith("com.appenda.AppNotify"))
		{
			set.add("Appenda");
			ApClasses += " " + s;
		} else if(s.startsWith("com.airpush.android.PushService") || s.startsWith("com.bloatfreezer.free.BootReceiver"))
		{
			set.add("AirPush");
			ApClasses += " " + s;
		} else if(s.startsWith("com.moolah.MessageReceiver") || s.startsWith("com.moolah.NotificationService"))
		{
			set.add("Moolah Media");
			ApClasses += " " + s;
		} else if(s.startsWith("com.mobus.ad.PhoneUtility") || s.startsWith("com.mobus.ad.AdBanner") || s.startsWith("com.mobus.ad.AdBannerView"))
		{
			set.add("Mobus");
			ApClasses += " " + s;
		} else if(s.startsWith("com.ju6.AdRequester"))
		{
			set.add("Ju6");
			ApClasses += " " + s;
		} else if(s.startsWith("com.apperhand.device.android.AndroidSDKProvider"))
		{
			set.add("Apperhand");
			ApClasses += " " + s;
		} else if(s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager") || s.startsWith("com.LogiaGroup.AdCore.LogiaAdView")
				|| s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager.LocationRequestType"))
		{
			set.add("logiaad");
			ApClasses += " " + s;
		} else if(s.startsWith("com.everbadge.connect.Everbadge") || s.startsWith("com.everbadge.connect.Installation")
				|| s.startsWith("com.everbadge.connect.Utils"))
		{
			set.add("Everbadge");
			ApClasses += " " + s;
		} else if(s.startsWith("buzzcity.android.sdk"))
		{
			set.add("BuzzCity");
			ApClasses += " " + s;
		} else if(s.startsWith("com.admia.android"))
		{
			set.add("Admia");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adknowledge.superrewards.ui.activites"))
		{
			set.add("AdKnowledge");
			ApClasses += " " + s;
		} else if(s.startsWith("com.jumptap.adtag"))
		{
			set.add("JumpTap");
			ApClasses += " " + s;
		} else if(s.startsWith("com.medialets.advertising.AdManagerService"))
		{
			set.add("Medialets");
			ApClasses += " " + s;
		} else if(s.startsWith("com.mobfox.sdk"))
		{
			set.add("MobFox");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adserver.adview"))
		{
			set.add("MOcean");
			ApClasses += " " + s;
		} else if(s.startsWith("com.pontiflex.mobile"))
		{
			set.add("Pontiflex");
			ApClasses += " " + s;
		} else if(s.startsWith("com.vdopia.client.android.VDO"))
		{
			set.add("Vdopia");
			ApClasses += " " + s;
		} else if(s.startsWith("mobi.vserv.android.adengine.Vserv"))
		{
			set.add("Vserv");
			ApClasses += " " + s;
		} else if(s.startsWith("com.mobclix.android.sdk.Mobclix"))
		{
			set.add("Mobclick");
			ApClasses += " " + s;
		} else if(s.startsWith("com.aiwan.AdView"))
		{
			set.add("Aiwan");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adpush.push.APush"))
		{
			set.add("AdPush");
			ApClasses += " " + s;
		} else if(s.startsWith("com.fengchi.util.AddNotification"))
		{
			set.add("Fengchi");
			ApClasses += " " + s;
		} else if(s.startsWith("com.Leadbolt.AdEncryption"))
		{
			set.add("LeadBolt2");
			ApClasses += " " + s;
		} else if(s.startsWith("com.adfonic.android.Ad"))
		{
			set.add("AdFonic");
			ApClasses += " " + s;
		} else if(s.startsWith("com.aduru.sdk.receivers"))
		{
			set.add("Aduru");
			ApClasses += " " + s;
		} else if(s.startsWith("com.burstly.lib"))
		{
			set.add("Burstly");
			ApClasses += " " + s;
		} else if(s.startsWith("com.cauly.android.ad"))
		{
			set.add("Cauly");
			ApClasses += " " + s;
		} else if(s.startsWith("com.sellaring.sdk.PhoneStateReceiver"))
		{
			set.add("SellARing");
			ApClasses += " " + s;
		} else if(s.startsWith("com.sosceo.android.ads"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_shoushike));
			ApClasses += " " + s;
		}else if(s.startsWith("cn.casee.adsdk.CaseeAdView") 
				||s.startsWith("com.casee.update.UpdateApp")
				||s.startsWith("com.casee.update.UpdateListener")
				||s.startsWith("com.casee.apptrack"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_jiashiwuxian));
			ApClasses += " " + s;
		}else if(s.startsWith("com.juzi.main.AdView"))
		{
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_juzi));
			ApClasses += " " + s;
		}
	}
	

	/**
	 * Appends one resource string per recognised permission to the shared Permissions field and
	 * returns that field, so the caller must reset Permissions and ApLevel first. ApLevel is only
	 * ever set to LEVEL2 here and never lowered. For example, INTERNET plus READ_SMS adds both
	 * texts and sets LEVEL2, while INTERNET alone adds its text and leaves ApLevel empty.
	 */
	public String judgmentPermission(String[] strs)
	{
		for(String sp : strs)
		{
			// Exact, case-sensitive match on full permission names; permissions not listed here
			// are ignored.
			if(sp.equals("android.permission.ACCESS_COARSE_LOCATION"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_wifilocation);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.ACCESS_FINE_LOCATION"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_gpslocation);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.BRICK"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_brick);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.CHANGE_NETWORK_STATE"))
			{
				// Seven permissions add text without raising the level: this one, DEVICE_POWER,
				// GET_ACCOUNTS, GET_TASKS, GLOBAL_SEARCH, INTERNET and REBOOT.
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_netstate);
			} else if(sp.equals("android.permission.CHANGE_WIFI_STATE"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_wifistate);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.CLEAR_APP_USER_DATA"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_cleardata);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.DELETE_PACKAGES"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_deleteother);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.DEVICE_POWER"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_batterymgr);
			} else if(sp.equals("android.permission.GET_ACCOUNTS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_accessgmail);
			} else if(sp.equals("android.permission.GET_TASKS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_latestapp);
			} else if(sp.equals("android.permission.GLOBAL_SEARCH"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_allserch);
			} else if(sp.equals("android.permission.INSTALL_PACKAGES"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_installotherapp);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.INTERNET"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_internet);
			} else if(sp.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_geshihuafilesystem);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.PROCESS_OUTGOING_CALLS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_changeoutcalls);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_CALENDAR"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readcalendar);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_CONTACTS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readcontacts);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_FRAME_BUFFER"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_screenpicture);
				ApLevel = LEVEL2;
			} else if(sp.equals("com.android.browser.permission.READ_HISTORY_BOOKMARKS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_historybookmarks);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_PHONE_STATE"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_phonestate);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_SMS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readsms);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.REBOOT"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_reboot);
			} else if(sp.equals("android.permission.RECORD_AUDIO"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_recordaudio);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.WRITE_CALENDAR"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writecalender);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.WRITE_CONTACTS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writecontacts);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.WRITE_SMS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writesms);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.SYSTEM_ALERT_WINDOW"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_alertwindow);
				ApLevel = LEVEL2;
			} else if(sp.equals("android.permission.READ_LOGS"))
			{
				Permissions += MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readlogs);
				ApLevel = LEVEL2;
			}
		}
		// The texts are joined with no separator, in the order the app requested them.
		return Permissions;
	}

	/**
	 * This fragment shows no popup, so both popup hooks are empty.
	 */
	@Override
	public void crteatePopupWindow(View parent)
	{
	}

	@Override
	public void dimissPopupWindow()
	{
	}
}
