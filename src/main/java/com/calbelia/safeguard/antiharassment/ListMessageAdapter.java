/*
 * Shows a list of intercepted SMS messages. Each row has a SIM-type icon, the sender, a one-line
 * body and a timestamp, with delete, reply, whitelist and more-actions buttons. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag, and rebinds every listener to the
 * current item and position on each call. Deleting and restoring go through
 * AntiharassmentDbHelper, then remove the entry from the held list and call notifyDataSetChanged
 * so the list view redraws. The list from the three-argument constructor is kept as the same
 * object, so getItems and deleteAllItems act on the caller's list.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.PopupWidowUtil;
import com.calbelia.safeguard.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ListMessageAdapter extends BaseAdapter {

	/**
	 * Backing data for the rows; getView positions index straight into it, so a removal shifts
	 * every later row down by one.
	 */
	private List<CalbeLiaSMSItem> list = null;

	private Context context;
	private Activity activity;
	/**
	 * Set only by the three-argument constructor; dialog and toast strings are read through it.
	 */
	private Resources res;

	/**
	 * Leaves list, activity and res null, so getCount, getView and the button handlers need the
	 * three-argument constructor.
	 */
	public ListMessageAdapter(Context context) {
		this.context = context;
	}

	public ListMessageAdapter(Context context, List<CalbeLiaSMSItem> list, Activity activity) {
		this(context);
		this.list = list;
		this.activity = activity;
		res = context.getResources();
	}

	public List<CalbeLiaSMSItem> getItems() {
		return list;
	}

	/**
	 * Empties only the in-memory list, with no database call and no notifyDataSetChanged, so the
	 * caller must refresh the view.
	 */
	public void deleteAllItems() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever an earlier row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CalbeLiaSMSItem item = list.get(position);
		// Child views are looked up once per new row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.antiharassment_list_item_message, null);
			viewHolder.smsTypeIv = (ImageView) convertView.findViewById(R.id.img_type);
			viewHolder.timeTv = (TextView) convertView.findViewById(R.id.state_tv);
			viewHolder.smsNumTv = (TextView) convertView.findViewById(R.id.per_name_tv);
			viewHolder.smsContentTv = (TextView) convertView.findViewById(R.id.per_number_tv);

			viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.allow_btn);
			viewHolder.callBtn = (Button) convertView.findViewById(R.id.call);
			viewHolder.whiteBtn = (Button) convertView.findViewById(R.id.white);
			viewHolder.moreBtn = (Button) convertView.findViewById(R.id.more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind so a recycled row always starts collapsed: hidden, with a negative
		// bottom margin of TOOLBAR_HEIGHT dp.
		View toolbar = convertView.findViewById(R.id.back);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
		layoutParams.bottomMargin = -DensityHelper.dp2px(context, TOOLBAR_HEIGHT);
		toolbar.setVisibility(View.GONE);

		// The type is compared without case against the ms_g_card string; any other value, even an
		// empty one, gets the CDMA icon.
		if (item.getPhoneType().equalsIgnoreCase(context.getResources().getString(R.string.ms_g_card)))
			viewHolder.smsTypeIv.setImageResource(R.drawable.sim_gsm);
		else
			viewHolder.smsTypeIv.setImageResource(R.drawable.sim_cdma);
		viewHolder.smsNumTv.setText(item.getFrom());
		viewHolder.smsContentTv.setText(item.getBody());
		viewHolder.smsContentTv.setSingleLine(true);
		// The date is read as epoch milliseconds and shown as month-day and time, without the
		// year.
		viewHolder.timeTv.setText(StringUtils.getSimpleTime(Long.valueOf(item.getDate()).longValue(), "MM-dd HH:mm:ss"));

		// Every bind assigns new listeners because a recycled row may now show another item; each
		// closure captures this bind's item and position.
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doDeleteItems(item, position);
			}
		});

		viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A view intent with the mms-sms type and an "address" extra opens a message
				// composer addressed to the sender.
				Intent intent = new Intent(Intent.ACTION_VIEW, null);
				String address = item.getFrom();
				intent.putExtra("address", address);
				intent.setType("vnd.android-dir/mms-sms");
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK, so the flag is added before startActivity.
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);

			}

		});

		viewHolder.whiteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater factory = LayoutInflater.from(context);
				final View textEntryView = factory.inflate(R.layout.antiharassment_addnumberitem, null);
				final EditText txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);
				final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
				txtPhone.setText(item.getFrom());

				// The dialog is built on the activity rather than the context because an
				// AlertDialog needs an activity window.
				Dialog dlg = new AlertDialog.Builder(activity).setTitle(R.string.ms_add).setView(textEntryView)
						.setPositiveButton(R.string.ms_sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String phoneName = txtName.getText().toString();
								String phoneNum = txtPhone.getText().toString();
								// The edited number must be non-empty; it is the number saved.
								if (txtPhone.getText().length() > 0) {
									dialog.dismiss();
									// Over-long numbers keep only their last MAX_PHONE_NUM_LEN
									// characters; if the limit were 11, a 14-character number
									// would be cut by substring(3) to its last 11.
									if (phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
										phoneNum = phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN);

									// One row of {name, number} is the shape msfeAddWhiteNumbers
									// is given.
									String[][] num = { { phoneName, phoneNum } };
									MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
									Toast.makeText(context, res.getString(R.string.ms_avm_had_whitelist), 3000).show();

								} else {
									Toast.makeText(context, res.getString(R.string.ms_avm_num_cannotnull), 3000).show();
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

		// A final copy of the button lets the inner listener anchor the popup to this row's more
		// button.
		final Button anchor = viewHolder.moreBtn;
		viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String hujiao = res.getString(R.string.ms_avm_dail);
				String zhuanfa = res.getString(R.string.ms_avm_dail_toother);
				String toreceive = res.getString(R.string.ms_avm_toreceive);
				// The returned TextViews follow the order of the labels, and the listener matches
				// the clicked view by identity: index 0 dials, 1 forwards, 2 restores.
				final ArrayList<TextView> menuList = PopupWidowUtil.getInstance().showMore(anchor, new String[] { hujiao, zhuanfa, toreceive });
				PopupWidowUtil.getInstance().setListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (view == menuList.get(0)) {
							String phoneNumber = item.getFrom();
							Uri uri = Uri.parse("tel:" + phoneNumber);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							if ((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(it);

						} else if (view == menuList.get(1)) {
							// Forwarding opens a composer prefilled with the body and no
							// recipient.
							Intent intent = new Intent(Intent.ACTION_VIEW, null);
							String body = item.getBody();
							intent.putExtra("sms_body", body);
							intent.setType("vnd.android-dir/mms-sms");
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(intent);
						} else if (view == menuList.get(2)) {
							// Restoring copies the message back to the system SMS store before
							// deleting it from the spam store, then drops the row and redraws.
							List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
							smsEntitys.add(item);
							AntiharassmentDbHelper.getInstance().recoverSpamSMS2System(smsEntitys);
							AntiharassmentDbHelper.getInstance().deleteSpecSMS(smsEntitys);
							list.remove(position);
							ListMessageAdapter.this.notifyDataSetChanged();
							Toast.makeText(context, res.getString(R.string.ms_avm_had_toreceive), 3000).show();
						}
						// The popup closes after any click that reaches this listener, whichever
						// entry it was.
						PopupWidowUtil.getInstance().dismiss();
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * The database delete and the list removal run only on the positive button; the empty negative
	 * handler leaves both unchanged while the dialog closes.
	 */
	private void doDeleteItems(final CalbeLiaSMSItem item, final int position) {
		final List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		smsEntitys.add(item);
		AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(res.getString(R.string.ms_tip)).setMessage(res.getString(R.string.ms_delete))
				.setPositiveButton(res.getString(R.string.ms_sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AntiharassmentDbHelper.getInstance().deleteSpecSMS(smsEntitys);
						list.remove(position);
						notifyDataSetChanged();
					}
				}).setNegativeButton(res.getString(R.string.ms_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dlg.show();
	}

	/**
	 * Holds a row's child views so getView can rebind them without searching the view tree again.
	 */
	class ViewHolder {
		ImageView smsTypeIv;
		TextView smsContentTv;
		TextView timeTv;
		TextView smsNumTv;
		Button deleteBtn;
		Button callBtn;
		Button whiteBtn;
		Button moreBtn;
	}

	/**
	 * Height in dp of the hidden per-row toolbar, used to set its negative bottom margin.
	 */
	private static final int TOOLBAR_HEIGHT = 48;
}
