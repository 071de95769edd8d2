/*
 * Lists running applications with the network bytes each has received and sent, and refreshes the
 * list in the background while the activity is in the foreground. onResume starts a
 * DoGetNetStateTask. The task posts messages to hNetMonState: one to start the status animation,
 * one every 10 seconds to rebuild the list, and one to stop the animation once onPause has called
 * StopRunning. getListContext pulls fresh data from the MAPkgManager singleton into MyAdapter. The
 * adapter's position-to-checkbox map is shared with onCheckedChanged and the Kill button, and the
 * row dialog and all buttons act on rows by their adapter position.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calbelia.CalbeLia.MAPkgManager.MAAppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MANetMonRealTimeListView extends MAActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	protected ListView lv;
	protected MyAdapter mSimpleAdapter = null;
	Button btnRefresh;
	Button btnKill;
	Button btnKillAll;

	MANetMonRealTimeListView me;

	ImageView imgNetMonStatus;
	DoGetNetStateTask tskNetMon;

	// 100251: start the status animation, 100252: refresh the list, 100253: stop the animation
	private Handler hNetMonState = new Handler() {
		// Runs on the thread that built the Handler, the activity's own thread here, so the worker
		// loop in doTask never touches views directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100252) {
				getListContext();
			} else if (msg.what == 100251) {
				imgNetMonStatus.setImageDrawable(anminetmon);
				((AnimationDrawable) anminetmon).start();
			} else if (msg.what == 100253) {
				((AnimationDrawable) anminetmon).stop();
			}
		}
	};

	/**
	 * Loaded in onCreate and cast to AnimationDrawable by the handler, so the resource it comes
	 * from must be an animation.
	 */
	Drawable anminetmon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		setContentView(R.layout.appinmemlist);
		lv = (ListView) findViewById(R.id.AppInMemListView);
		btnRefresh = (Button) findViewById(R.id.btnAppInMemRefresh);
		btnKill = (Button) findViewById(R.id.btnAppInMemKill);
		btnKillAll = (Button) findViewById(R.id.btnAppInMemKillAll);
		imgNetMonStatus = (ImageView) findViewById(R.id.ImgNetMonStatus);

		anminetmon = me.getResources()
				.getDrawable(R.drawable.netmonstatusanmi);

		lv.setOnItemClickListener(this);

		btnRefresh.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnKillAll.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh task is made on each resume because onPause stops and drops the old one; each
		// resume therefore restarts the animation and refreshes the list at once.
		tskNetMon = new DoGetNetStateTask();
		tskNetMon.execute();
	}

	@Override
	public void onPause() {
		super.onPause();

		// StopRunning only clears a flag, so the worker finishes its current sleep of up to 10
		// seconds, leaves the loop and then posts the stop-animation message.
		tskNetMon.StopRunning();
		tskNetMon = null;
	}

	class DoGetNetStateTask extends UIDoAsyncTaskOnBackground {
		/**
		 * Cleared from the activity's thread by StopRunning and polled by the loop in doTask on
		 * the worker thread.
		 */
		private boolean isRunning = true;

		public void StopRunning() {
			isRunning = false;
		}

		@Override
		public void doBeforeCanceled() {

		}

		@Override
		public Object doTask(Object... params) {

			Message msg = new Message();
			msg.what = 100251;
			hNetMonState.sendMessage(msg);

			// refresh the list every 10 seconds until stopped
			while (isRunning) {
				msg = new Message();
				msg.what = 100252;
				hNetMonState.sendMessage(msg);

				try {
					// An interrupt is only printed; the loop keeps going until isRunning is
					// cleared.
					Thread.sleep(10000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			// Reached only after StopRunning has ended the loop.
			msg = new Message();
			msg.what = 100253;
			hNetMonState.sendMessage(msg);

			return 1;

		}

		@Override
		public void doProgressUpdate(Object... values) {

		}

		@Override
		public void doAfterTask(Object result) {

		}

		@Override
		public void doBeforeTask() {

		}

	}

	/**
	 * Overrides count, item and view so that rows come straight from mList. getView never calls
	 * the superclass, so the from and to arrays passed in have no effect on how rows are drawn.
	 */
	public class MyAdapter extends SimpleAdapter {

		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		/**
		 * Checkbox state keyed by row position; a missing key is read as unchecked by both getView
		 * and the Kill button.
		 */
		Map<Integer, Boolean> map;

		public MyAdapter(Context context,
				List<Map<String, MAPkgManager.MAAppItemInfo>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			map = new HashMap<Integer, Boolean>();
			mInflater = LayoutInflater.from(context);
			// Keeps the caller's list itself, which is why getListContext can clear it in place.
			mList = data;

			// Only rows present at construction get entries. Lists swapped in later through mList
			// start with no entries, so all their rows read as unchecked.
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are; every field below is set again so that no
			// stale data shows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
			}

			Map<String, MAAppItemInfo> app = (Map<String, MAAppItemInfo>) mList
					.get(position);
			// Each row map holds its MAAppItemInfo under the key "app_in_mem".
			MAAppItemInfo maii = (MAAppItemInfo) app.get("app_in_mem");

			ImageView img = (ImageView) convertView
					.findViewById(R.id.pro_image);
			img.setImageDrawable(maii.app_Icon);

			TextView tN = (TextView) convertView
					.findViewById(R.id.pro_name);
			tN.setText(maii.app_Label);

			TextView tP = (TextView) convertView
					.findViewById(R.id.pro_usemem);
			// On platform versions below 8 the traffic text stays empty. Otherwise XXX in the
			// template is replaced with the received amount and YYY with the sent amount, each
			// divided by 1024 and labelled KB.
			int sdkVersion = new Integer(Build.VERSION.SDK).intValue();
			String strRxTx = "";
			if (sdkVersion >= 8) {
				strRxTx = me.getResources().getString(R.string.ma_netmon_uid_rxtx);
				strRxTx = strRxTx.replace("XXX", maii.app_netRxBytes / 1024 + "KB");
				strRxTx = strRxTx.replace("YYY", maii.app_netTxBytes / 1024 + "KB");
			}
			tP.setText(strRxTx);

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.pro_checkbox);
			// The tag is set before setChecked, so a listener left on a recycled box records any
			// change under this row's position.
			checkBox.setTag(position);
			Boolean bChk = map.get(position);
			checkBox.setChecked(bChk == null ? false : bChk);
			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copied into a final local so the anonymous dialog listener can read it.
		final int idxinView = position;
		Dialog dlg = new AlertDialog.Builder(this)
				.setTitle(
						me.getResources().getString(R.string.ma_contextmenu_title))
				.setItems(R.array.appinmemitem_click_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Choices follow the order of appinmemitem_click_items. Only
								// choice 0 refreshes the list afterwards.
								switch (which) {
								case 0:
									KillAppInMem(idxinView);
									me.getListContext();
									break;
								case 1:
									Map<String, MAAppItemInfo> app = (Map<String, MAAppItemInfo>) mSimpleAdapter
											.getItem(idxinView);
									MAAppItemInfo maii = (MAAppItemInfo) app
											.get("app_in_mem");
									MAPkgManager.getMAPkgManager()
											.bringAppInMem2Front(maii);
									break;
								case 2:
									Map<String, MAAppItemInfo> appm = (Map<String, MAAppItemInfo>) mSimpleAdapter
											.getItem(idxinView);
									MAAppItemInfo maiim = (MAAppItemInfo) appm
											.get("app_in_mem");
									MAPkgManager.getMAPkgManager()
											.UnloadAppInMemPackage(maiim);
									break;
								case 3:
									Map<String, MAAppItemInfo> appmm = (Map<String, MAAppItemInfo>) mSimpleAdapter
											.getItem(idxinView);
									MAAppItemInfo maiimm = (MAAppItemInfo) appmm
											.get("app_in_mem");
									// Looks up the package by the app's name and hands it to
									// scanPkg as a one-item list.
									PackageInfo maii1 = MAPkgManager
											.getMAPkgManager().getPackageInfo(
													maiimm.app_Name);
									List<PackageInfo> strPkgs = new ArrayList<PackageInfo>(); 
									strPkgs.add(maii1);
									MAPkgManager.getMAPkgManager().
									scanPkg(strPkgs, true, me);
									break;
								}
							}
						}).create();
		dlg.show();
	}

	protected void getListContext() {

		if (mSimpleAdapter != null) {
			// Clearing the map means no row is checked after a refresh, since the row order may
			// change.
			mSimpleAdapter.map.clear();
			// Empties the previous data list in place before fetching the new one.
			mSimpleAdapter.mList.clear();
		}
		
		ArrayList<Map<String, MAPkgManager.MAAppItemInfo>> appinmems = MAPkgManager
		.getMAPkgManager().getAllRunningApplicationTxRxBytes();

		TextView tv = (TextView) findViewById(R.id.AppInMemMMStatus);
		String strMemStatus = getResources().getString(R.string.ma_netmon_state);
		boolean stWifi = MAPkgManager.getMAPkgManager().isWifiConnected();
		boolean stMobile = MAPkgManager.getMAPkgManager().isMobileConnected();
		// YYY in the status template shows the Wi-Fi state and XXX the mobile state, each as the
		// on or off string.
		if (stWifi){
			strMemStatus = strMemStatus.replace("YYY", getResources().getString(R.string.ma_netmon_state_on));
		} else {
			strMemStatus = strMemStatus.replace("YYY", getResources().getString(R.string.ma_netmon_state_off));
		}
		if (stMobile){
			strMemStatus = strMemStatus.replace("XXX", getResources().getString(R.string.ma_netmon_state_on));
		} else {
			strMemStatus = strMemStatus.replace("XXX", getResources().getString(R.string.ma_netmon_state_off));
		}
		tv.setText(strMemStatus);
		// The first call builds the adapter. Later calls swap in the new list and leave the map
		// empty, so every row starts unchecked.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(this, appinmems,
					R.layout.appinmemlistitem, new String[] { "", "" },
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone });
		} else {
			mSimpleAdapter.mList = appinmems;
		}
		// Setting the adapter again makes the ListView redraw from the new list.
		lv.setAdapter(mSimpleAdapter);
	}

	/**
	 * The index is resolved through the adapter, so it must be in range for the list currently
	 * shown.
	 */
	private void KillAppInMem(int idxInView) {
		Map<String, MAAppItemInfo> app = (Map<String, MAAppItemInfo>) mSimpleAdapter
				.getItem(idxInView);
		MAAppItemInfo maii = (MAAppItemInfo) app.get("app_in_mem");
		MAPkgManager.getMAPkgManager().killAppInMem(maii);
	}

	public void onClick(View v) {
		if (v == btnRefresh) {
			getListContext();
		} else if (v == btnKill) {
			// Kills only the rows whose map entry is true, then refreshes once after all kills.
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if (bChk == null || bChk == false)
					continue;
				KillAppInMem(idx);
			}
			getListContext();
		} else if (v == btnKillAll) {
			// Kills every row in the current list, then refreshes once.
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				KillAppInMem(idx);
			}
			getListContext();
		}
	}

	/**
	 * Fires on user taps and also when getView calls setChecked; the tag gives the row position to
	 * store under.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}

}
