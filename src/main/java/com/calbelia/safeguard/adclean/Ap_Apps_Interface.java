/*
 * Lists the apps stored in the ad table as two groups, one per ad level, and opens the details
 * screen for a tapped app. Stored rows whose app is no longer installed are deleted when the list
 * adapter is built. Each row badges the app as banned or as newly installed or updated, using the
 * ban table and a new-app list read once from shared preferences. The visit is timed as an
 * analytics event between onResume and onStop.
 */
package com.calbelia.safeguard.adclean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Ap_Apps_Interface extends Activity{

	private ListView h_listview,l_listview;
	private ImageView imgbtn;
	private List<Map<String, String>> h_list,l_list;
	private apps_listAdpter app_adpter,app_adpter2;
	private PackageManager pm;
	
	private ImageView ap_list_img;
	private ImageView ap_list_img2;
	private TextView ap_list_text1,ap_list_text2;
	private TextView tx1,tx2;
	private String pkgName,aps;
	private Drawable icon;
	private ApInterceptBLL abll;
	private ApInterceptPAR apar;
	private BanPkgBLL bbll;
	private MySharedPerferences mshareds;
	private List<String> ban_list,newapp_list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_apps_interface);
		pm =this.getPackageManager();
		mshareds=MySharedPerferences.GetInstance();
		h_listview=(ListView)findViewById(R.id.ap_apps_list1);
		l_listview=(ListView)findViewById(R.id.ap_apps_list2);
		imgbtn=(ImageView)findViewById(R.id.apps_back);
		h_list=new ArrayList<Map<String,String>>();
		l_list=new ArrayList<Map<String,String>>();
		
		abll=new ApInterceptBLL(this);
        apar=new ApInterceptPAR();
        
        bbll=new BanPkgBLL(this);
       
		// The stored new-app list is read into memory and then cleared, so badges last only for
		// this screen's lifetime and dropping an entry on tap hides its badge.
		newapp_list=mshareds.getNewApplist();//从sharedpre取出新安装或升级过的app
		mshareds.cleanNewApps();
		
        tx1=(TextView)findViewById(R.id.ap_apps_text12);
        tx2=(TextView)findViewById(R.id.ap_apps_text22);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		apar.setLevel(ADCleanFragment.LEVEL2);
	    h_list=abll.queryByLevel(apar);
	    // tx2 pairs with the LEVEL2 list and tx1 with LEVEL1; each text stays visible only when
	    // its list is empty.
	    if(h_list.size()!=0)
	    {
	    	tx2.setVisibility(View.GONE);
	    }
	    
	    app_adpter=new apps_listAdpter(h_list,this);
		h_listview.setAdapter(app_adpter);
		
		apar.setLevel(ADCleanFragment.LEVEL1);
		l_list=abll.queryByLevel(apar);
		if(l_list.size()!=0)
		{
			tx1.setVisibility(View.GONE);
		}
		app_adpter2=new apps_listAdpter(l_list,this);
		l_listview.setAdapter(app_adpter2);
		
		l_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Indexes the same list the adapter pruned, so the position matches the row shown.
				pkgName=l_list.get(arg2).get("pkgName");
				if(newapp_list.contains(pkgName))
				{
					newapp_list.remove(pkgName);//点进去后，不显示新app图
				}
			
				Intent intent=new Intent(Ap_Apps_Interface.this,Ap_App_Details.class);
				intent.putExtra("pkgName", pkgName);
				startActivity(intent);
			}
		});
		
		h_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				pkgName=h_list.get(arg2).get("pkgName");
				if(newapp_list.contains(pkgName))
				{
					newapp_list.remove(pkgName);
				}
				
				Intent intent2=new Intent(Ap_Apps_Interface.this,Ap_App_Details.class);
				intent2.putExtra("pkgName", pkgName);
				startActivity(intent2);
			}
		});
		
		imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	@Override
    protected void onRestart() {
		super.onRestart();
		// onRestart runs before onStart, which then replaces both adapters with fresh ones.
		app_adpter.notifyDataSetChanged();
		app_adpter2.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The analytics event begun here is ended in onStop.
		MobclickAgent.onEventBegin(Ap_Apps_Interface.this,"adscanrecord");

	}
	
	

	@Override
    protected void onStop() {
		super.onStop();
        MobclickAgent.onEventEnd(Ap_Apps_Interface.this,"adscanrecord");

    }
 
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class apps_listAdpter extends BaseAdapter{
		
		private List<Map<String, String>> Lists;
		private Map<String, String> maps;
		
		private Context context;
		
		
		/**
		 * Keeps the caller's list itself, so pruning here also changes h_list or l_list.
		 */
		public apps_listAdpter(List<Map<String, String>> list,Context context)
		{
			Lists=list;
			this.context=context;
			for(int i=0;i<Lists.size();i++)
			{
				try {
					// loadIcon is only a probe: a missing package throws NameNotFoundException,
					// and its row is deleted from the table and removed from the list, with i
					// stepped back to recheck the item shifted into that index.
					pm.getApplicationInfo(Lists.get(i).get("pkgName"), 0).loadIcon(pm);
				} catch (PackageManager.NameNotFoundException e) {
					apar.setPkgName(Lists.get(i).get("pkgName"));
					abll.deleteOneApp(apar);//应用已卸载，从表中删除一条记录
					Lists.remove(i);
					i--;
					
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public int getCount() {
			return (Lists.size()>0)?Lists.size():0;
		}

		@Override
		public Object getItem(int arg0) {
			return Lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view=LayoutInflater.from(context).inflate(R.layout.ap_apps_list, null);
		     ap_list_img=(ImageView)view.findViewById(R.id.ap_app_list_img1);
		     ap_list_img2=(ImageView)view.findViewById(R.id.ap_app_list_img2);//表示拉黑或者新安装
		     ap_list_text1=(TextView)view.findViewById(R.id.ap_app_list_text1);
		     ap_list_text2=(TextView)view.findViewById(R.id.ap_app_list_text2);
		     if(Lists.size()!=0)
		     {
		    	 maps=Lists.get(position);
		    	 
		    	 
                 // The ban table is queried for each row drawn; a banned badge takes precedence
                 // over the new-app badge.
                 ban_list=bbll.queryAllpkgname();
		    	 //通过包名获取icon
		    	try {
					if(ban_list.contains(maps.get("pkgName")))
					{
						ap_list_img2.setBackgroundResource(R.drawable.ad_lan);
					}
					else
					{
						if(newapp_list.contains(maps.get("pkgName")))
						{
							ap_list_img2.setBackgroundResource(R.drawable.ad_newapp);
						}
					}
					
					icon=pm.getApplicationInfo(maps.get("pkgName"), 0).loadIcon(pm);
					ap_list_img.setBackgroundDrawable(icon);
					ap_list_text1.setText(maps.get("appName"));
					aps=maps.get("apName");
					// Starts at 1 and adds one per comma, so "[a,b]" shows 2, the same as the
					// details screen.
					int Count=1;
					for(int i=0;i<aps.length();i++)
						if(aps.charAt(i)==',')
							Count++;
					ap_list_text2.setText(getResources().getString(R.string.ms_ad_contains)+Count+getResources().getString(R.string.ms_ad_ge_chajian));
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		    	 
		     }		     
			return view;
		}
		
	}
}
