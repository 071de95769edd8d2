/*
 * Runs the memory speed-up screen: it reads free memory, rates how much is in use, hands each
 * running process to a cleanup helper, and reports how much memory was freed. Control passes
 * through the static handler. Message 10001 runs a scan on a worker thread. Message 10002 cleans
 * on another worker thread, which then posts 10003 so the freed amount is worked out and shown as
 * a Toast on the handler's thread. The last free-memory reading in MB, kept in memleave3, is
 * shared by onResume, the scan and the freed-amount step. A popup menu opens the whitelist,
 * quarantine or boot-start screens.
 */
package calbelia.safeguard.speedup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.BaseFragment;
import calbelia.safeguard.common.PopupWidowUtil;

public class SpeedupFragment extends BaseFragment implements View.OnClickListener{
	private Thread mSPScanThread;
	private int cleanmem ;
	/**
	 * Last free-memory reading in MB, used as the baseline that getleavemem subtracts from a new
	 * reading; being static, it is shared by every instance.
	 */
	private static int memleave3;
	/**
	 * Replaced by each instance in init, so the most recently created fragment receives messages
	 * sent through it.
	 */
	public static Handler mhandler;
	public List<String> appNameLists;
	public int runNum=0;
	private int leavememl;
	public int runappNum=0;
	private Context context = MASafeGuard.getInstance();
	private MAPkgManager mMaPkgManager;
	public ApplicationInfo app_Info;
	public MAPkgManager.MAAppItemInfo appItemInfo;
	private SPUPInView spupInView;
	private Map<String, Map<String, Object>> runningProcess;
	
	private int memleave;
	private int memleave2;
	
	/**
	 * Scan verdicts chosen by usage thresholds in onSPScanPro: 70 or less, 71 to 85, and above 85.
	 */
	private String scanResult1 = MASafeGuard.getInstance().getResources().getString(R.string.ms_better);
	private String scanResult2 = MASafeGuard.getInstance().getResources().getString(R.string.ms_good);
	private String scanResult3 = MASafeGuard.getInstance().getResources().getString(R.string.ms_bad);
	
	private PopupWidowUtil popup;
	private ArrayList<TextView> menuList;
	
