/*
 * Shows the spam text messages stored by the app as a list and lets the user delete them, move
 * them back to the system message store, or write them to a file on external storage.
 * getListContext loads every spam record into one shared list of maps. Both adapters read from
 * that list: MyAdapter draws rows with checkboxes, and MyAdapterWithoutChk draws plain rows. The
 * options menu switches between browse mode and select mode through bIfDelActivity, and
 * m_actionAfterSel remembers which bulk action the OK item will run. Each action turns the checked
 * row maps back into CalbeLiaSMSItem objects, passes them to MASMSDbHelper, and reloads the list.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.CalbeLiaSMSItem;
import calbelia.safeguard.common.ReflectFieldAccess;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.CalbeLiaService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASpamSMSList extends MAActivity implements AdapterView.OnItemClickListener  
{
	
    /**
     * Row-map keys that the adapters bind to their three text views. Going by getListContext,
     * "name" holds the sender and "phone" holds the message body, whatever the constant names
     * suggest.
     */
    public static final String SPAMFROM = "name";
    public static final String SPAMCONTEXT = "phone";
    public static final String SPAMDATETIME = "date";
	    
    /**
     * Kept as a Context for anonymous listeners and for StatService and MASMSDbHelper calls made
     * inside callbacks.
     */
    MASpamSMSList me; 
    /**
     * Checkbox adapter used in select mode; its map field records each row's checked state, keyed
     * by list position.
     */
    private MyAdapter mSimpleAdapter = null;
    private MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;
    	
    /**
     * True while the list shows the checkbox adapter. It decides which menu onPrepareOptionsMenu
     * builds and whether onItemClick toggles a checkbox or opens the action dialog.
     */
    private boolean bIfDelActivity = false;
    /**
     * Pending bulk action for the OK menu item: 0 deletes, 1 moves to the system inbox, 2 writes
     * to the SD card. Cancel resets it to 0.
     */
    private int m_actionAfterSel = 0;
	
	@Override
	protected void SubSetContentView() {		
		setContentView(R.layout.spamsmslist);			
	}

  
    /**
     * startEngine starts the background service and fills the list, so the screen has data before
     * it is first drawn.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        
        me = this;
    			        
        startEngine();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPause(me);
    }

	@Override
    protected void onResume()
    {
    	super.onResume();
    	StatService.onResume(me);
    }
	
    /**
     * Clears and rebuilds the menu each time it opens, so it always matches the current mode.
     * Browse mode offers ids 0, 1 and 6, and select mode offers ids 2 to 5. These ids must match
     * the cases in onOptionsItemSelected.
     */
    public boolean onPrepareOptionsMenu(Menu menu) 
    {	 
    	boolean bRet = true;
    	
    	if(!bIfDelActivity)
    	{
    		menu.clear(); 
        	menu.add(0, 0, 0, R.string.ma_del).setIcon(R.drawable.mail);
        	menu.add(0, 1, 1, R.string.ma_smsfilter_move).setIcon(R.drawable.spamsmstoinbox);
        	menu.add(0, 6, 6, R.string.ma_sms_tosdcard).setIcon(R.drawable.mail);
    	}
    	else
    	{
    		menu.clear();
    		menu.add(0, 2, 2, R.string.ma_OK).setIcon(R.drawable.yes);
        	menu.add(0, 3, 3, R.string.ma_Cancel).setIcon(R.drawable.no);  
        	menu.add(0, 4, 4, R.string.ma_selectall).setIcon(R.drawable.selectall);
        	menu.add(0, 5, 5, R.string.ma_unselect).setIcon(R.drawable.unselectall);
    	}    	
        
    	return bRet;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
    	boolean bRet = true;
    	
    	// When the rating prompt is due, Back shows the dialog and returns true, so that key press
    	// is used up and the activity stays open. Any other key, or Back with no prompt due, goes
    	// to the default handling.
    	if (keyCode ==KeyEvent.KEYCODE_BACK)         
        {
    		// Notification
    		if (MAPkgManager.getMAPkgManager().isShowNotifyMarking(1))
			{
				AlertDialog dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.important)
					.setTitle(R.string.ma_notify)
					.setMessage(R.string.ma_marking_notify)
					.setPositiveButton(R.string.ma_OK, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try
							{
								// Opens the store details page. Any failure, such as no app being
								// able to handle the market URI, is swallowed.
								Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.calbelia.CalbeLia"));	
								startActivity(i);
							}
							catch(Exception e) 
							{ }
						}
					})
					.create();
				
				dlg.show();	
				
				// Records that the prompt has been shown, the time it was shown, the combined spam
				// SMS and MMS count, and the spam incoming-call count.
				MAGlobolSettings.setIsFirstNotifyMarking(false);
				MAGlobolSettings.setMarkingNotifyLastTime(System.currentTimeMillis());
				MAGlobolSettings.setMarkingNotifyLastSmsNumber(MASMSDbHelper.getDBHelper(me).getSpamSmsNumber() + MASMSDbHelper.getDBHelper(me).getSpamMmsNumber());
				MAGlobolSettings.setMarkingNotifyLastIncallNumber(MASMSDbHelper.getDBHelper(me).getSpamIncallNumber());
			}
    		else
    		{
    			bRet = super.onKeyDown(keyCode, event);  
    		}    		
        }
    	else
    	{
    		bRet = super.onKeyDown(keyCode, event);  
    	}
    	
    	return bRet;		    	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRet = true;    
    	
    	ListView lv = (ListView)findViewById(R.id.SpamSMSListView);
    	int size;
    	int index;
    	
        switch (item.getItemId()) 
        {               
	        // Enters select mode only if the list has rows. It swaps in the checkbox adapter and
	        // remembers that OK should delete, then logs an analytics event and records the same
	        // id through updateCommitInfo.
	        case 0:	           
            	if(lv.getCount()>0)
            	{
            		lv.setAdapter(mSimpleAdapter);          	
            		bIfDelActivity = true;
            		m_actionAfterSel = 0;
            		
            		// 统计点
                    StatService.onEvent(me, "009-001-001", "spam_sms_del");
                    MASMSDbHelper.getDBHelper(me).updateCommitInfo("009-001-001");
            	}
	        	break;    	
	        // Same as delete, except OK will later move the checked messages back to the system
	        // store.
	        case 1:
            	if(lv.getCount()>0)
            	{
            		lv.setAdapter(mSimpleAdapter);
            		bIfDelActivity = true;
            		m_actionAfterSel = 1;
            		
            		// 统计点
                    StatService.onEvent(me, "009-001-002", "spam_sms_moveTo_inbox");
                    MASMSDbHelper.getDBHelper(me).updateCommitInfo("009-001-002");
            	}
	        	break;
	        case 2: 	        		      	   
	        	// map.size() counts the positions that have an entry, checked or not. After a
	        	// reload the map is empty, so OK does nothing until a row is tapped or select all,
	        	// unselect all or cancel fills it. The actions themselves skip unchecked rows.
	        	if(!(mSimpleAdapter.map.size()>0))
	        		break;
	        	
	        	if(m_actionAfterSel == 0)
	        	{
	        		DelSpamSMS();
	        	}
	        	else if(m_actionAfterSel == 1)
	        	{
	        		TransSpamSMS2System();
	        	}
	        	else if(m_actionAfterSel == 2)
	        	{
	        		TransSpamSMS2SDCard();
	        	}
	        	
	        	break;
	        // Cancel writes false for every row, returns to the plain adapter and resets the
	        // pending action to delete.
	        case 3:
	        	size = mSimpleAdapter.getCount();
	        	for(index=0; index<size; index++)
	        	{
	        		mSimpleAdapter.map.put(index, false); 
	        	}
	        	
	        	lv.setAdapter(mSimpleAdapterWithoutChk);
	        	bIfDelActivity = false;
	        	m_actionAfterSel = 0;
	        	
	        	break;
	        // Marks every row checked. Setting the adapter again makes the list rebind its rows,
	        // so the checkboxes are redrawn with the new state.
	        case 4:
	        	size = mSimpleAdapter.getCount();
	        	for(index=0; index<size; index++)
	        	{
	        		mSimpleAdapter.map.put(index, true); 
	        	}
	        	
	        	lv.setAdapter(mSimpleAdapter);
	        	bIfDelActivity = true;        	
	        	
	        	break;
	        case 5:
	        	size = mSimpleAdapter.getCount();
	        	for(index=0; index<size; index++)
	        	{
	        		mSimpleAdapter.map.put(index, false); 
	        	}
	        	
	        	lv.setAdapter(mSimpleAdapter);
	        	bIfDelActivity = true;        	        	   	
	        	
	        	break;
	        // Enters select mode with OK set to write the checked messages to external storage.
	        case 6:  
            	if(lv.getCount()>0)
            	{
            		lv.setAdapter(mSimpleAdapter);          	
            		bIfDelActivity = true;
            		m_actionAfterSel = 2;
            		
            		// 统计点
                    StatService.onEvent(me, "009-001-003", "spam_sms_moveTo_SD");
                    MASMSDbHelper.getDBHelper(me).updateCommitInfo("009-001-003");
            	}	        	
	        	
	        	break;	        
	        // Returning false for unknown ids lets the framework handle them.
	        default:
	          bRet = false;
	          break;
        }
                     
        return bRet;		
	}
    
    /**
     * Collects the checked rows from last to first and appends each item's toString plus "##" to
     * one string. It writes the encoded bytes to MASMS.bin in the CalbeLia folder on external
     * storage, shows a toast and reloads the list, which also leaves select mode.
     */
    private void TransSpamSMS2SDCard()
    {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		Boolean bVal = false;
		
		int j = mSimpleAdapter.getCount();
		// Holds at most 524288 bytes. The single read below copies only that much of the encoded
		// text, so anything beyond it is not written.
		byte[] buffer=new byte[1024*512]; 
		int chunksize;
		
		StringBuffer strBuf = new StringBuffer();
		
		CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
		
		// Walks backwards, so the file lists the messages in reverse of their on-screen order. A
		// position with no map entry counts as unchecked.
		for(int i=j-1;i>=0;i--)
		{
			bVal = mSimpleAdapter.map.get(i) == null ? false : mSimpleAdapter.map.get(i);
			if(bVal)
			{
				Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapter.getItem(i);
				
				Object objname = spamItem.get("id");				
				spamSMS.setId((Long)objname);

				objname = spamItem.get("thread_id");					
				spamSMS.setThreadID((Long)objname);

				objname = spamItem.get("person");					
				spamSMS.setPerson((String)objname);
				
				objname = spamItem.get("date");					
				spamSMS.setDate((String)objname);

				objname = spamItem.get("protocol");					
				spamSMS.setProtocol((String)objname);
				
				objname = spamItem.get("read");					
				spamSMS.setRead((Integer)objname);
				
				objname = spamItem.get("status");					
				spamSMS.setStatus((Integer)objname);
				
				objname = spamItem.get("type");				
				spamSMS.setType((String)objname);
				
				objname = spamItem.get("reply_path_present");				
				spamSMS.setReplyPathPresent((String)objname);
				
				objname = spamItem.get("subject");					
				spamSMS.setSubject((String)objname);
				
				objname = spamItem.get("service_center");				
				spamSMS.setServiceCenter((String)objname);
				
				objname = spamItem.get("name");				
				spamSMS.setFrom((String)objname);
				
				objname = spamItem.get("phone");				
				spamSMS.setBody((String)objname);	
				
				// Only this action copies PHONE_TYPE into the item; the delete and move paths
				// leave it unset.
				objname = spamItem.get("PHONE_TYPE");				
				spamSMS.setPhoneType((String)objname);	
								
				smsEntitys.add(spamSMS);
				
				strBuf.append(spamSMS+"##");									
			}			
		}		
		
		// getBytes() uses the platform default charset to encode the text.
		ByteArrayInputStream file=new ByteArrayInputStream(strBuf.toString().getBytes());
		chunksize = file.read(buffer,0,1024*512);

		String path="/CalbeLia";
		FileUtils fileUtils = new FileUtils();
		fileUtils.createDir(path);
			
		File sdDir = Environment.getExternalStorageDirectory();
				
		FileOutputStream fos;
		try 
		{
			// FileOutputStream with no append flag truncates the file, so each export replaces the
			// previous one.
			fos = new FileOutputStream(sdDir+path+"/MASMS.bin");
			// read() returns -1 when nothing was selected
			if(chunksize > 0)
			{
				fos.write(buffer,0,chunksize);
			}
				
			fos.close();
			file.close();				
			Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.ma_aleady_backup_to_sd), Toast.LENGTH_LONG).show();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
		
		
		getListContext();	
    }
    
    /**
     * Builds a fresh CalbeLiaSMSItem for each checked row, going bottom to top and copying every
     * field except PHONE_TYPE. It removes them all from the spam store in one deleteSpecSMS call,
     * then reloads, which returns the screen to browse mode.
     */
    private void DelSpamSMS()
    {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		Boolean bVal = false;				
		
		int j = mSimpleAdapter.getCount();
		
		for(int i=j-1;i>=0;i--)
		{
			bVal = mSimpleAdapter.map.get(i) == null ? false : mSimpleAdapter.map.get(i);
			if(bVal)
			{
				Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapter.getItem(i);
				
				CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
				
				Object objname = spamItem.get("id");				
				spamSMS.setId((Long)objname);

				objname = spamItem.get("thread_id");					
				spamSMS.setThreadID((Long)objname);

				objname = spamItem.get("person");					
				spamSMS.setPerson((String)objname);
				
				objname = spamItem.get("date");					
				spamSMS.setDate((String)objname);

				objname = spamItem.get("protocol");					
				spamSMS.setProtocol((String)objname);
				
				objname = spamItem.get("read");					
				spamSMS.setRead((Integer)objname);
				
				objname = spamItem.get("status");					
				spamSMS.setStatus((Integer)objname);
				
				objname = spamItem.get("type");				
				spamSMS.setType((String)objname);
				
				objname = spamItem.get("reply_path_present");				
				spamSMS.setReplyPathPresent((String)objname);
				
				objname = spamItem.get("subject");					
				spamSMS.setSubject((String)objname);
				
				objname = spamItem.get("service_center");				
				spamSMS.setServiceCenter((String)objname);
				
				objname = spamItem.get("name");				
				spamSMS.setFrom((String)objname);
				
				objname = spamItem.get("phone");				
				spamSMS.setBody((String)objname);	
										
				smsEntitys.add(spamSMS);						
			}			
		}
		
		// The list may be empty if every map entry is false; the call then gets an empty list.
		MASMSDbHelper.getDBHelper(this).deleteSpecSMS(smsEntitys);		
		
		smsEntitys.clear();		
		
		//更新列表
		getListContext();	
    }
        
    /**
     * Moves the checked messages out of the spam list. It first copies them into the system
     * message store and then deletes them from the spam store, so they end up in one place rather
     * than both.
     */
    private void TransSpamSMS2System()
    {
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		Boolean bVal = false;				
		
		int j = mSimpleAdapter.getCount();
		
		for(int i=j-1;i>=0;i--)
		{
			bVal = mSimpleAdapter.map.get(i) == null ? false : mSimpleAdapter.map.get(i);
			if(bVal)
			{
				Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapter.getItem(i);
				
				CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
				
				Object objname = spamItem.get("id");				
				spamSMS.setId((Long)objname);

				objname = spamItem.get("thread_id");					
				spamSMS.setThreadID((Long)objname);

				objname = spamItem.get("person");					
				spamSMS.setPerson((String)objname);
				
				objname = spamItem.get("date");					
				spamSMS.setDate((String)objname);

				objname = spamItem.get("protocol");					
				spamSMS.setProtocol((String)objname);
				
				objname = spamItem.get("read");					
				spamSMS.setRead((Integer)objname);
				
				objname = spamItem.get("status");					
				spamSMS.setStatus((Integer)objname);
				
				objname = spamItem.get("type");				
				spamSMS.setType((String)objname);
				
				objname = spamItem.get("reply_path_present");				
				spamSMS.setReplyPathPresent((String)objname);
				
				objname = spamItem.get("subject");					
				spamSMS.setSubject((String)objname);
				
				objname = spamItem.get("service_center");				
				spamSMS.setServiceCenter((String)objname);
				
				objname = spamItem.get("name");				
				spamSMS.setFrom((String)objname);
				
				objname = spamItem.get("phone");				
				spamSMS.setBody((String)objname);	
										
				smsEntitys.add(spamSMS);						
			}			
		}		
		
		MASMSDbHelper.getDBHelper(this).recoverSpamSMS2System(smsEntitys);
		
		MASMSDbHelper.getDBHelper(this).deleteSpecSMS(smsEntitys);					
		
		smsEntitys.clear();			
		
		//更新列表
		getListContext();	
    }
    
    /**
     * Reloads every spam record from MASMSDbHelper.getAllSpam into np_numberlist, one HashMap per
     * message. It points both adapters at that list, updates the title with the count, and
     * switches back to the plain adapter in browse mode. Every bulk and single-item action ends
     * here.
     */
    private void getListContext()
    {
	    ListView lv = (ListView)findViewById(R.id.SpamSMSListView);
	    
	    ArrayList<Map<String, Object>> numberList = np_numberlist;
	    
    	// The same list instance is reused across reloads. After the first call both adapters'
    	// mList point at it, so clearing it also empties their data.
    	if( numberList == null ){
    		np_numberlist = new ArrayList<Map<String, Object>>();
            numberList = np_numberlist;
    	}
    	else
    	{
    		numberList.clear();
    	}

    	if(mSimpleAdapter!=null)
    	{
    		// Clears the selection so positions checked before the reload do not mark different
    		// rows afterwards.
    		mSimpleAdapter.map.clear();
    		mSimpleAdapter.mList.clear();    		
    	}
    	
    	if(mSimpleAdapterWithoutChk!=null)
    	{
    		mSimpleAdapterWithoutChk.mList.clear();
    	}
    	
    	// 获取垃圾短信记录;
    	List<CalbeLiaSMSItem> spamSMSLst = MASMSDbHelper.getDBHelper(this).getAllSpam();
    	// Each map keeps every field, including the key "phone" for the body. The actions read
    	// these keys back with casts, so a value's runtime type must match the cast used there
    	// (Long, String or Integer).
    	for (CalbeLiaSMSItem smsEntityItem : spamSMSLst) 
    	{
    		CalbeLiaSMSItem smsEntity = (CalbeLiaSMSItem)smsEntityItem;
    		
    		Map<String, Object> numberItem = new HashMap<String, Object>();	
    		
    		numberItem.put("id", smsEntity.getId());
    		numberItem.put("thread_id",smsEntity.getThreadID());
    		numberItem.put("person",smsEntity.getPerson());
    		numberItem.put("date",smsEntity.getDate());
    		numberItem.put("protocol",smsEntity.getProtocol());
    		numberItem.put("read",smsEntity.isRead());
    		numberItem.put("status",smsEntity.getStatus());
    		numberItem.put("type",smsEntity.getType());
    		numberItem.put("reply_path_present", smsEntity.getReplyPathPresent());
    		numberItem.put("subject", smsEntity.getSubject());
    		numberItem.put("service_center",smsEntity.getServiceCenter());
    		numberItem.put("name", smsEntity.getFrom());
    		numberItem.put("phone", smsEntity.getBody());
    		numberItem.put("PHONE_TYPE", smsEntity.getPhoneType());
    			    		    	
    		numberList.add(numberItem);
    	} 
    	
    	// The adapters are built once. Later reloads only repoint mList, and the setAdapter call
    	// below makes the list redraw.
    	if(mSimpleAdapter==null)
    	{
    		mSimpleAdapter = new MyAdapter(this, numberList,		           
		            R.layout.spamsmslistitem,		            
					new String[] {SPAMFROM, SPAMCONTEXT,SPAMDATETIME},		            
					new int[] {R.id.SpamSMSItemFrom, R.id.SpamSMSItemContext, R.id.SpamSMSItemDateTime});  
        }
    	else
    	{
    		mSimpleAdapter.mList = numberList;    		
    	}
    	
    	if(mSimpleAdapterWithoutChk==null)
    	{
    		mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this, numberList,		           
		            R.layout.spamsmslistitemwithoutchk,		            
					new String[] {SPAMFROM, SPAMCONTEXT,SPAMDATETIME},		            
					new int[] {R.id.SpamSMSItemFromWithoutChk, R.id.SpamSMSItemContextWithoutChk, R.id.SpamSMSItemDateTimeWithoutChk});
    	}
    	else
    	{
    		mSimpleAdapterWithoutChk.mList = numberList;
    	}
        
    	// The title is the viewspam text followed by " : " and the row count, for example " : 3"
    	// for three messages.
    	setTitle(new StringBuilder(getResources().getString(R.string.viewspam)).append(" : ").append(String.valueOf(numberList.size())).toString());	
    	lv.setAdapter(mSimpleAdapterWithoutChk);
    	bIfDelActivity = false;
    	// Click listener re-attached on each reload; onItemClick branches on bIfDelActivity.
    	lv.setOnItemClickListener(this);
    	
    	// 关闭通知
    	CalbeLiaNotification.getNotificationMng(this).notifyExistsSpamSMS(false, "", "", 0);
    }
    
	/**
	 * Backing list shared by both adapters; null until the first getListContext.
	 */
	private ArrayList<Map<String, Object>> np_numberlist=null;        
	/**
	 * Index picked in the save-as choice dialog. It starts at 1 to match the item preselected
	 * there; doActualNumberSaveAs treats 0 as white list and 1 as black list.
	 */
	protected int iSaveAs = 1;
	/**
	 * Set only by the choice dialog's OK button; doNumberSaveAs opens the entry dialog only when
	 * it is true.
	 */
	protected boolean bSaveAs = false;
	/**
	 * First of two dialogs. It resets the choice to 1 and the flag to false, lets the user pick a
	 * list, and on OK calls doNumberSaveAs with the same number.
	 */
	protected void saveNumberTo( final String phoneNum)
	{
		iSaveAs = 1;
		bSaveAs = false;
		final String strphoneNum=phoneNum;
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.notes)
			.setTitle(R.string.ma_save_number_as)
			.setSingleChoiceItems(R.array.numberitem_saveas_items, 1, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							iSaveAs = whichButton;
						}
					})
			.setPositiveButton(R.string.ma_OK, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							bSaveAs = true;	
							doNumberSaveAs(strphoneNum);
						}
					})
			.setNegativeButton(R.string.ma_Cancel, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							bSaveAs = false;
						}
					})
			.create();
		
		dlg.show();	
	}
	
	/**
	 * Numbers longer than MASMSFilter.MAX_PHONE_NUM_LEN keep only their last MAX_PHONE_NUM_LEN
	 * characters; for a limit of L, a number of length L+3 loses its first three characters. Any
	 * saveTo other than 0 or 1 stores nothing.
	 */
	protected void doActualNumberSaveAs( String phoneName,String phoneNum, int saveTo )
	{
		if (saveTo == 0)
		{
			String str[][] = {{phoneName, phoneNum.length()>MASMSFilter.MAX_PHONE_NUM_LEN?phoneNum.substring(phoneNum.length()-MASMSFilter.MAX_PHONE_NUM_LEN):phoneNum}};		
			MASMSFilter.getInstance().msfeAddWhiteNumbers(str);
		}
		else if (saveTo == 1)
		{
			String str[] = {phoneName, phoneNum.length()>MASMSFilter.MAX_PHONE_NUM_LEN?phoneNum.substring(phoneNum.length()-MASMSFilter.MAX_PHONE_NUM_LEN):phoneNum};
			MASMSFilter.getInstance().msfeAddBalckNumber(str);
		}
	}
	
	/**
	 * Warns about the empty number. It clears the dialog's private mShowing flag by reflection,
	 * which, per the note below, keeps the entry dialog from closing; the OK and Cancel handlers
	 * set the flag back to true.
	 */
	private void numberISNullNotify( Dialog dlg )
	{
		MAToastNitify.ToastNotify(this
				, this.getResources().getString(R.string.alert_dialog_null_numberphone) );
		
		// 先不关闭；;;
		ReflectFieldAccess.setValue(dlg, "mShowing", false);
	}
	
	/**
	 * Second dialog: name and number fields, with the number prefilled from the tapped row. OK
	 * saves to the list chosen in saveNumberTo.
	 */
	protected void doNumberSaveAs( final String phoneNum )
	{
		if( bSaveAs )
		{
			EditText txtName;
			final EditText txtPhone;
	        
	        View textEntryView = LayoutInflater.from(this).inflate(
	                R.layout.addnumberitem, null);

	        txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);	        
	        txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
	        txtPhone.setText(phoneNum);
	        
	        Dialog dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.notes)
			.setTitle(R.string.ma_add)
			.setView(textEntryView)
			.setPositiveButton(R.string.ma_OK, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// An empty number field does not save and keeps the dialog up.
							// Otherwise the flag is restored before saving, so the dialog can
							// close normally.
							if( txtPhone.getText().length() > 0 )
							{
								ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
								doActualNumberSaveAs( 
										txtName.getText().toString(), 
										txtPhone.getText().toString(), 
										iSaveAs);
							}
							else
							{
								numberISNullNotify( (Dialog)dialog );
							}
						}
					})
			.setNegativeButton(R.string.ma_Cancel, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
						}
					})
			.create();
	        
			dlg.show();
		}
	}

	/**
	 * In select mode, tapping a row toggles its checkbox and stores the new state by position. In
	 * browse mode it opens a dialog of per-message actions, titled with the sender shown in the
	 * row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
	{    
	    if(bIfDelActivity)    
	    {    	    	 
	    	CheckBox checkBox = (CheckBox) view.findViewById(R.id.spamsmsmultiple_checkbox);
        	checkBox.toggle();
        	
	        // The key is the list position, the same index the bulk actions use with getItem, so
	        // selection and data stay aligned until the next reload.
	        mSimpleAdapter.map.put(position, checkBox.isChecked());
	    }	    
	    else
	    {	    	    		    		    	
	    	final TextView txtFrom = (TextView) view.findViewById(R.id.SpamSMSItemFromWithoutChk);
	    	final TextView txtBody = (TextView) view.findViewById(R.id.SpamSMSItemContextWithoutChk);
	        
		    Dialog dlg = new AlertDialog.Builder(this)
			   .setTitle(txtFrom.getText())
			   .setItems(R.array.spamsms_click_items, new DialogInterface.OnClickListener() 
			   {					
				   public void onClick(DialogInterface dialog, int which) 
				   {
					   Intent intent;
					   switch(which)
					   {							
						// Opens the conversation view with the sender as its address, using the
						// mms-sms directory MIME type.
						case 0://view conversition;									
							intent = new Intent(Intent.ACTION_VIEW, null);								
							String address = (String)txtFrom.getText();
							intent.putExtra("address", address);								
							intent.setType("vnd.android-dir/mms-sms");								
							startActivity(intent);	
							
							break;
						// Opens the message composer with the spam body prefilled.
						case 1://view context;																	
							intent = new Intent(Intent.ACTION_VIEW, null);								
							String body = (String)txtBody.getText();
							intent.putExtra("sms_body", body);
							intent.setType("vnd.android-dir/mms-sms");									
							startActivity(intent);
							
							break;	
						// Rebuilds one item from the tapped row and asks for confirmation before
						// deleting it.
						case 2://del one item;
							List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
							Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapterWithoutChk.getItem(position);

							CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
							
							Object item = spamItem.get("id");				
							spamSMS.setId((Long)item);

							item = spamItem.get("thread_id");					
							spamSMS.setThreadID((Long)item);

							item = spamItem.get("person");					
							spamSMS.setPerson((String)item);
							
							item = spamItem.get("date");					
							spamSMS.setDate((String)item);

							item = spamItem.get("protocol");					
							spamSMS.setProtocol((String)item);
							
							item = spamItem.get("read");					
							spamSMS.setRead((Integer)item);
							
							item = spamItem.get("status");					
							spamSMS.setStatus((Integer)item);
							
							item = spamItem.get("type");				
							spamSMS.setType((String)item);
							
							item = spamItem.get("reply_path_present");				
							spamSMS.setReplyPathPresent((String)item);
							
							item = spamItem.get("subject");					
							spamSMS.setSubject((String)item);
							
							item = spamItem.get("service_center");				
							spamSMS.setServiceCenter((String)item);
							
							item = spamItem.get("name");				
							spamSMS.setFrom((String)item);
							
							item = spamItem.get("phone");				
							spamSMS.setBody((String)item);	
													
							smsEntitys.add(spamSMS);
							
							doDeleteItems(smsEntitys);
							
							break;
						// Restores one message at once, with no confirmation: it is copied to the
						// system store, removed from the spam store, and the list is reloaded.
						case 3://recover one item;
							smsEntitys = new ArrayList<CalbeLiaSMSItem>();
							spamItem = (Map<String, Object>)mSimpleAdapterWithoutChk.getItem(position);
														
							spamSMS = new CalbeLiaSMSItem();
							
							item = spamItem.get("id");				
							spamSMS.setId((Long)item);

							item = spamItem.get("thread_id");					
							spamSMS.setThreadID((Long)item);

							item = spamItem.get("person");					
							spamSMS.setPerson((String)item);
							
							item = spamItem.get("date");					
							spamSMS.setDate((String)item);

							item = spamItem.get("protocol");					
							spamSMS.setProtocol((String)item);
							
							item = spamItem.get("read");					
							spamSMS.setRead((Integer)item);
							
							item = spamItem.get("status");					
							spamSMS.setStatus((Integer)item);
							
							item = spamItem.get("type");				
							spamSMS.setType((String)item);
							
							item = spamItem.get("reply_path_present");				
							spamSMS.setReplyPathPresent((String)item);
							
							item = spamItem.get("subject");					
							spamSMS.setSubject((String)item);
							
							item = spamItem.get("service_center");				
							spamSMS.setServiceCenter((String)item);
							
							item = spamItem.get("name");				
							spamSMS.setFrom((String)item);
							
							item = spamItem.get("phone");				
							spamSMS.setBody((String)item);	
													
							smsEntitys.add(spamSMS);
							
							MASMSDbHelper.getDBHelper(me).recoverSpamSMS2System(smsEntitys);
							
							MASMSDbHelper.getDBHelper(me).deleteSpecSMS(smsEntitys);					
							
							smsEntitys.clear();			
							
							//更新列表
							getListContext();	
							
							break;		
				   		// ACTION_DIAL only fills the dialer with the sender's number; the user
				   		// still has to place the call.
				   		case 4://call;								
				   			final String strretphone = (String)txtFrom.getText();
				    		Uri uri = Uri.parse("tel:" + strretphone);
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
							
							break;
				   		case 5: // 存为;
				   			final String str = (String)txtFrom.getText();
				   			saveNumberTo(str);
				   			break;
					   }
				   }
			   }).create();
			   
			   dlg.show();	
	    }
	}		
    
    /**
     * Runs after confirmation. It deletes the items, empties the passed list and reloads the
     * screen.
     */
    private void doActDeleteItems(List<CalbeLiaSMSItem> lstSpams)
    {
    	MASMSDbHelper.getDBHelper(me).deleteSpecSMS(lstSpams);
		
		lstSpams.clear();			
		
		//更新列表
		getListContext();	
    }
   
    /**
     * Asks before deleting. Cancel just closes the dialog and leaves the items untouched.
     */
    private void doDeleteItems(final List<CalbeLiaSMSItem> lstSpams)
    {
		 AlertDialog dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.important)
			.setTitle(R.string.ma_notify)
			.setMessage(R.string.ma_delete_confirm)
			.setPositiveButton(R.string.ma_OK, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							doActDeleteItems(lstSpams);
						}
					})
			.setNegativeButton(R.string.ma_Cancel, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
			.create();
		
			dlg.show();	
    }
    
    /**
     * Starts CalbeLiaService and then loads the list. The intent is new and carries no flags, so
     * the check always adds FLAG_ACTIVITY_NEW_TASK before startService.
     */
    private void startEngine() {
    	Intent intent = new Intent();

    	intent.setClass(MASpamSMSList.this, CalbeLiaService.class);
    	if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}

    	startService(intent);
    	
    	getListContext();
    }
    
    	
	/**
	 * Overrides getCount, getItem and getView to read from mList instead of SimpleAdapter's own
	 * data. That lets getListContext swap the data by reassigning mList, while the map field holds
	 * checkbox state by position.
	 */
	public class MyAdapter extends SimpleAdapter {
			Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
	        private List<? extends Map<String, ?>> mList;
	        LayoutInflater mInflater;
	        
	        public MyAdapter(Context context, List<Map<String, Object>> data,
	                int resource, String[] from, int[] to) {
	            super(context, data, resource, from, to);
	            mInflater = LayoutInflater.from(context);
	            mList = data;
	            // Seeds false only for the rows present when the adapter is built. After later
	            // reloads the map starts empty, and getView treats a missing entry as unchecked.
	            for (int i = 0; i < data.size(); i++) {
					map.put(i, false);
				}
	        }

	        public int getCount() {
	            return mList.size();
	        }
	        
	        public Object getItem(int position) {
	            return mList.get(position);
	        }

	        public long getItemId(int position) {
	            return position;
	        }
	        
	        /**
	         * Reuses convertView when the list supplies one. Every text view and the checkbox are
	         * set on each call, so a recycled row never shows another message's data.
	         */
	        public View getView(int position, View convertView, final ViewGroup parent){
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.spamsmslistitem, null);

	            }
	       

	            //get entity info
	            TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFrom);
	            tN.setText((String)mList.get(position).get("name"));	
	            TextView tvPhoneType = (TextView) convertView.findViewById(R.id.sms_phoneType);
	            tvPhoneType.setText((String)mList.get(position).get("PHONE_TYPE"));
	           
	            TextView tNZone = (TextView) convertView.findViewById(R.id.SpamSMSItemFromZone);
	            // The area text comes from a lookup on the sender number, using the application
	            // instance as its Context.
	            tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String)mList.get(position).get("name")));
	            // message body
	            TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContext);
		        tP.setText((String)mList.get(position).get("phone"));
		        
		        // "date" holds epoch milliseconds as a string. A non-numeric value makes
		        // Long.valueOf throw, and the displayed text drops the first five characters of
		        // DtToString's result.
		        Long lgMills = Long.valueOf((String)mList.get(position).get("date"));
		        Date dtd = new Date(lgMills);
		        TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTime);
		        tD.setText(MASMSFilter.getInstance().DtToString(dtd).substring(5));	
		        
		        // checkBox;
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.spamsmsmultiple_checkbox);
				// A position with no entry in the map shows as unchecked.
				Boolean bChk = map.get(position);
	            checkBox.setChecked( bChk == null ? false : bChk);
	            
	            return convertView;
	        }


	   }
	
	/**
	 * Plain browse-mode adapter over the same shared list. It binds the same fields as MyAdapter,
	 * to the WithoutChk view ids, and draws no checkbox.
	 */
	public class MyAdapterWithoutChk extends SimpleAdapter {		
        private List<? extends Map<String, ?>> mList;
        LayoutInflater mInflater;
        
        public MyAdapterWithoutChk(Context context, List<Map<String, Object>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            mList = data;
            
        }

        public int getCount() {
            return mList.size();
        }
        
        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, final ViewGroup parent){
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spamsmslistitemwithoutchk, null);

            }
       

            //get entity info
            TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFromWithoutChk);
            tN.setText((String)mList.get(position).get("name"));	
            
            TextView tvPhoneType = (TextView) convertView.findViewById(R.id.sms_phone_typeWithoutChk);
            tvPhoneType.setText((String)mList.get(position).get("PHONE_TYPE"));
            
            TextView tNZone = (TextView) convertView.findViewById(R.id.SpamSMSItemFromZoneWithoutChk);
            // Area lookup keyed on the sender number, as in MyAdapter.
            tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String)mList.get(position).get("name")));
            
            // message body
            TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContextWithoutChk);
	        tP.setText((String)mList.get(position).get("phone"));
	        
	        // The same millisecond parsing and five-character trim as in MyAdapter, so both modes
	        // show dates identically.
	        Long lgMills = Long.valueOf((String)mList.get(position).get("date"));
	        Date dtd = new Date(lgMills);
	        TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTimeWithoutChk);
	        tD.setText(MASMSFilter.getInstance().DtToString(dtd).substring(5));	
            
            return convertView;
        }
   }
}
