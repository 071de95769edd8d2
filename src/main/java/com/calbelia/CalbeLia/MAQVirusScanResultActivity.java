/*
 * Shows the outcome of an app scan as an expandable list of up to five severity groups (virus,
 * danger, middle, low, safe), each holding one row per app with an icon, name, coloured
 * description and checkbox. onCreate picks the data source from the RESULT_MODE extra: the static
 * lists of ScannerActivity (1), those of MAQScannerMgr (2), or the result saved earlier and loaded
 * through MAPkgManager (3). The group counts are computed first, and groupData and childData are
 * then built from them in the same order, so group index i in one matches list i in the other. The
 * buttons either uninstall or delete the checked apps, or record them as isolated. onRestart drops
 * rows whose packages are gone, and onDestroy writes the current list to a file so that mode 3 can
 * rebuild it.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.antivirus.AntivirusManager;
import calbelia.safeguard.speedup.MAGlobolSettings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own checkbox listener and click listener, so every row's checkbox and both buttons
 * report back to this activity.
 */
public class MAQVirusScanResultActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	
	/**
	 * Data source: 1 and 2 read live scan lists, 3 reads the saved result file; any other value
	 * builds no list at all.
	 */
	private int mode;
	private StringBuffer sb=null;
	/**
	 * Holds the checkbox state map used by onClick, onCheckedChanged and onRestart, so it must
	 * exist before those run.
	 */
	private MySimSimpleExpandableListAdapter adapter; 
	private MAQVirusScanResultActivity me;
	private ExpandableListView elv;
	private Button appClean,appGeli;
	/**
	 * Filled by the clean button with the packages sent for uninstall; onRestart checks each one
	 * to see whether it has really disappeared.
	 */
	private List<String> packageNameList;
	
	/**
	 * groupData holds one map per visible group, and its GROUP value is the displayed title;
	 * childData holds one row list per group at the same index.
	 */
	private List<Map<String, String>> groupData = null;  //父文本
	private List<List<Map<String, String>>> childData  = null;  //子文本
	/**
	 * In a group map this key holds the title text, while in a row map it holds the severity code
	 * "0" to "4" that the saved file uses.
	 */
	public static final String GROUP="group";  
	private static final String APP_NAME="app_name";
	private static final String DESCRIPTION="description";
	private static final String PKG_NAME="pkgName";
	private static final String PATH="path";
	private static final String APKTYPE="apkType";
	
	/**
	 * Each count decides whether its group exists and also bounds the copy loops in the
	 * get*AppList methods, so it must be set before getGroupData and getChildData are called.
	 */
	private int virusAppNum=0,dangerAppNum=0,middleAppNum=0,lowAppNum=0,safeAppNum=0;//恶意应用个数,危险应用个数,中度危险应用个数,低度危险应用个数,安全应用个数
	private Handler mHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
		
			}			
		}
	};
	TextView tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("\ufffd\ufffd\ufffd\ufffd", "-------------oncreate");
        setContentView(R.layout.qscan_result);
		me = this;
		elv = (ExpandableListView) findViewById(R.id.elv_virus_scan_result);
		elv.setGroupIndicator(null);
		appClean = (Button) findViewById(R.id.btn_virus_clean);
		appGeli = (Button) findViewById(R.id.btn_virus_geli);
		appClean.setOnClickListener(me);
		appGeli.setOnClickListener(me);
		
		// With no extra the mode falls back to 1, meaning the ScannerActivity lists.
		mode = getIntent().getIntExtra("RESULT_MODE", 1);
		
		// Clears the scan-result notification now that the result is on screen.
		CalbeLiaNotification.getNotificationMng(me).notifyPkgScanResultCancel();
		
		//1、2从扫描结果读取，3从文件恢复
		if(mode == 1 || mode == 2)
		{
			// Counts must be set first: initData builds groups and rows from them.
			initGroupNum(mode);
			initData(mode);
		}
		else if(mode == 3)
		{
			// Builds both groupData and childData from the saved list; initDataFromFile only
			// attaches the adapter.
			initGroupNumFromFile();
			initDataFromFile();  //从已保存的扫描结果文件读取所有应用
		}
	}
	
	/**
	 * Runs when the user returns, for example from an uninstall dialog started by the clean
	 * button, and removes rows whose packages are no longer installed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("\ufffd\ufffd\ufffd\ufffd", "-------------onRestart");
		
		//第一步检测已被卸载的应用			
		if(packageNameList==null||packageNameList.size()==0)
		{
			return;
		}
		// Nothing to check if the clean button has not been pressed since the activity was
		// created.
		for(int i=0; i<packageNameList.size();i++)
		{
			String packageName=packageNameList.get(i);
			PackageInfo packageInfo = null;
			PackageManager pm = me.getPackageManager();
			
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// which leaves packageInfo null and marks the app as removed.
				packageInfo = pm.getPackageInfo(packageName, 0);
				
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo=null;
				e.printStackTrace();
			}
			if (packageInfo==null)
			{
				// Searches every group for rows with the removed package name, drops them, and
				// updates the group title and count through updateGroupData.
				for(int j=0; j<groupData.size();j++ ){
					for(int k=0; k<childData.get(j).size();k++ ){
						String packNM=childData.get(j).get(k).get(PKG_NAME);
						if(packNM==packageName)
						{
							(childData.get(j)).remove(k);
							updateGroupData(j);
						}
					}
				}
						
			// Refreshes the list once for each removed package.
			adapter.notifyDataSetChanged();				
			}
			else{
				System.out.println("\ufffd\u047e\ufffd\ufffd\ufffd\u05f0");
			}
		}
		
		//第二步更新复选框对应的map
		for(int i=0; i<groupData.size();i++){
			// Removals shift row positions, so every "group#row" key that still exists is reset to
			// unchecked to keep stale ticks off other rows.
			for(int j=0; j<childData.get(i).size();j++){
				adapter.map.put(i+"#"+j, false);
				Log.d("map_debug",String.valueOf(adapter.map.get(i+"#"+j))+ "   ");
		
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Saving here lets a later mode-3 launch rebuild the same list, including any removals made in
	 * this session.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs every time the activity is destroyed, in every mode, so the file always reflects
		// the last list shown.
		writeResultToFile();
	}
	
	/**
	 * 从保存的扫描结果读取各组应用个数及各组应用
	 */
	private void initGroupNumFromFile(){
		// Counts are zeroed because this path builds them only by counting saved rows.
		virusAppNum=0;dangerAppNum=0;middleAppNum=0;lowAppNum=0;safeAppNum=0;
		
		List<Map<String,String>> qScanResultStrList;
		MAPkgManager pkgManager = MAPkgManager.getMAPkgManager();
		// Each saved row is a map whose GROUP value is the numeric severity code written by
		// writeResultToFile.
		qScanResultStrList = pkgManager.getQScanedResult();
		 List<Map<String,String>> virusChild=new ArrayList<Map<String, String>>();
		 List<Map<String,String>> dangerChild=new ArrayList<Map<String, String>>();
		 List<Map<String,String>> middleChild=new ArrayList<Map<String, String>>();
		 List<Map<String,String>> lowChild=new ArrayList<Map<String, String>>();
		 List<Map<String,String>> safeChild=new ArrayList<Map<String, String>>();
		for(int i=0;i<qScanResultStrList.size();i++){
			// A GROUP value that is not numeric throws NumberFormatException; numbers outside 0 to
			// 4 are counted nowhere and the row is dropped.
			int grNum=Integer.parseInt(qScanResultStrList.get(i).get(GROUP)); 
			
			if(grNum==0)
			{
				virusAppNum++;
				virusChild.add(qScanResultStrList.get(i));
			}else if(grNum==1)
			{
				dangerAppNum++;
				dangerChild.add(qScanResultStrList.get(i));
			}else if(grNum==2)
			{
				middleAppNum++;
				middleChild.add(qScanResultStrList.get(i));
			}else if(grNum==3)
			{
				lowAppNum++;
				lowChild.add(qScanResultStrList.get(i));
			}else if(grNum==4)
			{
				safeAppNum++;
				safeChild.add(qScanResultStrList.get(i));
			}			
		}
		// getGroupData reads the counts just computed, and the lists added below follow the same
		// rule, so indexes line up: for example, counts 1,0,2,0,3 give groups virus, middle, safe
		// at 0, 1, 2.
		groupData = this.getGroupData();
		childData=new ArrayList<List<Map<String,String>>>();
		// The virus list is always added, even when empty, matching getGroupData, which always
		// creates the virus group.
		if(virusChild.size()>=0){
			childData.add(virusChild);
		}
		if(dangerChild.size()>0){
			childData.add(dangerChild);
		}
		if(middleChild.size()>0){
			childData.add(middleChild);
		}
		if(lowChild.size()>0){
			childData.add(lowChild);
		}
		if(safeChild.size()>0){
			childData.add(safeChild);
		}
	}
	
	/**
	 * 数据初始化
	 */
	private void initDataFromFile(){
		// The from-key arrays are empty because getGroupView and getChildView are overridden and
		// fill the views themselves.
		adapter = new MySimSimpleExpandableListAdapter(
				me, 
				groupData,
				R.layout.qscan_result_group_item,
				new String[] {},
				new int[] { R.id.tv_qScan_result_group }, 
				childData,
				R.layout.qscan_result_item,
				new String[] {},
				new int[] { R.id.tv_qscan_result_appName,R.id.tv_qScan_virus_detail }
		);
		elv.setAdapter(adapter);
		
		//默认打开
	    if(virusAppNum > 0)
        {
       	 // Index 0 is always the virus group, so it is opened whenever it has any apps.
       	 elv.expandGroup(0);
        }
	}
	
	//初始化列表
	private void initData(int mode){
		// Groups and rows are built from counts that initGroupNum has already set.
		groupData = this.getGroupData();
		childData = this.getChildData(mode);
		adapter = new MySimSimpleExpandableListAdapter(
				me,
				groupData,
				R.layout.qscan_result_group_item,
				new String[] {},
				new int[] { R.id.tv_qScan_result_group }, 
				childData,
				R.layout.qscan_result_item,
				new String[] {},
				new int[] { R.id.tv_qscan_result_appName,R.id.tv_qScan_virus_detail }
		);
		elv.setAdapter(adapter);
		
		//默认打开
	    if(virusAppNum > 0)
        {
       	 elv.expandGroup(0);
        }
	}
	
	/**
	 * 根据扫描方式从扫描结果获取各组应用个数
	 */
	private void initGroupNum(int mode)
	{
		// A count is only overwritten when its list is non-null and non-empty; otherwise it keeps
		// its current value, which is 0 on a fresh activity.
		if(mode == 1)
		{
			// re holds virus results as objects with fields, unlike the other severity lists,
			// which hold string maps.
			if(ScannerActivity.re != null && ScannerActivity.re.size() > 0)
			{
				virusAppNum = ScannerActivity.re.size();
			}
			if(ScannerActivity.maScanResultDanger != null && ScannerActivity.maScanResultDanger.size() > 0)
			{
				dangerAppNum = ScannerActivity.maScanResultDanger.size();
			}
			if(ScannerActivity.maScanResultMiddle != null && ScannerActivity.maScanResultMiddle.size() > 0)
			{
				middleAppNum = ScannerActivity.maScanResultMiddle.size();
			}
			if(ScannerActivity.maScanResultLow != null && ScannerActivity.maScanResultLow.size() > 0)
			{
				lowAppNum = ScannerActivity.maScanResultLow.size();
			}
			if(ScannerActivity.maScanResultSafe != null && ScannerActivity.maScanResultSafe.size() > 0)
			{
				safeAppNum = ScannerActivity.maScanResultSafe.size();
			}
		}
		else if(mode == 2)
		{
			if(MAQScannerMgr.result != null && MAQScannerMgr.result.size() > 0)
			{
				virusAppNum = MAQScannerMgr.result.size();
			}
			if(MAQScannerMgr.maScanResultDanger != null && MAQScannerMgr.maScanResultDanger.size() > 0)
			{
				dangerAppNum = MAQScannerMgr.maScanResultDanger.size();
			}
			if(MAQScannerMgr.maScanResultMiddle != null && MAQScannerMgr.maScanResultMiddle.size() > 0)
			{
				middleAppNum = MAQScannerMgr.maScanResultMiddle.size();
			}
			if(MAQScannerMgr.maScanResultLow != null && MAQScannerMgr.maScanResultLow.size() > 0)
			{
				lowAppNum = MAQScannerMgr.maScanResultLow.size();
			}
			if(MAQScannerMgr.maScanResultSafe != null && MAQScannerMgr.maScanResultSafe.size() > 0)
			{
				safeAppNum = MAQScannerMgr.maScanResultSafe.size();
			}
		}
	}
	
	/**
	 * Draws groups and rows from the activity's own lists and keeps a per-row checked flag that
	 * does not depend on view recycling.
	 */
	private class MySimSimpleExpandableListAdapter extends SimpleExpandableListAdapter{

		List<Map<String, String>> groupList;
		List<List<Map<String, String>>> childList;
		LayoutInflater mInflater;
		/**
		 * Checked state keyed "group#row", for example "1#2" for the third row of the second
		 * group; a missing key is read as unchecked.
		 */
		Map <String,Boolean> map;
		
		public MySimSimpleExpandableListAdapter(Context context,
				List<Map<String, String>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<List<Map<String, String>>> childData, int childLayout,
				String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
			// Stores the same list objects the activity holds, so removals the activity makes from
			// groupData or childData show up here after notifyDataSetChanged.
			groupList = groupData;
			childList = childData;
			mInflater = LayoutInflater.from(context);
			map = new HashMap<String, Boolean>();
			// Starts every existing row unchecked.
			for(int i=0; i<groupList.size();i++){
				for(int j=0; j<childList.get(i).size();j++){
					map.put(i+"#"+j, false);
				}
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the row's map; onClick casts it to HashMap, which holds because every row
			// map in this class is created as a HashMap.
			return childList.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return super.getChildId(groupPosition, childPosition);
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Recycles the previous row view when one is given and inflates a new one only when
			// needed.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.qscan_result_item, null);
			}
			String packageName=childList.get(groupPosition).get(childPosition).get(PKG_NAME);
			String apkPath=childList.get(groupPosition).get(childPosition).get(PATH);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_app_icon);
			// The icon is looked up from the package name and APK path, so rows for files that are
			// not installed can still get an icon.
			img.setImageDrawable(MAPkgManager.getMAPkgManager().getPackageIcon(packageName, apkPath));
			
			TextView appName = (TextView) convertView.findViewById(R.id.tv_qscan_result_appName);
			appName.setText(childList.get(groupPosition).get(childPosition).get(APP_NAME));
			
			TextView describe = (TextView) convertView.findViewById(R.id.tv_qScan_virus_detail);
			// The description text decides the colour below: green by default, yellow for the IMEI
			// or phone-number actions, red for the SMS or outgoing-call actions.
			String maiid=childList.get(groupPosition).get(childPosition).get(DESCRIPTION);

			//默认应用描述的字的颜色为绿色
			describe.setTextColor(0xff00ff00);
			
			// Checks are done in order, so a description that matches both a yellow and a red
			// action ends up red.
			if (maiid.contains(getResources().getString(R.string.app_action_get_imei)))
			{
				describe.setTextColor(0xffdfdf00);
				if(!maiid.contains(getResources().getString(R.string.app_action_get_imei))&&
						   !maiid.contains(getResources().getString(R.string.app_action_send_sms))&&
					       !maiid.contains(getResources().getString(R.string.app_action_out_call)))
				{
					 maiid=maiid.replace(me.getResources().getString(R.string.ma_pkg_has_v),"");
				}	
			}
			if (maiid.contains(getResources().getString(R.string.app_action_get_phoneNum)))
			{
				describe.setTextColor(0xffdfdf00);
			}
			
			// This test runs last, so red overrides the yellow set above.
			if (maiid.contains(getResources().getString(R.string.app_action_send_sms))||maiid.contains("\ufffd\ufffd\ufffd\ufffd")||
					maiid.contains(getResources().getString( R.string.app_action_out_call)))
				describe.setTextColor(0xffff0000);

			describe.setText(maiid);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_pkgScanedmultiple);
			int[]is = {
					groupPosition,childPosition
			};
			// Stores the row position on the checkbox so onCheckedChanged can find its "group#row"
			// key.
			checkBox.setTag(is);

			// The tag is updated before setChecked, so any callback fired by setChecked on a
			// recycled view writes this row's key with the value just read.
			Boolean bChk = map.get(groupPosition+"#"+childPosition);  
			checkBox.setChecked(bChk == null ? false : bChk);
			// The same listener is attached again each time; it is always this activity.
			checkBox.setOnCheckedChangeListener(me);
			
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public int getGroupCount() {
			return groupList.size();
		}

		/**
		 * The group id is simply its position.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,  
                View convertView, ViewGroup parent) {  
			
			 if (convertView == null)
			 {  
				 convertView = mInflater.inflate(R.layout.qscan_result_group_item, null);  
	        }
			 ImageView img = (ImageView) convertView.findViewById(R.id.img_arrow);
			 // Arrow image reflects whether the group is open.
			 if(isExpanded){
				 img.setImageResource(R.drawable.up);
			 }else{
				 img.setImageResource(R.drawable.down);
			 }
	        
	        TextView appGroup = (TextView) convertView.findViewById(R.id.tv_qScan_result_group);
	        // The title is the text made by getGroupData or updateGroupData, label plus count.
	        appGroup.setText(groupList.get(groupPosition).get(GROUP));
	        
	        return convertView;  
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
		
	/**
	 * 动态生成应用分组类及其名称
	 * @return
	 */
	private List<Map<String, String>> getGroupData() {  
	    // Builds the group titles as resource label, space, count; for example counts 2,0,3,0,0
	    // give two groups, virus "… 2" at index 0 and middle "…  3" (two spaces) at index 1.
	    List<Map<String, String>> group = new ArrayList<Map<String, String>>(); Map<String, String> curGroupMap;
	    
	    // Counts are never negative at this point, so the virus group is always created and always
	    // sits at index 0.
	    if(virusAppNum >= 0){
	    	curGroupMap = new HashMap<String, String>();
			group.add(curGroupMap);
			curGroupMap.put(GROUP, me.getResources().getString(R.string.ma_virus_app)+" "+virusAppNum);
	    }
		if(dangerAppNum > 0)
		{
			curGroupMap = new HashMap<String, String>();
			group.add(curGroupMap);
			curGroupMap.put(GROUP, me.getResources().getString(R.string.ma_danger_app)+" "+dangerAppNum);
		}	
			if(middleAppNum > 0)
			{
				curGroupMap = new HashMap<String, String>();
				group.add(curGroupMap);
				curGroupMap.put(GROUP, me.getResources().getString(R.string.ma_middle_danger_app)+"  "+middleAppNum);
			}
			if(lowAppNum > 0)
			{
				curGroupMap = new HashMap<String, String>();
				group.add(curGroupMap);
				curGroupMap.put(GROUP, me.getResources().getString(R.string.ma_low_danger_app)+" "+lowAppNum);
			}
			if(safeAppNum > 0)
			{
				curGroupMap = new HashMap<String, String>();
				group.add(curGroupMap);
				curGroupMap.put(GROUP, me.getResources().getString(R.string.ma_safe_app)+" "+safeAppNum);
			}
		return group;
		
	}
	
	/**
	 * 动态生成子分组里的应用
	 */
	private List<List<Map<String, String>>> getChildData(int mode) {
		
		List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();
		List<Map<String, String>> curChildList;
		    // Same order and conditions as getGroupData, so childData.get(i) holds the rows of
		    // group i.
		    if(virusAppNum >= 0){
		    	curChildList = getVirusAppList(mode);
		        child.add(curChildList);
		    }
			if(dangerAppNum > 0)
			{
				curChildList = getDangerAppList(mode);
				child.add(curChildList);
			}
			if(middleAppNum > 0)
			{
				curChildList = getMiddleAppList(mode);
				child.add(curChildList);
			}
			if(lowAppNum > 0)
			{
				curChildList = getLowAppList(mode);
				child.add(curChildList);
			}
			if(safeAppNum > 0)
			{
				curChildList = getSafeAppList(mode);
				child.add(curChildList);
			}
		return child;
		
	}
	
	/**
	 * 添加恶意应用
	 * @return
	 */
	private List<Map<String, String>> getVirusAppList(int mode)
	{
		// Copies the first virusAppNum results into row maps tagged with code "0"; the count comes
		// from the same list, so the loop stays in range.
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		if (mode == 1)
		{
			for(int i = 0; i < virusAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "0");
				curAppMap.put(APP_NAME, ScannerActivity.re.get(i).softName);
				curAppMap.put(DESCRIPTION, ScannerActivity.re.get(i).discription);
				curAppMap.put(PKG_NAME, ScannerActivity.re.get(i).packageName);
				curAppMap.put(PATH, ScannerActivity.re.get(i).path);
				// The type is stored as text and parsed back with Integer.parseInt in onClick,
				// where 0 or 1 means uninstall and 2 means delete the file.
				curAppMap.put(APKTYPE, String.valueOf(ScannerActivity.re.get(i).apkType));
				menuList.add(curAppMap);
			}
			return menuList;
		} 
		
		else if(mode == 2)
		{
			for(int i = 0; i < virusAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "0");
				curAppMap.put(APP_NAME, MAQScannerMgr.result.get(i).softName);
				curAppMap.put(DESCRIPTION, MAQScannerMgr.result.get(i).discription);
				curAppMap.put(PKG_NAME, MAQScannerMgr.result.get(i).packageName);
				curAppMap.put(PATH, MAQScannerMgr.result.get(i).path);
				curAppMap.put(APKTYPE, String.valueOf(MAQScannerMgr.result.get(i).apkType));
				menuList.add(curAppMap);
			}
		}
		return menuList;
	}
	
	/**
	 * 添加危险应用
	 * @return
	 */
	private List<Map<String, String>> getDangerAppList(int mode)
	{
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
	
		if(mode == 1)
		{
			for(int i = 0; i < dangerAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "1");
				// The scan result maps use their own keys (app_in_label, app_scan_desc,
				// app_in_mem, app_path, apkType), which are renamed here to the list keys.
				curAppMap.put(APP_NAME, ScannerActivity.maScanResultDanger.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, ScannerActivity.maScanResultDanger.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, ScannerActivity.maScanResultDanger.get(i).get("app_in_mem"));
				curAppMap.put(PATH, ScannerActivity.maScanResultDanger.get(i).get("app_path"));
				curAppMap.put(APKTYPE, ScannerActivity.maScanResultDanger.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
			return menuList;
		}
		else if(mode == 2)
		{
			for(int i = 0; i < dangerAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "1");
				curAppMap.put(APP_NAME, MAQScannerMgr.maScanResultDanger.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, MAQScannerMgr.maScanResultDanger.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, MAQScannerMgr.maScanResultDanger.get(i).get("app_in_mem"));
				curAppMap.put(PATH, MAQScannerMgr.maScanResultDanger.get(i).get("app_path"));
				curAppMap.put(APKTYPE, MAQScannerMgr.maScanResultDanger.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
		}
		return menuList;
	}
	
	/**
	 * 添加中度危险应用
	 * @return
	 */
	private List<Map<String, String>> getMiddleAppList(int mode)
	{
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		
		if (mode == 1)
		{
			for(int i = 0; i < middleAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "2");
				curAppMap.put(APP_NAME, ScannerActivity.maScanResultMiddle.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, ScannerActivity.maScanResultMiddle.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, ScannerActivity.maScanResultMiddle.get(i).get("app_in_mem"));
				curAppMap.put(PATH, ScannerActivity.maScanResultMiddle.get(i).get("app_path"));
				curAppMap.put(APKTYPE, ScannerActivity.maScanResultMiddle.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
			return menuList;
		}
		else if(mode == 2)
		{
			for(int i = 0; i < middleAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "2");
				curAppMap.put(APP_NAME, MAQScannerMgr.maScanResultMiddle.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, MAQScannerMgr.maScanResultMiddle.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, MAQScannerMgr.maScanResultMiddle.get(i).get("app_in_mem"));
				curAppMap.put(PATH, MAQScannerMgr.maScanResultMiddle.get(i).get("app_path"));
				curAppMap.put(APKTYPE, MAQScannerMgr.maScanResultMiddle.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
		}
		return menuList;
	}
	
	/**
	 * 添加低度危险应用
	 * @return
	 */
	private List<Map<String, String>> getLowAppList(int mode)
	{
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		
		if(mode == 1)
		{
			for(int i = 0; i < lowAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "3");
				curAppMap.put(APP_NAME, ScannerActivity.maScanResultLow.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, ScannerActivity.maScanResultLow.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, ScannerActivity.maScanResultLow.get(i).get("app_in_mem"));
				curAppMap.put(PATH, ScannerActivity.maScanResultLow.get(i).get("app_path"));
				curAppMap.put(APKTYPE, ScannerActivity.maScanResultLow.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
			return menuList;
		}
		else if(mode == 2)
		{
			for(int i = 0; i < lowAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(GROUP, "3");
				curAppMap.put(APP_NAME, MAQScannerMgr.maScanResultLow.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, MAQScannerMgr.maScanResultLow.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, MAQScannerMgr.maScanResultLow.get(i).get("app_in_mem"));
				curAppMap.put(PATH, MAQScannerMgr.maScanResultLow.get(i).get("app_path"));
				curAppMap.put(APKTYPE, MAQScannerMgr.maScanResultLow.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
		}
		return menuList;
		
	}
	
	/**
	 * 添加安全应用
	 * @return
	 */
	private List<Map<String, String>> getSafeAppList(int mode)
	{
		List<Map<String, String>> menuList = new ArrayList<Map<String, String>>();
		
		if(mode == 1)
		{
			// Safe rows from ScannerActivity get no GROUP entry, unlike the mode-2 safe rows
			// below, which get code "4".
			for(int i = 0; i < safeAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				curAppMap.put(APP_NAME, ScannerActivity.maScanResultSafe.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, ScannerActivity.maScanResultSafe.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, ScannerActivity.maScanResultSafe.get(i).get("app_in_mem"));
				curAppMap.put(PATH, ScannerActivity.maScanResultSafe.get(i).get("app_path"));
				curAppMap.put(APKTYPE, ScannerActivity.maScanResultSafe.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
		}
		if(mode == 2)
		{
			for(int i = 0; i < safeAppNum;i++)
			{
				Map<String, String> curAppMap=new HashMap<String, String>();
				// Code "4" marks a safe app in the saved file.
				curAppMap.put(GROUP, "4");
				curAppMap.put(APP_NAME, MAQScannerMgr.maScanResultSafe.get(i).get("app_in_label"));
				curAppMap.put(DESCRIPTION, MAQScannerMgr.maScanResultSafe.get(i).get("app_scan_desc"));
				curAppMap.put(PKG_NAME, MAQScannerMgr.maScanResultSafe.get(i).get("app_in_mem"));
				curAppMap.put(PATH, MAQScannerMgr.maScanResultSafe.get(i).get("app_path"));
				curAppMap.put(APKTYPE, MAQScannerMgr.maScanResultSafe.get(i).get("apkType"));
				menuList.add(curAppMap);
			}
			return menuList;
		}
		return menuList;
		
	}
	/*
	 * 提示用户应用已加入隔离
	 * */
	public void NotifyUserPkgsIntoGeli()
	{
       	// Shows a toast telling the user the checked apps were moved into isolation.
       	String strTxt = me.getResources().getString(R.string.ma_pkg_intogeli_notify);
       	
       	MAToastNitify.ToastNotify(me, strTxt) ;
		
	}
	
	private void updateGroupData(int groupPosition) {
		// Groups are identified by the label prefix of their title, because a group's index shifts
		// when an earlier group is removed.
		String appGroup=groupData.get(groupPosition).get("group");
		// Called after one row of this group has been removed; the count is decreased to match.
		if(appGroup.startsWith(getResources().getString(R.string.ma_virus_app)))
		{
			virusAppNum--;
			// The virus group is removed only once its count falls below zero, so an empty virus
			// group stays in place at index 0.
			if(virusAppNum < 0){
				(groupData).remove(groupPosition);
				(childData).remove(groupPosition);
			}else{
				(groupData.get(groupPosition)).put("group", me.getResources().getString(R.string.ma_virus_app)+ "  " +virusAppNum + getResources().getString(R.string.ge));
			}
			
		}else if(appGroup.startsWith(getResources().getString(R.string.ma_danger_app)))
		{
			dangerAppNum--;
			// Other groups are removed together with their row list once they are empty, so
			// groupData and childData stay the same length.
			if(dangerAppNum <= 0){
				(groupData).remove(groupPosition);
				(childData).remove(groupPosition);
			}else{
				(groupData.get(groupPosition)).put("group", me.getResources().getString(R.string.ma_danger_app)+ "  " +dangerAppNum + getResources().getString(R.string.ge));
			}
			
		}else if(appGroup.startsWith(getResources().getString(R.string.ma_middle_danger_app)))
		{
			middleAppNum--;
			if(middleAppNum <= 0){
				(groupData).remove(groupPosition);
				(childData).remove(groupPosition);
			}else{
				(groupData.get(groupPosition)).put("group", me.getResources().getString(R.string.ma_middle_danger_app)+ "  " +middleAppNum + getResources().getString(R.string.ge));
			}
		}
		else if(appGroup.startsWith(getResources().getString(R.string.ma_low_danger_app))){
			lowAppNum--;
			if(lowAppNum <= 0){
				(groupData).remove(groupPosition);
				(childData).remove(groupPosition);
			}else{
				(groupData.get(groupPosition)).put("group", me.getResources().getString(R.string.ma_low_danger_app)+ "  " +lowAppNum + getResources().getString(R.string.ge));
			}
		}else if(appGroup.startsWith(getResources().getString(R.string.safe))){
			safeAppNum--;
			if(safeAppNum <= 0){
				(groupData).remove(groupPosition);
				(childData).remove(groupPosition);
			}else{
				(groupData.get(groupPosition)).put("group", me.getResources().getString(R.string.ma_safe_app)+ "  " +safeAppNum + getResources().getString(R.string.ge));
			}
		}
	}
	
	/**
	 * 记录扫描结果
	 */
	private void writeResultToFile()
	{	
		// Builds one line per row in the form code|name|package|apkType|description|path, for
		// example "2|Name|pkg|0|text|/path", which initGroupNumFromFile reads back through
		// MAPkgManager.
		sb = new StringBuffer();
		
		// With no groups the buffer stays empty and an empty file is still written below.
		int groupNum = groupData.size();
		if (groupNum > 0)
		{			
			// The code written for each row comes from the title prefix of its group, not from the
			// row's own GROUP value.
			for (int i = 0; i < groupNum; i++)
			{
				String title = groupData.get(i).get(GROUP);
				List<Map<String, String>> child = childData.get(i);
				
				// Lines from the virus group get code 0 and have CRLF pairs removed from the
				// description so one record stays on one line.
				if (title.startsWith(getResources().getString( R.string.virus)))
				{	
					for(int j = 0; j< child.size(); j++)
					{					
						sb.append("0");
						sb.append("|");
						sb.append(child.get(j).get(APP_NAME));
						sb.append("|");
						sb.append(child.get(j).get(PKG_NAME));
						sb.append("|");
						sb.append(child.get(j).get(APKTYPE));
						sb.append("|");
						// Only "\r\n" pairs are removed from the text that is appended.
						String str=child.get(j).get(DESCRIPTION).replace("\r\n", "");
						str.replace('\r', ' ');
						str.replace(" ", "");
						sb.append(str);
						sb.append("|");
						sb.append(child.get(j).get(PATH));
						sb.append("\n");
					}				
				}
				else if(title.startsWith(getResources().getString(R.string.ma_danger_app)))
				{
					for(int j = 0; j< child.size(); j++)
					{
						sb.append("1");
						sb.append("|");
						sb.append(child.get(j).get(APP_NAME));
						sb.append("|");
						sb.append(child.get(j).get(PKG_NAME));
						sb.append("|");
						sb.append(child.get(j).get(APKTYPE));
						sb.append("|");
						sb.append(child.get(j).get(DESCRIPTION));
						sb.append("|");	
						sb.append(child.get(j).get(PATH));
						sb.append("\n");
					}
				} 
				else if(title.startsWith(getResources().getString(R.string.ma_middle_danger_app)))
				{
					for(int j = 0; j< child.size();j++)
					{
						sb.append("2");
						sb.append("|");
						sb.append(child.get(j).get(APP_NAME));
						sb.append("|");
						sb.append(child.get(j).get(PKG_NAME));
						sb.append("|");
						sb.append(child.get(j).get(APKTYPE));
						sb.append("|");
						sb.append(child.get(j).get(DESCRIPTION));
						sb.append("|");
						sb.append(child.get(j).get(PATH));
						sb.append("\n");
					}
				}
				else if(title.startsWith(getResources().getString(R.string.ma_low_danger_app)))
				{
					for(int j = 0; j< child.size();j++)
					{
						sb.append("3");
						sb.append("|");
						sb.append(child.get(j).get(APP_NAME));
						sb.append("|");
						sb.append(child.get(j).get(PKG_NAME));
						sb.append("|");
						sb.append(child.get(j).get(APKTYPE));
						sb.append("|");
						sb.append(child.get(j).get(DESCRIPTION));
						sb.append("|");
						sb.append(child.get(j).get(PATH));
						sb.append("\n");
					}
				}
				else if(title.startsWith(getResources().getString(R.string.ma_safe_app)))
				{
					for(int j = 0; j< child.size();j++)
					{
						sb.append("4");
						sb.append("|");
						sb.append(child.get(j).get(APP_NAME));
						sb.append("|");
						sb.append(child.get(j).get(PKG_NAME));
						sb.append("|");
						sb.append(child.get(j).get(APKTYPE));
						sb.append("|");
						sb.append(child.get(j).get(DESCRIPTION));
						sb.append("|");
						sb.append(child.get(j).get(PATH));
						sb.append("\n");						
					}
				}
				// Logs the total number of lines built so far, counted again after each group.
				String[] sRels = sb.toString().split("\n");
				Log.d("scanREsult",String.valueOf(sRels.length) + " " + "#");
			}
		}
		String strDesDexFileRet = AntivirusManager.getInstance().getPkgAnalyseBufferPath(); 
		// The file sits in the antivirus analysis buffer folder under a fixed name, and any older
		// copy is deleted first.
		strDesDexFileRet += "/scanResult.mapdx";
		File flDexDes = new File(strDesDexFileRet);
		if(flDexDes.exists()){
			flDexDes.delete();
		}
		FileWriter fwr = null;
		try{
			
			// FileWriter uses the platform default charset; a failed open or write is only logged,
			// leaving the file missing or partial.
			fwr = new FileWriter(flDexDes);
			fwr.write(sb.toString());
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// The writer is closed only if it was opened.
		if (fwr != null){
			try {
				fwr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CheckBox checkBox = (CheckBox) buttonView;
		// The tag is the int pair {group, row} set in getChildView.
		int[]idx = (int[]) checkBox.getTag();
		// Records the new state so it survives scrolling and view reuse.
		adapter.map.put(idx[0]+"#"+idx[1], isChecked);
	}

	//多选处理
	@Override
	public void onClick(View v) {
		// Clean button: acts on each checked row according to its apkType.
		if(v == appClean)
		{	
			// A new list on each press; onRestart checks only the packages sent for uninstall by
			// the last press.
			packageNameList=new ArrayList<String>();
			int i = 0, idx=0,j=0;
			Boolean bChk;
			Log.d("size", adapter.groupList.size()+"    "+adapter.childList.size());
			// Walks groups and rows from last to first so that removing row i, or an emptied
			// group, does not shift the rows not yet visited.
			for(idx=adapter.groupList.size()-1; idx>=0;idx--){
				for(i=adapter.childList.get(idx).size()-1; i>=0;i--){
					bChk = adapter.map.get(idx+"#"+i);
					if(bChk != null && bChk == true){
						Log.d("debug", bChk + "   " +idx+ "    " +i + " normal:0 sd:2");
						@SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>) adapter.getChild(idx, i);
						final String pkgName = item.get(PKG_NAME);
						final String path = item.get(PATH);
						// apkType 0 or 1 is handled as an installed package and 2 as a file on
						// storage; other values are skipped.
						final int type = Integer.parseInt(item.get(APKTYPE));
						Log.d("debug1", bChk + "   " +idx+ "    " +i + "      " + type);
						// Installed apps are only asked to uninstall here; their rows are removed
						// later in onRestart once the package is really gone.
						if(type == 0 || type == 1)
						{
							Log.d("debug", bChk + "   " +idx+ "    " +i + "      " + type);
							MAPkgManager.getMAPkgManager().UnloadAppInMemPackage(pkgName);
							packageNameList.add(pkgName);
						}
						else if(type == 2)
						{
							// File-type entries are deleted right away, and their row and group
							// count are updated at once.
							File delFile = new File(path);
							if(delFile.exists())
							{
								delFile.delete();
							}
							(childData.get(idx)).remove(i);
							//当前组内个数减一更新组名
							updateGroupData(idx);
						}
						// Refreshes after each checked row is processed.
						adapter.notifyDataSetChanged();
					}
				}
			}
			//重置map里的勾选标志
			for(idx=0; idx<groupData.size();idx++){
				for(j=0; j<childData.get(idx).size();j++){
					// Clears every tick so that shifted positions do not carry old checks onto
					// other rows.
					adapter.map.put(idx+"#"+j, false);
					Log.d("map_debug",String.valueOf(adapter.map.get(idx+"#"+j))+ "   ");
			
				}
			}
			// Logs an analytics event and records the same id in the local database.
			StatService.onEvent(me,"008-001-003","scan_app_uninstall");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-001-003");
		}
		else if(v == appGeli)
		{
			// Counts the checked rows so the toast is shown only if at least one app was isolated.
			int cntDisableDefaultIME = 0;
			int i = 0, idx=0;
			for(idx=0; idx<adapter.groupList.size();idx++){
				for(i=0; i<adapter.childList.get(idx).size();i++){
					int[]is = {
							idx,i
					};
					// Unlike the clean button, this walks forward, since nothing is removed from
					// the lists.
					Boolean bChk = adapter.map.get(idx+"#"+i);
					if(bChk != null && bChk == true){
						cntDisableDefaultIME++;
						@SuppressWarnings("unchecked")
						HashMap<String, String> item = (HashMap<String, String>) adapter.getChild(idx, i);
						String pkgName = item.get(PKG_NAME);
						String label = item.get(APP_NAME);
						// Each checked app is stored by package and label in the isolation table,
						// whether or not root is on.
						MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(pkgName, label);
						
						// Packages are actually disabled only when the root setting is enabled.
						if (MAGlobolSettings.getIsMARootOn())
		        		{
		        			MAPkgManager.getMAPkgManager().maDisablePackage(pkgName);
		        		}
					}
				}
			}
			// No toast when nothing was checked.
			if (cntDisableDefaultIME != 0)
			{
				NotifyUserPkgsIntoGeli();
			}
			StatService.onEvent(me,"008-001-002","app_move_toGeli");
			MASMSDbHelper.getDBHelper(me).updateCommitInfo("008-001-002");
		}
	}

}
