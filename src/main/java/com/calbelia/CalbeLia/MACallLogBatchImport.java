/*
 * Lets the user pick records from the call log, contacts or SMS inbox and add their numbers to the
 * white or black list of MASMSFilter, as chosen by the "from" and "to" intent extras.
 * getListContext wraps each record in a map under "app_in_mem" and shows it through MyAdapter,
 * whose map holds check state by row position. A button press runs doExportWork, which copies the
 * chosen records into lsToImports and starts mProgressHandler. The handler imports one record per
 * message and re-posts itself every 25 ms while the dialog advances. When the queue is done it
 * dismisses the dialog, shows a toast and reloads the list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MACallLogBatchImport extends MAActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	protected ListView lv;
	protected MyAdapter mSimpleAdapter = null;

	/**
	 * Row data shared with the adapter: the adapter's mList points at this same list, so clearing
	 * mList in getListContext also empties this list before the reload.
	 */
	ArrayList<Map<String, CalbeLiaSMSItem>> appinmems = new ArrayList<Map<String, CalbeLiaSMSItem>>();
	/**
	 * Records queued for the current import run, read by index as mProgress advances.
	 */
	ArrayList<CalbeLiaSMSItem> lsToImports = new ArrayList<CalbeLiaSMSItem>();
	
	TextView tvLabel;
	Button btnRefresh;
	Button btnKill;
	Button btnKillAll;
	/**
	 * Size of the current import queue; the handler stops once mProgress reaches it.
	 */
	private int iCntContacts = 0;
	
	String strFrom;
	String strTo;

	MACallLogBatchImport me;
	
	/**
	 * Index of the next queued record to import; reset to 0 at the start of each run.
	 */
	private int mProgress;
	private ProgressDialog mProgressDialog;
    private Handler mProgressHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;
		mProgressDialog = new ProgressDialog(
				MACallLogBatchImport.this);
		mProgressDialog.setIcon(R.drawable.journal);
		mProgressDialog.setTitle(R.string.ma_batch_importing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Each message imports one record on the main thread, then schedules the next 25 ms later
		// so the dialog can redraw between items. With three records, the messages at mProgress 0,
		// 1 and 2 import them, and the fourth message finds 3 >= 3 and ends the run; with zero
		// records the first message ends it at once.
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

		setContentView(R.layout.packageinstalled);

		lv = (ListView) findViewById(R.id.PkgInstalledListView);
		tvLabel = (TextView) findViewById(R.id.PkgInstalledMMStatus);
		btnRefresh = (Button) findViewById(R.id.btnPkgInstalledRefresh);
		btnKill = (Button) findViewById(R.id.btnPkgInstalledUnload);
		btnKillAll = (Button) findViewById(R.id.btn_qscan_installed);
		
		// Both extras must be present, because they are compared with equalsIgnoreCase without a
		// null check here and in later methods.
		strFrom = getIntent().getStringExtra("from");
		strTo = getIntent().getStringExtra("to");
		
		// Any "from" value other than the three known ones gets the call log label, matching the
		// call log fallback in getListContext.
		if (strFrom.equalsIgnoreCase("calllog")) {
			tvLabel.setText(me.getResources().getString(R.string.ma_batch_import_calllog));
		} else if (strFrom.equalsIgnoreCase("contract")) {
			tvLabel.setText(me.getResources().getString(R.string.ma_batch_import_contract));
		} else if (strFrom.equalsIgnoreCase("smsbox")) {
			tvLabel.setText(me.getResources().getString(R.string.ma_batch_import_sms));
		} else {
			tvLabel.setText(me.getResources().getString(R.string.ma_batch_import_calllog));
		}
		
		btnKill.setText(me.getResources().getString(R.string.ma_batch_import_selected));
		btnKillAll.setText(me.getResources().getString(R.string.ma_batch_import_all));

		lv.setOnItemClickListener(this);

		btnRefresh.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnKillAll.setOnClickListener(this);
		
		
	}
	
	/**
	 * Reads the name and number of the queued record at index, turning null into an empty string,
	 * then normalizes the number and adds the pair to the list named by strTo. Numbers that fail
	 * strIsPhoneNum are dropped without notice, and a "to" value other than white or black adds
	 * nothing.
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
		
        // Keeps only the last MAX_PHONE_NUM_LEN characters. With a limit of 11, "+8613812345678"
        // becomes "13812345678". Trimming happens after spaces and dashes are removed, so
        // separators do not count toward the limit.
        strPhone = strPhone.replace(" ", "");
        strPhone = strPhone.replace("-", "");
        if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN) {
        	strPhone = strPhone.substring(strPhone.length() -  MASMSFilter.MAX_PHONE_NUM_LEN);
        }
        if (strIsPhoneNum(strPhone)) {
			if (strTo.equalsIgnoreCase("white")){
				// The white list call takes an array of name-number pairs, so the single pair is
				// wrapped as a batch of one; the black list call takes one pair directly.
				String[][] num = new String[1][];
				num[0] = new String[2];
				num[0][0] = strName;
				num[0][1] = strPhone;
				MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbers(num);
			} else if (strTo.equalsIgnoreCase("black")){
				String[] num = new String[2];
				num[0] = strName;
				num[1] = strPhone;
				MASMSFilter.getMASmsFilter(this).msfeAddBalckNumber(num);
			}
        }
	}
    
    /**
     * Returns true only if every character passes charIsPhone; an empty string passes because the
     * loop never runs. For example, "13812345678" passes, while "(010)5555" fails at the bracket.
     */
    private boolean strIsPhoneNum(String phoneNum) {
    	boolean result = true;
    	char ch;
        int size = phoneNum.length();
        for (int i = 0; i < size; i++) {
            ch = phoneNum.charAt(i);
            if (!charIsPhone(ch)) {
            	result = false;
            	break ;
            }
        }
        return result;
    }

    // phone character check
    private boolean charIsPhone(char c) {
        boolean ret = false;

        // Accepts the ten ASCII digits plus '*', '#' and '+'; letters, brackets and dots are
        // rejected.
        if ((c == '0') || (c == '1') || (c == '2') || (c == '3') || (c == '4')
                || (c == '5') || (c == '6') || (c == '7') || (c == '8')
                || (c == '9') || (c == '*') || (c == '#') || (c == '+')) {
            ret = true;
        }
        return ret;
    }

    private void ImportEndNotify(){
        String strTxt = me.getResources().getString(R.string.ma_batch_import_end);
        MAToastNitify.ToastNotify(this, strTxt);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is first filled here rather than in onCreate, and it is reloaded each time the
		// screen returns to the foreground.
		getListContext();
	}

	@Override
	public void onDestroy() {
		// Drops any pending import message so the handler loop stops with the screen, and closes
		// the dialog so it is not left on a destroyed window.
		mProgressHandler.removeMessages(0);
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Reloads rows from the source chosen by strFrom and clears all check marks first; an unknown
	 * source falls back to the call log. The adapter is built on the first call, reused
	 * afterwards, and set on the list view again each time.
	 */
	protected void getListContext() {
		List<CalbeLiaSMSItem> lsRecords;

		if (mSimpleAdapter != null) {
			// After this, every row shows unchecked, because getView treats a missing entry as
			// false.
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

        if (strFrom.equalsIgnoreCase("calllog")) {
        	lsRecords = MASMSFilter.getMASmsFilter(me).getCallLog();
        } else if (strFrom.equalsIgnoreCase("contract")) {
        	lsRecords = MASMSFilter.getMASmsFilter(me).getContacts();
        } else if (strFrom.equalsIgnoreCase("smsbox")) {
        	lsRecords = MASpamSMSObserver.getMASpamSMSObserver(me).getSMSFromInbox();
        } else {
        	lsRecords = MASMSFilter.getMASmsFilter(me).getCallLog();
        }
        
		Iterator<CalbeLiaSMSItem> iter = lsRecords.iterator();
		while(iter.hasNext()) {
			CalbeLiaSMSItem rcd = iter.next();

			Map<String, CalbeLiaSMSItem> mp = new HashMap();
			mp.put("app_in_mem", rcd);
			appinmems.add(mp);
		}

		if (mSimpleAdapter == null)
			mSimpleAdapter = new MyAdapter(this, appinmems,
					R.layout.packageinstalleditem, new String[] { "", "" },
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone });
		else
			mSimpleAdapter.mList = appinmems;

		lv.setAdapter(mSimpleAdapter);

	}
	
	/**
	 * Builds the import queue and starts the handler, but only when strTo is white or black. With
	 * ifAll false, only rows whose map entry is true are queued, so rows never toggled (a null
	 * entry) are skipped. With ifAll true, every row is queued in display order.
	 */
	private void doExportWork(boolean ifAll) {
		
		if (strTo.equalsIgnoreCase("white") || strTo.equalsIgnoreCase("black")) {
			//set selected item and total count
			lsToImports.clear();
			CalbeLiaSMSItem maii;
			iCntContacts = 0;
			if(ifAll == false){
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
					
					Log.e("hello",maii.toString());
					lsToImports.add(maii);
					iCntContacts++;
				}
			}
			
			// The dialog maximum equals the queue size, so incrementProgressBy(1) per item fills
			// the bar exactly when the handler ends the run.
			mProgressDialog.setMax(iCntContacts);
			mProgressDialog.show();
			mProgress = 0;
			mProgressDialog.setProgress(mProgress);
			mProgressHandler.sendEmptyMessage(0);
		}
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		// The tag is the row position that getView stored, so it picks the map entry to update.
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}

	/**
	 * Adapter that draws each record itself in getView and keeps check state in map, keyed by row
	 * position.
	 */
	public class MyAdapter extends SimpleAdapter {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context, List<Map<String, CalbeLiaSMSItem>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			// Each initial row starts with an explicit unchecked entry.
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
			
			// The row icon follows the same source choice as the label, with a separate icon for
			// unknown sources.
			if (strFrom.equalsIgnoreCase("calllog")) {
				img.setImageResource(R.drawable.callrecords);
			} else if (strFrom.equalsIgnoreCase("contract")) {
				img.setImageResource(R.drawable.contacts);
			} else if (strFrom.equalsIgnoreCase("smsbox")) {
				img.setImageResource(R.drawable.smsrecords);
			} else {
				img.setImageResource(R.drawable.ipdial);
			}

			TextView tN = (TextView) convertView
					.findViewById(R.id.pkgInstalledItemName);
			tN.setText(maii.getFrom());

			TextView tNZone = (TextView) convertView
					.findViewById(R.id.txtImportPoneZone);
			tNZone.setVisibility(View.VISIBLE);
			// Looks up the area for each row's number through the shared database helper, once for
			// every row drawn.
			MATelephoneZeraDBHelper tdh = MATelephoneZeraDBHelper
					.getDBHelper(MASafeGuard.getInstance());
			String strZone = tdh.getMobilephoneArea(maii.getFrom());
			tNZone.setText(strZone);

			TextView tP = (TextView) convertView
					.findViewById(R.id.pkgInstalledMemSize);
			tP.setText(maii.getPerson());

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.pkgInstalledmultiple_checkbox);
			// The tag is set before setChecked so that, on a recycled row whose listener is still
			// this activity, the callback fires with the new position and writes back the same
			// value that is being restored.
			checkBox.setTag(position);

			Boolean bChk;
			bChk = map.get(position);
			checkBox.setChecked((bChk == null) ? false : bChk);

			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}
	}

}
