/*
 * Watches package install and removal broadcasts and flags newly installed apps that bundle known
 * ad SDKs. On an install, onReceive stores the package name and helper objects in fields. It then
 * calls recv_check, which runs on a new thread: it reads the requested permissions through
 * judgmentPermission, walks every class name in the APK's dex through judgment_set, and stores a
 * record, updates shared preferences and posts a notification when any ad platform label was
 * collected. On an uninstall that is not part of a replace, it deletes the package's rows from
 * both stores. Scan results pass between methods only through instance fields, which recv_check
 * resets before each scan.
 */
package com.calbelia.safeguard.adclean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbelia.CalbeLia.R;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

//广播接收器
public class AppReceiver extends BroadcastReceiver{
	/**
	 * Business object for the ad-record store; it is created fresh on each broadcast and receives
	 * the finished record from the scan thread.
	 */
	private ApInterceptBLL abll; 	  //定义拦截广告业务逻辑类
	/**
	 * Record filled field by field in recv_check and passed whole to insertOneApp; on removal only
	 * its package name is set, for lookup and delete.
	 */
	private ApInterceptPAR apar;      //定义拦截广告实体
	/**
	 * Holds just the package name on removal, as the key for deleteOnePkg.
	 */
	private BanPkgPAR bpar;			  //定义应用信任类
	private BanPkgBLL bbll;			  //广告应用业务逻辑类
	/**
	 * Shared-preferences singleton; the scan writes a text log entry and the new package name
	 * through it.
	 */
	private MySharedPerferences mshared;
	private PackageManager packmanager;
	private Context co;
	private PackageInfo packinfo;
	private String[] permissions;
	private NotificationManager nm;//通知栏
	/**
	 * Last-modified time of the APK file in milliseconds, turned into a Date and then formatted as
	 * the record's timestamp.
	 */
	private Long ltime;
	private Date d;
	private SimpleDateFormat formatter;
	/**
	 * Text built up by judgmentPermission, one resource string per recognised permission; it must
	 * start empty for each scan or earlier text carries over.
	 */
	private String Permissions;
	/**
	 * Stays at the empty literal from the reset unless a permission marked sensitive sets it to
	 * LEVEL2; the empty case maps to LEVEL1 when the record is saved.
	 */
	private String ApLevel;
	/**
	 * Space-joined list of every class name that matched an ad prefix, so it begins with a space
	 * when it is not empty.
	 */
	private String ApClasses;
	private String pkname;
	private String ApNames;
	private String ApNames2;
	/**
	 * Receives the value judgmentPermission returns and is written into the record as its
	 * permission text.
	 */
	private String Permissions2;
	private String label;
	/**
	 * Filesystem path of the installed APK; it is used both for the timestamp and to open the dex.
	 */
	private String path;
	private String date;
	private DexFile dfile;
	private Enumeration<String> en;
	private String nextElement;
	int f = 0;
	/**
	 * Distinct ad platform labels found in this scan; because it is a set, a platform matched by
	 * hundreds of classes is listed once.
	 */
	private Set<String> set;
	
	
	/**
	 * Handles the two actions with independent checks, so an intent with any other action does
	 * nothing here; the context is kept in co because the scan thread and both helper methods use
	 * it for resources and services.
	 */
	public void onReceive(Context context, Intent intent) {
		co=context;
		// An install triggers a full scan; this branch does not read EXTRA_REPLACING, so an app
		// update is scanned again as well.
		if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){//有新的app安装时
			
			pkname = intent.getDataString();
			// The data string has the form "package:<name>", and "package:" is 8 characters, so
			// "package:com.example.app" becomes "com.example.app".
			pkname = pkname.substring(8);
			abll = new ApInterceptBLL(context);
			apar = new ApInterceptPAR();
			bbll=new BanPkgBLL(context);//信任系统库
			bpar=new BanPkgPAR();
			mshared=MySharedPerferences.GetInstance();
			packmanager = co.getPackageManager();
			// The formatter must exist before recv_check, because the background thread formats
			// the APK timestamp with it.
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Every field that recv_check reads (pkname, abll, apar, mshared, packmanager,
			// formatter) is assigned above, so this call must stay last in the branch.
			recv_check();
		}
		// Removals sent as part of a replace carry EXTRA_REPLACING=true and are skipped, so an
		// app's records survive an update; only a real uninstall deletes them.
		if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){//有新的app卸载时  删除相关记录
			
			String pkgName = intent.getDataString();
			pkgName = pkgName.substring(8);
			abll = new ApInterceptBLL(context);
			apar = new ApInterceptPAR();
			bbll=new BanPkgBLL(context);//信任系统库
			bpar=new BanPkgPAR();
			apar.setPkgName(pkgName);
			bpar.setPkgName(pkgName);
			// Each store is checked before its delete, so a package that was never recorded causes
			// no delete call.
			if(abll.queryOneApp(apar)!=null){
				abll.deleteOneApp(apar);
			}
			if(bbll.queryAllpkgname().contains(pkgName)){
				bbll.deleteOnePkg(bpar);	
			}
		}
	}
	/**
	 * Runs the scan off the broadcast thread, because enumerating every dex class and calling the
	 * package manager can be slow. The thread reads the fields set in onReceive and then writes
	 * its results back into fields.
	 */
	public void recv_check(){
		new Thread(new Runnable() {
			public void run() {
					try {
						// Resets all accumulators, because judgmentPermission and judgment_set
						// append to these fields instead of starting their own.
						ApNames="";Permissions="";ApClasses="";ApLevel="";Permissions2="";
						// GET_PERMISSIONS fills requestedPermissions; the call throws
						// NameNotFoundException if the package is already gone by the time the
						// thread runs, and that exception is caught below.
						packinfo = packmanager.getPackageInfo(pkname, PackageManager.GET_PERMISSIONS);//获取申请的权限
						// requestedPermissions is null when the app declares no permissions. The
						// single-space array matches none of the checks in judgmentPermission, so
						// Permissions2 ends up empty and ApLevel stays unset.
						if(packinfo.requestedPermissions!=null){
							permissions = new String[packinfo.requestedPermissions.length]; 
							permissions =packinfo.requestedPermissions; 
						}else{
							permissions =new String[]{" "};
						}
						// This must run before the dex walk and after the reset, because it sets
						// ApLevel, which decides the record's level later.
						Permissions2=judgmentPermission(permissions);
						
						path = packmanager.getApplicationInfo(pkname,0).sourceDir;
						ltime = new File(path).lastModified();
						d = new Date(ltime);
						// Produces a timestamp such as "yyyy-MM-dd HH:mm:ss" from the APK's
						// last-modified time; it is used only in the preferences log entry.
						date = formatter.format(d);
						label=packinfo.applicationInfo.loadLabel(packmanager).toString();
						f = 0;
						set = new HashSet<String>();
						// Opens the dex inside the APK; entries() yields class names in dotted
						// form, which is what the prefix checks in judgment_set expect. A failure
						// to open it raises IOException, which is caught below.
						dfile = new DexFile(path);
						en = dfile.entries();
						while (en.hasMoreElements()){
							nextElement =en.nextElement();
							// Each class name is tested against the prefix list; matches add
							// labels to set and append the name to ApClasses.
							judgment_set(nextElement);
						}
						// The string form of the set is "[]" only when it is empty. A record is
						// therefore written only if some branch added a label; a prefix branch
						// that only appends to ApClasses does not trigger it.
						if(! set.toString().equals("[]")) 
						{   
							apar.setPkgName(pkname);
							apar.setAppName(label);
							// The ad name is stored as the set's bracketed, comma-separated string
							// form, for example "[A, B]", with no fixed order because the set is a
							// HashSet.
							apar.setApName(set.toString());
							apar.setPermissions(Permissions2);
							apar.setApclass(ApClasses);
							// Newly scanned apps are saved with type "1" and initial state STATE1.
							apar.setAptype("1");
							apar.setApstate(ADCleanFragment.STATE1);
							if(ApLevel!=""){
								apar.setLevel(ApLevel);
							}else{
								apar.setLevel(ADCleanFragment.LEVEL1);
							}
							// Inserted only after every field of apar is set; apar was created on
							// the main thread in onReceive and is filled in here.
							abll.insertOneApp(apar);
							// The log entry joins the package name, a colon, the timestamp, then
							// resource text with the app label in single quotes.
							mshared.setIntercept_record(pkname+":"+date+co.getResources().getString(R.string.ms_ad_scannewapp)+"'"+label+"'"+co.getResources().getString(R.string.ms_ad_scannewapp_ads));
							mshared.setNewApp(pkname);
							ApNames2="";Permissions2="";
							nm =(NotificationManager)co.getSystemService(Context.NOTIFICATION_SERVICE); 
							// The ticker text wraps the label in quotes between two resource
							// strings; the last argument, 0, is the notification's time value.
							Notification n2 = new Notification(R.drawable.ic_launcher, 
									                    co.getResources().getString(R.string.ms_ad_installnewapp)+"'"+label+"'"+co.getResources().getString(R.string.ms_ad_clicknewapp), 0);
							Intent intent = new Intent(co,Ap_Apps_Interface.class);  
							// NEW_TASK is required because the activity is started from a receiver
							// context rather than an activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							// Request code 0 with FLAG_UPDATE_CURRENT reuses a single
							// PendingIntent for every such notification and updates it in place.
							n2.setLatestEventInfo(co, "新安装程序'"+label+"'含有广告，请点击查看", "", PendingIntent.getActivity(co, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT));
							// Auto-cancel removes the notification once the user taps it.
							n2.flags |= Notification.FLAG_AUTO_CANCEL;  //清除 
							// The id is fixed, so a later flagged install replaces the earlier
							// notification instead of adding a second one.
							nm.notify(12345, n2); 
						}
					} catch (PackageManager.NameNotFoundException e) {
						// A package that vanished before the scan is only logged, so no record or
						// notification is produced.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}).start();
	}
	/**
	 * Matches one dex class name against a fixed prefix list. Because of the else-if chain only
	 * the first matching branch runs, so earlier prefixes take precedence over later, more
	 * specific ones. Most branches add one label to set and append " "+str to ApClasses; it
	 * depends on set being created and ApClasses reset by recv_check first.
	 */
	public void judgment_set(String str) {
		if(str.startsWith("com.adchina.android")){
   			// Labels come either from string resources or from literal names; both are stored in
   			// the same set.
   			set.add(co.getResources().getString(R.string.ms_ad_platform_yichuanmei));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.fractalist.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_feiyun));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("jp.adlantis.android")){
   			// This branch records the class name in ApClasses but adds no label, so matches here
   			// alone do not produce a record.
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.wooboo.adlib_android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_wabang));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.vpon.adon.android")){
   			set.add("Vpon");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.energysource.szj.embeded")){
   			set.add("adTouch");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adwo.adsdk")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_anwo));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adzhidian")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_zhidian));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mt.airad")){
   			set.add("AirAD");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.allyes.a3")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_alifang));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.appmedia.ad")){
   			set.add("AppMedia");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.baidu.mobads")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_baidu));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.casee.adsdk")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_jiashi));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.domob.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_duomeng));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.google.ads")){
   			// This prefix adds two labels at once, so one matched class raises the set size by
   			// two.
   			set.add("AdMob");
   			set.add("DoubleClick");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.greystripe.sdk")){
   			set.add("Greystripe");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.iadmob.sdk")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_aigao));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.immob.sdk")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_limei));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.inmobi.androidsdk")){
   			set.add("InMob");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.izp")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_yizanpu));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.huawei.juad.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_judian));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.l.adlib_android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_baifenliantong));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mdotm.android.ads")){
   			set.add("MdotM");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("net.miidi.ad")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_midi));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.millennialmedia.android")){
   			set.add("MillennailMedia");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mobisage.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_aidesiqi));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.donson.momark")){
   			set.add("Momark");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.smartmad.ads")||str.startsWith("com.madhouse.android.ads")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_yidongzhidao));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.smaato.SOMA")){
   			set.add("Smaato");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.tencent.exmobwin")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_juying));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.ignitevision.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_tianmu));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.umengAd.android")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_youmeng));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.wiyun.ad")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_weiyun));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.wqmobile.sdk")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_weiqian));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("net.youmi.android")||str.startsWith("Net.youmi.sdkv4.sample")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_youmi));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.zestadz.android")){
   			set.add("ZestADZ");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.fractalist.android")||str.startsWith("cn.waps.demo184")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_wanpushiji));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.winad.android.banner")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_yinggao));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.bypush.ByPushHello")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_baitui));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.kuguo.push.demo")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_kuguo));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("mobisage.mediator.sample")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_aidejuhe));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.dianru.demo")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_dianruguanggao));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("con.dianle.sdk.example")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_dianle));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.appflood")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_mugualianmeng));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.bodong.djdda.reward")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_91dianjin));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.nokia.app")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_nuojiya));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.suizong.mobplate.ads")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_yunyun));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.w.sta.G3AppConnect")){
   			set.add("G3app");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.tapjoy.TapjoyConnectCore")||str.startsWith("com.tapjoy.TapjoyConnect")){
   			set.add("TapJoy");   
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adwhirl.AdWhirlManager")||str.startsWith("com.adwhirl.AdWhirlTargeting")||str.startsWith("com.adwhirl.AdWhirlLayout")){
   			set.add("AdWhirl");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mopub.mobileads.MoPubView")||str.startsWith("com.mopub.mobileads.MoPubConversionTracker")||str.startsWith("com.mopub.mobileads.MoPubActivity")||str.startsWith("com.mopub.mobileads.AdView")){
   			set.add("MoPub");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.tapit.adview.AdView")||str.startsWith("com.tapit.adview.notif.AdService")){
   			set.add("TapIt");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.Leadbolt.AdNotification")){
   			set.add("LeadBolt");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.appenda.AppNotify")){
   			set.add("Appenda");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.airpush.android.PushService")||str.startsWith("com.bloatfreezer.free.BootReceiver")){
   			set.add("AirPush");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.moolah.MessageReceiver")||str.startsWith("com.moolah.NotificationService")){
   			set.add("Moolah Media");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mobus.ad.PhoneUtility")||str.startsWith("com.mobus.ad.AdBanner")||str.startsWith("com.mobus.ad.AdBannerView")){
   			set.add("Mobus");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.ju6.AdRequester")){
   			set.add("Ju6");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.apperhand.device.android.AndroidSDKProvider")){
   			set.add("Apperhand");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.LogiaGroup.AdCore.LogiaAdManager")||str.startsWith("com.LogiaGroup.AdCore.LogiaAdView")||str.startsWith("com.LogiaGroup.AdCore.LogiaAdManager.LocationRequestType")){
   			set.add("logiaad");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.everbadge.connect.Everbadge")||str.startsWith("com.everbadge.connect.Installation")||str.startsWith("com.everbadge.connect.Utils")){
   			set.add("Everbadge");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("buzzcity.android.sdk")){
   			set.add("BuzzCity");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.admia.android")){
   			set.add("Admia");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adknowledge.superrewards.ui.activites")){
   			set.add("AdKnowledge");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.jumptap.adtag")){
   			set.add("JumpTap");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.medialets.advertising.AdManagerService")){
   			set.add("Medialets");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mobfox.sdk")){
   			set.add("MobFox");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adserver.adview")){
   			set.add("MOcean");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.pontiflex.mobile")){
   			set.add("Pontiflex");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.vdopia.client.android.VDO")){
   			set.add("Vdopia");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("mobi.vserv.android.adengine.Vserv")){
   			set.add("Vserv");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.mobclix.android.sdk.Mobclix")){
   			set.add("Mobclick");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.aiwan.AdView")){
   			set.add("Aiwan");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adpush.push.APush")){
   			set.add("AdPush");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.fengchi.util.AddNotification")){
   			set.add("Fengchi");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.Leadbolt.AdEncryption")){
   			set.add("LeadBolt2");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.adfonic.android.Ad")){
   			set.add("AdFonic");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.aduru.sdk.receivers")){
   			set.add("Aduru");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.burstly.lib")){
   			set.add("Burstly");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.cauly.android.ad")){
   			set.add("Cauly");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.sellaring.sdk.PhoneStateReceiver")){
   			set.add("SellARing");
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.sosceo.android.ads")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_shoushike));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("cn.casee.adsdk.CaseeAdView")||str.startsWith("com.casee.update.UpdateApp")||str.startsWith("com.casee.update.UpdateListener")||str.startsWith("com.casee.apptrack")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_jiashiwuxian));
   			ApClasses=ApClasses+" "+str;
   		}else if(str.startsWith("com.juzi.main.AdView")){
   			set.add(co.getResources().getString(R.string.ms_ad_platform_juzi));
   			ApClasses=ApClasses+" "+str;
   		}
		
	}
	/**
	 * Turns requested permission names into the descriptive text kept with the record and sets
	 * ApLevel when a sensitive permission is found. It appends to the Permissions field and
	 * returns it, so recv_check must reset that field first. For example, {INTERNET, READ_SMS}
	 * yields the internet text followed by the SMS text, with ApLevel set to LEVEL2.
	 */
	public String judgmentPermission(String[] permission) {
		// Permissions are handled in the order the app declares them, and that order sets the
		// order of the joined text; a permission listed twice is appended twice.
		for (String pp : permission) {
			if(pp.equals("android.permission.ACCESS_COARSE_LOCATION")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_wifilocation);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.ACCESS_FINE_LOCATION")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_gpslocation);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.BRICK")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_brick);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.CHANGE_NETWORK_STATE")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_netstate);
			}else if(pp.equals("android.permission.CHANGE_WIFI_STATE")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_wifistate);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.CLEAR_APP_USER_DATA")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_cleardata);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.DELETE_PACKAGES")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_deleteother);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.DEVICE_POWER")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_batterymgr);
			}else if(pp.equals("android.permission.GET_ACCOUNTS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_accessgmail);
			}else if(pp.equals("android.permission.GET_TASKS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_latestapp);
			}else if(pp.equals("android.permission.GLOBAL_SEARCH")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_allserch);
			}else if(pp.equals("android.permission.INSTALL_PACKAGES")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_installotherapp);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.INTERNET")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_internet);
			}else if(pp.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_geshihuafilesystem);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.PROCESS_OUTGOING_CALLS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_changeoutcalls);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_CALENDAR")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_readcalendar);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_CONTACTS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_readcontacts);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_FRAME_BUFFER")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_screenpicture);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("com.android.browser.permission.READ_HISTORY_BOOKMARKS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_historybookmarks);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_SMS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_readsms);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.REBOOT")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_reboot);
			}else if(pp.equals("android.permission.RECORD_AUDIO")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_recordaudio);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.WRITE_CALENDAR")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_writecalender);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.WRITE_CONTACTS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_writecontacts);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.WRITE_SMS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_writesms);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_PHONE_STATE")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_phonestate);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.SYSTEM_ALERT_WINDOW")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_alertwindow);
				ApLevel=ADCleanFragment.LEVEL2;
			}else if(pp.equals("android.permission.READ_LOGS")){
				Permissions=Permissions+co.getResources().getString(R.string.ms_ad_permission_readlogs);
				ApLevel=ADCleanFragment.LEVEL2;
			}
		}
		// Returns the field itself; unrecognised permissions add nothing, so an app with none of
		// the listed permissions yields the empty string set at the reset.
		return Permissions;
	}
}
