/*
 * Shows the packages recorded as quarantined and lets the user checkbox them to release them from
 * quarantine or uninstall them. On creation a background thread runs "pm list package -d" through
 * su and adds any disabled package not yet in the SPUPEditDB quarantine table. It then posts a
 * message whose handler reloads that table into QuarAdapter on the main thread. Actions change the
 * device or the table first and then call getListContext to rebuild the list from the table.
 * Selection is kept in the adapter's position-to-checked map, which each rebuild clears.
 */
package com.calbelia.safeguard.speedup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.adclean.MySharedPerferences;
import com.calbelia.safeguard.common.DensityHelper;
import com.calbelia.safeguard.common.ExpandAnimation;
import com.umeng.analytics.MobclickAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用隔离 包列表显示
 *
 */
public class SPUPQuarantineList extends Activity{
	
	
	private ListView quarListView;
	private QuarAdapter mQuarAdapter;
	private SPUPQuarantineList me;
	private ProgressDialog mProgressDialog;
	private Button btnBottomMove,btnBottomUninstall;
	/**
	 * Quarantined package names as read from the table when the scan message arrives; the adapter
	 * is built over this list.
	 */
	private ArrayList<String> quarpkgnames;
	private TextView emptyTv;
	private Context context;
	private SPUPEditDB spupEditDB;
	/**
	 * Root flag read once from shared preferences in onCreate; it decides whether move-out actions
	 * run or only show the root-needed dialog.
	 */
	private boolean isroot;
	private MySharedPerferences mshared ;
	private ImageView imagemore;
	private ImageView imageback;
	
