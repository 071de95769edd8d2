/*
 * Screens incoming SMS and MMS broadcasts for spam and, for three fixed sender numbers, parses
 * data-usage figures out of the text. onReceive acts only while MASMSFilter reports its engine
 * running. It matches the action against the SMS or WAP-push lists, derives a network label with
 * getPhoneType, and asks MASMSFilter.checkSpamSMS whether to block. A blocked message has its
 * broadcast aborted, shows a notification and is saved through AntiharassmentDbHelper as a
 * CalbeLiaSMSItem. Every SMS also passes through GprsRevise, which hands qualifying texts to
 * Smspan; both read the context and preference objects that onReceive sets first.
 */
package calbelia.safeguard.antiharassment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calbelia.CalbeLia.R;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.safeguard.MASafeGuard;
import calbelia.safeguard.common.MSNotification;
import calbelia.safeguard.common.ReflectMethodInvoke;
import calbelia.safeguard.trafficstates.MS_TR_DateModify;
import calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;
import calbelia.safeguard.trafficstates.MS_TR_Phoneutil;
import calbelia.safeguard.trafficstates.MS_TR_Settings2;

public class SMSReceiver extends BroadcastReceiver {

	/**
	 * Set on each onReceive call and read by GprsRevise and Smspan, so those methods rely on
	 * onReceive having run first in the same broadcast.
	 */
	private Context context;
	/**
	 * Both helpers are fetched anew at the start of every onReceive; Smspan writes the used bytes
	 * through tramyshare and the monthly limit through datamodify.
	 */
	private MS_TR_MySharedpreference tramyshare;
	private MS_TR_DateModify datamodify ;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		tramyshare = new MS_TR_MySharedpreference(context);
		datamodify = MS_TR_DateModify.getInstance();
		// When the filter engine is not running, the broadcast passes through untouched: no
		// parsing, no usage update and no abort.
		if (MASMSFilter.getInstance().isEngRunning()) {
			String action = intent.getAction();
			Log.e("masec-", action + "");
			if (checkAction(action)) {
				String strAddr = "";
				String strContext = "";
				int iMsgCount = 0;
				int iActMsgCount = 0;
				Bundle bundle = intent.getExtras();

				// Computed before parsing because the label selects which SmsMessageBridge decodes
				// the PDUs, and it is stored with the record.
				String strPhoneName = getPhoneType(action, intent);

				// The pdus extra holds one byte array per message part.
				Object[] messages = (Object[]) bundle.get("pdus");
				Log.e("masec-", messages.length + "");
				SmsMessageBridge[] smsMessage = new SmsMessageBridge[messages.length];
				if (messages.length >= 1) {
					if (strAddr.length() <= 0) {
						iActMsgCount = 0;
						iMsgCount = 0;
						strAddr = "";
						strContext = "";
						// Parts are joined in array order into one body, and null entries and
						// parts the bridge cannot decode are skipped. The address of the last
						// decoded part that has one wins. Example: parts "Hel" and "lo" give
						// strContext "Hello" and iActMsgCount 2.
						for (int n = 0; n < messages.length; n++) {
							if (messages[n] == null) {
								continue;
							}

							smsMessage[n] = SmsMessageBridge.getBridge(
									strPhoneName).createFromPdu(
									(byte[]) messages[n]);
							if (smsMessage[n] != null) {
								// Overwritten on each decoded part, so it ends as the count
								// reported by the last one.
								iMsgCount = smsMessage[n].getMsgCount();
								iActMsgCount++;

								if (smsMessage[n].getOriginatingAddress() != null) {
									strAddr = smsMessage[n]
											.getOriginatingAddress();
								}
								if (smsMessage[n].getDisplayMessageBody() != null) {
									strContext += smsMessage[n]
											.getDisplayMessageBody();
								}

							}
						}
					}

					// The per-part fields below read smsMessage[n] with n fixed at 0, so they
					// describe the first part, while the body uses the joined text of all parts.
					int n = 0;
					 //在这里进行流量监控短信的过滤
			        GprsRevise(strAddr, strContext);
					if (MASMSFilter.getInstance().checkSpamSMS(strContext,
							strAddr, strPhoneName)) {
						// Aborting stops the ordered broadcast from reaching lower-priority
						// receivers; it happens on every spam hit, even when the record below is
						// not stored.
						abortBroadcast();
						// The record is saved only when the last part's message count equals the
						// number of parts decoded here. For a three-part message delivered as
						// three decodable PDUs, 3 == 3 and it is stored.
						if (iMsgCount == iActMsgCount) {

							MSNotification.getInstance().showMSNotification(
									AntiharassmentPreferences
											.getIsShowMSNotification(), 1);

							List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
							CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
							// Id and thread id both come from the clock, read in separate calls,
							// so they can differ by a millisecond.
							filtersms.setId(System.currentTimeMillis());
							filtersms.setThreadID(System.currentTimeMillis());
							filtersms.setFrom(strAddr);
							filtersms.setPerson("");
							filtersms.setDate(String.valueOf(System
									.currentTimeMillis()));
							filtersms.setProtocol(String
									.valueOf(smsMessage[n]
											.getProtocolIdentifier()));
							filtersms.setRead(0);
							filtersms.setStatus(smsMessage[n].getStatus());
							filtersms.setType(String.valueOf(smsMessage[n]
									.getStatusOnSim()));
							filtersms.setReplyPathPresent("");
							filtersms.setSubject(smsMessage[n]
									.getPseudoSubject());
							filtersms.setBody(strContext);
							filtersms.setServiceCenter(smsMessage[n]
									.getServiceCenterAddress());
							filtersms.setPhoneType(strPhoneName);
							filteredSMSEntitys.add(filtersms);
							// insertSpamSMS takes a list, so the single item is wrapped in one.
							AntiharassmentDbHelper.getInstance()
									.insertSpamSMS(filteredSMSEntitys);
							filteredSMSEntitys.clear();
						}
					}
				}
			} else if (checkActionMMS(action)) {
				String strPhoneName = getPhoneType(action, intent);
				// The WAP push payload arrives in the data extra and is parsed as a PDU. The
				// getters below are called by name through ReflectMethodInvoke, and their results
				// are cast to the expected types.
				byte[] pduByte = intent.getByteArrayExtra("data");
				GenericPdu pdu = new PduParser(pduByte, true).parse();
				GenericPdu notificationInd = pdu;
				int messageType = (Integer) ReflectMethodInvoke.invoke(
						notificationInd, "getMessageType");
				// MMS notification indication
				if (messageType == 130) {
					String from = pdu.getFrom().getString();
					byte[] address = (byte[]) ReflectMethodInvoke.invoke(
							notificationInd, "getContentLocation");
					String sAddress = new String(address);
					long lTime = ((Long) ReflectMethodInvoke.invoke(
							notificationInd, "getExpiry")).longValue();
					byte[] pMessageClass = (byte[]) ReflectMethodInvoke.invoke(
							notificationInd, "getMessageClass");
					long lMessagesize = ((Long) ReflectMethodInvoke.invoke(
							notificationInd, "getMessageSize")).longValue();
					byte[] transactionId = (byte[]) ReflectMethodInvoke
							.invoke(notificationInd, "getTransactionId");
					// MMS screening uses only the sender, passing an empty body.
					if (MASMSFilter.getInstance().checkSpamSMS("", from,
							strPhoneName)) {
						abortBroadcast();

						MSNotification.getInstance().showMSNotification(
								AntiharassmentPreferences
										.getIsShowMSNotification(), 1);

						Uri localUri3 = Uri
								.parse("content://mms-sms/threadID?recipient="
										+ from);
						Cursor localCursor3 = context.getContentResolver()
								.query(localUri3, null, null, null, null);
						// threadId ends as the _id of the last row returned, or stays 0 when the
						// cursor has no rows.
						long threadId = 0L;
						while (localCursor3.moveToNext()) {
							threadId = localCursor3.getInt(localCursor3
									.getColumnIndex("_id"));
						}

						List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
						CalbeLiaSMSItem filtersms = new CalbeLiaSMSItem();
						filtersms.setId(System.currentTimeMillis());
						filtersms.setThreadID(System.currentTimeMillis());
						filtersms.setFrom(from);
						filtersms.setPerson("");
						filtersms.setDate(String.valueOf(System
								.currentTimeMillis()));
						// Blocked MMS records use the fixed value 124 for protocol and type,
						// status 0 and the sender as subject. The body is a resource string, since
						// no message text is fetched.
						filtersms.setProtocol(String.valueOf(124));
						filtersms.setRead(0);
						filtersms.setStatus(0);
						filtersms.setType(String.valueOf(124));
						filtersms.setReplyPathPresent("");
						filtersms.setSubject(from);
						filtersms.setBody(MASafeGuard
								.getInstance()
								.getResources()
								.getString(
										R.string.antiharassment_mms_block_context));
						filtersms.setServiceCenter("");
						filtersms.setPhoneType(strPhoneName);
						filteredSMSEntitys.add(filtersms);
						AntiharassmentDbHelper.getInstance().insertSpamSMS(
								filteredSMSEntitys);
						filteredSMSEntitys.clear();
					}

				}
			}
		}
	}

	/**
	 * Case-insensitive match of the action against every SMS broadcast name this receiver handles;
	 * onReceive tests it before checkActionMMS.
	 */
	private boolean checkAction(String action) {
		return action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.CDMA_SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.telephony.SMS_CB_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.SMS_ON_ICC_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.DUAL_SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.DUAL_SMS_RECEIVED_2")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.SMS_RECEIVED_2")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.DUAL_SMS_ON_ICC_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.intent.action.DUAL_DATA_SMS_RECEIVED")
				|| action
						.equalsIgnoreCase("android.intent.action.DATA_SMS_RECEIVED");
	}

	/**
	 * Same case-insensitive test for the WAP push actions that lead to the MMS branch.
	 */
	private boolean checkActionMMS(String action) {
		return action
				.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED_2")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")
				|| action
						.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_CDMA_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.DUAL_WAP_PUSH_RECEIVED")
				|| action
						.equalsIgnoreCase("yulong.provider.Telephony.DUAL_WAP_PUSH_RECEIVED_2");
	}

	/**
	 * Returns "GSM" or "CDMA", or, in the extra-driven branches, the raw from extra when no later
	 * rule replaces it. In the last branch the checks run in order and each match overwrites the
	 * result, so the format extra has the final say. For example, phone 0 first gives CDMA, but
	 * format 3gpp then gives GSM.
	 */
	private String getPhoneType(String action, Intent intent) {
		String strPhoneName = "";
		if (action
				.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED"))
			strPhoneName = "GSM";
		else if (action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")) {
			strPhoneName = "GSM";
			int strPhoneMode = intent.getIntExtra("mode", -1);
			if (strPhoneMode == 1)
				strPhoneName = "CDMA";
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")) {
			// from defaults to GSM when absent, and any of three int extras can then switch it to
			// CDMA.
			strPhoneName = intent.getStringExtra("from");
			int strPhoneTypeSamsung = intent.getIntExtra("phone", -1);
			int strPhoneTypeMoto = intent.getIntExtra("deliveredBy", -1);
			int strPhoneModeZTE = intent.getIntExtra("mode", -1);
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (strPhoneTypeSamsung == 0)
				strPhoneName = "CDMA";
			if (strPhoneTypeMoto == 2) {
				strPhoneName = "CDMA";
			}
			if (strPhoneModeZTE == 1)
				strPhoneName = "CDMA";
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.CDMA_SMS_RECEIVED")) {
			strPhoneName = "CDMA";
		} else {
			// Fallback for all other actions, including plain SMS_RECEIVED and the WAP push ones.
			// Each int extra defaults to -1, so an absent extra never triggers a CDMA override.
			strPhoneName = intent.getStringExtra("from");
			int strPhoneTypeSamsung = intent.getIntExtra("phone", -1);
			int strPhoneTypeMoto = intent.getIntExtra("deliveredBy", -1);
			int strPhoneIdHuaWei = intent.getIntExtra("sub_id", -1);
			int strPhoneTypeHW = intent.getIntExtra("subscription", -1);
			int strPhoneIdCoolPad = intent.getIntExtra("phoneIdKey", -1);
			int strPhoneModeZTE = intent.getIntExtra("mode", -1);
			int strPhoneModeHTC = intent.getIntExtra("phone_type", -1);
			int strPhoneModeSamsungi9500 = intent.getIntExtra("simSlot", -1);
			int strPhoneModeLenovo = intent.getIntExtra("simId", -1);
			String sumsungNote2 = intent.getStringExtra("format");
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (strPhoneTypeSamsung == 0)
				strPhoneName = "CDMA";

			if (strPhoneTypeMoto == 2) {
				strPhoneName = "CDMA";
			}

			if (strPhoneTypeHW == 0) {
				strPhoneName = "CDMA";
			}

			if (strPhoneIdCoolPad == 1) {
				strPhoneName = "CDMA";
			}

			if (strPhoneModeZTE == 1) {
				strPhoneName = "CDMA";
			}

			if (strPhoneModeHTC == 2) {
				strPhoneName = "CDMA";
			}

			if (strPhoneModeLenovo == 0) {
				strPhoneName = "CDMA";
			}

			if (strPhoneModeSamsungi9500 == 0) {
				strPhoneName = "CDMA";
			}

			// A non-empty format forces a two-valued result: 3gpp2 gives CDMA and 3gpp gives GSM.
			// Any other value turns anything but GSM into CDMA, so a from of "x" with format "y"
			// yields CDMA.
			if (sumsungNote2 != null && sumsungNote2.length() != 0) {
				if (sumsungNote2.equals("3gpp2"))
					strPhoneName = "CDMA";
				else if (sumsungNote2.equals("3gpp")) {
					strPhoneName = "GSM";
				}
				if (strPhoneName.compareToIgnoreCase("GSM") != 0) {
					strPhoneName = "CDMA";
				} else {
					strPhoneName = "GSM";
				}

			}
		}

		return strPhoneName;
	}
	
	/**
	 * Refreshed each time Smspan runs; together with the matched pattern it selects which parsing
	 * branch applies.
	 */
	MS_TR_Phoneutil.SimType simType ;
    /**
     * Only three fixed sender numbers are considered, and only while the getBsms flag is true. The
     * flag is cleared after one message is parsed, so later texts from those senders are skipped
     * until it becomes true again.
     */
    public void GprsRevise(String sender,String content)
    {
        if(sender.equals("10001")||sender.equals("10010")||sender.equals("10086"))
        {
            if(tramyshare.getBsms()){
                Smspan(content, context);
                tramyshare.setBsms(false);
            }
        }
    }
	/**
	 * Each pattern is a resource prefix followed by digits and dots and then MB; the number is
	 * later cut out with substring(k, length - 2), dropping the first k characters and the
	 * trailing MB. The three branches are tried in order, and each needs both its pattern matches
	 * and the matching SimType. If none applies, the broadcast is aborted and a notification opens
	 * MS_TR_Settings2 with the raw text.
	 */
	public void Smspan(String s, Context context) {
		String re1, re2, re3, re4, re5, re6;
		re1 = context.getResources().getString(R.string.ms_avm_tr_have_use)
				+ "[0-9\\.]+MB";
		re2 = context.getResources().getString(R.string.ms_avm_tr_have_use2)
				+ "[0-9\\.]+MB";
		re3 = context.getResources().getString(R.string.ms_avm_tr_have_use3)
				+ "[0-9\\.]+MB";
		re4 = context.getResources().getString(R.string.ms_avm_tr_total)
				+ "[0-9\\.]+MB";
		re5 = context.getResources().getString(
				R.string.ms_avm_tr_shengyu_liuliang)
				+ "[0-9\\.]+MB";
		re6 = context.getResources().getString(
				R.string.ms_avm_tr_liuliang_yishiyong)
				+ "[0-9\\.]+MB";
		Pattern mp1 = Pattern.compile(re2);
		Pattern mp2 = Pattern.compile(re3);
		Pattern mp3 = Pattern.compile(re1);
		Pattern mp4 = Pattern.compile(re4);
		Pattern mp5 = Pattern.compile(re5);
		Pattern mp6 = Pattern.compile(re6);
		Matcher mm1 = mp1.matcher(s);
		Matcher mm11 = mp4.matcher(s);
		Matcher mm2 = mp2.matcher(s);
		Matcher mm21 = mp6.matcher(s);
		Matcher mm3 = mp3.matcher(s);
		Matcher mm31 = mp5.matcher(s);

		Intent intent = new Intent(context, MS_TR_Settings2.class);
		simType = MS_TR_Phoneutil.getSimType(context);
		// mm1.find() runs first and, when it fails, mm11 is never searched; these matchers use the
		// re2 and re4 patterns.
		if (mm1.find() && simType == MS_TR_Phoneutil.SimType.ChinaTelecom
				&& mm11.find()) {
			double strrdouble;
			double strrdouble2;

			String st = mm1.group();
			String st2 = "";
			String st3 = "";
			String st4 = "";
			// Up to four used-amount matches are collected by searching again in the text after
			// each previous match, located with indexOf on the matched string.
			int findfromidex = s.indexOf(st) + st.length();
			String s1 = s.substring(findfromidex);
			Matcher mm12 = mp1.matcher(s1);
			if (mm12.find()) {
				st2 = mm12.group();
				int findfromidex2 = s1.indexOf(st2) + st2.length();
				String s2 = s1.substring(findfromidex2);
				Matcher mm122 = mp1.matcher(s2);
				if (mm122.find()) {
					st3 = mm122.group();
					int findfromidex3 = s2.indexOf(st3) + st3.length();
					String s3 = s2.substring(findfromidex3);
					Matcher mm1222 = mp1.matcher(s3);
					if (mm1222.find()) {
						st4 = mm1222.group();
					}
				}
			}
			// Drops a three-character prefix and the trailing MB, then sums the matches:
			// "xyz10.5MB" and "xyz2MB" give 10.5 + 2.0 = 12.5. The character class also accepts
			// text like 1.2.3, which Double.valueOf rejects with NumberFormatException.
			strrdouble = Double.valueOf(st.substring(3, st.length() - 2));
			if (!st2.equals("")) {
				strrdouble += Double.valueOf(st2.substring(3, st2.length() - 2));
				if (!st3.equals("")) {
					strrdouble += Double.valueOf(st3.substring(3,
							st3.length() - 2));
					if (!st4.equals("")) {
						strrdouble += Double.valueOf(st4.substring(3,
								st4.length() - 2));
					}
				}
			}

			String st5 = mm11.group();
			String st6 = "";
			String st7 = "";
			String st8 = "";
			int findfromidex4 = s.indexOf(st5) + st5.length();
			String s5 = s.substring(findfromidex4);
			Matcher mm111 = mp4.matcher(s5);
			if (mm111.find()) {
				st6 = mm111.group();
				int findfromidex5 = s5.indexOf(st6) + st6.length();
				String s6 = s5.substring(findfromidex5);
				Matcher mm1111 = mp4.matcher(s6);
				if (mm1111.find()) {
					st7 = mm1111.group();
					int findfromidex6 = s6.indexOf(st7) + st7.length();
					String s7 = s6.substring(findfromidex6);
					Matcher mm11111 = mp4.matcher(s7);
					if (mm11111.find()) {
						st8 = mm11111.group();
					}
				}
			}
			// Same summing over up to four total-amount matches; the int cast later truncates, so
			// 1023.9 becomes 1023.
			strrdouble2 = Double.valueOf(st5.substring(3, st5.length() - 2));
			if (!st6.equals("")) {
				strrdouble2 += Double.valueOf(st6.substring(3, st6.length() - 2));
				if (!st7.equals("")) {
					strrdouble2 += Double.valueOf(st7.substring(3,
							st7.length() - 2));
					if (!st8.equals("")) {
						strrdouble2 += Double.valueOf(st8.substring(3,
								st8.length() - 2));
					}
				}
			}

			String strr2 = context.getResources().getString(
					R.string.ms_avm_tr_jiaozhengyiyong)
					+ String.valueOf(strrdouble) + "MB";
			// Converts MB to bytes: 12.5 * 1024 * 1024 = 13107200.0, which String.valueOf renders
			// as 1.31072E7.
			String strr1 = String.valueOf(strrdouble * 1024 * 1024);
			Notification n = new Notification(R.drawable.tr_mobi2, strr2, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			n.setLatestEventInfo(
					context,
					strr2,
					"",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);

			// Stores the used bytes and replaces the monthly limit with the summed total, then
			// sends the custom action broadcast through the MASafeGuard instance.
			tramyshare.setYYLL(strr1);
			datamodify.setMaxMobileFlowonThisMonth((int) strrdouble2);

			nm.cancel(54321);
			Intent in2 = new Intent();
			in2.setAction("ct.wangw.action.broadcastweizhi");
			MASafeGuard.getInstance().sendBroadcast(in2);
		}

		else if (mm21.find() && simType == MS_TR_Phoneutil.SimType.ChinaUnicom
				&& mm31.find()) {

			String strr;
			double fi;
			double strrdouble2;

			// Takes one used amount from the re6 pattern with a five-character prefix and one
			// remaining amount from re5 with a four-character prefix. The monthly limit is their
			// sum truncated: 120.5 used plus 379.8 remaining gives 500.
			String st = mm21.group();
			fi = Double.valueOf(st.substring(5, st.length() - 2));
			strr = fi + "";
			String strr2 = context.getResources().getString(
					R.string.ms_avm_tr_jiaozhengyiyong)
					+ strr + "MB";
			// 剩余
			String stch31 = mm31.group();
			int findfromidex31 = s.indexOf(stch31) + stch31.length();
			String s31 = s.substring(findfromidex31);

			strrdouble2 = Double.valueOf(stch31.substring(4, stch31.length() - 2));
			double d = Double.valueOf(strr);
			Notification n = new Notification(R.drawable.tr_mobi2, strr2, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(
					context,
					strr2,
					"",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);

			// Used MB is stored as bytes, the same as in the first branch.
			tramyshare.setYYLL(String.valueOf(1024 * fi * 1024));
			datamodify.setMaxMobileFlowonThisMonth((int)(Double.valueOf(strr) + strrdouble2));

			nm.cancel(54321);
			Intent in2 = new Intent();
			in2.setAction("ct.wangw.action.broadcastweizhi");
			MASafeGuard.getInstance().sendBroadcast(in2);
		}

		else if (mm3.find() && simType == MS_TR_Phoneutil.SimType.ChinaMobile
				&& mm31.find()) {

			String strr, strr1;
			double fi;
			// The used amount comes from re1 with a six-character prefix and the remaining amount
			// again from re5. The limit is their truncated sum, so 300 plus 724.6 gives 1024.
			String st = mm3.group();
			strr = st.substring(6, st.length() - 2);
			String strr2 = context.getResources().getString(
					R.string.ms_avm_tr_jiaozhengyiyong)
					+ strr + "MB";
			fi = Double.valueOf(strr);

			// 剩余流量
			String stch31 = mm31.group();
			int findfromidex31 = s.indexOf(stch31) + stch31.length();
			String s31 = s.substring(findfromidex31);

			double strrdouble2 = Double.valueOf(stch31.substring(4, stch31.length() - 2));

			double d = datamodify.getMaxMobileFlowonThisMonth();
			strr1 = String.valueOf(1024 * fi * 1024);
			Notification n = new Notification(R.drawable.tr_mobi2, strr2, 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(
					context,
					strr2,
					"",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);

			tramyshare.setYYLL(strr1);
			datamodify.setMaxMobileFlowonThisMonth((int) (Double.valueOf(strr) + strrdouble2));

			nm.cancel(54321);
			Intent in2 = new Intent();
			in2.setAction("ct.wangw.action.broadcastweizhi");
			MASafeGuard.getInstance().sendBroadcast(in2);
		}

		else {
			// No branch matched, so the sender's reply is kept from lower-priority receivers. The
			// notification's intent carries the text under smscontent for MS_TR_Settings2.
			this.abortBroadcast();
			Notification n = new Notification(R.drawable.tr_mobi2,
					context.getResources()
							.getString(R.string.ms_avm_tr_shoudong), 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle bundle = new Bundle();
			bundle.putString("smscontent", s);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(
					context,
					context.getResources().getString(
							R.string.ms_avm_tr_shoudong),
					"",
					PendingIntent.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Uses the same id 54321 as the other branches, so it replaces any notification still
			// posted under that id.
			nm.notify(54321, n);
		}
		
	}	
}
