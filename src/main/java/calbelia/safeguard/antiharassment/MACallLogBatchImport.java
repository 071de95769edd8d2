/*
 * Lets the user pick entries from the call log, contacts or SMS inbox and add their numbers to
 * MASMSFilter's white or black list. The intent's "from" and "to" extras choose the source and the
 * list. getListContext loads the chosen source into MyAdapter, whose map holds a checked flag per
 * list position that onCheckedChanged keeps current through each checkbox's position tag. A button
 * click has doExportWork copy the checked (or all) items into lsToImports and start
 * mProgressHandler. The handler imports one item per message on the main thread, updates the
 * loading text and, after the last item, stops the loading view and finishes the activity.
 */
package calbelia.safeguard.antiharassment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.MAF_Loanding_Controls;

public  class MACallLogBatchImport extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * Reference to this activity for inner classes, such as MyAdapter, which registers it as each
	 * checkbox's change listener.
	 */
	MACallLogBatchImport me;
	TextView titleTv;
	String strFrom; 
	String strTo;
	Button importBtn;
	Button importAllBtn;
	private ImageView back;

	// 进度对话框
	private ProgressDialog mProgressDialog;
	/**
	 * Drives the import loop: each message imports lsToImports[mProgress] and schedules the next
	 * message, so the queue is walked on the main thread without a worker thread.
	 */
	private Handler mProgressHandler;
	/**
	 * Index of the next item to import; doExportWork resets it to 0 before sending the first
	 * message.
	 */
	private int mProgress;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		me = this;
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(me.getResources().getString(R.string.antiharassment_importing));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Shows done/total, e.g. "0/3" before the first of three items is imported and
				// "3/3" on the final message.
				MAF_Loanding_Controls.SetText( mProgress+ "/" + iCntContacts);

				// Also true on the first message when nothing was selected (iCntContacts 0), so an
				// empty import just closes the loading view and finishes.
				if (mProgress >= iCntContacts) 
				{
					MAF_Loanding_Controls.StopLoanding();
					ImportEndNotify();
					getListContext();
				}
				else
				{ 
					doContactItemImport(mProgress);
					mProgress++;
					// The 25 ms delay hands control back to the main looper between items, so the
					// counter can be redrawn; 100 items take at least 2.5 s.
					mProgressHandler.sendEmptyMessageDelayed(0, 25); 
				}

			}
		};
		
		setContentView(R.layout.antiharassment_import_layout);
		lv = (ListView)this.findViewById(R.id.list);
		titleTv = (TextView)this.findViewById(R.id.tv_title);
		importBtn = (Button)findViewById(R.id.btn_import);
		importAllBtn = (Button)findViewById(R.id.btn_import_all);
		
		// Both extras are required, since they are compared with equalsIgnoreCase without a null
		// check; strTo also decides in doExportWork whether anything is imported.
		strFrom = this.getIntent().getStringExtra("from");
		strTo = this.getIntent().getStringExtra("to");
		 
		
		// The title follows the same "from" values that getListContext uses to pick the data
		// source, including the fallback to the call log.
		if (strFrom.equalsIgnoreCase("calllog"))
		{
			titleTv.setText(me.getResources().getString(R.string.antiharassment_batch_import_calllog));
		} else if (strFrom.equalsIgnoreCase("contract")) {
			titleTv.setText(me.getResources().getString(R.string.antiharassment_batch_import_contract));
		} else if (strFrom.equalsIgnoreCase("smsbox")) {
			titleTv.setText(me.getResources().getString(R.string.antiharassment_batch_import_sms));
		} else {
			titleTv.setText(me.getResources().getString(R.string.antiharassment_batch_import_calllog));	// 缺省当做是通话记录
		}
		
		lv.setOnItemClickListener(this);
		importBtn.setOnClickListener(this);
		importAllBtn.setOnClickListener(this);
		
		back = (ImageView) findViewById(R.id.im_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();	
			}
		});
	}

	/**
	 * Imports one queued entry: a null name becomes the no-name string and a null number becomes
	 * empty before cleaning. A number with any character other than digits, '*', '#' or '+' is
	 * skipped without notice, e.g. "(010)1234" fails on '('.
	 */
	private void doContactItemImport(int index)
	{		
		CalbeLiaSMSItem  Item = lsToImports.get(index);
		String strName; 
		if (Item.getPerson() == null) 
		{
			strName = getResources().getString(R.string.antiharassment_dialog_null_name);
		} else {
			strName = Item.getPerson();
		}

		String strPhone; 
		if(Item.getFrom() == null) 
		{
			strPhone = "";
		}else{
			strPhone = Item.getFrom();
		}
	 
					
		// Only the last MAX_PHONE_NUM_LEN characters are kept. This cut happens after spaces and
		// dashes are removed, so separators do not count toward the limit.
		strPhone = strPhone.replace(" ", "").replace("-", "");
		if( strPhone.length()>MASMSFilter.MAX_PHONE_NUM_LEN) //只保留尾部 MAX_PHONE_NUM_LEN 位
		{
			strPhone = strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN);
		}
		// An empty number passes this check, because strIsPhoneNum finds no character to reject.
		if(strIsPhoneNum(strPhone))
		{
			// The white-list call takes rows of {name, number}, so the single entry is wrapped as
			// a one-row array; the black-list call takes one row directly.
			String[][] num=new String[1][];
			
			if(strTo.equalsIgnoreCase("white")) //增加白名单
			{	
				num[0] = new String[] { strName, strPhone };
				MASMSFilter.getInstance().msfeAddWhiteNumbers(num);
			} else if (strTo.equalsIgnoreCase("black")) //增加黑名单
			{
				String[] singlenum  = { strName, strPhone };
				MASMSFilter.getInstance().msfeAddBalckNumber(singlenum );
			}
		}
	}
	
	/**
	 * Returns false at the first character that charIsPhone rejects and true for the empty string.
	 */
	private boolean strIsPhoneNum(String phoneNum)
	{
		boolean bRet = true;
		int i; 
		
		int size = phoneNum.length();
		for (i=0;i<size;i++)
		{
			char ch = phoneNum.charAt(i);
			if (!charIsPhone(ch))
			{
				bRet = false;
				break;
			}
			
		}
		
		return bRet;
	}
	
	private boolean charIsPhone(char c)
	{
		boolean ret = false;
		if( c == '0'|| c == '1'|| c == '2'|| c == '3'|| c == '4'  
				|| c == '5'|| c == '6'|| c == '7'|| c == '8'|| c == '9'
				|| c == '*'|| c == '#'|| c == '+')
		{
			ret = true;
		} 
		return ret;
	}	
	
 
	/**
	 * Reached from the handler once every queued item is processed; it closes the screen.
	 */
	private void ImportEndNotify()
	{
		String notityStr = getResources().getString(R.string.antiharassment_batch_import_end);				  
		finish();
	}

	
	
	
	/**
	 * Created by the first getListContext call and reused on later refreshes.
	 */
	protected MyAdapter mSimpleAdapter = null;
	protected ListView lv;

	
	@Override 
    public void onResume(){
		 super.onResume();
		 
		 // The list is rebuilt on every resume, so returning to this screen reloads the source and
		 // clears all check marks.
		 getListContext();
		 // Starts a timed analytics event that onStop ends with the same id.
		 MobclickAgent.onEventBegin(this, "avmrestore");
	}
	@Override
	protected void onStop() {		 
		 super.onStop();
		 MobclickAgent.onEventEnd(this, "avmrestore");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	 

	}
	
 	/**
 	 * Renders each row from the CalbeLiaSMSItem stored under "app_in_mem". map keys checked state
 	 * by row position and starts all false for the data given to the constructor.
 	 */
 	public class MyAdapter extends SimpleAdapter {     
        
        private List<? extends Map<String, ?>> mList;     
        LayoutInflater mInflater;    
        Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
        public MyAdapter(Context context, List<Map<String, CalbeLiaSMSItem>> data,    
                int resource, String[] from, int[] to) {    
            super(context, data, resource, from, to);    
            mInflater = LayoutInflater.from(context);    
            mList = data;    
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
  
        @Override     
        public long getItemId(int position) {     
            return position;     
        }     
  
        @Override     
        public View getView(int position, View convertView, ViewGroup parent) {     
  
            // A recycled row is reused as is; each field below is set again, so nothing from the
            // row it showed before remains.
            if (convertView == null) {     
                convertView = mInflater.inflate(R.layout.antiharassment_import_item, null);     
            }     
                   
            CalbeLiaSMSItem maii = (CalbeLiaSMSItem) mList.get(position).get("app_in_mem");
  
            TextView tN = (TextView) convertView.findViewById(R.id.state_tv);                   
            tN.setText(maii.getFrom());   	 
 
            TextView tNZone  = (TextView) convertView.findViewById(R.id.area_tv);
            tNZone.setVisibility(View.VISIBLE);
            
            // The area label is looked up from the number through the telephone area database
            // helper.
            tNZone.setText(MATelephoneAreaDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(maii.getFrom()));
            
            
            TextView tP = (TextView) convertView.findViewById(R.id.per_name_tv);               
            if (maii.getPerson() != null && maii.getPerson().length()>0) {
            	tP.setText(maii.getPerson());
		} else {
			tP.setText(getResources().getString(R.string.antiharassment_dialog_null_name));
			// The placeholder is also written into the item, so an item whose row has been shown
			// is later imported with it, even when its name was an empty string.
			maii.setPerson( getResources().getString(R.string.antiharassment_dialog_null_name));
		}
     
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
   
    		        // The tag is set before setChecked, so on a recycled row whose listener is
    		        // still attached, the callback fired by setChecked writes this row's own
    		        // stored value under this row's position.
    		        checkBox.setTag(position);
            Boolean bChk =  map.get(position);
    		        // A missing entry, as after getListContext clears map, counts as unchecked.
    		        checkBox.setChecked(bChk!=null?bChk:false);

            checkBox.setOnCheckedChangeListener(me);
  
            return convertView;     
        }       
    }     
	

	/**
	 * Backing list shared with the adapter: mList points at this same object, so clearing mList in
	 * getListContext empties it before it is refilled.
	 */
	ArrayList<Map<String, CalbeLiaSMSItem>> appinmems = new ArrayList<Map<String, CalbeLiaSMSItem>>();
	protected void getListContext() {
		if(mSimpleAdapter!=null) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
	
		ArrayList<CalbeLiaSMSItem> lsRecords;
		// Unknown "from" values fall back to the call log, as the title does; the casts need each
		// source to return an ArrayList.
		if (strFrom.equalsIgnoreCase("calllog"))
		{
			lsRecords = (ArrayList<CalbeLiaSMSItem>)MASMSFilter.getInstance().getCallLog(); 
		} else if (strFrom.equalsIgnoreCase("contract")) {
			lsRecords = (ArrayList<CalbeLiaSMSItem>)MASMSFilter.getInstance().getContacts();
		} else if (strFrom.equalsIgnoreCase("smsbox")) {
			lsRecords = (ArrayList<CalbeLiaSMSItem>)MASpamSMSObserver.getMASpamSMSObserver(me).getSMSFromInbox();			
		} else {
			lsRecords = (ArrayList<CalbeLiaSMSItem>)MASMSFilter.getInstance().getCallLog(); 
		}
		
		for (CalbeLiaSMSItem rcd : lsRecords) {
			Map<String, CalbeLiaSMSItem> mp = new HashMap<String, CalbeLiaSMSItem>();
			mp.put("app_in_mem", rcd);
			appinmems.add(mp);
		}
		
		// The from and to arrays are not used to bind rows, because getView is overridden and
		// fills each row itself.
		if(mSimpleAdapter==null)
			mSimpleAdapter = new MyAdapter(this, appinmems, R.layout.antiharassment_import_item,
					new String[] { "", "" }, new int[] {});   
		else {
			mSimpleAdapter.mList = appinmems;
		}
		// Setting the adapter again makes the list redraw with the reloaded entries.
		lv.setAdapter(mSimpleAdapter);  
	}
 
	/**
	 * Number of items queued in lsToImports; the handler stops when mProgress reaches it.
	 */
	private int iCntContacts = 0;
	ArrayList<CalbeLiaSMSItem> lsToImports = new ArrayList<CalbeLiaSMSItem>();

	/**
	 * Does nothing unless strTo is "white" or "black". With ifAll every adapter item is queued,
	 * otherwise only rows whose map entry is true; e.g. map {0:true, 1:false, 2:true} queues items
	 * 0 and 2, and iCntContacts becomes 2.
	 */
	private void doExportWork(boolean ifAll) { 
		if (strTo.equalsIgnoreCase("white") || strTo.equalsIgnoreCase("black")) 
		{
			//得到要导出的信息
			lsToImports.clear();
			iCntContacts = 0;
			if (ifAll) {
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					CalbeLiaSMSItem maii = (CalbeLiaSMSItem) ((Map<String, CalbeLiaSMSItem>)mSimpleAdapter
							.getItem(idx)).get("app_in_mem");
					lsToImports.add(maii);
					iCntContacts++;
				} 
			} else {
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					Boolean bChk = (Boolean)mSimpleAdapter.map.get(idx);
					if (bChk!=null && bChk == true) {
						CalbeLiaSMSItem maii = (CalbeLiaSMSItem) ((Map<String, CalbeLiaSMSItem>)mSimpleAdapter
								.getItem(idx)).get("app_in_mem");
						lsToImports.add(maii);
						iCntContacts++;
					}
				}
			}

			//开始进度条
			mProgress = 0;
			MAF_Loanding_Controls.StartLoanding(me);
			// The first message goes out with no delay, so the first item is handled on the next
			// pass of the main looper.
			mProgressHandler.sendEmptyMessage(0);

		}
	}
	
 
	@Override
	public void onClick(View v) {
		if (v == importAllBtn) { 
			doExportWork(true);
		}else if(v == importBtn) { 
			doExportWork(false);
		} 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		CheckBox checkBox = (CheckBox)buttonView;
        // The tag holds the row position set in getView, so the flag is stored for the item shown,
        // not for the reused view.
        int idx = (Integer)checkBox.getTag(); 
        mSimpleAdapter.map.put(idx, isChecked);

	}
}
