/*
 * Shows and edits one of two number lists held by MASMSFilter, and the radio group picks which
 * one. getList reloads the entries as name/number maps into numberList. MyAdapter draws them
 * inside a SwipeDismissAdapter, so a swipe removes an entry from both the list and the filter.
 * Entries come from a manual dialog, from import screens started with from/to extras, or from an
 * SD restore, and the overflow menu can back the list up to SD. Export and restore handle one item
 * per Handler message every 25 ms, showing an n/total loading text and reloading the list when the
 * counter reaches the total.
 */
package com.calbelia.safeguard.antiharassment;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.listviewanimations.OnDismissCallback;
import com.lib.listviewanimations.SwipeDismissAdapter;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.common.MAF_Loanding_Controls;
import com.calbelia.safeguard.common.PopupWidowUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumberListActivity extends Activity implements View.OnClickListener{
	private ListView list;
	private Button add;
	private Button deleteAll;
	/**
	 * Rows as maps keyed by NAME and PHONE_NUMBER. getList hands this same instance to each new
	 * MyAdapter, so adding, clearing and swipe removal here show in the list after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();
	/**
	 * Replaced on every getList call; AddItem and delete-all notify whichever adapter is current.
	 */
	private MyAdapter adapter;
	private RadioGroup radioGroup;
	private ImageView back;
	public static final String NAME = "name";
	public static final String PHONE_NUMBER = "phone";
	private Context context;
	
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	private Handler mProgressHandler2;
	/**
	 * Index of the next restored entry. Both import handlers read and advance it, and they also
	 * share iCntContacts as their total.
	 */
	private int mProgress;
	/**
	 * Index of the next row to write during SD export.
	 */
	private int mProgresssd;
	private  int iCntContacts = 0;
	/**
	 * Copy of the white-list restore entries, which mProgressHandler3 walks by index.
	 */
	private ArrayList<Map<String, String>> contactList = new ArrayList<Map<String, String>>();
	private static final int CONTACT_IMPORT = 1;
	private static final int SD_IMPORT = 2;
	// import run by mProgressHandler3: CONTACT_IMPORT, SD_IMPORT, or -1 when idle
	private int type = -1;
	private ImageView more;
	private PopupWidowUtil popup;
	/**
	 * Menu rows returned by the popup: index 0 is backup and index 1 is restore, matched by
	 * identity in onClick.
	 */
	private ArrayList<TextView> menuList;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, so numbers added by the import screens started from
		// showAddDialog appear.
		getList();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "avmblackwhitelist");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antiharassment_blacklist_whitelist);
		
		context = this;
		
		findViewById();
		getList();

		add.setOnClickListener(this);
		deleteAll.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
				
		// Switching between the black and white list rebuilds the adapter from the filter for the
		// newly checked list.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getList();
			}
		});
	}
	
	private void findViewById() {
		list = (ListView)findViewById(R.id.list);
		add = (Button)findViewById(R.id.btn_import);
		deleteAll = (Button)findViewById(R.id.btn_import_all);
		back = (ImageView)findViewById(R.id.im_title_left);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		more = (ImageView)findViewById(R.id.im_title_right);
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "avmblackwhitelist");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void getList() {
		// The filter returns a flat array of alternating name and number, so the loop steps by two
		// and reads each pair; for example {"A","123","B","456"} gives two rows. A null result
		// gives an empty list.
		String[] nums = MASMSFilter.getInstance().msfeGetNumbers(getCheckedRadio());
		numberList.clear();
		for (int i = 0; i < (nums == null ? 0 : nums.length); i++, i++) {
			 Map<String, String> item = new HashMap<String, String>();
             item.put(NAME, nums[i]);
             item.put(PHONE_NUMBER, nums[i + 1]);
             numberList.add(item);
		}
		// A fresh adapter and swipe wrapper are built each time and replace whatever the list
		// showed before.
		adapter = new MyAdapter(numberList);
		SwipeDismissAdapter swipeDismissAdapter = new SwipeDismissAdapter(adapter,
				new MyOnDismissCallback(adapter));
		swipeDismissAdapter.setAbsListView(list);
		list.setAdapter(swipeDismissAdapter);
	}
	
	public void onClick(View v) {
		// Views are matched by identity. The last two branches handle rows of the popup menu,
		// which sends its clicks back here because setListener receives this activity.
		if (v == add) {	
			showAddDialog();
		} else if (v == deleteAll) {
			doDeleteAllItem();
		} else if (v == back) {
			finish();
		} else if (v == more) {
			String[] string = { getResources().getString(R.string.ms_avm_beifen),getResources().getString(R.string.ms_avm_restore)};
			popup = PopupWidowUtil.getInstance();
			menuList = popup.show(more, string, -50);
			popup.setListener(this);
		}else if (v == menuList.get(0)) {
			doExportToSD();
			popup.dismiss();
		} else if (v == menuList.get(1)) {
			// Restore reads the SD source for the list currently shown: 1 means the black list, 0
			// the white list.
			if (getCheckedRadio() == 1){
				doImportBlack();
			}else{
				doImportWhite();
			}
			popup.dismiss();	
		}
	}
	private void doDeleteAllItem() {
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.ms_tip)
		.setMessage(context.getResources().getString(R.string.ms_confirm_delete_all))
		.setPositiveButton(R.string.ms_sure, new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog, int whichButton) {
         			// Counts through the swipe wrapper; an empty list skips the filter call.
         			if (list.getAdapter().getCount() > 0) {
         				MASMSFilter.getInstance().msfeRemoveAllNumber(getCheckedRadio());
         				numberList.clear();
         				adapter.notifyDataSetChanged();
         			}
			}
		}).setNegativeButton(R.string.ms_cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
		        }
		}).create();
		dlg.show();
	}
	
	private void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(context.getResources().getString(R.string.ms_add));
		builder.setItems(R.array.antiharassment_number_list_add, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Positions follow the order of the antiharassment_number_list_add array: manual
				// entry, call log, contacts, SMS box.
				switch(which) {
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
			
			private void doImportFromCallLog() {
				// The to extra tells the import screen which list to fill: white when
				// getCheckedRadio returns 0, black otherwise.
				Intent intent=new Intent();
				intent.putExtra("from", "calllog");
				if (getCheckedRadio() == 0) {
					intent.putExtra("to", "white");
				} else {
					intent.putExtra("to", "black");
				}
				intent.setClass(context, MACallLogBatchImport.class);
				startActivity(intent);
			}
		});
		AlertDialog dlg = builder.create(); 
		dlg.show();
	}

	private void doImportFromContacts() {
		Intent intent=new Intent();
		// Contacts use their own import screen, with from set to contract.
		intent.putExtra("from", "contract");
		if(getCheckedRadio() == 0){
			intent.putExtra("to", "white");
		}else{
			intent.putExtra("to", "black");
		}
		intent.setClass(context, MAContactImportWithIndex.class);
		startActivity(intent);
		
	}
	
	private void doImportFromSmsBox() {
		Intent intent=new Intent();
		// The SMS box reuses the call-log import screen and tells it apart only by the from extra.
		intent.putExtra("from", "smsbox");
		if(getCheckedRadio() == 0){
			intent.putExtra("to", "white");
		} else {
			intent.putExtra("to", "black");
		}
		intent.setClass(context, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
	private void showHandAddDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.antiharassment_addnumberitem, null);
		final EditText txtName = (EditText)textEntryView.findViewById(R.id.numbername_edit);
		final EditText txtPhone = (EditText)textEntryView.findViewById(R.id.numberphone_edit);		
		Dialog dlg = new AlertDialog.Builder(this).setTitle(R.string.ms_add)
			.setView(textEntryView)
		 	.setPositiveButton(R.string.ms_sure, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			String strPhoneNumber = txtPhone.getText().toString();
	    			// Only the number is required; an empty name is stored as it is.
	    			if (strPhoneNumber.length() > 0) {
	    				AddItem(txtName.getText().toString(), txtPhone.getText().toString());
	    				dialog.dismiss();
	    			} else {
	    				Toast.makeText(NumberListActivity.this.context, 
	    						NumberListActivity.this.context.getResources().getString(R.string.antiharassment_dialog_null_numberphone), 
	    						3000).show();
	    			}
	    		}
    		}).setNegativeButton(R.string.ms_cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dialog.dismiss();
    			}
		    }).create();
		
		dlg.show();
	}
	
	private void AddItem(String strName, String strPhone) {
		// Overlong numbers keep only their last MAX_PHONE_NUM_LEN characters; with a limit of 11,
		// a 14-character number loses its first 3.
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);;
		// The black list takes a single name/number pair, the white list an array of pairs.
		if (getCheckedRadio() == 1){
			/**黑名单接口*/
			String[] num = {strName, strPhone};
			MASMSFilter.getInstance().msfeAddBalckNumber(num);
		}else
			/**白名单接口*/{
			String[][] numWhite = {{strName, strPhone}};
			MASMSFilter.getInstance().msfeAddWhiteNumbers(numWhite);
		}

		// The row is added to the shown list directly rather than reloaded from the filter.
		HashMap<String, String> map = new HashMap<String, String>();		
		map.put(NAME, strName);
		map.put(PHONE_NUMBER, strPhone);
		numberList.add(map);
		adapter.notifyDataSetChanged();
	}
	
	private int getCheckedRadio() {
		// Returns 1 when the radio_app_permission button is checked (black list), and 0 for any
		// other selection, including none.
		return radioGroup.getCheckedRadioButtonId() == R.id.radio_app_permission ? 1 : 0;
	}
	
	private void doExportToSD() {
		boolean sdCardExist = Environment.getExternalStorageState().equals
				(android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Toast.makeText
	        (getApplicationContext(), "SDCard is not found!", Toast.LENGTH_LONG)
	        .show();
		} else {
			// The total is fixed when the export starts and is shown as the denominator of the
			// progress text.
			final int j = adapter.getCount();
			final int iCntContactsTmp = j;
			if (j > 0) {
				// Each message writes one row and reposts itself after 25 ms, so the UI thread
				// stays free between rows. When the counter reaches the total, the handler stops
				// the loading view, calls doExport and reloads the list.
				mProgressHandler = new Handler() {
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		                MAF_Loanding_Controls.SetText(mProgresssd+"/"+iCntContactsTmp);
		                if (mProgresssd >= iCntContactsTmp) {
		                	MAF_Loanding_Controls.StopLoanding();
		                	doExport();
		                	getList();
		                } else {
		                	// doExportSDItem always returns true, so the index advances on every
		                	// message.
		                	if(doExportSDItem(mProgresssd)) {
			                	mProgresssd++;
		                	}
		                	mProgressHandler.sendEmptyMessageDelayed(0, 25);
		                }
		            }
		        };

				MAF_Loanding_Controls.StartLoanding(context);
				// The counter is reset before the first message, so a repeat export starts again
				// at row 0.
				mProgresssd = 0;
				mProgressHandler.sendEmptyMessage(0);
			}
		}
	
	}
	
	protected void doExport() {
		try {
			// doExport1 serves the black list and doExport2 the white list; an IOException shows a
			// failure toast instead of the success one.
			if(getCheckedRadio() == 1){
				MASMSFilter.getInstance().doExport1();
			}else{
				MASMSFilter.getInstance().doExport2();
			}
			Toast.makeText(getApplication(), getResources().getString(R.string.ms_avm_beifen_end), Toast.LENGTH_LONG).show();
			
		    } catch (IOException e) {
		    		e.printStackTrace();
		    		Toast.makeText(getApplication(), "Backup failed!", Toast.LENGTH_LONG).show();
		    }
	}
	
	protected boolean doExportSDItem(int i) {
		Map<String, String> Item = numberList.get(i);
		doExportToSDs(Item.get(NAME), Item.get(PHONE_NUMBER));
		return true;
	}
	
	protected void doExportToSDs(String strName, String strPhone) {
		// Numbers are trimmed the same way as in AddItem before being written, so exported numbers
		// match the stored form.
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		if (getCheckedRadio() == 1){
			MASMSFilter.getInstance().insert2SD(strName, strPhone);
		}else
			/**白名单插入文件接口*/{
			MASMSFilter.getInstance().insert2SDwhite(strName, strPhone);
		}
	}
	
	protected void doImportBlack() {
		// Entries use the keys str_name and str_phone; a null or empty list does nothing.
		final List<Map<String, String>> list = MASMSFilter.getInstance().getSDImportBlackList();
		if (list == null || list.size() == 0) {
		} else {
			iCntContacts = list.size();
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getResources().getString(R.string.ms_avm_import_ing));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Uses the same stepping as the export: one entry goes into the black list per
			// message, 25 ms apart, then a completion toast and a reload.
			mProgressHandler2 = new Handler() {
		            public void handleMessage(Message msg) {
		                super.handleMessage(msg);
		                MAF_Loanding_Controls.SetText(mProgress+"/"+iCntContacts);
		            	if (mProgress >= iCntContacts) {
		                	MAF_Loanding_Controls.StopLoanding();
		                	Toast.makeText(NumberListActivity.this.context, NumberListActivity.this.getResources().getString(
		                			R.string.ms_avm_import_end), 3000).show();
		                	getList();
		                } else {
		                	String strName = list.get(mProgress).get("str_name");
							String strNumber = list.get(mProgress).get("str_phone");
		                	doContactItemImport(mProgress,strName,strNumber);
		                	mProgress++;
		                	mProgressHandler2.sendEmptyMessageDelayed(0, 25);
		        		
		                }
		            }
		        };

				if (list.size() >= 0) {
					// Reset before the first message; mProgressHandler3 also uses this counter and
					// iCntContacts.
					mProgress = 0;
					MAF_Loanding_Controls.StartLoanding(context);
					mProgressHandler2.sendEmptyMessage(0);
				}
		}
	}
	
	private void doContactItemImport(int i, String strName, String strNumber) {
		/**黑名单插入接口*/
		String[] num = {strName, strNumber};
		MASMSFilter.getInstance().msfeAddBalckNumber(num);
	}
	protected void doImportWhite() {
		/**读取白名单列表*/
		final List<Map<String, String>> list = MASMSFilter.getInstance().getSDImportWhiteList();
		if (list == null || list.size() == 0) {
		} else {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getResources().getString(
					R.string.ms_avm_import_ing));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The entries are copied into contactList because mProgressHandler3 reads its rows
			// from there.
			contactList.clear();
			/**获得白名单数量*/
			iCntContacts = list.size();

			if (list.size() >= 0) {
				for (int n = 0; n < list.size(); n++)							
					contactList.add(list.get(n));
				
				// type selects the str_name/str_phone branch in mProgressHandler3 and its matching
				// end toast.
				type = SD_IMPORT;
				mProgress = 0;
				MAF_Loanding_Controls.StartLoanding(context);
				mProgressHandler3.sendEmptyMessage(0);
			}
		}
	}
	
	private void doContactItemImport2(int i, String strName, String strNumber) {
		/**进行白名单导入接口*/
		String[][] num = {{strName, strNumber}};
		MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
	}
	
	/**
	 * Runs a white-list import chosen by type. CONTACT_IMPORT rows use the c-name/c-number keys
	 * and the contacts entry point, while SD_IMPORT rows use str_name/str_phone. At the end it
	 * shows a toast that depends on type, resets type to -1 and reloads.
	 */
	private Handler mProgressHandler3 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MAF_Loanding_Controls.SetText(mProgress+"/"+iCntContacts);
            if (mProgress >= iCntContacts) {
            	MAF_Loanding_Controls.StopLoanding();
            	if (type == CONTACT_IMPORT) {
					Toast.makeText(context, getResources().getString(R.string.ms_avm_tongbu_end),
					3000).show();
            	} else if (type == SD_IMPORT) {
            		Toast.makeText(context, getResources().getString(R.string.ms_avm_import_end),
					3000).show();
            	}
            	
            	// With type at -1, a further message would import no row, yet the counter would
            	// still advance.
            	type = -1;
            	getList();
            } else {
            	if (type == CONTACT_IMPORT) {
					doContactItemImport2(mProgress);
				} else if (type == SD_IMPORT) {
					String strName = contactList.get(mProgress).get("str_name");
					String strNumber = contactList.get(mProgress).get("str_phone");
					doContactItemImport2(mProgress, strName, strNumber);
				}
            	mProgress++;
            	mProgressHandler3.sendEmptyMessageDelayed(0, 25);
		
            }
        }
    };
    /**
     * Spaces and dashes are stripped before the number is trimmed to MAX_PHONE_NUM_LEN.
     */
    private void doContactItemImport2(int i) {
		Map<String, String> Item = contactList.get(i);
		String strName = Item.get("c-name");
		String strNumber = Item.get("c-number");
		// For example, "138-1234 5678" becomes "13812345678" before the length check.
		strNumber = strNumber.replace(" ", "");
		strNumber = strNumber.replace("-", "");
		if(strNumber.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strNumber = strNumber.substring(strNumber.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		String[][] num = {{strName, strNumber}};
		MASMSFilter.getInstance().msfeAddWhiteNumbersFromContacts(num);
	}
    
	/**
	 * Swipe dismissal passes positions in descending order, so removing them one at a time keeps
	 * the lower positions still to be removed valid.
	 */
	private class MyOnDismissCallback implements OnDismissCallback {
		private MyAdapter mAdapter;
		 
        public MyOnDismissCallback(MyAdapter adapter) {
        		mAdapter = adapter;
        }
        public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
        	for (int position : reverseSortedPositions) {
        		mAdapter.remove(position);
        	}
        }		
    }
	
	/**
	 * Draws rows from the list it receives, which getList always passes as numberList; remove
	 * edits numberList and the filter directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> date;
		public MyAdapter(ArrayList<Map<String, String>> date) {
			this.date = date;		
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored as the view's tag, which avoids repeated
			// findViewById lookups.
			if(convertView == null){
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.antiharassment_number_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.area = (TextView)convertView.findViewById(R.id.area_tv);
				holder.name = (TextView)convertView.findViewById(R.id.per_name_tv);
				holder.num = (TextView)convertView.findViewById(R.id.state_tv);

				holder.img = (ImageView)convertView.findViewById(R.id.img_type);

				convertView.setTag(holder);

			}else{
				holder = (ViewHolder) convertView.getTag();

			}

			holder.name.setText(date.get(position).get(NAME));
			holder.num.setText(date.get(position).get(PHONE_NUMBER));
			holder.area.setVisibility(View.GONE);
			// The icon follows the list currently chosen by the radio group, not anything stored
			// in the row.
			if (getCheckedRadio() == 1){
				holder.img.setImageResource(R.drawable.antiharassment_black);
			} else {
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
		
		public void remove(int position) {
			// Out-of-range positions leave the data untouched but still refresh the list. The
			// number is trimmed as in AddItem so it matches the stored form when removed from the
			// filter.
			if (position < numberList.size()) {
				String strPhone = numberList.get(position).get(PHONE_NUMBER);
				String strName = numberList.get(position).get(NAME);
				numberList.remove(position);
				if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
					strPhone = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
				String[] num = {strName, strPhone};
				MASMSFilter.getInstance().msfeRemoveNumber(getCheckedRadio(), num);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Holds the child views of one row and is attached to the row view as its tag.
	 */
	static class ViewHolder {
		TextView area;
		ImageView img;
		TextView name;
		TextView num;
		
	}
}
