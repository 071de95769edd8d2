/*
 * Lists apps that receive the boot-completed broadcast and lets the user switch their boot start
 * on or off. Tapping a row without root only shows a notice dialog. With root, the package is
 * looked up in the database's start-menu list. If it is found, each of its components is enabled,
 * it is removed from the database, and the checkbox is shown on. If it is not found, each
 * component is disabled and recorded, and the checkbox is shown off. Root status is read once at
 * creation, the rows come from StartItemUtil, and StartItemMgrAdapter draws them.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import calbelia.safeguard.adclean.MySharedPerferences;

public class StartItemManager extends Activity {

	StartItemManager me;
	private Context context;
	private TextView emptyTv;
	private boolean isroot;
    private MySharedPerferences mshared;
	ArrayList<HashMap<String, Object>> list = null;
	static final String BOOT_START_PERMISSION = "android.permission.RECEIVE_BOOT_COMPLETED";	
	private ListView m_start_off_listview = null;
	private Map<String, Object> m_start_off_listview_data = null;
	private StartItemMgrAdapter m_adapter = null;	
	Iterator<ApplicationInfo> appinfoiterator;
	private SPUPEditDB spupEditDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		me = this;
		context = this;
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startmgr);
		if (mshared == null) {
			mshared = MySharedPerferences.GetInstance();
		}
		// Read only here, so a root change after the screen opens takes effect only when the
		// activity is created again.
		isroot = mshared.getIsRoot();
		emptyTv = (TextView) findViewById(R.id.empty_tv);
		m_start_off_listview = (ListView) findViewById(R.id.start_off_listview);
		spupEditDB = SPUPEditDB.getInstance();
		m_start_off_listview_data = StartItemUtil.getInstalledApps(context);
	
		// With an empty map no adapter is set and only the empty-state text shows.
		if (m_start_off_listview_data.size() != 0) {
			emptyTv.setVisibility(View.INVISIBLE);
			m_adapter = new StartItemMgrAdapter(this,
					m_start_off_listview_data);
			m_start_off_listview.setAdapter(m_adapter);
		} else {
			emptyTv.setVisibility(View.VISIBLE);
		}
		
		m_start_off_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (isroot == false) {
					final Dialog mSpup_root_dialog = new Dialog(context,
							R.style.dialog);
					
					View mSpup_root_dialog_view = LayoutInflater.from(context)
							.inflate(R.layout.spup_root_dialog, null);
					mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
					
					Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view
							.findViewById(R.id.ad_rootdialog_btn);
					TextView mSpup_rootdialog_tv = (TextView) mSpup_root_dialog_view
							.findViewById(R.id.spup_rootdialog_tv);
							String startNotice = getResources().getString(
									R.string.spup_startmanager_root_notice);
					mSpup_rootdialog_tv.setText(startNotice);
					
					mSpup_root_dialog.show();
					
					mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mSpup_root_dialog.dismiss();
						}
					});
				}else{
					
					// A map built by StartItemUtil; "name" holds the package and "components"
					// holds its boot receiver class names.
					HashMap<String, Object> mapItem = (HashMap<String, Object>) parent.getItemAtPosition(position);
					String packagename = mapItem.get("name").toString();
					
					ArrayList<String> componentnames = (ArrayList<String>) mapItem.get("components");
					ArrayList<String> packagenames = spupEditDB.getStartMenu();
					
					boolean isExistsInDB = false;
					for(int i =0;i<packagenames.size();i++)
					{
						String pkgname = (String) packagenames.get(i);
						// A package present in the database currently has boot start off, so this
						// tap turns it back on.
						if(pkgname.compareTo(packagename) == 0)//用户准备开启
						{
							isExistsInDB = true;
							for(int j =0;j<componentnames.size();j++)
							{
								String componentname = (String)componentnames.get(j);
								maEnableComponent(packagename,componentname);
							}
							spupEditDB.deleteStartMenu(packagename);//从数据库中删除该包名
							
							//改变UI状态
							ImageView imagev = (ImageView)view.findViewById(R.id.start_off_imageView); 	
							imagev.setImageResource(R.drawable.checkbox_on); 	
						}
						
					}
				
					// Not in the database means boot start is on, so every component is disabled
					// and one row per component is written.
					if(!isExistsInDB)
					{
						for(int j =0;j<componentnames.size();j++)
						{
							String componentname = (String)componentnames.get(j);
							maDisableComponent(packagename,componentname);
							spupEditDB.insertStartMenu(packagename, componentname, 1);//把包名加到数据库中
							ImageView imagev = (ImageView)view.findViewById(R.id.start_off_imageView); 	
							imagev.setImageResource(R.drawable.checkbox_off);
						}
						
					}
				}	
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "spupstart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "spupstart");
	}
	
	public void onBtnBack(View view) {
		me.finish();
	}
	
	
	public void maDisableComponent(String app_Name, String component_Name) {
		// Both helpers pass the component change to the MADoFuncAsSettings instance for this
		// activity.
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me); 
		doasRoot.disablecomponent(app_Name, component_Name);
	}
	
	public void maEnableComponent(String app_Name, String component_Name) {
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me); 
		doasRoot.enableComponent(app_Name, component_Name);
	}

}
