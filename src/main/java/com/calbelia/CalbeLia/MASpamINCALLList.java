/*
 * Shows the stored spam incoming calls in a list and lets the user dial or delete them, either one
 * at a time or through a checkbox multi-select mode. getListContext reloads every row from
 * MASMSDbHelper into numberList, a list of maps shared by two adapters: MyAdapter draws rows with
 * checkboxes and keeps a position-to-checked map, and MyAdapterWithoutChk draws plain rows. The
 * options menu flips bIfDelActivity and swaps the adapter on the ListView, and onItemClick reads
 * the same flag to either toggle a checkbox or open an action dialog. Every delete path hands
 * CalbeLiaInCallItem objects to deleteSpecIncall and then calls getListContext, which brings the
 * screen back to the plain list.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.CalbeLiaInCallItem;
import calbelia.safeguard.CalbeLiaService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MASpamINCALLList extends MAActivity implements AdapterView.OnItemClickListener {

	/**Spam SMS number*/
	public static final String SPAMFROM = "name";
	
	/**Spam SMS日期 */
	public static final String SPAMDATETIME = "date";
	
	/**Spam SMS内容 */
	public static final String SPAMCONTEXT = "phone";
	
	/**
	 * Self reference used where a listener or inner adapter needs the activity, for the analytics
	 * calls and for resource strings in the adapters' getView.
	 */
	MASpamINCALLList me;

	/**
	 * Checkbox adapter for delete mode. It is built once and afterwards only has its row list
	 * reassigned, so the menu code can keep referring to the same instance and its checked map.
	 */
	private MyAdapter mSimpleAdapter = null;//自定义Item的List对象
	private MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;//自定义Item的List对象
	/**
	 * True while the checkbox adapter is on the list. onPrepareOptionsMenu and onItemClick branch
	 * on it, and getListContext and the Cancel action set it back to false.
	 */
	private boolean bIfDelActivity = false;
	/**
	 * Set to 0 whenever delete mode is entered or cancelled; the OK action deletes only while it
	 * is 0.
	 */
	private int m_actionAfterSel = 0;
	
	/**
	 * Rows of the list, one map per call with the keys id, thread_id, date, name, phone and
	 * PHONE_TYPE; both adapters point at this same list after getListContext.
	 */
	private ArrayList<Map<String, Object>> numberList = null;

	@Override
	protected void SubSetContentView()
	{
		setContentView(R.layout.spamincalllist);
	}	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        me = this;
        
        // Starts the background service, then fills the list; the ListView lookup in
        // getListContext needs the spamincalllist layout to already be the content view, or it
        // returns null.
        startEngine();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(me);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(me);
	}

	/**是否应当提示标注广告信息 ***/
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean  bRet = true;
		// On back, when the package manager reports that the rating prompt is due, a dialog is
		// shown instead of leaving, and bRet stays true, so the key is consumed and the activity
		// stays open.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			if(MAPkgManager.getMAPkgManager().isShowNotifyMarking(1)){
				AlertDialog dlg = new AlertDialog.Builder(this)
					                .setIcon(R.drawable.important)
					                .setTitle(R.string.ma_notify)
					                .setMessage(R.string.ma_marking_notify)
					                .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
			                        	public void onClick(DialogInterface dialog, int whichButton) {  
			                        		try{
			                        			// Opens the app's store page; any failure, such as
			                        			// no app handling the market URI, is swallowed and
			                        			// the dialog simply closes.
			                        			startActivity(new Intent( 
		                        				Intent.ACTION_VIEW,  
						                        Uri.parse("market://details?id=com.calbelia.CalbeLia")));
			                        		}catch(Exception ex){}
						                }})
				                    .create();
				dlg.show();
				
				// Stores that the prompt has been shown, the current time, the spam SMS plus MMS
				// total and the spam incall count as they are at this moment.
				MAGlobolSettings.setIsFirstNotifyMarking(false);
				MAGlobolSettings.setMarkingNotifyLastTime(System.currentTimeMillis());
				MAGlobolSettings.setMarkingNotifyLastSmsNumber
					(MASMSDbHelper.getDBHelper(me).getSpamSmsNumber()+MASMSDbHelper.getDBHelper(me).getSpamMmsNumber());
				MAGlobolSettings.setMarkingNotifyLastIncallNumber
					(MASMSDbHelper.getDBHelper(me).getSpamIncallNumber());	
			}else{
				bRet = super.onKeyDown(keyCode, event);
			}
		}else{
			bRet =super.onKeyDown(keyCode, event);
		}
		
		return bRet; 
	}  
	
	/**创建 menu item ***/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = true;

		// menu.clear runs on each call so items never pile up; normal mode offers only Delete (id
		// 0), while delete mode offers OK (2), Cancel (3), Select all (4) and Unselect (5), the
		// ids handled in onOptionsItemSelected.
		if(!bIfDelActivity){
			menu.clear();
			menu.add(0, 0, 0, R.string.ma_del).setIcon(R.drawable.mail);
		}else{
			menu.clear();
			menu.add( 0, 2, 2, R.string.ma_OK).setIcon(R.drawable.yes);
			menu.add( 0, 3, 3, R.string.ma_Cancel).setIcon(R.drawable.no);
			menu.add( 0, 4, 4, R.string.ma_selectall).setIcon(R.drawable.selectall);
			menu.add( 0, 5, 5, R.string.ma_unselect).setIcon(R.drawable.unselectall);
		}

		return bRet;
	}

	/**消息处理 ***/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		
		ListView lv = (ListView) findViewById(R.id.SpamINCALLListView);
		switch(item.getItemId()){
			case 0:
				// Delete mode is entered only when the list has rows; the checkbox adapter
				// replaces the plain one and the event goes to analytics and to updateCommitInfo.
				if(lv.getCount() > 0)
				{
					lv.setAdapter(mSimpleAdapter);
					bIfDelActivity = true;
					m_actionAfterSel = 0;
					StatService.onEvent(me, "010-001-001", "spam_incall_del");
					MASMSDbHelper.getDBHelper(me).updateCommitInfo("010-001-001");
				}
				
				break;

			case 2:
				// map.size counts positions holding any value, false included, so after Unselect
				// all this is still true; DelSpamINCALL then collects only the true entries and
				// reloads.
				if(mSimpleAdapter.map.size()>0 && m_actionAfterSel == 0 )
				{
					DelSpamINCALL();
				}
				break;

			case 3:
				// Cancel unchecks every row so the next delete mode starts with nothing selected,
				// then returns to the plain adapter.
				int count = mSimpleAdapter.getCount();
				int index;
				for(index=0; index<count; index++)
				{
					mSimpleAdapter.map.put(index, false);
				}
				
				lv.setAdapter(mSimpleAdapterWithoutChk);
				bIfDelActivity = false;
				m_actionAfterSel = 0;
				break;
				
			case 4:
				count = mSimpleAdapter.getCount();

				for(index=0; index<count; index++)
				{
					// Marks every position from 0 to count-1 as checked; setAdapter is called
					// again so the visible rows redraw with the new checkbox states.
					mSimpleAdapter.map.put(index, true);
				}

				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				
				break;

			case 5:
				count = mSimpleAdapter.getCount();

				for(index=0; index<count; index++)
				{
					// Same as Select all but writes false, keeping delete mode on.
					mSimpleAdapter.map.put(index, false);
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
	
	/***
	 * 删除Spam INCALL
	 */
	private void DelSpamINCALL(){
		// Collects an item for each checked row, with a position that has no map entry counted as
		// unchecked. For example, with 3 rows and map {1:true, 2:false}, only row 1 becomes a
		// CalbeLiaInCallItem.
		List<CalbeLiaInCallItem> smsEntitys = new ArrayList<CalbeLiaInCallItem>() ;
		Boolean bValue = false;
		//真正开始删除CALL
		int count = mSimpleAdapter.getCount();
		int index;
		// Walks from the last position to the first, so the collected items come out in reverse
		// display order.
		for(index=count-1; index>=0; index--)
		{
			bValue = (mSimpleAdapter.map.get(index)==null?false:mSimpleAdapter.map.get(index));
			if (bValue) {
				
				// Keys are read back as getListContext wrote them: name holds the address and
				// phone holds the person.
				Map<String,Object> smsItem = ((Map<String,Object>)(mSimpleAdapter.getItem(index)));
				CalbeLiaInCallItem entity = new CalbeLiaInCallItem();
				entity.setId((Long)smsItem.get("id"));
				entity.setThreadID((Long)smsItem.get("thread_id"));
				entity.setPerson((String)smsItem.get("phone"));
				entity.setAddress((String)smsItem.get("name"));
				entity.setDate((String)smsItem.get("date"));
				smsEntitys.add(entity);
			}
		}
		
		MASMSDbHelper.getDBHelper(this).deleteSpecIncall(smsEntitys);
		smsEntitys.clear();
		
		// Reloading rebuilds the rows from the database and leaves delete mode.
		this.getListContext();
	}
	
    private void getListContext(){
		ListView lv = (ListView) findViewById(R.id.SpamINCALLListView);
		
		// numberList is reused rather than replaced, and both adapters were built on this same
		// list, so clearing it and their mList empties all of them before the reload.
		if (null == numberList){
			numberList = new ArrayList<Map<String, Object>>();
		}
		numberList.clear();

		
		// Dropping the checked map means every row starts unchecked, since getView and
		// DelSpamINCALL read a missing entry as false; this matters because positions shift after
		// deletions.
		if(mSimpleAdapter != null){
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		
		if(mSimpleAdapterWithoutChk != null){
			mSimpleAdapterWithoutChk.mList.clear();
		}
        List<CalbeLiaInCallItem> spamSMSLst = MASMSDbHelper.getDBHelper(this).getAllSpamIncall();
        
        
        for (CalbeLiaInCallItem smsEntityItem:spamSMSLst){
        	// Each call becomes a map under the keys the adapters and delete code read; the date
        	// stays the string of epoch milliseconds that getView later parses with Long.valueOf.
        	Map<String, Object> numberItem = new HashMap<String, Object>();
        	numberItem.put("id", smsEntityItem.getId());
        	numberItem.put("thread_id", smsEntityItem.getThreadID());
        	numberItem.put(MASpamINCALLList.SPAMDATETIME, smsEntityItem.getDate());
        	numberItem.put(MASpamINCALLList.SPAMFROM, smsEntityItem.getAddress());
        	numberItem.put(MASpamINCALLList.SPAMCONTEXT, smsEntityItem.getPerson());
        	numberItem.put("PHONE_TYPE", smsEntityItem.getPhoneType());
        	numberList.add(numberItem);
		}
        
        // Adapters are created only on the first load; later loads just point their mList at
        // numberList, keeping the same instances the menu and click code use.
        if(mSimpleAdapter==null)
        {
	        mSimpleAdapter = new MyAdapter(this,numberList,R.layout.spamincalllistitem,                    
	                          new String[] {SPAMFROM, SPAMCONTEXT, SPAMDATETIME},                    
	                          new int[] {R.id.SpamINCALLItemFrom, R.id.SpamINCALLItemContext, R.id.SpamINCALLItemDateTime}
	        				  ); 
        }
        else
        {
        	mSimpleAdapter.mList = numberList;
        }

        if(mSimpleAdapterWithoutChk==null)
        {
        	mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this, numberList, R.layout.spamsmslistitemwithoutchk,                    
	                          new String[] {SPAMFROM, SPAMCONTEXT, SPAMDATETIME},                    
	                          new int[] {R.id.SpamINCALLItemFromWithoutChk, R.id.SpamINCALLItemContextWithoutChk, R.id.SpamINCALLItemDateTimeWithoutChk}
	        				  );
        }
        else
        {
        	mSimpleAdapterWithoutChk.mList = numberList;
        }
		// Title shows the row count, e.g. the viewincallspam string followed by " : 3" for three
		// calls.
		setTitle(getResources().getString(R.string.viewincallspam)+" : "+String.valueOf(numberList.size()));
        //添加并且显示  
        lv.setAdapter(mSimpleAdapterWithoutChk);
        // Every load ends in the plain view, so each delete and reload leaves delete mode.
        bIfDelActivity = false;



        //添加消息处理   
        lv.setOnItemClickListener(this);  
        CalbeLiaNotification.getNotificationMng(this).notifyExistsSpamInCall(false, "", "");
    }
	
	/**
	 * Row adapter for delete mode; getView fills the checkbox layout itself, and map, keyed by
	 * list position, records which rows are checked.
	 */
	public class MyAdapter extends SimpleAdapter {  
        private List<? extends Map<String, ?>> mList;  
        
        LayoutInflater mInflater;   
        
        /**
         * Position-to-checked map where a missing key means unchecked; getListContext clears it
         * because positions change after each reload.
         */
        Map <Integer,Boolean> map = new HashMap <Integer,Boolean>();  
      
        public MyAdapter(Context context, List<Map<String,Object>> data,  
                int resource, String[] from, int[] to) {  
            super(context, data, resource, from, to);  
            mInflater = LayoutInflater.from(context);   
            mList = data;  
              
            // Seeds false for each row present when the adapter is constructed.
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
            return position;  
        }  
      
        /**
         * convertView is reused when the ListView recycles rows, so every field, the checkbox
         * included, is set on each call and not only when the row is inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {  
            if (convertView == null) {  
                convertView = mInflater.inflate(R.layout.spamincalllistitem, null);  
            }
            
            TextView tN = (TextView) convertView.findViewById(R.id.SpamINCALLItemFrom);
            tN.setText((String) mList.get(position).get("phone"));
            // An empty phone value shows the unknown-number string in the From field instead.
            if(((String) mList.get(position).get("phone")).length() <= 0){
            	tN.setText(me.getResources().getString(R.string.ma_unknown_number));
            }
            
            TextView tP = (TextView) convertView.findViewById(R.id.SpamINCALLItemContext);  
            tP.setText((String) mList.get(position).get("name")); 
            
            TextView tPt = (TextView) convertView.findViewById(R.id.inall_phone_type);
            String phonetype = (String) mList.get(position).get("PHONE_TYPE");
            tPt.setText(phonetype);

            TextView tNZone = (TextView) convertView.findViewById(R.id.SpamINCALLItemContextZone); 
            // The area text is looked up from the number stored under the name key.
            tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get("name")));
            
            // date must hold a numeric millisecond string or Long.valueOf throws
            // NumberFormatException; the formatted text has its first five characters removed
            // before display.
            Long lgMills = Long.valueOf((String) mList.get(position).get("date")); 
            Date dtd = new Date(lgMills);
            
            TextView tD = (TextView) convertView.findViewById(R.id.SpamINCALLItemDateTime);  
            tD.setText(MASMSFilter.getInstance().DtToString(dtd).substring(5));
            
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.spamincallmultiple_checkbox);
            // Reading the state from map rather than the recycled view keeps the checkbox right
            // for this position.
            Boolean bChk = map.get(Integer.valueOf(position));
            checkBox.setChecked(((bChk==null) ? false : bChk.booleanValue()));
            
            return convertView;  
        }  
    } 
	
	/**
	 * Draws the same rows as MyAdapter without a checkbox, using the WithoutChk view ids that
	 * onItemClick reads in normal mode.
	 */
	public class MyAdapterWithoutChk extends SimpleAdapter {  
        private List<? extends Map<String, ?>> mList;  
        
        LayoutInflater mInflater;   
      
        public MyAdapterWithoutChk(Context context, List<Map<String,Object>> data,  
                int resource, String[] from, int[] to) {  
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
      
        public View getView(final int position, View convertView, ViewGroup parent) {  
            if (convertView == null) {  
                convertView = mInflater.inflate(R.layout.spamincalllistitemwithoutchk, null);  
            }  
            
            TextView tN = (TextView) convertView.findViewById(R.id.SpamINCALLItemFromWithoutChk);
            tN.setText((String) mList.get(position).get("phone"));
            if(((String) mList.get(position).get("phone")).length() <= 0){
            	tN.setText(me.getResources().getString(R.string.ma_unknown_number));
            }
            
            TextView tP = (TextView) convertView.findViewById(R.id.SpamINCALLItemContextWithoutChk);  
            tP.setText((String) mList.get(position).get("name")); 
            
            TextView tPt = (TextView) convertView.findViewById(R.id.inall_phone_typeWithoutChk);  
            String phonetype = (String) mList.get(position).get("PHONE_TYPE");
            tPt.setText(phonetype);

            TextView tNZone = (TextView) convertView.findViewById(R.id.SpamINCALLItemContextZoneWithoutChk); 
            tNZone.setText(MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get("name")));
            
            // Same date handling as MyAdapter: numeric millisecond string, first five characters
            // of the formatted text dropped.
            Long lgMills = Long.valueOf((String) mList.get(position).get("date")); 
            Date dtd = new Date(lgMills);
            TextView tD = (TextView) convertView.findViewById(R.id.SpamINCALLItemDateTimeWithoutChk);  
            tD.setText(MASMSFilter.getInstance().DtToString(dtd).substring(5));
            
            return convertView;  
        }  
    } 
	
	/**
	 * Deletes the given items, empties the passed list and reloads the screen; it runs only from
	 * the confirmation dialog's OK button.
	 */
	private void doActDeleteItems(List<CalbeLiaInCallItem> lstSpams){
		MASMSDbHelper.getDBHelper(this).deleteSpecIncall(lstSpams);
		lstSpams.clear();
		this.getListContext();
	}
	
	

	
	/**
	 * Asks before deleting; Cancel does nothing and leaves the list unchanged. The parameter is
	 * final so the OK listener can pass it on.
	 */
	private void doDeleteItems(final List<CalbeLiaInCallItem> lstSpams){
		AlertDialog dlg = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.important)
	                .setTitle(R.string.ma_notify)
	                .setMessage(R.string.ma_delete_confirm)
	                .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int whichButton) {  
                    		doActDeleteItems(lstSpams);
	                }})
	                .setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int whichButton) {

                    }})
	                .create();
		dlg.show();
	}
	
	public void onItemClick(AdapterView<?> av, View v, final int position, long id) {  
		if(bIfDelActivity)
		{
	        // In delete mode the tapped row's checkbox is flipped on screen and its new state
	        // written to map under the same position, so a later OK includes or skips it.
	        CheckBox checkBox = (CheckBox) v.findViewById(R.id.spamincallmultiple_checkbox);
	        checkBox.toggle();  
	        mSimpleAdapter.map.put(position, Boolean.valueOf(checkBox.isChecked()));
		}
		else
		{
			TextView temp = (TextView) v.findViewById(R.id.SpamINCALLItemFromWithoutChk);  
			
			// The plain row's context text, the address from the name key, serves both as the
			// dialog title and as the number to dial.
			final TextView txtBody = (TextView) v.findViewById(R.id.SpamINCALLItemContextWithoutChk);  

			/////////////////////////////////////////////////////////////////////////////////////////////////////
			//点击条目，弹出选项
			/////////////////////////////////////////////////////////////////////////////////////////////////////
			Dialog dlg = new AlertDialog.Builder(this)
				                .setTitle(txtBody.getText())
				                .setItems(R.array.spamincall_click_items, new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int which) {
			                            Intent it=null;
			                            List<CalbeLiaInCallItem> smsEntitys ;
			                            CalbeLiaInCallItem entity ;
			                            switch (which) {
											case 0:
												// ACTION_DIAL with a tel: URI opens the dialer with
												// the number filled in rather than placing the call.
												String str2 = (String) txtBody.getText();
												Uri uri = Uri.parse("tel:" + str2);
												it = new Intent(Intent.ACTION_DIAL, uri);
			                                    startActivity(it);
											break;
											case 1:
												smsEntitys	= new ArrayList<CalbeLiaInCallItem>();
												// Builds one item from the tapped row's map, using
												// the position captured when the row was clicked,
												// and sends it to the confirmation dialog.
												Map<String,Object> smsItem = ((Map<String,Object>)(mSimpleAdapterWithoutChk.getItem(position)));
												entity = new CalbeLiaInCallItem();
												entity.setId((Long)smsItem.get("id"));
												entity.setThreadID((Long)smsItem.get("thread_id"));
												entity.setDate((String)smsItem.get("date"));
												entity.setAddress((String)smsItem.get("name"));
												entity.setPerson((String)smsItem.get("phone"));
												smsEntitys.add(entity);
												doDeleteItems(smsEntitys);
											break;
			                            }

			                        }
			                    }
				                )
				                .create();
			dlg.show();
			/////////////////////////////////////////////////////////////////////////////////////////////////////
		}
    } 
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//过滤引擎工作
	///////////////////////////////////////////////////////////////////////////////////////////
	private void startEngine(){
		// The Intent is freshly created with no flags, so the check always adds NEW_TASK before
		// CalbeLiaService is started; the list is loaded afterwards.
		Intent intent = new Intent();
		intent.setClass(this, CalbeLiaService.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startService(intent);
		
		getListContext();
	}
	///////////////////////////////////////////////////////////////////////////////////////////

}
