/*
 * Shows and edits the phone numbers that MASMSFilter keeps in either its black list or its white
 * list, with the radio group choosing which list is active. getList reloads the shared numberList
 * from the filter and rebuilds the adapter, which is wrapped so a swipe removes a row from both
 * the screen and the filter. Numbers are added by hand or by starting import activities. A popup
 * menu offers backup to SD and restore, each run as a Handler loop that handles one entry per
 * message, every 25 ms, while a loading control shows progress. The loops share mProgress,
 * iCntContacts and type, so one import should finish before another starts.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.lib.listviewanimations.OnDismissCallback;
import calbelia.lib.listviewanimations.SwipeDismissAdapter;
import calbelia.safeguard.common.MAF_Loanding_Controls;
import calbelia.safeguard.common.PopupWidowUtil;
import calbelia.safeguard.speedup.SpUPDBHelper;

/***
 * 骚扰拦截
 * 黑白名单页面
 * 
 * */
public class NumberListActivity extends Activity implements OnClickListener {
	private Button add;
	private Button deleteAll;
	private ImageView back;
	private ImageView more;
	private ListView list;
	private Context context;
	private RadioGroup radioGroup;
	private TextView emptyTv;
	private ArrayList<TextView> menuList;
	/**
	 * Keys of each row map in numberList and in the adapter's data.
	 */
	public final static String PHONE_NUMBER = "phone";
	public final static String NAME = "name";
	private MyAdapter adapter;
	private PopupWidowUtil popup;
	/**
	 * Rows on screen, one map per number. The same instance is passed to every MyAdapter, so
	 * clearing or adding here changes the list once notifyDataSetChanged runs.
	 */
	private ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();

	private ListView listView;
	private Dialog list_dialog;
	private View listdialogview;
	private Button list_cancle_dialog_btn;
	private TextView list_dialog_title;
	private Dialog add_dialog;
	private Dialog all_dialog;//删除全部的
	private Button cancle_dialog_btn;//取消按钮
	private Button sure_dialog_btn;//确定按钮
	private View view;
	private View alldialogview;
	private EditText et1;
	private EditText et2;
	private ProgressDialog mProgressDialog;
	/**
	 * Value of type that makes mProgressHandler3 read SD restore rows, keyed "str_name" and
	 * "str_phone".
	 */
	private final static int SD_IMPORT = 2;
	/**
	 * Selects the branch of mProgressHandler3: -1 means none, or CONTACT_IMPORT or SD_IMPORT. The
	 * loop sets it back to -1 when it ends.
	 */
	private int type = -1;
	private Handler mProgressHandler;
	private Handler mProgressHandler2;

