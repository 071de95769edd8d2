/*
 * Scans the user's own launchable apps for class names of known ad SDKs and for sensitive
 * permissions, and saves each app that contains an ad SDK through ApInterceptBLL. The custom view
 * ADclean_Bit_View shows scan progress. onCreate builds the helpers and a main-thread Handler.
 * Message 10086 on that Handler runs check(), which collects the apps and scans them on a worker
 * thread; at the end the worker posts 10087, which stores the high-danger count and shows a
 * notification. Per-app results pass through shared mutable fields (Permissions, ApLevel,
 * ApClasses, set) that judgmentPermission and judgment_set append to, so the scan loop must reset
 * them before each app.
 */
package calbelia.safeguard.adclean;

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
import android.widget.TextView;

import com.calbelia.CalbeLia.R;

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

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.AntiharassmentPreferences;
import calbelia.safeguard.common.BaseFragment;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.PopupWidowUtil;

public class ADCleanFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = ADCleanFragment.class.getSimpleName();

	///////////////////////////////声明
	public int getlasttime;//读取上次保存的时间
	public int date;//记录安装时间
	/**
	 * These labels are read from resources once, when the class is initialized, through the
	 * application singleton. LEVEL1 and LEVEL2 are the two levels a stored record can have, and
	 * STATE1 is the state each new record starts with. dfile is reopened on each scanned APK to
	 * list its classes.
	 */
	public static final String LEVEL1 = MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_common);
	public static final String LEVEL2 = MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_high_danger);
	public static final String STATE1 = MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_default);public DexFile  dfile; 
	public Enumeration <String> en;
	public Set<String> set;
	public PackageManager packmanager;
	public Context apcontext;
	public SimpleDateFormat formatter;
	public SimpleDateFormat formatter2;
	public PackageInfo packinfo;//应用信息
	public String[] permissions;
	public List<ResolveInfo> list1;
	public List<ResolveInfo> list2;
	public String ApClasses;
	public String ApNames;
	public String ApNames2;
	public String Permissions;
	public String Permissions2;
	public String ApLevel;
	public String label;
	public Drawable icon;
	public String pkname;
	public String pkn;
	public Long ltime;//应用安装时间
	public Date d;//应用安装日期
	public String nextElement;
	public String path;
	public ApInterceptBLL abll;
	public ApInterceptPAR apar;
	public MySharedPerferences mshared;
	/**
	 * AppNum and NowNum are floats so that NowNum/AppNum is a fractional progress ratio rather
	 * than integer division.
	 */
	float AppNum;//已安装应用的数量
	float NowNum;//应用扫描数量
	public ADclean_Bit_View bv;
	/**
	 * Static, so it refers to the Handler of the most recently created fragment. It is built in
	 * onCreate on the main thread, so its messages run there.
	 */
	public static Handler handl; 
	public Handler handler;
	public Message message;
	public Activity act;
	public AnimationDrawable animd;
	public String txt;
	public String txt2;
	public Boolean typ1;
	public Boolean typ2;
	public RelativeLayout r;
	int   f = 0;

	private PopupWidowUtil popup;
	private ArrayList<TextView> menuList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This activity is kept for onCreateView, which hands it to the progress view.
		act=activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for the PackageManager, the DAO and the service, so
		// these don't hold the activity.
		apcontext=getActivity().getApplicationContext();
		packmanager = apcontext.getPackageManager();
		abll = new ApInterceptBLL(apcontext);
		apar = new ApInterceptPAR();
		mshared=MySharedPerferences.GetInstance();
		mshared.cleanMonthCount();
		// formatter2 turns a date into an eight-digit year-month-day number. Because year, month
		// and day go from most to least significant, a later day always gives a larger integer,
		// and check() relies on this when it compares with the last scan time.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		formatter2 = new SimpleDateFormat("yyyyMMdd"); 
		
		handl= new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Message 10086 starts a scan. Message 10087 is posted by the scan thread once the
				// loop over apps has finished without an exception.
				switch (msg.what) {
				case 10086:
					check();
					break;
				case 10087:
					// This reuses apar as the query filter. By the time 10087 arrives, the scan
					// loop has stopped filling apar, so overwriting its level here does not affect
					// stored records.
					apar.setLevel(LEVEL2);
					int icnt = abll.queryByLevel(apar).size();
					mshared.setLevel2AppCountTemp(icnt);
					// Notification type 3 is the same counter that onResume clears.
					MSNotification.getInstance().showMSNotification(AntiharassmentPreferences.getIsShowMSNotification(), 3);
					break;
				default:
					break;	
				}
				super.handleMessage(msg);
			}
		};
		

		// The root status is refreshed first, and APService is started only when the refreshed
		// value is true.
		mshared.setIsRoot();
		if(mshared.getIsRoot()){
			Intent intent=new Intent(apcontext,APService.class);//启动服务
			// The intent was just created with no flags, so this test always passes and NEW_TASK
			// is always added.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			}
			apcontext.startService(intent);	
		}

	}//oncreate方法完

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void  onResume(){
		super.onResume();
		//清除广告拦截通知计数
		MSNotification.getInstance().clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 3);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		
			// Bitmap cleanup runs off the main thread after the view is gone. The bv reference is
			// still held by the fragment.
			new Thread(){
				public void run() {
					bv.cleanbitmap();
	}
	}.start();
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							ViewGroup container ,Bundle savedInstanceState){
			// The custom view is the fragment's whole UI. check() later drives it from the worker
			// thread through setR and invalidateNow.
			bv=new ADclean_Bit_View(getActivity().getApplicationContext(),act);
		return bv;
}//oncreateview方法完
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}//这是一个与此Fragment绑定的Activity被建立的回调方法
	

	/**
	 * Runs on the main thread, via message 10086, to build the app list, then does the slow
	 * per-APK work on a new thread. All stored records are deleted first, so the table holds only
	 * this scan's results. The previous scan day is read here, before the worker stores today's
	 * value at its end.
	 */
	public  void check(){
		abll.deleteAppAll();
		mshared.setfirstbool(false);//允许显示进度条
		getlasttime=mshared.getLastScanTime();
	
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		 /**用来设置查询Activity的*/
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);
		  // ACTION_MAIN with CATEGORY_LAUNCHER returns every activity shown in the launcher. The
		  // loop keeps only entries whose application lacks the FLAG_SYSTEM bit.
		  list1 = packmanager.queryIntentActivities(intent, 0);
		  list2 = new ArrayList<ResolveInfo>();
		  for(ResolveInfo infor:list1){
		   if ((infor.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) //判断是否是系统应用，不是加入list
		    list2.add(infor);
		       }

		    // When no app qualifies, AppNum is 0 and the loop body never runs, so NowNum/AppNum is
		    // never evaluated.
		    AppNum=  list2.size();//应用的总数

		new Thread(new Runnable() {
			public void run() {
				 try { 		
					 
					 // NowNum starts at 1, so for 4 apps the view receives 0.25, 0.5, 0.75 and
					 // 1.0. The last app reports exactly 1.0.
					 NowNum=1;
					 int aplevel2cnt = 0;	

                        for(ResolveInfo inf : list2){
                        	
                        	// These fields are shared with judgmentPermission and judgment_set,
                        	// which only append to them. Without this reset, one app's labels,
                        	// classes and level would carry into the next app's record.
                        	ApNames="";
                    		Permissions="";
                    		ApClasses="";
                    		ApLevel="";
                    		Permissions2="";

                        	    pkname = inf.activityInfo.packageName;//这就是包名
                        	    // If a package disappears between the query and this call,
                        	    // NameNotFoundException leaves the whole loop. The remaining apps
                        	    // are skipped and 10087 is not sent, but the finishing steps after
                        	    // the try still run.
                        	    packinfo = packmanager.getPackageInfo(pkname, PackageManager.GET_PERMISSIONS);//找到该应用的包信息
                        	    if(packinfo.requestedPermissions != null){//该应用的权限放入到permissions中
                        	    	permissions = new String[packinfo.requestedPermissions.length];
                        	    	permissions = packinfo.requestedPermissions;//获取全部的权限
                        	 }else{
                        		 // 未申请任何权限
                        		 permissions = new String [] { " " };
                        	 }
                        	 // The returned string is the concatenation of the labels for every
                        	 // recognized permission. The call also sets ApLevel to LEVEL2 when
                        	 // any high-danger permission appears.
                        	 Permissions2=judgmentPermission(permissions);
                        	
                           if(ApLevel.equalsIgnoreCase(LEVEL2)){
                        	   aplevel2cnt ++;
                           }
                        	 //程序安装时间
                        	path = packmanager.getApplicationInfo(pkname, 0).sourceDir;
                        	 ltime= new File(path).lastModified();                              
                        	 d=new Date(ltime);	
                        	 date= Integer.valueOf(formatter2.format(d));
                    	      label = inf.loadLabel(packmanager).toString();                    	 
                        	      icon=inf.loadIcon(packmanager);//取到图片

                        
                              // Progress is reported before the APK is opened, so the bar moves
                              // ahead of the dex scan for that app.
                              bv.setR(NowNum/AppNum);//进度条所用的比率
                              
                        	 f=0; 
                    		  set=new HashSet<String>();	//这是广告集合
                    		  // DexFile opens the APK at sourceDir, and entries() yields the fully
                    		  // qualified, dot-separated name of each class in it. Each name is
                    		  // checked against the ad prefixes. An IOException here ends the scan
                    		  // in the same way as a missing package.
                    		  dfile = new DexFile(path);              
                    		  en = dfile.entries();   
                    		  
                        	 while (en.hasMoreElements()) {                         		
                           nextElement = en.nextElement();
                          judgment_set(nextElement);                   
                          }
                             // A set's toString is "[]" only when the set is empty, so an app is
                             // recorded only if at least one class matched an ad prefix.
                             if(!set.toString().equals("[]")){//该应用含有广告时才记录
                	  
                	  apar.setPkgName(pkname);
          			  apar.setAppName(label);
          			  // The stored ad name is the set's string form, for example "[AdMob,
          			  // DoubleClick]". The order comes from the HashSet and is not fixed.
          			  apar.setApName(set.toString());
          			  apar.setPermissions(Permissions2);
          			  apar.setApclass(ApClasses);
          			  apar.setAptype("0");//标识这是广告清理的表单
          			  
          			  // 默认状态
          			  apar.setApstate(STATE1);
          			  
                		  // ApLevel holds either the "" literal assigned in the reset or LEVEL2,
                		  // so this reference test chooses LEVEL2 whenever a high-danger
                		  // permission was seen, and LEVEL1 otherwise.
                		  if(ApLevel!="") {
                    			  apar.setLevel(ApLevel);
                          } else{
                        	  apar.setLevel(LEVEL1);
                          }       
      					
      					// The same apar object is reused for every app; each of its fields is
      					// overwritten before this insert.
      					abll.insertOneApp(apar);
      										
      					  //把最近扫描出来的应用列表记住，用于 最近拦截记录 中
      					  if(date>getlasttime)//获取最近拦截应用
      					  {
      						  // Only apps whose APK day is strictly later than the previous scan
      						  // day count as new. With a last scan stored as N, an APK day of N is
      						  // not marked and N+1 is.
      						  mshared.setNewApp(pkname);//按照包名进行读取即可		
      					  }
      					  
      					ApNames2="";//清空
      					Permissions2="";//清空
                         } //if(!set.toString().equals("[]")
                         // The counter advances for every scanned app, with or without ads, so
                         // progress tracks the apps scanned.
                         NowNum=NowNum+1;
                        
                        
                        } //for语句结束
                        
                       // This is sent only when every app was scanned without an exception.
                       Message msg =handl.obtainMessage();
                       msg.what = 10087;
                       msg.sendToTarget();
                       
	                }catch (PackageManager.NameNotFoundException e) {  
		                    e.printStackTrace();  
		                }catch (IOException e) {  
		                    e.printStackTrace();  
		                }
						// These lines follow the try/catch, so the view's flags are reset and
						// redrawn whether the scan finished or stopped early.
						ADclean_Bit_View.btnb=false;
						ADclean_Bit_View.btnl = true;
						ADclean_Bit_View.btnr = true;
						bv.invalidateNow();
						////////////说明扫描完成
						Date nowdate = new Date(System.currentTimeMillis());
						// Today's year-month-day integer becomes the baseline that the next
						// check() compares install days against.
						int lastdate= Integer.valueOf(formatter2.format(nowdate));
						mshared.setLastScanTime(lastdate);

		}
		}).start();
		
	}
	
	/**
	 * Matches one dex class name by prefix against the known ad SDK packages. The else-if chain
	 * stops at the first matching branch. That branch adds its platform name to set, which drops
	 * duplicates, and appends the class name with a leading space to ApClasses. For example,
	 * "com.baidu.mobads.AdView" adds the Baidu label and grows ApClasses by "
	 * com.baidu.mobads.AdView". Every class of an SDK is appended, so ApClasses can grow long for
	 * large SDKs.
	 */
	public void  judgment_set(String s){
		if(s.startsWith("com.adchina.android")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yichuanmei));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.fractalist.android")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_feiyun));
			ApClasses+=" "+s;
		}else if(s.startsWith("jp.adlantis.android"))
		{
			set.add("adlantis");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.wooboo.adlib_android")){//挖棒广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_wabang));
			ApClasses+=" "+s;
        }else if(s.startsWith("com.vpon.adon.android")){//Vpon广告平台
        	set.add("Vpon");
        	ApClasses+=" "+s;
        }else if(s.startsWith("com.energysource.szj.embeded")){
        	set.add("adTouch");
        	ApClasses+=" "+s;
        }
		else if(s.startsWith("com.adwo.adsdk")){//安沃广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_anwo));
			ApClasses+=" "+s;
		}
		else if(s.startsWith("com.adzhidian")){//指电广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_zhidian));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mt.airad")){//AirAD广告平台
			set.add("AirAD");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.allyes.a3")){//allyes广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_alifang));
			ApClasses+=" "+s;
		}
		else if(s.startsWith("cn.appmedia.ad")){//AppMedia广告平台
			set.add("AppMedia");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.baidu.mobads")){//百度广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baidu));
			ApClasses+=" "+s;
		}else if(s.startsWith("cn.casee.adsdk")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_jiashi));
			ApClasses+=" "+s;
		}else if(s.startsWith("cn.domob.android")){//多盟广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_duomeng));
			ApClasses+=" "+s;
			
		}else if(s.startsWith("com.google.ads")){//AdMob广告平台
			// This is the only branch that records two platform names for a single prefix.
			set.add("AdMob");
			set.add("DoubleClick");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.greystripe.sdk")){//Greystripe广告平台
			set.add("Greystripe");
			ApClasses+=" "+s;
		}
			else if(s.startsWith("com.iadmob.sdk")){//爱告广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aigao));
			ApClasses+=" "+s;
		}else if(s.startsWith("cn.immob.sdk")){//力美广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_limei));
			ApClasses+=" "+s;
		}	else if(s.startsWith("com.inmobi.androidsdk")){//InMob广告平台
			set.add("InMob");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.izp")){//亿赞普广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yizanpu));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.huawei.juad.android")){//聚点广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_judian));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.l.adlib_android")){//百分联合广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baifenliantong));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mdotm.android.ads")){//MdotM广告平台
			set.add("MdotM");
			ApClasses+=" "+s;
		}else if(s.startsWith("net.miidi.ad")){//米迪广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_midi));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.millennialmedia.android")){//MillennialMedia广告平台
			set.add("MillennailMedia");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mobisage.android")){//艾德思奇广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aidesiqi));
			ApClasses+=" "+s;
		}
		else if(s.startsWith("com.donson.momark")){//Momark广告平台
			set.add("Momark");
			ApClasses+=" "+s;
		}else if(s.startsWith("cn.smartmad.ads")||s.startsWith("com.madhouse.android.ads")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yidongzhidao));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.smaato.SOMA")){//Smaato广告平台
			set.add("Smaato");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.tencent.exmobwin")){//聚赢广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_juying));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.ignitevision.android")){//天幕广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_tianmu));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.umengAd.android")){//友盟广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_youmeng));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.wiyun.ad")){//微云广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_weiyun));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.wqmobile.sdk")){//微嵌广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_weiqian));
			ApClasses+=" "+s;
		}else if(s.startsWith("net.youmi.android")||s.startsWith("Net.youmi.sdkv4.sample")){//有米广告平台
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_youmi));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.zestadz.android")){//ZestADZ广告平台
			set.add("ZestADZ");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.fractalist.android")||s.startsWith("cn.waps.demo184")||s.startsWith("com.waps.DisplayAd")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_wanpushiji));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.winad.android.banner")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yinggao));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.bypush.ByPushHello")){// 百推广告
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_baitui));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.kuguo.push.demo")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_kuguo));
			ApClasses+=" "+s;
		}else if(s.startsWith("mobisage.mediator.sample")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_aidejuhe));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.dianru.demo")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_dianruguanggao));
			ApClasses+=" "+s;
		}else if(s.startsWith("con.dianle.sdk.example")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_dianle));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.appflood")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_mugualianmeng));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.bodong.djdda.reward")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_91dianjin));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.nokia.app")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_nuojiya));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.suizong.mobplate.ads")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_yunyun));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.w.sta.G3AppConnect")){
			set.add("G3app");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.tapjoy.TapjoyConnectCore")||s.startsWith("com.tapjoy.TapjoyConnect")){
			set.add("TapJoy");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.adwhirl.AdWhirlManager")||s.startsWith("com.adwhirl.AdWhirlTargeting")
				||s.startsWith("com.adwhirl.AdWhirlLayout")){
			set.add("AdWhirl");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mopub.mobileads.MoPubView")||s.startsWith("com.mopub.mobileads.MoPubConversionTracker")
				||s.startsWith("com.mopub.mobileads.MoPubActivity")||s.startsWith("com.mopub.mobileads.AdView")){
			set.add("MoPub");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.tapit.adview.AdView")||s.startsWith("com.tapit.adview.notif.AdService")){
			set.add("TapIt");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.Leadbolt.AdNotification")){
			set.add("LeadBolt");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.appenda.AppNotify")){
			set.add("Appenda");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.airpush.android.PushService")||s.startsWith("com.bloatfreezer.free.BootReceiver")){
			set.add("AirPush");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.moolah.MessageReceiver")||s.startsWith("com.moolah.NotificationService")){
			set.add("Moolah Media");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mobus.ad.PhoneUtility")||s.startsWith("com.mobus.ad.AdBanner")
				||s.startsWith("com.mobus.ad.AdBannerView")){
			set.add("Mobus");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.ju6.AdRequester")){
			set.add("Ju6");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.apperhand.device.android.AndroidSDKProvider")){
			set.add("Apperhand");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager")||s.startsWith("com.LogiaGroup.AdCore.LogiaAdView")
				||s.startsWith("com.LogiaGroup.AdCore.LogiaAdManager.LocationRequestType")){
			set.add("logiaad");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.everbadge.connect.Everbadge")||s.startsWith("com.everbadge.connect.Installation")
				||s.startsWith("com.everbadge.connect.Utils")){
			set.add("Everbadge");
			ApClasses+=" "+s;
		}else if(s.startsWith("buzzcity.android.sdk")){
			set.add("BuzzCity");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.admia.android")){
			set.add("Admia");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.adknowledge.superrewards.ui.activites")){
			set.add("AdKnowledge");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.jumptap.adtag")){
			set.add("JumpTap");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.medialets.advertising.AdManagerService")){
			set.add("Medialets");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mobfox.sdk")){
			set.add("MobFox");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.adserver.adview")){
			set.add("MOcean");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.pontiflex.mobile")){
			set.add("Pontiflex");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.vdopia.client.android.VDO")){
			set.add("Vdopia");
			ApClasses+=" "+s;
		}else if(s.startsWith("mobi.vserv.android.adengine.Vserv")){
			set.add("Vserv");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.mobclix.android.sdk.Mobclix")){
			set.add("Mobclick");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.aiwan.AdView")){
			set.add("Aiwan");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.adpush.push.APush")){
			set.add("AdPush");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.fengchi.util.AddNotification")){
			set.add("Fengchi");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.Leadbolt.AdEncryption")){
			set.add("LeadBolt2");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.adfonic.android.Ad")){
			set.add("AdFonic");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.aduru.sdk.receivers")){
			set.add("Aduru");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.burstly.lib")){
			set.add("Burstly");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.cauly.android.ad")){
			set.add("Cauly");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.sellaring.sdk.PhoneStateReceiver")){
			set.add("SellARing");
			ApClasses+=" "+s;
		}else if(s.startsWith("com.sosceo.android.ads")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_shoushike));
			ApClasses+=" "+s;
		}else if(s.startsWith("cn.casee.adsdk.CaseeAdView")||s.startsWith("com.casee.update.UpdateApp")
				||s.startsWith("com.casee.update.UpdateListener")||s.startsWith("com.casee.apptrack")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_jiashiwuxian));
			ApClasses+=" "+s;
		}else if(s.startsWith("com.juzi.main.AdView")){
			set.add(MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_platform_juzi));
			ApClasses+=" "+s;
		}
	}
	
		   /**
		    * Compares each permission exactly against a fixed list of names and appends the
		    * localized label for each one it recognizes to the shared Permissions field, with no
		    * separator. Most matches also set ApLevel to LEVEL2; CHANGE_NETWORK_STATE,
		    * DEVICE_POWER, GET_ACCOUNTS, GET_TASKS, GLOBAL_SEARCH, INTERNET and REBOOT only add a
		    * label. For {INTERNET, READ_SMS} the result is both labels and LEVEL2, while
		    * {INTERNET} alone leaves ApLevel "". A repeated permission appends its label twice.
		    * The caller must reset Permissions and ApLevel before each call.
		    */
		   public String judgmentPermission(String[] permissions2){//判断危险权限的函数
		 for(String sp:permissions2){
          if(sp.equals("android.permission.ACCESS_COARSE_LOCATION")){  //粗定位              
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_wifilocation);
              ApLevel=LEVEL2;        
          }else if(sp.equals("android.permission.ACCESS_FINE_LOCATION")){ //获取位置定位，GPS
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_gpslocation);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.BRICK")){ //允许一个程序禁用手机（永久性的）
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_brick);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.CHANGE_NETWORK_STATE")){ //改变网络状态
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_netstate);
          }else if(sp.equals("android.permission.CHANGE_WIFI_STATE")){ //改变WIFI状态
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_wifistate);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.CLEAR_APP_USER_DATA")){ //清除程序数据
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_cleardata);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.DELETE_PACKAGES")){ //允许删除包
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_deleteother);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.DEVICE_POWER")){ //允许对电源进行低级访问
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_batterymgr);
          }else if(sp.equals("android.permission.GET_ACCOUNTS")){ //允许访问账户的规范描述的列表中
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_accessgmail);
          }else if(sp.equals("android.permission.GET_TASKS")){ //允许一个程序获取信息有关当前或最近运行的任务
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_latestapp);
          }else if(sp.equals("android.permission.GLOBAL_SEARCH")){
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_allserch);
          }else if(sp.equals("android.permission.INSTALL_PACKAGES")){ //允许一个程序安装数据包
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_installotherapp);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.INTERNET")){ //允许程序打开网络套接字
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_internet);
          }else if(sp.equals("android.permission.MOUNT_FORMAT_FILESYSTEMS")){ //允许格式化可移动文件系统，比如格式化SD数据卡
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_geshihuafilesystem);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.PROCESS_OUTGOING_CALLS")){ //允许程序监视，修改或放弃播出电话
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_changeoutcalls);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.READ_CALENDAR")){ //允许一个程序读取用户的日历数据
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readcalendar);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.READ_CONTACTS")){ //允许一个程序读取用户的联系人数据        
             Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readcontacts);
             ApLevel=LEVEL2;
             }else if(sp.equals("android.permission.READ_FRAME_BUFFER")){ //允许一个程序截图的属性和/或读取帧缓冲区
                Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_screenpicture);
                ApLevel=LEVEL2;
             }else if(sp.equals("com.android.browser.permission.READ_HISTORY_BOOKMARKS")){ //允许应用程序能读取当前用户的浏览器所有的网址历史记录及书签
            Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_historybookmarks);
            ApLevel=LEVEL2;
         }else if(sp.equals("android.permission.READ_PHONE_STATE")){ //允许应用程序访问电话状态
             Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_phonestate);
             ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.READ_SMS")){ //允许一个程序读取短信内容        
                   Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readsms);
                   ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.REBOOT")){ //请求系统重新启动的权限
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_reboot);
          }else if(sp.equals("android.permission.RECORD_AUDIO")){ //录制声音通话或音频
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_recordaudio);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.WRITE_CALENDAR")){ //允许一个程序写入用户的日历数据
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writecalender);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.WRITE_CONTACTS")){ //允许一个程序写入系统的联系人数据   
             Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writecontacts);
             ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.WRITE_SMS")){ //允许一个程序写短信
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_writesms);
              ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.SYSTEM_ALERT_WINDOW")){ //允许打开一个窗口使用TYPE_SYSTEM_ALERT显示在其他应用程序的顶部
          Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_alertwindow);
          ApLevel=LEVEL2;
          }else if(sp.equals("android.permission.READ_LOGS")){ //允许读取系统日志
              Permissions=Permissions+MASafeGuard.getInstance().getResources().getString(R.string.ms_ad_permission_readlogs);
              ApLevel=LEVEL2;
          }
          }
          // The accumulated field itself is returned, so the result includes whatever the field
          // held before this call.
          return Permissions;
}

	@Override
	public void crteatePopupWindow(View parent) {
		popup = PopupWidowUtil.getInstance();
		menuList = popup.show(parent,MASafeGuard.getInstance().getResources().getStringArray(R.array.ad_setting));
		popup.setListener(this);
		
	}


	@Override
	public void dimissPopupWindow() {
		// The singleton is fetched again here, so dismissing does not depend on crteatePopupWindow
		// having run first.
		popup = PopupWidowUtil.getInstance();
		popup.dismiss();
		
	}


	@Override
	public void onClick(View v) {
		// Menu items are recognized by identity against the first TextView. Any other item only
		// closes the popup.
		if(v == menuList.get(0)){
			Intent appInterceptIntent = new Intent(MASafeGuard.getInstance(), Ban_App_interface.class);
			// The activity is started from the application object rather than an activity, and
			// Android requires FLAG_ACTIVITY_NEW_TASK in that case. On this fresh intent the flag
			// is always added.
			if ((appInterceptIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				appInterceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			}
			MASafeGuard.getInstance().startActivity(appInterceptIntent);
		}
		// The popup is closed after any click, whether or not an activity was started.
		popup.dismiss();
		
	}
}
