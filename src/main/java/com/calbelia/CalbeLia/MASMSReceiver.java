/*
 * Receives incoming SMS and WAP push broadcasts, hands each one to the app's background service,
 * and, while the filter engine runs, decodes the message and asks the spam filter whether to block
 * it. For text messages, every PDU is decoded through a bridge and the bodies are joined. A
 * blocked message is aborted, and it is optionally notified and stored once all its parts are in
 * the same broadcast. For MMS notices, only the sender is checked; a blocked notice is saved with
 * its thread id, and the first push action also reads the MMS APN and starts a download. Messages
 * from three short numbers may first be parsed for a data-usage figure kept in preferences.
 */
package com.calbelia.CalbeLia;
import com.calbelia.mamms.transaction.HttpUtils;
import calbelia.safeguard.speedup.MAGlobolSettings;
import calbelia.safeguard.antiharassment.MASMSFilter;
import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.antiharassment.CalbeLiaSMSItem;
import calbelia.safeguard.common.ReflectMethodInvoke;
import calbelia.safeguard.CalbeLiaService;
import calbelia.safeguard.antiharassment.SmsMessageBridge;
import calbelia.safeguard.antiharassment.UIDoAsyncTaskOnBackground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;
import com.calbelia.MATrafficstates.DataModify;
import com.calbelia.MATrafficstates.Matching_failure;
import com.calbelia.MATrafficstates.MySharedpreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields are reassigned at the start of every onReceive, so GprsRevise, Smspan and the
 * wake-lock helpers depend on onReceive having run first on this instance.
 */
public class MASMSReceiver extends BroadcastReceiver{

	private static final String TAG = "MASMSReceiver";
	/**
	 * Set from the broadcast context on each call. It is used by GprsRevise, the MMS thread lookup
	 * and createWakeLock.
	 */
	private Context	appContext;
	private MySharedpreference shareSettings;			//主要是做程序设置的读写
	/**
	 * Holds the bytes returned by the last background fetch in taskDoPkgUpdate. The task clears it
	 * before running and sets it from the worker thread.
	 */
	byte[] retrievePduByte=null;
	/**
	 * Assigned only inside beginMmsConnectivity; it is null before that method runs.
	 */
	ConnectivityManager mConnMgr;
	 /**
	  * Created lazily by createWakeLock and marked non-reference-counted, so one release frees it
	  * however many times it was acquired.
	  */
	 private PowerManager.WakeLock mWakeLock;					//下载彩信时使用的唤醒锁
	/**
	 * Supplies the monthly maximum that the third pattern in Smspan subtracts from.
	 */
	private DataModify dataModify;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Refreshed on every broadcast so the helper methods below always use the context and
		// preference store of the current delivery.
		appContext = context;
		shareSettings = new MySharedpreference(appContext);
		dataModify=DataModify.getInstance(context);
        Bundle extras = intent.getExtras();
        for (String k : extras.keySet()) {
            Log.i("receive SMS Extras", k + " : " + extras.get(k));
        }
		
