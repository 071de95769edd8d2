/*
 * Adapts the older android.telephony.gsm.SmsMessage to SmsMessageBridge. createFromPdu parses a
 * PDU into myMSG and returns this, and each getter forwards to that message, so createFromPdu has
 * to be called first. getMsgCount reaches the user-data header through reflection to read how many
 * parts a concatenated message has.
 */
package com.calbelia.safeguard.antiharassment;

import android.telephony.gsm.SmsMessage;

import com.calbelia.safeguard.common.ReflectFieldAccess;
import com.calbelia.safeguard.common.ReflectMethodInvoke;

public class OldSmsMessage extends SmsMessageBridge {

	private SmsMessage myMSG = null;

	public SmsMessageBridge createFromPdu(byte[] pdu) {
		myMSG = SmsMessage.createFromPdu(pdu);
		return this;
	}

	public long getTimestampMillis() {
		return myMSG.getTimestampMillis();
	}

	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}

	public String getMessageBody() {
		System.out.println("v1.5");
		return myMSG.getMessageBody();
	}

	public int getProtocolIdentifier() {
		return myMSG.getProtocolIdentifier();
	}

	public String getPseudoSubject() {
		return myMSG.getPseudoSubject();
	}

	public String getServiceCenterAddress() {
		return myMSG.getServiceCenterAddress();
	}

	public int getStatus() {
		return myMSG.getStatus();
	}

	public int getStatusOnSim() {
		return myMSG.getStatusOnSim();
	}

	public String getDisplayMessageBody() {
		return myMSG.getDisplayMessageBody();
	}

	public byte[] getPdu() {
		return myMSG.getPdu();
	}

	public byte[] getUserData() {
		return myMSG.getUserData();
	}

	public int getMsgCount() {

		// Stays 1 when the header, its element list or a concatenation element is absent.
		int iRet = 1;
		int iSize = 0;
		int i;
		Object header = ReflectMethodInvoke.invoke(myMSG, "getUserDataHeader");
		if (header == null)
			return iRet;
		
		Object elements = ReflectMethodInvoke.invoke(header, "getElements");
		if (elements == null)
			return iRet;
		
		Object oRet = ReflectMethodInvoke.invoke(elements, "size");
		if (oRet != null)
			iSize = ((Integer) oRet).intValue();
		
		// Scans every header element; if more than one concatenation element is present, the last
		// one decides.
		for (i = 0; i < iSize; i++) {
			Object elm = ReflectMethodInvoke.invoke(elements, "get", new Class[] { int.class }, new Object[] { Integer.valueOf(i) });
			
			if (elm == null)
				continue;
			
			Object oData = ReflectMethodInvoke.invoke(elm, "getData");
			Object oEleId = ReflectMethodInvoke.invoke(elm, "getID");
			
			if (oData == null || oEleId == null)
				continue;
			
			byte[] data = (byte[]) oData;
			
			int icomp = ReflectFieldAccess.getIntValue(header, "CONCATENATED_8_BIT_REFERENCE");
			int icompl = ReflectFieldAccess.getIntValue(header, "CONCATENATED_16_BIT_REFERENCE");
			// In an 8-bit reference element the bytes are reference, total, sequence, so the total
			// sits at index 1; the 16-bit form has a two-byte reference, which moves it to index
			// 2. Masking with 0xFF reads the byte as 0-255, so 0x85 gives 133 rather than -123.
			if (icomp == ((Integer) oEleId).intValue()) {
				iRet = data[1] & 0xFF;
			} else if (icompl == ((Integer) oEleId).intValue()) {
				iRet = data[2] & 0xFF;
			}
		}
		
		return iRet;
	}

}
