/*
 * Shows an antivirus scan's results as an expandable list of up to three groups (virus, danger,
 * safe), built from the static result lists held by AntivirusFragment. refresh() recounts those
 * lists, rebuilds groupData and childData as string maps and installs a fresh MyAdapter; it runs
 * in onCreate and again on every onResume. Checking a row records its state in the adapter's map
 * under a "group#child" key. The uninstall and isolate buttons walk the rows backwards and act on
 * each checked one, removing it from childData. A package-removed receiver drops the removed
 * package from the static scan lists, and tapping a row opens a details screen.
 */
package com.calbelia.safeguard.antivirus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.speedup.MAPkgManager;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanReportActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	private AntivirusListView list;
	private Button uninstall, geli;
	private MyAdapter adapter;
	private Resources res;
	/**
	 * Group header rows, each a map whose only key is GROUP, with text such as the virus label
	 * followed by "(3)"; index i here must match index i in childData.
	 */
	protected static List<Map<String, String>> groupData = null;
	/**
	 * One inner list of row maps per non-empty group, always in the order virus, danger, safe, so
	 * positions line up with groupData.
	 */
	protected static List<List<Map<String, String>>> childData = null;

	// 防病毒结果对应的key
	public static final String SCAN_RESULT = "scanResult";
	public static final String APP_NAME = "app_name";
	public static final String DESCRIPTION = "description";
	public static final String GROUP = "group";
	public static final String PKG_NAME = "pkgName";
	public static final String PATH = "path";
	public static final String APKTYPE = "apkType";
	private ImageView back;
	/**
	 * Filled by initGroupNum on every refresh; totalNum is only the sum and decides whether the
	 * empty text is shown.
	 */
	private int virusAppNum = 0, dangerAppNum = 0, safeAppNum = 0, totalNum = 0;
	private PkgReceiver recevier;
	private TextView emptyTv;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_scan_results);

		list = (AntivirusListView) findViewById(R.id.listView);
		uninstall = (Button) findViewById(R.id.uninstall_btn);
		geli = (Button) findViewById(R.id.geli_btn);
		back = (ImageView) findViewById(R.id.im_title_left);
		emptyTv = (TextView) findViewById(R.id.empty_tv);

		uninstall.setOnClickListener(this);
		geli.setOnClickListener(this);
		back.setOnClickListener(this);

		context = this;

		res = getResources();
		// Must run after res and context are assigned, because initData and getGroupData read
		// both.
		refresh();

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// ACTION_PACKAGE_REMOVED carries the package as a "package:" URI, and a filter without a
		// matching data scheme would never match it.
		filter.addDataScheme("package");
		recevier = new PkgReceiver();
		registerReceiver(recevier, filter);
	}

	private void refresh() {

		initGroupNum();
		initData();

		if (totalNum != 0) {
			emptyTv.setVisibility(View.INVISIBLE);

			// The test reduces to virusAppNum == 0 || dangerAppNum == 0, so groups 0 and 1 are
			// both expanded only when virus and danger rows both exist. Example: 2 virus, 0 danger
			// and 5 safe rows give groups [virus, safe], and only the virus group opens.
			if (virusAppNum == 0 || (virusAppNum != 0 && dangerAppNum == 0)) {
				list.expandGroup(0); // 每次进入界面只默认展开第一组
			} else {
				list.expandGroup(0); // 每次进入界面默认展开前两组
				list.expandGroup(1);
			}

		} else {

			emptyTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A null or empty source list counts as zero, so that group is simply left out of the list.
	 */
	private void initGroupNum() {
		virusAppNum = getAPPNum(AntivirusFragment.resultVirus);
		dangerAppNum = getAppNum(AntivirusFragment.maScanResultDanger);
		safeAppNum = getAppNum(AntivirusFragment.maScanResultSafe);
		totalNum = virusAppNum + dangerAppNum + safeAppNum;
	}

	private int getAppNum(List<Map<String, String>> result) {
		if (result != null && result.size() > 0) {

			return result.size();
		}
		return 0;
	}

	/**
	 * Same null-to-zero count as getAppNum, but for the scanner's entity list rather than string
	 * maps.
	 */
	private int getAPPNum(ArrayList<QScanResultEntity> resultVirus) {
		if (resultVirus != null && resultVirus.size() > 0) {
			return resultVirus.size();
		}
		return 0;

	}

	/**
	 * Clearing the old static lists before replacing them also empties the data the previous
	 * adapter still points to. The new adapter starts with every checkbox unchecked.
	 */
	private void initData() {

		if (groupData != null) {
			groupData.clear();
		}

		if (childData != null) {
			childData.clear();
		}

		groupData = getGroupData();
		childData = getChildData();

		adapter = new MyAdapter(context, groupData,
				R.layout.antivirus_result_group_item, new String[] {},
				new int[] { R.id.tv_group }, childData,
				R.layout.antivirus_result_item, new String[] {}, new int[] {
						R.id.tv_app_name });

		list.setAdapter(adapter);

		// With the default indicator removed, the arrow set in customPinnedHeader is the only
		// expand marker.
		list.setGroupIndicator(null);

		list.setOnChildClickListener(this);
	}

	/**
	 * A group is added only when its count is positive, so indices shift: with no virus rows the
	 * danger group is index 0. getChildData skips groups by the same tests to stay aligned.
	 */
	private List<Map<String, String>> getGroupData() {
		List<Map<String, String>> group = new ArrayList<Map<String, String>>();

		if (virusAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, res.getString(R.string.antivirus_virus) + "("
					+ virusAppNum + ")");
			group.add(hm);
		}
		if (dangerAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, res.getString(R.string.antivirus_danger) + "("
					+ dangerAppNum + ")");
			group.add(hm);
		}
		if (safeAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, res.getString(R.string.antivirus_safe) + "("
					+ safeAppNum + ")");
			group.add(hm);
		}

		return group;
	}

	private List<List<Map<String, String>>> getChildData() {
		List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();

		if (virusAppNum > 0) {
			child.add(getVirusAppList());
		}
		if (dangerAppNum > 0) {
			child.add(getDangerAppList());
		}
		if (safeAppNum > 0) {
			child.add(getSafeAppList());
		}

		return child;
	}

	/**
	 * Copies each scanner entity into a string map so all three groups share one row shape. GROUP
	 * is "0" here and "1" for danger rows, and safe rows have no GROUP entry.
	 */
	private List<Map<String, String>> getVirusAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < virusAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, 0 + "");
			hm.put(APP_NAME, AntivirusFragment.resultVirus.get(i).softName);
			hm.put(DESCRIPTION, AntivirusFragment.resultVirus.get(i).discription);

			hm.put(PKG_NAME, AntivirusFragment.resultVirus.get(i).packageName);
			hm.put(PATH, AntivirusFragment.resultVirus.get(i).path);
			// The int type is stored as a decimal string. onClick parses it back with
			// Integer.parseInt, and isInstall compares it with "0" and "1".
			hm.put(APKTYPE,
					String.valueOf(AntivirusFragment.resultVirus.get(i).apkType));
			list.add(hm);
		}

		return list;
	}

	/**
	 * Reads the danger maps under their scan keys app_in_label, app_scan_desc, app_in_mem,
	 * app_path and apkType, and renames them to this class's key constants.
	 */
	private List<Map<String, String>> getDangerAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < dangerAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, 1 + "");
			hm.put(APP_NAME,
					AntivirusFragment.maScanResultDanger.get(i).get(
							"app_in_label"));
			hm.put(DESCRIPTION,
					AntivirusFragment.maScanResultDanger.get(i).get(
							"app_scan_desc"));
			hm.put(PKG_NAME,
					AntivirusFragment.maScanResultDanger.get(i).get(
							"app_in_mem"));
			hm.put(PATH,
					AntivirusFragment.maScanResultDanger.get(i).get(
							"app_path"));
			hm.put(APKTYPE,
					AntivirusFragment.maScanResultDanger.get(i).get(
							"apkType"));

			list.add(hm);
		}

		return list;
	}

	/**
	 * Same key mapping as getDangerAppList, applied to the safe list, with no GROUP entry.
	 */
	private List<Map<String, String>> getSafeAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < safeAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(APP_NAME,
					AntivirusFragment.maScanResultSafe.get(i).get(
							"app_in_label"));
			hm.put(DESCRIPTION,
					AntivirusFragment.maScanResultSafe.get(i).get(
							"app_scan_desc"));
			hm.put(PKG_NAME,
					AntivirusFragment.maScanResultSafe.get(i).get(
							"app_in_mem"));
			hm.put(PATH,
					AntivirusFragment.maScanResultSafe.get(i).get(
							"app_path"));
			hm.put(APKTYPE,
					AntivirusFragment.maScanResultSafe.get(i).get(
							"apkType"));
			list.add(hm);
		}
		return list;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		// The tag is the {group, child} pair last set by getChildView on this checkbox. For
		// example, {1, 2} stores the state under "1#2".
		final int[] idx = (int[]) checkBox.getTag();
		adapter.map.put(idx[0] + "#" + idx[1], isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v == uninstall) {
			// Walking from the last group and last child means removing child i from childData
			// leaves the indices of the rows not yet visited unchanged.
			for (int idx=adapter.groupList.size()-1; idx>=0; idx--) {
				for (int i=adapter.childList.get(idx).size()-1; i>=0; i--) {
					Boolean bChk = adapter.map.get(idx + "#" + i);
					// Rows never toggled have no entry, or an entry of false, and are skipped.
					if (bChk == null || bChk == false) {
						continue;
					}
					
					@SuppressWarnings("unchecked")
					HashMap<String, String> item = (HashMap<String, String>)adapter.getChild(idx, i);
					final String pkgName = item.get(PKG_NAME);
					final String path = item.get(PATH);
					final int type = Integer.parseInt(item.get(APKTYPE));
					
					// Types 0 and 1 are installed apps (see isInstall) and are passed to the
					// package manager. Type 2 is handled as a file at path, and its row is removed
					// only when the delete succeeds. Any other type leaves the row in place.
					if (type == 0 || type == 1) {
						// 卸载
						MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(
								pkgName);
						MAPkgManager.getMAPkgManager()
								.getAllInstalledPackage();

						childData.get(idx).remove(i);
						adapter.notifyDataSetChanged();
					} else if (type == 2) {
						File delFile = new File(path);
						if (delFile.exists()) {
							if (delFile.delete()) {
								childData.get(idx).remove(i);
								adapter.notifyDataSetChanged();
							}
						}
					}		
					
					adapter.notifyDataSetChanged();
				}
			}
			
			// Every remaining row is reset to unchecked, so a second press does nothing until rows
			// are checked again.
			for (int i = 0; i < groupData.size(); i++) {
				for (int j = 0; j < childData.get(i).size(); j++) {
					adapter.map.put(i + "#" + j, false);
					Log.d("map_debug", adapter.map.get(i + "#"
							+ j)
							+ "   ");
				}
			}
		} else if (v == geli) {
			int count = 0;
			for (int idx=adapter.groupList.size()-1; idx>=0; idx--) {
				for (int i=adapter.childList.get(idx).size()-1; i>=0; i--) {
					Boolean bChk = adapter.map.get(idx + "#" + i);
					if (bChk == null || bChk == false) {
						continue;
					}	 
					++count;
					@SuppressWarnings("unchecked")
					HashMap<String, String> item = (HashMap<String, String>)adapter.getChild(idx, i);
					final String pkgName = item.get(PKG_NAME);
					final String lable = item.get(APP_NAME);
					final String grp = adapter.groupList.get(idx).get(GROUP);
					MAPkgManager.getMAPkgManager().GeliAppPackage(pkgName);
					// The group kind is found by matching the localized label inside the header
					// text (label plus count). The matching AntivirusFragment list then loses its
					// entry at child index i.
					if (grp.contains(res.getString(R.string.antivirus_danger))) {
						AntivirusFragment.maScanResultDanger.remove(i);
					} else if (grp.contains(res
							.getString(R.string.antivirus_safe))) {
						AntivirusFragment.maScanResultSafe.remove(i);
					} else if (grp.contains(res
							.getString(R.string.antivirus_virus))) {
						AntivirusFragment.resultVirus.remove(i);
					}
					childData.get(idx).remove(i);
					adapter.notifyDataSetChanged();
					
				}
			}
		} else if (v == back) {

			finish();
		}
	}

	/**
	 * Sends the row's fields, plus the header text of its group, as extras to
	 * AntivirusScanDetailsActivity. Returning false reports the click as not consumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Bundle bundle = new Bundle();
		Map<String, String> map = childData.get(groupPosition).get(
				childPosition);
		bundle.putString(SCAN_RESULT, groupData.get(groupPosition).get(GROUP));
		bundle.putString(APP_NAME, map.get(APP_NAME));
		bundle.putString(DESCRIPTION, map.get(DESCRIPTION));
		bundle.putString(PKG_NAME, map.get(PKG_NAME));
		bundle.putString(PATH, map.get(PATH));
		bundle.putString(APKTYPE, map.get(APKTYPE));
		Intent intent = new Intent(this, AntivirusScanDetailsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		return false;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avscanresult");
		// Rebuilds the list from the static scan lists each time the screen comes back, which
		// shows any entries PkgReceiver removed while the screen was away.
		refresh();
	};

	protected void onStop() {
		super.onStop();
		// Closes the avscanresult event that onResume begins, so begin and end stay paired per
		// visible period.
		MobclickAgent.onEventEnd(this, "avscanresult");
	};

	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registerReceiver call in onCreate.
		this.unregisterReceiver(recevier);
	};

	/**
	 * Overrides the count, item and view methods to read groupList and childList directly, and
	 * supplies the header-state callbacks that the pinned list view calls.
	 */
	private class MyAdapter extends SimpleExpandableListAdapter implements
			PinnedExpandableListView.PinnedExpandableListViewAdapter {

		List<Map<String, String>> groupList;
		List<List<Map<String, String>>> childList;
		LayoutInflater mInflater;
		/**
		 * Checkbox state keyed by position as "group#child", for example "0#3". It is filled with
		 * false for every row when constructed and updated by onCheckedChanged. Keys follow
		 * positions, not packages.
		 */
		Map<String, Boolean> map;

		public MyAdapter(Context context,
				List<Map<String, String>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<List<Map<String, String>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {

			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);

			groupList = groupData;
			childList = childData;
			mInflater = LayoutInflater.from(context);

			map = new HashMap<String, Boolean>();
			for (int i = 0; i < groupList.size(); i++) {
				for (int j = 0; j < childList.get(i).size(); j++) {
					map.put(i + "#" + j, false);
				}

			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return super.getChildId(groupPosition, childPosition);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only when the row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.antivirus_result_item,
						null);
				holder.appName = (TextView) convertView
						.findViewById(R.id.tv_app_name);
				holder.appType = (TextView) convertView
						.findViewById(R.id.apk_type_tv);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img_app_icon);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_pkgScanedmultiple);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			String pkgName = childList.get(groupPosition).get(childPosition)
					.get(PKG_NAME);
			String path = childList.get(groupPosition).get(childPosition)
					.get(PATH);
			String label = childList.get(groupPosition).get(childPosition)
					.get(APP_NAME);

			holder.img.setImageDrawable(AntivirusManager.getInstance()
					.getPackageIcon(pkgName, path));
			// A label starting with "@@" is not shown as-is; the label is fetched from
			// AntivirusManager by package name instead.
			if (label.startsWith("@@")) {

			holder.appName.setText(AntivirusManager.getInstance()
							.getPackageLable(pkgName));
			} else {
				holder.appName.setText(childList.get(groupPosition)
						.get(childPosition).get(APP_NAME));
			}

			AntivirusLog.d(groupPosition+"#"+childPosition
						+">>type:"
						+ childList.get(groupPosition).get(childPosition)
								.get(APKTYPE)+">>is?"+isInstall(childList
			.get(groupPosition).get(childPosition).get(APKTYPE)));
			// 判断是否已安装
			if (isInstall(childList.get(groupPosition).get(childPosition)
					.get(APKTYPE))) {
				holder.appType.setVisibility(View.INVISIBLE);
			} else {
				holder.appType.setVisibility(View.VISIBLE);
			}

			int[] position = new int[] { groupPosition, childPosition };

			// The tag is set before setChecked on purpose. On a recycled view, setChecked fires
			// the listener that is already attached, and that listener then writes this row's own
			// stored value back under this row's key.
			holder.checkBox.setTag(position);
			Boolean bChk = map.get(groupPosition + "#" + childPosition);

			holder.checkBox.setChecked(bChk == null ? false : bChk);

			holder.checkBox.setOnCheckedChangeListener(ScanReportActivity.this);
			// The checkbox is shown, so rows can be checked for uninstall or isolation.
			holder.checkBox.setVisibility(View.VISIBLE);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// A negative position gives 0 instead of an index error.
			return (groupPosition >= 0) ? childList.get(groupPosition).size()
					: 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.antivirus_result_group_item, null);
			}
			customPinnedHeader(convertView, groupPosition, isExpanded);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getPinnedHeaderState(int groupPosition, int childPosition) {
			// Returns 2 for the last child of the group, 0 when childPosition is -1 and the group
			// is collapsed, and 1 otherwise. Example: with 3 children, child 2 gives 2 and child 0
			// gives 1. An empty group has childCount - 1 equal to -1, so position -1 also gives 2.
			int childCount = getChildrenCount(groupPosition);
			return childPosition == childCount - 1 ? 2
					: ((childPosition == -1 && !list
							.isGroupExpanded(groupPosition)) ? 0
							: 1);
		}

		@Override
		public void configurePinnedHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// The pinned header reuses the group-row binding, so its arrow and text follow the
			// group's current expanded state.
			boolean status = list.isGroupExpanded(groupPosition);
			customPinnedHeader(header, groupPosition, status);
		}

		private void customPinnedHeader(View view, int groupPosition,
				boolean isExpanded) {
			ImageView img = (ImageView) view.findViewById(R.id.img_type);
			TextView appGroup = (TextView) view.findViewById(R.id.tv_group);
			// The literal "group" is the same key as GROUP.
			String groupText = groupList.get(groupPosition).get("group");
			if (isExpanded) {
				img.setImageResource(R.drawable.antivirus_group_down_arrow);
			} else {
				img.setImageResource(R.drawable.antivirus_group_right_arrow);
			}
			appGroup.setText(groupText);
		}
	}

	private class ViewHolder {
		TextView appName;
		TextView appType;
		CheckBox checkBox;
		ImageView img;
	}

	/**
	 * Only "0" and "1" count as installed. Any other string, such as the "2" that onClick deletes
	 * as a file, does not.
	 */
	public static boolean isInstall(String apkType) {
		return (apkType.equals("0") || apkType.equals("1"));
	}

	class PkgReceiver extends BroadcastReceiver {

		private String pkgName = "";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction()
					.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// The data string has the form "package:<name>", so removing the prefix leaves the
				// bare package name.
				this.pkgName = intent.getDataString().replace("package:", "");
				refreshData(this.pkgName);
			}
		}

	}

	/**
	 * Searches the virus, danger and safe lists in that order and removes the first entry whose
	 * package name matches, ignoring case, then returns. A null list is skipped by its loop
	 * condition. The screen shows the change at its next refresh.
	 */
	public static void refreshData(String pkgName) {

		for (int i = 0; AntivirusFragment.resultVirus != null
				&& i < AntivirusFragment.resultVirus.size(); i++) {

			QScanResultEntity qse = AntivirusFragment.resultVirus.get(i);

			if (qse.packageName.equalsIgnoreCase(pkgName)) {
				AntivirusFragment.resultVirus.remove(i);
				return;
			}

		}
		for (int i = 0; AntivirusFragment.maScanResultDanger != null
				&& i < AntivirusFragment.maScanResultDanger.size(); i++) {

			if (AntivirusFragment.maScanResultDanger
					.get(i)
					.get("app_in_mem")
					.equalsIgnoreCase(pkgName)) {

				AntivirusFragment.maScanResultDanger.remove(i);
				return;

			}

		}

		for (int i = 0; AntivirusFragment.maScanResultSafe != null
				&& i < AntivirusFragment.maScanResultSafe.size(); i++) {

			if (AntivirusFragment.maScanResultSafe.get(i)
					.get("app_in_mem")
					.equalsIgnoreCase(pkgName)) {

				AntivirusFragment.maScanResultSafe.remove(i);
				return;
			}

		}

	}
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume, so the analytics session opens and closes
		// with the screen.
		MobclickAgent.onPause(this);
	};
}
