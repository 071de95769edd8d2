/*
 * Displays antivirus scan results, read from static lists on AntivirusFragment, as an expandable
 * list with up to three groups (virus, danger, safe); a group appears only when its list has
 * entries. refresh() recounts each list, rebuilds groupData and childData, and installs a fresh
 * adapter; it runs in onCreate and again in every onResume. Checked rows are tracked in the
 * adapter's map, keyed "group#child" by position, and the uninstall and geli buttons act on those
 * rows. A PACKAGE_REMOVED receiver lives from onCreate to onDestroy and prunes the static lists.
 * Tapping a row opens AntivirusScanDetailsActivity with that row's fields.
 */
package calbelia.safeguard.antivirus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.speedup.GeliUtil;
import calbelia.safeguard.speedup.MAPkgManager;
import calbelia.safeguard.speedup.PackageUtil;

public class ScanReportActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	private Button uninstall;
	private Button geli;
	private Resources res;
	private Context context;
	private ImageView back;
	// virus app
	private int virusAppNum = 0;
	// danger app
	private int dangerAppNum = 0;
	// safe app
	private int safeAppNum = 0;
	// the total number of apps
	private int totalNum = 0;

	/**
	 * Static, so these lists are shared by every instance of this activity and outlive it;
	 * initData clears and replaces them on each refresh.
	 */
	protected static List<Map<String, String>> groupData = null;
	protected static List<List<Map<String, String>>> childData = null;

	private AntivirusListView list;
	private MyAdapter adapter;

	private TextView emptyTv;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private PkgReceiver recevier;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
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

		res = this.getResources();

		refresh();
		// PACKAGE_REMOVED intents carry a "package:" data URI, and a filter with no data scheme
		// would not match them, which is why addDataScheme is needed.
		IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		recevier = new PkgReceiver();
		registerReceiver(recevier, filter);
	}

	/**
	 * Counts must be computed before initData, because getGroupData and getChildData use them to
	 * decide which groups to build.
	 */
	private void refresh() {
		initGroupNum(); // initialize group num
		initData(); // initialize child data

		if (totalNum != 0) {
			emptyTv.setVisibility(View.INVISIBLE);
			// Group positions shift with the counts, so index 0 is the first non-empty group: with
			// virus 0, danger 3 and safe 5, group 0 is danger and only it is expanded.
			if (virusAppNum != 0 && dangerAppNum != 0) {
				list.expandGroup(0);
				list.expandGroup(1);
			} else {
				list.expandGroup(0);
			}
		} else {
			// Nothing was found in any list, so the last scan time is shown in place of the list.
			emptyTv.setVisibility(View.VISIBLE);
			emptyTv.setText(getResources().getString(R.string.antivirus_virus_scan_lasttime)
					+ AntivirusPreferences.getLastScanTime());
		}
	}

	/**
	 * Each count is 0 for a null or empty list; totalNum is their sum.
	 */
	private void initGroupNum() {
		// get virus num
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

	private int getAPPNum(ArrayList<QScanResultEntity> resultVirus) {
		if (resultVirus != null && resultVirus.size() > 0) {
			return resultVirus.size();
		}
		return 0;
	}

	private void initData() {
		// Clearing empties the list objects the previous adapter still holds before they are
		// replaced.
		if (groupData != null) {
			groupData.clear();
		}
		if (childData != null) {
			childData.clear();
		}
		groupData = getGroupData();
		childData = getChildData();
		// The "from" arrays are empty, so the base adapter binds no columns; all row content comes
		// from the overridden getGroupView and getChildView.
		adapter = new MyAdapter(context, groupData,
				R.layout.antivirus_result_group_item, new String[] {},
				new int[] { R.id.tv_group }, childData,
				R.layout.antivirus_result_item, new String[] {}, new int[] {
						R.id.tv_app_name });

		list.setAdapter(adapter);
		// The default indicator is removed because customPinnedHeader draws its own down or right
		// arrow.
		list.setGroupIndicator(null);
		list.setOnChildClickListener(this);
	}

	/**
	 * @return get data of group,and initialize it
	 */
	private List<Map<String, String>> getGroupData() {

		// Each group map holds only a GROUP entry with the label and count, for example the danger
		// label followed by "(3)".
		List<Map<String, String>> group = new ArrayList<Map<String, String>>();
		if (virusAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("group", res.getString(R.string.antivirus_virus) + "("
					+ virusAppNum + ")");
			group.add(hm);
		}

		if (dangerAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("group", res.getString(R.string.antivirus_danger) + "("
					+ dangerAppNum + ")");
			group.add(hm);
		}

		if (safeAppNum > 0) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("group", res.getString(R.string.antivirus_safe) + "("
					+ safeAppNum + ")");
			group.add(hm);
		}

		return group;
	}

	/**
	 * @return get data of child and initialize it
	 */
	private List<List<Map<String, String>>> getChildData() {

		// Child lists are added in the same order and under the same conditions as the groups, so
		// childData.get(n) always belongs to groupData.get(n).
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
	 * Row order matches AntivirusFragment.resultVirus, so child index i is also the index into
	 * that list; the geli branch of onClick relies on this.
	 */
	private List<Map<String, String>> getVirusAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < virusAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, "0");
			hm.put(APP_NAME, AntivirusFragment.resultVirus.get(i).softName);
			hm.put(DESCRIPTION,
					AntivirusFragment.resultVirus.get(i).discription);
			hm.put(PKG_NAME, AntivirusFragment.resultVirus.get(i).packageName);
			hm.put(PATH, AntivirusFragment.resultVirus.get(i).path);
			hm.put(APKTYPE,
					String.valueOf(AntivirusFragment.resultVirus.get(i).apkType));
			list.add(hm);
		}

		return list;
	}

	private List<Map<String, String>> getDangerAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < dangerAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(GROUP, "1");
			hm.put(APP_NAME, AntivirusFragment.maScanResultDanger.get(i).get(
					"app_in_label"));
			hm.put(DESCRIPTION, AntivirusFragment.maScanResultDanger.get(i)
					.get("app_scan_desc"));
			hm.put(PKG_NAME, AntivirusFragment.maScanResultDanger.get(i).get(
					"app_in_mem"));
			hm.put(PATH, AntivirusFragment.maScanResultDanger.get(i).get(
					"app_path"));
			hm.put(APKTYPE, AntivirusFragment.maScanResultDanger.get(i).get(
					"apkType"));
			list.add(hm);
		}

		return list;
	}

	/**
	 * Unlike the other two builders, safe rows get no GROUP entry.
	 */
	private List<Map<String, String>> getSafeAppList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < safeAppNum; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(APP_NAME, AntivirusFragment.maScanResultSafe.get(i).get(
					"app_in_label"));
			hm.put(DESCRIPTION, AntivirusFragment.maScanResultSafe.get(i).get(
					"app_scan_desc"));
			hm.put(PKG_NAME, AntivirusFragment.maScanResultSafe.get(i).get(
					"app_in_mem"));
			hm.put(PATH, AntivirusFragment.maScanResultSafe.get(i)
					.get("app_path"));
			hm.put(APKTYPE, AntivirusFragment.maScanResultSafe.get(i).get(
					"apkType"));
			list.add(hm);
		}

		return list;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;

		int[] idx = (int[]) checkBox.getTag();
		adapter.map.put(idx[0] + "#" + idx[1], isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v == uninstall) {
			// Both loops run from the last index down, so removing a row does not shift the
			// positions of rows still to be visited.
			for (int idx = adapter.groupList.size() - 1; idx >= 0; idx--) {

				for (int i = adapter.childList.get(idx).size() - 1; i >= 0; i--) {

					Boolean bChk = adapter.map.get(idx + "#" + i);
					if (bChk != null && bChk) {
						HashMap<String, String> item = (HashMap<String, String>) adapter
								.getChild(idx, i);

						final String pkgName = item.get(PKG_NAME);
						final String path = item.get(PATH);
						// Throws if APKTYPE is null or not a number. Types 0 and 1 count as
						// installed (see isInstall) and type 2 as an APK file on storage.
						int type = Integer.parseInt(item.get(APKTYPE));
						if (type == 0 || type == 1) {
							PackageUtil.UnloadAppInMemPackage(pkgName, context);
							MAPkgManager.getMAPkgManager()
									.getAllInstalledPackage();
							// The row is removed as soon as the uninstall is requested.
							childData.get(idx).remove(i);
							adapter.notifyDataSetChanged();
						} else if (type == 2) { // APK_TYPE_ALLSDAPK
							File delFile = new File(path);
							// A file row is removed only when the file exists and delete()
							// succeeds; otherwise it stays listed.
							if (delFile.exists()) {
								if (delFile.delete()) { // 删除成功
									childData.get(idx).remove(i);
									adapter.notifyDataSetChanged();
								}
							}

						}
						adapter.notifyDataSetChanged();

					}
				}
			}
			// Map keys are positions, so after removals the old keys would refer to different
			// rows; every remaining row is reset to unchecked.
			for (int i = 0; i < groupData.size(); i++) {
				for (int j = 0; j < childData.get(i).size(); j++) {
					adapter.map.put(i + "#" + j, false);
				}
			}

		} else if (v == geli) {
			// cnt counts isolated rows but is not read afterwards.
			int cnt = 0;
			for (int idx = adapter.groupList.size() - 1; idx >= 0; idx--) {

				for (int i = adapter.childList.get(idx).size() - 1; i >= 0; i--) {

					Boolean bChk = adapter.map.get(idx + "#" + i);
					if (bChk != null && bChk) {
						cnt++;
						HashMap<String, String> item = (HashMap<String, String>) adapter
								.getChild(idx, i);

						String pkgName = item.get(PKG_NAME);
						String s = item.get(APP_NAME);

						// The header text is the label plus a count, so contains() matches it
						// against each label. The static list entry at index i is removed because
						// child order mirrors that list.
						String group = adapter.groupList.get(idx).get(GROUP);
						GeliUtil.geli(pkgName, context);
						if (group.contains(res.getString(R.string.antivirus_danger)))
							AntivirusFragment.maScanResultDanger.remove(i);
						else if (group.contains(res
								.getString(R.string.antivirus_safe)))
							AntivirusFragment.maScanResultSafe.remove(i);
						else if (group.contains(res
								.getString(R.string.antivirus_virus)))
							AntivirusFragment.resultVirus.remove(i);

						childData.get(idx).remove(i);
						adapter.notifyDataSetChanged();

					}
				}
			}

		} else if (v == back) {
			finish();
		}
	}

	/**
	 * The SCAN_RESULT extra carries the group header text with its count. Returning false leaves
	 * the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Bundle bundle = new Bundle();

		HashMap<String, String> map = (HashMap<String, String>) childData.get(
				groupPosition).get(childPosition);

		bundle.putString(SCAN_RESULT,
				groupData.get(groupPosition).get(ScanReportActivity.GROUP));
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

	/**
	 * Also feeds the pinned-header logic of PinnedExpandableListView through getPinnedHeaderState
	 * and configurePinnedHeader.
	 */
	private class MyAdapter extends SimpleExpandableListAdapter implements
			PinnedExpandableListView.PinnedExpandableListViewAdapter {

		/**
		 * Check state per row, keyed "group#child"; a missing key reads as unchecked.
		 */
		Map<String, Boolean> map;
		List<Map<String, String>> groupList;
		List<List<Map<String, String>>> childList;
		LayoutInflater mInflater;

		public MyAdapter(Context context,
				List<Map<String, String>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<List<Map<String, String>>> childData, int childLayout,
				String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			groupList = groupData;
			childList = childData;
			mInflater = LayoutInflater.from(context);
			map = new HashMap<String, Boolean>();
			// Starts with every current row unchecked.
			for (int i = 0; i < groupList.size(); i++)
				for (int j = 0; j < childList.get(i).size(); j++)
					map.put(i + "#" + j, false);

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
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String pkgName = childList.get(groupPosition).get(childPosition)
					.get(PKG_NAME);
			String path = childList.get(groupPosition).get(childPosition).get(
					PATH);
			String label = childList.get(groupPosition).get(childPosition).get(
					APP_NAME);
			holder.img.setImageDrawable(AntivirusManager.getInstance()
					.getPackageIcon(pkgName, path));
			// A label starting with "@@" is replaced by the label AntivirusManager looks up for
			// the package.
			if (label.startsWith("@@")) {
				holder.appName.setText(AntivirusManager.getInstance()
						.getPackageLable(pkgName));

			} else {
				holder.appName.setText(childList.get(groupPosition).get(
						childPosition).get(APP_NAME));
			}

			// The type text is hidden for installed types 0 and 1 and shown for any other type.
			if (isInstall(childList.get(groupPosition).get(childPosition).get(
					"apkType"))) {
				holder.appType.setVisibility(View.INVISIBLE);
			} else {

				holder.appType.setVisibility(View.VISIBLE);
			}

			int[] position = new int[] { groupPosition, childPosition };

			// The tag is set before setChecked, so if the recycled box fires onCheckedChanged, it
			// writes this row's stored value back to this row's key.
			holder.checkBox.setTag(position);

			Boolean bChk = map.get(groupPosition + "#" + childPosition);
			holder.checkBox.setChecked((bChk == null) ? false : bChk);

			holder.checkBox.setOnCheckedChangeListener(ScanReportActivity.this);
			// The check box is always shown, so rows can be checked for uninstall or isolation.
			holder.checkBox.setVisibility(View.VISIBLE);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A negative position returns 0 instead of indexing the list.
			if (groupPosition >= 0)
				return childList.get(groupPosition).size();
			else
				return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		/**
		 * Group ids are positions, which hasStableIds reports as stable.
		 */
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

		/**
		 * Returns 2 on the last child of a group, 0 on the header row (childPosition -1) of a
		 * collapsed group, and 1 otherwise. For example, with 3 children, childPosition 2 gives 2.
		 */
		@Override
		public int getPinnedHeaderState(int groupPosition, int childPosition) {
			int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !list.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}

		}

		@Override
		public void configurePinnedHeader(View header, int groupPosition,
				int childPosition, int alpha) {

			customPinnedHeader(header, groupPosition,
					list.isGroupExpanded(groupPosition));
		}

		/**
		 * Shared by group rows and the pinned header, so both show the same label and arrow.
		 */
		private void customPinnedHeader(View view, int groupPosition,
				boolean isExpanded) {

			ImageView img = (ImageView) view.findViewById(R.id.img_type);
			TextView appGroup = (TextView) view.findViewById(R.id.tv_group);

			String groupText = groupList.get(groupPosition).get(ScanReportActivity.GROUP);

			if (isExpanded) {
				img.setImageResource(R.drawable.antivirus_group_down_arrow);
			} else {
				img.setImageResource(R.drawable.antivirus_group_right_arrow);
			}

			appGroup.setText(groupText);

		}

	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView appName;
		ImageView img;
		CheckBox checkBox;
		TextView appType;
	}

	/** key:result scan */
	public final static String SCAN_RESULT = "scanResult";

	/** key:group */
	public final static String GROUP = "group";

	/** key:app name */
	public final static String APP_NAME = "app_name";

	/** key:description */
	public final static String DESCRIPTION = "description";

	/** key:pkg name */
	public final static String PKG_NAME = "pkgName";

	/** key:path */
	public final static String PATH = "path";

	/** key:app type */
	public final static String APKTYPE = "apkType";

	/**
	 * apkType must be non-null; it returns true only for "0" or "1".
	 */
	public static boolean isInstall(String apkType) {
		return (apkType.equals("0") || apkType.equals("1")) ? true : false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The "avscanresult" event begins here and ends in onStop.
		MobclickAgent.onEventBegin(this, "avscanresult");
		refresh();
	}

	class PkgReceiver extends BroadcastReceiver {
		/**
		 * Strips the "package:" prefix from the intent data, leaving the bare package name.
		 */
		private String pkgName = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				pkgName = intent.getDataString().replace("package:", "");

				refreshData(pkgName);

			}
		}
	}

	/**
	 * Searches virus, then danger, then safe, comparing package names without regard to case, and
	 * removes only the first match before returning. It changes only the static lists; the view
	 * picks up the change on the next refresh.
	 */
	public static void refreshData(String pkgName){

		// delete info
		if (AntivirusFragment.resultVirus != null) {
			for (int i = 0; i < AntivirusFragment.resultVirus.size(); i++) {
				QScanResultEntity qse = AntivirusFragment.resultVirus.get(i);
				if (qse.packageName.equalsIgnoreCase(pkgName)) {
					AntivirusFragment.resultVirus.remove(i);
					return;
				}
			}
		}
		if (AntivirusFragment.maScanResultDanger != null) {
			for (int i = 0; i < AntivirusFragment.maScanResultDanger.size(); i++) {
				if (AntivirusFragment.maScanResultDanger.get(i).get("app_in_mem")
						.equalsIgnoreCase(pkgName)) {
					AntivirusFragment.maScanResultDanger.remove(i);
					return;
				}
			}
		}
		if (AntivirusFragment.maScanResultSafe != null) {
			for (int i = 0; i < AntivirusFragment.maScanResultSafe.size(); i++) {
				if (AntivirusFragment.maScanResultSafe.get(i).get("app_in_mem")
						.equalsIgnoreCase(pkgName)) {
					AntivirusFragment.maScanResultSafe.remove(i);
					return;
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avscanresult");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recevier);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
