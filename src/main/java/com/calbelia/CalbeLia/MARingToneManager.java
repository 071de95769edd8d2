/*
 * Delays and then replays the incoming-call ring and vibration, and afterwards may record a short
 * call as a harassment call. One instance at a time is kept in a static field, and its constructor
 * starts a HandlerThread whose handler runs every step. startRing posts a start message after 3000
 * ms, stopRing posts a stop message at once, and a one-second counting message posts itself again
 * to measure how long the ring lasted. Stopping restores the ringer mode, halts sound and
 * vibration, checks the ring time, then quits the looper and clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

public class MARingToneManager extends ContextWrapper{
	private static final String TAG = "MARingToneManager";
	
	/**
	 * Cleared by quit; getInstance and stopRing both test it.
	 */
	private static MARingToneManager mManager = null; 
	private Ringtone ringtone= null;
	Vibrator mVibrator;
    private HandlerThread htAutoDo;
    private MARingtoneHandler ringHandler;
	/**
	 * Static, so the count carries across handler messages; the constructor and startCountRingTime
	 * reset it.
	 */
	private static int ringTime = 0;
	/**
	 * Stop reason given to stopRing; only 0 allows the harassment record.
	 */
	private static int stopState = 0;
	private Uri ringUri;
	private Context con;

	public  MARingToneManager (Context base){
		super(base);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		con = base;
		ringTime = 0;
		ringUri = RingtoneManager.getActualDefaultRingtoneUri(con,RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(con, ringUri);
		htAutoDo = new HandlerThread("MARingToneThread");
        htAutoDo.start();
        ringHandler = new MARingtoneHandler(htAutoDo.getLooper());
	}
	
	public static MARingToneManager getInstance(Context con){
		if(mManager == null){
			mManager = new MARingToneManager(con);
		}
		return mManager;
	}
	private static final int VIBRATE_LENGTH = 1000; // ms
    private static final int PAUSE_LENGTH = 1000; // ms
    
    volatile boolean mContinueVibrating;
    VibratorThread mVibratorThread;
	boolean shouldVibrate() {
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
    }
	public synchronized void startRing(AudioManager audioManager){
		// Nothing is scheduled when ring delay is off.
		if(MAGlobolSettings.getIsRingDelay()){
			MALog.d(TAG, "startRing");
			Message msg = new Message();
			msg.what = 90001;
			msg.obj = audioManager;
			ringHandler.sendMessageDelayed(msg, 3000);
		}
	}
	public void stopRing(AudioManager audioManager,int state){
		Log.d(TAG, "stopRing");
		if(mManager != null){
		        stopState = state;
			Message msg = new Message();
			msg.what = 90002;
			msg.obj = audioManager;
			ringHandler.sendMessage(msg);
		}
	}
	private void quit(){
		if(mVibratorThread!=null) {
            // The vibrator thread checks this flag between cycles, so it exits after its current
            // sleep.
            mContinueVibrating = false;
            mVibratorThread = null;
        }
		mVibrator.cancel();
		insertHarassIncall();
		// Quitting the looper drops pending messages, which also ends the ring-time counting
		// chain.
		ringHandler.getLooper().quit();
		htAutoDo = null;
		ringHandler = null;
		mManager = null;		
		
	}
	public void startCountRingTime(){
	     	ringTime = 0;
                Message msg = new Message();
		msg.what = 90003;
		ringHandler.sendMessageDelayed(msg, 1000);
	}
	public void count(){
            Message msg = new Message();
	    msg.what = 90003;
	    ringHandler.sendMessageDelayed(msg, 1000);
	}
	public class MARingtoneHandler extends Handler{
		public MARingtoneHandler(Looper lp){
			super(lp);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 90001:
				AudioManager audioManager = (AudioManager)msg.obj;
				audioManager.setRingerMode(MAGlobolSettings.getCurrentRingMode());
			        // Starts vibration only when the ringer setting calls for it and no vibrator
			        // thread is already running.
			        if(shouldVibrate() && mVibratorThread==null) {
			            mContinueVibrating = true;
			            mVibratorThread = new VibratorThread();
			            mVibratorThread.start();
			        }
				if((ringtone!=null) && !ringtone.isPlaying()){
				    ringtone.play();
				}
				break;
			case 90002:
				if(mManager != null){
					AudioManager audioManager2 = (AudioManager)msg.obj;
					audioManager2.setRingerMode(MAGlobolSettings.getCurrentRingMode());
					if((ringtone!=null) && ringtone.isPlaying()){
						ringtone.stop();
					}
					quit();
				}
				break;
			case 90003:
			        // One tick per second, so ringTime roughly equals the seconds since
			        // startCountRingTime.
			        ringTime ++;
	                        Log.d(TAG,"ringTime" + ringTime);
	                        count();
				break;	
			default:
				break;
			}
		}
	}
	private class VibratorThread extends Thread {
        public void run() {
            while (mContinueVibrating) {
                mVibrator.vibrate(VIBRATE_LENGTH);
                // Sleeps through the vibration plus the pause, giving one second on and one second
                // off per cycle.
                SystemClock.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
            }
        }
    }
	
	public void insertHarassIncall(){
	        Log.d(TAG,ringTime +" helllllll  ");
	        // Counts of 1 to 4 qualify: a ring stopped after 3 ticks is recorded, and one that
	        // reached 5 is not.
	        if(MAGlobolSettings.getHarassIncallFilterOn() && ringTime> 0
	           && ringTime < 5 && stopState == 0){         
                        String phoneNum = MAGlobolSettings.getCurrentRingPhoneNum();
                        int phoneType = MAGlobolSettings.getCurrentRingPhoneType();
                        Log.d(TAG,ringTime + "   "+phoneNum +"  " +phoneType);
                        String strName = con.getResources().getString(R.string.incall_ring_once);  
                        // Requires a known number and type that is in neither the contacts nor the
                        // whitelist before the record is inserted; the notification follows only
                        // when the setting equals 1.
                        if(phoneNum != null && phoneNum.length() > 0 
                           && phoneType != -1 
                           && !MASMSFilter.getInstance().isNumberInContact(phoneNum)      
                           && !MASMSFilter.getInstance().isNumberInWhite(phoneNum)){
                                MASMSDbHelper.getDBHelper(con).insertSpamIncall(phoneNum, strName, phoneType);
                                if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1)
                                        CalbeLiaNotification.getNotificationMng(con).notifyExistsSpamInCall(true,phoneNum,strName);
                        }
	        }
	}
}
