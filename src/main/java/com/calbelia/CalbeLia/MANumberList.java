/*
 * Shows a list of name and phone entries in a ListView and lets the user add, find, delete, move
 * or export them, while the storage work is left to protected hook methods that do nothing here.
 * Each reload empties the list the adapters hold, lets getListContextDetails or
 * getListContextDetailsWithFilter refill it, and binds it to two adapters over the same
 * numberList: a plain one, and one with checkboxes whose states live in MyAdapter.map keyed by row
 * position. Menu actions that work on several rows switch to the checkbox adapter, set
 * bIfDelActivity and record the pending action in m_actionAfterSel. The OK item then runs that
 * action over the checked rows and reloads. Exports step through the rows one Handler message at a
 * time and update a ProgressDialog as they go.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectFieldAccess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MANumberList extends MAActivity  implements AdapterView.OnItemClickListener{
	/**
	 * Key under which each row map stores the phone number; the adapters and every item hook read
	 * the number with it.
	 */
	public static final String PHONE_NUMBER = "phone";
	/**
	 * Key for the display name in each row map; getView reads it through the literal "name", which
	 * has the same value.
	 */
	public static final String NAME = "name";
	protected ListView lv;
	/**
	 * Checkbox adapter, shown only in selection mode; its map holds the checked state for each row
	 * position.
	 */
	protected MyAdapter mSimpleAdapter = null;
	/**
	 * Plain adapter shown outside selection mode; it reads the same numberList.
	 */
	protected MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;	
	/**
	 * True while the checkbox list is shown; it picks the menu built in onPrepareOptionsMenu and
	 * decides how onItemClick treats a tap.
	 */
	private  boolean bIfDelActivity = false;
	/**
	 * Row data shared by both adapters; each entry maps NAME and PHONE_NUMBER to strings.
	 */
	protected ArrayList<Map<String,String>> numberList = new ArrayList<Map<String,String>>();
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	/**
	 * Row index the contacts-export handler processes next; it is a field so that each posted
	 * message carries on where the last one stopped.
	 */
	private int mProgress;
	/**
	 * Action the selection-mode OK item runs: 0 delete, 1 ConvertItem, 2 export to contacts, 3
	 * export to SD card.
	 */
	private int m_actionAfterSel=0;
    	/**
    	 * Row index for the SD-card export handler, kept separate from mProgress.
    	 */
    	private int mProgresssd;

	/**
	 * Reloads the list and leaves selection mode. Both adapters' mList is the numberList object
	 * they were built with, so clearing mList empties numberList before the hook refills it.
	 * Clearing map drops every checkbox state, and because a missing entry reads as unchecked,
	 * every row starts out unchecked. On the first call both adapters are still null, so they are
	 * built after the refill.
	 */
	protected void getListContext() {
		if(mSimpleAdapter!=null)
		{
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		if(mSimpleAdapterWithoutChk!=null)
		{
			mSimpleAdapterWithoutChk.mList.clear();
		}		

		// Hook that fills numberList; it is empty in this class, so the list stays as the clearing
		// left it.
		getListContextDetails();
		
		if(mSimpleAdapter == null)
		{
			mSimpleAdapter = new MyAdapter(
					this,
					numberList,
					R.layout.numberlistitem,
					new String[]{NAME,PHONE_NUMBER},
					new int []{R.id.NumberItemName,R.id.NumberItemPhone});
		}
		else
		{
			// Points the existing adapter back at numberList. The map is not refilled, so rows
			// read as unchecked through the null checks.
			mSimpleAdapter.mList = numberList;
		}
		if(mSimpleAdapterWithoutChk == null)
		{
			mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(
					this,
					numberList,
					R.layout.numberlistitemwithoutchk,
					new String[]{NAME,PHONE_NUMBER},
					new int []{R.id.NumberItemNameWithoutChk,R.id.NumberItemPhoneWithoutChk});
		}
		else
		{
			mSimpleAdapterWithoutChk.mList = numberList;
		}
		
		// Normal mode always shows the plain adapter, even if the checkbox adapter was on screen.
		lv.setAdapter(mSimpleAdapterWithoutChk);
		bIfDelActivity = false;			
	}

	protected void getListContextDetails() {
	}

	/**
	 * Same reload as getListContext, but the rows come from getListContextDetailsWithFilter with
	 * the text typed in the find dialog.
	 */
	protected void getListContextWithFilter(String strFilter) {
			
			if(mSimpleAdapter!=null)
			{
				mSimpleAdapter.map.clear();
				mSimpleAdapter.mList.clear();
			}
			if(mSimpleAdapterWithoutChk!=null)
			{
				mSimpleAdapterWithoutChk.mList.clear();
			}		
			getListContextDetailsWithFilter(strFilter);
			
			if(mSimpleAdapter == null)
			{
				mSimpleAdapter = new MyAdapter(
						this,
						numberList,
						R.layout.numberlistitem,
						new String[]{NAME,PHONE_NUMBER},
						new int []{R.id.NumberItemName,R.id.NumberItemPhone});
			}
			else
			{
				mSimpleAdapter.mList = numberList;
			}
			if(mSimpleAdapterWithoutChk == null)
			{
				mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(
						this,
						numberList,
						R.layout.numberlistitemwithoutchk,
						new String[]{NAME,PHONE_NUMBER},
						new int []{R.id.NumberItemNameWithoutChk,R.id.NumberItemPhoneWithoutChk});
			}
			else
			{
				mSimpleAdapterWithoutChk.mList = numberList;
			}	    	
	  		lv.setAdapter(mSimpleAdapterWithoutChk);	
			bIfDelActivity = false;		
	}
	
	protected void getListContextDetailsWithFilter(String strFilter) {
	}
	
   
	/**
	 * Hook called from both getView methods with each row's head image; it does nothing here.
	 */
	protected void subModifyHeadPicture(ImageView imgHead) {
    }

	 
	@Override
    protected void SubSetContentView()
    {
		this.setContentView(R.layout.numberlist);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The ListView is looked up after super.onCreate, so the numberlist layout from
        // SubSetContentView has to be in place by then and must contain R.id.NumberListView.
        super.onCreate(savedInstanceState);

        lv = (ListView) this.findViewById(R.id.NumberListView);             
        // Taps go to onItemClick, which checks bIfDelActivity to choose between toggling a
        // checkbox and opening the row menu.
        lv.setOnItemClickListener(this);
    }

	@Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also leaves selection mode and clears any checked rows.
        getListContext();	        
    }
    
	/**
	 * Label resource for menu id 2; a subclass can override it.
	 */
	protected int SubPrepareOptionsMoveMenuSrcID() {
		return R.string.ma_numbers_move2white;
	}
	protected int SubImportFromContactsMenuSrcID() {
		return R.string.ma_numbers_importfromcontacts;
	}
	
	protected boolean ifImportFromContacts() {
		return false;
	}	
	@Override	
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each call. Ids are matched in onOptionsItemSelected, and the
        // third argument sets the display order, so Find (id 10, order 2) appears before Delete
        // (id 1, order 3).
        boolean bRet = true;
        
        if(!bIfDelActivity)
        {
	        menu.clear();
	        menu.add(0, 0, 0, R.string.ma_add).setIcon(R.drawable.journal);
	        menu.add(0, 1, 3, R.string.ma_del).setIcon(R.drawable.mail);
	        menu.add(0, 2, 8, this.SubPrepareOptionsMoveMenuSrcID()).setIcon(R.drawable.wbtrans);
	        menu.add(0, 3, 9, R.string.ma_delall).setIcon(R.drawable.mail);
	        menu.add(0, 9, 11, R.string.ma_refresh).setIcon(R.drawable.phonelist);	
	        menu.add(0, 13, 10, R.string.ma_numbers_exporttocontacts).setIcon(R.drawable.export2contracts);	
	        menu.add(0, 10, 2, R.string.ma_find).setIcon(R.drawable.find);  
	        menu.add(0, 12, 1, R.string.ma_batch_import).setIcon(R.drawable.incalllist);  
	        menu.add(0, 14, 12, R.string.ma_export_to_sd_forBackup).setIcon(R.drawable.export2contracts);	
	        menu.add(0, 15, 13, R.string.ma_import_from_sd).setIcon(R.drawable.export2contracts);
        }
        else
        {
	        // Selection mode offers only OK (4), Cancel (5), select all (6) and unselect all (7).
	        menu.clear();	
	        menu.add(0, 4, 4, R.string.ma_OK).setIcon(R.drawable.yes);
	        menu.add(0, 5, 5, R.string.ma_Cancel).setIcon(R.drawable.no);
	        menu.add(0, 6, 6, R.string.ma_selectall).setIcon(R.drawable.selectall);
	        menu.add(0, 7, 7, R.string.ma_unselect).setIcon(R.drawable.unselectall);
		}
		
        return bRet;
	}  	
	
	/**
	 * Per-item hooks for storage work. They receive the row's name and phone and do nothing in
	 * this class.
	 */
	protected void  DeleteItem(String strName, String strPhone) {
	}
	
	protected void  ConvertItem(String strName, String strPhone) {
	}
	
	protected void  doExportToContract(String strName, String strPhone) {
	}
	
	protected void AddItem(String strName, String strPhone) {
	} 
	             	            
	protected void DeleteAllItem() {
	}
	
	protected void SubImportFromContacts() {
	}

	 private void ExportEndNotify() {
    		String strTxt = this.getResources().getString(R.string.ma_numbers_exporttocontacts_end);
		MAToastNitify.ToastNotify(this, strTxt);    		
    	}

	 /**
	  * Exports row i only if its checkbox is set, and a row with no map entry counts as unchecked.
	  * The return value tells the handler whether to advance the bar.
	  */
	 private boolean doExportContactItem(int i) {
		 Boolean bChk = false;
		 bChk = mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);	        			   	
		 if(bChk)
		 {
		 	 Map<String,String> Item = (Map<String,String>) mSimpleAdapter.getItem(i);
			 doExportToContract(Item.get(NAME),Item.get(PHONE_NUMBER));
		 }
		 return bChk;
	 }

	/**
	 * Exports the checked rows to contacts, one row per Handler message. Checked rows are counted
	 * first to set the bar's maximum, while the stepping covers every row. With 5 rows where rows
	 * 1 and 3 are checked, the max is 2 and the handler visits indices 0 to 4, 25 ms apart. The
	 * bar reaches 2/2, and the sixth message dismisses the dialog, notifies and reloads.
	 */
	protected void  doExportToContracts()
	{	
	 Boolean bChk;
        int iCntContacts=0;
	 int j = mSimpleAdapter.getCount();
        int i=j-1;

        for(;i>=0;i--)
        {
            	bChk = mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);	        			   	
        	if(bChk)
        	{
        		iCntContacts ++;
        	}	 	
        }

        // every item is visited; only the checked ones advance the bar
        final int iCntContactsTmp = j;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIcon(R.drawable.export2contracts);
        mProgressDialog.setTitle(R.string.ma_numbers_exporttocontacts);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Created from the menu callback with no looper given, so the handler runs each step and
        // the final dialog work on the UI thread, between other UI events.
        mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Finishes once every row index has been visited; getListContext then leaves selection
		// mode.
		if (mProgress >= iCntContactsTmp ) 
		{			
                	mProgressDialog.dismiss();		
                	ExportEndNotify();
				getListContext();
		} 
		else
		{
                	if(doExportContactItem(mProgress))
                	{
		                int ns = 1;
		                mProgressDialog.incrementProgressBy(ns);
			}
			MANumberList.this.mProgress = MANumberList.this.mProgress + 1;
                    // Update the progress bar after every step
                    mProgressHandler.sendEmptyMessageDelayed(0, 25);
		}
            }
        };

        mProgressDialog.setMax(iCntContacts);
        mProgressDialog.show();
        // mProgress is reset before the first message because the handler starts from its current
        // value; without the reset, a second export would begin past the end and finish at once.
        mProgress=0;
        mProgressDialog.setProgress(mProgress);      
        mProgressHandler.sendEmptyMessage(0);		
    }   
    
	protected void  doImportFromCallLog()
	{
	}
	
	protected void doImportFromSmsBox() {
	}
	
	protected void  doImportFromContacts()
	{
	}

    	/**
    	 * Applies ConvertItem to each checked row, from the last position to the first, then
    	 * reloads, which also ends selection mode. Rows are passed by name and phone, so the hook
    	 * never sees positions.
    	 */
    	private void ConvertNumberItems()
    	{
    		Boolean bChk = false;
    		int i = mSimpleAdapter.getCount()-1;
    		for(;i>=0;i--)
    		{
    			bChk = mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);	        			   	
    			if(bChk)
    			{
				Map<String,String> Item = (Map<String,String>) mSimpleAdapter.getItem(i);
				ConvertItem(Item.get(NAME),Item.get(PHONE_NUMBER));
    			}	    		
    		}
    		
    		getListContext();
    	}	
	 	
    	/**
    	 * Same walk as ConvertNumberItems, but it calls DeleteItem for each checked row before the
    	 * single reload.
    	 */
    	private void DeleteNumberItems()
    	{
    		Boolean bChk = false;
    		int i = mSimpleAdapter.getCount()-1;
    		for(;i>=0;i--)
    		{
    			bChk = mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);	        			   	
    			if(bChk)
    			{
				Map<String,String> Item = (Map<String,String>) mSimpleAdapter.getItem(i);
				DeleteItem(Item.get(NAME),Item.get(PHONE_NUMBER));
			 	 
    			}	    		
    		}
    		
    		getListContext();
    	}	 	
    	
 	/**
 	 * Runs when the add dialog's OK is pressed with an empty number. Clearing the dialog's private
 	 * mShowing flag makes Dialog.dismiss skip closing, so the add dialog stays open for another
 	 * try.
 	 */
 	private void numberISNullNotify(Dialog dlg) {
	MAToastNitify.ToastNotify(this, this.getResources().getString(R.string.alert_dialog_null_numberphone));
	ReflectFieldAccess.setValue(dlg, "mShowing", false);            	    		
    }
   

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
            case 0: {
                // Add: a dialog with a name field and a phone field.
                LayoutInflater factory = LayoutInflater.from(this); 
       	     final View textEntryView = factory.inflate(R.layout.addnumberitem, null); 
       	  final EditText txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);
       	  final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
		Dialog dlg = new AlertDialog.Builder(this)
	    			.setIcon(R.drawable.notes)
	    			.setTitle(R.string.ma_add)
	    			.setView(textEntryView)
	    			.setPositiveButton(
	    					R.string.ma_OK,
	    					new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int whichButton) {
	    		            // Only an empty phone keeps the dialog open; the name may be empty.
	    		            if(txtPhone.getText().length()>0)
	    		            {
	    		            	// Restores mShowing so that the dismiss following the click closes
	    		            	// the dialog, even after an earlier empty attempt cleared the
	    		            	// flag.
	    		            	ReflectFieldAccess.setBoolValue(dialog,"mShowing",true);
	    		            	AddItem(txtName.getText().toString(),txtPhone.getText().toString() );
	    		            	getListContext();
	    		            }
	    		            else
	    		            	numberISNullNotify((Dialog)dialog);
	    		            }
	    	} ).setNegativeButton(
	    					R.string.ma_Cancel,
	    					new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int whichButton) {
	    		            	// Same restore on Cancel, so a dialog held open by an empty
	    		            	// attempt can still close.
	    		            	ReflectFieldAccess.setBoolValue(dialog,"mShowing",true);
	    		            }
	    		            
	    	} ).create();	
			dlg.show();
		break;            
            	}
            case 1: {
            		// Delete (1), move (2), export to contacts (13) and export to SD (14) only
            		// enter selection mode and record the action; the work runs on OK (4). On an
            		// empty list nothing changes.
            		if(lv.getCount()>0)
            		{
				lv.setAdapter(mSimpleAdapter); 
				this.bIfDelActivity = true;	
		            m_actionAfterSel =0;
            		}            		
		break;          
            	}
            case 2: {
            		if(lv.getCount()>0)
            		{
				lv.setAdapter(mSimpleAdapter); 
				this.bIfDelActivity = true;	
            			m_actionAfterSel =1;
            		}
		break;          
            	}             	
            case 3: {
            		if(lv.getCount()>0)
            		{
            			doDeleteAllItem();
            		}
		break;          
            	}  
            case 4: {
            		// map.size() counts stored entries, checked or not, so this check passes once
            		// any row has an entry; the action itself then skips rows whose value is
            		// false.
            		if(mSimpleAdapter.map.size()>0)
            		{
	            			if(m_actionAfterSel==0)
				DeleteNumberItems();
				else if(m_actionAfterSel==1)
				ConvertNumberItems();
				else if(m_actionAfterSel==2)
				doExportToContracts();
            			else if(m_actionAfterSel==3)
            				doExportToSD();
            		}
		break;          
            	}  			            	
            	case 5: {
            		this.bIfDelActivity = false;	
            		m_actionAfterSel = 0;
			// Cancel writes false for every row rather than clearing map, so every row is recorded
			// as unchecked.
			int j = mSimpleAdapter.getCount();
			for(int i=0;i<j;i++)        			   	
				mSimpleAdapter.map.put(i,false);
			lv.setAdapter(mSimpleAdapterWithoutChk); 
		break;          
            	}
            case 6: {
            		this.bIfDelActivity = true;	
			// Select all writes true for positions 0 to count-1 and sets the adapter again, which
			// redraws each checkbox from map.
			int j = mSimpleAdapter.getCount();
			for(int i=0;i<j;i++)      			   	
				mSimpleAdapter.map.put(i,true);
			lv.setAdapter(mSimpleAdapter); 
		break;          
            	}		            	
            case 7: {
            		this.bIfDelActivity = true;	
			int j = mSimpleAdapter.getCount();
			for(int i=0;i<j;i++)        			   	
				mSimpleAdapter.map.put(i,false);
			lv.setAdapter(mSimpleAdapter); 
		break;          
            	}
            case 8: {
            		SubImportFromContacts();
		break;          
            	}
            case 9: {
            		getListContext();
		break;          
            	}                                             	                		            	
            case 10: {
                // Find reuses the IP-number layout as a one-line text box; its label is hidden and
                // the hint describes the filter.
                LayoutInflater factory = LayoutInflater.from(this); 
       	     final View textEntryView = factory.inflate(R.layout.addipnumberitem, null); 
       	  final TextView txtTitle = (TextView) textEntryView.findViewById(R.id.ipnumberphone_view);
       	  final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.ipnumberphone_edit);
       	  // Text input type, so letters can be typed as well as digits.
       	  txtPhone.setInputType(InputType.TYPE_CLASS_TEXT);
	  txtTitle.setText(this.getResources().getString(R.string.ma_filterfind));
	  txtPhone.setHint(this.getResources().getString(R.string.ma_filterfindnumber));
       	  txtTitle.setVisibility(View.INVISIBLE);
		Dialog dlg = new AlertDialog.Builder(this)
	    			.setIcon(R.drawable.find)
	    			.setTitle(R.string.ma_filterfind)
	    			.setView(textEntryView)
	    			.setPositiveButton(
	    					R.string.ma_OK,
	    					new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int whichButton) {
	    		           // An empty filter does nothing. Non-empty text reloads through
	    		           // getListContextWithFilter, which also ends selection mode.
	    		           if(txtPhone.getText().length()>0)
	    		            {
	    		          	ReflectFieldAccess.setBoolValue(dialog,"mShowing",true);
	    		            	getListContextWithFilter(txtPhone.getText().toString());
	    		            }
	    		            }
	    	} ).setNegativeButton(
	    					R.string.ma_Cancel,
	    					new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog, int whichButton) {
	    		            	ReflectFieldAccess.setBoolValue(dialog,"mShowing",true);
	    		            }
	    		            
	    	} ).create();	
			dlg.show();      		                                                               
		break;          
            	} 
            case 11: {
            		doImportFromCallLog();
		break;          
            	}    
            case 12: {
            		showImportFromDlg();
		break;          
            	}   
            case 13: {
            		if(lv.getCount()>0)
            		{
				lv.setAdapter(mSimpleAdapter); 
				this.bIfDelActivity = true;	
		            m_actionAfterSel =2;
            		}            		
		break;          
            	}
            case 14: {
            		if(lv.getCount()>0)
            		{
				lv.setAdapter(mSimpleAdapter); 
				this.bIfDelActivity = true;	
		            m_actionAfterSel =3;
            		}            		
		break;          
            	}
            case 15: {
            		doImport();
		getListContext();
            	}
            	// falls through: the item is reported as not handled
            default: {
            	handled = false;
            	break;
            }
        }

        return handled;
    }
	
	   protected void doImport() {
	   }
	   
   	private void doExportToSD() {
		  // Export to SD needs mounted external storage; otherwise it shows a toast and returns,
		  // still in selection mode.
		  boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		  if(!sdCardExist)
		   { 
			   Toast.makeText(getApplicationContext(), "SDCard is not found!", Toast.LENGTH_LONG).show();
			   return; 
		   }
            	
            // Same stepping as doExportToContracts, but it uses mProgresssd and sets the bar's max
            // to the total row count. With 5 rows and 2 checked, the bar ends at 2 of 5 before the
            // dialog closes.
            int j = mSimpleAdapter.getCount();
     	 final int iCntContactsTmp = j;
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIcon(R.drawable.export2contracts);
            mProgressDialog.setTitle(R.string.ma_numbers_exporttocontacts);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		         super.handleMessage(msg);
		                 if (mProgresssd >= iCntContactsTmp)
		                {
			          // After every row has been offered to doExportToSDs, doExport is called once
			          // and the list reloads.
			          mProgressDialog.dismiss();
			          Toast.makeText(getApplication(), R.string.ma_backup_over, Toast.LENGTH_LONG).show(); 
			          doExport();
			          getListContext();
		               } 
		               else
		               {
			              if(doExportSDItem(mProgresssd))
			      	 	 mProgressDialog.incrementProgressBy(1);
		                	MANumberList.this.mProgresssd = MANumberList.this.mProgresssd + 1;
		                   	  // Update the progress bar after every step
		                     	mProgressHandler.sendEmptyMessageDelayed(0, 25);
		               }
		         }
            };

            mProgressDialog.setMax(j);
            mProgressDialog.show();
             // Reset before the first message so that a second export starts again at row 0.
             mProgresssd=0;
            mProgressDialog.setProgress(mProgresssd);      
            mProgressHandler.sendEmptyMessage(0);
    }

     protected void  doExport()
    {
    }

	 /**
	  * Like doExportContactItem, but protected, and it logs each exported row under the tag "name
	  * + phone".
	  */
	 protected boolean  doExportSDItem(int i) {
		 Boolean bChk = false;
		 bChk = mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);	        			   	
		 if(bChk)
		 {
		 	 Map<String, String> Item = (Map<String, String>) mSimpleAdapter.getItem(i);
		 	 Log.i("name + phone", Item.get("name")+" : "+Item.get("phone"));	 	 		 	 
		 	 doExportToSDs(Item.get(NAME), Item.get(PHONE_NUMBER));	
		 }
		 return bChk;
	 }
	 	 
	protected void  doExportToSDs(String strName, String strPhone)
	{
	}

    /**
     * Asks for confirmation before deleting one row picked from the row menu; only OK calls
     * DeleteItem and reloads, and Cancel does nothing.
     */
    private void doDeleteItem(final String strName, final String strPhone)
    {
       AlertDialog dlg = new AlertDialog.Builder(this)
           .setIcon(R.drawable.important)
            .setTitle(R.string.ma_notify)
            .setMessage(R.string.ma_delete_confirm)
            .setPositiveButton(
                    R.string.ma_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	DeleteItem(strName,strPhone); 
            	getListContext();                                       
                        }
                    } )
            .setNegativeButton(
                    R.string.ma_Cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    } ).create(); 
            
            dlg.show(); 
    }
    
    /**
     * Confirmation for Delete all; OK calls DeleteAllItem and then reloads.
     */
    private void doDeleteAllItem()
    {
       AlertDialog dlg = new AlertDialog.Builder(this)
           .setIcon(R.drawable.important)
            .setTitle(R.string.ma_notify)
            .setMessage(R.string.ma_delete_confirm)
            .setPositiveButton(
                    R.string.ma_OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        DeleteAllItem();
            		getListContext();                                       
                        }
                    } )
             .setNegativeButton(
                    R.string.ma_Cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    } ).create(); 
            
            dlg.show(); 
    }    
        	
	/**
	 * Checkbox adapter: renders numberlistitem rows from mList and keeps each row's checked state
	 * in map, keyed by position.
	 */
	public class MyAdapter extends SimpleAdapter {

		/**
		 * Maps position to checked state; everywhere it is read, a missing key counts as
		 * unchecked.
		 */
		Map<Integer, Boolean> map = new HashMap<Integer , Boolean>(); 
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list, so changes to numberList show up here, and
			// clearing mList clears numberList.
			mList = data;
			// Seeds false for each row present at construction time.
			for(int i=0;i<data.size();i++)
                            map.put(i, false);               
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. Every field, the checkbox included, is set on each
		 * call, because a reused view still shows the previous row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.numberlistitem,
						null);
			}
			
			ImageView img = (ImageView) convertView.findViewById( R.id.NumberItemImage);								
			subModifyHeadPicture(img);
			TextView tN = (TextView) convertView.findViewById(R.id.NumberItemName);
			tN.setText((String) mList.get(position).get("name"));
			TextView tP = (TextView) convertView.findViewById(R.id.NumberItemPhone);
			tP.setText((String) mList.get(position).get(PHONE_NUMBER));
			TextView tNZone = (TextView) convertView.findViewById(R.id.NumberItemPhoneZone);		
			// Area text is a label string followed by the MATelephoneZeraDBHelper lookup for the
			// row's phone number; the lookup runs each time a row is bound.
			tNZone.setText(getResources().getString(R.string.macallNumberfrom)+ MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get(PHONE_NUMBER)));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiple_checkbox);
			Boolean bChk = map.get(position);
			// A row with no entry in map is drawn unchecked.
			checkBox.setChecked(bChk==null?false:bChk);                   
			return convertView;
		}
	}
	     
	/**
	 * Same rendering without the checkbox, used outside selection mode; it keeps no state apart
	 * from the shared list.
	 */
	public class MyAdapterWithoutChk extends SimpleAdapter {

		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;

		public MyAdapterWithoutChk(Context context, List<Map<String, String>> data,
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

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.numberlistitemwithoutchk,
						null);
			}
			
			ImageView img = (ImageView) convertView.findViewById( R.id.NumberItemImageWithoutChk);								
			subModifyHeadPicture(img);
			TextView tN = (TextView) convertView.findViewById(R.id.NumberItemNameWithoutChk);
			tN.setText((String) mList.get(position).get("name"));
			TextView tP = (TextView) convertView.findViewById(R.id.NumberItemPhoneWithoutChk);
			tP.setText((String) mList.get(position).get(PHONE_NUMBER));
			TextView tNZone = (TextView) convertView.findViewById(R.id.NumberItemPhoneWithoutChkZone);		
			tNZone.setText(getResources().getString(R.string.macallNumberfrom)+ MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea((String) mList.get(position).get(PHONE_NUMBER)));
			
			return convertView;
		}
	}
	  
 /**
  * Batch import picker: the array's first three entries call the call-log, contacts and SMS import
  * hooks, and any other index does nothing.
  */
 public void showImportFromDlg() {
    Dialog dlg = new AlertDialog.Builder(this)
    			.setTitle(R.string.ma_batch_import)
    			.setItems(R.array.import_from_roles_items,
    					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						doImportFromCallLog();
						break;
					case 1:
						doImportFromContacts();
						break;
					case 2:
						doImportFromSmsBox();
						break;	
					default:
						break;
					}
				}
    					  } ).create();
	dlg.show();
 }  
                          	                                    
  /**
   * In selection mode a tap toggles the row's checkbox and stores its new state in map under the
   * tapped position.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(this.bIfDelActivity){
            	CheckBox checkBox = (CheckBox) view.findViewById(R.id.multiple_checkbox);
            	checkBox.toggle();
		mSimpleAdapter.map.put(position,checkBox.isChecked());        		
        }else{
		// Outside selection mode the row comes from MyAdapterWithoutChk, so that layout's ids are
		// used to read the phone and name shown.
		final TextView txtFrom = (TextView) view.findViewById(R.id.NumberItemPhoneWithoutChk);
		final TextView txtName = (TextView) view.findViewById(R.id.NumberItemNameWithoutChk);

		Dialog dlg = new AlertDialog.Builder(this)
			.setTitle(txtFrom.getText())
			.setItems(R.array.numberitem_click_items,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {					
					switch (which) {
					case 0:{
						// Opens a messaging screen with the number in the "address" extra and the
						// vnd.android-dir/mms-sms type.
						Intent intent = new Intent(Intent.ACTION_VIEW, null);							
				 			String phone = (String)txtFrom.getText();
 				 		intent.putExtra("address", phone);
						intent.setType("vnd.android-dir/mms-sms");
	            	 			startActivity(intent);
						break;
					}
					case 1:{
						String phone = (String)txtFrom.getText();
						// ACTION_DIAL with a tel: URI opens the dialer with the number filled in;
						// it does not place the call.
						Uri uri = Uri.parse("tel:"+phone);
						Intent dialIntent = new Intent(Intent.ACTION_DIAL,uri);
					    startActivity(dialIntent);
						break;
					}						                							
					case 2:
			    			 // Delete asks for confirmation first.
			    			 doDeleteItem((String)txtName.getText(),(String)txtFrom.getText()); 
						break;                  			    	
                  			case 3:
					    doExportToContract((String)txtName.getText(),(String)txtFrom.getText());
					    break;
					default:
						break;
					}
				}
			} ).create();
			
		dlg.show();		      		
        }	               
    }	
	  	
	
}