	private ArrayList<String> whiteItemPackages;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}

	private void init() {
		// The no-argument Handler binds to the looper of the thread that runs onCreate, so
		// handleMessage, and therefore the Toasts in getleavemem, run on that thread.
		mhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 10001:
					onSPScanPro();
					break;
				case 10002: 
					onSPCleanPro();
					break;
				case 10003:
					getleavemem();
					break;
					
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		mMaPkgManager = MAPkgManager.getMAPkgManager(getActivity());
		spupInView = new SPUPInView(getActivity());
		// Replaces the field's initial application instance with the activity's application
		// context, so later calls do not hold the activity.
		context = getActivity().getApplicationContext();
		
	}
	
	private void onSPScanPro() {
		mSPScanThread = new Thread(new Runnable(){
			public void run() {
				// Bytes to MB, for example 1,073,741,824 bytes gives 1024.
				memleave2 = (int) (MemUtil.getAvailMemSize(context) / 1024 / 1024);
				memleave3 = memleave2;
				spupInView.setLeave(memleave2);
			    try {
					// getUsageRate is evaluated again in the else-if, and each call reads memory
					// afresh, so the two checks can see different values.
					if(getUsageRate()<=70){
						spupInView.setR(scanResult1);
					}else if(getUsageRate()<=85){
						spupInView.setR(scanResult2);
					}else
						spupInView.setR(scanResult3);
					// The verdict stays on screen for 2.5 s before the scan-end calls.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    
			    onSPCleanProFinished();
				onSPScanFinished();
			}
		});
		mSPScanThread.start();
	}

	/**
	 * The lock covers only creating and starting the worker thread, not the clean itself.
	 */
	public synchronized void onSPCleanPro(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				runningProcess = MemUtil.getRunningProcess(context);
				ICleanUp iCleanUp = new CleanUp();
				iCleanUp.setContextAndListener(context, new ICleanListener() {
					
					@Override
					public void onCleaned() {
					}
				});
				Set<String> keys = runningProcess.keySet();
				for(String key:keys)
				{
					// Each process map gets its own key stored under "name" before the cleaner
					// receives it, so the cleaner can read the process name from the map.
					runningProcess.get(key).put("name", key);
					
					iCleanUp.clean(runningProcess.get(key));
				}
				try {
					Thread.sleep(3000);
					onSPCleanProFinished();

				} catch (InterruptedException e) {
				}
			// Runs even when the sleep is interrupted, so getleavemem always runs on the handler's
			// thread after a clean.
			mhandler.sendEmptyMessage(10003);

			}
			
		}).start();
	}
	/**
	 * Freed amount is the new reading minus the baseline: baseline 900 and new reading 1020 give
	 * 120 and a "120M" Toast. A result of 2 or less gives the already-best message. If the reading
	 * throws, leavememl keeps its previous value.
	 */
	public void getleavemem (){
		onSPCleanProFinished();
		
		try{
			leavememl=(int) (MemUtil.getAvailMemSize(context) / 1024 / 1024);		
		}catch(Exception e){}
	
		cleanmem = leavememl - memleave3;
		memleave3 = leavememl;
		
		if(cleanmem > 2){
			Toast.makeText(MASafeGuard.getInstance(),
					context.getResources().getString(R.string.ms_spup_had_clean_size) + (cleanmem) + "M", Toast.LENGTH_SHORT).show();
			 spupInView.setLeave(memleave3);
		}else{
			Toast.makeText(MASafeGuard.getInstance(), "已是最佳状态。", Toast.LENGTH_SHORT).show();
			spupInView.setLeave(memleave3);
		}
}
	
	
		/**
		 * Waits 500 ms on its own thread before telling the view the scan ended. It is called from
		 * the scan thread, the clean thread and getleavemem.
		 */
		public void onSPCleanProFinished(){
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						
					}
					spupInView.scanEnd();
					
				}
				
			}).start();
		}

	/**
	 * Unlike onSPCleanProFinished, ends the scan on the calling thread at once, then starts the
	 * root setup.
	 */
	public void onSPScanFinished() {
		spupInView.scanEnd();
		
		RootUtil.init_root(context);
		
	}
	
	/**
	 * Also leaves the available size in KB in memleave. A total of zero would make the division
	 * throw ArithmeticException.
	 */
	public long getUsageRate(){
		  // getAvailMemSize gives bytes and getTotalMemSize KB, so the available size is taken in KB.
		  memleave =(int) (MemUtil.getAvailMemSize(context) / 1024) ;
		  long totlemem =  MemUtil.getTotalMemSize(context) ;
		  // Integer percentage of memory in use. For example, total 4000 and available 1000 gives
		  // (3000*100)/4000 = 75.
		  return  ((totlemem -memleave)*100)/totlemem ;
	}

	@Override
	public void crteatePopupWindow(View v) {
		 popup = PopupWidowUtil.getInstance();
		 // The returned TextViews are kept so onClick can tell the menu entries apart by identity.
		 menuList = popup.show(v,context.getResources().getStringArray(R.array.speedup_setting));
		 popup.setListener(this);
	}

	@Override
	public void dimissPopupWindow() {
		popup = PopupWidowUtil.getInstance();
		popup.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == menuList.get(0)) {
			// 智能配置
			MobclickAgent.onEvent(context, "10014");
			Intent intent = new Intent(context,SPUPWhiteListActivity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
		            // Starting an activity from an application context requires
		            // FLAG_ACTIVITY_NEW_TASK, because there is no calling activity task.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       }
			context.startActivity(intent);

		} else if(v == menuList.get(1)){
			// 隔离区域
			MobclickAgent.onEvent(context, "10019");
			Intent intent = new Intent(context,SPUPQuarantineList.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       }
			context.startActivity(intent);

		}
		else{
			// 开机自启动管理
			MobclickAgent.onEvent(context, "10024");
			Intent intent = new Intent(context,StartItemManager.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       }
			context.startActivity(intent);
		
		}
		popup.dismiss();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resets the baseline every time the screen returns, so a freed amount only counts changes
		// since then.
		memleave2 = (int) (MemUtil.getAvailMemSize(context) / 1024 / 1024);
		memleave3 = memleave2;
		spupInView.setLeave(memleave2);
		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The same view built in init is returned on every call.
		return spupInView;
	}
	
	@Override
	public void onDestroy() {
		new Thread() {
			public void run() {
				// Bitmap cleanup runs on its own thread, so super.onDestroy does not wait for it.
				spupInView.cleanbitmap();
			}
		}.start();
		super.onDestroy();
	}
	
}
