/*
 * Reacts to call-state broadcasts for a call-blocking feature. While the secure-service setting is
 * on, it starts CalbeLiaService with the same intent and then handles the ringing, off-hook and
 * idle states for one or two SIM cards. Five actions are accepted: the standard action probes the
 * "phone2", "phone1" and "phone" system services through reflection, and each vendor action uses
 * one fixed service and may read the card type from an extra. On ringing it saves the ringer mode,
 * may play its own ring, shows the caller's area in a floating window, and ends or silences calls
 * that MASMSFilter lists as blocked, recording each such call once. On idle it stops the ring,
 * removes the window, deletes the blocked call's log entry and may open MACallEndNotify; all state
 * between broadcasts lives in MAGlobolSettings flags that ringing sets and the matching idle
 * clears.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.ReflectMethodInvoke;
import calbelia.safeguard.CalbeLiaService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The receiver keeps no call state of its own between broadcasts; every flag that links a ringing
 * broadcast to the later idle broadcast is read and written through MAGlobolSettings.
 */
public class MAInCallReceiver extends BroadcastReceiver {

	private final static String TAG = "MAInCallReceiver";
	Context mContext = null;
	AudioManager audioManager;
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		// When the secure-service setting is off, the else branch returns at once, so no ring,
		// window or blocking logic runs at all.
		if (MAGlobolSettings.getMaSecureServiceOn()) {
			// make sure start CalbeLiaService
			intent.setClass(context, CalbeLiaService.class);
			// setClass only sets the component, so the intent keeps its broadcast action and
			// extras; the service receives the same call-state data, and getAction() below still
			// returns the broadcast action. NEW_TASK is added only when it is not already set.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Runs on every broadcast handled while the setting is on, before any branch on the
			// action, and RefreshReceiverOrder follows it each time.
			context.startService(intent);
			MAPkgManager.getMAPkgManager().RefreshReceiverOrder();
		}else {
			return;
		}


