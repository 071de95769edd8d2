/*
 * Pairs a Wi-Fi access point name with a time value.
 */
package com.calbelia.safeguard.trafficstates;

public class MS_TR_MAWifiPerAP {

	public String apNameString; //AP名
	
	public long perAPTime;
	
}
