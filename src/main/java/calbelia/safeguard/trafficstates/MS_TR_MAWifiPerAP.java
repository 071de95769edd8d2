/*
 * Plain data holder pairing an access point name with a time value.
 */
package calbelia.safeguard.trafficstates;

public class MS_TR_MAWifiPerAP {
	public String apNameString;
	public long perAPTime;
}
