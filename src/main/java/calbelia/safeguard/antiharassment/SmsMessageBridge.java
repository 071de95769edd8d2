package calbelia.safeguard.antiharassment;

import android.os.Build;
import android.telephony.SmsMessage;

import calbelia.safeguard.common.ReflectFieldAccess;
import calbelia.safeguard.common.ReflectMethodInvoke;

/**
 * 短信解析的桥：按系统版本选用旧版 android.telephony.gsm.SmsMessage（OldSmsMessage）
 * 或 android.telephony.SmsMessage，按卡类型（"CDMA" 或其它）选用 3GPP2 或 3GPP 格式。
 * createFromPdu 解析一段 PDU；解析失败时返回 null。
 */
public abstract class SmsMessageBridge {

	/**
	 * 每次返回一个新的桥，一条 PDU 用一个
	 */
	public static SmsMessageBridge getBridge(String phoneName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
			return new OldSmsMessage();
		}
		return new NewSmsMessage("CDMA".equalsIgnoreCase(phoneName)
				? SmsMessage.FORMAT_3GPP2 : SmsMessage.FORMAT_3GPP);
	}

	public abstract SmsMessageBridge createFromPdu(byte[] pdu);

	public abstract long getTimestampMillis();

	public abstract String getOriginatingAddress();

	public abstract String getMessageBody();

	public abstract int getProtocolIdentifier();

	public abstract String getPseudoSubject();

	public abstract String getServiceCenterAddress();

	public abstract int getStatus();

	public abstract int getStatusOnSim();

	public abstract String getDisplayMessageBody();

	public abstract byte[] getPdu();

	public abstract byte[] getUserData();

	/** 长短信的总条数，不是长短信时为1 */
	public abstract int getMsgCount();

	/**
	 * 基于 android.telephony.SmsMessage 的短信类
	 */
	private static class NewSmsMessage extends SmsMessageBridge {
		private final String mFormat;
		private SmsMessage myMSG;

		NewSmsMessage(String format) {
			mFormat = format;
		}

		@Override
		public SmsMessageBridge createFromPdu(byte[] pdu) {
			myMSG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? SmsMessage.createFromPdu(pdu, mFormat) : SmsMessage.createFromPdu(pdu);
			return myMSG == null ? null : this;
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

		// 总条数在用户数据头的级联信息里，头部类是隐藏的平台接口，只能反射读取
		@Override
		public int getMsgCount() {
			// 任何一步取不到都得到null（反射工具对null对象也返回null），这时按单条短信算
			Object header = ReflectMethodInvoke.invoke(
					ReflectFieldAccess.getValue(myMSG, "mWrappedSmsMessage"), "getUserDataHeader");
			Object concatRef = ReflectFieldAccess.getValue(header, "concatRef");
			if (concatRef == null) return 1;
			return ReflectFieldAccess.getIntValue(concatRef, "msgCount");
		}
	}
}
