/*
 * Shows either the app permission list or the access records, switched by a radio group, and
 * starts the permission monitor when it hasn't been started yet. getList swaps in a fresh adapter
 * for whichever radio is checked, so the list reflects PermenentData each time it runs. If the
 * PermissionManager hasn't finished init, startPermissionMonitor shows a progress dialog and runs
 * init on a worker thread with the stored permission table. It then posts the outcome to mHandler,
 * which closes the dialog and shows the outcome as a toast.
 */
package calbelia.safeguard.permission;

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
	private ListView list;
	private Button deleteAll;
	private RadioGroup radioGroup;
	private ImageView back;
	private RelativeLayout relativeLayoutBottom;
	private AppAdapter appAdapter;
	private RecordAdapter recordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_layout);
		findViewById();
		// Must run after findViewById, because getList reads the radio group and the list.
		getList();

		deleteAll.setOnClickListener(this);
		back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getList();
			}
		});
		/*
		 * 进程开启相关 ProgressDialog
		 */
		mProgressDialog = new ProgressDialog(this);
		// Not cancelable, so the user waits until the worker thread's message dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		/*
		 * 启动全局的对PermissionManager
		 */
		mPermissionManager = ManagerCreator.getManager(PermissionManager.class);
		// If the shared manager has already finished init, the start is skipped, so reopening this
		// screen does not start the monitor again.
		if (!mPermissionManager.isFinishInit()) {
			startPermissionMonitor();
		}
	}
	
	/*
	 * 进程开启相关
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * This 0 also serves as the only dialog id passed to showDialog and dismissDialog.
	 */
	private final static int MSG_HIDE_PROGRESS_DIALOG = 0;
	private final static int MSG_START_PERMISSION = 1;
	private PermissionManager mPermissionManager;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The same ProgressDialog is returned for every id; startPermissionMonitor sets its
		// message before calling showDialog.
		Dialog dialog = mProgressDialog;
		return dialog;
	}

	/**
	 * The Handler is created during construction on the main thread, so it binds to the main
	 * looper and the worker's result is handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_HIDE_PROGRESS_DIALOG:
				dismissDialog(MSG_HIDE_PROGRESS_DIALOG);
				break;
			case MSG_START_PERMISSION:
				// This is the branch the worker posts. It closes the progress dialog and shows the
				// status text carried in msg.obj.
				dismissDialog(MSG_HIDE_PROGRESS_DIALOG);
				Toast.makeText(PermissionActivity.this, (CharSequence) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == deleteAll) {
			// Clearing also rewrites the cache file. getList then builds a new record adapter so
			// the emptied list is shown.
			PermenentData.getInstance().clearRecord();
			getList();
			Toast.makeText(PermissionActivity.this, getResources().getString(R.string.ms_permission_clean_log), 3000).show();
		} 
	}

	private void findViewById() {
		list = (ListView) findViewById(R.id.list);
		deleteAll = (Button) findViewById(R.id.btn_detele_all);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		back = (ImageView) findViewById(R.id.im_title_left);
		relativeLayoutBottom = (RelativeLayout) findViewById(R.id.RelativeLayout_bottom);
	}

	private void getList() {
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio_app_permission)// 应用权限
		{
			appAdapter = new AppAdapter(this);
			list.setOnItemClickListener(appAdapter);
			list.setAdapter(appAdapter);
			relativeLayoutBottom.setVisibility(View.GONE);
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.radio_log) {/* 记录 */
			recordAdapter = new RecordAdapter(this);
			list.setAdapter(recordAdapter);
			// Only the app view handles taps, through its adapter; the record view clears the
			// listener so tapping a row does nothing.
			list.setOnItemClickListener(null);
			relativeLayoutBottom.setVisibility(View.VISIBLE);
		}

	}
	
	public void startPermissionMonitor() {
		/* 显示启动进度 */
		mProgressDialog.setMessage(getResources().getText(R.string.starting_permission_monitor) + "...");
		showDialog(MSG_HIDE_PROGRESS_DIALOG);
		new Thread(new Runnable() {
			public void run() {
				List<PermissionTableItem> permTable = PermenentData.getInstance().getAppPemissions();
				PermissionControlConfig permContConf = new PermissionControlConfig(permTable, null);
				StartStepObserver startStepObserver = new StartStepObserver(getApplicationContext());
				mPermissionManager.init(startStepObserver, permContConf);
				// The observer's step is read right after init returns and decides which message
				// is sent.
				int stop_step = startStepObserver.getStep();
				Message msg = Message.obtain(mHandler);
				msg.what = MSG_START_PERMISSION;
				if (stop_step == 1) {// 设备没有root权限，不能启动权限管理
					msg.obj = getResources().getString(R.string.start_failed_no_root);
				} else if (stop_step == 2) {// 需要重启设备
					msg.obj = getResources().getString(R.string.start_failed_no_restart);
				} else if (stop_step == 6 && startStepObserver.isPassed()) {
					msg.obj = getResources().getString(R.string.running_tip);
					PermissionVisitCallback callBack = new PermissionVisitCallback();
					mPermissionManager.setCallback(callBack);
					mPermissionManager.setEnable(true);
				} else {
					msg.obj = getResources().getString(R.string.start_failed_step);
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
