/*
 * Watches package install and uninstall broadcasts to flag newly installed apps that bundle
 * advertising SDKs. On an install it reads the app's requested permissions and walks every class
 * name in its dex file, matching each against a chain of known ad-library package prefixes. When
 * at least one ad platform name is collected, it stores a record through ApInterceptBLL, logs a
 * line in MySharedPerferences and posts a notification that opens Ap_Apps_Interface. On a full
 * uninstall it removes the package from the intercept records and from the BanPkgBLL list. The
 * scan runs on a worker thread and passes results through instance fields (set, ApClasses,
 * Permissions, ApLevel), which recv_check clears before judgmentPermission and judgment_set fill
 * them.
 */
package calbelia.safeguard.adclean;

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

/**
 * A receiver instance keeps its per-scan state in fields, so recv_check, judgment_set and
 * judgmentPermission all read and write the same strings and set rather than passing values to
 * each other.
 */
public class AppReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	private Context co;
	private PackageManager packmanager;
	private PackageInfo packinfo;
	/**
	 * Display names of the ad platforms found in the scanned dex; as a set, many classes from one
	 * SDK produce a single name.
	 */
	private Set<String> set;
	private Enumeration<String> en;
	private DexFile dfile;
	/**
	 * pkname is the package being scanned. ApClasses collects every matched class name,
	 * Permissions the labels of sensitive permissions, and ApLevel the risk level raised by
	 * judgmentPermission.
	 */
	private String pkname, nextElement, ApNames, Permissions, ApClasses, ApNames2, Permissions2, label, date, path, ApLevel;
	/**
	 * Row object filled with the scan result and handed to abll for insert, lookup or delete.
	 */
	private ApInterceptPAR apar;
	private ApInterceptBLL abll;
	/**
	 * Row object keyed by package name, used only to delete an uninstalled package from the
	 * banned-package list.
	 */
	private BanPkgPAR bpar;
	private BanPkgBLL bbll;
	private SimpleDateFormat formatter;
	private Long ltime;
	private Date d;
	/**
	 * Requested permissions of the scanned app, or a single blank entry when the app requests
	 * none.
	 */
	private String[] permissions;
	private MySharedPerferences mshared;
	
	int count=0;

	/**
	 * Both actions are checked separately; an intent carrying any other action does nothing here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		co=context;
		if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
			// getDataString returns a "package:" URI, and the 8-character scheme prefix is cut
			// off; for example "package:com.example.app" becomes "com.example.app".
			pkname=intent.getDataString();
			pkname=pkname.substring(8);
		
			// The database helpers, formatter and package manager are set up before recv_check
			// because its worker thread reads them from fields.
			abll=new ApInterceptBLL(context);
			apar=new ApInterceptPAR();
			bbll=new BanPkgBLL(context);
			bpar=new BanPkgPAR();
			mshared=MySharedPerferences.GetInstance();
			packmanager=co.getPackageManager();
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// Android also sends PACKAGE_ADDED when an app is updated, so an update is scanned
			// again and can insert a fresh record.
			recv_check();
		}
		// EXTRA_REPLACING is true when the removal is part of an update, so records are deleted
		// only on a real uninstall and stay in place while an app is being replaced.
		if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
			String pkgName=intent.getDataString();
			pkgName=pkgName.substring(8);
			abll=new ApInterceptBLL(context);
			apar=new ApInterceptPAR();
			bbll=new BanPkgBLL(context);
			bpar=new BanPkgPAR();
			apar.setPkgName(pkgName);
			bpar.setPkgName(pkgName);
			// Deletion happens only when a stored record exists, so uninstalling an app that was
			// never flagged leaves the intercept table untouched.
			if(abll.queryOneApp(apar)!=null)
				abll.deleteOneApp(apar);
			// queryAllpkgname returns the banned package names, and the delete runs only if this
			// package is among them.
			if(bbll.queryAllpkgname().contains(pkgName))
				bbll.deleteOnePkg(bpar);
		}
		
	}
	
	/*----------------------------------------Verify-----------------------------------*/
	public void recv_check(){
		// Reading package data and walking every dex entry can be slow, so the work runs on a new
		// thread instead of inside onReceive, which runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// These accumulators are appended to by judgmentPermission and judgment_set,
					// so they must be emptied first or results from a previous install would carry
					// over.
					ApNames = "";
					Permissions = "";
					ApClasses = "";
					ApLevel= "";
					Permissions2 = "";
					// GET_PERMISSIONS makes requestedPermissions available; it throws
					// NameNotFoundException if the package is already gone, which ends the scan
					// through the catch below.
					packinfo = packmanager.getPackageInfo(pkname, PackageManager.GET_PERMISSIONS);
					if (packinfo.requestedPermissions != null) {
						permissions = new String[packinfo.requestedPermissions.length];
						permissions = packinfo.requestedPermissions;
					} else {
						// A single blank string matches no permission in judgmentPermission, so an
						// app without permissions gets an empty label string and ApLevel stays
						// empty.
						permissions = new String[] { " " };
					}
					// Collects readable labels for sensitive permissions and may set ApLevel to
					// LEVEL2 as a side effect.
					Permissions2 = judgmentPermission(permissions);//调用的Permission判断函数
					
					// sourceDir is the installed APK path; it feeds both the timestamp below and
					// the DexFile scan.
					path = packmanager.getApplicationInfo(pkname, 0).sourceDir;
					// The APK file's last-modified time serves as the install moment shown in the
					// log line, formatted as yyyy-MM-dd HH:mm:ss.
					ltime=new File(path).lastModified();
					d=new Date(ltime);
					date=formatter.format(d);
					
					label = packinfo.applicationInfo.loadLabel(packmanager).toString();
					count = 0;
					set = new HashSet<String>();
					// Opening the APK as a DexFile can throw IOException, which skips the record
					// and notification.
					dfile = new DexFile(path);
					// entries enumerates the class names defined in the dex, in dotted form such
					// as "com.baidu.mobads.AdView".
					en = dfile.entries();
					while (en.hasMoreElements()) {
						nextElement = en.nextElement();
						// Each class name is tested on its own; judgment_set adds platform names
						// to set and appends matching class names to ApClasses.
						judgment_set(nextElement);
					}
					// An empty HashSet prints as "[]", so this test means at least one ad platform
					// was recognised; otherwise nothing is stored or shown.
					if(!set.toString().equals("[]")){
						apar.setPkgName(pkname);
						apar.setAppName(label);
						// The stored platform list is the set's text form, e.g. "[AdMob,
						// DoubleClick]" for a Google ads class.
						apar.setApName(set.toString());
						apar.setPermissions(Permissions2);
						apar.setApclass(ApClasses);
						// Every record made here is saved with type "1" and the initial state
						// STATE1.
						apar.setAptype("1");
						apar.setApstate(ADCleanFragment.STATE1);
						// A record gets LEVEL2 when judgmentPermission found a sensitive
						// permission; otherwise it gets LEVEL1.
						if(ApLevel!="") apar.setLevel(ApLevel);
						else apar.setLevel(ADCleanFragment.LEVEL1);
						
						abll.insertOneApp(apar);
						// The log entry is the package name, then the install time, then localized
						// text around the quoted app label.
						mshared.setIntercept_record(pkname+":"+date+co.getResources().getString(R.string.ms_ad_scannewapp)+"'"+label+"'"+co.getResources().getString(R.string.ms_ad_scannewapp_ads));
						// Records the package in shared preferences as a newly installed app.
						mshared.setNewApp(pkname);
						ApNames2 = "";
						Permissions2 = "";	
						nm = (NotificationManager) co.getSystemService(Context.NOTIFICATION_SERVICE);
						// This first Notification only carries the ticker text and a when of 0
						// into the builder below, which replaces it.
						Notification n2 = new Notification(R.drawable.ic_launcher, co.getResources().getString(R.string.ms_ad_installnewapp)+"'"+label+"'"+co.getResources().getString(R.string.ms_ad_clicknewapp), 0);
						// 构成pendingIntent
						Intent intent = new Intent(co, Ap_Apps_Interface.class);
						// NEW_TASK is needed because the activity is started from a notification,
						// outside any existing activity task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_UPDATE_CURRENT reuses the existing PendingIntent with request code
						// 0 and updates it instead of creating a new one; Android 12 and later
						// require FLAG_IMMUTABLE or FLAG_MUTABLE.
						n2 = new Notification.Builder(co).setSmallIcon(R.drawable.ic_launcher).setTicker(n2.tickerText).setWhen(n2.when).setContentTitle("新安装程序'"+label+"'含有广告，请点击查看").setContentText("").setContentIntent(PendingIntent.getActivity(co, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
						// 点击后自动取消
						n2.flags |= Notification.FLAG_AUTO_CANCEL;
						// 最后通知
						nm.notify(12345, n2);
						}
				} catch (PackageManager.NameNotFoundException e) {
					// A package removed before the thread runs ends here with no record or
					// notification.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/*----------------------------------获取特征类算法---------------------------------*/
	public void judgment_set(String s) {
		// Branches form one else-if chain, so a class name hits at most one platform and the first
		// matching prefix wins; for example "com.baidu.mobads.AdView" adds the Baidu name and
		// appends " com.baidu.mobads.AdView" to ApClasses. Names matching no prefix change
		// nothing.
		if (s.startsWith("com.adchina.android")) {//益传媒
			// Chinese platforms get their display name from localized string resources, while
			// foreign ones use a fixed literal.
			set.add(co.getResources().getString(R.string.ms_ad_platform_yichuanmei));
			ApClasses += " " + s;
		} else if (s.startsWith("com.fractalist.android")) {//飞云
			set.add(co.getResources().getString(R.string.ms_ad_platform_feiyun));
			ApClasses += " " + s;
		} else if (s.startsWith("jp.adlantis.android")) {//adlantis
			ApClasses += " " + s;
		} else if (s.startsWith("com.wooboo.adlib_android")) {//挖棒
			set.add(co.getResources().getString(R.string.ms_ad_platform_wabang));
			ApClasses += " " + s;
		} else if (s.startsWith("com.vpon.adon.android")) {//vpon
			set.add("Vpon");
			ApClasses += " " + s;
		} else if (s.startsWith("com.energysource.szj.embeded")) {//atouch
			set.add("adTouch");
			ApClasses += " " + s;
		} else if (s.startsWith("com.adwo.adsdk")) {//安沃
			set.add(co.getResources().getString(R.string.ms_ad_platform_anwo));
			ApClasses += " " + s;
		} else if (s.startsWith("com.adzhidian")) {
			set.add(co.getResources().getString(R.string.ms_ad_platform_zhidian));
			ApClasses += " " + s;
		} else if (s.startsWith("com.mt.airad")){//air air
			set.add("AirAD");
			ApClasses += " " + s;
		} else if (s.startsWith("com.allyes.a3")) {//ali
			set.add(co.getResources().getString(R.string.ms_ad_platform_alifang));
			ApClasses += " " + s;
		} else if (s.startsWith("cn.appmedia.ad")) {//mobile spring
			set.add("AppMedia");
			ApClasses += " " + s;
		} else if (s.startsWith("com.baidu.mobads")) {//baidu ad
			set.add(co.getResources().getString(R.string.ms_ad_platform_baidu));
			ApClasses += " " + s;
		} else if (s.startsWith("cn.casee.adsdk")) {//嘉世达
			set.add(co.getResources().getString(R.string.ms_ad_platform_jiashi));
			ApClasses += " " + s;
		} else if (s.startsWith("cn.domob.android")) {//多盟
			set.add(co.getResources().getString(R.string.ms_ad_platform_duomeng));
			ApClasses += " " + s;
		} else if (s.startsWith("com.google.ads")) {//google
			// The Google ads prefix is the one branch that adds two platform names at once.
			set.add("AdMob");
			set.add("DoubleClick");
			ApClasses += " " + s;
		} else if (s.startsWith("com.greystripe.sdk")) {//greystripe
			set.add("Greystripe");
			ApClasses += " " + s;
		} else if (s.startsWith("com.iadmob.sdk")) {//爱高
			set.add(co.getResources().getString(R.string.ms_ad_platform_aigao));
			ApClasses += " " + s;
		} else if (s.startsWith("cn.immob.sdk")){//立美
			set.add(co.getResources().getString(R.string.ms_ad_platform_limei));
			ApClasses += " " + s;
		}  else if (s.startsWith("com.inmobi.androidsdk")){//inmob
			set.add("InMob");
			ApClasses += " " + s;
		}  else if (s.startsWith("com.izp")){//易赞普 yizanpu
			set.add(co.getResources().getString(R.string.ms_ad_platform_yizanpu));
			ApClasses += " " + s;
		} else if (s.startsWith("com.huawei.juad.android")){//聚点 juad judian
			set.add(co.getResources().getString(R.string.ms_ad_platform_judian));
			ApClasses += " " + s;
		}  else if (s.startsWith("com.l.adlib_android")){//百分连通
			set.add(co.getResources().getString(R.string.ms_ad_platform_baifenliantong));
			ApClasses += " " + s;
		}   else if (s.startsWith("com.mdotm.android.ads")){//mdotm
			set.add("MdotM");
			ApClasses += " " + s;
		}   else if (s.startsWith("net.miidi.ad")){//米迪
			set.add(co.getResources().getString(R.string.ms_ad_platform_midi));
			ApClasses += " " + s;
		}  else if (s.startsWith("com.millennialmedia.android")){//千禧
			set.add("MillennailMedia");
			ApClasses += " " + s;
		}  else if (s.startsWith("com.mobisage.android")){//艾德思奇
			set.add(co.getResources().getString(R.string.ms_ad_platform_aidesiqi));
			ApClasses += " " + s;
		}   else if (s.startsWith("com.donson.momark")){//mo mark
			set.add("Momark");
			ApClasses += " " + s;
		}   else if (s.startsWith("cn.smartmad.ads")||s.startsWith("com.madhouse.android.ads")){
			set.add(co.getResources().getString(R.string.ms_ad_platform_yidongzhidao));
			ApClasses += " " + s;
		}    else if (s.startsWith("com.smaato.SOMA")){//smaato
			set.add("Smaato");
			ApClasses += " " + s;
		}   else if (s.startsWith("com.tencent.exmobwin")){//聚影 腾讯
			set.add(co.getResources().getString(R.string.ms_ad_platform_juying));
			ApClasses += " " + s;
		}   else if (s.startsWith("com.ignitevision.android")){//天幕
			set.add(co.getResources().getString(R.string.ms_ad_platform_tianmu));
			ApClasses += " " + s;
		}    else if (s.startsWith("com.umengAd.android")){//youmeng 友盟
			set.add(co.getResources().getString(R.string.ms_ad_platform_youmeng));
			ApClasses += " " + s;
		}    else if (s.startsWith("com.wiyun.ad")){//wiyun 微允
			set.add(co.getResources().getString(R.string.ms_ad_platform_weiyun));
			ApClasses += " " + s;
		}    else if (s.startsWith("com.wqmobile.sdk")){//微前
			set.add(co.getResources().getString(R.string.ms_ad_platform_weiqian));
			ApClasses += " " + s;
		} else if (s.startsWith("net.youmi.android") || s.startsWith("Net.youmi.sdkv4.sample")) {//有米
			set.add(co.getResources().getString(R.string.ms_ad_platform_youmi));
			ApClasses += " " + s;
		} else if (s.startsWith("com.zestadz.android")) {//zestadz
			set.add("ZestADZ");
			ApClasses += " " + s;
		} else if (s.startsWith("com.fractalist.android") ||s.startsWith("cn.waps.demo184")) {//万普世纪
			set.add(co.getResources().getString(R.string.ms_ad_platform_wanpushiji));
			ApClasses += " " + s;
		} else if (s.startsWith("com.winad.android.banner")) {//赢告
			set.add(co.getResources().getString(R.string.ms_ad_platform_yinggao));
			ApClasses += " " + s;
		} else if (s.startsWith("com.bypush.ByPushHello")) {//百推
			set.add(co.getResources().getString(R.string.ms_ad_platform_baitui));
			ApClasses += " " + s;
		} else if (s.startsWith("com.kuguo.push.demo")) {//酷果
			set.add(co.getResources().getString(R.string.ms_ad_platform_kuguo));
			ApClasses += " " + s;
		} else if (s.startsWith("mobisage.mediator.sample")) {//艾德聚合
			set.add(co.getResources().getString(R.string.ms_ad_platform_aidejuhe));
			ApClasses += " " + s;
		} else if (s.startsWith("com.dianru.demo")) {//点入
			set.add(co.getResources().getString(R.string.ms_ad_platform_dianruguanggao));
			ApClasses += " " + s;
		} else if (s.startsWith("con.dianle.sdk.example")) {//点乐
			set.add(co.getResources().getString(R.string.ms_ad_platform_dianle));
			ApClasses += " " + s;
		} else if (s.startsWith("com.appflood")) {//木瓜联萌
			set.add(co.getResources().getString(R.string.ms_ad_platform_mugualianmeng));
			ApClasses += " " + s;
		} else if (s.startsWith("com.bodong.djdda.reward")) {//91点金
			set.add(co.getResources().getString(R.string.ms_ad_platform_91dianjin));
			ApClasses += " " + s;
		} else if (s.startsWith("com.nokia.app")) {//諾基亞
			set.add(co.getResources().getString(R.string.ms_ad_platform_nuojiya));
			ApClasses += " " + s;
		}else if (s.startsWith("com.suizong.mobplate.ads")) {//云云
			set.add(co.getResources().getString(R.string.ms_ad_platform_yunyun));
			ApClasses += " " + s;
		}
		else if (s.startsWith("com.w.sta.G3AppConnect")) {// G3app
			set.add("G3app");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.tapjoy.TapjoyConnectCore") || s.startsWith("com.tapjoy.TapjoyConnect")) {// tapjoy
			set.add("TapJoy");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.adwhirl.AdWhirlManager") || s.startsWith("com.adwhirl.AdWhirlTargeting") || s.startsWith("com.adwhirl.AdWhirlLayout")) {// adwhirl
			set.add("AdWhirl");
			ApClasses+=" "+s;
		} 
		else if (s.startsWith("com.mopub.mobileads.MoPubView") || s.startsWith("com.mopub.mobileads.MoPubConversionTracker") || s.startsWith("com.mopub.mobileads.MoPubActivity") || s.startsWith("com.mopub.mobileads.AdView")){// mopub
			set.add("MoPub");
			ApClasses+=" "+s;
		}
		else if ((s.startsWith("com.tapit.adview.AdView") || s.startsWith("com.tapit.adview.notif.AdService"))){// tapit
			set.add("TapIt");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.Leadbolt.AdNotification")){// leadbolt
			set.add("LeadBolt");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.appenda.AppNotify")){// appenda
			set.add("Appenda");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.airpush.android.PushService") || s.startsWith("com.bloatfreezer.free.BootReceiver") ){// airpush
			set.add("AirPush");
			ApClasses+=" "+s;
		}
		else if ((s.startsWith("com.moolah.MessageReceiver") || s.startsWith("com.moolah.NotificationService"))){// moolah media
			set.add("Moolah Media");
			ApClasses+=" "+s;
		}
		else if ((s.startsWith("com.mobus.ad.PhoneUtility") || s.startsWith("com.mobus.ad.AdBanner") || s.startsWith("com.mobus.ad.AdBannerView"))){// mobus
			set.add("Mobus");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.ju6.AdRequester")){// ju6
			set.add("Ju6");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.apperhand.device.android.AndroidSDKProvider")){// apperhand
			set.add("Apperhand");
			ApClasses+=" "+s;
		}
		else if ((s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager") || (s.startsWith("com.LogiaGroup.AdCore.LogiaAdView")) || (s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager.LocationRequestType")))){// logiaad
			set.add("logiaad");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.everbadge.connect.Everbadge") || s.startsWith("com.everbadge.connect.Installation") || s.startsWith("com.everbadge.connect.Utils")){// everbadge
			set.add("Everbadge");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("buzzcity.android.sdk")){//buzzcity
			set.add("BuzzCity");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.admia.android")){// admia
			set.add("Admia");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.adknowledge.superrewards.ui.activites")){// adknowledge
			set.add("AdKnowledge");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.jumptap.adtag")){// jumptap
			set.add("JumpTap");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.medialets.advertising.AdManagerService")){//medialets
			set.add("Medialets");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.mobfox.sdk")){// mobfox
			set.add("MobFox");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.adserver.adview")){// mocean
			set.add("MOcean");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.pontiflex.mobile")){// pontiflex
			set.add("Pontiflex");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.vdopia.client.android.VDO")){// vdopia
			set.add("Vdopia");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("mobi.vserv.android.adengine.Vserv")){// vserv
			set.add("Vserv");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.mobclix.android.sdk.Mobclix")){// mobclix
			set.add("Mobclick");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.aiwan.AdView")){// 爱玩
			set.add("Aiwan");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.adpush.push.APush")){// adpush
			set.add("AdPush");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.fengchi.util.AddNotification")){// 封驰
			set.add("Fengchi");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.Leadbolt.AdEncryption")){
			set.add("LeadBolt2");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.adfonic.android.Ad")){// Adfonic
			set.add("AdFonic");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.aduru.sdk.receivers")){// Aduru
			set.add("Aduru");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.burstly.lib")){// Burstly
			set.add("Burstly");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.cauly.android.ad")){// Cauly
			set.add("Cauly");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.sellaring.sdk.PhoneStateReceiver")){// SellARing
			set.add("SellARing");
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.sosceo.android.ads")){// 守时刻
			set.add(co.getResources().getString(R.string.ms_ad_platform_shoushike));
			ApClasses+=" "+s;
		}
		else if (s.startsWith("cn.casee.adsdk.CaseeAdView") || s.startsWith("com.casee.update.UpdateApp") || s.startsWith("com.casee.update.UpdateListener") || s.startsWith("com.casee.apptrack")){// 嘉世无限
			set.add(co.getResources().getString(R.string.ms_ad_platform_jiashiwuxian));
			ApClasses+=" "+s;
		}
		else if (s.startsWith("com.juzi.main.AdView")){// 桔子无限
			set.add(co.getResources().getString(R.string.ms_ad_platform_juzi));
			ApClasses+=" "+s;
		}
	}
	
	/*-------------------------------判断特殊权限------------------------------*/
	public String judgmentPermission(String[] pm) {
		// Each requested permission is compared by exact string equality, so unknown or custom
		// permissions are ignored. Recognised ones append a localized label to Permissions; most
		// of them also set ApLevel to LEVEL2, which is then never lowered back inside the loop.
		// For example, INTERNET plus READ_SMS gives both labels and LEVEL2, while INTERNET alone
		// gives one label and leaves ApLevel unchanged.
		for (String sp : pm) {
			 if (sp.equals("android.permission.ACCESS_COARSE_LOCATION")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_wifilocation);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.ACCESS_FINE_LOCATION")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_gpslocation);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.BRICK")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_brick);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.CHANGE_NETWORK_STATE")) {
					// Network state, device power, accounts, tasks, global search, internet and
					// reboot permissions only add a label and do not raise the level.
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_netstate);
				}
			 else if (sp.equals("android.permission.CHANGE_WIFI_STATE")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_wifistate);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			else  if (sp.equals("android.permission.CLEAR_APP_USER_DATA")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_cleardata);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.DELETE_PACKAGES")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_deleteother);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.DEVICE_POWER")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_batterymgr);
				}
			 else if (sp.equals("android.permission.GET_ACCOUNTS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_accessgmail);
				}
			 else if (sp.equals("android.permission.GET_TASKS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_latestapp);
				}
			 else if (sp.equals("android.permission.GLOBAL_SEARCH")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_allserch);
				}
			 else if (sp.equals("android.permission.INSTALL_PACKAGES")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_installotherapp);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.INTERNET")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_internet);
				}
			 else if (sp.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_geshihuafilesystem);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.PROCESS_OUTGOING_CALLS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_changeoutcalls);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.READ_CALENDAR")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_readcalendar);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.READ_CONTACTS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_readcontacts);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.READ_FRAME_BUFFER")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_screenpicture);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("com.android.browser.permission.READ_HISTORY_BOOKMARKS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_historybookmarks);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.READ_SMS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_readsms);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.REBOOT")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_reboot);
				}
			 else if (sp.equals("android.permission.RECORD_AUDIO")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_recordaudio);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.WRITE_CALENDAR")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_writecalender);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.WRITE_CONTACTS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_writecontacts);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.WRITE_SMS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_writesms);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.READ_PHONE_STATE")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_phonestate);
					ApLevel = ADCleanFragment.LEVEL2;
				}
			 else if (sp.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_alertwindow);
					ApLevel = ADCleanFragment.LEVEL2;
				}	
			 else if (sp.equals("android.permission.READ_LOGS")) {
					Permissions+=co.getResources().getString(R.string.ms_ad_permission_readlogs);
					ApLevel = ADCleanFragment.LEVEL2;
				}
		}
		// The return value is the Permissions field itself, so it also contains anything appended
		// before this call; recv_check clears it first for that reason.
		return Permissions;
	}

}
