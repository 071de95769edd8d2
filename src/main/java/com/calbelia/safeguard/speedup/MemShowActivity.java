/*
 * Lists the processes in memory under a used/total memory line and lets the user tick rows to end,
 * uninstall, ignore or quarantine them. getListContext rebuilds the list from MAPkgManager on
 * every resume and after most actions. MyAdapter holds the rows in mList and the tick state in
 * map, keyed by row position; onCheckedChanged, the select-all box, the bulk buttons and the row
 * buttons all read or write that map. Ending and quarantining take a root path through
 * MADoFuncAsSettings or an su shell when the stored root flag is set. Without root, the bulk end
 * button goes through MAPkgManager, while the row end and quarantine buttons show a notice dialog;
 * ignored and quarantined names are stored through SPUPEditDB.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.adclean.MySharedPerferences;
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.ExpandAnimation;
import com.calbelia.safeguard.common.ReflectMethodInvoke;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the checked-change listener for every row checkbox, so a single handler
 * keeps pronum and the adapter's tick map in step.
 */
public class MemShowActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Both figures are refreshed in getListContext; the used amount shown is memtotal minus
	 * memleave.
	 */
	public long memtotal;
	public long memleave;
	private Context context;
	private TextView emptyTv;
	private ListView listView;
	private Button btn,btnBottomEnd,btnBottomUninstall;
	private ImageView imagemore,imageback;
	private ImageButton backbtn;
	private Handler memHandler;
	private ProgressDialog mProgressDialog;
	private MAPkgManager mPkgManager;
	private MAPkgManager.MAAppItemInfo maii;

	private ArrayList<String> whitepackages;
	private SPUPEditDB spupEditDB;
	
	/**
	 * Alias for this activity, used from the anonymous listeners and the inner adapter.
	 */
	private MemShowActivity me;		
	
	/** root**/
	private boolean isroot;
	/** mySharedPerferences**/
	private MySharedPerferences mshared;
	
	private CheckBox checkBoxAll;
	private LinearLayout memLinearLayout_bottom;
	
	private ActivityManager m_ActMgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.memshow);
		btn = (Button)findViewById(R.id.end);
		listView=(ListView)findViewById(R.id.memlistView);
		btnBottomEnd = (Button)findViewById(R.id.btnBottomEnd);
		btnBottomUninstall = (Button)findViewById(R.id.btnBottomUninstall);
		emptyTv = (TextView)findViewById(R.id.empty_tv);
		
		if(mshared == null)
		{
			mshared = MySharedPerferences.GetInstance();
		}
		// The root flag is read once here, so every end and quarantine branch in this screen
		// follows the value stored when the activity was created.
		isroot = mshared.getIsRoot();
		me = this;
		
		spupEditDB = SPUPEditDB.getInstance();
		// Read once per creation; getView compares each row's app_Name with these names to show
		// the white-name label and disable the ignore button.
		whitepackages = spupEditDB.getIgnoreItem();
		
		
		// A tap on a row animates open that row's toolbar (R.id.back), which getView collapses on
		// every bind.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
					final View toolbar =  view.findViewById(R.id.back);  
	                 
					setExpandAnimation(toolbar);
				}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The static tick counters are zeroed before the rebuild, because getListContext clears
		// the tick map they track.
		pronum=0;
		pronumNow=0;
		// Rebuilding on each resume drops processes that were ended or uninstalled while another
		// screen was in front, such as the system uninstall prompt.
		me.getListContext();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "memshow");
	}
	
	// 提供onStop()用于停止统计的代码
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "memshow");
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 左上角按钮返回
	 * @param view
	 */
	public void onBtnBack(View view)
	{
		me.finish();
	}
	
	private void setExpandAnimation(View toolBar) {
		// ExpandAnimation is given the toolbar view and 300, and it starts with no delay.
		ExpandAnimation expandAni = new ExpandAnimation(toolBar, 300);
		expandAni.setStartOffset(0);
		toolBar.startAnimation(expandAni);
	}
	/**
	 * 获取正在运行程序
	 */
	private MyAdapter mSimpleAdapter = null;
	/**
	 * Incremented and decremented by onCheckedChanged; being static, these are shared by every
	 * instance of the activity.
	 */
	public static int pronum = 0;
	public static int pronumNow = 0;
	/**
	 * Refreshes the whole screen: drops old rows and ticks, queries the running processes and
	 * memory sizes, writes the status line, resets select-all, then creates the adapter the first
	 * time or hands the existing one the new list.
	 */
	protected void getListContext()
	{
		if(mSimpleAdapter != null){
			// With map emptied, every row reads as unticked, since getView treats a missing entry
			// as false.
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		//取得运行程序列表
		 ArrayList<Map<String, MAPkgManager.MAAppItemInfo>> appinmems = MAPkgManager.getMAPkgManager(me).getProcessInMem();
		 TextView tv = (TextView)findViewById(R.id.AppInMemMMStatus);
		 CheckBox checkBoxAll = (CheckBox)findViewById(R.id.allcheckbox);
		 TextView textall = (TextView)findViewById(R.id.textall);
         /**显示内存状态 */
         String strMemStatus = me.getResources().getString(R.string.ma_mem_status);
         memleave = MAPkgManager.getMAPkgManager(me).getMemSize();
         memtotal = MAPkgManager.getMAPkgManager(me).getTotalMemory();          
         // Sizes are divided by 0x0100000 (1,048,576) before "M" is appended; for memtotal =
         // 536,870,912 and memleave = 134,217,728 the text shows 512M total and 384M used.
         strMemStatus = strMemStatus.replace("yyyyy",	//总内存大小
        		 String.valueOf(String.valueOf(memtotal/(0x0100000))) + "M");
         strMemStatus = strMemStatus.replace("XXXXX",	//使用内存大小
        		 String.valueOf(String.valueOf((memtotal-memleave)/(0x0100000))) + "M");
		 tv.setText(strMemStatus);
		 // This untick happens before the new listener is set, so on a rebuild it reaches the
		 // listener attached by the previous call.
		 checkBoxAll.setChecked(false);
		 checkBoxAll.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 	// Writes true or false for each of the adapter's getCount() positions,
					 	// then redraws so every row checkbox follows the select-all box.
					 	if (checkBoxAll.isChecked()) {
					 		for(int j = 0; j < mSimpleAdapter.getCount(); j++)
							{
					 			mSimpleAdapter.map.put(j,true);
							}
					 		mSimpleAdapter.notifyDataSetChanged();
						}
					 	else if (!checkBoxAll.isChecked()){
					 		for(int j = 0; j < mSimpleAdapter.getCount(); j++)
							{
					 			mSimpleAdapter.map.put(j,false);
							}
					 		mSimpleAdapter.notifyDataSetChanged();
						}
					
				}
			});
		 
		 //listview adapter 中里面checkbox数据共享
		 if (mSimpleAdapter == null) {
			 // With no processes the adapter stays null and the list gets no rows; the visible
			 // empty text (0 is View.VISIBLE, 4 is INVISIBLE) is what the bulk buttons test before
			 // touching the adapter.
			 if(appinmems.size() == 0)
			 	{
			 		emptyTv.setVisibility(0);
			 		checkBoxAll.setVisibility(4);
			 		textall.setVisibility(4);
			 	}
			 	else
			 	{
			 		emptyTv.setVisibility(4);
			 		mSimpleAdapter = new MyAdapter(this, appinmems, R.layout.appinmemlistitem, new String[] { "", "" }, new int [] {R.id.pro_name,R.id.pro_usemem});
			 	}
		} else {
			// Later rebuilds keep the same adapter and its map and only swap the row list.
			mSimpleAdapter.mList = appinmems;
		}
		
		listView.setAdapter(mSimpleAdapter);
	}
	
	/**
	 * 停止选中的运行程序
	 * @param app_Name
	 */
	public void maStopPackage(String app_Name)
	{
		// Root stop goes through MADoFuncAsSettings; callers pass the row's app_Name.
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
		doasRoot.forceStopPackage(app_Name);
	}
	
	/**
	 * Runs "pm disable <name>" in an su shell and blocks until the shell ends; errors are logged
	 * and reported to the analytics agent, and the finally block closes the stream and destroys
	 * the process.
	 */
	public void maDisablePackage(String command) {
		Process pro = null;
		DataOutputStream os = null;
		String dataFilter="pm disable "+command;
		try {

			Log.d("*** DEBUG ***",dataFilter);
			pro = Runtime.getRuntime().exec("su"); 
			os = new DataOutputStream(pro.getOutputStream());
			os.writeBytes(dataFilter+"\n");
			os.flush();
			// Without the exit line the shell would keep reading its input and waitFor would not
			// return.
			os.writeBytes("exit\n");
			os.flush();
			
			pro.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			String exNotice = e.getMessage();
			MobclickAgent.reportError(context, exNotice);
		} finally { 
			try { 
				if (os != null) { 
					os.close(); 
				} 
				pro.destroy(); 
			} catch (Exception e) { 
				String exNotice = "IOException";
				MobclickAgent.reportError(context, exNotice);
			} 
		} 

	}
	
	/**
	 * Same su sequence as maDisablePackage, with "pm enable"; onSUQuarantineEnable passes the
	 * row's app_Name.
	 */
	public void maEnablePackage(String command) {
		
		Process pro = null;
		DataOutputStream os = null;
		String dataFilter="pm enable "+command;
		try {
			Log.d("*** DEBUG ***",dataFilter);
			pro = Runtime.getRuntime().exec("su"); 
			os = new DataOutputStream(pro.getOutputStream());
			os.writeBytes(dataFilter+"\n");
			os.flush();
			os.writeBytes("exit\n");
			os.flush();
			
			pro.waitFor();
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			String exNotice = e.getMessage();
			MobclickAgent.reportError(context, exNotice);
		} finally { 
			try { 
				if (os != null) { 
					os.close(); 
				} 
				pro.destroy(); 
			} catch (Exception e) { 
				String exNotice = "IOException";
				MobclickAgent.reportError(context, exNotice);
			} 
		} 
		
	}
		
	/**
	 * Root disable through MADoFuncAsSettings, used by onSUQuarantine when the SDK level is above
	 * 10.
	 */
	public void maDisablePackage1(String app_Name)
	{
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
		              
		doasRoot.disablePackage(app_Name);
		
	}
	
	/**
	 * Takes the row's item from its map under "app_in_mem" and adds the package name to the ignore
	 * store unless a stored name already matches it.
	 */
	public void onIgnore(int curIdx)
	{
		MAPkgManager.MAAppItemInfo maiiIgn = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter.getItem(curIdx)).get("app_in_mem");
		String packageNameIgnore=maiiIgn.app_Info.packageName;
		if(packageNameIgnore != null)
		{
			ArrayList<String> pacKageArrayLists = spupEditDB.getIgnoreItem();
			boolean isExit = false;
			for (String packageArrayList : pacKageArrayLists) {
				// The match ignores case, so a stored "Com.Example" blocks inserting
				// "com.example".
				if (packageArrayList.compareToIgnoreCase(packageNameIgnore) == 0)
				{
					isExit = true;
					break;
				}
				isExit = false;
			}
			if(!isExit)
			{
				spupEditDB.insertIgnore(packageNameIgnore);
			}	
		}
		
	}
	
	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall prompt; startActivity returns
	 * at once, before the user answers.
	 */
	public void onUninstallAPK(String packageName) {
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri); 
		startActivity(intent);
	}
	
	public void onUninstall(int curIdx) 
	{
		MAPkgManager.MAAppItemInfo maUninstall = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter.getItem(curIdx)).get("app_in_mem");
        
		String packageName = maUninstall.app_Info.packageName; // 获取要卸载的项目包名
        
		onUninstallAPK(packageName);
	}
	
