/*
 * Shows the contacts list with an alphabet index and adds chosen contacts' numbers to the white or
 * black list of MASMSFilter, as the "to" intent extra says. getListContext wraps each contact in a
 * map under "app_in_mem" for MyAdapter, which keeps check state by row position. positionListener
 * maps an index letter to the first matching row. A button press queues records in doExportWork
 * and starts mProgressHandler, which imports one record every 25 ms while the dialog advances,
 * then closes the screen.
 */
package com.calbelia.CalbeLia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MAContactImportWithIndex extends MAActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private ProgressDialog mProgressDialog;
	private AlphabetListView alphabetListView;
    private Button btnRefresh;
    private Button btnKill;
    private Button btnKillAll;
    TextView tvLabel;
    private MAContactImportWithIndex me;
	MyAdapter mSimpleAdapter;
	String strFrom;
	String strTo;
	/**
	 * Rebuilt as a new list on each load; positionListener scans it, so its order is the row order
	 * shown.
	 */
	ArrayList<Map<String, CalbeLiaSMSItem>> appinmems;

	ArrayList<CalbeLiaSMSItem> lsToImports = new ArrayList<CalbeLiaSMSItem>();
	private int iCntContacts = 0;
	private int mProgress;
	private Handler mProgressHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ma_contact_import);
		me = this;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(R.drawable.journal);
		mProgressDialog.setTitle(R.string.ma_batch_importing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Each message handles one record and re-posts itself after 25 ms. Once mProgress reaches
		// iCntContacts, the dialog is dismissed and ImportEndNotify finishes the activity, so an
		// empty queue ends the screen on the first message.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mProgress >= iCntContacts) {
					mProgressDialog.dismiss();
					ImportEndNotify();
					getListContext();
				} else {
					doContactItemImport(mProgress);
					mProgress++;
					mProgressDialog.incrementProgressBy(1);
					mProgressHandler.sendEmptyMessageDelayed(0, 25);
				}
			};
		};

		strFrom = getIntent().getStringExtra("from");
		strTo = getIntent().getStringExtra("to");
		
		tvLabel = (TextView) findViewById(R.id.contact_import_label);
		// Only the contacts source sets a label; any other value keeps the text from the layout.
		if (strFrom.equalsIgnoreCase("contract")) {
			tvLabel.setText(me.getResources().getString(R.string.ma_batch_import_contract));
		}
		
		btnRefresh = (Button) findViewById(R.id.btn_contact_import_refresh);
		btnKill = (Button) findViewById(R.id.btn_contact_import_selected);
		btnKillAll = (Button) findViewById(R.id.btn_contact_import_all);
		
		btnKill.setText(me.getResources().getString(R.string.ma_batch_import_selected));
		btnKillAll.setText(me.getResources().getString(R.string.ma_batch_import_all));

		btnRefresh.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnKillAll.setOnClickListener(this);

		LinearLayout layout = (LinearLayout) findViewById(R.id.listview_with_index);
		alphabetListView = (AlphabetListView) layout.findViewById(R.id.list_view);

		// Must run before setAdapter, since this call is what creates mSimpleAdapter.
		getListContext();

		alphabetListView.setAdapter(mSimpleAdapter, positionListener);

	}

	/**
	 * A linear scan returns the first row whose sort key starts with the letter, ignoring case, or
	 * -1 if there is none. With sort keys "anna", "Bob" and "bill", the letter "B" gives 1. Every
	 * record needs a non-empty sort key, because charAt(0) is read.
	 */
	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String letter) {
			int position = -1;
			int i;
			boolean found = false;

			int count = appinmems.size();
			CalbeLiaSMSItem sms;

			Character firstLetter;
			for (i = 0; i < count; i++) {
				sms = (CalbeLiaSMSItem) appinmems.get(i).get("app_in_mem");

				firstLetter = sms.getSort_key().charAt(0);
				if (firstLetter.toString().equalsIgnoreCase(letter)) {
					found = true;
					break;
				}
			}

			if (found) {
				position = i;
			}
			return position;
		}
	};

	/**
	 * Shows the completion toast and then finishes the activity, so each import run closes this
	 * screen.
	 */
	private void ImportEndNotify() {
		String strTxt = me.getResources().getString(
				R.string.ma_batch_import_end);
		MAToastNitify.ToastNotify(this, strTxt);

		this.finish();
	}

	/**
	 * Reads the name and number of the queued record at index, with null becoming an empty string,
	 * and normalizes the number. It then adds the pair to the white list as a batch of one, or to
	 * the black list as a single pair.
	 */
	private void doContactItemImport(int index) {
		CalbeLiaSMSItem Item = lsToImports.get(index);
		String strName, strPhone;
		if (Item.getPerson() == null) {
			strName = "";
		} else {
			strName = Item.getPerson();
		}

		if (Item.getFrom() == null) {
			strPhone = "";
		} else {
			strPhone = Item.getFrom();
		}

		// Keeps the last MAX_PHONE_NUM_LEN characters after spaces and dashes are stripped.
		// Numbers with invalid characters are skipped without notice.
		strPhone = strPhone.replace(" ", "");
		strPhone = strPhone.replace("-", "");
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN) {
			strPhone = strPhone.substring(strPhone.length()
					- MASMSFilter.MAX_PHONE_NUM_LEN);
		}
		if (strIsPhoneNum(strPhone)) {
			if (strTo.equalsIgnoreCase("white")) {
				String[][] num = new String[1][];
				num[0] = new String[2];
				num[0][0] = strName;
				num[0][1] = strPhone;
				MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbers(num);
			} else if (strTo.equalsIgnoreCase("black")) {
				String[] num = new String[2];
				num[0] = strName;
				num[1] = strPhone;
				MASMSFilter.getMASmsFilter(this).msfeAddBalckNumber(num);
			}
		}
	}

	/**
	 * Returns true only when every character passes charIsPhone, so "+8613812345678" passes and
	 * "0755#12" passes as well. An empty number also passes, since the loop never runs.
	 */
	private boolean strIsPhoneNum(String phoneNum) {
		boolean result = true;
		char ch;
		int size = phoneNum.length();
		for (int i = 0; i < size; i++) {
			ch = phoneNum.charAt(i);
			if (!charIsPhone(ch)) {
				result = false;
				break;
			}
		}
		return result;
	}

	// phone character check
	private boolean charIsPhone(char c) {
		boolean ret = false;

		// Accepts the ten ASCII digits plus '*', '#' and '+'.
		if ((c == '0') || (c == '1') || (c == '2') || (c == '3') || (c == '4')
				|| (c == '5') || (c == '6') || (c == '7') || (c == '8')
				|| (c == '9') || (c == '*') || (c == '#') || (c == '+')) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Fetches contacts, wraps each under "app_in_mem" in a fresh list, and either builds the
	 * adapter or points it at the new list. Clearing map first resets all check marks, and
	 * clearing mList empties the previous list object before appinmems is replaced.
	 */
	protected void getListContext() {
		List<CalbeLiaSMSItem> lsRecords;

		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

		lsRecords = MASMSFilter.getMASmsFilter(this).getContacts();
		appinmems = new ArrayList<Map<String, CalbeLiaSMSItem>>();
		Iterator<CalbeLiaSMSItem> iter = lsRecords.iterator();
		while (iter.hasNext()) {
			CalbeLiaSMSItem rcd = iter.next();

			Map<String, CalbeLiaSMSItem> mp = new HashMap();
			mp.put("app_in_mem", rcd);
			appinmems.add(mp);
		}

		if (mSimpleAdapter == null)
			mSimpleAdapter = new MyAdapter(this, appinmems,
					R.layout.packageinstalleditem, new String[] { "", "" },
					new int[] { R.id.pkgInstalledItemName,
							R.id.pkgInstalledMemSize });
		else {
			// show the reloaded records in the existing adapter
			mSimpleAdapter.mList = appinmems;
			// The list view keeps the same adapter, so it has to be told that the row count and
			// contents changed.
			mSimpleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter that fills every row view itself in getView and keeps check state in map by row
	 * position; a missing entry reads as unchecked.
	 */
	public class MyAdapter extends SimpleAdapter {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context,
				List<Map<String, CalbeLiaSMSItem>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.packageinstalleditem, null);
			}

			CalbeLiaSMSItem maii = (CalbeLiaSMSItem) mList.get(position)
					.get("app_in_mem");

			ImageView img = (ImageView) convertView
					.findViewById(R.id.pkgInstalledItemImage);

			img.setImageResource(R.drawable.contacts);

			TextView tN = (TextView) convertView
					.findViewById(R.id.pkgInstalledItemName);
			tN.setText(maii.getFrom());

			TextView tP = (TextView) convertView
					.findViewById(R.id.pkgInstalledMemSize);

			tP.setText(maii.getPerson());

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.pkgInstalledmultiple_checkbox);
			// The tag is set before setChecked, so a recycled row's still-attached listener writes
			// the restored value under the new position.
			checkBox.setTag(position);

			Boolean bChk;
			bChk = map.get(position);
			checkBox.setChecked((bChk == null) ? false : bChk);

			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		int idx = (Integer) checkBox.getTag();
		// The tag set in getView gives the row position whose check state is stored.
		mSimpleAdapter.map.put(idx, isChecked);
	}

	@Override
	public void onClick(View v) {

		if (v == btnRefresh) {
			getListContext();
		} else if (v == btnKillAll) {
			doExportWork(true);
		} else if (v == btnKill) {
			doExportWork(false);
		}

	}

	/**
	 * Builds the import queue and starts the handler, but only when strTo is white or black.
	 * Selected mode queues rows whose map entry is true and skips null or false entries. All mode
	 * queues every row in list order.
	 */
	private void doExportWork(boolean ifAll) {

		if (strTo.equalsIgnoreCase("white") || strTo.equalsIgnoreCase("black")) {
			// set selected item and total count
			lsToImports.clear();
			CalbeLiaSMSItem maii;
			iCntContacts = 0;
			if (ifAll == false) {
				int idx;
				for (idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					Boolean bChk;
					bChk = mSimpleAdapter.map.get(idx);
					if (bChk != null) {
						if (bChk.booleanValue()) {
							maii = (CalbeLiaSMSItem) ((Map) (mSimpleAdapter
									.getItem(idx))).get("app_in_mem");
							lsToImports.add(maii);

							iCntContacts++;
						}
					}
				}
			} else {
				int idx;
				for (idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					maii = (CalbeLiaSMSItem) ((Map) (mSimpleAdapter
							.getItem(idx))).get("app_in_mem");

					Log.e("hello", maii.toString());
					lsToImports.add(maii);
					iCntContacts++;
				}
			}

			// The dialog maximum equals the queue size, so one increment per imported record fills
			// the bar exactly at the end.
			mProgressDialog.setMax(iCntContacts);
			mProgressDialog.show();
			mProgress = 0;
			mProgressDialog.setProgress(mProgress);
			mProgressHandler.sendEmptyMessage(0);
		}
	}
}