	private Dialog mSpup_root_dialog;//root弹出框
	private View mSpup_root_dialog_view;//root弹出框view
	private Button mSpup_root_dialog_btn;//root弹出框按钮
	private ImageButton quarImgBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spupquarshow);
		if (mshared==null) {
			mshared =MySharedPerferences.GetInstance();
		}
		
		isroot = mshared.getIsRoot();
		quarListView = (ListView)findViewById(R.id.quarlistview);
		btnBottomMove = (Button)findViewById(R.id.btnBottomMove);
		btnBottomUninstall = (Button)findViewById(R.id.btnBottomUninstall);
		emptyTv = (TextView)findViewById(R.id.empty_tv);
		me = this;
		spupEditDB = SPUPEditDB.getInstance();
		// The dialog stays up until quarHandler finishes, because the list can only be built after
		// the shell scan has updated the table.
		mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.ms_spup_woring_later));
		new Thread(){
			public void run() {//启动一个线程
				maEnableListPackage();//运行root命令 执行方法
				Message msg = quarHandler.obtainMessage();//向启动调用者发送信息的一个方法
				// The what code is only a tag that quarHandler matches on, so both places must use
				// the same number.
				msg.what = 19880624;//指定启动程序用到的标号
				msg.sendToTarget();//Message对象内的消息发送给启动的主进程，等待处理
			};
		}.start();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override 
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEventBegin(this, "spupquar");
	}
	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onEventEnd(this, "spupquar");
	}

	private Handler quarHandler = new Handler(){//自定义写一个handler类，实现里面的一个处理消息的方法handleMessage

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter and its click listener are created only when the table has at least one
			// entry, so an empty table leaves mQuarAdapter null and shows emptyTv instead.
			case 19880624:	
				quarpkgnames = spupEditDB.getGeliItem();//取出隔离的程序list
				if(quarpkgnames.size()==0){
					emptyTv.setVisibility(View.VISIBLE);
				}else{
					emptyTv.setVisibility(View.INVISIBLE);
					mQuarAdapter = new QuarAdapter(me, quarpkgnames);//生成一个QuarAdapter类对 listview的初始化
					quarListView.setAdapter(mQuarAdapter);//设置列表的adapter
					quarListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The toolbar with id back is collapsed in getView; tapping a row
							// plays the expand animation on that row's toolbar.
							View toolbar=view.findViewById(R.id.back);
							setExpandAnimation(toolbar);//展开选中项的工具栏
						}});
				}
				break;

			default:
				break;
			}
			// Sits outside the switch so the progress dialog is dismissed for any message.
			mProgressDialog.dismiss();
		}
		
	};
	
	/**
	 * 展开选中项的工具栏
	 * @param toolbar
	 */
	private void setExpandAnimation(View toolbar){
		// The second argument, 300, is handed to ExpandAnimation together with the toolbar view.
		ExpandAnimation ea = new ExpandAnimation(toolbar, 300);
		ea.setStartOffset(0);
		toolbar.startAnimation(ea);
	}
	/**
	 * 取消隔离  包
	 */
	public void maEnablePackage(String app_Name){
		// Used on API levels above 10; the release is carried out by MADoFuncAsSettings.
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
		doasRoot.enablePackage(app_Name);
	}
	/**
	 * 取消隔离  包 (低版本)
	 * @param cmd
	 */
	public void maEnablePackageLow(String cmd)
	{
		Process process = null;
		DataOutputStream os = null;
		
		//执行命令
		String command = "pm enable " + cmd;
		try 
		{
			Log.d("*** DEBUG ***", command);
			process =Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());   
			os.writeBytes(command + "\n");   
			os.flush();
			// Without "exit" the su shell keeps waiting for input and waitFor would not return.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();   	
		}
		catch (Exception e) 
		{
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			String exNotice = e.getMessage();
			MobclickAgent.reportError(context, exNotice);
		} 
		finally
		{
		   try 
		   {
		    	if (os != null) 
		    	{
		    		os.close();
		    	}
		    	process.destroy();
		   
		    } 
		   catch (Exception e) 
		   {
			   String exNotice = "IOException";
			   MobclickAgent.reportError(context, exNotice);
		   }	   
		}
	}
	/**
	 * 卸载
	 * @param v
	 */
	public void onUnInstallClick(View v){
		
		// emptyTv is only visible when no adapter was built, so this check keeps the loop from
		// using a null mQuarAdapter.
		if(emptyTv.getVisibility()!=View.VISIBLE)
		{
			for(int idx=0;idx<mQuarAdapter.getCount();idx++){
	    		
	    		// The map is keyed by list position; a missing entry counts as unchecked.
	    		Boolean bChk= mQuarAdapter.map.get(idx);
	    		Log.d("mQuarAdapter.getCount()", ""+mQuarAdapter.getCount() + bChk + idx);
	    		if(bChk!=null && bChk){
	    			
	    			String packagename = (String)mQuarAdapter.getItem(idx);//根据位置得到包名
	    			Log.d("mQuarAdapter.getCount()", ""+mQuarAdapter.getCount() + bChk + idx + packagename);
	    			MAPkgManager mMAPkgManager = MAPkgManager.getMAPkgManager();//得到单例
	    			mMAPkgManager.UnloadAppInMemPackage(packagename);//卸载
	    			
	    		}
	    	}
			// The list is rebuilt from the table, which also clears every checkbox state.
			me.getListContext();//重新加载listcontext。刷新
		}else{
			Log.d("getVisibility", ""+emptyTv.getVisibility());
		}
		
		
	}
	/**
	 * 移出隔离点击事件
	 * @param v
	 */
	public void onMoveClick(View v){
		
		if (emptyTv.getVisibility()==View.VISIBLE) {// 当前的View被设置了可见的属性
			return;
		}
		// With root, each checked package is enabled and its row is deleted from the table, and
		// only then is the list reloaded. Without root nothing is changed and a notice dialog is
		// shown.
		if (isroot) {
			for(int idx=0;idx<mQuarAdapter.getCount();idx++){
				
				Boolean bChk= mQuarAdapter.map.get(idx);
				if(bChk!=null && bChk){
					
					String packagename = (String)mQuarAdapter.getItem(idx);//根据位置得到包名
					maEnablePackage(packagename);//移除隔离程序
					spupEditDB.deleteGeli(packagename);//从隔离列表中删除此程序
				}
			}
			me.getListContext();//重新加载listcontext。刷新界面
		}else if(!isroot){//弹出框
			
			// Uses a new local dialog each time rather than the mSpup_root_dialog fields, which
			// the row handlers use.
			final Dialog mSpup_root_dialogt = new Dialog(me,R.style.dialog);
			View mSpup_root_dialog_view = LayoutInflater.from(me).inflate(R.layout.spup_root_dialog, null);
			mSpup_root_dialogt.setContentView(mSpup_root_dialog_view);
			Button mSpup_root_dialog_btn = (Button)mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
			TextView mSpup_root_dialog_tv=(TextView)mSpup_root_dialog_view.findViewById(R.id.spup_rootdialog_tv);
			String reGeliTxt = getResources().getString(R.string.ms_spup_dialog_geli_notice);
			mSpup_root_dialog_tv.setText(reGeliTxt);
			mSpup_root_dialogt.show();
			mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {//为button添加监听事件

               @Override
                public void onClick(View v) {
            	   mSpup_root_dialogt.dismiss();// 该方法调用时当前的Dialog消失
               }
             });
			
		}
		
		
	}
	/**
	 * 查询隔离列表包名
	 */
	public void maEnableListPackage(){
		// The scan only adds to the table and never removes from it. For example, the output line
		// "package:com.a" becomes "com.a", which is inserted only if no stored name matches it
		// ignoring case.
		Process process = null;
		DataOutputStream os = null;
		DataInputStream isr = null;
		//执行命令
		String command = "pm list package -d";
		try 
		{
			Log.d("*** DEBUG ***", command);
			// Names are read once before the loop, so a name that appears twice in the output is
			// compared against the same old list both times.
			ArrayList<String> pacKageArrayLists = spupEditDB.getGeliItem();
			process =Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());   
			isr =new DataInputStream(process.getInputStream());
			os.writeBytes(command + "\n");   
			os.flush();
			
			// Writing "exit" before reading lets the shell finish, so readLine eventually returns
			// null and the loop ends.
			os.writeBytes("exit\n");
			os.flush();
			String sl;
			while((sl = isr.readLine())!=null){
				if(sl.startsWith("package")){
					// Takes the text after the first colon of lines that start with "package".
					String quarname = sl.split(":")[1];
					boolean isExit = false;
					for (String packageArrayList : pacKageArrayLists) {
						if(packageArrayList.compareToIgnoreCase(quarname)==0){
							isExit = true;
							break;
						}
					}
					if(!isExit){
						spupEditDB.insertGeli(quarname);
					}
				}
			}
			// Runs after the output has been read to its end.
			process.waitFor();   
		}
		catch (Exception e) 
		{
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			String exNotice = e.getMessage();
			MobclickAgent.reportError(context, exNotice);
		} 
		finally
		{
		   try 
		   {
		    	if (os != null) 
		    	{
		    		os.close();
		    	}
		    	if(isr!=null){
		    		isr.close();
		    	}
		    	process.destroy();
		   
		    } 
		   catch (Exception e) 
		   {
			   String exNotice = "IOException";
			   MobclickAgent.reportError(context, exNotice);
		   }	   
		}
	}
	/**
	 * Clears the selection map and the old data, then takes a fresh list from the table. Setting
	 * the adapter again makes the ListView rebind every row.
	 */
	protected void getListContext() {
		if (mQuarAdapter != null) {
			mQuarAdapter.map.clear();
			mQuarAdapter.data.clear();
			
		}
		ArrayList<String> geliPkgnames = spupEditDB.getGeliItem();
		if (mQuarAdapter == null) {
			mQuarAdapter = new QuarAdapter(me, geliPkgnames);
		} else {
			// The map is left empty here because getView treats missing positions as unchecked.
			mQuarAdapter.data = geliPkgnames;
		}

		quarListView.setAdapter(mQuarAdapter);
	}
	
	public void onBtnBack(View v){            //back键
		me.finish();
	}
	/**
	 * ListAdapter 隔离列表
	 */
	private class QuarAdapter extends BaseAdapter{
		
		/**
		 * Checked state keyed by row position, filled with false for each initial row and written
		 * by each row's checkbox listener.
		 */
		public Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
		/**
		 * Fields hold the package name, icon and label of the row most recently bound by getView;
		 * the row click handlers read pkgName and lable from here.
		 */
		private String pkgName;
		private Drawable icon;
		private String lable;
		private LayoutInflater inflater ;
		private PackageInfo pkinf;
		private Context context;
		private ArrayList<String> data;
		
		public QuarAdapter(Context context,ArrayList<String> data){
			this.context = context;
			this.data = data;
			inflater =LayoutInflater.from(context);
			for(int i=0; i<data.size(); i++){
				map.put(i, false);
			}
		}
		
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Package info, icon and label are loaded on every bind, even when the row view is
			// reused.
			pkgName = data.get(position);// 获取当前position所对应的包名
			
			try {
				pkinf = MAPkgManager.getMAPkgManager().getPackageInfo(pkgName);//得到包信息
				icon  = pkinf.applicationInfo.loadIcon(getPackageManager());//设置 图标
				
				lable = pkinf.applicationInfo.loadLabel(getPackageManager()).toString();//设置程序名称
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
			// A final copy of the position so the listeners created below act on this row.
			final int viewId = position;
			ViewHolder holder = null;
			if(convertView == null){//这里用到了ViewHolder对象对getView的ListView进行性能优化。ViewHolder是View的封装类 
				convertView = inflater.inflate(R.layout.spupquarantineitem, null);// 如果取到的当前ListView的View为空，就加载指定的联合布局Item
				holder = new ViewHolder();//创建了一个ViewHolder对象,该对象的作用相当于一个map能把控件的id和其本身进行相关的映射
				holder.icon = (ImageView) convertView.findViewById(R.id.quar_image);
				holder.textView = (TextView) convertView.findViewById(R.id.quar_name);
				holder.textViewName = (TextView) convertView.findViewById(R.id.quar_usemem); 
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.quar_checkbox);
				
				convertView.setTag(holder);       //把ViewHolder对象存储在该对象的Tag中
			}else{
				holder = (ViewHolder) convertView.getTag();  //取出储存在Tag中的ViewHolder对象：
			}
			holder.icon.setImageDrawable(icon);//设置图标
			holder.textView.setText(lable);//设置名称
			holder.textViewName.setText(pkgName);//设置包名
			// The listener is replaced before setChecked runs. A reused view would otherwise still
			// carry the previous row's listener, and setChecked would write into that row's map
			// entry.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //对CheckBox进行操作 （选中，删除。按钮）

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){

						map.put(viewId, true);				
					}else{	
						map.put(viewId, false);
					}
				}
				
			});
			holder.checkBox.setTag(position);
			
			Boolean bChk = map.get(position);
			// A position with no map entry, as after getListContext, shows as unchecked.
			holder.checkBox.setChecked(bChk==null?false:bChk);
			// 隔离选中项toolbar
			View layout=convertView.findViewById(R.id.back);
			View moveOut = convertView.findViewById(R.id.moveout);
			View uninstall = convertView.findViewById(R.id.uninstall);
			moveOut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The root branch also checks MAGlobolSettings' own root setting before
					// releasing the package; if that setting is off, only a toast is shown.
					if(isroot){
						onSUQuarantineEnable(viewId);
						me.getListContext();
					}else if(!isroot){
					mSpup_root_dialog = new Dialog(context,R.style.dialog);//创建一个主题为dialog的Dialog
					mSpup_root_dialog_view = LayoutInflater.from(context).inflate(R.layout.spup_root_dialog, null);
					mSpup_root_dialog.setContentView(mSpup_root_dialog_view);//Dialog的构造函数中有一个参数为一个contentView
					mSpup_root_dialog_btn=(Button)mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
					if(!isroot){
					mSpup_root_dialog.show();
					}
					mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {//为button添加监听事件
	
	                   @Override
	                   public void onClick(View v) {
	                	   mSpup_root_dialog.dismiss();// 该方法调用时当前的Dialog消失
	                   }
	                 });
					}
				}
				/**
				 * 取消隔离
				 */
				public void onSUQuarantineEnable(int viewId) 
				{
					if(MAGlobolSettings.getIsMARootOn()){
						Log.d("", pkgName);
						PackageInfo pkinf = MAPkgManager.getMAPkgManager().getPackageInfo(data.get(viewId));
						String pkgname = pkinf.applicationInfo.packageName;
						// Build.VERSION.SDK is the API level as a string; for example, "10" parses
						// to 10 and takes the su "pm enable" path.
						Integer iVersion = new Integer(Build.VERSION.SDK);
						if (iVersion <= 10)// API 10及以下
						{
							maEnablePackageLow(pkgname);//取消隔离
						} else {
							maEnablePackage(pkgname);//取消隔离
						}
						
						// The row is removed from the table even if the enable command failed,
						// since neither enable method reports a result.
						spupEditDB.deleteGeli(pkgname);
					}else{
					String quarfailed = getResources().getString(R.string.ms_spup_enquarfailed);
					// The message joins the label of the last bound row with the failure text.
					Toast.makeText(getApplicationContext(), lable+quarfailed, Toast.LENGTH_SHORT).show();
					}
				}
					
			});	
			uninstall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					onUninstall(viewId);
					
				}

				public void onUninstall(int viewId) {
					PackageInfo pkinf = MAPkgManager.getMAPkgManager().getPackageInfo(data.get(viewId));
					String pkgname = pkinf.applicationInfo.packageName;
					onUninstallAPK(pkgname);
				
				}
				// Starts the system uninstall screen for a "package:<name>" URI; the intent is
				// created without FLAG_ACTIVITY_NEW_TASK, so the check always adds it.
				public void onUninstallAPK(String packageName) {
					 Uri uri = Uri.parse("package:"+packageName);
					 Intent intent = new Intent(Intent.ACTION_DELETE,uri);  
					 if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
					     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					 }
				     startActivity(intent); 
				
				}
			});	    
		    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout.getLayoutParams();
		    
		    // Every bind collapses the row toolbar with a negative bottom margin, which is
		    // DensityHelper.dp2px's value for 50 dp, and hides it. A reused view therefore never
		    // shows a toolbar left open on another row.
		    lp.bottomMargin =-DensityHelper.dp2px(context, 50.0F);
		    layout.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	/**
	 * Caches the child views of a row view in its tag, so reused rows skip findViewById for these
	 * four views.
	 */
	public final class ViewHolder { 
		public ImageView icon;         //Item的ImageView
		public TextView textView;      //Item显示的文字
		public TextView textViewName; 
		public CheckBox checkBox; 
	}  
}
