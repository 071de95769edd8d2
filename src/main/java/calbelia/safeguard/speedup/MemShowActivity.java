/*
 * Shows the background app processes that MemUtil reports and lets the user end, ignore,
 * quarantine or uninstall them, either one row at a time or for every checked row. getListContext
 * builds the list: MemUtil.getRunningProcess collects the processes, MemUtil.filter drops ignored
 * ones and ones not yet due, and the result backs a MyAdapter whose parallel Boolean list holds
 * each row's checked state. The row buttons call the activity's on* handlers with the row
 * position, while the bulk end and uninstall buttons walk the check list. Any removal must drop
 * the same index from both the data list and the check list. The memory header is redrawn after
 * each clean from memleave and memtotal.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.adclean.MySharedPerferences;
import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.ExpandAnimation;

public class MemShowActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Available memory in bytes, as MemUtil.getAvailMemSize returns it; refreshTextView raises it
	 * by each cleaned amount instead of asking the system again.
	 */
	public long memleave;
	/**
	 * Total memory in kilobytes, from MemUtil.getTotalMemSize.
	 */
	public long memtotal;
	/**
	 * Static, so every instance shares it; onCheckedChanged adds one per check and subtracts one
	 * per uncheck, and nothing in this class resets it.
	 */
	public static int pronum = 0;
	public static int pronumNow = 0;

	private MySharedPerferences mshared;

	private MemShowActivity me;
	private ListView listView;
	/**
	 * Ignore list read once in init; getView marks the rows whose process name is in it.
	 */
	private ArrayList<String> whitepackages;
	private SPUPEditDB spupEditDB;
	/**
	 * Root flag from MySharedPerferences; it chooses between quarantining a process and showing
	 * the root-needed dialog.
	 */
	private boolean isroot;

	private TextView emptyTv;
	private TextView tv;

	/**
	 * Null until the first non-empty list is shown, and it stays null if the first list is empty.
	 */
	private MyAdapter mSimpleAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.memshow);
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.memlistView);
		emptyTv = (TextView) findViewById(R.id.empty_tv);

		if (mshared == null) {
			mshared = MySharedPerferences.GetInstance();
		}
		isroot = mshared.getIsRoot();
		me = this;
		
		spupEditDB = SPUPEditDB.getInstance();
		whitepackages = spupEditDB.getIgnoreItem();

		// The list is built before the click listener is set; tapping a row animates that row's
		// view with id back, which getView hides on every bind.
		getListContext();
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				View toolbar = view.findViewById(R.id.back);
				setExpandAnimation(toolbar);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paired with onPause, and the memshow timed event with
		// onEventEnd in onStop.
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "memshow");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "memshow");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBtnBack(View view) {
		me.finish();
	}

	/**
	 * Runs an ExpandAnimation on the given view with duration argument 300 and no start delay.
	 */
	private void setExpandAnimation(View toolbar) {
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}

	protected void getListContext() {
		// On a rebuild, the old check list and data list are emptied first.
		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

		Map<String, Map<String, Object>> runningProcessInfos_old = MemUtil
				.getRunningProcess(me);// 原始获取的后台进程列表

		ArrayList<Map<String, Object>> runningProcessInfos_new = MemUtil
				.filter(runningProcessInfos_old, me); // 获取的后台进程列表去除忽略进程和短期清理进程
		tv = (TextView) findViewById(R.id.AppInMemMMStatus);
		final CheckBox checkBoxAll = (CheckBox) findViewById(R.id.allcheckbox);
		TextView textAll = (TextView) findViewById(R.id.textall);

		String strMemStatus = getResources().getString(
				R.string.ma_mem_status);
		
		memleave = MemUtil.getAvailMemSize(me);
		memtotal = MemUtil.getTotalMemSize(me);
		// memtotal is in KB and memleave in bytes, so memleave/1024 converts it to KB before the
		// subtraction; e.g. memtotal 2,097,152 KB and memleave 1,073,741,824 bytes give a total of
		// 2048M and used (2,097,152 − 1,048,576)/1024 = 1024M.
		strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memtotal / 1024) + "M");
		strMemStatus = strMemStatus.replace("XXXXX",
				String.valueOf((memtotal - memleave / 1024) / 1024 + "M"));
		tv.setText(strMemStatus);

		// Starts checked to match MyAdapter, which marks every row true when it is built.
		checkBoxAll.setChecked(true);

		checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Copies the master state into every row's entry, then redraws so the row
				// checkboxes follow it.
				if (checkBoxAll.isChecked()) {
					for (int j = 0; j < mSimpleAdapter.getCount(); j++) {
						mSimpleAdapter.map.set(j, true);
					}
					mSimpleAdapter.notifyDataSetChanged();
				}

				else if (!checkBoxAll.isChecked()) {
					for (int k = 0; k < mSimpleAdapter.getCount(); k++) {
						mSimpleAdapter.map.set(k, false);
					}
					mSimpleAdapter.notifyDataSetChanged();
				}
			}
		});

		if (mSimpleAdapter == null) {
			// An empty first result shows the empty message and hides the select-all controls;
			// onEndClick and onUnInstallClick test emptyTv's visibility so that they do nothing in
			// this state.
			if (runningProcessInfos_new.size() == 0) {
				emptyTv.setVisibility(View.VISIBLE);
				checkBoxAll.setVisibility(View.INVISIBLE);
				textAll.setVisibility(View.INVISIBLE);
			} else {
				emptyTv.setVisibility(View.INVISIBLE);
				// The from keys are empty strings, so SimpleAdapter's own binding is not relied
				// on; MyAdapter.getView fills each row itself.
				mSimpleAdapter = new MyAdapter(this, runningProcessInfos_new,
						R.layout.appinmemlistitem,
						new String[] { "", "", },
						new int[] { R.id.pro_name, R.id.pro_usemem });
			}
		} else { // mSimpleAdapter != null
			// Later rebuilds keep the same adapter and swap in the new data list.
			mSimpleAdapter.mList = runningProcessInfos_new;
		}
		
		listView.setAdapter(mSimpleAdapter);
	}

	public void onIgnore(int viewId) {
		// viewId is the row position, not a view id.
		Map<String, Object> map = (Map<String, Object>) mSimpleAdapter
				.getItem(viewId);
		String packageNameIgnore = (String) map.get("name");

		if (packageNameIgnore != null) {
			ArrayList<String> pacKageArrayLists = spupEditDB.getIgnoreItem();
			boolean isExit = false;
			for (String packageArrayList : pacKageArrayLists) {
				// The duplicate check ignores case, so a name already stored in any case is not
				// inserted again and its row stays.
				if (packageArrayList.compareToIgnoreCase(packageNameIgnore) == 0) {
					isExit = true;
					break;
				}
			}

			if (!isExit) {
				spupEditDB.insertIgnore(packageNameIgnore);
				// The same index is removed from both lists so the check states stay aligned with
				// the rows.
				mSimpleAdapter.map.remove(viewId);
				mSimpleAdapter.mList.remove(viewId);
				mSimpleAdapter.notifyDataSetInvalidated();
			}
		}
	}

	public void onUninstall(int viewId) {
		Map<String, Object> map = (Map<String, Object>) mSimpleAdapter.getItem(viewId);
		String packageName = (String) map.get("name");

		// The process name is used as the package name in a package: URI, and ACTION_DELETE hands
		// it to the system uninstall screen.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivity(intent);
	}

	public void onSUEnd(int viewId) {
		Map<String, Object> map = (Map<String, Object>) mSimpleAdapter.getItem(viewId);
		// The listener does nothing; only the amount that clean returns is used, to update the
		// header.
		ICleanUp iCleanUp = new CleanUp();
		iCleanUp.setContextAndListener(me, new ICleanListener() {
			@Override
			public void onCleaned() {
			}
		});
		refreshTextView(iCleanUp.clean(map));
	}

	private void refreshTextView(float cleaned) {
		String strMemStatus = getResources().getString(
				R.string.ma_mem_status);
		// cleaned is scaled by 1024*1024 into bytes, so it is treated as megabytes: 12.5 adds
		// 13,107,200 bytes. memtotal is reread, but available memory is not queried again.
		memleave += cleaned*1024*1024;
		memtotal = MemUtil.getTotalMemSize(me);
		strMemStatus = strMemStatus.replace("yyyyy",
				String.valueOf(memtotal / 1024) + "M");
		strMemStatus = strMemStatus.replace(
				"XXXXX",
				String.valueOf((memtotal - memleave / 1024) / 1024) + "M");
		tv.setText(strMemStatus);
	}

	public void onSUQuarantine(int viewId) {
		Map<String, Object> map = (Map<String, Object>) mSimpleAdapter
				.getItem(viewId);
		String packageName = (String) map.get("name");
		// Without root nothing happens here; the row's quarantine button shows a dialog instead.
		if (isroot) {
			GeliUtil.geli(packageName, me);
		}
	}

	public void onSUQuarantineEnable(int viewId) {
		Map<String, Object> map = (Map<String, Object>) mSimpleAdapter
				.getItem(viewId);
		String packageName = (String) map.get("name");
		GeliUtil.maEnablePackage(packageName, me);
		// Rebuilds the whole list so that the re-enabled package can appear in it.
		me.getListContext();
	}

	public void onEndClick(View v) {
		// Does nothing while the empty message is showing, which is also the only state in which
		// mSimpleAdapter can still be null.
		if (emptyTv.getVisibility() != View.VISIBLE) {
			ICleanUp iCleanUp = new CleanUp();
			iCleanUp.setContextAndListener(me, new ICleanListener() {
				@Override
				public void onCleaned() {
				}
			});
			
			ArrayList<String> list = new ArrayList<String>();
			// i 为已移除的条目数，用于修正下标
			int i = 0;
			// sum is taken before the loop so that removals don't shorten the walk; idx counts
			// original positions and idx - i is the current one. With rows 0 and 2 of four
			// checked: idx 0 removes current 0 (i=1), idx 1 reads current 0, idx 2 removes current
			// 1 (i=2), and idx 3 reads current 1.
			int sum = mSimpleAdapter.getCount();
			for (int idx = 0; idx < sum; ++idx) {
				Boolean b = (Boolean) mSimpleAdapter.map.get(idx - i);
				if (b != null && b) {
					Map<String, Object> map = (Map<String, Object>) mSimpleAdapter
							.getItem(idx - i);
					String packageName = (String) map.get("name");
					list.add(packageName);
					mSimpleAdapter.map.remove(idx - i);
					mSimpleAdapter.mList.remove(idx - i);
					mSimpleAdapter.notifyDataSetInvalidated();
					i++;
					// Each checked process is cleaned on its own, and the header is updated after
					// each one.
					refreshTextView(iCleanUp.clean(map));
				}
			}
		}
	}

	public void onUnInstallClick(View v) {
		if (emptyTv.getVisibility() != View.VISIBLE) {
			// Unlike onEndClick, no rows are removed here, so plain indexes stay valid; each
			// checked name goes to PackageUtil.UnloadAppInMemPackage.
			int sum = mSimpleAdapter.getCount();
			for (int idx = 0; idx < sum; ++idx) {
				Boolean b = (Boolean) mSimpleAdapter.map.get(idx);
				if (b != null && b) {
					Map<String, Object> map = (Map<String, Object>) mSimpleAdapter
							.getItem(idx);
					String packageName = (String) map.get("name");
					PackageUtil.UnloadAppInMemPackage(packageName, me);
				}
			}
		}
	}

	/**
	 * Shared listener for every row checkbox; the tag set in getView gives the row whose check
	 * state is stored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		CheckBox checkBox = (CheckBox) buttonView;
		int idx = (Integer) checkBox.getTag();

		if (isChecked) {
			pronum++;
		} else {
			pronum--;
		}
		mSimpleAdapter.map.set(idx, isChecked);
	}

	/**
	 * SimpleAdapter subclass whose getView builds each row by hand from mList; map holds one
	 * Boolean per row in the same order as mList, and every removal from one list must be mirrored
	 * in the other.
	 */
	public class MyAdapter extends SimpleAdapter {
		private Context context;
		LayoutInflater mInflater;
		public List<? extends Map<String, ?>> mList;
		private List<Boolean> map;

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> mlistData, int resource,
				String[] from, final int[] to) {
			super(context, mlistData, resource, from, to);
			this.context = context;
			this.map = new ArrayList<Boolean>();
			mInflater = LayoutInflater.from(context);
			mList = mlistData;
			// Every row starts checked.
			for (int i = 0; i < mlistData.size(); i++) {
				map.add(true);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		private Map<String, Object> extracted(int position) {
			return (Map<String, Object>) mList.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled, so every field and listener below is set again on each bind.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
			Map<String, Object> infos = extracted(position);
			
			ImageView img = (ImageView) convertView
					.findViewById(R.id.pro_image);
			img.setImageDrawable((Drawable) infos.get("icon"));

			TextView whiteText = (TextView) convertView
					.findViewById(R.id.pro_white_name);

			TextView tN = (TextView) convertView.findViewById(R.id.pro_name);
			String showname = MAPkgManager.getMAPkgManager().getPackageLable((String) infos
					.get("name"));
			tN.setText(showname);

			TextView tP = (TextView) convertView.findViewById(R.id.pro_usemem);

			tP.setText(me.getResources().getString(
					R.string.ms_spup_process_memsize)
					+ String.valueOf((Math.round(((Integer) infos.get("mem"))/100)/10f))
				+ " MB ");

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.pro_checkbox);
			// The tag carries the position to onCheckedChanged.
			checkBox.setTag(position);
			final int viewId = position;
			Boolean b = map.get(viewId);
			checkBox.setChecked(b == null ? false : b);
			checkBox.setOnCheckedChangeListener(me);

			final View toolbar = convertView.findViewById(R.id.back);

			View end = convertView.findViewById(R.id.end);
			final View quarantine = convertView.findViewById(R.id.quarantine);
			final View ignore = convertView.findViewById(R.id.ignore);
			View uninstall = convertView.findViewById(R.id.uninstall);

			String whiteStr = getResources().getString(
					R.string.ms_spup_whitename_show);
			// Cleared and re-enabled first so that a recycled row doesn't keep the previous row's
			// whitelist mark.
			whiteText.setText("");
			ignore.setEnabled(true);
			for (String whitepackage : whitepackages) {
				if (whitepackage.equals(infos.get("name"))) {
					whiteText.setText(whiteStr);
					ignore.setEnabled(false);
				}
			}

			end.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ICleanUp iCleanUp = new CleanUp();
					iCleanUp.setContextAndListener(me, new ICleanListener() {
						@Override
						public void onCleaned() {
						}
					});
					// onSUEnd cleans the process and updates the header before the row is removed
					// from both lists.
					MemShowActivity.this.onSUEnd(viewId);
					map.remove(viewId);
					mList.remove(viewId);
					mSimpleAdapter.notifyDataSetInvalidated();
				}
			});

			ignore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MemShowActivity.this.onIgnore(viewId);
					// Disabled directly because whitepackages is loaded only in init and is not
					// reloaded after onIgnore.
					ignore.setEnabled(false);
					String strText = getResources().getString(
							R.string.ms_spup_whitelist_show);
					Toast.makeText(getApplicationContext(), strText,
							Toast.LENGTH_SHORT).show();
				}
			});

			quarantine.setOnClickListener(new View.OnClickListener() {
				Dialog mSpup_root_dialogq;

				public void onClick(View v) {
					// With root, the process is quarantined through GeliUtil and its row dropped;
					// without root, a dialog opens whose button only dismisses it.
					if (isroot) {
						MemShowActivity.this.onSUQuarantine(viewId);
						map.remove(viewId);
						mList.remove(viewId);
						mSimpleAdapter.notifyDataSetInvalidated();
					}

					else if (!isroot) {
						mSpup_root_dialogq = new Dialog(context,
								R.style.dialog);
						View mSpup_root_dialog_viewq = LayoutInflater.from(
								context).inflate(R.layout.spup_root_dialog,
								null);
						mSpup_root_dialogq.setContentView(mSpup_root_dialog_viewq);
						Button mSpup_root_dialog_btnq = (Button) mSpup_root_dialog_viewq
								.findViewById(R.id.ad_rootdialog_btn);
						mSpup_root_dialogq.show();
						mSpup_root_dialog_btnq
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										mSpup_root_dialogq.dismiss();
									}
								});
					}
				}
			});

			uninstall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MemShowActivity.this.onUninstall(viewId);
				}
			});

			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) toolbar
					.getLayoutParams();
			// Each bind collapses the row's back view to GONE with a −50dp bottom margin, so
			// recycled rows come back closed.
			lllp.bottomMargin = -DensityHelper.dp2px(context, 50);
			toolbar.setVisibility(View.GONE);

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Thread destroyThread = new Thread() {
			public void run() {
				if (spupEditDB != null) {
					spupEditDB = null;
				}
			};
		};
		destroyThread.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cleanAgain runs on a background thread after the back press has started finishing the
		// activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ICleanUp iCleanUp = new CleanUp();
				iCleanUp.setContextAndListener(me, new ICleanListener() {
					@Override
					public void onCleaned() {
					}
				});
				iCleanUp.cleanAgain();
			}
		}).start();
	}
}
