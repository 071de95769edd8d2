/*
 * Lets the user switch outgoing-call IP dialing on or off and keep a list of up to five IP numbers
 * stored through AntiharassmentDbHelper. onCreate wires the checkbox, the reusable add dialog and
 * the underlined add link, then calls getListContext, which fills numberList from the database and
 * binds it to MyAdapter. onStart restores the checkbox from the stored call-filter status. Adding
 * goes through the dialog's confirm button to AddItem, and deleting goes through each row's image.
 * Both paths end in getListContext, so the list is reread from the database rather than edited in
 * place.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutCallIPNumbers extends Activity {
	/**
	 * Map key under which each row stores its number; getListContext writes it and MyAdapter reads
	 * it back.
	 */
	public static final String IP_PHONE_NUMBER = "ip phone";
	private ListView list_ip;
	private CheckBox ip_call_check;
	private TextView list_text, dialogtitle;
	private EditText editext;
	private ImageView im_title_left3;
	private Button surebtn, canclebtn;
	private Dialog addipdialog;
	private View addipview;
	/**
	 * Last call-filter status read from the database; it is refreshed after every checkbox change
	 * and in onStart.
	 */
	private MASMSFilter.CallFilterEngStatus stus;

	protected MyAdapter mSimpleAdapter = null;
	/**
	 * Backing rows for the list view. MyAdapter.mList refers to this same object, so clearing
	 * either one empties both.
	 */
	protected ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_ip_maoutcallseting);
		ip_call_check = (CheckBox) findViewById(R.id.ipcall_checkbox);
		im_title_left3 = (ImageView) findViewById(R.id.im_title_left3);
		list_ip = (ListView) findViewById(R.id.ipcall_list);
		list_text = (TextView) findViewById(R.id.list_text);
		list_text.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.ms_avm_add_ipnum)
				+ "</u>"));
		// The dialog is built once here and reused by every addipcall, and nothing clears the edit
		// text, so typed text stays between openings.
		addipdialog = new Dialog(this, R.style.dialog);
		addipview = LayoutInflater.from(this).inflate(
				R.layout.tr_dialog_setting, null);
		addipdialog.setContentView(addipview);
		dialogtitle = (TextView) addipview.findViewById(R.id.dialog_title);
		dialogtitle.setText(getResources().getString(R.string.ms_avm_add_ipnum));
		editext = (EditText) addipview.findViewById(R.id.editext);
		editext.setInputType(InputType.TYPE_CLASS_NUMBER);
		surebtn = (Button) addipview.findViewById(R.id.sure_dialog_btn);
		canclebtn = (Button) addipview.findViewById(R.id.cancle_dialog_btn);
		ip_call_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked writes 2,1,0,0,23,59 and unchecked writes the same with 0 in
						// second place. onStart maps a stored status of 1 or 0 back onto this
						// checkbox when style is 2.
						if (isChecked) {
							AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2, 1, 0, 0,23,59);
							
							stus = AntiharassmentDbHelper.getInstance()
									.getCallFilterStatus();
							int eLogic = stus.status;
							int tmH = stus.tmEH;
							int tmM = stus.tmEM;
							
						} else {
							AntiharassmentDbHelper.getInstance().updateCallFilterStatusTable(2, 0, 0, 0,23,59);
							
							stus = AntiharassmentDbHelper.getInstance()
									.getCallFilterStatus();
							int eLogic = stus.status;
							
							int tmH = stus.tmEH;
							
							int tmM = stus.tmEM;
							
						}
					}
				});
		getListContext();
		list_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addipcall();
			}
		});
		im_title_left3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		stus = AntiharassmentDbHelper.getInstance().getCallFilterStatus();
		int useless1 = stus.status;
		
		int useless2 = stus.tmEH;
		
		int useless3 = stus.tmEM;
		
		// Only a stored style of 2 moves the checkbox, and only for status 0 or 1; any other value
		// leaves it as laid out. setChecked fires the listener above only when the state actually
		// changes.
		if (stus.style == 2) {
			if (stus.status == 0) {
				ip_call_check.setChecked(false);
			} else if (stus.status == 1) {
				ip_call_check.setChecked(true);
			}
		}
	}

	protected void getListContext() {
		// mList is the same list as numberList, so this also empties numberList; with no stored
		// numbers the list therefore ends up empty.
		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		List<String> nums = AntiharassmentDbHelper.getInstance()
				.getIpNumbers();
		if (nums.size() > 0) {
			numberList.clear();
			for (int i = 0; i < nums.size(); i++) {
				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put(IP_PHONE_NUMBER, (String) nums.get(i));
				numberList.add(numberItem);
			}
		}
		// The adapter is created on the first call only. Later calls point its mList at numberList
		// again and set the adapter again so the ListView redraws.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(
					this,
					numberList,
					R.layout.antiharassment_ip_maoutcallseting_listitem,
					new String[] { IP_PHONE_NUMBER },
					new int[] { R.id.IPNumberItemName });
		} else {
			mSimpleAdapter.mList = numberList;
		}

		list_ip.setAdapter(mSimpleAdapter);
	}

	/**
	 * Both button listeners are reassigned each time the dialog opens, replacing the previous
	 * ones.
	 */
	private void addipcall() {
		addipdialog.show();

		surebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input only shows a short toast (duration 0) and closes the dialog.
				// Nonempty input goes to AddItem and the list is reread, whether or not AddItem
				// stored it.
				if (editext.getText().length() > 0) {
					AddItem(editext.getText().toString());
					getListContext();
					addipdialog.dismiss();
				} else {
					Toast.makeText(
							OutCallIPNumbers.this,
							getResources().getString(
									R.string.ms_avm_num_cannotnull), 0).show();
					addipdialog.dismiss();
				}
			}
		});
		canclebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addipdialog.dismiss();
			}
		});
	}

	protected void AddItem(String strPhone) {
		// The limit is checked against the rows currently shown: with five rows, a sixth number is
		// refused with a toast and nothing is written.
		if (numberList.size() < 5) {
			List<String> nums = new ArrayList<String>();
			nums.add(strPhone);
			AntiharassmentDbHelper.getInstance().AddIpNumbers(nums);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.ms_avm_num_maxfive), 0)
					.show();
		}
	}

	/**
	 * getView below draws every row itself without calling super, so the from/to binding passed to
	 * SimpleAdapter does not fill the rows.
	 */
	public class MyAdapter extends SimpleAdapter {
		/**
		 * Holds false for each row index at construction; getListContext empties it.
		 */
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.antiharassment_ip_maoutcallseting_listitem,
						null);
			}
			// The row is captured per call, and the delete listener is replaced on every getView,
			// so a recycled convertView always deletes the row it now shows.
			final Map<String, String> item = (Map<String, String>) mList
					.get(position);

			ImageView img = (ImageView) convertView
					.findViewById(R.id.IPNumberItemImage);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> list = new ArrayList<String>();
					list.add(item.get(IP_PHONE_NUMBER));
					// Deletes just this number; getListContext then rereads the database and
					// rebuilds the rows.
					AntiharassmentDbHelper.getInstance().DelIpNumbers(list);
					getListContext();

				}
			});
			TextView tP = (TextView) convertView
					.findViewById(R.id.IPNumberItemName);
			tP.setText((String) mList.get(position).get(IP_PHONE_NUMBER));
			ImageView view = (ImageView) convertView
					.findViewById(R.id.ip_multiple_checkbox);

			return convertView;
		}
	}

}
