/*
 * Intercepts incoming SMS broadcasts, joins the PDU parts into one sender and body, and passes
 * them to the spam filter. Blocked messages are aborted, announced by a notification and stored as
 * one record. Before the spam check, a message from one of three service numbers may be parsed for
 * data usage while a stored one-shot flag is set; this writes a used-traffic value and a monthly
 * limit to preferences and notifies the user. getPhoneType picks "GSM" or "CDMA" from the action
 * and vendor extras, and that name selects the PDU bridge and is passed to the filter and the
 * saved record.
 */
package com.calbelia.safeguard.antiharassment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calbelia.CalbeLia.R;
import com.calbelia.safeguard.MASafeGuard;
import com.calbelia.safeguard.common.MSNotification;
import com.calbelia.safeguard.trafficstates.MS_TR_DateModify;
import com.calbelia.safeguard.trafficstates.MS_TR_MySharedpreference;
import com.calbelia.safeguard.trafficstates.MS_TR_Phoneutil;
import com.calbelia.safeguard.trafficstates.MS_TR_Settings2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive so that GprsRevise can pass it on to Smspan; Smspan
	 * therefore depends on onReceive having run first.
	 */
	private Context context;
	private MS_TR_MySharedpreference tramyshare;
	private MS_TR_DateModify datamodify;
	/**
	 * Written by Smspan from the current SIM and compared against to choose which parsing branch
	 * applies.
	 */
	MS_TR_Phoneutil.SimType simType;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SMSReceiver", intent.getAction());
		this.context = context;
		tramyshare = new MS_TR_MySharedpreference(context);
		datamodify = MS_TR_DateModify.getInstance();
		// Nothing is done, not even the data-usage parsing, unless the filter engine reports that
		// it is running.
		if (MASMSFilter.getInstance().isEngRunning()) {
			String action = intent.getAction();
			if (checkAction(action)) {			
				String strAddr = "";
				String strContext = "";
				Bundle bundle = intent.getExtras();
				// Chosen before parsing, because the returned name selects the bridge that decodes
				// the PDUs.
				String strPhoneName = getPhoneType(action, intent);
				
				int iMsgCount = 0;
				
				int iActMsgCount = 0;
			
				// Each "pdus" element is a raw PDU byte array, and a multipart message arrives as
				// several of them.
				Object[] messages = (Object[]) bundle.get("pdus");
				SmsMessageBridge[] smsMessage = new SmsMessageBridge[messages.length];
				if (messages.length >= 1) {
					if (strAddr.length() <= 0) {
						strContext = "";
						iMsgCount = 0;
						iActMsgCount = 0;
						// Parts are joined in array order: body pieces are concatenated, and the
						// last part that has an address supplies it. Null PDUs and PDUs that fail
						// to decode are skipped and not counted, so three PDUs with a null middle
						// one give iActMsgCount 2.
						for (int i = 0; i < messages.length; i++) {
							if (null != messages[i]) {
								smsMessage[i] = SmsMessageBridge.getBridge(
										strPhoneName).createFromPdu(
										(byte[]) messages[i]);
								if (smsMessage[i] != null) {
									iMsgCount = smsMessage[i].getMsgCount();
									iActMsgCount++;
									if (smsMessage[i].getOriginatingAddress() != null) {
										strAddr = smsMessage[i]
												.getOriginatingAddress();
									}
									if (smsMessage[i].getDisplayMessageBody() != null) {
										strContext += smsMessage[i]
												.getDisplayMessageBody();
									}
								}
							}
						}
					}
				} else {
					// With no PDUs there is nothing to filter, so the broadcast is left untouched.
					return;
				}
				
				int j = 0;
				// Runs before the spam check and may itself abort the broadcast, so a service
				// reply parsed there stops at this receiver even if it is not spam.
				GprsRevise(strAddr, strContext);
				boolean bblocked = MASMSFilter.getInstance().checkSpamSMS(
						strContext, strAddr, strPhoneName);

				if (bblocked) {
					// Stops this ordered broadcast from reaching lower-priority receivers before
					// anything is saved.
					this.abortBroadcast();
					// The record is saved and the notification shown only when the count reported
					// by the last decoded part equals the number of parts decoded. Otherwise the
					// message is still aborted but not recorded.
					if (iMsgCount == iActMsgCount) {
						MSNotification.getInstance().showMSNotification(
								AntiharassmentPreferences
										.getIsShowMSNotification(), 1);
						CalbeLiaSMSItem filtersms;
						List<CalbeLiaSMSItem> filteredSMSEntitys = new ArrayList<CalbeLiaSMSItem>();
						filtersms = new CalbeLiaSMSItem();
						// Id, thread id and date all come from the receive time in milliseconds,
						// not from the message itself.
						filtersms.setId(System.currentTimeMillis());
						filtersms.setThreadID(System.currentTimeMillis());
						filtersms.setFrom(strAddr);
						filtersms.setPerson("");
						filtersms.setDate(String.valueOf(System
								.currentTimeMillis()));
						// Protocol, status, SIM status, subject and service centre come from the
						// first part only, while the body is the joined text of all parts.
						filtersms.setProtocol(String.valueOf(smsMessage[j]
								.getProtocolIdentifier()));
						filtersms.setRead(0);
						filtersms.setStatus(smsMessage[j].getStatus());
						filtersms.setType(String.valueOf(smsMessage[j]
								.getStatusOnSim()));
						filtersms.setReplyPathPresent("");
						filtersms.setSubject(smsMessage[j].getPseudoSubject());

						filtersms.setBody(strContext);
						filtersms.setServiceCenter(smsMessage[j]
								.getServiceCenterAddress());
						filtersms.setPhoneType(strPhoneName);

						filteredSMSEntitys.add(filtersms); 

						// Stored as a one-element list, which is cleared after the insert.
						AntiharassmentDbHelper.getInstance().insertSpamSMS(
								filteredSMSEntitys);
						filteredSMSEntitys.clear();

					}
				}
			}
		}
	}

	/**
	 * Matching ignores case. Only these five actions are processed, and onReceive ignores any
	 * other.
	 */
	private boolean checkAction(String action) {
		return action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")
				|| action.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")
				|| action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")
				|| action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")
				|| action.equalsIgnoreCase("android.provider.Telephony.CDMA_SMS_RECEIVED");
	}

	/**
	 * Checks run in order and later ones overwrite earlier ones, so any single matching vendor
	 * extra turns the result into "CDMA". With no matching extras and no format extra, the "from"
	 * extra is returned unchanged, or "GSM" when it is absent.
	 */
	private String getPhoneType(String action, Intent intent) {
		String strPhoneName = "";
		
		if (action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
			strPhoneName = intent.getStringExtra("from");
			int strPhoneTypeSamsung = intent.getIntExtra("phone", -1);
			int strPhoneTypeMoto = intent.getIntExtra("deliveredBy", -1);
			intent.getIntExtra("sub_id", -1);
			int strPhoneTypeHW2 = intent.getIntExtra("subscription", -1);
			int strPhoneIdCoolPad = intent.getIntExtra("phoneIdKey", -1);
			int strPhoneModeZTE = intent.getIntExtra("mode", -1);
			
			int strPhoneModeHTC = intent.getIntExtra("phone_type",
					-1);
			int strPhoneModeLenovo = intent.getIntExtra("simId", -1);

			String sumsungNote2 = intent.getStringExtra("format");
			
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (strPhoneTypeSamsung == 0) {
				strPhoneName = "CDMA";
			}
			
			if (strPhoneTypeMoto == 2) {
				strPhoneName = "CDMA";
			}
			
			if (strPhoneTypeHW2 == 0) {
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
			// A non-empty "format" extra decides last: "3gpp2" gives CDMA and "3gpp" gives GSM.
			// Any other format keeps the earlier result but forces it to one of the two, so a
			// "from" value of "abc" becomes "CDMA" while "gsm" in any case becomes "GSM".
			if (sumsungNote2!=null && sumsungNote2.length()!=0) {
				if (sumsungNote2.equals("3gpp2")) {
					strPhoneName = "CDMA";
				} else if (sumsungNote2.equals("3gpp")) {
					strPhoneName = "GSM";
				}
				
				if (strPhoneName.compareToIgnoreCase("GSM") != 0) {
					strPhoneName = "CDMA";
				} else {
					strPhoneName = "GSM";
				}
			}
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")) {
			// This dedicated action fixes the type without reading any extras, as does the CDMA
			// action below.
			strPhoneName = "GSM";
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")) {
			// Defaults to GSM; only a "mode" extra of 1 switches it to CDMA.
			strPhoneName = "GSM";
			int strPhoneTypeZTE = intent.getIntExtra("mode", -1);
			if (strPhoneTypeZTE == 1) {
				strPhoneName = "CDMA";
			}
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")) {
			// Same checks as the plain action, but limited to three extras and with no "format"
			// override.
			strPhoneName = intent.getStringExtra("from");
			int strPhoneTypeSamsung = intent.getIntExtra("phone", -1);
			int strPhoneTypeMoto = intent.getIntExtra("deliveredBy", -1);
			int strPhoneModeZTE = intent.getIntExtra("mode",
					-1);
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (strPhoneTypeSamsung == 0) {
				strPhoneName = "CDMA";
			}
			if (strPhoneTypeMoto == 2) {
				strPhoneName = "CDMA";
			}
			if (strPhoneModeZTE == 1) {
				strPhoneName = "CDMA";
			}
		} else if (action
				.equalsIgnoreCase("android.provider.Telephony.CDMA_SMS_RECEIVED")) {
			strPhoneName = "CDMA";
		}
		return strPhoneName;
	}

	/**
	 * Parses a carrier service SMS for data usage, once per request.
	 * @param sender
	 * @param content
	 */
	public void GprsRevise(String sender, String content) {
		// The flag is cleared even when Smspan finds no usage figure, so a later reply from these
		// numbers is not parsed until the flag is set again.
		if ((sender.equals("10001") || sender.equals("10010") || sender
				.equals("10086")) && tramyshare.getBsms()) {
			Smspan(content, context);
			tramyshare.setBsms(false);
		}
	}

	/**
	 * Matches the body against four patterns, each built from a resource prefix followed by a
	 * decimal number and "MB". It then takes the first branch whose pattern matches and whose SIM
	 * type agrees. Every branch aborts the broadcast and posts notification 54321, which opens
	 * MS_TR_Settings2. The three parsing branches store the used amount in bytes and send a
	 * broadcast with a fixed action; the last branch instead passes the raw text along.
	 */
	public void Smspan(String s,Context context) {
		String re1 = context.getResources().getString(R.string.ms_avm_tr_have_use)+"[0-9\\.]+MB";
		String re2 = context.getResources().getString(R.string.ms_avm_tr_have_use2) + "[0-9\\.]+MB";
		String re3 = context.getResources().getString(R.string.ms_avm_tr_have_use3)  + "[0-9\\.]+MB";
		String re4 = context.getResources().getString(R.string.ms_avm_tr_total) + "[0-9\\.]+MB";
		// Pattern numbering differs from resource numbering: p1 uses the second prefix, p2 the
		// third and p3 the first.
		Pattern p1 = Pattern.compile(re2);
		Pattern p2 = Pattern.compile(re3);
		Pattern p3 = Pattern.compile(re1);
		Pattern p4 = Pattern.compile(re4);
		Matcher m1 = p1.matcher(s);
		Matcher m11 = p4.matcher(s);
		Matcher m2 = p2.matcher(s);
		Matcher m3 = p3.matcher(s);
		Intent i = new Intent(context,MS_TR_Settings2.class);
		simType = MS_TR_Phoneutil.getSimType(context); 
		// find() advances the matchers, so group() below returns the match found here. The total
		// matcher m11 is only tried after the used pattern and the SIM type both agree.
		if (m1.find() && simType == MS_TR_Phoneutil.SimType.ChinaTelecom && m11.find()) {
			this.abortBroadcast();
			String st = m1.group();
			String st2 = "";
			String st3 = "";
			String st4 = "";
			// Up to four used amounts are collected, each search starting just after the previous
			// match in the remaining text. When a match is missing its string stays empty, and
			// later searches find nothing more.
			int findfromidex = s.indexOf(st) + st.length();
			String s1 = s.substring(findfromidex);
			Matcher m12 = p1.matcher(s1);
			if (m12.find())
				st2 = m12.group();
			int findfromidex2=s1.indexOf(st2)+st2.length();
			String s2 = s1.substring(findfromidex2);		
			Matcher m122 = p1.matcher(s2);
			if (m122.find())
				st3 = m122.group();
			int findfromidex3=s2.indexOf(st3)+st3.length();
			String s3 = s2.substring(findfromidex3);		
			Matcher m1222 = p1.matcher(s3);
			if (m1222.find())
				st4 = m1222.group();
			// substring(3, length - 2) removes a three-character prefix and the trailing "MB", so
			// parsing relies on this resource prefix being exactly three characters. For example,
			// matches worth 12.5 and 3 give strrdouble 15.5.
			double strrdouble = Double
					.valueOf(st.substring(3, st.length() - 2));
			if (!st2.equals(""))
				strrdouble = strrdouble
						+ Double.valueOf(st2.substring(3, st2.length() - 2));
			if (!st3.equals(""))
				strrdouble = strrdouble
						+ Double.valueOf(st3.substring(3, st3.length() - 2));
			if (!st4.equals(""))
				strrdouble = strrdouble
						+ Double.valueOf(st4.substring(3, st4.length() - 2));
			
			// The same four-match summing is repeated for the total amount using pattern p4.
			String st5 = m11.group();
			
			String st6 = "";
			String st7 = "";
			String st8 = "";
			int findfromidex4 = s.indexOf(st5) + st5.length();
			String s5 = s.substring(findfromidex4);
			Matcher m111 = p4.matcher(s5);
			if (m111.find())
				st6 = m111.group();
			int findfromidex5=s5.indexOf(st6)+st6.length();
			String s6 = s5.substring(findfromidex5);		
			Matcher m1111 = p4.matcher(s6);
			if (m1111.find())
				st7 = m1111.group();
			int findfromidex6=s6.indexOf(st7)+st7.length();
			String s7 = s6.substring(findfromidex6);		
			Matcher m11111 = p4.matcher(s7);
			if (m11111.find())
				st8 = m11111.group();
			double strrdouble2 = Double
					.valueOf(st5.substring(3, st5.length() - 2));
			if (!st6.equals(""))
				strrdouble2 = strrdouble2
						+ Double.valueOf(st6.substring(3, st6.length() - 2));
			if (!st7.equals(""))
				strrdouble2 = strrdouble2
						+ Double.valueOf(st7.substring(3, st7.length() - 2));
			if (!st8.equals(""))
				strrdouble2 = strrdouble2
						+ Double.valueOf(st8.substring(3, st8.length() - 2));
			
			String strr2 = context.getResources().getString(R.string.ms_avm_tr_jiaozhengyiyong)
					+ String.valueOf(strrdouble) + "MB";
			// Converts MB to bytes by multiplying by 1024 * 1024 and keeps Double.toString form:
			// 15.5 MB gives 16252928.0, written as "1.6252928E7".
			String strr1 = String.valueOf(strrdouble * 1024 * 1024 );
			Notification n = new Notification(R.drawable.tr_mobi2, strr2,
					+ 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			n.setLatestEventInfo(context, strr2, "",
					PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			tramyshare.setYYLL(strr1);
			// The summed total is truncated to whole MB when stored as the monthly limit, so
			// 1024.7 becomes 1024.
			datamodify.setMaxMobileFlowonThisMonth((int)strrdouble2);
			nm.cancel(54321);
			Intent in2 = new Intent();
			in2.setAction("ct.wangw.action.broadcastweizhi");
			MASafeGuard.getInstance().sendBroadcast(in2);
		} else if (m2.find() && simType == MS_TR_Phoneutil.SimType.ChinaUnicom) {
			this.abortBroadcast();
			String st = m2.group();
			// Only the first matching used amount is read here, with the same three-character
			// prefix cut as above.
			double fi = Double.valueOf(st.substring(3, st.length() - 2));
			String strr = String.valueOf(fi);
			String strr2 = context.getResources().getString(R.string.ms_avm_tr_jiaozhengyiyong)
					+ String.valueOf(strr) + "MB";
			Notification n = new Notification(R.drawable.tr_mobi2, strr2,
					+ 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(context, strr2, "",
					PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			tramyshare.setYYLL(String.valueOf(fi*1024*1024));
			nm.cancel(54321);
			{
				Intent in2 = new Intent();
				in2.setAction("ct.wangw.action.broadcastweizhi");
				MASafeGuard.getInstance().sendBroadcast(in2);
			}
		} else if (m3.find() && simType == MS_TR_Phoneutil.SimType.ChinaMobile) {
			this.abortBroadcast();
			String st = m3.group();
			// Here the cut is six characters instead of three, so this resource prefix must be
			// exactly six characters long for the number to parse.
			String strr = st.substring(6, st.length() - 2);
			String strr2 = context.getResources().getString(R.string.ms_avm_tr_jiaozhengyiyong)
					+ strr + "MB";
			double fi = Double.valueOf(strr);
			double d = datamodify.getMaxMobileFlowonThisMonth();
			String strr1 = String.valueOf(fi * 1024 * 1024 );
			Notification n = new Notification(R.drawable.tr_mobi2, strr2,
					+ 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(context, strr2, "",
					PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			nm.notify(54321, n);
			tramyshare.setYYLL(strr1);
			nm.cancel(54321);
			{
				Intent in2 = new Intent();
				in2.setAction("ct.wangw.action.broadcastweizhi");
				MASafeGuard.getInstance().sendBroadcast(in2);
			}
		} else {
			// When no branch matches, no value is stored, and the notification's intent carries
			// the whole message text under "smscontent" for the settings screen.
			this.abortBroadcast();
			Notification n = new Notification(R.drawable.tr_mobi2,
					context.getResources().getString(R.string.ms_avm_tr_shoudong), + 0);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle bundle = new Bundle();
			bundle.putString("smscontent", s);
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.setLatestEventInfo(context, context.getResources().getString(R.string.ms_avm_tr_shoudong), "",
					PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT));
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Unlike the parsing branches, this notification is not cancelled right after posting;
			// FLAG_AUTO_CANCEL removes it when tapped.
			nm.notify(54321, n);
		}
	}

}