/**
 * Ends one row: with root it stops the package by app_Name; without it, it kills through
 * ActivityManager and reports the two reflective exceptions to the analytics agent.
 */
public void onSUEnd(int curIdx)
{
	
	MAPkgManager.MAAppItemInfo maiiSUEnd = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter.getItem(curIdx)).get("app_in_mem");
	if(isroot)
	{
		
		maStopPackage(maiiSUEnd.app_Name);
	}
	else if(!isroot)
	{
		
		try
		{
			onKillAppInMem(maiiSUEnd);
		}
		catch (SecurityException e) {
			e.printStackTrace();
			String exNotice = "SecurityException";
			MobclickAgent.reportError(context, exNotice);
		} 
		catch (InvocationTargetException e) {
			e.printStackTrace();
			String exNotice = "InvocationTargetException";
			MobclickAgent.reportError(context, exNotice);
		}
	}
}

/**
 * If the row is this app itself, its process is killed by pid. Otherwise, on SDK 8 and up, tasks
 * whose package matches are moved to the back, and then killBackgroundProcesses runs by
 * reflection; older levels use restartPackage.
 */
public void onKillAppInMem(MAPkgManager.MAAppItemInfo appInList) throws SecurityException, InvocationTargetException
{
	MAPkgManager.MAAppItemInfo appInMem = appInList;	//简单变量拷贝
	
    if( appInMem.app_Name.compareToIgnoreCase(me.getPackageName())==0 )
    {
    	android.os.Process.killProcess(appInMem.app_Pid);
    }
    else
    {
    	// killBackgroundProcesses was added to ActivityManager in API level 8, which is why the
    	// branch is split at 8.
    	if( new Integer(android.os.Build.VERSION.SDK).intValue() >= 8 )
        {
        	String strPgkNm = "";
        	// At most 100 running tasks are scanned.
        	Iterator<ActivityManager.RunningTaskInfo> itr = this.m_ActMgr.getRunningTasks(100).iterator();
            while(itr.hasNext())
            {
            	ActivityManager.RunningTaskInfo tif = itr.next();
                if( tif!=null && tif.topActivity!=null )
                	strPgkNm = tif.topActivity.getPackageName();
                // The base activity's package is used only when no top-activity package was found.
                if( strPgkNm.length()<=0 && tif!=null && tif.baseActivity!=null )
                	strPgkNm = tif.baseActivity.getPackageName();

                if( strPgkNm.length()>0 && strPgkNm.compareToIgnoreCase(appInMem.app_Name)==0 )
	                {
	            	Object obj = ReflectMethodInvoke.invokeStatic("com.android.server.am.ActivityManagerService", "getDefault");

                    if( obj != null )
                    {
                        // Each matching task is sent to the back by its id, then the calling
                        // thread sleeps one second.
                        ReflectMethodInvoke.invoke(obj,"moveTaskToBack",new Class[] { int.class }, new Object[] { new Integer(tif.id) });
                    	 try {
 							Thread.sleep(1000);
 						} catch (InterruptedException e) {
 							e.printStackTrace();
 							String exNotice = "InterruptedException";
 							MobclickAgent.reportError(context, exNotice);
 						}
                    }
                }
            }

            ReflectMethodInvoke.invoke(m_ActMgr,"killBackgroundProcesses",
                    new Class[] { String.class }, new Object[] { appInMem.app_Name });
        }
        else
        {
        	m_ActMgr.restartPackage(appInMem.app_Name);
        }
    	
    }
}
	
	/**
	 * Acts only with root: disables the package, through pm on SDK 10 or lower and through
	 * MADoFuncAsSettings above that, then records it in the getGeliItem list unless a
	 * case-insensitive match is already there.
	 */
	public void onSUQuarantine(int curIdx)
	{
		MAPkgManager.MAAppItemInfo maiiSUQuarantine = (MAPkgManager.MAAppItemInfo) 
		((Map) mSimpleAdapter.getItem(curIdx)).get("app_in_mem");
		if(isroot)
		{
			//调用3.0以下的
			String packageNameQuar = maiiSUQuarantine.app_Info.packageName;
			if(new Integer(android.os.Build.VERSION.SDK).intValue() <= 10)
				maDisablePackage(packageNameQuar);
			else
			maDisablePackage1(packageNameQuar);
			
			ArrayList<String> pacKageArrayLists = spupEditDB.getGeliItem();
			boolean isExit = false;
			for (String packageArrayList : pacKageArrayLists) {
				if (packageArrayList.compareToIgnoreCase(packageNameQuar) == 0)
				{
					isExit = true;
					break;
				}
				isExit = false;
			}
			if(!isExit)
			{
				spupEditDB.insertGeli(packageNameQuar);
			}
		}

	}
	
	/**
	 * Re-enables the row's package by app_Name with the su shell and rebuilds the list.
	 */
	public void onSUQuarantineEnable(int curIdx)
	{
		MAPkgManager.MAAppItemInfo maiiSUQuarantine = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter.getItem(curIdx)).get("app_in_mem");
		maEnablePackage(maiiSUQuarantine.app_Name);
		me.getListContext();
	}
	
		/**
		 * Ends one row for the bulk button: with root it stops the package and sleeps one second
		 * per row; without root it calls MAPkgManager's killAppInMem.
		 */
		private void KillAppInMem(int idxInView)
		{
			MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter.getItem(idxInView)).get("app_in_mem");

	        if( isroot==true )
	        {
	            maStopPackage(maii.app_Name);//调用底层的

	            try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        else if( isroot==false )
	        {
	        	MAPkgManager.getMAPkgManager(mPkgManager).killAppInMem(maii);
			}
		}

	/**
	 * Does nothing while the empty text is shown (0 is View.VISIBLE). Otherwise it ends every
	 * ticked row, then rebuilds; without root it also shows a notice dialog afterwards.
	 */
	public void onEndClick(View view) {
		//emptyTv visibility
		if(emptyTv.getVisibility()!=0)	//0---View.VISIBLE
		{
			if ( isroot)
			{
				// Row positions stay valid through the loop, because mList and map are changed
				// only by the rebuild that follows it.
				for( int idx=0; idx<mSimpleAdapter.getCount(); ++idx )
				{
					Boolean bChk = (Boolean) mSimpleAdapter.map.get(idx);
					if( bChk!=null && bChk==true )
					{
						KillAppInMem(idx);
					}
				}
				
				me.getListContext();
			}
			else if (!isroot)
			{
				for( int idx=0; idx<mSimpleAdapter.getCount(); ++idx )
				{
					Boolean bChk = (Boolean) mSimpleAdapter.map.get(idx);
					if( bChk!=null && bChk==true )
					{
						KillAppInMem(idx);
					}
				}
				me.getListContext();
				final Dialog mSpup_root_dialogt = new Dialog(this, R.style.dialog);
				View mSpup_root_dialog_view = LayoutInflater.from(this).inflate(R.layout.spup_root_dialog, null);
				mSpup_root_dialogt.setContentView(mSpup_root_dialog_view);
				Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
				TextView mSpup_root_dialog_tv = (TextView) mSpup_root_dialog_view.findViewById(R.id.spup_rootdialog_tv);
				String tisuTxt = getResources().getString(R.string.ms_spup_dialog_tisu_notice);
				mSpup_root_dialog_tv.setText(tisuTxt);
				mSpup_root_dialogt.show();

				mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
				
						mSpup_root_dialogt.dismiss();
					}
				});
			}

		}
	
	}
	/**
	 * Asks MAPkgManager to uninstall each ticked row by package name, then rebuilds; with the
	 * empty text shown it only logs the visibility value.
	 */
	public void onUnInstallClick(View view) {
		//emptyTv visibility
		if(emptyTv.getVisibility()!=0)
		{
			for( int idx=0; idx<mSimpleAdapter.getCount(); ++idx )
			{
				Boolean bChk = (Boolean) mSimpleAdapter.map.get(idx);
				if( bChk!=null && bChk==true )
				{
					MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) 
					((Map) mSimpleAdapter.getItem(idx)).get("app_in_mem");
					
					MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(maii.app_Info.packageName);
					
				}
			}
			me.getListContext();
		}
		else
		{
			Log.d("getVisibility",""+emptyTv.getVisibility());
		}
		
	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox)buttonView;
		// The tag is the row position that getView sets before setChecked, so a recycled checkbox
		// that fires during binding writes its new row's key.
		int idx = (Integer) checkBox.getTag();
		
		if (isChecked){
			++pronum;
		}else{
			--pronum;
		}
		mSimpleAdapter.map.put(idx,isChecked);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Thread thread = new Thread() {
			@Override
			public void run() {
				if (spupEditDB != null) {
					spupEditDB = null;
				}
			}
		};
		thread.start();
	}