		// Only five actions are handled below; any other action stops here after the service
		// start.
		String action = intent.getAction();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Standard action: tries the per-card "phone2" object first, then "phone1", and falls back
		// to the plain "phone" service when "phone1" is absent.
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
			Log.d(TAG, action);
			// Each action branch expects the EXTRA_STATE extra to be present, because it calls
			// equalsIgnoreCase on it directly.
			Log.d(TAG, intent.getStringExtra(TelephonyManager.EXTRA_STATE)+"   "+intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK"));

			//如果电话在接通和挂机之间打进来
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) {
				// RecordVibrateSetting works as a latch that goes to 1 when a ringing call is
				// first captured. If it is 0, an OFFHOOK broadcast has no tracked ring and
				// handling ends here; otherwise the ring is stopped with mode 2, the latch is
				// cleared, and processing goes on.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					return;
				}
				MARingToneManager.getInstance(context).stopRing(audioManager, 2);
				MAGlobolSettings.SetRecordVibrateSetting(0);
			}

			// The window is removed on IDLE before any card probing, so it goes away even when a
			// later branch returns early.
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
			}
			Object phone2Service = null;
			Object phone1Service =null;
			// getSystemService with these names gives a non-null object only where the platform
			// registers them; each non-null object selects its per-card path below.
			phone2Service = context.getSystemService("phone2");
			phone1Service =context.getSystemService("phone1");	
			
			if (phone2Service != null) {
				Log.d(TAG, "obj!!!!!!!!!!!1");
				// The branch uses the call state reported by the phone2 object, not the
				// broadcast's EXTRA_STATE. A value of 1 runs the ringing path; 0 runs the idle
				// path; any other value, or idle with no marked ring, falls through to the phone1
				// probe.
				int i = ((Integer) ReflectMethodInvoke.invoke(phone2Service, "getCallState")).intValue();// callState: 1 ringing, 0 idle
				if (i == 1) {
					
					int temp = audioManager.getRingerMode();
					MAGlobolSettings.setCurrentRingMode(temp);
					if (MAGlobolSettings.getIsRingDelay()) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

					// A missing number becomes the placeholder string; the idle path compares
					// against the same string so it does not delete a call-log entry for it.
					if (incomingNumber == null) {
						incomingNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
					}

					// The card's phone type is stored with the number and later passed to
					// insertSpamIncall for a blocked call.
					int incall_phone_type = ((Integer) ReflectMethodInvoke.invoke(phone2Service, "getPhoneType")).intValue();

					Log.d(TAG, "incall_phone_type\ufffd\ufffd" + incall_phone_type);

					MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber);
					MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type);
					MAGlobolSettings.SetIsPhone2Ring(1);

					// The ITelephony object is fetched through reflection on phone2 and used only
					// by the endCall invocation below.
					Object iTelephony2 = ReflectMethodInvoke.invoke(phone2Service,"getITelephony");


					// GSMCurrentPhone is updated on every ringing broadcast, while the Tmp number
					// and its time are written only while the latch is 0. Example: RINGING at
					// t=1000 and again at t=3000 for the same call keeps date 1000, since the
					// first broadcast set the latch to 1.
					MAGlobolSettings.SetGSMCurrentPhone(incomingNumber);
					if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
						MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber);
						MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
						MAGlobolSettings.SetRecordVibrateSetting(1);
					}

					// The phone2 object reports ringing, but ring playback, area display and
					// blocking still need the broadcast state to say RINGING.
					if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
						Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 0");

						// With BlockPhoneSilence at 0 the receiver starts its own ring. With any
						// other value no ring is started here, and a blocked call is later
						// silenced instead of ended.
						if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
							MARingToneManager.getInstance(context).startRing(audioManager);

						}
						MARingToneManager.getInstance(context).startCountRingTime();

						// Zone modes 0 and 1 turn on the area window. The text is the search
						// label, then " : ", then the database result for the number.
						if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
							Log.d(TAG, "PhoneZoneMode:" + MAGlobolSettings.getPhoneZoneMode());
							String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
							String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
							// No window is shown when the lookup gives back the unknown-number
							// text.
							if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
								Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be193");
								MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
							}

						}

						// A call is blocked only when MASMSFilter's in-call filter is running and
						// the number is on its block list.
						if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber)) {
							MAGlobolSettings.SetGSMCurrentPhone("");
							if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {
								// The call is ended through the ITelephony object, then the
								// receiver's own ring is stopped with mode 0.
								ReflectMethodInvoke.invoke(iTelephony2, "endCall");
								Log.d(TAG, "endcall");

								MARingToneManager.getInstance(context).stopRing(audioManager, 0);
							}else {
								// In silence mode the call is not ended; the ringer is only muted,
								// and the idle path or stopRing restores it afterwards.
								audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							}

							// RecordBlockPhone acts as a per-call latch so that repeated RINGING
							// broadcasts insert the spam record only once; the idle path resets it
							// to 0.
							if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
								String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
								String name = "";
								if (list != null) {
									// msfeGetNumbers(1) is read as name/number pairs, stepping by
									// two. Example: {"A","111","","222"} with caller "222" stops
									// at index 2; its empty name is replaced by the unknown-number
									// text.
									for (int i1 = 0; i1 < list.length; i1++, i1++) {
										if (incomingNumber.equalsIgnoreCase(list[i1 + 1])) {
											name = list[i1];
											if (name.length() <= 0)
												name = context.getResources().getString(R.string.ma_unknown_number);
											break;
										}
									}
								}

								// The blocked call is stored with its number, name and phone type.
								// A notification follows only when the show-notify setting is 1.
								MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber, name, incall_phone_type);
								if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
									CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber, name);
								}

								MAGlobolSettings.SetRecordBlockPhone(1);
							}
						}

					}
					// Returns after the phone2 ringing path whatever the broadcast state was, so
					// phone1 is not probed while phone2 reports ringing.
					return;

				}else if (i == 0 ) {//TelephonyManager.CALL_STATE_IDLE
					// stop ringing
					try {
						// If stopRing throws, the catch puts back the ringer mode saved when the
						// call started ringing.
						Log.d(TAG, "start"+MAGlobolSettings.getCurrentRingMode());
						MARingToneManager.getInstance(context).stopRing(audioManager, 0);
						Log.d(TAG, "over");
					} catch (Exception e) {
						Log.d(TAG, MAGlobolSettings.getCurrentRingMode()+"");
						audioManager.setRingerMode(MAGlobolSettings.getCurrentRingMode());
					}
					MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
					// Cleanup runs only for a ring this card marked. Otherwise the flow continues
					// to the phone1 probe, which may own the ring.
					if (MAGlobolSettings.GetIsPhone2Ring() == 1) {
						Log.d(TAG, action + " " + "CALL_STATE_IDLE 0");
						MAGlobolSettings.SetRecordVibrateSetting(0);
						// A call recorded as blocked has its call-log entry deleted, matched by
						// the Tmp number and the first-ring time. An empty number or the
						// placeholder skips the deletion.
						if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
							String incomingNumber = MAGlobolSettings.GetGSMCurrentPhoneTmp();
							if (incomingNumber.length() > 0 && !incomingNumber.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
								MASMSFilter.getInstance().delCallLog(incomingNumber, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
							}
						}
						// The Tmp number and the block latch are reset so that the next call
						// captures fresh values.
						MAGlobolSettings.SetGSMCurrentPhoneTmp("");
						MAGlobolSettings.SetRecordBlockPhone(0);
						if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
							String incomingNumber = MAGlobolSettings.GetGSMCurrentPhone();
							if (incomingNumber.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber)) {
								// The broadcast intent is reused and pointed at MACallEndNotify
								// with the number as an extra. A receiver Context is not an
								// Activity, so NEW_TASK is needed to start an activity from it.
								intent.setClass(context, MACallEndNotify.class);
								intent.putExtra("current-ringing-call", incomingNumber);
								if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								MAGlobolSettings.SetGSMCurrentPhone("");
							}
						}
						// The card mark is cleared last, and the return keeps phone1 from
						// repeating the cleanup.
						MAGlobolSettings.SetIsPhone2Ring(0);
						return;
					} 

				}
				
			}
			
			// Reached when phone2 is absent or its state led to no return; a null phone1 sends the
			// flow to the plain "phone" fallback in the else branch.
			if (phone1Service != null) {

				int i1 = ((Integer) ReflectMethodInvoke.invoke(phone1Service, "getCallState")).intValue();


				if (i1 == 1) {
					// As on phone2, the ringer mode is saved on each ringing broadcast before the
					// optional silencing.
					int temp = audioManager.getRingerMode();
					MAGlobolSettings.setCurrentRingMode(temp);
					if (MAGlobolSettings.getIsRingDelay()) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					String state1 = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
					String incomingNumber1 = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

					if (incomingNumber1 == null) {
						incomingNumber1 = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
					}

					// The phone type from phone1 drives the dual-card filter below.
					int incall_phone_type1 = ((Integer) ReflectMethodInvoke.invoke(phone1Service, "getPhoneType")).intValue();//获取来电类型

					MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber1);
					MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type1);


					// Dual-card filter: a CDMA call with setting 1 only gets the area window (zone
					// modes 0 or 1) and returns before IsPhone1Ring, the latch and blocking are
					// set. Its idle broadcast then skips the phone1 cleanup.
					if (incall_phone_type1 == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
						if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
							if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
								String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
								String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
								Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be380");
								if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
									MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
								}
							}
							return;
						}
					}else if (incall_phone_type1 == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
						// A GSM call with setting 2 also returns before blocking. Here the area
						// window does not depend on the zone mode.
						if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
							String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
							String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
							if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
								Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be405");
								MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
							}
								
							return;
						}
					}

					MAGlobolSettings.SetIsPhone1Ring(1);

					// The ITelephony object of phone1 is used only to end a blocked call.
					Object iTelephony1 = ReflectMethodInvoke.invoke(phone1Service,"getITelephony");

					// The capture follows the phone2 path: the number on every broadcast, and the
					// Tmp number, time and latch only once per call.
					MAGlobolSettings.SetGSMCurrentPhone(incomingNumber1);//记录下当前拦截电话号码
					if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
						MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber1);
						MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
						MAGlobolSettings.SetRecordVibrateSetting(1);
					}
					
					
					// The ringing actions run only when the broadcast state is RINGING, even
					// though phone1 already reported state 1.
					if (state1.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
						Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 6");
						if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
							MARingToneManager.getInstance(context).startRing(audioManager);

						}
						MARingToneManager.getInstance(context).startCountRingTime();
						// Same area lookup as for phone2: the window is skipped when the area is
						// the unknown-number text.
						if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
							String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
							String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
							if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
								Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be453");
								MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
							}
							
						}
						
						// Blocking check for phone1, with the same in-call and block-list
						// conditions.
						if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber1)) {
							// An empty current number suppresses the end-of-call notice for this
							// blocked call.
							MAGlobolSettings.SetGSMCurrentPhone("");

							// Ends the call through phone1's ITelephony when silence mode is off;
							// otherwise only mutes the ringer.
							if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {
								ReflectMethodInvoke.invoke(iTelephony1, "endCall");

								MARingToneManager.getInstance(context).stopRing(audioManager, 0);
							}else {
								audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);//手机静音
							}

							// A single record per call, guarded by the RecordBlockPhone latch.
							if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
								String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
								String name = "";
								if (list != null) {
									// Pairs of name and number; the first number that matches,
									// ignoring case, gives the name.
									for (int i = 0; i < list.length; i++, i++) {
										if (incomingNumber1.equalsIgnoreCase(list[i + 1])) {
											name = list[i];
											if (name.length() <= 0)
												name = context.getResources().getString(R.string.ma_unknown_number);
											break;
										}
									}
								}
								// Stores the blocked call with phone1's phone type and notifies
								// when that setting is on.
								MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber1, name, incall_phone_type1);
								if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
									CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber1, name);
								}

								MAGlobolSettings.SetRecordBlockPhone(1);
							}
						}

					}

				} else if (i1 == 0) {
					// The phone1 idle path stops the ring with mode 0 and, unlike phone2, has no
					// catch that restores the ringer.
					MARingToneManager.getInstance(context).stopRing(audioManager, 0);
					// Cleanup only runs if phone1 marked the ring, which the dual-card filter
					// returns skip.
					if (MAGlobolSettings.GetIsPhone1Ring() == 1) {
						Log.d(TAG, action + " " + "CALL_STATE_IDLE 0");
						MAGlobolSettings.SetRecordVibrateSetting(0);
						// Deletes the blocked call's log entry using the Tmp number and first-ring
						// time, except for an empty number or the placeholder.
						if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
							String incomingNumber = MAGlobolSettings.GetGSMCurrentPhoneTmp();
							if (incomingNumber.length() > 0 && !incomingNumber.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
								MASMSFilter.getInstance().delCallLog(incomingNumber, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
							}

						}
						// Resets the per-call capture so that the next call starts clean.
						MAGlobolSettings.SetGSMCurrentPhoneTmp("");
						MAGlobolSettings.SetRecordBlockPhone(0);

						// The end-of-call notice for an unlisted, non-contact caller, as on
						// phone2.
						if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
							String incomingNumber = MAGlobolSettings.GetGSMCurrentPhone();
							if (incomingNumber.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber)) {
								intent.setClass(context, MACallEndNotify.class);
								intent.putExtra("current-ringing-call", incomingNumber);
								if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Launches the notice activity with the reused intent and then
								// clears the number.
								context.startActivity(intent);
								MAGlobolSettings.SetGSMCurrentPhone("");
							}
						}

						// On this path the float window is removed only when phone1 had marked a
						// ring.
						MAGlobolSettings.SetIsPhone1Ring(0);
						MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
					}
				}
			}else {
				// Fallback when no "phone1" object exists: the plain "phone" service supplies
				// ITelephony and the phone type, and the broadcast extras decide the card.
				Object phoneService = null;
				phoneService = context.getSystemService("phone");

			
				Object iTelephony = ReflectMethodInvoke.invoke(phoneService,"getITelephony");
						
				// From here on the broadcast's EXTRA_STATE decides the branch, since no per-card
				// call state is read.
				String state1 = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				String incomingNumber1 = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				if (incomingNumber1 == null) {
					incomingNumber1 = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
				}

				intent.getIntExtra("SUBSCRIPTION", -1);
	
				// On this path the ringer mode is saved and optionally silenced only on the first
				// broadcast of a call, together with the Tmp capture, and not on every ringing
				// broadcast.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber1);
					
					MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
					MAGlobolSettings.SetRecordVibrateSetting(1);
					
					int temp = audioManager.getRingerMode();
					MAGlobolSettings.setCurrentRingMode(temp);
					if (MAGlobolSettings.getIsRingDelay()) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
					
				}

				// Ringing: starts the ring when silence mode is off and starts the ring-time count
				// whatever the mode.
				if (state1.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 1");
					if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
						MARingToneManager.getInstance(context).startRing(audioManager);

					}
					
					MARingToneManager.getInstance(context).startCountRingTime();
					int incall_phone_type1 = ((Integer) ReflectMethodInvoke.invoke(phoneService, "getPhoneType"))
							.intValue();
					// The card type starts from getPhoneType and is overridden by extras. "simId"
					// 0 sets CDMA and 1 sets GSM; its value is kept in state for the call-ending
					// step below.
					int state =intent.getIntExtra("simId", -1);
					
					if (state == 0) {
						incall_phone_type1 = TelephonyManager.PHONE_TYPE_CDMA;
					}else if(state == 1){
						incall_phone_type1 = TelephonyManager.PHONE_TYPE_GSM;
					}
					
					// "phoneIndex" is checked second, so it wins when both extras are present.
					// Example: simId=1, phoneIndex=0 gives CDMA.
					int clientType =intent.getIntExtra("phoneIndex", -1);
			
					if (clientType == 0) {
						incall_phone_type1 = TelephonyManager.PHONE_TYPE_CDMA;
					}else if(clientType == 1){
						incall_phone_type1 = TelephonyManager.PHONE_TYPE_GSM;
					}

					// Publishes the number and the resolved card type for other components that
					// read MAGlobolSettings.
					MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber1);
					MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type1);
				
					if (incall_phone_type1 == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
						if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
							if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
								String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
								String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
								if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
									Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be664");
								}
								MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
							}
							return;	
						}
					}else if (incall_phone_type1 == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
						// GSM with setting 2 returns at once when zone modes 0 and 1 are both off;
						// otherwise it shows the known area first.
						if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
							if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
								return;
							}
							String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
							String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
							if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
								Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be687");
								MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
							}
							return;
						}
					}
					
					// Calls not caught by the filter get the normal area window.
					if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber1);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be710");
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						Log.d("incallareaShow2-----add", "2showadd");
					}

					
					MAGlobolSettings.SetIsPhone1Ring(1);
					MAGlobolSettings.SetCDMACurrentPhone(incomingNumber1);
					if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber1)) {
						// Clearing the CDMA number stops the idle notice for this blocked call.
						MAGlobolSettings.SetCDMACurrentPhone("");

						if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {
						
							if(state != -1){
								String mAnufacturer = Build.MANUFACTURER;  
								String model=android.os.Build.MODEL;  
								if (mAnufacturer.contains("ZTE") && model.contains("N983")) {
									try{
								ReflectMethodInvoke.invoke(iTelephony, "endCallGemini", new Class[]{int.class},
										new Object[]{state});
									}catch(Exception e) {
										e.printStackTrace();
									}
								}
						  }
							ReflectMethodInvoke.invoke(iTelephony, "endCall");

							MARingToneManager.getInstance(context).stopRing(audioManager, 0);
						} else {
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						}

						// The latch gives one spam record per call, reset on idle.
						if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
							String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
							String name = "";
							if (list != null) {
								// Name lookup over name/number pairs, as in the other branches.
								for (int i = 0; i < list.length; i++, i++) {
									if (incomingNumber1.equalsIgnoreCase(list[i + 1])) {
										name = list[i];
										if (name.length() <= 0) {
											name = context.getResources().getString(R.string.ma_unknown_number);
										}
										break;
									}
								}
							}
							
							// Records with the card type resolved from the extras, not the raw
							// getPhoneType value.
							MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber1, name, incall_phone_type1);
							if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber1, name);
							}

							MAGlobolSettings.SetRecordBlockPhone(1);
						}
					}

					
				}else if (state1.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
					// Idle on the fallback path stops the ring and removes the window before it
					// checks whether phone1 had marked a ring.
					MARingToneManager.getInstance(context).stopRing(audioManager, 0);
					MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
					Log.d(TAG, "remove");
					
					if (MAGlobolSettings.GetIsPhone1Ring() == 1) {
						Log.d(TAG, action + " " + "EXTRA_STATE_IDLE 1");
						MAGlobolSettings.SetRecordVibrateSetting(0);
						// Deletes the blocked call's log entry by Tmp number and first-ring time,
						// except for an empty number or the placeholder.
						if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
							String incomingNumber = MAGlobolSettings.GetGSMCurrentPhoneTmp();
							if (incomingNumber.length() > 0 && !incomingNumber.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
								MASMSFilter.getInstance().delCallLog(incomingNumber, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
							}

						}
						MAGlobolSettings.SetGSMCurrentPhoneTmp("");
						MAGlobolSettings.SetRecordBlockPhone(0);

						// The notice reads the CDMA-tracked number stored by this branch, with the
						// same list and contact checks as elsewhere.
						if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
							String incomingNumber = MAGlobolSettings.GetCDMACurrentPhone();
							if (incomingNumber.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber)) {
								intent.setClass(context, MACallEndNotify.class);
								intent.putExtra("current-ringing-call", incomingNumber);
								if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								MAGlobolSettings.SetCDMACurrentPhone("");
							}
						}
						// Clears the phone1 mark once the cleanup is done.
						MAGlobolSettings.SetIsPhone1Ring(0);
					}
					MAGlobolSettings.SetRecordVibrateSetting(0);
				}
				
			}
			
			
			
		}else if ("android.intent.action.PHONE_STATE2".equals(action)){
			// Vendor action for the second card: it uses the "phone2" service for ITelephony and
			// the phone type, without reading any per-card call state.
			Log.d(TAG, action);
			Log.e(TAG, intent.getStringExtra(TelephonyManager.EXTRA_STATE)+"   "+intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK"));

			//如果电话在接通和挂机之间打进来
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) {

				// Off-hook with the latch at 0 ends handling. Otherwise the ring stops with mode
				// 2, the latch clears, and the capture block below runs again for this broadcast
				// because the latch is now 0.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					return;
				}
				MARingToneManager.getInstance(context).stopRing(audioManager, 2);
				MAGlobolSettings.SetRecordVibrateSetting(0);
			}
			
			// Removes the window on IDLE before the main state branches.
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				Log.d(TAG, "remove");
			}

			// The phone2 object supplies both the ITelephony used for endCall and the phone type.
			Object manager = context.getSystemService("phone2");
			Object iTelephony = ReflectMethodInvoke.invoke(manager, "getITelephony");

			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (incomingNumber == null) {
				incomingNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
			}

			// The first broadcast of a call captures the Tmp number and time and saves the ringer
			// mode before the optional silencing; the latch then blocks repeats.
			if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
				MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber);
				MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
				
				int temp = audioManager.getRingerMode();
				MAGlobolSettings.setCurrentRingMode(temp);
				if (MAGlobolSettings.getIsRingDelay()) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
	
				MAGlobolSettings.SetRecordVibrateSetting(1);
				
			}

			// Ringing: the ring starts only when silence mode is off, and the ring-time count
			// starts whatever the mode.
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 2");

				if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
					MARingToneManager.getInstance(context).startRing(audioManager);

				}
				
				MARingToneManager.getInstance(context).startCountRingTime();
				// The card type comes only from getPhoneType here; this action reads no card
				// extra.
				int incall_phone_type = ((Integer) ReflectMethodInvoke.invoke(manager, "getPhoneType")).intValue();
				Log.d("incall_phone_type2", incall_phone_type + " ");
				
				MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber);
				MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type);
				// CDMA with dual-card setting 1 returns before blocking, with the area window only
				// when zone mode is 0 or 1.
				if (incall_phone_type == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
							return;
						}
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be941");
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;	
					}
				}else if (incall_phone_type == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
					// GSM with dual-card setting 2 returns the same way, so it does not reach the
					// block check either.
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
							return;
						}
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							Log.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02be965");
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;
					}
				}
				
				// The normal area window for calls the filter did not catch.
				if (MAGlobolSettings.getPhoneZoneMode() == 0 || MAGlobolSettings.getPhoneZoneMode() == 1) {
					String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
					String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
					if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
						MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
					}
					Log.d("incallareaShow3-----add", "3showadd");
				}
				
				// Marks the second card as ringing and stores the number for the idle notice.
				MAGlobolSettings.SetIsPhone2Ring(1);
				MAGlobolSettings.SetGSMCurrentPhone(incomingNumber);
				// Blocks only when the in-call filter is running and the number is on its block
				// list; clearing the number first turns off the idle notice.
				if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber)) {

					MAGlobolSettings.SetGSMCurrentPhone("");
					if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {
						
						// Ends the call through phone2's ITelephony, or mutes the ringer in
						// silence mode.
						ReflectMethodInvoke.invoke(iTelephony, "endCall");
						
						MARingToneManager.getInstance(context).stopRing(audioManager, 0);

					} else {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}

					// A single spam record per call, guarded by the RecordBlockPhone latch.
					if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
						String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
						String name = "";
						if (list != null) {
							// Reads the list as name/number pairs; the matched name falls back to
							// the unknown-number text when it is empty.
							for (int i = 0; i < list.length; i++, i++) {
								if (incomingNumber.equalsIgnoreCase(list[i + 1])) {
									name = list[i];
									if (name.length() <= 0)
										name = context.getResources().getString(R.string.ma_unknown_number);
									break;
								}
							}
						}
						
						// Stores the call with phone2's phone type and notifies when the setting
						// is 1.
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber, name, incall_phone_type);
						if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
							CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber, name);
						}

						MAGlobolSettings.SetRecordBlockPhone(1);
					}

				}
				
			}else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				// Idle stops the ring and removes the window before the card check.
				Log.d(TAG, action + " " + "CALL_STATE_IDLE 2");

				MARingToneManager.getInstance(context).stopRing(audioManager, 0);
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				// Cleanup only when IsPhone2Ring marks a ring; the latch is cleared only here on
				// this path.
				if (MAGlobolSettings.GetIsPhone2Ring() == 1) {
					MAGlobolSettings.SetRecordVibrateSetting(0);
					// Deletes the blocked call's log entry unless the Tmp number is empty or the
					// placeholder.
					if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhoneTmp();
						if (incomingNumber1.length() > 0 && !incomingNumber1.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
							MASMSFilter.getInstance().delCallLog(incomingNumber1, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
						}

					}
					// Resets the per-call capture and the block latch.
					MAGlobolSettings.SetGSMCurrentPhoneTmp("");
					MAGlobolSettings.SetRecordBlockPhone(0);
					// The end-of-call notice for an unlisted, non-contact caller, using the reused
					// intent with NEW_TASK.
					if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhone();
						if (incomingNumber1.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber1) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber1) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber1)) {
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra("current-ringing-call", incomingNumber1);
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone("");
						}
					}

					// Clears the second card's mark.
					MAGlobolSettings.SetIsPhone2Ring(0);
				} 
			}
		}else if ("android.intent.action.PHONE_STATE_2".equals(action)){
			// A second spelling of the second-card action; its handling follows the PHONE_STATE2
			// branch and also uses the "phone2" service.
			Log.d(TAG, action);
			Log.e(TAG, intent.getStringExtra(TelephonyManager.EXTRA_STATE)+"   "+intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK"));

			//如果电话在接通和挂机之间打进来
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) {

				// With no latched ring, off-hook ends handling; otherwise the ring stops with mode
				// 2 and the latch clears.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					return;
				}
				MARingToneManager.getInstance(context).stopRing(audioManager, 2);
				MAGlobolSettings.SetRecordVibrateSetting(0);
			}
			
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				Log.d(TAG, "remove");
			}

			// ITelephony and the phone type both come from the "phone2" object.
			Object manager = context.getSystemService("phone2");
			Object iTelephony = ReflectMethodInvoke.invoke(manager, "getITelephony");

			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (incomingNumber == null) {
				incomingNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
			}

			// One-time capture per call: the Tmp number, its time, the latch, then the saved
			// ringer mode and optional silencing.
			if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
				MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber);
				MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
				MAGlobolSettings.SetRecordVibrateSetting(1);
				//=====for 来电静音
				int temp = audioManager.getRingerMode();
				MAGlobolSettings.setCurrentRingMode(temp);
				if (MAGlobolSettings.getIsRingDelay()) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}	
			}

			// Ringing starts the ring when silence mode is off and always starts the ring-time
			// count.
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 3");
				// start play ring
				if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
					MARingToneManager.getInstance(context).startRing(audioManager);

				}
				
				
				
				MARingToneManager.getInstance(context).startCountRingTime();
				// The phone type from phone2 decides the dual-card filter.
				int incall_phone_type = ((Integer) ReflectMethodInvoke.invoke(manager, "getPhoneType")).intValue();
				Log.d("incall_phone_type3", incall_phone_type + " ");
				
				MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber);
				MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type);
				
				// CDMA with setting 1 returns before blocking; the area shows only when zone mode
				// is 0 or 1.
				if (incall_phone_type == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode()!=0 && MAGlobolSettings.getPhoneZoneMode()!=1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;	
					}
				}else if (incall_phone_type == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
					// GSM with setting 2 returns the same way.
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;
					}
				}
				
				//如果电话外显没有开启，但是双卡拦截开启了，就不需要再进行电话归属地查询了。
				if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
					
					// The normal area window when no filter return happened.
					String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
					String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
					if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
						MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
					}
					Log.d("incallareaShow4-----add", "4showadd");
				}
				// Marks the ring on the second card and stores the number for the idle notice.
				MAGlobolSettings.SetIsPhone2Ring(1);
				MAGlobolSettings.SetGSMCurrentPhone(incomingNumber);
				// The block check; the cleared number suppresses the idle notice for blocked
				// calls.
				if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber)) {
					MAGlobolSettings.SetGSMCurrentPhone("");
					if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {

						// Ends the call through phone2's ITelephony, then stops the ring.
						ReflectMethodInvoke.invoke(iTelephony, "endCall");

						MARingToneManager.getInstance(context).stopRing(audioManager, 0);
					}else {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}

					// The block latch limits the spam record to one per call.
					if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
						String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
						String name = "";
						if (list != null) {
							// Name/number pair scan, as in the other branches.
							for (int i = 0; i < list.length; i++, i++) {
								if (incomingNumber.equalsIgnoreCase(list[i + 1])) {
									name = list[i];
									if (name.length() <= 0)
										name = context.getResources().getString(R.string.ma_unknown_number);
									break;
								}
							}
						}

						// Records the blocked call and notifies when that setting is on.
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber, name, incall_phone_type);
						if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
							CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber, name);
						}

						MAGlobolSettings.SetRecordBlockPhone(1);
					}

				}
			}else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				// Idle stops the ring, removes the window, then checks the card mark.
				Log.d(TAG, action + " " + "CALL_STATE_IDLE 3");
				MARingToneManager.getInstance(context).stopRing(audioManager, 0);
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				// The cleanup and the latch reset depend on IsPhone2Ring.
				if (MAGlobolSettings.GetIsPhone2Ring() == 1) {
					MAGlobolSettings.SetRecordVibrateSetting(0);
					if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
						// Deletes the log entry by Tmp number and first-ring time, except for an
						// empty number or the placeholder.
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhoneTmp();
						if (incomingNumber1.length() > 0 && !incomingNumber1.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
							MASMSFilter.getInstance().delCallLog(incomingNumber1, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
						}

					}
					MAGlobolSettings.SetGSMCurrentPhoneTmp("");
					MAGlobolSettings.SetRecordBlockPhone(0);
					// Opens MACallEndNotify for an unlisted, non-contact caller, then clears the
					// number.
					if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhone();
						if (incomingNumber1.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber1) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber1) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber1)) {
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra("current-ringing-call", incomingNumber1);
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone("");
						}
					}

					// Clears the second card's mark.
					MAGlobolSettings.SetIsPhone2Ring(0);
				}
			}
		}else if("android.intent.action.DUAL_PHONE_STATE".equals(action)){
			// Dual-phone action: uses the plain "phone" service and takes the card type from the
			// "phoneIdKey" extra.
			Log.d(TAG, action);
			Log.e(TAG, intent.getStringExtra(TelephonyManager.EXTRA_STATE)+"   "+intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK"));

			//如果电话在接通和挂机之间打进来
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) {
				// With no latched ring, off-hook ends handling; otherwise the ring stops with mode
				// 2 and the latch clears. This branch does not remove the window on IDLE before
				// the state checks.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					return;
				}
				MARingToneManager.getInstance(context).stopRing(audioManager, 2);
				MAGlobolSettings.SetRecordVibrateSetting(0);
			}

			// This ITelephony object is used with endDualCall rather than endCall.
			Object manager = context.getSystemService("phone");
			Object iTelephony = ReflectMethodInvoke.invoke(manager, "getITelephony");

			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (incomingNumber == null) {
				incomingNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
			}

			// One-time capture per call, with the saved ringer mode and the optional silencing.
			if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
				MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber);
				MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
				MAGlobolSettings.SetRecordVibrateSetting(1);
			//=====for 来电静音
				int temp = audioManager.getRingerMode();
				MAGlobolSettings.setCurrentRingMode(temp);
				if (MAGlobolSettings.getIsRingDelay()) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}	
			}

			// Ringing starts the ring when silence mode is off and starts the ring-time count.
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 4");
				// start play ring
				if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
					MARingToneManager.getInstance(context).startRing(audioManager);

				}
				
				
				MARingToneManager.getInstance(context).startCountRingTime();
				int incall_phone_type = ((Integer) ReflectMethodInvoke.invoke(manager, "getPhoneType")).intValue();
				// phoneIdKey 1 sets CDMA and 2 sets GSM; any other value, including the default
				// -1, keeps getPhoneType's result.
				int phone_type =intent.getIntExtra("phoneIdKey", -1);
				if (phone_type == 1) {
					incall_phone_type = TelephonyManager.PHONE_TYPE_CDMA;
				}else if(phone_type == 2){
					incall_phone_type = TelephonyManager.PHONE_TYPE_GSM;
				}
				Log.d("incall_phone_type4", incall_phone_type + " ");
				
				MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber);
				MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type);
				
				// CDMA with dual-card setting 1 returns before blocking, showing the area only for
				// zone mode 0 or 1.
				if (incall_phone_type == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode()!=0 && MAGlobolSettings.getPhoneZoneMode()!=1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;	
					}
				}else if (incall_phone_type == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
					// GSM with dual-card setting 2 returns the same way.
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;
					}
				}
				
				//如果电话外显没有开启，但是双卡拦截开启了，就不需要再进行电话归属地查询了。
				if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
					// The normal area window for calls that pass the filter.
					String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
					String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
					if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
						MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
					}
					Log.d("incallareaShow5-----add", "5showadd");
				}
				
				
				// Marks the ring as the second card's and stores the number for the idle notice.
				MAGlobolSettings.SetIsPhone2Ring(1);
				MAGlobolSettings.SetGSMCurrentPhone(incomingNumber);
				// The block check; the number is cleared so that no idle notice is shown.
				if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber)) {
					MAGlobolSettings.SetGSMCurrentPhone("");
					if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {

						// endDualCall takes the resolved phone-type constant as its int argument.
						// Example: phoneIdKey 2 passes the GSM constant, which is 1.
						ReflectMethodInvoke.invoke(iTelephony, "endDualCall",
								new Class[]{int.class}, new Object[]{incall_phone_type});

						MARingToneManager.getInstance(context).stopRing(audioManager, 0);
					}else {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}

					// The latch limits the spam record to one per call.
					if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
						String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
						String name = "";
						if (list != null) {
							// Name lookup over name/number pairs.
							for (int i = 0; i < list.length; i++, i++) {
								if (incomingNumber.equalsIgnoreCase(list[i + 1])) {
									name = list[i];
									if (name.length() <= 0)
										name = context.getResources().getString(R.string.ma_unknown_number);
									break;
								}
							}
						}

						// Records the call with the resolved phone type and notifies when enabled.
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber, name, incall_phone_type);
						if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
							CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber, name);
						}

						MAGlobolSettings.SetRecordBlockPhone(1);
					}

				}
			}else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				// Idle stops the ring and removes the window before checking the card mark.
				Log.d(TAG, action + " " + "CALL_STATE_IDLE 4");
				MARingToneManager.getInstance(context).stopRing(audioManager, 0);
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				// Cleanup only for a ring marked through IsPhone2Ring.
				if (MAGlobolSettings.GetIsPhone2Ring() == 1) {
					MAGlobolSettings.SetRecordVibrateSetting(0);
					// Deletes the blocked call's log entry unless the Tmp number is empty or the
					// placeholder.
					if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhoneTmp();
						if (incomingNumber1.length() > 0 && !incomingNumber1.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
							MASMSFilter.getInstance().delCallLog(incomingNumber1, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
						}

					}
					MAGlobolSettings.SetGSMCurrentPhoneTmp("");
					MAGlobolSettings.SetRecordBlockPhone(0);
					// Shows the end-of-call notice for an unlisted, non-contact caller and then
					// clears the number.
					if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhone();
						if (incomingNumber1.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber1) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber1) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber1)) {
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra("current-ringing-call", incomingNumber1);
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone("");
						}
					}

					// Clears the card mark.
					MAGlobolSettings.SetIsPhone2Ring(0);
				}
			}
		}else if("android.intent.action.PHONE_STATE_EXT".equals(action)){
			// Extended action: uses the plain "phone" service and takes the card type from the
			// "phone_type" extra.
			Log.d(TAG, action);
			Log.e(TAG, intent.getStringExtra(TelephonyManager.EXTRA_STATE)+"   "+intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK"));

			//如果电话在接通和挂机之间打进来
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase("OFFHOOK")) {
				// With no latched ring, off-hook logs and returns; otherwise the ring stops with
				// mode 2 and the latch clears.
				if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
					Log.d(TAG, "return");
					return;
				}
				MARingToneManager.getInstance(context).stopRing(audioManager, 2);
				MAGlobolSettings.SetRecordVibrateSetting(0);
			}

			// Removes the window on IDLE before the main state branches.
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				Log.d(TAG, "remove");
			}
			// The "phone" service supplies ITelephony for endCall and the default phone type.
			Object manager = context.getSystemService("phone");
			Object iTelephony = ReflectMethodInvoke.invoke(manager, "getITelephony");

			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (incomingNumber == null) {
				incomingNumber = MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum);
			}

			// One-time capture per call, then the saved ringer mode and the optional silencing.
			if (MAGlobolSettings.GetRecordVibrateSetting() == 0) {
				MAGlobolSettings.SetGSMCurrentPhoneTmp(incomingNumber);
				MAGlobolSettings.SetGsmCurrentPhoneDate(System.currentTimeMillis());
				MAGlobolSettings.SetRecordVibrateSetting(1);
			//=====for 来电静音
				int temp = audioManager.getRingerMode();
				MAGlobolSettings.setCurrentRingMode(temp);
				if (MAGlobolSettings.getIsRingDelay()) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}	
			}

			// Ringing starts the ring when silence mode is off and starts the ring-time count.
			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				Log.d(TAG, action + " " + "EXTRA_STATE_RINGING 5");
				// start play ring
				if(MAGlobolSettings.GetBlockPhoneSilence() == 0){
					MARingToneManager.getInstance(context).startRing(audioManager);

				}
				
				
				MARingToneManager.getInstance(context).startCountRingTime();
				int incall_phone_type = ((Integer) ReflectMethodInvoke.invoke(manager, "getPhoneType")).intValue();
				// phone_type 2 sets CDMA and 1 sets GSM, the same numbers as the TelephonyManager
				// constants; other values keep getPhoneType's result.
				int phoneType =intent.getIntExtra("phone_type", -1);
				if (phoneType == 2) {
					incall_phone_type = TelephonyManager.PHONE_TYPE_CDMA;
				}else if(phoneType == 1){
					incall_phone_type = TelephonyManager.PHONE_TYPE_GSM;
				}
				Log.d("incall_phone_type5", incall_phone_type + " ");
				
				MAGlobolSettings.setCurrentRingPhoneNum(incomingNumber);
				MAGlobolSettings.setCurrentRingPhoneType(incall_phone_type);
				
				// CDMA with dual-card setting 1 returns before blocking, with the area only for
				// zone mode 0 or 1.
				if (incall_phone_type == TelephonyManager.PHONE_TYPE_CDMA) {//如果是cdma
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 1) {//双卡开启
						if (MAGlobolSettings.getPhoneZoneMode()!=0 && MAGlobolSettings.getPhoneZoneMode()!=1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;	
					}
				}else if (incall_phone_type == TelephonyManager.PHONE_TYPE_GSM){//如果是gsm
					// GSM with dual-card setting 2 returns the same way.
					if (MAGlobolSettings.getDoublePhoneFilterIncall() == 2) {//双卡开启
				
						if (MAGlobolSettings.getPhoneZoneMode() != 0 && MAGlobolSettings.getPhoneZoneMode() != 1) {
							return;
						}
						
						String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
						String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
						if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
							MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
						}
						return;
					}
				}
				
				//如果电话外显没有开启，但是双卡拦截开启了，就不需要再进行电话归属地查询了。
				if (MAGlobolSettings.getPhoneZoneMode()==0 || MAGlobolSettings.getPhoneZoneMode()==1) {
					// The normal area window for calls that pass the filter.
					String phoneDetailArea = MATelephoneZeraDBHelper.getDBHelper(MASafeGuard.getInstance()).getMobilephoneArea(incomingNumber);
					String areaShow = MASafeGuard.getInstance().getResources().getString(R.string.manumberplacesearch)+" : "+phoneDetailArea;
					if (!phoneDetailArea.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unknown_number))) {
						MATelephoneZeraFloatWin.getInstance(context).addFloatWin(areaShow);
					}
					Log.d("incallareaShow6-----add", "6showadd");
				}
				
				
				// Marks the ring through IsPhone2Ring, although this action uses the plain "phone"
				// service.
				MAGlobolSettings.SetIsPhone2Ring(1);
				MAGlobolSettings.SetGSMCurrentPhone(incomingNumber);
				// The block check; the stored number is cleared so that the idle notice skips this
				// call.
				if (MASMSFilter.getInstance().isInCallRunning() && MASMSFilter.getInstance().isBlockNumber(incomingNumber)) {
					MAGlobolSettings.SetGSMCurrentPhone("");
					if (MAGlobolSettings.GetBlockPhoneSilence() == 0) {

						// Ends the call through the "phone" service's ITelephony, or mutes the
						// ringer in silence mode.
						ReflectMethodInvoke.invoke(iTelephony, "endCall");

						MARingToneManager.getInstance(context).stopRing(audioManager, 0);
					}else {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}

					// The latch gives one spam record per call.
					if (MAGlobolSettings.GetRecordBlockPhone() == 0) {
						String[] list = MASMSFilter.getInstance().msfeGetNumbers(1);
						String name = "";
						if (list != null) {
							// Name lookup over name/number pairs.
							for (int i = 0; i < list.length; i++, i++) {
								if (incomingNumber.equalsIgnoreCase(list[i + 1])) {
									name = list[i];
									if (name.length() <= 0)
										name = context.getResources().getString(R.string.ma_unknown_number);
									break;
								}
							}
						}

						// Records the blocked call and notifies when enabled.
						MASMSDbHelper.getDBHelper(context).insertSpamIncall(incomingNumber, name, incall_phone_type);
						if (MAGlobolSettings.GetShowNotifyOnFilterPhone() == 1) {
							CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamInCall(true, incomingNumber, name);
						}

						MAGlobolSettings.SetRecordBlockPhone(1);
					}

				}
			}else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
				// Idle stops the ring with mode 0.
				Log.d(TAG, action + " " + "CALL_STATE_IDLE 5");
				MARingToneManager.getInstance(context).stopRing(audioManager, 0);
				// Here the latch is cleared before the card-mark check, so it resets even when
				// IsPhone2Ring is 0.
				MAGlobolSettings.SetRecordVibrateSetting(0);
				MATelephoneZeraFloatWin.getInstance(context).removeFloatWin();
				// The rest of the cleanup depends on the IsPhone2Ring mark.
				if (MAGlobolSettings.GetIsPhone2Ring() == 1) {
					if (MAGlobolSettings.GetRecordBlockPhone() == 1) {
						// Deletes the blocked call's log entry unless the Tmp number is empty or
						// the placeholder.
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhoneTmp();
						if (incomingNumber1.length() > 0 && !incomingNumber1.equals(MASafeGuard.getInstance().getResources().getString(R.string.ma_unkownnum))) {
							MASMSFilter.getInstance().delCallLog(incomingNumber1, 3, MAGlobolSettings.GetGsmCurrentPhoneDate());
						}

					}
					MAGlobolSettings.SetGSMCurrentPhoneTmp("");
					MAGlobolSettings.SetRecordBlockPhone(0);
					// Shows the end-of-call notice for an unlisted, non-contact caller and then
					// clears the number.
					if (MAGlobolSettings.GetNotifyIncallBlock() == 1) {
						String incomingNumber1 = MAGlobolSettings.GetGSMCurrentPhone();
						if (incomingNumber1.length() > 0 && !MASMSFilter.getInstance().isNumberInBlack(incomingNumber1) && !MASMSFilter.getInstance().isNumberInWhite(incomingNumber1) && !MASMSFilter.getInstance().isNumberInContact(incomingNumber1)) {
							intent.setClass(context, MACallEndNotify.class);
							intent.putExtra("current-ringing-call", incomingNumber1);
							if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							MAGlobolSettings.SetGSMCurrentPhone("");
						}
					}

					// Clears the mark, which ends this call's tracked state.
					MAGlobolSettings.SetIsPhone2Ring(0);
				}
			}
		}
		 
	}
}
