/*
 * Implements the interface without touching the device: phone type 0, and endCall always returns
 * false.
 */
package com.calbelia.CalbeLia.os;

/**
 * 默认的实现类，返回值除了false和0以外，不做任何改变
 */

public class MADefaultTelephony implements ITelephony {

	@Override
	public int getPhoneType() {
		return 0;
	}

	@Override
	public boolean endCall() {
		return false;
	}
}
