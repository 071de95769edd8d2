/*
 * Shows the package names from SPUPEditDB.getIgnoreItem in a ListView and resolves each name's
 * icon and label at bind time. Checkboxes store their state in the adapter's map keyed by
 * position, which the batch handlers onUnInstallClick and onMoveClick read. Each row also has a
 * hidden toolbar, opened by a tap, that either removes that package with deleteIgnore or opens the
 * system uninstall screen. Every action and every onResume calls getListContext, which reloads the
 * names, drops checked state and sets emptyTv to match. MobclickAgent marks the "spupwhitelist"
 * event from onResume to onStop.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.ExpandAnimation;

//内存加速之白名单
public class SPUPWhiteListActivity extends Activity {
	private SPUPWhiteListActivity me;

	private WhiteAdapter mWhiteAdapter;
	private SPUPEditDB spupEditDB;
	private ListView whiteListView;
	/**
	 * First list read in init; the adapter built from it shares this object, so the first refresh
	 * clears it.
	 */
	private ArrayList<String> whitePkgnames;
	private TextView emptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spwhileshow);
		
		init();
		
	}
	
	private void init(){
		me=this;
		
		whiteListView=(ListView)findViewById(R.id.whitelistview);
		emptyTv=(TextView)findViewById(R.id.empty_tv);
		
		spupEditDB=SPUPEditDB.getInstance();
		whitePkgnames = spupEditDB.getIgnoreItem();
		// For an empty list, init only shows emptyTv and builds no adapter, but the item click
		// listener below is attached either way because a later refresh may fill the list.
		if (0 != whitePkgnames.size()) {
			emptyTv.setVisibility(View.INVISIBLE);
			mWhiteAdapter = new WhiteAdapter(me, whitePkgnames);
			whiteListView.setAdapter(mWhiteAdapter);
		} else {
			emptyTv.setVisibility(View.VISIBLE);
		}
			whiteListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							View toolbar = view.findViewById(R.id.back);
							setExpandAnimation(toolbar);
						}
					});

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(me, "spupwhitelist");
		
		// Runs after init on first start as well, so the list is read twice then; afterwards it
		// refreshes whenever the activity returns, for example from the uninstall screen.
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

	
	
	public void onBtnBack(View view) {
		me.finish();
	}
	private void setExpandAnimation(View toolbar) {
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}
	// 不必要软件卸载
	public void onUnInstallClick(View v) {
		// emptyTv visibility signals an empty list because getListContext always sets it from the
		// list size. Past this check mWhiteAdapter exists, since the refresh in onResume always
		// creates it.
		if (emptyTv.getVisibility() == View.VISIBLE)
			return;
		for (int idx = 0; idx < mWhiteAdapter.getCount(); idx++) {
			Boolean bChk = mWhiteAdapter.map.get(idx);
			if ((null != bChk) && (true == bChk)) {
				String packagename = (String) mWhiteAdapter.getItem(idx);
				// Each checked name goes to PackageUtil.UnloadAppInMemPackage along with the
				// application context rather than the activity.
				PackageUtil.UnloadAppInMemPackage(packagename, this
						.getApplicationContext());
			}
		}
		me.getListContext();
	}

	// 移出白名单
	public void onMoveClick(View v) {
		if (emptyTv.getVisibility() == View.VISIBLE)
			return;
		// Removes every checked name from the ignore table, and positions with no map entry count
		// as unchecked; the refresh below then drops those rows.
		for (int idx = 0; idx < mWhiteAdapter.getCount(); idx++) {
			Boolean bChk = mWhiteAdapter.map.get(idx);
			if ((null != bChk) && (true == bChk)) {
				String packagename = (String) mWhiteAdapter.getItem(idx);
				spupEditDB.deleteIgnore(packagename);
			}
		}
		me.getListContext();
	}

	// 刷新界面
	protected void getListContext() {
		// The old list and checked map are emptied before the new read, so no stale position keys
		// carry over to the new list.
		if (null != mWhiteAdapter) {
			mWhiteAdapter.map.clear();
			mWhiteAdapter.data.clear();
		}

		// Unlike the uninstall list this always creates an adapter, even for an empty result, and
		// emptyTv is updated to match the result below.
		ArrayList<String> whitePkgnames = spupEditDB.getIgnoreItem();
		if (null == mWhiteAdapter) {
			mWhiteAdapter = new WhiteAdapter(me, whitePkgnames);
		} else {
			mWhiteAdapter.data = whitePkgnames;
		}
		whiteListView.setAdapter(mWhiteAdapter);
		emptyTv.setVisibility(whitePkgnames.size() != 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	
	public  static class ViewHolder {
		ImageView icon;
		CheckBox checkBox;
		TextView textView;
		TextView textViewName;
	}
	public  class WhiteAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> data;
		/**
		 * Checked state keyed by list position; it starts empty, and a missing key is treated as
		 * unchecked.
		 */
		public Map<Integer, Boolean> map;
		private Context context;
		/**
		 * These four fields are overwritten on every getView call and only describe the row
		 * currently being bound.
		 */
		private String pkgName;
		private PackageInfo pkinf;
		private Drawable icon;
		private String lable;

		public WhiteAdapter(Context context, ArrayList<String> data) {
			this.context = context;
			this.data = data;
			map = new HashMap<Integer, Boolean>();
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int viewId = position;
			ViewHolder viewHolder;
			pkgName=data.get(position);
			// Every bind resolves the icon and label again through the activity's PackageManager,
			// before any inflating, so each stored name must resolve through
			// PackageUtil.getPackageInfo.
			pkinf = PackageUtil.getPackageInfo(pkgName, this.context);
			icon = pkinf.applicationInfo.loadIcon(getPackageManager());
			lable = pkinf.applicationInfo.loadLabel(getPackageManager()).toString();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spwhileshowitem, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.white_image);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.white_name);
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.white_usemem);

				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.white_checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.icon
					.setImageDrawable(icon);
			viewHolder.textView.setText(lable);
			viewHolder.textViewName.setText(pkgName);

			// Replaced before setChecked, so restoring a recycled checkbox updates this position
			// rather than the one the view showed last.
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								map.put(viewId, true);
							} else {
								map.put(viewId, false);
							}
						}
					});
			viewHolder.checkBox.setTag(position);

			Boolean bChk = map.get(position);
			viewHolder.checkBox.setChecked((bChk == null) ? false : bChk);

			final View toolbar = convertView.findViewById(R.id.back);
			final View moveOut = convertView.findViewById(R.id.moveout);
			final View uninstall = convertView.findViewById(R.id.uninstall);

			moveOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
						// Looks the stored name up again, removes that PackageInfo's package name
						// from the ignore table, then refreshes so the row disappears and every
						// checkbox clears.
						PackageInfo pkinf=PackageUtil.getPackageInfo(data.get(viewId), context);
						String pkgname = pkinf.applicationInfo.packageName;
						spupEditDB.deleteIgnore(pkgname);
						me.getListContext();

				}
			});

			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUninstall(viewId);
					me.getListContext();
				}
				// These helpers live on the anonymous listener, and startActivity resolves to the
				// enclosing activity.
				public void onUninstall(int viewId) {
					PackageInfo pkinf=PackageUtil.getPackageInfo(data.get(viewId), context);
					String pkgname = pkinf.applicationInfo.packageName;
					onUninstallAPK(pkgname);
				}
				public void onUninstallAPK(String packageName) {
					// Builds a package: Uri such as package:com.example.app for the DELETE action,
					// which opens the system uninstall prompt.
					Uri uri = Uri.parse("package:" + packageName);
					Intent localIntent = new Intent("android.intent.action.DELETE", uri);
					startActivity(localIntent);
				}
				
			});

			// Each bind collapses the toolbar with a negative 50 dp bottom margin and GONE, so a
			// recycled row starts closed until the tap listener from init expands it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
			params.bottomMargin = -DensityHelper.dp2px(context, 50);
			toolbar.setVisibility(View.GONE);

			return convertView;

		}
	}
}