		// With the global switch off, the broadcast is neither forwarded to the service nor
		// filtered.
		if( MAGlobolSettings.getMaSecureServiceOn() == false )
			return;
		Log.i("CalbeLia-SMS Filter Enginee -- Log: ", "MASMSReceiver onReceive--------------------------------");
		// The same intent, with its action and extras, is retargeted at CalbeLiaService, so the
		// service sees the raw broadcast. NEW_TASK is added only when it is missing.
		intent.setClass(context, CalbeLiaService.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The service starts before any filtering, so it runs even when the message is aborted
		// below.
		context.startService(intent);

		//刷新广播接收顺序
		MAPkgManager.getMAPkgManager().RefreshReceiverOrder();

		// When the engine is not running, the broadcast is only forwarded; no branch below decodes
		// or blocks anything.
		if (MASMSFilter.getInstance().isEngRunning()) {
			// Each action branch follows the same shape: pick a bridge key, decode all PDUs, run
			// GprsRevise, check for spam, abort, then notify and store if every part is present.
			// The branches differ in which extras shape the key.
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))  // 短信接收监听
			{
				String strAddr = ""; // 获得短信发件人号码
				String strContext = ""; // 获得短信内容
				int iMsgCount = 0; // 短信拆分数
				int iActMsgCount = 0; // 已接收短信拆分数
				Bundle bundle = intent.getExtras();
				// One raw byte array per segment carried in this broadcast.
				Object[] pdus = (Object[])bundle.get("pdus");
				String strPhoneType = "";
				// Kept parallel to pdus; a slot stays null when its PDU is null or the bridge
				// cannot decode it.
				SmsMessageBridge[] msgs = new SmsMessageBridge[pdus.length];
				
				// Vendor extras; an absent int extra reads as -1 and an absent string as null, so
				// a missing extra never matches the tests below.
				String strFrom = intent.getStringExtra("from"); 
				int intPhone = intent.getIntExtra("phone", -1); 
				int intDeliveredBy = intent.getIntExtra("deliveredBy", -1); 
				intent.getIntExtra("sub_id", -1); 
				int intSubscription = intent.getIntExtra("subscription", -1); 
				int intPhoneIdKey = intent.getIntExtra("phoneIdKey", -1); 
				int intMode = intent.getIntExtra("mode", -1); 
				int intPhoneType = intent.getIntExtra("phone_type", -1); 
				int intSimId = intent.getIntExtra("simId", -1); 
				String strFormat = intent.getStringExtra("format"); 
				
				// The bridge key starts from the "from" extra, and each later matching test
				// overwrites it. The order of these tests therefore decides which key is finally
				// used.
				if( strFrom == null )
					strPhoneType = "";
				else
					strPhoneType = strFrom;
				if( intPhone == 0 )
					strPhoneType = "";
				if( intDeliveredBy == 2 )
					strPhoneType = "";
				if( intSubscription == 0 )
					strPhoneType = "";
				if( intPhoneIdKey == 1 )
					strPhoneType = "";
				if( intMode == 1 )
					strPhoneType = "";
				if( intPhoneType == 2 )
					strPhoneType = "";
				if( intSimId == 0 )
					strPhoneType = "";
				if( strFormat == null || strFormat.length()==0 )
					;
				else if( strFormat.equals("") )
					strPhoneType = "";
				else if( strFormat.equals("") )
					strPhoneType = "";
				// An empty pdus array skips decoding, GprsRevise and the spam check altogether.
				if(pdus.length >= 1) {
					try {
						// After the loop, iMsgCount holds the total that the last decoded segment
						// reports, and iActMsgCount holds how many segments decoded. The sender
						// comes from the last segment that has one, and the bodies are joined in
						// array order. For example, a three-part text arriving whole gives a total
						// of 3 and 3 decoded segments.
						for (int i=0; i < pdus.length; i++) {
							if(pdus[i] == null )
								continue;
							msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
							if(msgs[i] == null )
								continue;
							iMsgCount = msgs[i].getMsgCount();
							++iActMsgCount;
							if(msgs[i].getOriginatingAddress() != null)
								strAddr = msgs[i].getOriginatingAddress();
		                
							if(msgs[i].getDisplayMessageBody() != null)
								strContext += msgs[i].getDisplayMessageBody();
						}
					} catch (Exception e) {
						strAddr = "";
					}
					
					// 未解析出发件人时，换用另一种短信格式重新解析
					if( strAddr.length() <= 0 )
					{
						// Both counters and the body are reset, so the retry does not add to the
						// parts gathered by the failed first pass.
						iActMsgCount = 0;
						iMsgCount = 0;
						strContext = "";

						if( strPhoneType.compareToIgnoreCase("") == 0 )
							strPhoneType = "";
						else
							strPhoneType = "";
						// The retry loop sits outside any try, so a decoding exception here
						// propagates out of onReceive.
						for (int i=0; i < pdus.length; i++) {
							if(pdus[i] == null )
								continue;
							msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
							if(msgs[i] == null )
								continue;
							iMsgCount = msgs[i].getMsgCount();
							++iActMsgCount;
							if(msgs[i].getOriginatingAddress() != null)
								strAddr = msgs[i].getOriginatingAddress();
		                
							if(msgs[i].getDisplayMessageBody() != null)
								strContext += msgs[i].getDisplayMessageBody();
						}
					}
					
					// The stored record's protocol, status, subject and service centre all come
					// from msgs[0], the first segment slot.
					int i = 0;

					Log.v("CalbeLia-SMS Filter Enginee -- Log: ", strAddr + " : " + strContext);

					// Runs for every decoded message before the spam check. It may abort the
					// broadcast itself for the three short numbers.
					GprsRevise(strAddr,strContext);
					
					if (MASMSFilter.getInstance().checkSpamSMS(strContext, strAddr, strPhoneType)) {   // 判断是否可以阻止该短信
						// Aborting stops lower-priority receivers only when the broadcast is
						// ordered.
						this.abortBroadcast();            // 阻止广播
						Log.v("CalbeLia-SMS Filter Enginee -- Log: ", "-------abortBroadcast-------");
						// When a long text arrives over several broadcasts, a single broadcast
						// decodes fewer parts than the total. For example, with a total of 3 and 1
						// decoded, that part is aborted but nothing is notified or stored.
						if(iMsgCount == iActMsgCount) {			//如果是拆分短信，只在所有短信被接收到后，才存数据库并通知
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strContext, 0);

							// insertSpamSMS takes a list, so a one-element list is built for each
							// blocked message.
							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							// Id, thread id and date each read the clock separately, so they can
							// differ by a millisecond.
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System.currentTimeMillis()));
							filtersms.setProtocol(String.valueOf(msgs[i].getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(msgs[i].getStatus());
							filtersms.setType(String.valueOf(msgs[i].getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(msgs[i].getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(msgs[i].getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							// Persists the blocked message; the list is cleared afterwards because
							// it is not reused.
							MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			}
			else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED"))  // 短信接收监听
			{
				// In this branch the key is never derived from extras. There is no retry and no
				// try, so a decoding exception leaves onReceive.
				String strAddr = ""; // 获得短信发件人号码
				String strContext = ""; // 获得短信内容
				String strPhoneType = ""; //接收短信的来源Sim卡类型
				int iMsgCount = 0; 
				int iActMsgCount = 0; 
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");

				SmsMessageBridge[]  msgs = new SmsMessageBridge[pdus.length];
				if(pdus.length >= 1) {
					for (int i=0; i < pdus.length; i++) {
						if(pdus[i] == null )
							continue;
						msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
						if(msgs[i] == null )
							continue;
						iMsgCount = msgs[i].getMsgCount();
						++iActMsgCount;
						if(msgs[i].getOriginatingAddress() != null)
							strAddr = msgs[i].getOriginatingAddress();
	                
						if(msgs[i].getDisplayMessageBody() != null)
							strContext += msgs[i].getDisplayMessageBody();
					}
					
					GprsRevise(strAddr,strContext);
					
					int i = 0;
					if (MASMSFilter.getInstance().checkSpamSMS(strContext, strAddr, strPhoneType)) {   // 判断是否可以阻止该短信
						this.abortBroadcast();            // 阻止广播

						if(iMsgCount == iActMsgCount) {			//如果是拆分短信，只在所有短信被接收到后，才存数据库并通知
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strContext, 0);

							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System.currentTimeMillis()));
							filtersms.setProtocol(String.valueOf(msgs[i].getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(msgs[i].getStatus());
							filtersms.setType(String.valueOf(msgs[i].getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(msgs[i].getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(msgs[i].getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			} 
			else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED2"))  // 短信接收监听
			{
				String strAddr = ""; // 获得短信发件人号码
				String strContext = ""; // 获得短信内容
				// Of all the vendor extras, only "mode" is consulted in this branch; there is no
				// retry either.
				String strPhoneType = "";	//接收短信的来源Sim卡类型
				int iMsgCount = 0; 
				int iActMsgCount = 0; 
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");
				int intMode = intent.getIntExtra("mode", -1); 
				if( intMode == 1 )
					strPhoneType = "";

				SmsMessageBridge[] msgs = new SmsMessageBridge[pdus.length];
				if(pdus.length >= 1) {
					for (int i=0; i < pdus.length; i++) {
						if(pdus[i] == null )
							continue;
						msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
						if(msgs[i] == null )
							continue;
						iMsgCount = msgs[i].getMsgCount();
						++iActMsgCount;
						if(msgs[i].getOriginatingAddress() != null)
							strAddr = msgs[i].getOriginatingAddress();
	                
						if(msgs[i].getDisplayMessageBody() != null)
							strContext += msgs[i].getDisplayMessageBody();
					}
					
					GprsRevise(strAddr,strContext);
					
					int i = 0;
					if (MASMSFilter.getInstance().checkSpamSMS(strContext, strAddr, strPhoneType)) {   // 判断是否可以阻止该短信
						this.abortBroadcast();            // 阻止广播
						if(iMsgCount == iActMsgCount) {			//如果是拆分短信，只在所有短信被接收到后，才存数据库并通知
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strContext, 0);

							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System.currentTimeMillis()));
							filtersms.setProtocol(String.valueOf(msgs[i].getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(msgs[i].getStatus());
							filtersms.setType(String.valueOf(msgs[i].getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(msgs[i].getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(msgs[i].getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			} 
			else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED_2"))  // 短信接收监听
			{
				String strAddr = ""; // 获得短信发件人号码
				String strContext = ""; // 获得短信内容
				int iMsgCount = 0; // 短信拆分数
				int iActMsgCount = 0; // 已接收短信拆分数
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");
				String strPhoneType = "";
				SmsMessageBridge[] msgs = new SmsMessageBridge[pdus.length];
				
				// This branch reads four vendor extras, with the same overwrite order as the first
				// branch, but has no retry pass.
				String strFrom = intent.getStringExtra("from"); 
				int intPhone = intent.getIntExtra("phone", -1); 
				int intDeliveredBy = intent.getIntExtra("deliveredBy", -1); 
				int intMode = intent.getIntExtra("mode", -1); 
				
				if( strFrom == null )
					strPhoneType = "";
				else
					strPhoneType = strFrom;
				if( intPhone == 0 )
					strPhoneType = "";
				if( intDeliveredBy == 2 )
					strPhoneType = "";
				if( intMode == 1 )
					strPhoneType = "";
				if(pdus.length >= 1) {
					for (int i=0; i < pdus.length; i++) {
						if(pdus[i] == null )
							continue;
						msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
						if(msgs[i] == null )
							continue;
						iMsgCount = msgs[i].getMsgCount();
						++iActMsgCount;
						if(msgs[i].getOriginatingAddress() != null)
							strAddr = msgs[i].getOriginatingAddress();
	                
						if(msgs[i].getDisplayMessageBody() != null)
							strContext += msgs[i].getDisplayMessageBody();
					}
					
					GprsRevise(strAddr,strContext);
					
					int i = 0;
					if (MASMSFilter.getInstance().checkSpamSMS(strContext, strAddr, strPhoneType)) {   // 判断是否可以阻止该短信
						this.abortBroadcast();            // 阻止广播
						if(iMsgCount == iActMsgCount) {			//如果是拆分短信，只在所有短信被接收到后，才存数据库并通知
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strContext, 0);

							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System.currentTimeMillis()));
							filtersms.setProtocol(String.valueOf(msgs[i].getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(msgs[i].getStatus());
							filtersms.setType(String.valueOf(msgs[i].getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(msgs[i].getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(msgs[i].getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			} 
			else if (intent.getAction().equals("android.provider.Telephony.CDMA_SMS_RECEIVED"))  // 短信接收监听
			{
				String strAddr = ""; // 获得短信发件人号码
				String strContext = ""; // 获得短信内容
				// Same flow as the GSM branch: a fixed key, one decoding pass and no exception
				// handling.
				String strPhoneType = ""; //接收短信的来源Sim卡类型
				int iMsgCount = 0; 
				int iActMsgCount = 0; 
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");

				SmsMessageBridge[]  msgs = new SmsMessageBridge[pdus.length];
				if(pdus.length >= 1) {
					for (int i=0; i < pdus.length; i++) {
						if(pdus[i] == null )
							continue;
						msgs[i] = SmsMessageBridge.getBridge(strPhoneType).createFromPdu((byte[])pdus[i]);
						if(msgs[i] == null )
							continue;
						iMsgCount = msgs[i].getMsgCount();
						++iActMsgCount;
						if(msgs[i].getOriginatingAddress() != null)
							strAddr = msgs[i].getOriginatingAddress();
	                
						if(msgs[i].getDisplayMessageBody() != null)
							strContext += msgs[i].getDisplayMessageBody();
					}
					
					GprsRevise(strAddr,strContext);
					
					int i = 0;
					if (MASMSFilter.getInstance().checkSpamSMS(strContext, strAddr, strPhoneType)) {   // 判断是否可以阻止该短信
						this.abortBroadcast();            // 阻止广播
						if(iMsgCount == iActMsgCount) {			//如果是拆分短信，只在所有短信被接收到后，才存数据库并通知
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, strContext, 0);

							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System.currentTimeMillis()));
							filtersms.setProtocol(String.valueOf(msgs[i].getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(msgs[i].getStatus());
							filtersms.setType(String.valueOf(msgs[i].getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(msgs[i].getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(msgs[i].getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							MASMSDbHelper.getDBHelper(context).insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			}
			else if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED"))
			{
				String strAddr = ""; // 获得彩信发件人号码
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[])bundle.get("pdus");
				String strPhoneType = "";
				
				String strFrom = intent.getStringExtra("from"); 
				int intPhone = intent.getIntExtra("phone", -1); 
				int intDeliveredBy = intent.getIntExtra("deliveredBy", -1); 
				intent.getIntExtra("sub_id", -1); 
				int intSubscription = intent.getIntExtra("subscription", -1); 
				int intPhoneIdKey = intent.getIntExtra("phoneIdKey", -1); 
				int intMode = intent.getIntExtra("mode", -1); 
				int intPhoneType = intent.getIntExtra("phone_type", -1); 
				int intSimId = intent.getIntExtra("simId", -1); 
				
				if( strFrom == null )
					strPhoneType = "";
				else
					strPhoneType = strFrom;
				if( intPhone == 0 )
					strPhoneType = "";
				if( intDeliveredBy == 2 )
					strPhoneType = "";
				if( intSubscription == 0 )
					strPhoneType = "";
				if( intPhoneIdKey == 1 )
					strPhoneType = "";
				if( intMode == 1 )
					strPhoneType = "";
				if( intPhoneType == 2 )
					strPhoneType = "";
				if( intSimId == 0 )
					strPhoneType = "";
				
				// The raw WAP push payload; the PDU is parsed from this extra, not from "pdus".
				byte[]  pushData = (byte[])intent.getByteArrayExtra("data");
				
				GenericPdu pdu = (new PduParser(pushData, true)).parse();
				
				{
					GenericPdu gen = pdu;
					// a payload the parser can't read gives no pdu, and a notice without a sender has no From
					int type = pdu == null ? 0 : (Integer)ReflectMethodInvoke.invoke(gen, "getMessageType");
					// Only pdus of type 130 that carry a From header continue. An unparseable
					// payload maps to 0, so it never matches.
					if(type == 130 && pdu.getFrom() != null)
					{				
						//MMS	    	
				    	String path = pdu.getFrom().getString();
						
						Log.d(TAG, "" + path);
						
						// The header accessors are called by reflection on the generic pdu. Byte
						// values become strings with the platform default charset, and the content
						// location becomes the download address passed on below.
						byte[] b = (byte[]) ReflectMethodInvoke.invoke(gen, "getContentLocation");
						String path1 = new String(b);
						Log.d(TAG, "" + path1);
						
						long exp = (Long) ReflectMethodInvoke.invoke(gen, "getExpiry");
						Log.d(TAG, "" + exp);
						
						byte[] cls = (byte[]) ReflectMethodInvoke.invoke(gen, "getMessageClass");
						Log.d(TAG, "" + new String(cls));
						
						long msgSize = (Long) ReflectMethodInvoke.invoke(gen,"getMessageSize");
						Log.d(TAG, "" + msgSize);
						
						byte[] trId = (byte[]) ReflectMethodInvoke.invoke(gen, "getTransactionId");
						Log.d(TAG, "" + new String(trId));
						
						// Only the sender is judged for MMS, since no body text is available in a
						// notice.
						if( MASMSFilter.getInstance().checkSpamSMS("", path, strPhoneType) == true ) {
							this.abortBroadcast(); 
							// Type 1 tells the notification manager that this is an MMS
							// interception, with the localized intercept text as the body.
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, context.getResources().getString(R.string.ma_intercept_mms), 1);

							List<CalbeLiaMMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaMMSItem>();
							CalbeLiaMMSItem filtersms = new CalbeLiaMMSItem();
							filtersms.setFrom(path);
							long thread_id =-1;
							
							// The thread id is looked up through the mms-sms provider by sender.
							// The loop keeps the last row, and the id stays -1 when there are no
							// rows.
							Uri uriSms = Uri.parse("content://mms-sms/threadID?recipient="+path);
						    Cursor c = appContext.getContentResolver().query(uriSms, null, null, null, null);
						    while(c.moveToNext()) {
				               thread_id = c.getInt((c.getColumnIndex("")));
						    }
							filtersms.setThread_id(thread_id);
							filtersms.setDate(System.currentTimeMillis());
							filtersms.setMsg_box(1);
							filtersms.setRead(0);
							filtersms.setCt_l(path1);
							filtersms.setExp(exp);
							filtersms.setM_cls(new String(cls));
							filtersms.setM_type(type);
							filtersms.setV(16);
							filtersms.setM_size(msgSize);
							filtersms.setTr_id(new String(trId));
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							// The returned row ids are handed to doDownLoadMMS, which links the
							// download to the stored notice.
							List<Long> msgIds = MASMSDbHelper.getDBHelper(context).insertSpamMMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
							
							String mServiceCenter="";
							String mProxyAddress="";
							int mProxyPort=-1;
							Uri uri = Uri.parse("content://telephony/carriers");
					        
					        // Reads the APN rows marked current through the application-wide
					        // resolver.
					        Cursor query = MASafeGuard.getInstance().getContentResolver().query(uri, null,"current=?", new String[] {"1"}, null);
					        
					        // Returning here happens after the notice is aborted and stored, so
					        // the notice is kept but nothing is downloaded.
					        if (query == null) {
					            Log.e("jjjjjjj", "Apn is not found in Database!");
					            return;
					        }
						    // The scan stops at the first row that yields a non-empty service
						    // centre. Only rows whose type passes isValidApnType for mms change
						    // the values.
						    while (query.moveToNext()&&TextUtils.isEmpty(mServiceCenter)) {
						        String strtype = query.getString(query.getColumnIndex("type"));
						        if (isValidApnType(strtype, "mms")) {
						        	mServiceCenter = query.getString(query.getColumnIndex(""));
						        	mProxyAddress=query.getString(query.getColumnIndex("mmsproxy"));
						            // The port is read only when a proxy is set; otherwise
						            // mProxyPort stays -1.
						            if (mProxyAddress!=null && mProxyAddress.length()!=0) {
						                String portString = query.getString(query.getColumnIndex("mmsport"));
						                try {
						                	mProxyPort = Integer.parseInt(portString);
						                } catch (NumberFormatException e) {
						                	// an empty port leaves -1, and the transport then uses port 80
						                }
						            }
						        }
						        
						        Log.d("mms", strtype + " "+mServiceCenter + " "+ mProxyAddress+" "+mProxyPort);
						    }
						    // The APN cursor is closed before the download starts; mServiceCenter
						    // is used only to end the scan and for logging.
						    query.close();
						    MATransactionMMS maTransactionMMS = MATransactionMMS.getTransactionMMS(context);
						    // Starts the fetch with the content location, the proxy and the port
						    // found above. A missing proxy passes null or empty with -1.
						    maTransactionMMS.doDownLoadMMS(path1, mProxyAddress, mProxyPort, msgIds);    
						}
					}
					
				}
			}
			else if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED"))
			{
				String strAddr = "";
				String strPhoneType = "";
				byte[]  pushData = (byte[])intent.getByteArrayExtra("data");
				
				// Same as the first push branch except that no extras shape the key, no APN is
				// read and no download starts.
				GenericPdu pdu = (new PduParser(pushData, true)).parse();
				
					GenericPdu gen = pdu;
					// a payload the parser can't read gives no pdu, and a notice without a sender has no From
					int type = pdu == null ? 0 : (Integer)ReflectMethodInvoke.invoke(gen, "getMessageType");
					if(type == 130 && pdu.getFrom() != null)
					{				
						//MMS	    	
				    	String path = pdu.getFrom().getString();
						
						Log.d(TAG, "" + path);
						
						byte[] b = (byte[]) ReflectMethodInvoke.invoke(gen, "getContentLocation");
						String path1 = new String(b);
						Log.d(TAG, "" + path1);
						
						long exp = (Long) ReflectMethodInvoke.invoke(gen, "getExpiry");
						Log.d(TAG, "" + exp);
						
						byte[] cls = (byte[]) ReflectMethodInvoke.invoke(gen, "getMessageClass");
						Log.d(TAG, "" + new String(cls));
						
						long msgSize = (Long) ReflectMethodInvoke.invoke(gen,"getMessageSize");
						Log.d(TAG, "" + msgSize);
						
						byte[] trId = (byte[]) ReflectMethodInvoke.invoke(gen, "getTransactionId");
						Log.d(TAG, "" + new String(trId));
						
						if( MASMSFilter.getInstance().checkSpamSMS("", path, strPhoneType) == true ) {
							this.abortBroadcast(); 
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, context.getResources().getString(R.string.ma_intercept_mms), 1);

							List<CalbeLiaMMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaMMSItem>();
							CalbeLiaMMSItem filtersms = new CalbeLiaMMSItem();
							filtersms.setFrom(path);
							long thread_id =-1;
							
							Uri uriSms = Uri.parse("content://mms-sms/threadID?recipient="+path);
						    Cursor c = appContext.getContentResolver().query(uriSms, null, null, null, null);
						    while(c.moveToNext()) {
				               thread_id = c.getInt((c.getColumnIndex("")));
						    }
							filtersms.setThread_id(thread_id);
							filtersms.setDate(System.currentTimeMillis());
							filtersms.setMsg_box(1);
							filtersms.setRead(0);
							filtersms.setCt_l(path1);
							filtersms.setExp(exp);
							filtersms.setM_cls(new String(cls));
							filtersms.setM_type(type);
							filtersms.setV(16);
							filtersms.setM_size(msgSize);
							filtersms.setTr_id(new String(trId));
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							// Unlike the first push branch, the inserted row ids are not kept,
							// because no download follows.
							MASMSDbHelper.getDBHelper(context).insertSpamMMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}

			}
			else if(intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED_2"))
			{
				String strAddr = "";
				String strPhoneType = "";
				byte[]  pushData = (byte[])intent.getByteArrayExtra("data");
				
				// Identical in effect to the GSM push branch: the notice is aborted and stored,
				// but never downloaded.
				GenericPdu pdu = (new PduParser(pushData, true)).parse();
				
				{
					GenericPdu gen = pdu;
					// a payload the parser can't read gives no pdu, and a notice without a sender has no From
					int type = pdu == null ? 0 : (Integer)ReflectMethodInvoke.invoke(gen, "getMessageType");
					if(type == 130 && pdu.getFrom() != null)
					{				
						//MMS	    	
				    	String path = pdu.getFrom().getString();
						
						Log.d(TAG, "" + path);
						
						byte[] b = (byte[]) ReflectMethodInvoke.invoke(gen, "getContentLocation");
						String path1 = new String(b);
						Log.d(TAG, "" + path1);
						
						long exp = (Long) ReflectMethodInvoke.invoke(gen, "getExpiry");
						Log.d(TAG, "" + exp);
						
						byte[] cls = (byte[]) ReflectMethodInvoke.invoke(gen, "getMessageClass");
						Log.d(TAG, "" + new String(cls));
						
						long msgSize = (Long) ReflectMethodInvoke.invoke(gen,"getMessageSize");
						Log.d(TAG, "" + msgSize);
						
						byte[] trId = (byte[]) ReflectMethodInvoke.invoke(gen, "getTransactionId");
						Log.d(TAG, "" + new String(trId));
						
						if( MASMSFilter.getInstance().checkSpamSMS("", path, strPhoneType) == true ) {
							this.abortBroadcast(); 
							if(MAGlobolSettings.GetShowNotifyOnFilterSms() == 1)
								CalbeLiaNotification.getNotificationMng(context).notifyExistsSpamSMS(true, strAddr, context.getResources().getString(R.string.ma_intercept_mms), 1);

							List<CalbeLiaMMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaMMSItem>();
							CalbeLiaMMSItem filtersms = new CalbeLiaMMSItem();
							filtersms.setFrom(path);
							long thread_id =-1;
							
							Uri uriSms = Uri.parse("content://mms-sms/threadID?recipient="+path);
						    Cursor c = appContext.getContentResolver().query(uriSms, null, null, null, null);
						    while(c.moveToNext()) {
				               thread_id = c.getInt((c.getColumnIndex("")));
						    }
							filtersms.setThread_id(thread_id);
							filtersms.setDate(System.currentTimeMillis());
							filtersms.setMsg_box(1);
							filtersms.setRead(0);
							filtersms.setCt_l(path1);
							filtersms.setExp(exp);
							filtersms.setM_cls(new String(cls));
							filtersms.setM_type(type);
							filtersms.setV(16);
							filtersms.setM_size(msgSize);
							filtersms.setTr_id(new String(trId));
							filtersms.setPhoneType(strPhoneType);
							filteredSMSEntitys.add(filtersms);
							MASMSDbHelper.getDBHelper(context).insertSpamMMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
					
				}
			}
		}
	}




	/**
	 * Parses only texts from the three short numbers, and only while the preference flag is set.
	 * The flag is cleared after one parse, so later texts from those numbers pass untouched until
	 * something sets it again.
	 */
	public void GprsRevise( String sender, final String content ) {
		if((sender.equals("10001")||sender.equals("10010")||sender.equals("10086")) && shareSettings.getBsms()) {
			Smspan(content, appContext);
			shareSettings.setBsms(false);
		}
	}
	
	
	
	/**
	 * Tries three patterns in order, and the first that matches wins. Each branch aborts the
	 * broadcast, posts notification id 1 and stores a figure with setYYLL. When none match, a
	 * tappable failure notice is posted instead.
	 */
	public void Smspan(String smsContent, Context context) {
	    String YLfh ="";
	    String YDfh ="";

		// The third pattern ends with a decimal number followed by MB.
		String YDYL ="\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a3\ufffd\ufffd[0-9\\.]+MB";

		Pattern p1 = Pattern.compile(YLfh);
		Pattern p2 = Pattern.compile(YDfh);
		Pattern p3= Pattern.compile(YDYL);

		Matcher m1 = p1.matcher(smsContent);
		Matcher m2 = p2.matcher(smsContent);
		Matcher m3 = p3.matcher(smsContent);
		
		// The match is trimmed by three leading and two trailing characters to leave the number. A
		// 10-character match with 512.5 in the middle gives 512.5 × 1024 × 1024 = 537395200.0,
		// which String.valueOf writes as 5.373952E8. If the trimmed text is not numeric,
		// Double.valueOf throws out of onReceive.
		if(m1.find()) {
			abortBroadcast();	// 阻止广播
	        String s = m1.group();
	        YLfh = s.substring(3, s.length()-2);

	        String path = "" + YLfh + "";
	        double llfh = Double.valueOf(YLfh) * 1024 * 1024;
	        
	        
	        final String fllfh = String.valueOf(llfh);
		    
	        Notification notification = new Notification(R.drawable.mobi, path , 0); 
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        PendingIntent messagePendingIntent = null;
	        notification.setLatestEventInfo(context, path, "",messagePendingIntent); 
	        
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // All three match branches reuse id 1, so a new notice replaces the previous one.
	        manager.notify(1, notification); 
	        
			shareSettings.setYYLL(fllfh);
		    
		    // cancelAll removes this notification and every other one the app has posted, right
		    // after the figure is stored.
		    manager.cancelAll();
	        }
	    else if(m2.find()) {
	    	abortBroadcast();	// 阻止广播
	        String s1 = m2.group();
	        // The same trim as the first branch, but here the value is read as KB.
	        String s2 = s1.substring(3, s1.length()-2);
	        double llfh = Double.valueOf(s2);

	        // KB 换算为 MB，保留两位小数
	        final int bl = 100;
	        // Truncates rather than rounds to two decimals. 1536 KB gives 1.5 × 100 = 150, then
	        // 1.5; 1000 KB gives 97.65, cut to 97, then 0.97.
	        int dwtfch = (int)((llfh/1024)*bl);
	        double dfh = dwtfch;  
	        dfh = dfh/bl;  
	        YDfh = dfh+"";

	        String path = "" + YDfh + "";

		    
	        Notification notification = new Notification(R.drawable.mobi, path , 0); 
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        PendingIntent messagePendingIntent = null;
	        notification.setLatestEventInfo(context, path, "",messagePendingIntent); 
	        
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        manager.notify(1, notification); 
	        
			// Stored as a plain MB string, whereas the first and third branches store a figure
			// multiplied by 1024 × 1024.
			shareSettings.setYYLL(YDfh);
		    
		    manager.cancelAll();
		}
	    else if(m3.find()) {
	    	abortBroadcast();	// 阻止广播
	        String s3 = m3.group();
	        // Six leading characters are dropped here, plus the trailing MB.
	        String s4 = s3.substring(6, s3.length()-2);
	        YDfh = s4;		    
		    String path = "" + YDfh + "";
	        
	        double fch = Double.valueOf(YDfh);
	        // The remainder is the monthly maximum minus the parsed figure, scaled by 1024 × 1024.
	        // A maximum of 100 and a figure of 30.5 give 69.5, then 72876032.0, stored as
	        // 7.2876032E7.
	        double result = dataModify.getMaxMobileFlowonThisMonth() - fch;
	        double lastresult = result*1024*1024;
	        final String fresult = String.valueOf(lastresult);

	        Notification notification = new Notification(R.drawable.mobi, path , 0); 
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        PendingIntent messagePendingIntent = null;
	        notification.setLatestEventInfo(context, path, "",messagePendingIntent); 
	        
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        manager.notify(1, notification); 
	        
			shareSettings.setYYLL(fresult);
		    
		    manager.cancelAll();
		    }
	    else {
	    	// On no match, the broadcast is still aborted and a notice is posted that opens
	    	// Matching_failure with the raw body under "smscontent". This notice is not cancelled.
	    	abortBroadcast();	// 阻止广播
	    	Notification notification = new Notification(R.drawable.mobi,"" , 0); 
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	Intent messageIntent = new Intent(context, Matching_failure.class); 
	    	Bundle bundle = new Bundle();
	    	bundle.putString("smscontent", smsContent);
	        messageIntent.putExtras(bundle);  
	        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	    	// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing pending
	    	// intent, so a tap shows the latest unmatched body.
	    	PendingIntent messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(context, "", "", messagePendingIntent); 
	        
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        manager.notify(1, notification); 
	        }
	}


	/**
	 * The argument order must match the casts in doTask: Context, String, Integer, Boolean,
	 * String, Integer. A wrong type fails with ClassCastException on the worker thread.
	 */
	public void doMMSDownload(Object[] args) {
    	taskDoPkgUpdate mTaskDoPkgUpdate = new taskDoPkgUpdate();
		mTaskDoPkgUpdate.execute(args);
	}

	
	/**
	 * Synchronized so that concurrent callers create at most one lock. A partial lock keeps only
	 * the CPU awake.
	 */
	private synchronized void createWakeLock() {
	     
            if (mWakeLock == null) {               // 创建实例对象
                 PowerManager pm = (PowerManager)appContext
                          .getSystemService(Context.POWER_SERVICE);     // 获取系统服务
                 mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  //仅保持CPU运行
                              "MMS Connectivity");                       //设置锁的名称
                 mWakeLock.setReferenceCounted(false);
           }
       }
      
	/**
	 * Requires createWakeLock to have run first, because mWakeLock is otherwise null.
	 */
	private void acquireWakeLock() {                //请求唤醒锁
            mWakeLock.acquire();
      }
      
	/**
	 * Does nothing when the lock was never created or is not currently held.
	 */
	private void releaseWakeLock() {                // 释放唤醒锁
            if (mWakeLock != null && mWakeLock.isHeld()) {                  // 如果当前持有mWakeLock
                 mWakeLock.release();                                    // 释放锁定
            }
       }
	
	
	/**
	 * Asks the connectivity service for the enableMMS feature on the mobile network. The results 0
	 * and 1 are returned to the caller, and any other value becomes an IOException.
	 */
	protected int beginMmsConnectivity() throws IOException {
	    // Make sure the wake lock used during the download exists.
	    createWakeLock();

	    mConnMgr = (ConnectivityManager)
	    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	     
	    int result = mConnMgr.startUsingNetworkFeature(
	            ConnectivityManager.TYPE_MOBILE, "enableMMS");
	    
	    Log.v(TAG, "beginMmsConnectivity: result=" + result);

	    switch (result) {
	        case 0:
	        case 1:
	            return result;
	    }

	    throw new IOException("Cannot establish MMS connectivity");
	}
	
    /**
     * A null or empty type list matches everything. Otherwise the list is split on commas and each
     * entry is compared exactly, so "default,mms" matches mms but "default, mms" does not, because
     * of the leading space.
     */
    private static boolean isValidApnType(String types, String requestType) {
        // If APN type is unspecified, assume APN_TYPE_ALL.
        if ((types == null) || (types.length() == 0)) {
            return true;
        }

        for (String t : types.split(",")) {
            if (t.equals(requestType) || t.equals("*")) {
                return true;
            }
        }

        return false;
    }
	
	/**
	 * Fetches a PDU over HTTP on a background thread. Its before and after hooks clear the shared
	 * buffer and release the wake lock.
	 */
	private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {
		@Override
		public Object doTask(Object... args) {
			try {
				// Passes the context, the -1 literal, the URL string, a null argument, the port,
				// the proxy flag, the proxy host and the final integer to HttpUtils in that order.
				retrievePduByte = HttpUtils.httpConnection((Context) args[0], -1, (String)args[1], null,(Integer)args[2], (Boolean) args[3],(String)args[4], (Integer)args[5]);
			} catch (IOException e) {
				e.printStackTrace();
				retrievePduByte = null;
			}
			// The result is null after an IOException; the caller gets the same bytes that are
			// kept in retrievePduByte.
			return retrievePduByte;
		}
		@Override
		public void doProgressUpdate(Object... values) {
		}
		@Override
		public void doBeforeCanceled() {			
		}
		@Override
		public void doAfterTask(Object result) {
			// Runs after both a successful and a failed fetch, so the lock is freed either way.
			releaseWakeLock();
		}
		@Override
		public void doBeforeTask() {
			// Cleared before each run, so the previous run's bytes are not visible while this one
			// is in flight.
			retrievePduByte=null;
		}
	}

}
