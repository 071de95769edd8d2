/*
 * Screen for one of MASMSFilter's number lists, built on MANumberList, whose menu handling calls
 * these overrides. Each override either launches an import activity or calls MASMSFilter to add,
 * delete, move, export or read entries. Phone numbers are trimmed to their last
 * MASMSFilter.MAX_PHONE_NUM_LEN characters before most filter calls. Nearly every action ends by
 * sending a StatService event and calling MASMSDbHelper.updateCommitInfo. Reads refill the
 * inherited numberList from the flat name/phone array that msfeGetNumbers returns. Batch import
 * from SD feeds entries one at a time through a Handler so that a progress dialog can update
 * between them.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.antiharassment.MACallLogBatchImport;
import calbelia.safeguard.antiharassment.MAContactImportWithIndex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MABlackNumList extends MANumberList {

	/**
	 * Set to this in onCreate and used as the Context for every StatService and MASMSDbHelper
	 * call.
	 */
	private MABlackNumList me;
	private ProgressDialog mProgressDialog;
	/**
	 * Index of the next SD entry to import; doImport resets it to 0 and mProgressHandler advances
	 * it.
	 */
	private int mProgress;
	private Handler mProgressHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Entry count of the current SD import list; mProgressHandler stops once mProgress reaches it.
	 */
	private int iCntContacts = 0;

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(me);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}
	
	
	@Override
	protected void subModifyHeadPicture(ImageView img)
	{
		img.setBackgroundResource(R.drawable.online);
	}
	
	@Override
	protected int SubPrepareOptionsMoveMenuSrcID()
	{
		return R.string.ma_numbers_move2white;
	}

	@Override
	protected boolean ifImportFromContacts()
	{
		return true;
	}

	@Override
	protected int SubImportFromContactsMenuSrcID()
	{
		return R.string.ma_batch_import_from_contacts;
	}

	@Override
	protected void SubImportFromContacts()
	{
		// Opens MACallLogBatchImport with from=contract, whereas doImportFromContacts opens
		// MAContactImportWithIndex with the same extras.
		Intent i = new Intent();
		i.putExtra("from", "contract");
		i.putExtra("","black");
		i.setClass(MABlackNumList.this, MACallLogBatchImport.class);
		MABlackNumList.this.startActivity(i);
	}

	@Override
	protected void doImportFromContacts()
	{
		Intent i = new Intent();
		i.putExtra("from", "contract");
		i.putExtra("","black");
		i.setClass(MABlackNumList.this, MAContactImportWithIndex.class);
		MABlackNumList.this.startActivity(i);
		// startActivity returns at once, so this event is recorded when the import screen is
		// launched, not when the import finishes; the other import methods behave the same way.
		StatService.onEvent(me, "", "import_black_contact");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}

	@Override
	protected void doImportFromCallLog()
	{
		Intent i = new Intent();
		i.putExtra("from", "calllog");
		i.putExtra("","black");
		i.setClass(MABlackNumList.this, MACallLogBatchImport.class);
		MABlackNumList.this.startActivity(i);
		StatService.onEvent(me, "", "import_black_calllog");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}

	@Override
	protected void doImportFromSmsBox()
	{

		Intent i = new Intent();
		i.putExtra("from", "");
		i.putExtra("","black");
		i.setClass(MABlackNumList.this, MACallLogBatchImport.class);
		MABlackNumList.this.startActivity(i);
		StatService.onEvent(me, "", "import_black_smsbox");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}	

	@Override
	protected void DeleteItem(String strName, String strPhone)
	{
		String[] num = new String[2];
		num[0] = strName;
		// Keeps only the last MAX_PHONE_NUM_LEN characters: with a limit of 11, a 14-character
		// string becomes substring(3). AddItem trims the same way, so the value removed matches
		// the form AddItem stored.
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() -MASMSFilter.MAX_PHONE_NUM_LEN );
		num[1] = strPhone;
		
		// 1 is the selector value this class passes to every msfeGetNumbers and msfeRemove call.
		MASMSFilter.getInstance().msfeRemoveNumber(1, num);	
		StatService.onEvent(me, "", "black_del");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}

	@Override
	protected void ConvertItem(String strName, String strPhone)
	{
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() -MASMSFilter.MAX_PHONE_NUM_LEN );
		String[][] numm = new String[1][2];
		numm[0][0] = strName;
		numm[0][1] = strPhone;

		// Moves the entry: it is first added through msfeAddWhiteNumbers, which takes an array of
		// name/phone rows, and is then removed from selector 1 using the same trimmed phone.
		MASMSFilter.getInstance().msfeAddWhiteNumbers(numm);

		String[] num = new String[2];
		num[0] = strName;
		num[1] = strPhone;
		MASMSFilter.getInstance().msfeRemoveNumber(1, num);	
		
		
		StatService.onEvent(me, "", "white_convert");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}

	@Override
	protected void	doExportToSDs(String strName, String strPhone)
	{		
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() -MASMSFilter.MAX_PHONE_NUM_LEN );
		MASMSFilter.getInstance().insert2SD(strName, strPhone);
	}
	
	@Override
	protected void	doExportToContract(String strName, String strPhone){
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() -MASMSFilter.MAX_PHONE_NUM_LEN );
		// Trimmed the same way as the other single-item actions before copying to the device
		// contacts.
		MASMSFilter.getInstance().insert2Contacts(strName, strPhone);
		StatService.onEvent(me, "", "export_black_contact");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}
	
	@Override
	protected void	AddItem(String strName, String strPhone){
		String[] num = new String[2];
		num[0] = strName;
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() -MASMSFilter.MAX_PHONE_NUM_LEN );
		num[1] = strPhone;
		MASMSFilter.getInstance().msfeAddBalckNumber(num);
		StatService.onEvent(me, "", "add_black_number");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}
	
	@Override
	protected void doImport()
	{
		// The list is captured by the handler below, which reads each entry's "str_name" and
		// "str_phone".
		List<Map<String, String>> list = MASMSFilter.getInstance().getSDImportBlackList();
		iCntContacts = list.size();
		mProgressDialog = new ProgressDialog(MABlackNumList.this);
		mProgressDialog.setIcon(R.drawable.journal);
		mProgressDialog.setTitle(R.string.ma_batch_importing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Each message imports one entry and then posts the next after 25 ms. The loop therefore
		// runs on the UI thread without blocking it, and the dialog redraws between items. With an
		// empty list, the first message dismisses the dialog at once.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// When all entries are done, dismiss the dialog, show the end toast and reload the
				// list through the base class's getListContext.
				if (mProgress >= iCntContacts) {
					mProgressDialog.dismiss();

					ImportEndNotify();

					getListContext();

				} else {

					String name = ((Map<String, String>) list.get(mProgress))
							.get("str_name");
					String phone = ((Map<String, String>) list.get(mProgress))
							.get("str_phone");

					doContactItemImport(mProgress, name, phone);

					mProgress++;
					mProgressDialog.incrementProgressBy(1);// 设置进度条的每次的移动的值
					mProgressHandler.sendEmptyMessageDelayed(0, 25);
				}
			}
		};
		if (list.size() >= 0) {
			mProgressDialog.setMax(iCntContacts);
			mProgressDialog.show();
			// Must be reset before the first message is sent; otherwise a second import would
			// start from the previous run's count.
			mProgress = 0;
			mProgressDialog.setProgress(mProgress);
			mProgressHandler.sendEmptyMessage(0);
			StatService.onEvent(me, "", "import_black_from_sd");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
		}
	}
	
	private void doContactItemImport(int index, String name, String phone)
	{
		String[] num = new String[2];
		num[0] = name;
		num[1] = phone;
		// The phone is passed exactly as read from the SD list, without the MAX_PHONE_NUM_LEN
		// trimming that AddItem applies.
		MASMSFilter.getInstance().msfeAddBalckNumber(num);
	}
	
	private void ImportEndNotify()
	{
		String strTxt = this.getResources().getString(R.string.ma_batch_import_end);
		MAToastNitify.ToastNotify(MABlackNumList.this, strTxt);
	}

	
	@Override
	protected void doExport()
	{
		try {
			// An IOException is only printed, and the event below is still recorded.
			MASMSFilter.getInstance().doExport1();
		} catch (IOException e) {
			e.printStackTrace();
		}
		StatService.onEvent(me, "", "export_black_toSd");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}
	
	
	@Override
	protected void DeleteAllItem() {
		// Clears every entry under selector 1 in a single call.
		MASMSFilter.getInstance().msfeRemoveAllNumber(1);
		StatService.onEvent(me, "", "del_all_black");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}

	@Override
	protected void getListContextDetails() {
		// msfeGetNumbers returns a flat array of name, phone, name, phone and so on; the extra i++
		// in the loop consumes the phone of each pair. When it returns null, numberList keeps its
		// previous contents.
		String nums[] = MASMSFilter.getInstance().msfeGetNumbers(1);
		if (nums != null) {
			numberList.clear();
		
			for (int i = 0; i < nums.length; i++) {

				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put("name", nums[i]);
				i++;
				numberItem.put("phone", nums[i]);
				
				numberList.add(numberItem);
			}
		}
		StatService.onEvent(me, "", "black_refresh");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	}
	
	@Override
	protected void getListContextDetailsWithFilter(String strFilter) {
		String nums[] = MASMSFilter.getInstance().msfeGetNumbers(1);
		if (nums != null) {
			numberList.clear();
		
			// Steps two elements at a time. A pair is kept when either its name or its phone
			// contains strFilter, so an empty filter keeps every pair because contains("") is
			// true.
			for (int i = 0; i < nums.length; i++, i++) {
				if (nums[i].contains(strFilter)||nums[i+1].contains(strFilter)) {
				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put("name", nums[i]);
				numberItem.put("phone", nums[i + 1]);
				
				numberList.add(numberItem);
				}
			}
		}
		StatService.onEvent(me, "", "blackNum_find");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("");
	
	}

}