/**
 * Subclasses SimpleAdapter but serves rows from its own mList and inflater, so getCount, getItem
 * and getView never use the from/to arrays given to super.
 */
public class MyAdapter extends SimpleAdapter{

	private Context context;
	/**
	 * Row position to ticked state, seeded false for each row; when a row is removed, the end and
	 * quarantine handlers shift the later keys down by one.
	 */
	Map<Integer,Boolean> map ;	//checkbox
	private List<? extends Map<String, ?>> mList;
	public MyAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		map = new HashMap<Integer, Boolean>();
		mInflater = LayoutInflater.from(context);
		mList = data;
		for (int i = 0; i < data.size(); i++) {
			//一个一个初始化，都为false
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
	
	LayoutInflater mInflater;
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row's click listeners capture this position at bind time.
		final int viewId = position;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
		}
		
		Map<String, MAPkgManager.MAAppItemInfo> mpmaii = (Map<String, MAPkgManager.MAAppItemInfo>) mList.get(position);
		
		 /* 以下为取出显示的数据   */  
		maii = (MAPkgManager.MAAppItemInfo) mpmaii.get("app_in_mem");  
        
        ImageView img = (ImageView)convertView.findViewById(R.id.pro_image);  
        img.setImageDrawable( maii.app_Icon );
        
