/*
 * Lists the installed packages that PackageUtil.getInstalledApk returns in a ListView. Each row
 * shows a package's icon, label and name, with a checkbox and a hidden toolbar that opens when the
 * row is tapped. The adapter keeps checked state in a map keyed by position, which the batch
 * handlers onUnInstallClick and onQuarClick read. A row's toolbar acts on one package: it
 * quarantines through GeliUtil and SPUPEditDB when the stored root flag is set, or opens the
 * system uninstall screen. After every action and on each onResume, getListContext re-reads the
 * package list and rebinds the adapter, which drops all checked state.
 */
package calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.adclean.MySharedPerferences;
import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.ExpandAnimation;

// 内存加速之卸载列表
public class SPUPUninstallList extends Activity {
	/**
	 * Holds this activity so the anonymous listeners and the inner adapter can reach it; it is set
	 * in onCreate before any listener is created.
	 */
	private SPUPUninstallList me;
	private ListView mUninstallListView;
	private UninstallAdapter mUninstallAdapter;
	/**
	 * This is the same list object the adapter is built with in onCreate, so when getListContext
	 * clears the adapter's list, this field is emptied too.
	 */
	private List<Map<String, Object>> data_InstalledApk;

	private SPUPEditDB spupEditDB;
	/**
	 * Read once in onCreate from MySharedPerferences and not re-read on resume; it chooses between
	 * quarantining at once and showing the notice dialog.
	 */
	private boolean isroot;
	private MySharedPerferences mshared;
	private TextView emptyTv;
	private Button mSpup_root_dialog_btn;
	/**
	 * A new Dialog replaces this each time a non-root user taps a row's quarantine button.
	 */
	private Dialog mSpup_root_dialog;
	private View mSpup_root_dialog_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spupuninstallshow);
		me = this;

		spupEditDB = SPUPEditDB.getInstance();

		if (mshared == null) {
			mshared = MySharedPerferences.GetInstance();
		}
		isroot = mshared.getIsRoot();

		mUninstallListView = (ListView) findViewById(R.id.uninstallListview);
		emptyTv = (TextView) findViewById(R.id.empty_tv);

		data_InstalledApk = PackageUtil.getInstalledApk(me);
		// An empty result shows emptyTv and leaves mUninstallAdapter null, which the batch
		// handlers and getListContext check for.
		if (0 == data_InstalledApk.size()) {
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.INVISIBLE);
			mUninstallAdapter = new UninstallAdapter(this, data_InstalledApk);
			mUninstallListView.setAdapter(mUninstallAdapter);
			mUninstallListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Binding left this toolbar GONE; tapping the row starts the expand
							// animation on it.
							View toolbar = view.findViewById(R.id.back);
							setExpandAnimation(toolbar);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The event begun here is ended in onStop, so it spans the time the screen is in front.
		MobclickAgent.onEventBegin(this, "spupuninstall");

		// Re-reads the installed list on every resume, so returning from the system uninstall
		// screen shows current packages; on first start this repeats the read just done in
		// onCreate.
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

	public void onBtnBack(View view) {
		me.finish();
	}

	/**
	 * Keeps a row's four child views in the row's tag, so a recycled row skips findViewById for
	 * them.
	 */
	static class ViewHolder {
		ImageView icon; // 包图标
		CheckBox checkBox; // 选择复选框
		TextView lable; // 包标签
		TextView pkgName; // 包名
	}

	// 构建用户安装的apk列表
	private class UninstallAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> data_InstalledApk;
		/**
		 * Checked state keyed by list position. It is filled with false for every row here, but
		 * getListContext clears it, and after that a missing key is read as unchecked.
		 */
		public Map<Integer, Boolean> map;
		private Context context;

		public UninstallAdapter(Context context,
				List<Map<String, Object>> data_InstalledApk) {
			this.context = context;
			this.data_InstalledApk = data_InstalledApk;
			inflater = LayoutInflater.from(context);

			map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < data_InstalledApk.size(); i++) {
				map.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return data_InstalledApk.size();
		}

		@Override
		public Object getItem(int position) {
			return data_InstalledApk.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Final copy of the position for the listeners to capture, so each listener acts on
			// the row it was bound for.
			final int viewId = position;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spupuninstallshowitem,
						null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.uninstall_image); // 应用图标
				viewHolder.lable = (TextView) convertView
						.findViewById(R.id.uninstall_name); // 应用名称
				viewHolder.pkgName = (TextView) convertView
						.findViewById(R.id.uninstall_mem); // 包名

				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.uninstall_checkbox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each item is a map from PackageUtil.getInstalledApk holding a Drawable under "icon"
			// and Strings under "lable" and "pkgName"; values of other types fail these casts.
			Map<String, Object> mapItem = (Map<String, Object>) getItem(position);
			viewHolder.icon.setImageDrawable((Drawable) mapItem.get("icon"));
			viewHolder.lable.setText((String) mapItem.get("lable"));
			viewHolder.pkgName.setText((String) mapItem.get("pkgName"));

			// The listener is replaced before setChecked below, so restoring a recycled checkbox
			// writes the value just read into this position's entry. If the order were swapped,
			// setChecked would fire the old position's listener and overwrite that row's state.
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

			Boolean bchk = map.get(position);
			viewHolder.checkBox.setChecked((bchk == null) ? false : bchk);

			final View toolbar = convertView.findViewById(R.id.back);
			final View quarantine = convertView.findViewById(R.id.unquartance);
			final View uninstall = convertView.findViewById(R.id.ununinstall);

			quarantine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Root users quarantine at once and refresh. Others get the root dialog, which
					// keeps its layout text, because only onQuarClick sets the notice string.
					if (isroot == true) {
						onSUQuarantine(viewId);
						me.getListContext();
					} else if (isroot == false) {
						mSpup_root_dialog = new Dialog(context, R.style.dialog);
						mSpup_root_dialog_view = LayoutInflater.from(context)
								.inflate(R.layout.spup_root_dialog, null);
						mSpup_root_dialog.setContentView(mSpup_root_dialog_view);

						mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view
								.findViewById(R.id.ad_rootdialog_btn);
						mSpup_root_dialog.show();

						mSpup_root_dialog_btn
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mSpup_root_dialog.dismiss();
									}
								});
					}
				}
			});

			uninstall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUninstall(viewId);
					me.getListContext();
				}
			});

			// Every bind collapses the toolbar with a negative 50 dp bottom margin and GONE, so a
			// recycled row never shows a toolbar left open for another item. The cast requires the
			// toolbar's parent to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
			params.bottomMargin = -DensityHelper.dp2px(context, 50);
			toolbar.setVisibility(View.GONE);

			return convertView;
		}
	}

	private void setExpandAnimation(View toolbar) {
		// Passes 300 as the duration argument and a zero start offset, so the animation begins as
		// soon as startAnimation is called.
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}

	@SuppressWarnings("unchecked")
	public void onUninstall(int viewId) {
		String pkgname = (String) ((Map<String, Object>) mUninstallAdapter
				.getItem(viewId)).get("pkgName");
		onUninstallAPK(pkgname);
	}

	public void onUninstallAPK(String packageName) {
		// For example, com.example.app becomes the Uri package:com.example.app, and the DELETE
		// action asks the system to show its uninstall prompt. The outcome is only seen when
		// onResume refreshes the list.
		Uri uri = Uri.parse("package:" + packageName);
		Intent localIntent = new Intent("android.intent.action.DELETE", uri);
		startActivity(localIntent);
	}

	// 冻结软件
	@SuppressWarnings("unchecked")
	public void onSUQuarantine(int viewId) {
		String pkgname = (String) ((Map<String, Object>) mUninstallAdapter
				.getItem(viewId)).get("pkgName");
		GeliUtil.maDisablePackage1(pkgname, me);
		spupEditDB.insertGeli(pkgname);
	}

	// 不必要软件卸载
	public void onUnInstallClick(View v) {
		// 列表为空时没有适配器
		if (null == mUninstallAdapter || 0 == mUninstallAdapter.getCount())
			return;
		// Walks every position and acts only on entries stored as true; a position untouched since
		// the last refresh has no entry and is skipped.
		for (int idx = 0; idx < mUninstallAdapter.getCount(); idx++) {
			Boolean bChk = mUninstallAdapter.map.get(idx);
			if ((null != bChk) && (true == bChk)) {
				@SuppressWarnings("unchecked")
				String packagename = (String) ((Map<String, Object>) mUninstallAdapter
						.getItem(idx)).get("pkgName");
				PackageUtil.UnloadAppInMemPackage(packagename, me);

			}
		}
		// The refresh clears every checkbox, so tapping again does nothing until rows are checked
		// again.
		me.getListContext();
	}

	public void onQuarClick(View view) {
		// Root is tested before the empty-list guard, so a non-root user sees the notice dialog
		// even when there is no list.
		if (isroot == true) {
			if (null == mUninstallAdapter || 0 == mUninstallAdapter.getCount()) {
				return;
			}
			for (int i = 0; i < mUninstallAdapter.getCount(); i++) {
				Boolean bchk = mUninstallAdapter.map.get(i);
				if ((null != bchk) && (true == bchk)) {

					@SuppressWarnings("unchecked")
					String packagename = (String) ((Map<String, Object>) mUninstallAdapter
							.getItem(i)).get("pkgName");
					GeliUtil.maDisablePackage1(packagename, me);
					spupEditDB.insertGeli(packagename);

				}
			}
			me.getListContext();
		} else if (isroot == false) {
			// These locals shadow the fields of the same names, so this dialog is separate from
			// the per-row one.
			final Dialog mSpup_root_dialog = new Dialog(me, R.style.dialog);
			View mSpup_root_dialog_view = LayoutInflater.from(me).inflate(
					R.layout.spup_root_dialog, null);
			mSpup_root_dialog.setContentView(mSpup_root_dialog_view);

			Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view
					.findViewById(R.id.ad_rootdialog_btn);
			TextView mSpup_root_dialog_tv = (TextView) mSpup_root_dialog_view
					.findViewById(R.id.spup_rootdialog_tv);
			String geliTxt = getResources().getString(
					R.string.ms_spup_dialog_geli_notice);
			mSpup_root_dialog_tv.setText(geliTxt);
			mSpup_root_dialog.show();

			mSpup_root_dialog_btn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mSpup_root_dialog.dismiss();
						}
					});
		}

	}

	// 刷新界面
	@SuppressWarnings("unchecked")
	protected void getListContext() {
		// Clears checked state and the old list before reloading; because the adapter shares its
		// list with data_InstalledApk from onCreate, that field is emptied as well.
		if (null != mUninstallAdapter) {
			mUninstallAdapter.map.clear();
			mUninstallAdapter.data_InstalledApk.clear();
		}

		List<Map<String, Object>> redata_InstalledApk = PackageUtil
				.getInstalledApk(me);
		// A new adapter is made only when none exists and packages were found; otherwise the
		// existing adapter just takes the new list.
		if (null == mUninstallAdapter) {
			if (0 != redata_InstalledApk.size()) {
				emptyTv.setVisibility(View.INVISIBLE);
				mUninstallAdapter = new UninstallAdapter(this,
						redata_InstalledApk);
			} else {
				emptyTv.setVisibility(View.VISIBLE);
			}
		} else {
			mUninstallAdapter.data_InstalledApk = redata_InstalledApk;
		}
		// Setting the adapter again rebinds every row from the new list; when there is no adapter
		// and no packages, this sets a null adapter.
		mUninstallListView.setAdapter(mUninstallAdapter);
	}
}
