/*
 * Shows the device contacts in an AlphabetListView with a letter index, lets the user tick entries
 * and adds their numbers to MASMSFilter's white or black list, chosen by the "to" extra.
 * getListContext builds appinmems from MASMSFilter's contacts and wraps it in MyAdapter, which
 * keeps a checked flag per position that onCheckedChanged updates. A button click has doExportWork
 * queue the checked or all contacts and start mProgressHandler. The handler imports one contact
 * per message, updates the loading text and finishes the activity after the last one.
 * positionListener maps an index letter to the first row whose sort key starts with it.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.MAF_Loanding_Controls;

public class MAContactImportWithIndex extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Reference to this activity for inner classes; MyAdapter registers it as each checkbox's
	 * change listener.
	 */
	private MAContactImportWithIndex me;
	TextView titleTv;
	String strFrom;
	String strTo;
	MyAdapter mSimpleAdapter;
	private Button importBtn;
	private Button importAllBtn;
	private ImageView back;

	// 进度对话框
	private ProgressDialog mProgressDialog;
	/**
	 * Imports lsToImports[mProgress] on each message and schedules the next, walking the queue on
	 * the main thread.
	 */
	private Handler mProgressHandler;
	private int mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_import_contact_layout);

		me = this;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(me.getResources().getString(R.string.antiharassment_importing));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MAF_Loanding_Controls.SetText( mProgress+ "/" + iCntContacts);

				// Also true on the first message when nothing was selected, so the screen closes
				// with nothing imported.
				if (mProgress >= iCntContacts) {
					MAF_Loanding_Controls.StopLoanding();
					ImportEndNotify();
					getListContext();
				}
				else
				{ 
					doContactItemImport(mProgress);
					mProgress++;
					// The 25 ms delay hands control back to the main looper between contacts, so
					// the counter text can be redrawn.
					mProgressHandler.sendEmptyMessageDelayed(0, 25); 
				}
			}
		};

		strFrom = this.getIntent().getStringExtra("from");
		// Both extras must be present: "from" is compared right away and "to" decides in
		// doExportWork whether anything runs. Only "contract" changes the title; any other value
		// keeps the layout's title.
		strTo = this.getIntent().getStringExtra("to");
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		if (strFrom.equalsIgnoreCase("contract")) {
			titleTv.setText(me.getResources().getString(R.string.antiharassment_batch_import_contract));
		}

		importBtn = (Button) findViewById(R.id.btn_import);
		importAllBtn = (Button) findViewById(R.id.btn_import_all);
		importBtn.setOnClickListener(this);
		importAllBtn.setOnClickListener(this);

		LinearLayout tempLayout = (LinearLayout) findViewById(R.id.ll);
		alphabetListView = (AlphabetListView) tempLayout.findViewById(R.id.list);
		// Must run before setAdapter below, because this call is what creates mSimpleAdapter.
		getListContext();

		// The list gets positionListener, which turns an index letter into a row position.
		alphabetListView.setAdapter(mSimpleAdapter, positionListener);

		back = (ImageView) findViewById(R.id.im_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reached from the handler once every queued contact is processed; it closes the screen.
	 */
	private void ImportEndNotify() {
		String notityStr = getResources().getString(R.string.antiharassment_batch_import_end);
		finish();
	}

	/**
	 * Same rules as the call-log screen: a null name becomes "no name" and a null number becomes
	 * empty. Separators are stripped, then only the last MAX_PHONE_NUM_LEN characters are kept, and
	 * the number is added only if it is made of digits, '*', '#' or '+'.
	 */
	private void doContactItemImport(int index) {
		CalbeLiaSMSItem Item = lsToImports.get(index);
		String strName;
		if (Item.getPerson() == null) {
			strName = getResources().getString(R.string.antiharassment_dialog_null_name);
		} else {
			strName = Item.getPerson();
		}

		String strPhone;
		if (Item.getFrom() == null) {
			strPhone = "";
		} else {
			strPhone = Item.getFrom();
		}

		strPhone = strPhone.replace(" ", "").replace("-", "");
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN) // 只保留尾部 MAX_PHONE_NUM_LEN 位
		{
			strPhone = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		}
		// An empty number passes, because strIsPhoneNum has no character to reject.
		if (strIsPhoneNum(strPhone)) {
			// The white-list call takes rows of {name, number}, so one row is wrapped in an array;
			// the black-list call takes the row directly.
			String[][] num = new String[1][];

			if (strTo.equalsIgnoreCase("white")) // 增加白名单
			{
				num[0] = new String[] { strName, strPhone };
				MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
			} else if (strTo.equalsIgnoreCase("black")) // 增加黑名单
			{
				String[] singlenum = { strName, strPhone };
				MASMSFilter.getInstance().msfeAddBalckNumber(singlenum);
			}
		}
	}

	/**
	 * Stops at the first character charIsPhone rejects; returns true for the empty string.
	 */
	private boolean strIsPhoneNum(String phoneNum) {
		boolean bRet = true;
		int i;

		int size = phoneNum.length();
		for (i = 0; i < size; i++) {
			char ch = phoneNum.charAt(i);
			if (!charIsPhone(ch)) {
				bRet = false;
				break;
			}

		}

		return bRet;
	}

	private boolean charIsPhone(char c) {
		boolean ret = false;
		if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == '*'
				|| c == '#' || c == '+') {
			ret = true;
		}
		return ret;
	}

	/**
	 * Renders each contact row and keeps checked state by position in map, all false at
	 * construction. The name is shown as stored, with no placeholder for a missing one.
	 */
	public class MyAdapter extends SimpleAdapter {

		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public MyAdapter(Context context, List<Map<String, CalbeLiaSMSItem>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++)
				map.put(i, false);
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

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.antiharassment_import_item, null);
			}

			CalbeLiaSMSItem maii = (CalbeLiaSMSItem) mList.get(position).get("app_in_mem");

			TextView tN = (TextView) convertView.findViewById(R.id.state_tv);
			tN.setText(maii.getFrom());

			TextView tNZone = (TextView) convertView.findViewById(R.id.area_tv);

			tNZone.setText(MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(maii.getFrom()));

			TextView tP = (TextView) convertView.findViewById(R.id.per_name_tv);
			// A null name reaches setText as is, which leaves the field blank.
			tP.setText(maii.getPerson());

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

			// The tag is set before setChecked, so a callback from a recycled row's listener
			// writes this row's stored value under this row's position.
			checkBox.setTag(position);
			Boolean bChk = (Boolean) map.get(position);
			checkBox.setChecked(bChk == null ? false : bChk);

			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}
	}

	/**
	 * Rebuilt as a new list by each getListContext call; positionListener scans whichever list is
	 * current.
	 */
	ArrayList<Map<String, CalbeLiaSMSItem>> appinmems;

	private int iCntContacts = 0;
	ArrayList<CalbeLiaSMSItem> lsToImports = new ArrayList<CalbeLiaSMSItem>();

	/**
	 * Loads contacts from MASMSFilter, which must return an ArrayList for the cast, and stores
	 * each under the "app_in_mem" key that MyAdapter reads.
	 */
	protected void getListContext() {
		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

		ArrayList<CalbeLiaSMSItem> lsRecords = (ArrayList<CalbeLiaSMSItem>) MASMSFilter.getInstance().getContacts();
		appinmems = new ArrayList<Map<String, CalbeLiaSMSItem>>();
		for (CalbeLiaSMSItem rcd : lsRecords) {
			Map<String, CalbeLiaSMSItem> mp = new HashMap<String, CalbeLiaSMSItem>();
			mp.put("app_in_mem", rcd);
			appinmems.add(mp);
		}

		if (mSimpleAdapter == null)
			mSimpleAdapter = new MyAdapter(this, appinmems, R.layout.antiharassment_import_item, new String[] { "", "" }, new int[] {});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		// The tag holds the row position set in getView, so the flag is stored for the contact
		// shown.
		int idx = (Integer) checkBox.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v == importAllBtn) {
			doExportWork(true);
		} else if (v == importBtn) {
			doExportWork(false);
		}
	}

	/**
	 * Runs only when strTo is "white" or "black". With ifAll every contact is queued, otherwise
	 * only rows flagged true; e.g. map {0:false, 1:true} queues contact 1 and sets iCntContacts to
	 * 1.
	 */
	private void doExportWork(boolean ifAll) {

		if (strTo.equalsIgnoreCase("white") || strTo.equalsIgnoreCase("black")) {
			// 得到要导出的信息
			lsToImports.clear();
			iCntContacts = 0;
			if (ifAll) {
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					CalbeLiaSMSItem maii = (CalbeLiaSMSItem) ((Map<String, CalbeLiaSMSItem>) mSimpleAdapter.getItem(idx))
							.get("app_in_mem");
					lsToImports.add(maii);
					iCntContacts++;
				}
			} else {
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					Boolean bChk = (Boolean) mSimpleAdapter.map.get(idx);
					if (bChk != null && bChk == true) {
						CalbeLiaSMSItem maii = (CalbeLiaSMSItem) ((Map<String, CalbeLiaSMSItem>) mSimpleAdapter.getItem(idx))
								.get("app_in_mem");
						lsToImports.add(maii);
						iCntContacts++;
					}
				}
			}

			// 开始进度条
			mProgress = 0;
			MAF_Loanding_Controls.StartLoanding(me);
			// The first message is sent at once, so the first contact is handled on the next pass
			// of the main looper.
			mProgressHandler.sendEmptyMessage(0);

		}
	}

	private AlphabetListView alphabetListView;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Starts a timed analytics event that onStop ends with the same id.
		MobclickAgent.onEventBegin(this, "avmbeifen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmbeifen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Linear scan that returns the first row whose sort key begins with the letter, ignoring case,
	 * or -1 if none; e.g. sort keys "Anna", "bob", "Bea" with letter "B" give 1. Each sort key
	 * must be non-empty, since charAt(0) is read.
	 */
	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		public int getPosition(String letter) {

			int count = appinmems.size();
			for (int i = 0; i < count; i++) {
				CalbeLiaSMSItem sms = appinmems.get(i).get("app_in_mem");
				Character firstLetter = sms.getSort_key().charAt(0);
				if (firstLetter.toString().equalsIgnoreCase(letter))
					return i;
			}
			return -1;
		}
	};
}