	/**
	 * True until the guide dialog has been shown once. getList unboxes it, so it must be set
	 * before the first getList call.
	 */
	Boolean firstshow;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so numbers added by the import activities started
		// from addDialog appear.
		getList();
		MobclickAgent.onResume(this);	
		// Starts the analytics event that onStop ends.
		MobclickAgent.onEventBegin(NumberListActivity.this, "avmblackwhitelist");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_blacklist_whitelist);
		context = NumberListActivity.this;
		findViewById();
		// Read before getList below, which tests this flag and would fail on a null Boolean.
		firstshow =SpUPDBHelper.getInstance(context).getFirstInstall();
		getList();
		add.setOnClickListener(this);
		deleteAll.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		// Switching tabs reloads numberList from the other list, and the row icons follow because
		// getView asks getCheckedRadio.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getList();
				if(checkedId==1&&numberList.size()==0)
				{
					emptyTv.setVisibility(View.VISIBLE);
					emptyTv.setText(context.getResources().getString(R.string.ms_layout_avm_white_list_is_null));
					
				}else if(checkedId==0&&numberList.size()==0)
				{
					emptyTv.setVisibility(View.VISIBLE);
					emptyTv.setText(context.getResources().getString(R.string.ms_layout_avm_white_list_is_null));
				}
			}
		});
	}

	/**
	 * Must run before getList, which uses list and emptyTv.
	 */
	private void findViewById() {
		list = (ListView) findViewById(R.id.list);
		add = (Button) findViewById(R.id.btn_import);
		deleteAll = (Button) findViewById(R.id.btn_import_all);
		back = (ImageView) findViewById(R.id.im_title_left);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		more = (ImageView) findViewById(R.id.im_title_right);
		emptyTv = (TextView) findViewById(R.id.empty_tv);
	}
	@Override
	protected void onStop() {
		super.onStop();		
		//结束Umeng--MobclickAgent
		MobclickAgent.onEventEnd(NumberListActivity.this, "avmblackwhitelist");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Row adapter over numberList. Rows hold no list type; the icon comes from the tab selected
	 * when the row is drawn.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> date;

		public MyAdapter(ArrayList<Map<String, String>> date) {
			this.date = date;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.antiharassment_number_list_item, parent, false);
				holder = new ViewHolder();
				holder.area = (TextView) convertView.findViewById(R.id.area_tv);
				holder.name = (TextView) convertView
						.findViewById(R.id.per_name_tv);
				holder.num = (TextView) convertView.findViewById(R.id.state_tv);
				holder.img = (ImageView) convertView.findViewById(R.id.img_type);
				// The holder rides in the view's tag, so a recycled row reuses its child views
				// without new lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(date.get(position).get(NAME));
			holder.num.setText(date.get(position).get(PHONE_NUMBER));
			holder.num.setTextColor(getResources().getColor(R.color.hui_delete));
			holder.area.setVisibility(View.GONE);
			// 1 means the black list is selected, so each row gets the black icon; otherwise each
			// row gets the white icon.
			if(getCheckedRadio()==1)
			{
				holder.img.setImageResource(R.drawable.antiharassment_black);
			}else{
				holder.img.setImageResource(R.drawable.antiharassment_white);	
			}
			return convertView;
		}

		public int getCount() {
			return date.size();
		}

		public Object getItem(int position) {
			return date.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Called by the swipe callback. It drops the row, then removes the same name and number
		 * from the filter's current list. The phone is cut to its last
		 * MASMSFilter.MAX_PHONE_NUM_LEN characters, as AddItem does before storing. With a limit
		 * of 11, "008613800000000" becomes "13800000000".
		 */
		public void remove(int position) {
			// A position past the end changes nothing, but the list is still refreshed below.
			if (position < numberList.size()) {
				String strPhone = numberList.get(position).get("phone");
				String strName = numberList.get(position).get("name");
				numberList.remove(position);
				if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN) {
					strPhone = strPhone.substring(strPhone.length()
							- MASMSFilter.MAX_PHONE_NUM_LEN);
				}
				String[] num = new String[2];
				num[0] = strName;
				num[1] = strPhone;
				MASMSFilter.getInstance().msfeRemoveNumber(getCheckedRadio(), num);
			}
			adapter.notifyDataSetChanged();
		}

	}

	static class ViewHolder {
		TextView name;
		TextView num;
		TextView area;
		ImageView img;
	}

	/**
	 * The filter returns one flat array with name and number taking turns. For example,
	 * ["Ann","123","Bob","456"] gives two rows. A null array means the list is empty: numberList
	 * is then left cleared, the old adapter is refreshed, and the empty text for the current tab
	 * is shown.
	 */
	private void getList() {
		String[] nums = null;
		nums = MASMSFilter.getInstance().msfeGetNumbers(getCheckedRadio());
		numberList.clear();
		if (nums != null) {
			
			emptyTv.setVisibility(View.GONE);
			if(firstshow){
				deleteGuideDialog();
			}
			// Steps two at a time, reading the name at i and the number at i + 1.
			for (int i = 0; i < nums.length; i++, i++) {
				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put(NAME, nums[i]);
				numberItem.put(PHONE_NUMBER, nums[i + 1]);
				numberList.add(numberItem);
			}
			
			// A new adapter pair is built on each non-empty load. The adapter field then points at
			// the newest MyAdapter, which remove and the delete-all handlers refresh.
			adapter = new MyAdapter(numberList);
			SwipeDismissAdapter adapter2 = new SwipeDismissAdapter(
					adapter, new MyOnDismissCallback(adapter));
			adapter2.setAbsListView(list);
			list.setAdapter(adapter2);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (getCheckedRadio() == 1) {
				emptyTv.setVisibility(View.VISIBLE);
				emptyTv.setText(context.getResources().getString(
						R.string.ms_layout_avm_black_list_is_null));
			} else {
				emptyTv.setVisibility(View.VISIBLE);
				emptyTv.setText(context.getResources().getString(
						R.string.ms_layout_avm_white_list_is_null));
			}
		}
	}
	/**
	 * Full-screen guide shown over the first non-empty list. The stored flag and the field are
	 * both cleared, so later loads and later launches skip it.
	 */
	private void deleteGuideDialog(){
		final Dialog dialog = new Dialog(NumberListActivity.this,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_numberlist);
		dialog.findViewById(R.id.re_delete).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
		SpUPDBHelper.setFirstInstall(false);
		firstshow = false;
	}

	@Override
	public void onClick(View v) {
		if (v == add) {
			addDialog();
		} else if (v == deleteAll)

		{
			deleteAll();
		}else if (v == back)

		{
			finish();
		} else if (v == more)

		{
			String[] items = {
					context.getResources().getString(R.string.ms_avm_beifen),
					context.getResources().getString(R.string.ms_avm_restore), };

			popup = PopupWidowUtil.getInstance();
			menuList = popup.show(more, items, -50);
			popup.setListener(this);

		} else if (v == menuList.get(0)) {
			doExportToSD();// 备份

			popup.dismiss();
		} else if (v == menuList.get(1)) {
			// Restore fills the list of the tab that is currently selected.
			if (getCheckedRadio() == 1)
			{
				doImportBlack();
			}
			else
			{
				doImportWhite();
			}

			popup.dismiss();
		}
	}
	/**
	 * Confirm dialog for clearing the current list. On confirm it removes every number of that
	 * list from the filter and empties numberList. With nothing listed, it only closes.
	 */
	private void deleteAll(){
		all_dialog = new Dialog(NumberListActivity.this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater
				.from(NumberListActivity.this);
		alldialogview = inflater.inflate(
				R.layout.antiharassment_delete_all_dialog, null);
		all_dialog.setContentView(alldialogview);
		list_dialog_title = (TextView) alldialogview
				.findViewById(R.id.contentView);
		cancle_dialog_btn = (Button) alldialogview
				.findViewById(R.id.cancelButton);
		sure_dialog_btn = (Button) alldialogview
				.findViewById(R.id.permitButton);
		view = (View) alldialogview.findViewById(R.id.list_dialog_xian);
		sure_dialog_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (numberList.size() <= 0) {
					all_dialog.dismiss();
				} else {
					MASMSFilter.getInstance().msfeRemoveAllNumber(getCheckedRadio());
					numberList.clear();
					adapter.notifyDataSetChanged();
					all_dialog.dismiss();
				}
				
			}
		});
		cancle_dialog_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				all_dialog.dismiss();
			}
		});
		all_dialog.show();
	}
	/**
	 * Confirm prompt built with AlertDialog. It clears the filter's current list only when the
	 * list view's adapter has rows.
	 */
	private void doDeleteAllItem() {
		AlertDialog dlg = new AlertDialog.Builder(NumberListActivity.this)
				.setTitle(R.string.ms_tip)
				.setMessage(
						context.getResources().getString(
								R.string.ms_confirm_delete_all))
				.setPositiveButton(R.string.ms_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (list.getAdapter().getCount() > 0) {
									MASMSFilter.getInstance().msfeRemoveAllNumber(getCheckedRadio());
									numberList.clear();
									adapter.notifyDataSetChanged();
								}
							}
						})
				.setNegativeButton(R.string.ms_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dlg.show();
	}

	/**
	 * Picker for where new numbers come from. Positions follow the string array: 0 manual entry, 1
	 * call log, 2 contacts, 3 SMS box. Each choice closes the picker after acting.
	 */
	private void addDialog() {
		list_dialog = new Dialog(NumberListActivity.this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(NumberListActivity.this);
		listdialogview = inflater.inflate(R.layout.tr_list_dialog, null);
		list_dialog.setContentView(listdialogview);
		list_dialog_title = (TextView) listdialogview
				.findViewById(R.id.list_dialog_title);
		listView = (ListView) listdialogview.findViewById(R.id.listView1);
		list_cancle_dialog_btn = (Button) listdialogview
				.findViewById(R.id.list_cancle_dialog_btn);
		list_dialog_title.setText(R.string.ms_add);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, 
				getResources().getStringArray(R.array.antiharassment_number_list_add)){
		    // Restyles each choice row; setTextSize(20) is in scaled pixels.
		    public View getView(int position, View convertView, ViewGroup parent) {
		        CheckedTextView v1 = (CheckedTextView) super.getView(position, convertView, parent);
		        v1.setTextColor(getResources().getColor(R.color.titlehui));  //定义颜色
		        v1.setTextSize(20);
		        return v1;
		    }
		});
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					showHandAdd_dialog();
					list_dialog.cancel();
					break;
				case 1:
					doImportFromCallLog();
					list_dialog.cancel();
					break;
				case 2:
					doImportFromContacts();
					list_dialog.cancel();
					break;
				case 3:
					doImportFromSmsBox();
					list_dialog.cancel();
					break;

				}
			}
		});
		list_cancle_dialog_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list_dialog.dismiss();
			}
		});

		list_dialog.show();

	}

	/**
	 * Same four choices as addDialog, shown as a plain AlertDialog item list.
	 */
	private void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.ms_add));
		builder.setItems(R.array.antiharassment_number_list_add,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showHandAddDialog();
							break;
						case 1:
							doImportFromCallLog();
							break;
						case 2:
							doImportFromContacts();
							break;
						case 3:
							doImportFromSmsBox();
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * The "from" and "to" extras tell the import screen which source to read and which list to
	 * fill: "white" when tab 0 is selected, "black" otherwise. The results appear when onResume
	 * reloads.
	 */
	private void doImportFromCallLog() {
		Intent intent = new Intent();
		intent.putExtra("from", "calllog");
		if(getCheckedRadio()==0)
		{
			intent.putExtra("to", "white");
		}
		else
		{
			intent.putExtra("to", "black");
		}
		
		intent.setClass(context, MACallLogBatchImport.class);
		startActivity(intent);
		// Closes the source picker created by addDialog.
		list_dialog.dismiss();
	}

	private void doImportFromContacts() {
		Intent intent = new Intent();
		intent.putExtra("from", "contract");
		if(getCheckedRadio()==0)
		{
			intent.putExtra("to", "white");
		}
		else
		{
			intent.putExtra("to", "black");
		}
		intent.setClass(context, MAContactImportWithIndex.class);
		
		startActivity(intent);
		list_dialog.dismiss();
	}

	private void doImportFromSmsBox() {
		Intent intent = new Intent();
		intent.putExtra("from", "smsbox");
		if(getCheckedRadio()==0)
		{
			intent.putExtra("to", "white");
		}
		else
		{
			intent.putExtra("to", "black");
		}
		// SMS import uses the same activity as the call log; the "from" extra tells them apart.
		intent.setClass(context, MACallLogBatchImport.class);
		startActivity(intent);
		list_dialog.dismiss();
	}

	/**
	 * AlertDialog form for manual entry. A phone number is required and the name may be empty.
	 * Without a phone, a toast is shown and nothing is added.
	 */
	private void showHandAddDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.antiharassment_addnumberitem, null);
		final EditText txtName = (EditText) textEntryView
				.findViewById(R.id.numbername_edit);
		final EditText txtPhone = (EditText) textEntryView
				.findViewById(R.id.numberphone_edit);

		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.ms_add)
				.setView(textEntryView)
				.setPositiveButton(R.string.ms_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {								
								if (txtPhone.getText().length() > 0) {
									AddItem(txtName.getText().toString(),
											txtPhone.getText().toString());
									dialog.dismiss();
								} else {
									Toast.makeText(
											context,
											context.getResources()
													.getString(
															R.string.antiharassment_dialog_null_numberphone),
											3000).show();
								}
							}
						})
				.setNegativeButton(R.string.ms_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dlg.show();
	}
	/**
	 * Custom-dialog form of manual entry, opened by addDialog position 0. The local add_dialog
	 * hides the field of the same name.
	 */
	private void showHandAdd_dialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final Dialog add_dialog = new Dialog(context, R.style.dialog);
		final View listdialogview = factory.inflate(
				R.layout.cunstom_showhandadd_dialog, null);
		add_dialog.setContentView(listdialogview);
		final EditText etn = (EditText) listdialogview
				.findViewById(R.id.editView1);
		final EditText etm = (EditText) listdialogview
				.findViewById(R.id.editView5);
		Button addmn = (Button) listdialogview.findViewById(R.id.addButton);
		Button list_cancle_dialog_btnmn = (Button) listdialogview
				.findViewById(R.id.cancelButton);
		addmn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone only shows a toast and leaves the dialog open for another try.
				if (etm.getText().length() > 0) {
					AddItem(etn.getText().toString(), etm.getText().toString());
					add_dialog.dismiss();
				} else {
					Toast.makeText(
							context,
							context.getResources()
									.getString(
											R.string.antiharassment_dialog_null_numberphone),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		list_cancle_dialog_btnmn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_dialog.dismiss();
			}
		});

		add_dialog.show();
	}
	/**
	 * Stores one number in the current list and reloads. The phone is cut to its last
	 * MAX_PHONE_NUM_LEN characters. The black list takes a single name/number pair, and the white
	 * list takes an array of pairs, here of length one. getList then clears numberList and
	 * rebuilds it from the filter, so the row added here is replaced by what the filter returns.
	 */
	public void AddItem(String strName, String strPhone) {
		HashMap<String, String> map = new HashMap<String, String>();
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			 strPhone = strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN);
		if (getCheckedRadio() == 1) {// true 黑名单
			String[] num = new String[2];
			num[0] = strName;
			num[1] = strPhone;
			MASMSFilter.getInstance().msfeAddBalckNumber(num);
		} else {// false 白名单
			String[][] numWhite = new String[1][2];
			numWhite[0][0] = strName;
			numWhite[0][1] = strPhone;
			MASMSFilter.getInstance().msfeAddWhiteNumbers(numWhite);
		}
		map.put(NAME, strName);
		map.put(PHONE_NUMBER, strPhone);
		numberList.add(map);
		getList();
	}

	/**
	 * Passes swiped rows to MyAdapter.remove. Positions arrive highest first, so each removal
	 * leaves the lower positions valid. For [5, 2], removing 5 first keeps row 2 at index 2.
	 */
	private class MyOnDismissCallback implements OnDismissCallback {
		private MyAdapter mAdapter;

		public MyOnDismissCallback(MyAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public void onDismiss(AbsListView listView,
				int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				mAdapter.remove(position);
			}
		}

	}

	// get黑白名单
	// 1为黑名单
	private int getCheckedRadio() {
		// Returns 1 (black list) only when radio_app_permission is checked. Any other state,
		// including no selection, gives 0 (white list).
		int i = radioGroup.getCheckedRadioButtonId();
		return i == R.id.radio_app_permission ? 1 : 0;
	}
	// 备份的sd的handler
		private void doExportToSD() {

			// Backup works only on mounted external storage, and an empty list returns before the
			// loading control starts. Each message shows "done/total" and writes one row, then
			// posts the next message after 25 ms. For 3 rows, messages at 0, 1 and 2 write rows,
			// and the fourth calls doExport and reloads.
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Toast.makeText(getApplicationContext(), "SDCard is not found!",
						Toast.LENGTH_LONG).show();
			} else {
				int iCntContactsTmp = numberList.size();
				if (iCntContactsTmp <= 0)
					return;
				mProgressHandler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MAF_Loanding_Controls.SetText(mProgresssd+"/"+iCntContactsTmp);
						if (mProgresssd >= iCntContactsTmp) {
							MAF_Loanding_Controls.StopLoanding();
							doExport();
							getList();

						} else {
							if (doExportSDItem(mProgresssd) == true)
								mProgresssd++;
							mProgressHandler.sendEmptyMessageDelayed(0, 25);
						}
					}
				};
				MAF_Loanding_Controls.StartLoanding(context);
				// The counter is reset before the first message so each backup starts at row 0.
				mProgresssd = 0;
				mProgressHandler.sendEmptyMessage(0);
			}
		}
	/**
	 * Finishes a backup through the filter's export for the current list. On IOException the trace
	 * is printed and no completion toast appears.
	 */
	protected void doExport() {
		try {
			
			if(getCheckedRadio()==1){
				MASMSFilter.getInstance().doExport1();
			}else{
				MASMSFilter.getInstance().doExport2();
			}
			Toast toast = Toast.makeText(getApplication(),
					getResources().getString(R.string.ms_avm_beifen_end),
					Toast.LENGTH_LONG);
			toast.show();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index of the next row for the backup loop to write.
	 */
	private int mProgresssd;

	/**
	 * Writes row i and returns true, so the backup loop always moves on.
	 */
	protected boolean doExportSDItem(int i) {
		Map<String, String> Item = numberList.get(i);
		String strName = Item
				.get(NAME);
		String strPhone = Item
				.get(PHONE_NUMBER);
		doExportToSDs(strName, strPhone);
		return true;
	}

	/**
	 * Cuts the number to its last MAX_PHONE_NUM_LEN characters, then hands the pair to the
	 * filter's SD insert for the current list.
	 */
	protected void doExportToSDs(String name, String nubmer) {
		
		if(nubmer.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			nubmer = nubmer.substring(nubmer.length()-MASMSFilter.MAX_PHONE_NUM_LEN);
		if(getCheckedRadio()==1){
			MASMSFilter.getInstance().insert2SD(name, nubmer);
		}
		else{
			MASMSFilter.getInstance().insert2SDwhite(name,nubmer);
		}
	}
//黑名单
	protected void doImportBlack() {
		final List<Map<String, String>> list = MASMSFilter.getInstance().getSDImportBlackList();

		if (list == null || list.size() == 0)
			return;

		iCntContacts = list.size();

		ProgressDialog mProgressDialog = new ProgressDialog(NumberListActivity.this);
		mProgressDialog.setTitle(getResources().getString(R.string.ms_avm_import_ing));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MAF_Loanding_Controls.SetText(mProgress + "/" + iCntContacts);
				if (mProgress >= iCntContacts) {
					MAF_Loanding_Controls.StopLoanding();
					Toast toast = Toast.makeText(
							context,
							getResources().getString(R.string.ms_avm_import_end),
							3000);
					toast.show();

					getList();

				} else {
					// Rows are read through the captured final list, so later changes to the field
					// list do not affect this loop.
					String str_name = list.get(mProgress).get("str_name");
					String str_phone = list.get(mProgress).get("str_phone");
					doContactItemImport(mProgress, str_name, str_phone);
					mProgress++;
					mProgressHandler2.sendEmptyMessageDelayed(0, 25);
				}
			}
		};

		if (list.size() >= 0) {
			mProgress = 0;
			MAF_Loanding_Controls.StartLoanding(context);
			mProgressHandler2.sendEmptyMessage(0);
		}

	}
	
	/**
	 * Adds one name and number pair to the black list.
	 */
	private void doContactItemImport(int position, String str_name, String str_phone) {
		String[] num = new String[2];
		num[0] = str_name;
		num[1] = str_phone;
		MASMSFilter.getInstance().msfeAddBalckNumber(num);
		
	}
	/**
	 * Position of the next entry, shared by the black and white import loops.
	 */
	private int mProgress;
	private int iCntContacts = 0;
	private ArrayList<Map<String, String>> contactList = new ArrayList<Map<String, String>>();

	private final static int CONTACT_IMPORT = 1;

	/**
	 * Restores the white list. The SD rows are copied into contactList, type is set to SD_IMPORT,
	 * and mProgressHandler3 runs the loop.
	 */
	protected void doImportWhite() {
		final List<Map<String, String>> list = MASMSFilter.getInstance().getSDImportWhiteList();

		if (list == null || list.size() == 0)
			return;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(getResources().getString(
				R.string.ms_avm_import_ing));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Cleared so rows from an earlier import are not run again.
		contactList.clear();
		iCntContacts = list.size();

		if (list.size() >= 0) {
			for (int i = 0; i < list.size(); i++) {
				contactList.add(list.get(i));
			}

			type = SD_IMPORT;
			mProgress = 0;
			MAF_Loanding_Controls.StartLoanding(context);
			mProgressHandler3.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Adds one pair to the white list through the filter's array-of-pairs call.
	 */
	private void doContactItemImport2(int position, String str_name, String str_phone) {
		String[][] num = new String[1][2];
		num[0][0] = str_name;
		num[0][1] = str_phone;
		MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
	}
	/**
	 * Contact rows use the keys "c-name" and "c-number". The number is cut to the length limit,
	 * then spaces and dashes are removed, so "138-0000 0000" becomes "13800000000", before it is
	 * stored through the contacts entry point.
	 */
	private void doContactItemImport2(int position) {
		Map<String, String> Item = contactList.get(position);
		String strName = Item.get("c-name");
		String strPhone = Item.get("c-number");
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			 strPhone = strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN);
			strPhone = strPhone.replace(" ", "").replace("-", "");
			String[][] numWhite = new String[1][2];
			numWhite[0][0] = strName;
			numWhite[0][1] = strPhone;
		MASMSFilter.getInstance().msfeAddWhiteNumbersFromContacts(numWhite);
	}
	
	/**
	 * Created with the activity on the main thread. Each message imports the entry at mProgress
	 * using the reader chosen by type. When mProgress reaches iCntContacts, the loop shows the
	 * toast for that type, clears type and reloads. If type is -1, the counter still advances but
	 * nothing is imported.
	 */
	private Handler mProgressHandler3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MAF_Loanding_Controls.SetText(mProgress + "/"+iCntContacts);
			
			if (mProgress >= iCntContacts) {
				MAF_Loanding_Controls.StopLoanding();
				if (type == CONTACT_IMPORT) {
					Toast.makeText(context,
							getResources().getString(
									R.string.ms_avm_tongbu_end), 3000).show();
				} else if (type == SD_IMPORT) {
					Toast.makeText(context,
							getResources().getString(
									R.string.ms_avm_import_end), 3000).show();
				}
				type = -1;
				getList();
			} else {
				if (type == CONTACT_IMPORT) {
					doContactItemImport2(mProgress);
				} else if (type == SD_IMPORT) {
					String name = contactList.get(mProgress).get("str_name");
					String number = contactList.get(mProgress).get("str_phone");
					doContactItemImport2(mProgress, name,number);//sd白名单导入
				}
				mProgress++;
				mProgressHandler3.sendEmptyMessageDelayed(0, 25);
			}
		}
	};

}
