/*
 * Lists the spam MMS items kept by MASMSDbHelper and lets the user delete them, move them back to
 * the system store, dial or save the sender, view a stored PDU, or start a download.
 * getListContext reloads everything: it refills numberList from getAllSpamMMS, points both
 * adapters at that list and shows the plain adapter; each delete or move path ends by calling it.
 * The options menu switches between browse mode (MyAdapterWithoutChk) and select mode (MyAdapter
 * with its position-to-checked map), tracked by bIfDelActivity, while m_actionAfterSel records
 * whether OK should delete or move. Selected rows are rebuilt from their row maps into
 * CalbeLiaMMSItem objects before the database calls.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectFieldAccess;
import calbelia.safeguard.CalbeLiaService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASpamMMSList extends MAActivity implements AdapterView.OnItemClickListener {
	/**
	 * Passed as the adapters' from keys, but both adapters override getView and read their own
	 * keys such as "fromm", "sub" and "date", so these names only satisfy the SimpleAdapter
	 * constructors.
	 */
	public static final String SPAMFROM = "name";
	public static final String SPAMCONTEXT = "phone";
	public static final String SPAMDATETIME = "date";

	/**
	 * Lets the anonymous dialog listeners reach the activity, where this would mean the listener.
	 */
	MASpamMMSList me;
	private MyAdapter mSimpleAdapter = null;
	private MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;

	/**
	 * True while the list shows checkboxes; onItemClick and onPrepareOptionsMenu branch on it, and
	 * getListContext always resets it to false.
	 */
	private boolean bIfDelActivity = false;
	/**
	 * 0 means OK deletes the checked rows, 1 means OK moves them to the system store; it is set by
	 * menu items 0 and 1 and read by item 2.
	 */
	private int m_actionAfterSel = 0;

	/**
	 * Created once and refilled in place on every reload; after getListContext both adapters hold
	 * this same list.
	 */
	private ArrayList<Map<String, Object>> numberList = null;

	/**
	 * Index picked in the save-as chooser: doActualNumberSaveAs treats 0 as the white list and 1
	 * as the black list. It starts at 1 to match the item the chooser preselects.
	 */
	protected int iSaveAs = 1;
	/**
	 * Set true only by OK in the save-as chooser; doNumberSaveAs does nothing unless it is true.
	 */
	protected boolean bSaveAs = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// startEngine also performs the first list load, and getListContext looks up the ListView,
		// so the content view must already be set by this point.
		startEngine();
	}

	@Override
	protected void SubSetContentView() {
		super.SubSetContentView();
		setContentView(R.layout.spamsmslist);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so each visit is counted for this activity.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = true;
		// The menu is rebuilt each time it opens: browse mode offers ids 0 and 1 (delete, move),
		// select mode offers ids 2 to 5 (OK, cancel, select all, unselect), and
		// onOptionsItemSelected switches on exactly these ids.
		if (!bIfDelActivity) {
			menu.clear();
			menu.add(0, 0, 0, R.string.ma_del).setIcon(R.drawable.mail);
			menu.add(0, 1, 1, R.string.ma_smsfilter_move).setIcon(R.drawable.spamsmstoinbox);
		} else {
			menu.clear();
			menu.add(0, 2, 2, R.string.ma_OK).setIcon(R.drawable.yes);
			menu.add(0, 3, 3, R.string.ma_Cancel).setIcon(R.drawable.no);
			menu.add(0, 4, 4, R.string.ma_selectall).setIcon(R.drawable.selectall);
			menu.add(0, 5, 5, R.string.ma_unselect).setIcon(R.drawable.unselectall);
		}
		return bRet;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		ListView lv = (ListView) findViewById(R.id.SpamSMSListView);

		switch (item.getItemId()) {
		case 0:
			// Select mode is entered only when the list has rows; on an empty list the item does
			// nothing but still reports the event as handled.
			if (lv.getCount() > 0) {
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				m_actionAfterSel = 0;
				StatService.onEvent(me, "", "spam_sms_del");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			}
			break;
		case 1:
			if (lv.getCount() > 0) {
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				m_actionAfterSel = 1;
				StatService.onEvent(me, "", "spam_sms_moveTo_inbox");
				MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
			}
			break;
		case 2:
			// map.size() counts every position with an entry, including false ones, so OK can
			// proceed with nothing checked; the delete and move methods then pass an empty list
			// and reload.
			if (mSimpleAdapter.map.size() > 0) {
				if (m_actionAfterSel == 0) {
					DelSpamMMS();
				} else if (m_actionAfterSel == 1) {
					TransSpamMMS2System();
				}
			}
			break;
		case 3:
			// Cancel clears every check and returns to browse mode, also resetting the pending
			// action to delete.
			int count = mSimpleAdapter.getCount();
			for (int i = 0; i < count; i++) {
				mSimpleAdapter.map.put(i, false);
			}
			lv.setAdapter(mSimpleAdapterWithoutChk);
			bIfDelActivity = false;
			m_actionAfterSel = 0;
			break;
		case 4:
			// Setting the adapter again makes the list redraw, so each checkbox picks up its new
			// state from map in getView.
			count = mSimpleAdapter.getCount();
			for (int i = 0; i < count; i++) {
				mSimpleAdapter.map.put(i, true);
			}
			lv.setAdapter(mSimpleAdapter);
			bIfDelActivity = true;
			break;
		case 5:
			// Same as select all but marks every position unchecked, staying in select mode.
			count = mSimpleAdapter.getCount();
			for (int i = 0; i < count; i++) {
				mSimpleAdapter.map.put(i, false);
			}
			lv.setAdapter(mSimpleAdapter);
			bIfDelActivity = true;
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	/**
	 * Collects each checked row as a CalbeLiaMMSItem, deletes them all in one call and reloads. It
	 * walks from the last position to the first; for three rows with map {1:true}, only row 1 is
	 * collected.
	 */
	private void DelSpamMMS() {
		List<CalbeLiaMMSItem> smsEntitys = new ArrayList<CalbeLiaMMSItem>();
		Boolean bChk = false;

		for (int i = mSimpleAdapter.getCount() - 1; i >= 0; i--) {
			// A missing entry counts as unchecked, since positions only get entries from the
			// constructor, a click, or select all and unselect.
			bChk = mSimpleAdapter.map.get(i) == null ? false : mSimpleAdapter.map.get(i);
			if (bChk) {
				// The casts below must match the types getListContext put in the row map (Long for
				// thread_id, date, exp and m_size; Integer for msg_box, read and m_type); a
				// mismatch throws ClassCastException.
				Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapter.getItem(i);
				CalbeLiaMMSItem spamSms = new CalbeLiaMMSItem();
				spamSms.set_id((Long) spamItem.get(""));
				Object threadId = spamItem.get("thread_id");
				spamSms.setThread_id((Long) threadId);
				Object date = spamItem.get("date");
				spamSms.setDate((Long) date);
				Object msgBox = spamItem.get("msg_box");
				spamSms.setMsg_box((Integer) msgBox);
				Object read = spamItem.get("read");
				spamSms.setRead((Integer) read);
				Object ctL = spamItem.get("");
				spamSms.setCt_l((String) ctL);
				Object exp = spamItem.get("exp");
				spamSms.setExp((Long) exp);
				Object mCls = spamItem.get("");
				spamSms.setM_cls((String) mCls);
				Object mType = spamItem.get("m_type");
				spamSms.setM_type((Integer) mType);
				Object v = spamItem.get("");
				spamSms.setV((Integer) v);
				Object mSize = spamItem.get("m_size");
				spamSms.setM_size((Long) mSize);
				Object trId = spamItem.get("");
				spamSms.setTr_id((String) trId);
				Object from = spamItem.get("fromm");
				spamSms.setFrom((String) from);

				smsEntitys.add(spamSms);
			}
		}
		// Deleting before the reload keeps the removed items out of the rebuilt list.
		MASMSDbHelper.getDBHelper(this).deleteSpecMMS(smsEntitys);
		smsEntitys.clear();
		// The reload also returns the screen to browse mode and clears all checks.
		getListContext();
	}

	/**
	 * Builds the same list of checked items as DelSpamMMS, then copies them into the system store
	 * and removes them from the spam store.
	 */
	private void TransSpamMMS2System() {
		List<CalbeLiaMMSItem> smsEntitys = new ArrayList<CalbeLiaMMSItem>();
		Boolean bChk = false;

		for (int i = mSimpleAdapter.getCount() - 1; i >= 0; i--) {
			bChk = mSimpleAdapter.map.get(i) == null ? false : mSimpleAdapter.map.get(i);
			if (bChk) {
				Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapter.getItem(i);

				CalbeLiaMMSItem spamSms = new CalbeLiaMMSItem();
				spamSms.set_id((Long) spamItem.get(""));
				Object threadId = spamItem.get("thread_id");
				spamSms.setThread_id((Long) threadId);
				Object date = spamItem.get("date");
				spamSms.setDate((Long) date);
				Object msgBox = spamItem.get("msg_box");
				spamSms.setMsg_box((Integer) msgBox);
				Object read = spamItem.get("read");
				spamSms.setRead((Integer) read);
				Object ctL = spamItem.get("");
				spamSms.setCt_l((String) ctL);
				Object exp = spamItem.get("exp");
				spamSms.setExp((Long) exp);
				Object mCls = spamItem.get("");
				spamSms.setM_cls((String) mCls);
				Object mType = spamItem.get("m_type");
				spamSms.setM_type((Integer) mType);
				Object v = spamItem.get("");
				spamSms.setV((Integer) v);
				Object mSize = spamItem.get("m_size");
				spamSms.setM_size((Long) mSize);
				Object trId = spamItem.get("");
				spamSms.setTr_id((String) trId);
				Object from = spamItem.get("fromm");
				spamSms.setFrom((String) from);

				smsEntitys.add(spamSms);
			}
		}
		// Recovery runs first, so if it throws, the delete below is skipped and the items stay in
		// the spam list.
		MASMSDbHelper.getDBHelper(this).recoverSpamMMS2System(smsEntitys);
		MASMSDbHelper.getDBHelper(this).deleteSpecMMS(smsEntitys);
		smsEntitys.clear();
		getListContext();
	}

	/**
	 * Starts CalbeLiaService, then loads the list for the first time.
	 */
	private void startEngine() {
		Intent intent = new Intent();
		intent.setClass(this, CalbeLiaService.class);
		// A fresh Intent has no flags, so this test always adds FLAG_ACTIVITY_NEW_TASK.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startService(intent);
		getListContext();
	}

	/**
	 * Rebuilds the list from the database: clears old rows and checks, copies every spam item into
	 * a row map, attaches the shared list to both adapters, updates the title and shows browse
	 * mode.
	 */
	private void getListContext() {
		ListView lv = (ListView) findViewById(R.id.SpamSMSListView);
		if (numberList == null) {
			numberList = new ArrayList<Map<String, Object>>();
		}
		numberList.clear();
		// Clearing map stops check states from old positions carrying over to the new rows at the
		// same positions.
		if (mSimpleAdapter != null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		if (mSimpleAdapterWithoutChk != null) {
			mSimpleAdapterWithoutChk.mList.clear();
		}
		// Each row map copies one item's fields; getView reads "fromm", "sub", "PHONE_TYPE" and
		// "date", and "part" holds the PDU bytes used by the view action in the row menu.
		List<CalbeLiaMMSItem> spamSMSLst = MASMSDbHelper.getDBHelper(me).getAllSpamMMS();
		for (CalbeLiaMMSItem smsEntityItem : spamSMSLst) {
			Map<String, Object> numberItem = new HashMap<String, Object>();
			numberItem.put("", smsEntityItem.get_id());
			numberItem.put("fromm", smsEntityItem.getFrom());
			numberItem.put("thread_id", smsEntityItem.getThread_id());
			numberItem.put("date", smsEntityItem.getDate());
			numberItem.put("msg_box", smsEntityItem.getMsg_box());
			numberItem.put("read", smsEntityItem.getRead());
			numberItem.put("", smsEntityItem.getCt_l());
			numberItem.put("exp", smsEntityItem.getExp());
			numberItem.put("", smsEntityItem.getM_cls());
			numberItem.put("m_type", smsEntityItem.getM_type());
			numberItem.put("", smsEntityItem.getV());
			numberItem.put("m_size", smsEntityItem.getM_size());
			numberItem.put("", smsEntityItem.getTr_id());

			numberItem.put("sub", smsEntityItem.getSub());
			numberItem.put("PHONE_TYPE", smsEntityItem.getPhoneType());
			numberItem.put("", smsEntityItem.getSt());
			numberItem.put("part", smsEntityItem.getPart());

			numberList.add(numberItem);
		}
		// The adapters are created on the first load only; later loads just repoint their mList at
		// the refilled list.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(this, numberList, R.layout.spamsmslistitem, new String[] { SPAMFROM, SPAMCONTEXT, SPAMDATETIME },
					new int[] { R.id.SpamSMSItemFrom, R.id.SpamSMSItemContext, R.id.SpamSMSItemDateTime });
		} else {
			mSimpleAdapter.mList = numberList;
		}
		if (mSimpleAdapterWithoutChk == null) {
			mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this, numberList, R.layout.spamsmslistitemwithoutchk, new String[] { SPAMFROM, SPAMCONTEXT, SPAMDATETIME },
					new int[] { R.id.SpamSMSItemFromWithoutChk, R.id.SpamSMSItemContextWithoutChk, R.id.SpamSMSItemDateTimeWithoutChk });
		} else {
			mSimpleAdapterWithoutChk.mList = numberList;
		}
		// The title ends with the row count, for example " : 3" for three spam items.
		this.setTitle(getResources().getString(R.string.viewspam) + " : " + String.valueOf(numberList.size()));

		// Every reload ends in browse mode with the click listener registered again.
		lv.setAdapter(mSimpleAdapterWithoutChk);
		bIfDelActivity = false;
		lv.setOnItemClickListener(this);

		CalbeLiaNotification.getNotificationMng(this).notifyExistsSpamSMS(false, "", "", 1);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
		if (bIfDelActivity) {
			// The row is a MyAdapter view here, since that adapter is shown whenever
			// bIfDelActivity is true.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.spamsmsmultiple_checkbox);
			checkBox.toggle();
			mSimpleAdapter.map.put(position, checkBox.isChecked());
		} else {
			final TextView txtFrom = (TextView) view.findViewById(R.id.SpamSMSItemFromWithoutChk);
			final TextView view1 = (TextView) view.findViewById(R.id.SpamSMSItemContextWithoutChk);
			
			
			// The dialog title is the sender shown in the row, and the choices come from
			// spam_mms_click_items; indices 0 to 5 are handled below.
			Dialog dlg = new AlertDialog.Builder(this)
					.setTitle(txtFrom.getText())
					.setItems(R.array.spam_mms_click_items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: {
								// Opens the messaging screen for the sender's address.
								Intent viewIntent = new Intent(Intent.ACTION_VIEW, null);
								String address = (String) txtFrom.getText();
								viewIntent.putExtra("address", address);
								viewIntent.setType("vnd.android-dir/mms-sms");
								startActivity(viewIntent);
								break;
							}
							case 1: {
								// A single-row delete goes through the confirmation dialog;
								// position is final so this listener can read the row later.
								List<CalbeLiaMMSItem> smsEntitys = new ArrayList<CalbeLiaMMSItem>();

								Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapterWithoutChk.getItem(position);
								CalbeLiaMMSItem spamSms = new CalbeLiaMMSItem();
								spamSms.set_id((Long) spamItem.get(""));
								Object threadId = spamItem.get("thread_id");
								spamSms.setThread_id((Long) threadId);
								Object date = spamItem.get("date");
								spamSms.setDate((Long) date);
								Object msgBox = spamItem.get("msg_box");
								spamSms.setMsg_box((Integer) msgBox);
								Object read = spamItem.get("read");
								spamSms.setRead((Integer) read);
								Object ctL = spamItem.get("");
								spamSms.setCt_l((String) ctL);
								Object exp = spamItem.get("exp");
								spamSms.setExp((Long) exp);
								Object mCls = spamItem.get("");
								spamSms.setM_cls((String) mCls);
								Object mType = spamItem.get("m_type");
								spamSms.setM_type((Integer) mType);
								Object v = spamItem.get("");
								spamSms.setV((Integer) v);
								Object mSize = spamItem.get("m_size");
								spamSms.setM_size((Long) mSize);
								Object trId = spamItem.get("");
								spamSms.setTr_id((String) trId);
								Object from = spamItem.get("fromm");
								spamSms.setFrom((String) from);
								smsEntitys.add(spamSms);

								doDeleteItems(smsEntitys);

								break;
							}
							case 2: {
								String phone = (String) txtFrom.getText();
								Uri uri = Uri.parse("" + phone);
								// Opens the dialer with a URI built from the sender text rather
								// than calling directly.
								Intent phoneIntent = new Intent("android.intent.action.DIAL", uri);
								startActivity(phoneIntent);

								break;
							}
							case 3: {
								String phone = (String) txtFrom.getText();

								// Starts the white/black list chooser for the sender's number.
								saveNumberTo(phone);
								break;
							}
							case 4: {
								Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapterWithoutChk.getItem(position);

								// The stored PDU bytes are shown in MMSShowActivity; a null entry
								// means nothing is stored, so a toast is shown and nothing opens.
								byte[] retrievePduByte = (byte[]) spamItem.get("part");
								if (retrievePduByte == null) {
									Toast.makeText(me, "", Toast.LENGTH_SHORT).show();
									break;
								}
								Intent intentMMS = new Intent(me, MMSShowActivity.class);
								intentMMS.putExtra("retrievePduByte", retrievePduByte);
								if ((intentMMS.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
									intentMMS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								startActivity(intentMMS);

								break;
							}
							case 5: {
								Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapterWithoutChk.getItem(position);
								long msgId = (Long) spamItem.get("");
								String url = (String) spamItem.get("");
								int st = (Integer) spamItem.get("");
								if (st == 128) {
									Toast.makeText(me, "", Toast.LENGTH_SHORT).show();
									break;
								}
								// Stops with a toast when MATransactionMMS.getState reports true
								// for this message id.
								if (MATransactionMMS.getState(msgId)){
									Toast.makeText(me, "", Toast.LENGTH_SHORT).show();
									break;
								}
							
								// Defaults when no usable APN is found: empty service center and
								// proxy, and port -1.
								String mServiceCenter = "";
								String mProxyAddress = "";
								int mProxyPort = -1;
								Uri uri = Uri.parse("content://telephony/carriers");
								// Queries the APNs marked current in the telephony carriers table;
								// a null cursor is logged and the download is not started.
								Cursor c = MASafeGuard.getInstance().getContentResolver().query(uri, null, "current=?", new String[]{"1"}, null);
								if (c == null) {
									Log.e("jjjjjjj", "Apn is not found in Database!");
									break;
								}
								// take the MMS settings from the first current APN that supports MMS
			            		while (c.moveToNext() && TextUtils.isEmpty(mServiceCenter)) {
			            			String type = c.getString(c.getColumnIndex("type"));
			            			// isValidApnType also accepts an APN whose type is empty, so
			            			// such an APN can supply the settings.
			            			if (isValidApnType(type, "mms")) {
			            				mServiceCenter = c.getString(c.getColumnIndex(""));
			            				mProxyAddress = c.getString(c.getColumnIndex("mmsproxy"));
			            				if (mProxyAddress != null && mProxyAddress.length() != 0) {
			                                try {
			                                	mProxyPort = Integer.parseInt(c.getString(c.getColumnIndex("mmsport")));
			                                } catch (NumberFormatException e) {
			                                	// an empty port leaves -1, and the transport then uses port 80
			                                }
			                            }
			            			}
			            			Log.d("mms", "" + type + " " + mServiceCenter + " " + mProxyAddress + " " + mProxyPort);
			            		}
			            		// Closed after the scan, whether or not a match was found.
			            		c.close();
			            		
								MATransactionMMS transactionMMS = MATransactionMMS.getTransactionMMS(me);
								// Hands the url, proxy and port to the download; if no MMS APN
								// matched, the proxy is an empty string and the port is -1.
								transactionMMS.doDownLoadMMS(url, mProxyAddress, mProxyPort, msgId);
								Toast.makeText(me, "", Toast.LENGTH_SHORT).show();
								break;
							}
							}
						}
					})
					.create();
			dlg.show();
		}
	}
	
    /**
     * Returns true when types is null or empty, or when any comma-separated entry equals
     * requestType or "*". For "default,mms" and "mms" it returns true; for "default,supl" it
     * returns false. Entries are compared exactly, so " mms" with a space does not match.
     */
    private static boolean isValidApnType(String types, String requestType) {
        if (types == null || types.length() == 0) {
            return true;
        }
        String[] typeArray = types.split(",");
        for (String t : typeArray) {
            if (t.equals(requestType) || t.equals("*")) {
                return true;
            }
        }
        return false;
    }

	private void doDeleteItems(final List<CalbeLiaMMSItem> lstSpams) {
		// Confirmation for deleting the given items: OK deletes and reloads, Cancel leaves the
		// list unchanged.
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.important)
				.setTitle(R.string.ma_notify)
				.setMessage(R.string.ma_delete_confirm)
				.setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doActDeleteItems(lstSpams);
					}
				}).setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dlg.show();
	}

	/**
	 * Deletes the given items, empties the passed list and reloads the screen.
	 */
	private void doActDeleteItems(List<CalbeLiaMMSItem> lstSpams) {
		MASMSDbHelper.getDBHelper(me).deleteSpecMMS(lstSpams);
		lstSpams.clear();
		getListContext();
	}

	protected void saveNumberTo(final String phoneNum) {
		// Both fields are reset before every show, so a choice from an earlier dialog never
		// carries over; clicking an option only records its index until OK is pressed.
		iSaveAs = 1;
		bSaveAs = false;
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.notes)
				.setTitle(R.string.ma_save_number_as)
				.setSingleChoiceItems(R.array.numberitem_saveas_items, 1, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						iSaveAs = whichButton;
					}
				}).setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						bSaveAs = true;
						doNumberSaveAs(phoneNum);
					}
				}).setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						bSaveAs = false;
					}
				}).create();
		dlg.show();
	}

	/**
	 * Opens an edit dialog with the phone field prefilled, so the user can add a name and adjust
	 * the number before saving it to the chosen list.
	 */
	protected void doNumberSaveAs(final String phoneNum) {
		if (bSaveAs) {
			LayoutInflater factor = LayoutInflater.from(this);
			View textEntryView = factor.inflate(R.layout.addnumberitem, null);
			final EditText txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);
			final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
			txtPhone.setText(phoneNum);
			Dialog dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.notes)
					.setTitle(R.string.ma_add)
					.setView(textEntryView)
					.setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// An empty phone field takes the numberISNullNotify path instead of
							// saving.
							if (txtPhone.getText().length() > 0) {
								// Restores mShowing to true before saving, undoing any clear that
								// numberISNullNotify made after an earlier empty attempt.
								ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
								doActualNumberSaveAs(txtName.getText().toString(), txtPhone.getText().toString(), iSaveAs);
							} else {
								numberISNullNotify((Dialog) dialog);
							}
						}
					}).setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
						}
					}).create();
			dlg.show();
		}
	}

	/**
	 * saveTo 0 adds the number to the white list, 1 to the black list, any other value does
	 * nothing. Numbers longer than MAX_PHONE_NUM_LEN keep only their last MAX_PHONE_NUM_LEN
	 * characters; if that limit were 11, "0012345678901" would be stored as "12345678901".
	 */
	protected void doActualNumberSaveAs(String phoneName, String phoneNum, int saveTo) {
		if (saveTo == 0) {
			String[][] num = { { phoneName, (phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN ? phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN) : phoneNum) } };
			MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
		} else if (saveTo == 1) {
			String[] num = { phoneName, (phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN ? phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN) : phoneNum) };
			MASMSFilter.getInstance().msfeAddBalckNumber(num);
		}
	}

	// clearing mShowing keeps the dialog open after the button click
	private void numberISNullNotify(Dialog dlg) {
		// Tells the user the phone number is empty before the dialog is kept on screen.
		MAToastNitify.ToastNotify(this, getResources().getString(R.string.alert_dialog_null_numberphone));
		ReflectFieldAccess.setValue(dlg, "mShowing", false);
	}

	/**
	 * Row adapter for select mode: it draws the checkbox rows, and map holds each position's
	 * checked state. getCount and getItem read mList, so repointing mList changes what is shown.
	 */
	public class MyAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public MyAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			// Every position in the initial data starts unchecked.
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
			// The id is just the position, matching how map and the click handler key rows.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one in and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spamsmslistitem, null);
			}

			TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFrom);
			tN.setText((String) mList.get(position).get("fromm"));

			TextView tvPhoneType = (TextView) convertView.findViewById(R.id.sms_phoneType);
			tvPhoneType.setText((String) mList.get(position).get("PHONE_TYPE"));
			TextView tNZone = (TextView) convertView.findViewById(R.id.SpamSMSItemFromZone);
			// The area text comes from a lookup on the sender number.
			tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get("fromm")));

			TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContext);
			// Appending "" turns a null subject into the text "null" instead of failing.
			tP.setText(mList.get(position).get("sub") + "");

			Long lgMills = (Long) mList.get(position).get("date");
			Date dtd = new Date(lgMills);
			TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTime);
			// Shows the formatted date without its first five characters.
			tD.setText(MASMSFilter.getInstance().DtToString(dtd).substring(5));

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.spamsmsmultiple_checkbox);
			Boolean bChk;
			bChk = map.get(position);
			// A missing entry shows unchecked; this matters after a reload, which empties map.
			checkBox.setChecked(bChk == null ? false : bChk);

			return convertView;
		}

	}

	/**
	 * Row adapter for browse mode: the same data without checkboxes, and the content text depends
	 * on the row's status value.
	 */
	public class MyAdapterWithoutChk extends SimpleAdapter {
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapterWithoutChk(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.spamsmslistitemwithoutchk, null);
			}

			TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFromWithoutChk);
			tN.setText((String) mList.get(position).get("fromm"));

			TextView tvPhoneType = (TextView) convertView.findViewById(R.id.sms_phone_typeWithoutChk);
			tvPhoneType.setText((String) mList.get(position).get("PHONE_TYPE"));
			TextView tNZone = (TextView) convertView.findViewById(R.id.SpamSMSItemFromZoneWithoutChk);
			tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get("fromm")));

			TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContextWithoutChk);

			int st = (Integer) mList.get(position).get("");
			Long msgId = (Long) mList.get(position).get("");
			
			if (st == 128) {
				// The subject is shown only when it is present and not the literal text "null".
				if (mList.get(position).get("sub") == null) {
					tP.setText("");
				} else if (((String) mList.get(position).get("sub")).equals("null")) {
					tP.setText("");
				} else {
					tP.setText(mList.get(position).get("sub") + "");
				}
			} else if (st == -128) {
				if (MATransactionMMS.getState(msgId)) {
					tP.setText("");
				} else {
					tP.setText("");
				}
			} else {
				tP.setText("");
			}
			

			Long lgMills = (Long) mList.get(position).get("date");
			// The pattern starts with "yyyy-", so substring(5) drops the year and its dash,
			// leaving month, day and time. A new formatter is built for each row, and a Long is
			// accepted because format takes any Number.
			SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime = dd.format(lgMills).substring(5);
			TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTimeWithoutChk);
			tD.setText(datetime);

			return convertView;
		}

	}

}
