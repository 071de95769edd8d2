/*
 * Samsung dual-SIM variant that keeps the base reflective calls. After super has set mTm, it
 * replaces mTm with the system service registered as phone1.
 */
package com.calbelia.CalbeLia.os.manufacturer;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calbelia.CalbeLia.os.MADualTelephony;

/**
 * 对Samsung双卡机进行操作的统一类。所有其他厂商 均不能使用此类。
 */

public class DualSamsungTelephony extends MADualTelephony {

	public DualSamsungTelephony(Context context) {
		super(context);
		mTm = (TelephonyManager) mCtx.getSystemService("phone1");
	}
}
