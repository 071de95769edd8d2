/*
 * Lists the apps with recorded ad plugins in two ListViews, LEVEL2 records in h_list and LEVEL1 in
 * l_list, and opens Ap_App_Details for the tapped package. onStart re-queries both levels on every
 * start and builds new adapters, whose constructor drops packages no longer installed from both
 * the list and the ApInterceptBLL store. Row badges come from the BanPkgBLL table and from the
 * new-app list read once from MySharedPerferences in onCreate. Umeng analytics calls bracket the
 * time the screen is shown.
 */
package calbelia.safeguard.adclean;

import android.app.Activity;
import android.app.Dialog;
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

import calbelia.safeguard.antivirus.AntivirusPreferences;

public class Ap_Apps_Interface extends Activity {
	private ListView l_listview;
	private List<Map<String, String>> l_list;
	private ListView h_listview;
	private List<Map<String, String>> h_list;
	private apps_listAdpter app_adpter, app_adpter2;
	private ImageView imgbtn, ap_list_img, ap_list_img2;
	private TextView ap_list_text1, ap_list_text2, tx1, tx2;
	private PackageManager pm;
	private ApInterceptBLL abll;
	private ApInterceptPAR apar;
	private String aps;
	private String pkgName;
	private Drawable icon;
	private List<String> ban_list, newapp_list;
	private BanPkgBLL bbll;
	private MySharedPerferences mshareds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ap_apps_interface);
		pm = getPackageManager();
		mshareds=MySharedPerferences.GetInstance();
		h_listview = (ListView) findViewById(R.id.ap_apps_list1);
		l_listview = (ListView) findViewById(R.id.ap_apps_list2);
		imgbtn = (ImageView) findViewById(R.id.apps_back);
		h_list = new ArrayList<Map<String, String>>();
		l_list = new ArrayList<Map<String, String>>();
		abll = new ApInterceptBLL(this);
		apar = new ApInterceptPAR();
		bbll = new BanPkgBLL(this);
		// The new-app list is cleared in preferences right after it is read, so the "new" badges
		// live only in this in-memory copy while this activity exists.
		newapp_list= mshareds.getNewApplist();
		mshareds.cleanNewApps();
		tx1 = (TextView) findViewById(R.id.ap_apps_text12);
		tx2 = (TextView) findViewById(R.id.ap_apps_text22);		
	}

	@Override
	protected void onStart() {
		super.onStart();
		apar.setLevel(ADCleanFragment.LEVEL2);
		h_list = abll.queryByLevel(apar);
		// tx2 and tx1 stay visible only while their own list is empty.
		if(h_list.size()!=0){
			tx2.setVisibility(View.GONE);
		}
		// The full-screen guide dialog shows on the first start that finds LEVEL2 apps while the
		// first-scan flag is set; clearing the flag keeps it from showing again.
		if(h_list.size() != 0 && AntivirusPreferences.getFirstScan()) {
			adClickHelp();
			AntivirusPreferences.setFirstScan(false);
		}
		app_adpter = new apps_listAdpter(h_list, this);
		h_listview.setAdapter(app_adpter);
		apar.setLevel(ADCleanFragment.LEVEL1);
		l_list = abll.queryByLevel(apar);
		if(l_list.size()!=0){
			tx1.setVisibility(View.GONE);
		}
		app_adpter2 = new apps_listAdpter(l_list, this);
		l_listview.setAdapter(app_adpter2);
		// Taps index into l_list, the same list object the adapter pruned, so positions match the
		// rows; the package is also removed from newapp_list so its badge is gone on the next
		// redraw.
		l_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pkgName = l_list.get(arg2).get("pkgName");
				if(newapp_list.contains(pkgName)){
					newapp_list.remove(pkgName);
				}
				Intent intent = new Intent(Ap_Apps_Interface.this,
						Ap_App_Details.class);
				intent.putExtra("pkgName", pkgName);
				startActivity(intent);
			}
		});
		h_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pkgName = h_list.get(arg2).get("pkgName");
				if(newapp_list.contains(pkgName)){
					newapp_list.remove(pkgName);
				}
				Intent intent = new Intent(Ap_Apps_Interface.this,
						Ap_App_Details.class);
				intent.putExtra("pkgName", pkgName);
				startActivity(intent);
			}
		});
		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Ap_Apps_Interface.this.finish();
			}
		});
	}
	private void adClickHelp() {
		final Dialog dialog = new Dialog(this,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_ad_click);
		dialog.findViewById(R.id.re_ad_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * onRestart runs before onStart, which then replaces both adapters with newly queried ones.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		app_adpter.notifyDataSetChanged();
		app_adpter2.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The session calls pair onResume with onPause, while the "adscanrecord" event begins in
		// onResume and ends in onStop.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "adscanrecord");
	}
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "adscanrecord");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public class apps_listAdpter extends BaseAdapter {
		/**
		 * Lists is the caller's list object, so removals made here are seen by the activity's
		 * click handlers.
		 */
		private List<Map<String, String>> Lists;
		private Map<String, String> maps;
		private Context context;

		public apps_listAdpter(List<Map<String, String>> l, Context context) {
			Lists = l;
			this.context = context;
			// Loading the icon serves as a check that the package is still installed; a missing
			// package is deleted from the ApIntercept store and from the list.
			for (int i = 0; i < Lists.size(); i++) {
				try {
					pm.getApplicationInfo(Lists.get(i).get("pkgName"), 0)
							.loadIcon(pm);
				} catch (PackageManager.NameNotFoundException e) {
					apar.setPkgName(Lists.get(i).get("pkgName"));
					abll.deleteOneApp(apar);
					Lists.remove(i);
					// the next entry has moved into this index
					i--;
					e.printStackTrace();
				}
			}
		}

		@Override
		public int getCount() {
			return (Lists.size() > 0 ? Lists.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return Lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ap_apps_list, null);
			// The row widgets are written into activity fields, which always point at the most
			// recently built row.
			ap_list_img = (ImageView) convertView
					.findViewById(R.id.ap_app_list_img1);
			ap_list_img2 = (ImageView) convertView
					.findViewById(R.id.ap_app_list_img2);
			ap_list_text1 = (TextView) convertView
					.findViewById(R.id.ap_app_list_text1);
			ap_list_text2 = (TextView) convertView
					.findViewById(R.id.ap_app_list_text2);
			if (Lists.size() != 0) {
				maps = Lists.get(position);
				ban_list = bbll.queryAllpkgname();
				try {
					// A banned package shows the ad_lan badge, which wins over the new-app badge;
					// rows that are neither keep the layout's default.
					if (ban_list.contains(maps.get("pkgName"))) {
						ap_list_img2.setBackgroundResource(R.drawable.ad_lan);
					}else if (newapp_list.contains(maps.get("pkgName"))) {
						ap_list_img2.setBackgroundResource(R.drawable.ad_newapp);
					}
					icon = pm.getApplicationInfo(maps.get("pkgName"), 0).loadIcon(pm);
					ap_list_img.setBackgroundDrawable(icon);
					ap_list_text1.setText(maps.get("appName"));
					aps = maps.get("apName");
					// Count starts at 1 because n entries have n-1 commas: "[a, b, c]" has two
					// commas and shows 3, the same number the details screen derives.
					int Count=1;
					for (int i = 0; i < aps.length(); i++) {
						if (aps.charAt(i) == ',') {
							Count++;
						}
					}
					ap_list_text2.setText(getResources().getString(R.string.ms_ad_contains)+Count+getResources().getString(R.string.ms_ad_ge_chajian));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
