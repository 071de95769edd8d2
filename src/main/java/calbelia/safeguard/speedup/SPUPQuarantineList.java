/*
 * Lists the packages stored as "geli" items in SPUPEditDB and lets the user re-enable or uninstall
 * them. On creation a worker thread runs the root command `pm list package -d` and adds any
 * disabled package not yet stored. It then posts a message to quarHandler, which builds the
 * adapter on the UI thread and dismisses the progress dialog. Each row has a checkbox and a
 * collapsed toolbar; the bulk buttons act on the rows whose positions are marked true in the
 * adapter's map. After a re-enable or uninstall, getListContext rebuilds the list from the
 * database and clears every checkbox.
 */
package calbelia.safeguard.speedup;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.DoWorkAsRoot.MADoFuncAsSettings;
import com.calbelia.DoWorkAsRoot.SUDO;
import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.safeguard.adclean.MySharedPerferences;
import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.ExpandAnimation;

public class SPUPQuarantineList extends Activity{
	
	private ListView quarListView;
	private TextView emptyTv;
	private ProgressDialog mProgressDialog;
	private ArrayList<String> quarpkgnames;
	private SPUPEditDB spupEditDB;
	private QuarAdapter mQuarAdapter;
	private Context context;
	private MySharedPerferences mshared;
	/**
	 * Lets the anonymous listeners and the handler reach the activity without qualifying `this`.
	 */
	private SPUPQuarantineList me;
	private Dialog mSpup_root_dialog;
	private View mSpup_root_dialog_view;
	private Button mSpup_root_dialog_btn;
	/**
	 * Read once in init, so a root grant made while the screen is open only takes effect on the
	 * next launch.
	 */
	private boolean isroot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spupquarshow);
		init();
	}

	private void init()
	{
		if(mshared == null)
		{
			mshared = MySharedPerferences.GetInstance();
		}
		isroot = mshared.getIsRoot();
		quarListView = (ListView)findViewById(R.id.quarlistview);
		emptyTv = (TextView)findViewById(R.id.empty_tv);
		me = this;
		
		spupEditDB = SPUPEditDB.getInstance();
		// Stays up until quarHandler handles the worker's message; handleMessage dismisses it for
		// any message code.
		mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.ms_spup_woring_later));
		
		// The root shell call and database sync run off the UI thread; the result reaches the
		// views only through quarHandler.
		new Thread(){
			public void run() {
				maEnableListPackage();
				Message msg = quarHandler.obtainMessage();
				msg.what = 19880624;
				msg.sendToTarget();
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
		// Also runs on the first resume, which can come before the worker finishes, so the list
		// may first show the database as it was before the sync until the handler replaces the
		// adapter.
		me.getListContext();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onEventEnd(this, "spupquar");
    }
	public void onBtnBack(View view)
	{
		me.finish();
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler quarHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) {
			case 19880624:
				// Read again here so the list includes packages the worker just inserted.
				quarpkgnames = spupEditDB.getGeliItem();
				if(quarpkgnames.size() == 0)
				{
					emptyTv.setVisibility(View.VISIBLE);
				}
				else
				{
					emptyTv.setVisibility(View.INVISIBLE);
					mQuarAdapter = new QuarAdapter(me,quarpkgnames);
					quarListView.setAdapter(mQuarAdapter);
					
					// A row tap animates that row's hidden toolbar, which getView leaves collapsed
					// with a negative bottom margin.
					quarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View arg1,
								int position, long id) {
							View toolbar = arg1.findViewById(R.id.back);
							setExpandAnimation(toolbar);
						}
					});
				}
				break;
			}
			mProgressDialog.dismiss();
		}
	};
	private void setExpandAnimation(View toolbar) {
		ExpandAnimation expandAni = new ExpandAnimation(toolbar, 300);
		expandAni.setStartOffset(0);
		toolbar.startAnimation(expandAni);
	}
	public void maEnablePackage(String app_Name)
	{
		MADoFuncAsSettings doasRoot = MADoFuncAsSettings.getInstance(me);
		doasRoot.enablePackage(app_Name);
	}
	/**
	 * Used on SDK 10 and below, where enabling goes through a plain `pm enable <package>` shell
	 * command run as root.
	 */
	public void maEnablePackageLow(String command)
	{
		String cmd = "pm enable "+command;
    	SUDO.getInstance().sudo(cmd);
	}
	public void onUnInstallClick(View v)
	{
		// The empty-view check stands in for "nothing to act on", so the buttons do nothing when
		// the list is empty.
		if(emptyTv.getVisibility() != View.VISIBLE)
		{
			String packagename;
			Boolean bChk;
			for( int idx = 0; idx < mQuarAdapter.getCount(); idx++ )
			{
				// Map keys are row positions; a position with no entry counts as unchecked.
				bChk = (Boolean)mQuarAdapter.map.get(idx);
				if( bChk != null && bChk == true )
				{
					packagename = (String) mQuarAdapter.getItem(idx);
					Log.e("11111", packagename);
					PackageUtil.UnloadAppInMemPackage(packagename, me);
				}
			}
		}
	}
	public void onMoveClick(View v)
	{
		if(emptyTv.getVisibility() != View.VISIBLE)
		{
			String packagename;
			if(isroot)
			{
				Boolean bChk;
				for( int idx = 0; idx < mQuarAdapter.getCount(); idx++ )
				{
					bChk = (Boolean)mQuarAdapter.map.get(idx);
					if( bChk != null && bChk == true )
					{
						packagename = (String)mQuarAdapter.getItem(idx);
						maEnablePackage(packagename);
						// Removes the package from the list table only after the enable call has
						// been made for it.
						spupEditDB.deleteGeli(packagename);
					}
				}
				// Rebuilds from the database so the re-enabled rows disappear, and positions and
				// checkbox keys line up again.
				me.getListContext();
			}
			else if(!isroot)
			{
				final Dialog mSpup_root_dialogt = new Dialog(me, R.style.dialog);
		    	View mSpup_root_dialog_view = LayoutInflater.from(me).inflate(R.layout.spup_root_dialog, null);
		    	mSpup_root_dialogt.setContentView(mSpup_root_dialog_view);
		    	Button mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
		    	TextView mSpup_root_dialog_tv = (TextView) mSpup_root_dialog_view.findViewById(R.id.spup_rootdialog_tv);
		    	String reGeliTxt = getResources().getString(R.string.ms_spup_dialog_geli_notice);
		    	mSpup_root_dialog_tv.setText(reGeliTxt);
	    		mSpup_root_dialogt.show();
		    	mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						mSpup_root_dialogt.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Expects output lines such as "package:com.example.app". Taking the part after the first
	 * colon gives "com.example.app", which is compared case-insensitively with stored names. A
	 * name is inserted only if no match is found, so repeated runs add no duplicates. This method
	 * only adds names and never removes stored ones.
	 */
	public void maEnableListPackage()
	{
		String command = "pm list package -d";
        SUDO.getInstance().sudo(command);
        String[] lines = SUDO.getInstance().getSudoResult().split("\\n");

        ArrayList<String> pacKageArrayLists = spupEditDB.getGeliItem();
        for (int i = 0; i < lines.length; i++) 
        {
        	if(lines[i].startsWith("package"))
        	{
	        	String quarname = lines[i].split(":")[1];
	        	boolean isExit = false;
	        	for (String name : pacKageArrayLists) {
	    			if(name.compareToIgnoreCase(quarname) == 0)
	    			{
	    				isExit = true;
	    				break;
	    			}
	    		}
	    		if(!isExit)
	    		{
	    			spupEditDB.insertGeli(quarname);
	    		}
	    	}
    	}
	}
	protected void getListContext()
	{
		// Clearing the map resets every checkbox, because marks keyed by position would be wrong
		// once the rows change.
		if(mQuarAdapter != null)
		{
			mQuarAdapter.map.clear();
			mQuarAdapter.data.clear();
		}
		ArrayList<String> geliPkgnames = spupEditDB.getGeliItem();
		if(mQuarAdapter==null){
			mQuarAdapter = new QuarAdapter(me, geliPkgnames);
		}
		else{
			// The existing adapter is reused with a fresh list, and setAdapter below makes the
			// ListView lay out all rows again.
			mQuarAdapter.data = geliPkgnames;
		}
		quarListView.setAdapter(mQuarAdapter);
	}
	private class QuarAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<String> data;
		private PackageInfo pkinf;
		private Drawable icon;
		private String lable;
		/**
		 * Holds checked state by position, not by view, because ListView recycles row views.
		 */
		public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		private Context context;
		private String pkgName;
		public QuarAdapter(Context context,ArrayList<String> list) { 
			this.context = context;
			data = list;
			inflater = this.inflater;
			inflater = LayoutInflater.from(context);
			// Every initial row starts unchecked.
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
		}
		
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {	
			
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
				// Icon and label go into adapter fields on each call and are read back further
				// down in this same call.
				pkgName = data.get(position);
				
				Log.e("111111", pkgName);
				try {
					pkinf = PackageUtil.getPackageInfo(pkgName, context);
					icon = pkinf.applicationInfo.loadIcon(getPackageManager());
					lable = pkinf.applicationInfo.loadLabel(getPackageManager()).toString();
		
				} catch (NullPointerException e) {
				}
			// Captured by the listeners below so each one acts on the row it was bound for.
			final int viewId = position;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spupquarantineitem, null);
				
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.quar_image);
				holder.textView = (TextView) convertView.findViewById(R.id.quar_name);
				holder.textViewName= (TextView) convertView.findViewById(R.id.quar_usemem);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.quar_checkbox);		
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();				
			}
			
			
			holder.icon.setImageDrawable(icon);
			holder.textView.setText(lable);
			holder.textViewName.setText(pkgName);
			// The listener is replaced before setChecked below. Otherwise a recycled view's old
			// listener would write the new row's state under the old row's position.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
						map.put(viewId, true);
					}
					else
					{
						map.put(viewId, false);
					}
				}
			});
			holder.checkBox.setTag(position);
			Boolean bChk = (Boolean) map.get(position);
			// Rows added after construction have no map entry and show as unchecked.
			holder.checkBox.setChecked(bChk == null ? false : bChk);
			
			
			final View toolbar = convertView.findViewById(R.id.back);
			final View moveOut = convertView.findViewById(R.id.moveout);
			final View uninstall = convertView.findViewById(R.id.uninstall);
			moveOut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(isroot)
					{
						// A root-mode enable is followed right away by a rebuild from the
						// database.
						onSUQuarantineEnable(viewId);
						me.getListContext();
					}
					else if(!isroot)
					{
						mSpup_root_dialog = new Dialog(context, R.style.dialog);
				    	mSpup_root_dialog_view = LayoutInflater.from(context).inflate(R.layout.spup_root_dialog, null);
				    	mSpup_root_dialog.setContentView(mSpup_root_dialog_view);
				    	mSpup_root_dialog_btn = (Button) mSpup_root_dialog_view.findViewById(R.id.ad_rootdialog_btn);
				    	if(!isroot)
				    	{
				    		mSpup_root_dialog.show();
				    	}
				    	mSpup_root_dialog_btn.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								mSpup_root_dialog.dismiss();
							}
						});
					}
				}
				
				public void onSUQuarantineEnable(int viewId) {
						// Checks a global root switch in addition to isroot; when it is off, no
						// enable is tried and only a toast is shown.
						if(MAGlobolSettings.getIsMARootOn())
						{
							PackageInfo pkinf = PackageUtil.getPackageInfo(data.get(viewId), context);
							String pkgname = pkinf.applicationInfo.packageName;
							
							// Build.VERSION.SDK is a string, so it is parsed to compare with API
							// level 10.
							if(Integer.valueOf(Build.VERSION.SDK)<=10)
							{
								maEnablePackageLow(pkgname);
							}
							else
							{
								maEnablePackage(pkgname);
							}
							spupEditDB.deleteGeli(pkgname);
						}
						else
						{
							String quarfailed = getResources().getString(R.string.ms_spup_enquarfailed);
							Toast.makeText(getApplicationContext(), lable+quarfailed, Toast.LENGTH_SHORT).show();
						}
						
				}
			});
			uninstall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onUninstall(viewId);
					// The list is rebuilt from the database right away, so positions and
					// checkbox keys match again.
					me.getListContext();
				}

				public void onUninstall(int viewId) {
					PackageInfo pkinf = PackageUtil.getPackageInfo(data.get(viewId), context);
					String pkgname = pkinf.applicationInfo.packageName;		
					onUninstallAPK(pkgname);
				}

				public void onUninstallAPK(String packageName) {
					Uri uri = Uri.parse("package:" + packageName);
					// ACTION_DELETE with a "package:" URI opens the system uninstall prompt, so
					// the package may still be installed when the list is rebuilt.
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);
					// startActivity is called here from inside the adapter's listener; the
					// new-task flag is added if the intent does not already have it.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					startActivity(intent);
				}
			});
			// A -50dp bottom margin plus GONE is the collapsed state that ExpandAnimation starts
			// from when a row is tapped. It is reapplied on every bind, so recycled rows never
			// show an open toolbar.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
			params.bottomMargin = -DensityHelper.dp2px(context, 50);
			toolbar.setVisibility(View.GONE);
			
			return convertView;
		}

	}
	public final class ViewHolder {
		public CheckBox checkBox;
		public TextView textView;
		public TextView textViewName;
		public ImageView icon;
	}
}
