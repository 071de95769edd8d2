/*
 * Manages the white list, list kind 0 in the MASMSFilter singleton, as one screen of the shared
 * number-list activity. Single edits (add, delete, move to the black list, export) trim the phone
 * number and call the filter directly. Contact and SD imports first fill contactList, then let
 * mProgressHandler add one entry per message while a progress dialog counts up. When the count is
 * reached, the list is reloaded. Most actions also log a StatService event and record the same
 * code through MASMSDbHelper.updateCommitInfo; onCreate must run before any import because it
 * builds the dialog and the handler.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.antiharassment.MACallLogBatchImport;
import calbelia.safeguard.antiharassment.MAContactImportWithIndex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAWhiteNumList extends MANumberList {
	private MAWhiteNumList me;
	/**
	 * Number of entries the running import will process; the handler stops once mProgress reaches
	 * it.
	 */
	private int iCntContacts = 0;

	private ProgressDialog mProgressDialog;
	private int mProgress;
	private Handler mProgressHandler;
	/**
	 * Which import is running (CONTACT_IMPORT or SD_IMPORT), or -1 when idle; it selects both the
	 * per-entry action and the end toast.
	 */
	private int type = -1;
	
    private final static int CONTACT_IMPORT = 1;
    private final static int SD_IMPORT = 2;
    
    /**
     * Shared buffer for both imports, keyed "c-name"/"c-number" for contacts and
     * "str_name"/"str_phone" for SD entries; each import clears it before refilling.
     */
    private ArrayList<Map<String, String>> contactList = 
    					new ArrayList<Map<String, String>>();
    
    
    /**
     * Shows the end-of-import toast for the import kind; when type is -1 nothing is shown.
     */
    private void ImportEndNotify() {
		String strTxt = "";
		
		if (type == CONTACT_IMPORT) {
			strTxt = getResources().getString(R.string.ma_numbers_importfromcontacts_end);
			MAToastNitify.ToastNotify(this, strTxt);
		}
		else if (type == SD_IMPORT) {
			strTxt = getResources().getString(R.string.ma_batch_import_end);
			MAToastNitify.ToastNotify(this, strTxt);
		}
	}    
    
    @SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	me = this;
        mProgressDialog=new ProgressDialog(this);

		mProgressDialog.setIcon(R.drawable.journal);
		mProgressDialog.setTitle(R.string.ma_wn_importing);
		mProgressDialog.setProgressStyle(mProgressDialog.STYLE_HORIZONTAL);

    	// imports one entry per message so the progress dialog can update
    	mProgressHandler = new Handler()
    	{
 	       	public void handleMessage(Message msg) 
 	       	{
 	       		super.handleMessage(msg);
 	       		// The end check comes before any import, so an empty list dismisses on the first
 	       		// message; with 3 entries, messages handle indexes 0, 1 and 2, and the fourth
 	       		// finishes.
 	       		if(mProgress >= iCntContacts)
 	       		{
 	       			mProgressDialog.dismiss();
 	       			ImportEndNotify();
 	       			// Reset before reloading so a later message cannot import again under the old
 	       			// kind.
 	       			type = -1;
 	       			getListContext();
 	       		}
 	       		else
 	       		{
					// 导入联系人
 	       			if(type == CONTACT_IMPORT)
 	       				doContactItemImport(mProgress);
 	       			else if(type == SD_IMPORT)
 	       			{
 	       				String name = contactList.get(mProgress).get("str_name");
 	       				String phone = contactList.get(mProgress).get("str_phone");
 	       				doContactItemImport(mProgress, name, phone);
 	       			}

					mProgress++;
					mProgressDialog.incrementProgressBy(1);
					// The 25 ms gap between entries lets the dialog redraw, so 200 entries take at
					// least about 5 seconds.
					mProgressHandler.sendEmptyMessageDelayed(0, 25);
 	       		}
 	       	}
    	};	
    }
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(me);
	}
	
	protected void onPause() {
		super.onPause();
		StatService.onPause(me);
	}

	@Override
	protected void subModifyHeadPicture(ImageView img) {
		img.setBackgroundResource(R.drawable.contacts);
	}

	@Override
	protected int SubPrepareOptionsMoveMenuSrcID() {
		return R.string.ma_numbers_move2black;
	}
	
	@Override
	protected boolean ifImportFromContacts() {
		return true;
	}
	
	@Override
	protected void doExportToSDs(String strName, String strPhone) {
		String strNbr = "";

		// Keeps only the trailing MASMSFilter.MAX_PHONE_NUM_LEN characters, so any prefix beyond
		// the limit is dropped from the front.
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strNbr = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		else
			strNbr = strPhone;

		MASMSFilter masmsFilter = MASMSFilter.getInstance();
		masmsFilter.insert2SDwhite(strName, strNbr); // 保存到 SD 卡
	}

	@Override
	protected void doImport() {
		List<Map<String, String>> number_map_list = 
									MASMSFilter.getInstance().getSDImportWhiteList();
		
		contactList.clear();
		iCntContacts = number_map_list.size();
		// size() is never negative, so this branch runs for every list; an empty one just opens
		// and closes the dialog.
		if(iCntContacts >= 0)
		{
			// Copied into contactList because the handler reads entries by index from that field.
			for(int i = 0; i < number_map_list.size(); i++)
				contactList.add(number_map_list.get(i));
			
			type = SD_IMPORT;
			mProgressDialog.setMax(iCntContacts);
			mProgressDialog.show();
			mProgress = 0;
			mProgressDialog.setProgress(mProgress);
			mProgressHandler.sendEmptyMessage(0);
			
			StatService.onEvent(me, "011-002-011", "import_white_from_sd");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-011");
		}
	}

	@Override
	protected void doExport() {
		try 
		{
			// On IOException only the stack trace is printed; the event below is still logged.
			MASMSFilter.getInstance().doExport2();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
		
		StatService.onEvent(me, "011-002-010", "export_white_toSd");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-010");
	}
	
	@Override
	protected int SubImportFromContactsMenuSrcID() {
		return R.string.ma_numbers_importfromcontacts;
	}
	
	@Override
	protected void SubImportFromContacts() {
		importContactsToWn();
	}

	@Override
	protected void doImportFromContacts() {
		Intent intent = new Intent();
		intent.putExtra("from", "contract");
		intent.putExtra("to", "white");
		intent.setClass(this, MAContactImportWithIndex.class);
		startActivity(intent);
		
		StatService.onEvent(me, "011-002-014", "import_white_contact");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-001-014");
	}
	
	@Override
	protected void doImportFromCallLog() {
		Intent intent = new Intent();
		intent.putExtra("from", "calllog");
		intent.putExtra("to", "white");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);	
		
		StatService.onEvent(me, "011-002-012", "import_white_calllog");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-012");
	}

	@Override
	protected void doImportFromSmsBox() {
		Intent intent = new Intent();
		intent.putExtra("from", "smsbox");
		intent.putExtra("to", "white");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);	
		
		StatService.onEvent(me, "011-002-013", "import_white_smsbox");
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-013");
	}
	
	@Override
	protected void DeleteItem(String strName, String strPhone) {
		// Same {name, trimmed phone} pair shape used by ConvertItem, removed from list kind 0.
		String[] oldNums = {strName, ""};
		
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			oldNums[1] = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		else
			oldNums[1] = strPhone;
		
		MASMSFilter.getInstance().msfeRemoveNumber(0, oldNums);
		
		StatService.onEvent(me, "011-002-004", "white_del"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-004");
	}
	
	@Override
	protected void AddItem(String strName, String strPhone) {
		String[][] newNums = {{strName, ""}};
		
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			newNums[0][1] = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		else
			newNums[0][1] = strPhone;
		
		MASMSFilter.getInstance().msfeAddWhiteNumbers(newNums);
		
		StatService.onEvent(me, "011-002-002", "add_white_number"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-002");
	}
	
	@Override
	protected void ConvertItem(String strName, String strPhone) {
		String[] oldNums = {strName, ""};
		
		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			oldNums[1] = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		else
			oldNums[1] = strPhone;
		
		// Added to the black list before removal from list kind 0, so the number moves between
		// lists.
		MASMSFilter.getInstance().msfeAddBalckNumber(oldNums);
		MASMSFilter.getInstance().msfeRemoveNumber(0, oldNums);
		
		StatService.onEvent(me, "011-002-006", "white_convert"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-006");
	}

	@Override
	protected void doExportToContract(String strName, String strPhone) {
		String strNbr = "";

		if (strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strNbr = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		else
			strNbr = strPhone;

		MASMSFilter.getInstance().insert2Contacts(strName, strNbr); // 保存到联系人

		StatService.onEvent(me, "011-002-008", "export_white_contact"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-008");
	}
	
	@Override
	protected void DeleteAllItem() {
		MASMSFilter.getInstance().msfeRemoveAllNumber(0);

		StatService.onEvent(me, "011-002-007", "del_all_white"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-007");
	}

	@Override
	protected void getListContextDetails() {
		String[] oldNums;

		oldNums = MASMSFilter.getInstance().msfeGetNumbers(0);
		// On null the old numberList is left unchanged.
		if(oldNums != null) 
		{
			numberList.clear();
			// msfeGetNumbers returns a flat array alternating name and phone, so the index steps
			// by two; {"A","1","B","2"} gives two rows.
			for(int i = 0; i < oldNums.length; i++, i++) 
			{
				Map<String, String> numberItem = new HashMap<String, String>();
				numberItem.put("name", oldNums[i]);
				numberItem.put("phone", oldNums[i+1]);
				numberList.add(numberItem);
			}
		}
		
		StatService.onEvent(me, "011-002-009", "white_refresh"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-009");
	}

	@Override
	protected void getListContextDetailsWithFilter(String strFilter) {
		String[] oldNums;

		oldNums = MASMSFilter.getInstance().msfeGetNumbers(0);
		if(oldNums != null) 
		{
			numberList.clear();
			for(int i = 0; i < oldNums.length; i++, i++) 
			{
				// Plain substring match on either field; filter "23" matches phone "5234" or a
				// name containing it.
				if (oldNums[i].contains(strFilter) || oldNums[i + 1].contains(strFilter)) {
					Map<String, String> numberItem = new HashMap<String, String>();
					numberItem.put("name", oldNums[i]);
					numberItem.put("phone", oldNums[i+1]);
					numberList.add(numberItem);
				}
			}
		}
		
		StatService.onEvent(me, "011-002-004", "whiteNum_find"); 
		MASMSDbHelper.getDBHelper(me).updateCommitInfo("011-002-004");
	}	
	
	public int getContacts() 	
	{
		// Above DONUT the ContactsContract phones table is queried, otherwise the legacy
		// Contacts.Phones table; rows without a number are excluded and results are sorted by
		// name.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		if (sdkVersion > Build.VERSION_CODES.DONUT) 
		{
			Cursor c = null;
			String[] persons = new String[] { 
									Phone._ID, 
									Phone.DISPLAY_NAME, 
									Phone.NUMBER };
			Uri localUri1 = Uri.parse("content://com.android.contacts/data/phones");
			
			c = getContentResolver().query(localUri1, persons, 
								Phone.NUMBER + " is not null", 
								null,
								Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");

			contactList.clear();
			if (c != null) 
			{
				while (c.moveToNext()) 
				{
					Map<String, String> Item = new HashMap<String, String>();
					// Projection order is ID, name, number, so name is column 1 and number column
					// 2.
					Item.put("c-name", c.getString(1));
					Item.put("c-number", c.getString(2));

					contactList.add(Item);
				}
				
				c.close();
			}
		} 
		else 
		{
			Cursor c = null;
			String[] persons = new String[] { Contacts.Phones._ID, Contacts.Phones.NUMBER, Contacts.Phones.NAME };
			
			c = getContentResolver().query(Contacts.Phones.CONTENT_URI, 
							persons, Contacts.Phones.NUMBER + " is not null", 
							null,
							Contacts.Phones.NAME + " ASC");
			contactList.clear();
			if (c != null) 
			{
				while (c.moveToNext()) 
				{
					Map<String, String> Item = new HashMap<String, String>();
					// Legacy projection order is ID, number, name, so the column indexes are
					// swapped.
					Item.put("c-name", c.getString(2));
					Item.put("c-number", c.getString(1));

					contactList.add(Item);
				}
				
				c.close();
			}
		}
		
		// Also becomes the import count read by the handler.
		iCntContacts = contactList.size();
		
		return iCntContacts;
	}
	
	/**
	 * Order matters: contacts are loaded first, then earlier contact-sourced white entries are
	 * removed and the imported flag set, and only then does the per-entry loop start.
	 */
	public void importContactsToWn()
	{
		getContacts();
		MASMSFilter.getInstance().msfeRemoveWhiteNumbersFromContacts();
		
    	MASMSDbHelper dbHelper = MASMSDbHelper.getDBHelper(this);
    	dbHelper.updateImportedContactsStatus(true);
					
		type = CONTACT_IMPORT;
		mProgressDialog.setMax(iCntContacts);
		mProgressDialog.show();
		mProgress = 0;
		mProgressDialog.setProgress(mProgress);
		mProgressHandler.sendEmptyMessage(0);
	}

    private void doContactItemImport(int index)
    {
    	Map<String, String> Item = contactList.get(index);
    	
    	String strName = Item.get("c-name");
    	String strPhone = Item.get("c-number");

		// Trimming happens before separators are stripped, so spaces and dashes count toward the
		// length limit.
		if(strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN)
			strPhone = strPhone.substring(strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN);
		
		// E.g. "12-34 56" becomes "123456".
		strPhone = strPhone.replace(" ", "").replace("-", "");
	
    	String[][] newNums = {{strName, strPhone}};
    	MASMSFilter.getInstance().msfeAddWhiteNumbersFromContacts(newNums);
    }
    
    /**
     * SD entries are stored as read, through the ordinary white-list add rather than the
     * contact-sourced one.
     */
    private void doContactItemImport(int index, String name, String phone)
    {
    	String[][] contactNum = {{name, phone}};
    	MASMSFilter.getInstance().msfeAddWhiteNumbers(contactNum);
    }    
}
