/*
 * Binds a list of CalbeLiaInCallItem records to rows that show SIM type, time, caller number and
 * the number's area, and wires each row's buttons to actions on that call. The area text is looked
 * up through MATelephoneAreaDBHelper on every bind. Delete opens a confirmation dialog that
 * removes the call through AntiharassmentDbHelper and then from the shared list. The white-list
 * button opens a dialog that sends a name and number to MASMSFilter. Dialog widgets live in
 * instance fields that each click overwrites, so the listeners act on the dialog built last.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import calbelia.safeguard.common.StringUtils;

public class ListPhoneAdapter extends BaseAdapter {

	
	private View toolbar;
	private Context context;
	/**
	 * The caller's list, kept by reference: getItems returns it, and confirmed deletes remove from
	 * it.
	 */
	private List<CalbeLiaInCallItem> spamSMSLst = null;
	private Activity activity;

	/**
	 * Toolbar height in dp; its negative, converted by DensityHelper.dp2px, becomes the toolbar's
	 * bottom margin.
	 */
	private static final int TOOLBAR_HEIGHT = 50;
    private View view_whrite, view;
    private Button permit_button;
    private Button cancel_button;

    private Dialog dialog_whrite;
    private EditText et_whrite;
    
    private Button cancel;
    private Button sure;
    private Dialog dialogDelete;

	public ListPhoneAdapter(Context context, List<CalbeLiaInCallItem> spamSMSLst,
			Activity activity) {
		super();
		this.context = context;
		this.spamSMSLst = spamSMSLst;
		this.activity = activity;
	}

	
	public int getCount() {
		return spamSMSLst.size();
	}

	public Object getItem(int position) {
		return spamSMSLst.get(position);
	}

	/**
	 * Ids are positions and shift after a removal.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Child views cached on the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		 ImageView phoneTypeIv;
		 TextView timeTv;
		 TextView phoneNumTv;
		 TextView phoneAreaTv;
		 Button deleteBtn;
		 Button callBtn;
		 Button whiteBtn;
		 Button moreBtn;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final CalbeLiaInCallItem phoneItem = spamSMSLst.get(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {	
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.antiharassment_list_item_phone,	null);
			viewHolder.phoneTypeIv = (ImageView) convertView.findViewById(R.id.img_type); 
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.state_tv);
			viewHolder.phoneNumTv = (TextView) convertView.findViewById(R.id.per_name_tv);
			viewHolder.phoneAreaTv = (TextView) convertView.findViewById(R.id.per_number_tv);
			viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.allow_btn);
			viewHolder.callBtn = (Button) convertView.findViewById(R.id.ask_btn);
			viewHolder.whiteBtn = (Button) convertView.findViewById(R.id.white_btn);
			viewHolder.moreBtn = (Button) convertView.findViewById(R.id.more_btn);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// This field is reassigned on each bind, so it points only at the row bound last.
		this.toolbar = (View) convertView.findViewById(R.id.back);
		
		// Hide the toolbar below the row by pulling it up by its own height
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.toolbar.getLayoutParams();
		params.bottomMargin = -DensityHelper.dp2px(context, TOOLBAR_HEIGHT);
		// Reset on every bind, so a recycled row does not keep another item's toolbar open.
		toolbar.setVisibility(View.GONE);
		
		// A match with ms_g_card, ignoring case, picks the GSM icon; anything else shows the CDMA
		// icon.
		if (phoneItem.getPhoneType().equalsIgnoreCase(context.getResources().getString(R.string.ms_g_card))) {			
			viewHolder.phoneTypeIv.setImageResource(R.drawable.sim_gsm);
		}else {
			viewHolder.phoneTypeIv.setImageResource(R.drawable.sim_cdma);
		}
		
		viewHolder.timeTv.setText(StringUtils.getSimpleTime(Long.valueOf(phoneItem.getDate()),"MM-dd HH:mm:ss"));		
		viewHolder.phoneNumTv.setText(phoneItem.getAddress());
		
		// The area lookup runs on each bind, recycled rows included, keyed by the caller's number.
		String area = MATelephoneAreaDBHelper.getDBHelper(context).getMobilephoneArea(phoneItem.getAddress());
		viewHolder.phoneAreaTv.setText(area);
		
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			// Rebuilt on each click as a one-element list holding this row's call, which is the
			// form doDeleteItems takes.
			private List<CalbeLiaInCallItem> incallEntitys;
			
			@Override
			public void onClick(View v) {	
				incallEntitys = new ArrayList<CalbeLiaInCallItem>();
				incallEntitys.add(phoneItem);			
				doDeleteItems(incallEntitys, position);
			}
		});
		
		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNumber = phoneItem.getAddress();  
				Uri imageUri = Uri.parse("tel:" + phoneNumber);  
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
				Intent i_dail = new Intent(Intent.ACTION_DIAL, imageUri);
				if ((i_dail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					i_dail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i_dail);
			}
		});
		
		viewHolder.whiteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view_ll = LayoutInflater.from(context).inflate(R.layout.antiharassment_addnumberitem, null);
				final EditText txtName = (EditText) view_ll.findViewById(R.id.numbername_edit);
				final EditText txtPhone = (EditText) view_ll.findViewById(R.id.numberphone_edit);
				txtPhone.setText( phoneItem.getAddress());
				
				dialog_whrite = new Dialog(activity, R.style.dialog);
				view_whrite = LayoutInflater.from(activity).inflate(R.layout.antiharassment_whrite_list_add_dialog, null);
				
				dialog_whrite.setContentView(view_whrite);
				cancel_button = (Button)view_whrite.findViewById(R.id.cancelButton);
				permit_button = (Button)view_whrite.findViewById(R.id.addButton);
				et_whrite = (EditText)view_whrite.findViewById(R.id.editView_num);
				et_whrite.setText(phoneItem.getAddress());
				
				cancel_button.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialog_whrite.dismiss();
					}
				});
				
				permit_button.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// The number saved comes from et_whrite in the dialog; txtName, from the
						// separately inflated layout, gives the name.
						String phoneName = txtName.getText().toString();
						// The saved number is the text in the dialog's number field, which must be
						// non-empty.
						String phoneNum = et_whrite.getText().toString();
						if (phoneNum.length() > 0) {
							dialog_whrite.dismiss();
							
							int maxLen = MASMSFilter.MAX_PHONE_NUM_LEN;
							int strLen = phoneNum.length();
						
							// Keep only the trailing digits the filter can store
							if(strLen > maxLen){
								// With a limit of 11, a 14-character entry keeps characters 3
								// through 13, its last 11.
								phoneNum = phoneNum.substring(strLen - maxLen);
							}
							
							// Sent as a single name-and-number pair.
							String[] [] num={{phoneName,phoneNum}};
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
		
		return convertView;
	}
	
	/**
	 * Confirm deletes the calls through deleteSpecIncall, then removes the item at position from
	 * the backing list and refreshes the view before dismissing. Cancel only dismisses.
	 */
	private void doDeleteItems(final List<CalbeLiaInCallItem> incallEntitys, final int position) {
		dialogDelete = new Dialog(activity, R.style.dialog);
		view = LayoutInflater.from(activity).inflate(R.layout.antiharassment_delete_dialog, null);
		
		dialogDelete.setContentView(view);
		cancel = (Button)view.findViewById(R.id.cancelButton);
		sure = (Button)view.findViewById(R.id.permitButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogDelete.dismiss();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				AntiharassmentDbHelper.getInstance().deleteSpecIncall(incallEntitys);
				spamSMSLst.remove(position);				
				notifyDataSetChanged();
				
				dialogDelete.dismiss();
			}
		}); 
		
		dialogDelete.show();
	}
	
	public List<CalbeLiaInCallItem> getItems() {
		return spamSMSLst;
	}

	/**
	 * Clears the shared list without notifying observers, so the caller refreshes the view.
	 */
	public void deleteAllItems() {
		spamSMSLst.clear();
	}
}
