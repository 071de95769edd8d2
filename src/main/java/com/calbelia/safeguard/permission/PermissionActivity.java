/*
 * Screen with a RadioGroup that switches one ListView between the per-app permission list and the
 * record log. Log mode also shows a bottom bar whose button clears all records. On creation, if
 * the PermissionManager has not finished init, init runs on a worker thread with the table stored
 * in PermenentData while a progress dialog is shown. The outcome is posted to mHandler, which
 * closes the dialog and shows the status as a toast.
 */
package com.calbelia.safeguard.permission;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.permission.PermissionControlConfig;
import com.tencent.tmsecure.module.permission.PermissionManager;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

import java.util.List;

public class PermissionActivity extends Activity implements View.OnClickListener {
	/**
	 * This value is used both as the handler message code and as the dialog id for showDialog and
	 * dismissDialog. onCreateDialog returns mProgressDialog for any id.
	 */
	private static final int MSG_HIDE_PROGRESS_DIALOG = 0;
	private static final int MSG_START_PERMISSION = 1;
	
	private Button deleteAll;
	private RadioGroup radioGroup;
	private ListView list;
	private ImageView back;
	private AppAdapter appAdapter;
	private RecordAdapter recordAdapter;
	private PermissionManager mPermissionManager;
	private ProgressDialog mProgressDialog;
	private RelativeLayout relativeLayoutBottom;
		
	@Override
	public void onClick(View v) {
		if (v == back) {
			this.finish();
		} else if (v == deleteAll) {
			PermenentData.getInstance().clearRecord();
			// The adapter is rebuilt so the list shows the now empty log.
			getList();
			Toast.makeText(this,getResources().getString(R.string.ms_permission_clean_log), 3000).show();
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_layout);
		
		findViewById();
		
		// Called before any listener is attached, so the tab checked in the layout decides the
		// first content.
		getList();
		
		deleteAll.setOnClickListener(this);
		back.setOnClickListener(this);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getList();
			}
		});
		
		// The dialog must exist before startPermissionMonitor, which sets its message and shows
		// it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		
		mPermissionManager = ManagerCreator.getManager(PermissionManager.class);
        // When init has already finished, reopening the screen skips the startup and its dialog.
        if (!mPermissionManager.isFinishInit()) {
        	startPermissionMonitor();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return mProgressDialog;
	}
	
	
	private void findViewById() {
		
		list = (ListView) findViewById(R.id.list);
		deleteAll = (Button) findViewById(R.id.btn_detele_all);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		back = (ImageView) findViewById(R.id.im_title_left);
		relativeLayoutBottom=(RelativeLayout)this.findViewById(R.id.RelativeLayout_bottom);
	}
	
	
	/**
	 * Builds a fresh adapter on each call. If neither radio button is checked, the list and bottom
	 * bar are left as they were.
	 */
	private void getList() {
		if (radioGroup.getCheckedRadioButtonId() ==  R.id.radio_app_permission) {
			appAdapter = new AppAdapter(this);
			list.setOnItemClickListener(appAdapter);
			list.setAdapter(appAdapter);
	
			relativeLayoutBottom.setVisibility(View.GONE);
		} else if (radioGroup.getCheckedRadioButtonId() ==  R.id.radio_log) {
			recordAdapter = new RecordAdapter(this);
			list.setAdapter(recordAdapter);
			list.setOnItemClickListener(null);
			
			relativeLayoutBottom.setVisibility(View.VISIBLE);
		}
	}
	
	public void startPermissionMonitor() {
		mProgressDialog.setMessage(getResources().getText( 
        		R.string.starting_permission_monitor)+"...");
  		
        showDialog(MSG_HIDE_PROGRESS_DIALOG);
        
        new Thread(new Runnable() {
			@Override
			public void run() {
				// This may be the first getInstance call, in which case the file load or seeding
				// runs on this worker thread.
				List<PermissionTableItem> permTable = PermenentData.getInstance().getAppPemissions();
		        PermissionControlConfig permContConf = 
		        		new PermissionControlConfig(permTable, null);
		        
		        StartStepObserver startStepObserver = new StartStepObserver(getApplicationContext());
		        
		        mPermissionManager.init(startStepObserver, permContConf);
		        // getStep is read after init returns. Step 1 shows the no-root text, step 2 the
		        // restart text, and step 6 with isPassed shows the running text and installs the
		        // callback. Any other outcome gets the generic failure text.
		        int stop_step = startStepObserver.getStep();
		        
		        // Binding the message to mHandler makes sendToTarget deliver it on the thread that
		        // created the handler, which is the UI thread, where the dialog and toast are safe
		        // to touch.
		        Message msg = Message.obtain(mHandler);
		        msg.what = MSG_START_PERMISSION;
		        
		        if(stop_step==1) {
		        	msg.obj = getResources().getString(R.string.start_failed_no_root);
		        } else if(stop_step==2) {
		        	msg.obj = getResources().getString(R.string.start_failed_no_restart);
		        } else if(stop_step==6 && startStepObserver.isPassed()) {
		        	msg.obj = getResources().getString(R.string.running_tip);
			        PermissionVisitCallback callBack = new PermissionVisitCallback();
			        // The callback is set before setEnable(true), so the manager has it from the
			        // moment it is enabled.
			        mPermissionManager.setCallback(callBack);
			        mPermissionManager.setEnable(true);
		        } else {
		        	msg.obj = getResources().getString(R.string.start_failed_step);
		        }
		        
		        msg.sendToTarget();
			}
        }).start();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_PROGRESS_DIALOG:
				dismissDialog(MSG_HIDE_PROGRESS_DIALOG);
				break;
			case MSG_START_PERMISSION:
				dismissDialog(MSG_HIDE_PROGRESS_DIALOG);
				// Every branch in startPermissionMonitor stores a String in msg.obj, so this cast
				// holds.
				Toast.makeText(PermissionActivity.this, (CharSequence)msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