        TextView whiteText = (TextView)convertView.findViewById(R.id.pro_white_name);
        
        TextView tN = (TextView)convertView.findViewById(R.id.pro_name);  
        tN.setText(maii.app_Label);  
         
        TextView tP = (TextView)convertView.findViewById(R.id.pro_usemem);  
        // Shows app_MemUse followed by " KB ".
        tP.setText(me.getResources().getString(R.string.ms_spup_process_memsize) + String.valueOf(maii.app_MemUse)+ " KB ");
        
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pro_checkbox);
		checkBox.setTag(Integer.valueOf(position));
        Boolean bChk = map.get(viewId);
        checkBox.setChecked((bChk == null)? false : bChk.booleanValue());
        checkBox.setOnCheckedChangeListener(me);
        
        View toolbar = convertView.findViewById(R.id.back);
		View end = convertView.findViewById(R.id.end);
		View quarantine = convertView.findViewById(R.id.quarantine);
		final View ignore = convertView.findViewById(R.id.ignore);
		View uninstall = convertView.findViewById(R.id.uninstall);
		
		String whiteStr = getResources().getString(R.string.ms_spup_whitename_show);
		// A recycled view keeps the previous row's label and button state, so both are reset
		// before the name check.
		whiteText.setText("");
		ignore.setEnabled(true);
		for (String whitepackage : whitepackages) 
		{
			if (whitepackage.equals(maii.app_Name)) 
			{
				whiteText.setText(whiteStr);
				ignore.setEnabled(false);
			}
		}
		// With root, the row is stopped and removed here; without root, only a notice dialog is
		// shown and the list is left unchanged.
		end.setOnClickListener(new View.OnClickListener() {
				Dialog mSpup_root_dialog;
				@Override
				public void onClick(View v) {
					if( isroot ) {
					onSUEnd(viewId);
					// Removes the row at the position captured when this row view was bound; rows
					// after it, and their check marks, shift down by one, so their listeners hold
					// stale indexes until the list is rebound by the invalidate below.
					mList.remove(viewId);
					for (int i = viewId; i < mList.size(); i++)
						map.put(i, map.get(i + 1));
					// Example: with five rows, ending row 1 leaves four; keys 1 to 3 take the
					// values from keys 2 to 4, and key 4 is dropped.
					map.remove(mList.size());
					mSimpleAdapter.notifyDataSetInvalidated();
					
					}else if (!isroot) {
					mSpup_root_dialog = new Dialog(context, R.style.dialog);
					View mSpup_root_dialog_view = LayoutInflater.from(context).inflate(R.layout.spup_root_dialog, null);
					mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
					Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
					if (!isroot)
					mSpup_root_dialog.show();

					mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
					
							mSpup_root_dialog.dismiss();
						}
					});
				}
			}
		});
		ignore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onIgnore(viewId);
				// The button is disabled at once, because the white-name label comes from
				// whitepackages, which is loaded only in onCreate.
				ignore.setEnabled(false);
				String strText = getResources().getString(R.string.ms_spup_whitelist_show);
				Toast.makeText(getApplicationContext(), strText, Toast.LENGTH_SHORT).show();	
			}
		});
		
		quarantine.setOnClickListener(new View.OnClickListener() {
			Dialog mSpup_root_dialogq;
			@Override
			public void onClick(View v) {
				// With root, the row is quarantined, then removed and the tick map shifted in the
				// same way as with the end button.
				if (isroot) {
				onSUQuarantine(viewId);
				mList.remove(viewId);
				for (int i = viewId; i < mList.size(); i++)
					map.put(i, map.get(i + 1));
				map.remove(mList.size());
				mSimpleAdapter.notifyDataSetInvalidated();
				} else if (!isroot)
				{
					mSpup_root_dialogq = new Dialog(context, R.style.dialog);
					View mSpup_root_dialog_viewq = LayoutInflater.from(context).inflate(R.layout.spup_root_dialog, null);
					mSpup_root_dialogq.setContentView(mSpup_root_dialog_viewq);
					Button mSpup_root_dialog_btnq = (Button) mSpup_root_dialog_viewq.findViewById(R.id.ad_rootdialog_btn);
					mSpup_root_dialogq.show();

				
				mSpup_root_dialog_btnq.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
				
						mSpup_root_dialogq.dismiss();
					}
				});
				}
				
			}
		});
		uninstall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The list is rebuilt before the uninstall prompt is answered; onResume rebuilds
				// it again when this screen returns.
				onUninstall(viewId);
				me.getListContext();
			}
		});
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
		// A bottom margin of minus 50dp plus GONE keeps each row's toolbar collapsed after every
		// bind, until an item click expands it.
		layoutParams.bottomMargin = - DensityHelper.dp2px(context, 50.0F);
		toolbar.setVisibility(View.GONE);
		return convertView;
	}
	
	
}
}
