/*
 * Shows a list of intercepted incoming calls. Each row has a SIM-type icon, a timestamp, the
 * caller's number and that number's area from MATelephoneAreaDBHelper, with delete, dial and
 * whitelist buttons. Rows are recycled through a ViewHolder in the view tag, and every getView
 * rebinds the listeners to the current item and position. Deleting asks for confirmation, removes
 * the call through AntiharassmentDbHelper, then removes it from the held list and calls
 * notifyDataSetChanged. The list passed in is kept as the same object, so getItems and
 * deleteAllItems act on the caller's list.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListPhoneAdapter extends BaseAdapter {
	/**
	 * Backing call records; a row's position indexes straight into this list.
	 */
	private List<CalbeLiaInCallItem> spamSMSLst;
	private Context context;
	private Activity activity;
	/**
	 * Overwritten on every getView call, so it only ever holds the toolbar of the row bound most
	 * recently.
	 */
	private View toolbar;

	public ListPhoneAdapter(Context context, List<CalbeLiaInCallItem> spamSMSLst, Activity act) {
		this.context = context;
		this.spamSMSLst = spamSMSLst;
		this.activity = act;
	}

	@Override
	public int getCount() {
		return spamSMSLst.size();
	}

	@Override
	public Object getItem(int position) {
		return spamSMSLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CalbeLiaInCallItem item = spamSMSLst.get(position);
		// A new row is inflated and its views are looked up once, then kept in the tag for later
		// recycling.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.antiharassment_list_item_phone, null);
			viewHolder.phoneTypeIv = (ImageView) v.findViewById(R.id.img_type);
			viewHolder.timeTv = (TextView) v.findViewById(R.id.state_tv);
			viewHolder.phoneNumTv = (TextView) v.findViewById(R.id.per_name_tv);
			viewHolder.phoneAreaTv = (TextView) v.findViewById(R.id.per_number_tv);

			viewHolder.deleteBtn = (Button) v.findViewById(R.id.allow_btn);
			viewHolder.callBtn = (Button) v.findViewById(R.id.ask_btn);
			viewHolder.whiteBtn = (Button) v.findViewById(R.id.white_btn);
			viewHolder.moreBtn=(Button) v.findViewById(R.id.more_btn);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// The toolbar is reset to hidden, with a negative bottom margin of TOOLBAR_HEIGHT dp, on
		// every bind so recycled rows start collapsed.
		toolbar = v.findViewById(R.id.back);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
		layoutParams.bottomMargin = -DensityHelper.dp2px(context, TOOLBAR_HEIGHT);
		toolbar.setVisibility(View.GONE);

		// Only a case-insensitive match with the ms_g_card string shows the GSM icon; any other
		// type shows CDMA.
		if (item.getPhoneType().equalsIgnoreCase(context.getResources().getString(R.string.ms_g_card))) {
			viewHolder.phoneTypeIv.setImageResource(R.drawable.sim_gsm);
		} else {
			viewHolder.phoneTypeIv.setImageResource(R.drawable.sim_cdma);
		}
		viewHolder.timeTv.setText(StringUtils.getSimpleTime(Long.valueOf(item.getDate()).longValue(), "MM-dd HH:mm:ss"));
		viewHolder.phoneNumTv.setText(item.getAddress());
		// The area text is fetched again on every bind, recycled rows included, from the caller's
		// number.
		viewHolder.phoneAreaTv.setText(MATelephoneAreaDBHelper.getDBHelper(context).getMobilephoneArea(item.getAddress()));

		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			List<CalbeLiaInCallItem> incallEntitys;

			@Override
			public void onClick(View view) {
				// A fresh one-element list is built per click because deleteSpecIncall takes a
				// list of records.
				incallEntitys = new ArrayList<CalbeLiaInCallItem>();
				incallEntitys.add(item);
				doDeleteItems(incallEntitys, position);
			}
		});

		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				String phoneNumber = item.getAddress();
				Uri uri = Uri.parse("tel:" + phoneNumber);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				// NEW_TASK is needed when starting an activity from a context that may not be an
				// Activity.
				if ((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(it);
			}

		});

		viewHolder.whiteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LayoutInflater factory = LayoutInflater.from(context);
				final View textEntryView = factory.inflate(R.layout.antiharassment_addnumberitem, null);
				final EditText txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);
				final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
				// The field is prefilled with the caller's number, and the user may edit it before
				// saving.
				txtPhone.setText(item.getAddress());

				Dialog dlg = new AlertDialog.Builder(activity).setTitle(R.string.ms_add).setView(textEntryView).setPositiveButton(R.string.ms_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String phoneName = txtName.getText().toString();
						String phoneNum = txtPhone.getText().toString();
						// The edited number must be non-empty; it is whitelisted trimmed to its
						// last MAX_PHONE_NUM_LEN characters.
						if (txtPhone.getText().length() > 0) {
							dialog.dismiss();
							if (phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
								phoneNum = phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN);

							// A single {name, number} row is the shape msfeAddWhiteNumbers takes.
							String[][] num = { { phoneName, phoneNum } };
							MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
							Toast.makeText(context, context.getResources().getString(R.string.ms_avm_had_whitelist), 3000).show();

						} else {
							Toast.makeText(context, context.getResources().getString(R.string.ms_avm_num_cannotnull), 3000).show();
						}

					}
				}).setNegativeButton(R.string.ms_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
				dlg.show();
			}

		});

		return v;
	}

	/**
	 * The database delete and the list removal happen only when the user confirms; cancelling
	 * leaves both untouched.
	 */
	private void doDeleteItems(final List<CalbeLiaInCallItem> incallEntitys, final int position) {
		AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(context.getResources().getString(R.string.ms_avm_warn)).setMessage(context.getResources().getString(R.string.ms_avm_sure_delete))
				.setPositiveButton(R.string.ms_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AntiharassmentDbHelper.getInstance().deleteSpecIncall(incallEntitys);
						spamSMSLst.remove(position);
						notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.ms_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dlg.show();
	}

	public List<CalbeLiaInCallItem> getItems() {
		return spamSMSLst;
	}

	/**
	 * Only the in-memory list is emptied, with no database call and no view refresh, so the caller
	 * must call notifyDataSetChanged.
	 */
	public void deleteAllItems() {
		spamSMSLst.clear();
	}

	/**
	 * Caches a row's child views so rebinding avoids findViewById.
	 */
	class ViewHolder {
		ImageView phoneTypeIv;
		TextView timeTv;
		TextView phoneNumTv;
		TextView phoneAreaTv;
		Button deleteBtn;
		Button callBtn;
		Button whiteBtn;
		Button moreBtn;
	}
	/**
	 * Height in dp of the collapsed per-row toolbar: 50 here against 48 in the message list.
	 */
	private static final int TOOLBAR_HEIGHT=50;
}
