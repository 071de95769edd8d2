/*
 * Adapts the older android.telephony.gsm.SmsMessage to the SmsMessageBridge interface.
 * createFromPdu must run first, since each getter forwards to the message it stores in myMSG.
 * getMsgCount reads the user data header through reflection to find how many parts a concatenated
 * message has.
 */
package calbelia.safeguard.antiharassment;

import android.telephony.gsm.SmsMessage;

import calbelia.safeguard.common.ReflectFieldAccess;
import calbelia.safeguard.common.ReflectMethodInvoke;

/**
 * 基于旧版 android.telephony.gsm.SmsMessage 的短信类
 *
 */
public class OldSmsMessage extends SmsMessageBridge {
	private SmsMessage myMSG;	
	
	@Override
	public SmsMessageBridge createFromPdu(byte[] pdu) {
		// Each call replaces the stored message and returns this, so parsing and reading can be
		// chained.
		myMSG =  SmsMessage.createFromPdu(pdu);
		return this;
	}
	
	
	@Override
	public long getTimestampMillis() {
		return myMSG.getTimestampMillis();
	}
	
	@Override
	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}
	
	@Override
	public String getMessageBody() {
		// Writes a marker line to standard output on each call.
		System.out.println("v1.5");
		return myMSG.getMessageBody();
	}
	
	@Override
	public int getProtocolIdentifier() {
		return myMSG.getProtocolIdentifier();	
	}

	@Override
	public String getPseudoSubject() {
		return myMSG.getPseudoSubject();	
	}

	@Override
	public String getServiceCenterAddress() {
		
		return myMSG.getServiceCenterAddress();	
	}
	
	@Override
	public int getStatus() {
		
		return myMSG.getStatus();	
	}
	
	@Override
	public int getStatusOnSim() {
		return myMSG.getStatusOnSim();	
	}
	
	@Override
	public String getDisplayMessageBody() {
		
		return myMSG.getDisplayMessageBody();	
	}
	
	@Override
	public byte[] getPdu() {
		
		return myMSG.getPdu();	
	}

	@Override
	public byte[] getUserData() {
		
		return myMSG.getUserData();	
	}
	
	// reads the total part count from the concatenation element of the user data header
	@Override
	public int getMsgCount() {
		int iSize;
		int iRet = 1;
		Object oRet;
		Object header = ReflectMethodInvoke.invoke(myMSG, "getUserDataHeader");
		// Any reflective step that returns null ends the search with 1, the single-part count.
		if (header == null) return iRet;
		Object elements = ReflectMethodInvoke.invoke(header, "getElements");
		if (elements == null) return iRet;
		oRet = ReflectMethodInvoke.invoke(elements, "size");
		if (oRet == null) {
			iSize = 0;
		} else {
			iSize = (Integer)oRet;
		}
		Object elm;
		for (int i = 0; i < iSize; i++) {
			elm = ReflectMethodInvoke.invoke(elements, "get", new Class[]{int.class}, new Object[]{i});
			if (elm == null) continue;
			Object oData = ReflectMethodInvoke.invoke(elm, "getData");
			Object oEleId = ReflectMethodInvoke.invoke(elm, "getID");			
			if ((oData != null) && (oEleId != null)) {
				byte[] data = (byte[])oData;
				// Element IDs are compared with the header's constants. 8-bit reference data is
				// reference, total, sequence, so the total is byte 1. A 16-bit reference takes two
				// bytes, so the total is byte 2. For example, data 2A 03 01 gives 3, and a later
				// matching element overrides an earlier one.
				int icomp = ReflectFieldAccess.getIntValue(header, "CONCATENATED_8_BIT_REFERENCE");
				int icompl = ReflectFieldAccess.getIntValue(header, "CONCATENATED_16_BIT_REFERENCE");
				if (icomp == (Integer)oEleId) {
					iRet = data[1] & 0xff;
				} else if (icompl == (Integer)oEleId) {
					iRet = data[2] & 0xff;
				}
			}
		} 
		return iRet;
	}

}
