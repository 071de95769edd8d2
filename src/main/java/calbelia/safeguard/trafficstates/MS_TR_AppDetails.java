/*
 * Shows the apps on the device as a list sorted by the traffic each has used, with a bar whose
 * width reflects each app's share of the total. On creation the activity reads the stored root
 * flag and the optional "wifi" extra, which only changes the title. It then builds the rows once
 * through getUIDList and binds them through the adapter. Analytics sessions and a timed event
 * follow the resume, pause and stop callbacks.
 */
package calbelia.safeguard.trafficstates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.adclean.MySharedPerferences;
import calbelia.safeguard.common.ExpandAnimation;

public class MS_TR_AppDetails extends Activity {
	private MS_TR_DateModify dataModify=MS_TR_DateModify.getInstance();
	/**
	 * The US symbols make the decimal separator a period, so Double.parseDouble can read the
	 * formatted text back in any locale; "#.00" keeps two decimals, for example 1.5 becomes
	 * "1.50".
	 */
	private DecimalFormat df=new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	
	private TextView mobile_wifi_title;
	private MS_TR_MySharedpreference share;
	
	private ImageView imTitleLeft2;
	private ListView listView;
	private MS_TR_MyAdapter myAdapter;
	private List<Map<String, Object>> list;
	WindowManager wm = (WindowManager)MASafeGuard.getInstance().getSystemService(Context.WINDOW_SERVICE);     
	Display dis = wm.getDefaultDisplay();   
	/**
	 * Half the default display width in pixels, computed when the activity object is created; it
	 * is the length the traffic bars are scaled against.
	 */
	private int width = dis.getWidth()/2;
	private String wifi;
	private MS_TR_AppDetails me;
	
	private MySharedPerferences sp_shared;
	private boolean isroot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tr_appdetails);
		imTitleLeft2 = (ImageView) findViewById(R.id.im_title_left2);
		listView=  (ListView) findViewById(R.id.listView);
		mobile_wifi_title=(TextView) findViewById(R.id.tv_title2);
		if (sp_shared == null) {
			sp_shared = MySharedPerferences.GetInstance();
		}
		// Read here only to decide whether to show the notice toast at the end of onCreate; the
		// list is built either way.
		isroot =sp_shared.getIsRoot() ;
		Intent intent=getIntent();
		wifi = intent.getStringExtra("wifi");
		if(wifi!=null && wifi.equalsIgnoreCase("wifidetails")){
			mobile_wifi_title.setText(R.string.wifi_traffic_details);
		}
		me = this;
		share = new MS_TR_MySharedpreference(me);
		list = getUIDList();
		// The keys pair with the view ids by position, so "flow2" (the bar width) goes to
		// R.id.uid_gprs_use2 and "flow" (the text) goes to R.id.uid_flow.
		myAdapter = new MS_TR_MyAdapter(this,list,R.layout.tr_appdetails_item,
				new String[]{"icon","pname","flow2","flow"},
				new int[]{R.id.icon,R.id.uid_name2,R.id.uid_gprs_use2,R.id.uid_flow});
		 listView.setAdapter(myAdapter);
		 if(isroot==false){
				Toast.makeText(me,this.getResources().getString(R.string.ms_tr_noroot_linknot), Toast.LENGTH_SHORT).show();
			}
	}
	
	public void leftonclick2(View view) {
		
		finish();
	}
	
	private void setExpandAnimation(View v){
		ExpandAnimation expandAni = new ExpandAnimation(v, 300);
		expandAni.setStartOffset(0);	
		v.startAnimation(expandAni);
	}
	 
	 /**
		 *页面出现时统计出现时间
		 */
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);  //统计时长
			// The trappsort event is timed from each resume to the matching stop.
			MobclickAgent.onEventBegin(this, "trappsort");
		}

		@Override
		protected void onStop() {
			super.onStop();
			MobclickAgent.onEventEnd(this, "trappsort");
		}
		/**
		 * 页面暂停时结束统计
		 */
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	 
	protected List<Map<String,Object>> getUIDList(){
		List<MS_TR_MAFlowPerUID> getlist = dataModify.getMobileFromUID();
		int m = getlist.size();
		int uid;
		double everyuse=0.00;//单个App使用多少流量
		double alluse=0.00;//所有app使用的总流量
		List<Map<String,Object>> l = new ArrayList<Map<String, Object>>() ;
		PackageManager pm = getPackageManager();
		Drawable d;
			// The first pass only sums the total, which the second pass needs in order to size
			// each bar as a share of it.
			for(int i=0;i<m;i++){
				 uid=getlist.get(i).uid;
				 // This is the stored flow plus the UID's live receive and send byte counters,
				 // converted to MB and rounded to two places; for example, 1,572,864 bytes gives
				 // 1.5.
				 everyuse=Double.parseDouble(df.format((double)(getlist.get(i).uidFlow+TrafficStats.getUidRxBytes(uid)+TrafficStats.getUidTxBytes(uid))/1048576));
				 //流量小于0时按0计算
				 if(everyuse<0.00){
					 everyuse =0.00;
				 }
				 alluse+=everyuse;//计算出所有应用程序使用的流量总和
			}
			for(int i=0;i<m;i++){
				String packagename = getlist.get(i).packageNameString;
				uid=getlist.get(i).uid;
				try {
					// A package with no installed app throws and only its own row is
					// dropped.
					d= pm.getApplicationInfo(packagename, 0).loadIcon(pm);
					// This is computed the same way as in the first pass, but the live counters
					// are read again, so it can differ slightly from the value summed into alluse.
					double use=Double.parseDouble(df.format((double)(getlist.get(i).uidFlow+TrafficStats.getUidRxBytes(uid)+TrafficStats.getUidTxBytes(uid))/1048576));
					String flow;
					if(use<=0.00){
						 flow="0.0M";
					}else{						 
						 flow = use+" "+me.getResources().getString(R.string.tr_gprs_measure);
					}
				  //流量小于0时按0计算
					if(use<0.00){
						use=0.00;
					}
				  // The bar is the app's share of half the screen plus a minimum stub of width/30.
				  // With width 360, use 5 and alluse 20, it is 360*0.25 + 12 = 102 pixels.
				  int kuan = (int)((width*(use/alluse))+(width/30));
					
				  HashMap<String,Object>  hm1= new HashMap<String,Object> ();
				  hm1.put("icon", d);
				  hm1.put("pname",getlist.get(i).appName);
				  hm1.put("flow",flow);
				  hm1.put("flow2",kuan);
				  hm1.put("uid",uid);
				  l.add(hm1);	
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			  
		  // Orders the rows by the number in their "flow" text after "M" is removed, largest
		  // first.
		  Comparator<Map<String,Object> > cmp = new Comparator<Map<String,Object>>() { 
		        public int compare(Map<String,Object> lhs, Map<String,Object> rhs) { 
		        	double num1=Double.parseDouble(String.valueOf(lhs.get("flow")).replace("M", ""));
		        	double num2=Double.parseDouble(String.valueOf(rhs.get("flow")).replace("M", ""));
		        	return  num1==num2 ? 0:(num1>num2 ? -1 : 1);
		          } 
		   }; 
		  Collections.sort(l,cmp);  //排序
		  
		  return l;
	}

	public void toasting(Context con,String str){
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}
	
}
