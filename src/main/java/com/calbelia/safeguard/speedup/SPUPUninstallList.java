/*
 * Lists installed non-system apps that MASafeGuard's filter does not exclude and that are not
 * recorded in the quarantine table of SPUPEditDB, and offers actions on single rows and on checked
 * rows. getInstalledApk builds the rows as maps with "icon", "lable" and "pkgName" keys, and
 * UninstallAdapter binds them and tracks checkbox state by position. Row buttons open the system
 * uninstall screen or, when the stored root flag is set, disable the package and record it in the
 * quarantine table; without root a notice dialog is shown. After each action and on every resume,
 * getListContext rebuilds the rows from scratch, which also clears all checkbox selections.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.adclean.MySharedPerferences;
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.ExpandAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//第三方程序列表，卸载按钮，隔离区操作
public class SPUPUninstallList extends Activity{

		/**
		 * Shared by every row's quarantine button; each click without root replaces it with a new
		 * dialog.
		 */
		private Dialog mSpup_root_dialog;
		private Button mSpup_root_dialog_btn;
		private View mSpup_root_dialog_view;
		private ListView mUninstallListView;
		private UninstallAdapter mUninstallAdapter;
		/**
		 * The same list object is handed to the first adapter, so when getListContext clears the
		 * adapter's list this one is emptied too.
		 */
		private List<Map<String, Object>> data_InstalledApk;
		private SPUPUninstallList me;
		
		private String strUrlPkg = "0";
		/**
		 * Read once in onCreate from MySharedPerferences; decides between quarantining a package
		 * and showing the root notice.
		 */
		private boolean isroot;
		private MySharedPerferences mshared;
		private Context context;
		private TextView emptyTv;
		private SPUPEditDB spupEditDB;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.spupuninstallshow);
			me = this;
			
			spupEditDB = SPUPEditDB.getInstance();
			
			if(mshared == null)
			    mshared = MySharedPerferences.GetInstance();
			isroot = mshared.getIsRoot();
			mUninstallListView = (ListView)findViewById(R.id.uninstallListview);
			emptyTv = (TextView)findViewById(R.id.empty_tv);
			//获取第三方程序信息
			data_InstalledApk = getInstalledApk();
			
			// An empty result leaves mUninstallAdapter null; the bulk handlers and getListContext
			// check for null before using it.
			if(data_InstalledApk.size() == 0) {
				emptyTv.setVisibility(View.VISIBLE);
			} else {
				emptyTv.setVisibility(View.INVISIBLE);
				
				mUninstallAdapter = new UninstallAdapter(this,data_InstalledApk);
				//更新数据
				mUninstallListView.setAdapter(mUninstallAdapter);
				//弹出带动画的Item项
				mUninstallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						View toolbar=view.findViewById(R.id.back);
						setExpandAnimation(toolbar);
					}
				});
		
			}
		}
		


		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			MobclickAgent.onEventBegin(this,"spupuninstall");
			// Reloads on every resume, so a package removed through the system uninstall screen
			// drops out when this activity comes back to the front.
			me.getListContext();
		}

		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		

		@Override
		protected void onStop() {
			super.onStop();
			MobclickAgent.onEventEnd(this, "spupuninstall");
		}

		//返回事件
	     public void onBtnBack(View view)
	     {
	    	me.finish();
	     }
		/**
		 * 得到安装的第三方apk列表
		 * @return list<Map<String, Object>>
		 */
		public List<Map<String, Object>> getInstalledApk(){
			// 获得已经安装的第三方ap
			List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
			// 存储每个安装程序信息
			List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>(packageInfos.size());
		
			//从隔离区里面取出Item项
			 ArrayList<String> geliItem=spupEditDB.getGeliItem();
			// Any exception stops the scan; the rows collected so far are still returned.
			try {
				
				//数据库存在的时候把它当做Arraylist存储起来
				ArrayList<String> mArrayList = geliItem;
				// For each installed package: skip it if its ApplicationInfo has FLAG_SYSTEM or
				// MASafeGuard filters it, skip it if its name matches a quarantine entry, and
				// otherwise load its icon and label and add a map. For example, with 40 packages
				// of which 30 are system and 2 are quarantined, 8 maps are returned.
				for (int i=0; i < packageInfos.size() ; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					PackageInfo pkgInfo = packageInfos.get(i);
					
					//系统程序直接抛弃
	                if(((pkgInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)>0) || MASafeGuard.getInstance().isInMaFilter(pkgInfo.packageName)) {
	                	continue;
	                }
	                // 去掉隔离区的数据
	                boolean isInDB = false;
	              
						// Scans the quarantine names one by one for each package; compareTo
						// returns 0 only when the strings are equal.
						for (String value : mArrayList) { 
							if(pkgInfo.packageName.compareTo(value)==0) {
								isInDB=true;
								break;
							}
						}
	                if(isInDB)
	                  continue;
					// 取出icon
					Drawable icon = pkgInfo.applicationInfo.loadIcon(getPackageManager());
					// These key names are read back by getView, onUninstall, onSUQuarantine and
					// the bulk click handlers.
					map.put("icon", icon);
					// 取出label(程序名)
					String lable = pkgInfo.applicationInfo.loadLabel(getPackageManager()).toString();
					map.put("lable", lable);
					// 取出包名
					String pkgName = pkgInfo.packageName;
					map.put("pkgName", pkgName);
					
					listMap.add(map);
				}
			} catch (Exception e) {
				String exNotice = "Exception";
				MobclickAgent.reportError(context, exNotice);
				e.printStackTrace();
			}
			return listMap;
		}
		
		/**
		 * 弹出带动画的Item项
		 * @param toolbar
		 */
		private void setExpandAnimation(View toolbar) {
			// Runs ExpandAnimation on the clicked row's toolbar, built with 300 and started
			// without offset; getView resets the toolbar to hidden on each bind.
			ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
			expandAni.setStartOffset(0);
			toolbar.startAnimation(expandAni);
		}
		
		/**
		 * 卸载
		 * @param viewId
		 */
		public void onUninstall(int viewId) {
			// viewId is the adapter position captured in getView, so it indexes the current row
			// list.
			String pkgname= (String)((Map<String, Object>)mUninstallAdapter.getItem(viewId)).get("pkgName");
			Log.d("pkgNamepkgNamepkgNamepkgName", ""+pkgname);
			onUninstallAPK(pkgname);
		}
		
		
		
		/**
		 * 卸载程序
		 * @param packageName  包名
		 */
		public void onUninstallAPK(String packageName) {
			// The system uninstall screen runs on its own, so the refresh the caller does right
			// after can still list the app; onResume reloads once that screen closes.
			Uri uri = Uri.parse("package:"+packageName);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri); 
			startActivity(intent);
		}
		
		/**
		 * 逐条执行进入隔离区
		 * @param viewId
		 */
		public void onSUQuarantine(int viewId) {
		   String pkgname=(String)((Map<String, Object>)mUninstallAdapter.getItem(viewId)).get("pkgName");
		   // The package is disabled first and then stored in the quarantine table, which
		   // getInstalledApk uses to hide it on the next reload.
		   maDisablePackage(pkgname);
		   spupEditDB.insertGeli(pkgname);
		}
		
		/**
		 * 进入隔离区
		 * @param app_Name
		 */
		public void maDisablePackage(String app_Name) {
			// Delegates to MADoFuncAsSettings, obtained with this activity as its context.
			MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
			doasRoot.disablePackage(app_Name); 
		}
		
		//普通应用Item点击卸载
		private class UninstallAdapter extends BaseAdapter {

			private Context context;
			private List<Map<String, Object>> data_InstalledApk;
			/**
			 * Checked state keyed by list position and seeded false for every row; the positions
			 * hold only until the next reload clears the map.
			 */
			public  Map<Integer,Boolean> map;
			private LayoutInflater inflater;
			public UninstallAdapter(Context context, List<Map<String, Object>> list) {
				super();
				this.context = context;
				this.data_InstalledApk = list;
				inflater = LayoutInflater.from(context);
				map = new HashMap<Integer, Boolean>();
				for(int i = 0;i < list.size();i++){
					map.put(i, false);
				}
			}
			//得到安装列表大小
			@Override
			public int getCount() {
				return data_InstalledApk.size();
			}
			//得到安装列表某一条数据
			@Override
			public Object getItem(int position) {
				return data_InstalledApk.get(position);
			}
			//得到安装列表某一条ID
			@Override
			public long getItemId(int position) {
				return position;
			}
			//重写getView函数
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final int viewId=position;
				ViewHolder holder;
				// Reuses the holder of a recycled row when one is given; otherwise inflates the
				// item layout and caches its views in the tag.
				if(convertView==null){
					convertView=inflater.inflate(R.layout.spupuninstallshowitem, null);
					holder=new ViewHolder();
					holder.icon=(ImageView) convertView.findViewById(R.id.uninstall_image);
					holder.lable=(TextView) convertView.findViewById(R.id.uninstall_name);
					holder.pkgName=(TextView) convertView.findViewById(R.id.uninstall_mem);
					holder.checkBox = (CheckBox)convertView.findViewById(R.id.uninstall_checkbox);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				Map<String, Object> mapItem=(Map<String, Object>)getItem(position);
				holder.icon.setImageDrawable((Drawable) mapItem.get("icon"));
				holder.lable.setText((String) mapItem.get("lable"));
				holder.pkgName.setText((String) mapItem.get("pkgName"));
				// The listener is replaced before setChecked restores this position's state, so
				// the callback that setChecked fires writes this position's own value back instead
				// of changing the row the view was last bound to.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView,
		                    boolean isChecked) {
		                
		              if(isChecked){
		            	  map.put(viewId, true);
		              } else{
		            	  map.put(viewId, false);
		              }
		                
		            }
		        });
				holder.checkBox.setTag(Integer.valueOf(position));
				Boolean bchk = map.get(position);
		        // A missing entry counts as unchecked.
		        holder.checkBox.setChecked(bchk == null ? false : bchk);
				
				View toolbar=convertView.findViewById(R.id.back);
				View quarantine=convertView.findViewById(R.id.unquartance);
				View uninstall=convertView.findViewById(R.id.ununinstall);
				//隔离按钮事件逻辑
				quarantine.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With root, quarantine the row and reload; otherwise show the root
							// notice dialog with its default text and a button that dismisses it.
							if(isroot == true){
								onSUQuarantine(viewId);
								me.getListContext();
							}else if(!isroot){
								mSpup_root_dialog = new Dialog(context,R.style.dialog);
								mSpup_root_dialog_view = LayoutInflater.from(context).inflate(R.layout.spup_root_dialog,null);
								mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
								mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
								mSpup_root_dialog.show();
								mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mSpup_root_dialog.dismiss();
									}
								});
							}
						}
			       }
			    );
				//卸载按钮事件逻辑
				uninstall.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onUninstall(viewId);
								// Reloads right away; see onUninstallAPK for why the app may stay
								// listed until the activity resumes.
								me.getListContext();
							}
						}
						);
				//Dip;缩小Item项
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
				// Every bind hides the toolbar with a negative 50dp bottom margin, so a recycled
				// view never shows another row's expanded toolbar.
				params.bottomMargin=-DensityHelper.dp2px(context, 50);
				toolbar.setVisibility(View.GONE);
				return convertView;
			}
		}
		
		/**
		 * Holds one row's views so recycled rows skip repeated findViewById calls.
		 */
		static class ViewHolder {
	        ImageView icon;
	        TextView lable;
	        TextView pkgName;
	        CheckBox checkBox;
	    }
		
		//点击卸载按钮，处理选中的item后刷新列表
		public void onUnInstallClick(View v)
		{
			// The null check sits in the loop condition, so with no adapter no packages are
			// processed, but the list is still reloaded.
			for(int idx = 0;mUninstallAdapter != null && idx < mUninstallAdapter.getCount();idx ++)
			{
				Boolean bChk = mUninstallAdapter.map.get(idx);
				Log.d("mQuarAdapter.getCount()", ""+mUninstallAdapter.getCount()+bChk+idx);
				if((bChk != null)&&(bChk)){
					String packagename = (String) mUninstallAdapter.data_InstalledApk.get(idx).get("pkgName");
					// Passes each checked package name to MAPkgManager's UnloadAppInMemPackage.
					MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(packagename);
				}
			}
			me.getListContext();
		}
		
		
		public void onQuarClick(View view)
		{
			// Bulk quarantine: each checked row is disabled and recorded, then one reload runs;
			// without root a dialog shows the quarantine notice string instead.
			if(isroot == true){
				for(int idx = 0;mUninstallAdapter != null && idx < mUninstallAdapter.getCount();idx ++){
					Boolean bchk = mUninstallAdapter.map.get(idx);
					 if((bchk != null)&&(bchk)){
						 String packagename = (String) mUninstallAdapter.data_InstalledApk.get(idx).get("pkgName");
						 maDisablePackage(packagename);
						 spupEditDB.insertGeli(packagename);
					}
				}
				me.getListContext();
			}else if(!isroot){
				// Uses local dialog variables, unlike the row handler, which uses the activity
				// fields.
				Dialog mSpup_root_dialog = new Dialog(me,R.style.dialog);
				View mSpup_root_dialog_view = LayoutInflater.from(me).inflate(R.layout.spup_root_dialog,null);
				mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
				Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
				TextView mSpup_root_dialog_tv = (TextView)mSpup_root_dialog_view.findViewById(R.id.spup_rootdialog_tv);
				String geliTxt = this.getResources().getString(R.string.ms_spup_dialog_geli_notice);
				mSpup_root_dialog_tv.setText(geliTxt);
				mSpup_root_dialog.show();
				mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSpup_root_dialog.dismiss();
					}
				});
			}
		}
		
		protected void  getListContext()
		{
			// Clearing the old list and the checkbox map first means every reload drops all
			// selections.
			if(mUninstallAdapter != null)
			{
			mUninstallAdapter.map.clear();
		    mUninstallAdapter.data_InstalledApk.clear();
			}
			List<Map<String, Object>> redata_InstalledApk = getInstalledApk();
			// Creates the adapter only when rows exist and toggles the empty notice; an existing
			// adapter just takes the new list. For example, an empty start followed by 3 rows at
			// resume creates the adapter with those 3 rows and hides the notice.
			if(mUninstallAdapter == null)
			{
				if(redata_InstalledApk.size() != 0) {
					emptyTv.setVisibility(View.INVISIBLE);
				mUninstallAdapter = new UninstallAdapter(this,redata_InstalledApk);
				} else {
					emptyTv.setVisibility(View.VISIBLE);
				}
			}
			else
		     mUninstallAdapter.data_InstalledApk = redata_InstalledApk;
			
			// Setting the adapter again makes the list view redraw from the new data; when no
			// adapter was created this passes null.
			mUninstallListView.setAdapter(mUninstallAdapter);
			
		}
}
