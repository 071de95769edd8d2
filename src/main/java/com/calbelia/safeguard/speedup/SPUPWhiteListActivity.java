/*
 * Shows the package names stored in the ignore table of SPUPEditDB, each with its icon and label
 * looked up through MAPkgManager. WhiteAdapter binds the names and tracks checkbox state by
 * position. Row buttons remove a name from the table or open the system uninstall screen, and the
 * bottom buttons act on every checked row. getListContext reloads the names from the table after
 * each action and on every resume, clears all selections and sets the empty notice to match the
 * result.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.ExpandAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//白名单列表
public class SPUPWhiteListActivity extends Activity{

	private SPUPWhiteListActivity me;
	private WhiteAdapter mWhiteAdapter;
	private ListView whiteListView;
	/**
	 * Used only to decide the first display in onCreate; getListContext reads the table again.
	 */
	private ArrayList<String> whitePkgnames;
	private Button btnBottomMove;
	private Button btnBottomUninstall;
	private TextView emptyTv;
	private ImageView imageback;
	private ImageView imagemore;
	private SPUPEditDB spupEditDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spwhileshow);
		me = this;
		whiteListView=(ListView)me.findViewById(R.id.whitelistview);
		btnBottomMove=(Button)me.findViewById(R.id.btnBottomMove);
		btnBottomUninstall=(Button)me.findViewById(R.id.btnBottomUninstall);
		emptyTv = (TextView)me.findViewById(R.id.empty_tv);
		//获取数据库实例
        spupEditDB = SPUPEditDB.getInstance();
        
		//从数据库中取出白名单
		 whitePkgnames=spupEditDB.getIgnoreItem();
		 // The click listener below is registered whether or not the whitelist starts empty, so
		 // rows added later by getListContext also expand.
		 if(whitePkgnames.size() != 0) {
			 emptyTv.setVisibility(View.INVISIBLE);
		
		mWhiteAdapter=new WhiteAdapter(me,whitePkgnames);
		whiteListView.setAdapter(mWhiteAdapter);
		 } else {
			//当白名单列表没有数据时
			 emptyTv.setVisibility(View.VISIBLE);
		 }
		//点击Item弹出WhiteAdapter
		whiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View toolbar=view.findViewById(R.id.back);
				setExpandAnimation(toolbar);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(me,"spupwhitelist");
		// This runs after onCreate, so once the activity is resumed the adapter always exists.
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
		MobclickAgent.onEventEnd(this, "spupwhitelist");
	}
	
	 //返回事件
	 public void onBtnBack(View view)
	 {
		me.finish();
	 }
	 public void onBtnMore(View view)
	 {

	 }
	//逐条进行逻辑操作
	public class WhiteAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> data;
		private LayoutInflater inflater;
		/**
		 * pkinf, icon, lable and pkgName are scratch values that every getView call overwrites.
		 */
		private PackageInfo pkinf;
		private Drawable icon;
		private String lable;
		private String pkgName;
		/**
		 * Checked state keyed by list position; absent entries count as unchecked, and the map is
		 * cleared on every reload.
		 */
		public Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
		public WhiteAdapter(Context context, ArrayList<String> list) {
			super();
			this.context = context;
			this.data = list;
			inflater = LayoutInflater.from(context);
		}
		//得到白名单列表大小
		@Override
		public int getCount() {
			return data.size();
		}
		//得到白名单列表指定位置Item项信息
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		//得到白名单列表指定位置Item项ID
		@Override
		public long getItemId(int position) {
			return position;
		}
		//重写getView函数，处理自己的item布局
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int viewId=position;
			
			// Looks up the package's info through MAPkgManager each time a row is bound, then
			// loads its icon and label from the system package manager.
			pkgName=data.get(position);//data存放的为白名单列表中的包名
			pkinf=MAPkgManager.getMAPkgManager().getPackageInfo(pkgName);	
			icon = pkinf.applicationInfo.loadIcon(getPackageManager());
			lable = pkinf.applicationInfo.loadLabel(getPackageManager()).toString();
			
			ViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.spwhileshowitem, null);
				holder=new ViewHolder();
				holder.icon=(ImageView) convertView.findViewById(R.id.white_image);
				holder.textView=(TextView) convertView.findViewById(R.id.white_name);
				holder.textViewName=(TextView) convertView.findViewById(R.id.white_usemem);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.white_checkbox);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.icon.setImageDrawable(icon);
			holder.textView.setText(lable);
			holder.textViewName.setText(pkgName);
			
			// Attached before setChecked, so the callback fired while restoring state writes this
			// position's own value, not the previous row's.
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
			Boolean bChk = map.get(position);
	        holder.checkBox.setChecked(bChk == null ? false : bChk);
			//移出白名单列表被触发的事件和卸载按钮的事件点击开放逻辑
			View toolbar=convertView.findViewById(R.id.back);
			View moveOut=convertView.findViewById(R.id.moveout);
			View uninstall=convertView.findViewById(R.id.uninstall);
			moveOut.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Resolves the name again through MAPkgManager, deletes the package name from
					// its ApplicationInfo out of the ignore table, then reloads.
					PackageInfo pkinf=MAPkgManager.getMAPkgManager().getPackageInfo(data.get(viewId));
					String pkgname=pkinf.applicationInfo.packageName;
					spupEditDB.deleteIgnore(pkgname);
					Log.d("moveOut.setOnClickListener",""+pkgname);
					me.getListContext();
				}
			}
			);
			uninstall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The helpers below are members of this listener; the startActivity call
					// inside them belongs to the enclosing activity.
					onUninstall(viewId);
					me.getListContext();
				}
				/**
				 * 卸载
				 */
				public void onUninstall(int viewId) {
					PackageInfo pkinf=MAPkgManager.getMAPkgManager().getPackageInfo(data.get(viewId));
					String pkgname=pkinf.applicationInfo.packageName;
					onUninstallAPK(pkgname);
				}
				/**
				 * 卸载程序
				 * @param packageName  包名
				 */
				public void onUninstallAPK(String packageName) {
					// The uninstall screen runs on its own, so the reload right after may still
					// list the package; the ignore table entry is not touched here.
					Uri uri = Uri.parse("package:"+packageName);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri); 
					startActivity(intent);
				}
			});
			//缩小Item项
			int marginPx=-DensityHelper.dp2px(context, 50);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
			params.bottomMargin=marginPx;
			toolbar.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	static class ViewHolder {
        ImageView icon;
        TextView textView;
        TextView textViewName;
        CheckBox checkBox;
    }
	
	//展开Item项并带有动画缩小效果
	private void setExpandAnimation(View toolbar) {
		// Runs ExpandAnimation on the clicked row's toolbar, built with 300 and started without
		// offset.
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}
	
	
	
	//点击卸载按钮，处理选中的item后刷新列表
	public void onUnInstallClick(View v)
	{
		// The empty notice serves as the emptiness test: it is visible exactly when the last load
		// found no names, so the loop runs only when rows are present.
		if(emptyTv.getVisibility() != View.VISIBLE) {
			for(int idx = 0;idx < mWhiteAdapter.getCount();idx ++){
				Boolean bChk = mWhiteAdapter.map.get(idx);
				Log.d("mQuarAdapter.getCount()", ""+mWhiteAdapter.getCount()+bChk+idx);
				if((bChk != null)&&(bChk)){
					String packagename =(String) mWhiteAdapter.getItem(idx);
					Log.d("mQuarAdapter.getCount()", ""+mWhiteAdapter.getCount()+bChk+idx+packagename);
					// Passes each checked name to MAPkgManager's UnloadAppInMemPackage; the names
					// stay in the ignore table.
					MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(packagename);
				}
			}
			me.getListContext();
		} else {
			Log.d("getVisibility", ""+emptyTv.getVisibility());
		}
	
	}
	//点击移出按钮，把选中的item移出白名单
	public void onMoveClick(View v)
	{
		if(emptyTv.getVisibility() != View.VISIBLE) {	
			for(int idx = 0;idx < mWhiteAdapter.getCount();idx ++){
				Boolean bChk = mWhiteAdapter.map.get(idx);
				if((bChk != null)&&(bChk)){
					String packagename =(String) mWhiteAdapter.getItem(idx);
					// Removes every checked name from the ignore table, then one reload rebuilds
					// the list. For example, with rows a, b and c where only b is checked, the
					// table keeps a and c.
					spupEditDB.deleteIgnore(packagename);
				}
			}
			me.getListContext();
		} else {
			Log.d("getVisibility", ""+emptyTv.getVisibility());
		}
	}
	
	//从数据库重新加载白名单列表
	protected void  getListContext()
	{
		if(mWhiteAdapter != null)
		{
		// Clears the old list and selections before reading the table again.
		mWhiteAdapter.map.clear();
	    mWhiteAdapter.data.clear();
		}
		ArrayList<String> whitePkgnames1=spupEditDB.getIgnoreItem();
		if(mWhiteAdapter == null)
		{
			// Unlike the uninstall list, the adapter is created even for an empty result, and
			// emptyTv is updated to match the result below.
			mWhiteAdapter=new WhiteAdapter(me,whitePkgnames1);
		}
		else
		      mWhiteAdapter.data= whitePkgnames1;
		// Reattaching the adapter makes the list view redraw from the new data.
		whiteListView.setAdapter(mWhiteAdapter);
		emptyTv.setVisibility(whitePkgnames1.size() != 0 ? View.INVISIBLE : View.VISIBLE);
	}

}
