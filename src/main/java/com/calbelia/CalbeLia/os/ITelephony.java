/*
 * Declares the telephony calls that each dual-SIM implementation must offer.
 */
package com.calbelia.CalbeLia.os;

/**
 * 所有的双卡方案抽象类接口，该方案中所有可能执行到的telephony功能须封装于此类内部，以便最大限度减少被disable的开销。基于interface最大的好处是避免调用改动，只需要在Factory方法中修改即可。
 */

public interface ITelephony {

	int getPhoneType();

	boolean endCall();
}
