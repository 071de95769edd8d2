/*
 * Base for dual-SIM implementations. It keeps the context and the system TelephonyManager and runs
 * both interface calls on mTm by reflection, so a subclass only needs to replace mTm.
 */
package com.calbelia.CalbeLia.os;

import android.content.Context;
import android.telephony.TelephonyManager;

import calbelia.safeguard.common.ReflectMethodInvoke;

/**
 * 所有双卡的父类。
 */

public abstract class MADualTelephony implements ITelephony {

	protected Context mCtx;

	protected TelephonyManager mTm;

	public MADualTelephony(Context ctx) {
		mCtx = ctx;
		mTm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getPhoneType() {
		int phoneType = 0;
		Number n = (Number) ReflectMethodInvoke.invoke(mTm, "getPhoneType");
		phoneType = n.intValue();
		return phoneType;
	}

	@Override
	public boolean endCall() {
		final Object iTelephony = ReflectMethodInvoke.invoke(mTm, "getITelephony");
		ReflectMethodInvoke.invoke(iTelephony, "endCall");
		// True is returned whatever the invoked endCall does.
		return true;
	}
}
