/*
 * Shows one app's permission requests and lets the user set each one to allow, ask or forbid. Only
 * the uid is taken from the intent's PermissionTableItem; the current item is then fetched from
 * the PermissionManager's table. Rows are string maps from PermissionUtil.getAllRequestList with
 * the keys "request", "state" and "rid". The network-access row is recognised by its text and is
 * stored through PermissionPreferences and MANetFilter rather than the manager's table. After each
 * button press the table is read again and a new adapter is set, so rows show the change.
 */
package com.calbelia.safeguard.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MANetFilter;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.AnimHelper;
import com.calbelia.safeguard.common.DensityHelper;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionControlConfig;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.ArrayList;
import java.util.Map;

public class PermissionDetailsActivity extends Activity implements View.OnClickListener{
	private ImageView img;
	private TextView appNameTv; 
	private TextView numTv; 
	private TextView norootTv;
	private PermissionControlConfig config;
	private ListView listView; 
	private MyAdapter adapter;
	private ArrayList<Map<String, String>> date;
	private PermissionTableItem item;
	private PermissionManager mPermissionManager;
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persimisson_details_layout);
		
		findViewById();
		norootTv.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		mPermissionManager = ManagerCreator.getManager(PermissionManager.class);
        // The list appears only when init has finished and the manager is enabled. Otherwise the
        // warning text and toast replace it.
        if (mPermissionManager.isFinishInit()&&mPermissionManager.isEnable()==true) {
        	item = getIntent().getParcelableExtra("PermissionTableItem");

            config = mPermissionManager.getPermissionTable();
            // Looking the item up by uid makes the screen show the manager's current table, not
            // the copy passed in the intent. A uid missing from the table closes the screen.
            item = config.getItemByUid(item.mUid);
            if (item == null) {
                finish();
                return;
            }
            img.setImageDrawable(PermissionUtil.getAppIcon(item.mPackageName, this));

            appNameTv.setText(PermissionUtil.getAppName(item.mPackageName, this));
            
            numTv.setText(PermissionUtil.getAllRequestNum(item.mRids)+getResources().getString(R.string.ms_permissions_num));
            
            date = PermissionUtil.getAllRequestList(item.mRids);
            adapter = new MyAdapter(date, this);
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			private View toolbar;
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// R.id.back is the per-row toolbar that getView hides, and tapping a row runs
					// the expand animation on it.
					toolbar = view.findViewById(R.id.back);
	            	AnimHelper.setExpandAnimation(toolbar);
				}
    			
    		});
    		back.setOnClickListener(this);	
        } else {
        	// The back button is wired in both branches, so the warning screen can still be left.
        	back.setOnClickListener(this);
        	norootTv.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
        	norootTv.setText(getResources().getString(R.string.ms_permission_magr_warn));
        	Toast.makeText(this, getResources().getString(R.string.ms_permission_magr_warn),Toast.LENGTH_LONG).show();
        }
	}

	private void findViewById() {
		img = (ImageView) findViewById(R.id.img);
		appNameTv = (TextView) findViewById(R.id.appName_tv);
		norootTv = (TextView) findViewById(R.id.no_root_tips_tv);
		back = (ImageView) findViewById(R.id.im_title_left);
		numTv = (TextView) findViewById(R.id.per_number_tv);
		listView = (ListView) findViewById(R.id.list);
	}
	
	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		}
	}
	
	/**
	 * Each row is one map from getAllRequestList. Its buttons capture position and read the map
	 * again when tapped.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list = null;

		private Context context;
		
		public MyAdapter(ArrayList<Map<String, String>> list, Context context) {
			this.list = list;
			this.context = context;
		}
				
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.persimission_details_item, null);
			}
			// Every bind resets the toolbar to hidden with a 50 dp negative bottom margin, so a
			// recycled row that was expanded starts collapsed again.
			final View toolbar = convertView.findViewById(R.id.back);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
			params.bottomMargin = -DensityHelper.dp2px(context, 50);
			toolbar.setVisibility(View.GONE);
			final TextView nameTv = (TextView) convertView.findViewById(R.id.per_name_tv);
			TextView stateTv = (TextView) convertView.findViewById(R.id.state_tv);
			nameTv.setText(list.get(position).get("request"));
			
			
			// Integer.valueOf throws NumberFormatException if "state" is missing or not numeric. A
			// value other than 0, 1 or 2 leaves stateTv untouched.
			int state = Integer.valueOf(list.get(position).get("state"));
			
			// A request whose text contains the ms_permission_link_net string is the network row,
			// and its "state" value is ignored in favour of the stored preference.
			if(!list.get(position).get("request").contains(getResources().getString(R.string.ms_permission_link_net))){
				// The numbers match the buttons below: 1 is forbid (red), 0 is allow (green) and 2
				// is ask (amber).
				if(state == 1){
					stateTv.setText(getResources().getString(R.string.ms_permission_have_no));
					stateTv.setTextColor(0xFFFF0000);
				}else if(state==0){
					stateTv.setText(getResources().getString(R.string.ms_permission_have_yes));
					stateTv.setTextColor(0xFF3A8622);
				}else if(state==2){
					stateTv.setText(getResources().getString(R.string.ms_permission_ask));
					stateTv.setTextColor(0xFFFFB000);
				}
			}else {//判断联网
				// A uid with no stored preference counts as allowed.
				if(PermissionPreferences.getNetWorkingByUid(item.mUid)){
					stateTv.setText(getResources().getString(R.string.ms_permission_have_yes));
					stateTv.setTextColor(0xFF3A8622);
				}else {
					stateTv.setText(getResources().getString(R.string.ms_permission_have_no));
					stateTv.setTextColor(0xFFFF0000);
				}
			}
			
			
			Button allow = (Button) convertView.findViewById(R.id.allow_btn);
			allow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(!list.get(position).get("request").contains(getResources().getString(R.string.ms_permission_link_net))){
						// The "rid" string is parsed to identify the request, and 0 sets it to
						// allow.
						mPermissionManager.updatePermissionTable(item.mUid, Integer.parseInt(list.get(position).get("rid")), 0);
					}
					else {
						// The network allow updates both the saved preference and the filter, so
						// the displayed state and the filter agree.
						PermissionPreferences.setNetWorking(item.mUid, true);
						MANetFilter.getInstance().allowNetWorking(item.mUid);
					}
					// Re-reading the table and setting a new adapter redraws every row with the
					// updated states.
					config = mPermissionManager.getPermissionTable();
		            date = PermissionUtil.getAllRequestList(config.getItemByUid(item.mUid).mRids);
		            adapter = new MyAdapter(date, PermissionDetailsActivity.this);
		    		listView.setAdapter(adapter);
				}
			});
			
			Button ask = (Button) convertView.findViewById(R.id.ask_btn);
			ask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(!list.get(position).get("request").contains(getResources().getString(R.string.ms_permission_link_net))){
						// 2 sets the request to ask. The network row has no ask state, so it only
						// shows a toast and is not refreshed.
						mPermissionManager.updatePermissionTable(item.mUid, Integer.parseInt(list.get(position).get("rid")), 2);
						
						config = mPermissionManager.getPermissionTable();
			            date = PermissionUtil.getAllRequestList(config.getItemByUid(item.mUid).mRids);
			            adapter = new MyAdapter(date, PermissionDetailsActivity.this);
			    		listView.setAdapter(adapter);
					} else {
						Toast.makeText(PermissionDetailsActivity.this, getResources().getString(R.string.ms_permission_link_net_yes_or_no),3000).show();
					}
				}
			});
			
			Button forbid = (Button) convertView.findViewById(R.id.forbid_btn);
			forbid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(!list.get(position).get("request").contains(getResources().getString(R.string.ms_permission_link_net))){
						// 1 sets the request to forbid.
						mPermissionManager.updatePermissionTable(item.mUid, Integer.parseInt(list.get(position).get("rid")), 1);
					}
					else {
						MANetFilter.getInstance().forbidNetWorking(item.mUid);
						PermissionPreferences.setNetWorking(item.mUid, false);
					}
					
					// This refresh also runs for the network row, whose state is read again from
					// PermissionPreferences in getView.
					config = mPermissionManager.getPermissionTable();
		            date = PermissionUtil.getAllRequestList(config.getItemByUid(item.mUid).mRids);
		            adapter = new MyAdapter(date, PermissionDetailsActivity.this);
		    		listView.setAdapter(adapter);
				}
			});
			return convertView;
		}
	}
}
