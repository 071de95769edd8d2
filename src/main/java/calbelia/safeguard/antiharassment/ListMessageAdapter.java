/*
 * Binds a list of CalbeLiaSMSItem records to rows that show SIM type, sender, a one-line body and
 * time, and wires each row's buttons to actions on that message. The delete and white-list actions
 * open a Dialog built on the Activity given to the constructor. Their widgets sit in instance
 * fields that each click overwrites, so the listeners act on the dialog built last. Deleting and
 * the third popup entry both update the database through AntiharassmentDbHelper first, then remove
 * the item from the shared list and call notifyDataSetChanged. Reply, dial and forward start
 * system activities with FLAG_ACTIVITY_NEW_TASK.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.util.ArrayList;
import java.util.List;

import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.PopupWidowUtil;
import calbelia.safeguard.common.StringUtils;

public class ListMessageAdapter extends BaseAdapter {

	/**
	 * Backing list, kept by reference: getItems returns this same object, and removals made here
	 * change the caller's list.
	 */
	private List<CalbeLiaSMSItem> list = null;
	private Context context;

	private static final int TOOLBAR_HEIGHT = 48;
	private View view_whrite, view;
	private Button permit_button;
	private Button cancel_button;
	private Dialog dialog_whrite;
	private EditText et_whrite;
	private Button cancel;
	private Button sure;
	private Dialog dialogDelete;
	private Activity activity;
	private Resources res;

	/**
	 * Sets only the context; list, activity and res stay null, so getCount, getView and the
	 * dialogs depend on the three-argument constructor.
	 */
	public ListMessageAdapter(Context context) {
		super();
        this.context = context;
	}

	public ListMessageAdapter(Context context, List<CalbeLiaSMSItem> list,
			Activity activity) {
		this(context);
		
		this.list = list;
		this.activity = activity;
		res = context.getResources();
	}
	
	public List<CalbeLiaSMSItem> getItems() {
		return list;
	}

	/**
	 * Empties the shared list without calling notifyDataSetChanged, so the caller has to refresh
	 * the view.
	 */
	public void deleteAllItems() {
		list.clear();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are positions, so they shift when a row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Cached child views, stored as the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder
	{
		ImageView smsTypeIv;
		TextView timeTv;
		TextView smsNumTv;
		TextView smsContentTv;
		Button deleteBtn;
		Button callBtn;
		Button whiteBtn;
		Button moreBtn;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final CalbeLiaSMSItem smsItem = list.get(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
						
			convertView = LayoutInflater.from(context).inflate(
					R.layout.antiharassment_list_item_message, null);
			viewHolder.smsTypeIv = (ImageView)convertView.findViewById(R.id.img_type); 
			viewHolder.timeTv = (TextView)convertView.findViewById(R.id.state_tv);
			viewHolder.smsNumTv = (TextView)convertView.findViewById(R.id.per_name_tv);
			viewHolder.smsContentTv = (TextView)convertView.findViewById(R.id.per_number_tv);
			viewHolder.deleteBtn = (Button)convertView.findViewById(R.id.allow_btn);
			viewHolder.callBtn = (Button)convertView.findViewById(R.id.call);
			viewHolder.whiteBtn = (Button)convertView.findViewById(R.id.white);
			viewHolder.moreBtn = (Button)convertView.findViewById(R.id.more);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		View toolbar = (View) convertView.findViewById(R.id.back);
		
		// Hide the toolbar below the row by pulling it up by its own height
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
		params.bottomMargin = -DensityHelper.dp2px(context, TOOLBAR_HEIGHT);
		// This is reset on every bind, so a recycled row never shows a toolbar left open by the
		// item it held before.
		toolbar.setVisibility(View.GONE);
		
		// A phone type equal to the ms_g_card string, ignoring case, gets the GSM icon; any other
		// value gets the CDMA icon.
		if (smsItem.getPhoneType().equalsIgnoreCase(context.getResources().getString(R.string.ms_g_card))) {			
			viewHolder.smsTypeIv.setImageResource(R.drawable.sim_gsm);
		}
		else {
			viewHolder.smsTypeIv.setImageResource(R.drawable.sim_cdma);
		}
		
		viewHolder.smsNumTv.setText(smsItem.getFrom());		
		viewHolder.smsContentTv.setText(smsItem.getBody());
		viewHolder.smsContentTv.setSingleLine(true);

		// The item's date goes through Long.valueOf and is shown as month-day and 24-hour time
		// with seconds.
		viewHolder.timeTv.setText(StringUtils.getSimpleTime(Long.valueOf(smsItem.getDate()), "MM-dd HH:mm:ss"));
		
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doDeleteItems(smsItem, position);
			}
		});
		
		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the messaging app with the sender in the address extra.
				// FLAG_ACTIVITY_NEW_TASK is added because context may not be an Activity, and
				// Android requires that flag when an activity is started from outside one.
				Intent intent = new Intent(Intent.ACTION_VIEW, null);  
	            String smsNum = smsItem.getFrom();  
	            intent.putExtra("address", smsNum);  
	            intent.setType("vnd.android-dir/mms-sms");  
	            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
	            context.startActivity(intent);
			}
		});
		
		viewHolder.whiteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only et_whrite in the dialog decides the stored number; txtName, from this
				// separately inflated layout, supplies the name.
				View view_ll = LayoutInflater.from(context).inflate(R.layout.antiharassment_addnumberitem, null);
				final EditText txtName = (EditText)view_ll.findViewById(R.id.numbername_edit);
				final EditText txtPhone = (EditText)view_ll.findViewById(R.id.numberphone_edit);
				txtPhone.setText( smsItem.getFrom());
				
				// Rebuilt on every click and stored in fields, so the nested cancel and add
				// listeners act on this newest dialog.
				dialog_whrite = new Dialog(activity, R.style.dialog);
				view_whrite = LayoutInflater.from(activity).inflate(R.layout.antiharassment_whrite_list_add_dialog, null);
				
				dialog_whrite.setContentView(view_whrite);
				cancel_button = (Button)view_whrite.findViewById(R.id.cancelButton);
				permit_button = (Button)view_whrite.findViewById(R.id.addButton);
				et_whrite = (EditText)view_whrite.findViewById(R.id.editView_num);
				et_whrite.setText(smsItem.getFrom());
				
				cancel_button.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialog_whrite.dismiss();
					}
				});
				
				permit_button.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						String phoneName = txtName.getText().toString();
						// The stored number is the text in the dialog's number field, which must be
						// non-empty.
						String phoneNum = et_whrite.getText().toString();
						if (phoneNum.length() > 0) {
							dialog_whrite.dismiss();
							
							int maxLen = MASMSFilter.MAX_PHONE_NUM_LEN;
							int strLen = phoneNum.length();
							
							// Keep only the trailing digits the filter can store
							if(strLen > maxLen){
								// For example, with a limit of 11, a 14-character entry goes
								// through substring(3), which drops its first three characters.
								phoneNum = phoneNum.substring(strLen - maxLen);
							}
							
							// Passed as a one-row array holding a name and number pair.
							String[] []num={{phoneName,phoneNum}};
							MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
							Toast.makeText(context, context.getResources().getString(R.string.ms_avm_had_whitelist), 3000).show();
						}else {
							Toast.makeText(context, context.getResources().getString(R.string.ms_avm_num_cannotnull), 3000).show();
							dialog_whrite.dismiss();
						}
					}
				});
				
				dialog_whrite.show();
			}
		});
		
		final Button moreButton = viewHolder.moreBtn;
		viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String hujiao = res.getString(R.string.ms_avm_dail);
				String zhuanfa = res.getString(R.string.ms_avm_dail_toother);
				String toreceive = res.getString(R.string.ms_avm_toreceive);
				// The popup is anchored on this row's more button and shows three labels taken
				// from string resources.
				final ArrayList<TextView> menuList = PopupWidowUtil.getInstance().showMore(moreButton,new String[]{hujiao,zhuanfa,toreceive});
				PopupWidowUtil.getInstance().setListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					  // Entries are matched by identity against the returned list. Entry 0 opens
					  // the dialer with the sender, entry 1 opens messaging with the body
					  // prefilled, and entry 2 restores the message. The popup is dismissed after
					  // any of these clicks.
					  if (v == menuList.get(0)) {						
						String phoneNumber = smsItem.getFrom(); 
						Uri imageUri = Uri.parse("tel:" + phoneNumber);  
						Intent i_dail = new Intent(Intent.ACTION_DIAL, imageUri);
						if ((i_dail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
							i_dail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(i_dail);
				    	}
					  else if (v == menuList.get(1)) {						
						Intent smsIntent = new Intent(Intent.ACTION_VIEW, null);  
			            String messageBody = smsItem.getBody();  
			            smsIntent.putExtra("sms_body", messageBody);  
			            smsIntent.setType("vnd.android-dir/mms-sms");  
			            if ((smsIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			            	smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
			            context.startActivity(smsIntent); 
					  }
					  else if (v == menuList.get(2)) {
                         List<CalbeLiaSMSItem> smsEntitys =  new ArrayList<CalbeLiaSMSItem>();
 						 smsEntitys.add(smsItem);
 						 // recoverSpamSMS2System gets the message before deleteSpecSMS removes it
 						 // from the store, and only after both does the row leave the list.
 						 AntiharassmentDbHelper.getInstance().recoverSpamSMS2System(smsEntitys);
 						 AntiharassmentDbHelper.getInstance().deleteSpecSMS(smsEntitys);
 						 list.remove(position);
 						 notifyDataSetChanged();
 						 Toast.makeText(context, res.getString(R.string.ms_avm_had_toreceive), 3000).show();
					  }
					  PopupWidowUtil.getInstance().dismiss();
					}
				});
			}
		});
		
		return convertView;
	}

	/**
	 * Asks for confirmation before deleting. Cancel only dismisses the dialog. Confirm deletes the
	 * one-element list from the database, removes the item at position from the backing list,
	 * refreshes the view, then dismisses.
	 */
	private void doDeleteItems(final CalbeLiaSMSItem smsItem, final int position) {
		final List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		smsEntitys.add(smsItem);
		
		dialogDelete = new Dialog(activity, R.style.dialog);
		view = LayoutInflater.from(activity).inflate(R.layout.antiharassment_delete_dialog, null);
		
		dialogDelete.setContentView(view);
		cancel = (Button) view.findViewById(R.id.cancelButton);
		sure = (Button) view.findViewById(R.id.permitButton);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogDelete.dismiss();
			}
		});
				
		sure.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				AntiharassmentDbHelper.getInstance().deleteSpecSMS(smsEntitys);
				list.remove(position);
				notifyDataSetChanged();
					
				dialogDelete.dismiss();
			}
		});
		
		dialogDelete.show();
	}	
}
