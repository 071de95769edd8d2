/*
 * Shows either blocked text messages or blocked incoming calls in one list, switched by a radio
 * group, with a label for the current blocking rule, a button that picks that rule and a button
 * that deletes every listed entry. setList rebuilds the list adapter from AntiharassmentDbHelper
 * for the checked tab, toggles the empty-state text and clears the matching notification count,
 * while setBlockRole refreshes the rule label from stored preference indices. The radio group
 * lives in a static field shared with the static Handler and setCheckedRadio, so a tab can be
 * chosen without a fragment instance: a background thread polls until onCreateView has set the
 * field, then posts the id to the handler. An overflow popup routes its three entries to separate
 * activities.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.AnimHelper;
import com.calbelia.safeguard.common.BaseFragment;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.common.PopupWidowUtil;
import com.calbelia.safeguard.speedup.SpUPDBHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AntiharassmentFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Static so that setCheckedRadio can wait on it and check it without an instance. It is null
	 * until onCreateView runs findViewByIds, and again once the view holding it is destroyed.
	 */
	private static RadioGroup mRadioGroup;
	private RadioButton phone_radio, message_radio;
	private static final String TAG = AntiharassmentFragment.class
			.getSimpleName();
	/**
	 * Resources, adapters, analytics calls in the popup and activity starts all use this context
	 * rather than the hosting activity; it is read once when the fragment object is built.
	 */
	private Context context = MASafeGuard.getInstance();
	private Button  report_btn, deleteAll_btn;
	private TextView blockRole_tv;
	private ListView list;
	/**
	 * Indexed by AntiharassmentPreferences.getIncallBlockRoleTemp(); the rule dialog is built from
	 * the same array resource, so a chosen position maps straight to the entry shown here.
	 */
	private String[] phoneRole;
	private String[] smsRole;
	private View view;
	private Resources res;
	private TextView emptyTv;
	/**
	 * Each message carries a radio button id boxed in obj; it is dropped when no view currently
	 * owns the group.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int id = (Integer) msg.obj;
			if (mRadioGroup != null) {
				// check() fires the group's change listener, which calls setList, so the list
				// reloads for the new tab.
				mRadioGroup.check(id);
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		setBlockRole();
		// Refreshes the label and list each time the fragment returns, so rule or database changes
		// made in the activities opened from the popup show up.
		setList(mRadioGroup.getCheckedRadioButtonId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		res = context.getResources();
		smsRole = res.getStringArray(R.array.sms_block_role_items);
		phoneRole = res.getStringArray(R.array.incall_block_roles_items);
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		view = inflater.inflate(R.layout.antiharassment_layout, container,false);
		// Must run before setList and the listener setup below, which all read the fields it
		// fills.
		findViewByIds();
		// The first fill uses whichever button the layout checks; if none is checked the id is -1,
		// setList matches no case and the list stays empty.
		setList(mRadioGroup.getCheckedRadioButtonId());
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						setList(checkedId);
					}
				});
		setBlockRole();
		deleteAll_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion acts only on the visible tab; with no button checked neither branch
				// runs and nothing happens.
				if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
					MobclickAgent.onEvent(getActivity(), "13003");
					AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MSDialogTheme))
						.setTitle(res.getString(R.string.ms_tip))
						.setMessage(res.getString(R.string.ms_delete_all))
						.setPositiveButton(res.getString(R.string.ms_sure), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The cast holds because setList installs a ListMessageAdapter
								// whenever the message tab is checked.
								ListMessageAdapter adapter = (ListMessageAdapter) list.getAdapter();
								// The database rows removed are exactly those the adapter holds,
								// then the in-memory items are cleared to match.
								AntiharassmentDbHelper.getInstance().deleteSpecSMS(adapter.getItems());
								adapter.deleteAllItems();
								adapter.notifyDataSetChanged();
								
								// Reloading re-reads the database, replaces the adapter and brings
								// up the empty-state text.
								setList(R.id.radio_message);
							}
						})
						.setNegativeButton(res.getString(R.string.ms_cancel), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						   }).create();

					dlg.show();
				}else if(mRadioGroup.getCheckedRadioButtonId() == R.id.radio_phone){
					MobclickAgent.onEvent(getActivity(), "13031");
					// The call branch builds its dialog on the plain activity context, so it uses
					// the activity's dialog theme rather than MSDialogTheme.
					AlertDialog dlg = new AlertDialog.Builder(
							getActivity())
							.setTitle(res.getString(R.string.ms_tip))
							.setMessage(
									res.getString(R.string.ms_delete_all))
							.setPositiveButton(
									res.getString(R.string.ms_sure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											ListPhoneAdapter adapter = (ListPhoneAdapter) list.getAdapter();
											AntiharassmentDbHelper.getInstance().deleteSpecIncall(adapter.getItems());
											adapter.deleteAllItems();
											adapter.notifyDataSetChanged();
											
											setList(R.id.radio_phone);
										}
									})
							.setNegativeButton(
									res.getString(R.string.ms_cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int whichButton) {

										}
									}).create();
					dlg.show();
					
				}
				
			}
		});

		report_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Despite the field name, this button opens the rule picker for the visible tab.
				if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
					MobclickAgent.onEvent(getActivity(), "13001");
					showSMSBlockRoleDialog();
				}else if(mRadioGroup.getCheckedRadioButtonId() == R.id.radio_phone){
					MobclickAgent.onEvent(getActivity(), "13029");
					showPhoneBlockRoleDialog();
				}
			}
		});

		return view;
	}

	/**
	 * 手机拦截准则对话框
	 * 
	 */
	private void showPhoneBlockRoleDialog() {
		// The stored index preselects a row; tapping a row saves it, refreshes the label and
		// closes at once, and the single button (placed in the positive slot with a null listener)
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		/** 设置对话框显示的内容 */
		builder.setTitle(res.getString(R.string.ms_avm_phone_block_principle));

		/** 设置对话框选项 */
		builder.setSingleChoiceItems(R.array.incall_block_roles_items,
				AntiharassmentPreferences.getIncallBlockRoleTemp(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 将选择的对话框选项付给记录变量保存 */
						AntiharassmentPreferences.setIncallBlockRoleTemp(which);
						// Reads back the index just stored, so the label matches the tapped row.
						setBlockRole();
						dialog.dismiss();
					}
				});

		/** 设置取消按钮 */
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);

		builder.create().show();
	}

	/**
	 * 短信拦截准则对话框
	 * 
	 */
	private void showSMSBlockRoleDialog() {
		// Same flow as the call picker, but reads and writes the SMS rule index.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		/** 设置对话框显示的内容 */
		builder.setTitle(res.getString(R.string.ms_avm_sms_block_principle));

		/** 设置对话框选项 */
		builder.setSingleChoiceItems(R.array.sms_block_role_items,
				AntiharassmentPreferences.getSmsBlockRoleTemp(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 将选择的对话框选项付给记录变量保存 */
						AntiharassmentPreferences.setSmsBlockRoleTemp(which);
						setBlockRole();
						dialog.dismiss();
					}
				});

		/** 设置取消按钮 */
		builder.setPositiveButton(res.getString(R.string.ms_cancel), null);

		builder.create().show();
	}

	/**
	 * 根据radiogroup的id设置listview
	 * 
	 * @param id
	 */
	private void setList(int id) {
		 // The one-time guide flag is read before the switch but used only by the call branch.
		 Boolean  firstshow = SpUPDBHelper.getInstance(context).getFirstshowShanping();
		switch (id) {
		case R.id.radio_message:
			// Empty text appears when the result is null or has no rows; the adapter is still set
			// from the same query either way.
			if (AntiharassmentDbHelper.getInstance().getAllSpam() == null
					|| AntiharassmentDbHelper.getInstance().getAllSpam().size() == 0) {
				emptyTv.setVisibility(View.VISIBLE);
				emptyTv.setText(res.getString(R.string.antiharassment_sms_empty));
			} else {
				emptyTv.setVisibility(View.GONE);
			}
			blockRole_tv.setText(smsRole[AntiharassmentPreferences
					.getSmsBlockRoleTemp()]);
			list.setAdapter(new ListMessageAdapter(context,
					AntiharassmentDbHelper.getInstance().getAllSpam(),getActivity()));
			// Tapping a row runs an expand animation on its toolbar view; for messages the content
			// text view is passed too.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private View toolbar;
				private TextView smsContentTv;
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					toolbar = view.findViewById(R.id.back);
					smsContentTv = (TextView) view.findViewById(R.id.per_number_tv);
					AnimHelper.setExpandAnimation(toolbar,smsContentTv);
				}
			});
			// Opening a tab clears its notification count, with 1 passed for messages and 2 for
			// calls.
			MSNotification.getInstance()
					.clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 1);
			break;
		case R.id.radio_phone:
			if (AntiharassmentDbHelper.getInstance().getAllSpamIncall() == null
					|| AntiharassmentDbHelper.getInstance().getAllSpamIncall().size() == 0) {
				emptyTv.setVisibility(View.VISIBLE);
				emptyTv.setText(res.getString(R.string.antiharassment_phone_empty));
			}else{
				emptyTv.setVisibility(View.GONE);
				// The guide shows only when the call list has entries and the flag is still set;
				// saoraohelp clears the flag, so it appears once.
				if(firstshow){
				      saoraohelp();
				}
			}
			blockRole_tv.setText(phoneRole[AntiharassmentPreferences
					.getIncallBlockRoleTemp()]);
			list.setAdapter(new ListPhoneAdapter(context,
					AntiharassmentDbHelper.getInstance().getAllSpamIncall(),getActivity()));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				private View toolbar;
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					toolbar = view.findViewById(R.id.back);
					AnimHelper.setExpandAnimation(toolbar);		
				}
			});
			MSNotification.getInstance()
					.clearNotifiactionCount(AntiharassmentPreferences.getIsShowMSNotification(), 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static field is cleared only if it still points at this view's group, so a newer
		// instance that already stored its own group keeps it.
		if (view != null && mRadioGroup == view.findViewById(R.id.radioGroup)) {
			mRadioGroup = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	private void saoraohelp() {
		// Full-screen guide that closes when its re_saorao view is tapped.
		final Dialog  dialog =  new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.first_show_yindao_saorao);
		dialog.findViewById(R.id.re_saorao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Cleared right after showing so later setList calls skip the guide.
		SpUPDBHelper.setFirstshowShanping(false);
	}
	/**
	 * 将控件通过id赋值
	 * 
	 */
	private void findViewByIds() {
		mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		phone_radio = (RadioButton) view.findViewById(R.id.radio_phone);
		message_radio = (RadioButton) view.findViewById(R.id.radio_message);
		list = (ListView) view.findViewById(R.id.list);
		blockRole_tv = (TextView) view.findViewById(R.id.tv_type);
		report_btn = (Button) view.findViewById(R.id.btn_import);
		deleteAll_btn = (Button) view.findViewById(R.id.btn_import_all);
		emptyTv = (TextView) view.findViewById(R.id.empty_tv);
	}

	// *************************************PopupWindow*********************************************************************************/
	private PopupWidowUtil popup;
	private ArrayList<TextView> menuList;

	@Override
	public void crteatePopupWindow(View parent) {
		popup = PopupWidowUtil.getInstance();
		// The returned TextViews follow the order of the string array, which onClick matches by
		// index.
		menuList = popup.show(
				parent,
				context.getResources()
						.getStringArray(R.array.antiharassment_setting));
		popup.setListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity: entry 0 opens SMS settings, 1 phone settings, 2 the
		// number list.
		if (v == menuList.get(0)) {
			MobclickAgent.onEvent(context, "13011");
			jumpTo(SMSSettingActivity.class);
		} else if (v == menuList.get(1)) {
			MobclickAgent.onEvent(context, "13076");
			jumpTo(PhoneSettingActivity.class);
		} else if (v == menuList.get(2)) {
			MobclickAgent.onEvent(context, "13077");
			jumpTo(NumberListActivity.class);
		} 
		// The popup closes after every click, whether or not an entry matched.
		popup.dismiss();
	}

	@Override
	public void dimissPopupWindow() {
		// Fetches the shared instance again, so dismissal works even if this fragment never opened
		// the popup.
		popup = PopupWidowUtil.getInstance();
		popup.dismiss();
	}
	// ***************************************************************************************************************************/

	/**
	 * 根据radiogroup的选择设置拦截准则
	 * 
	 */
	private void setBlockRole() {
		// Any id other than the message button, including no selection, shows the call rule.
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_message) {
			blockRole_tv.setText(smsRole[AntiharassmentPreferences
					.getSmsBlockRoleTemp()]);
		} else {
			blockRole_tv.setText(phoneRole[AntiharassmentPreferences
					.getIncallBlockRoleTemp()]);
		}
	}

	/**
	 * 页面跳转
	 * 
	 * @param cls
	 */
	private void jumpTo(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A new Intent has no flags, so the flag is always added here; Android needs it to start
		// an activity from a context that is not an Activity.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 设置radiogroup的标签
	 * 
	 * @param id
	 */
	public static synchronized void setCheckedRadio(final int id) {
		// The synchronized method only guards starting the thread; the wait happens on the new
		// thread, so the caller returns at once.
		Thread t = new Thread() {
			@Override
			public void run() {
				
				// 等待界面创建出radiogroup
				while (mRadioGroup == null) {
					synchronized (this) {
						try {
							// Waits on the thread object's own monitor as a 20 ms pause between
							// checks; an interrupt is printed and polling continues.
							wait(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// The handler re-checks the group for null, since the view may be destroyed
				// between this send and delivery.
				Message msg = mHandler.obtainMessage();
				msg.obj = id;
				msg.sendToTarget();
			}
		};
		t.start();

	}

}
