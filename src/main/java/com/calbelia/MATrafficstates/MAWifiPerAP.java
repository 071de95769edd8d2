/*
 * Plain holder pairing an access point name with a time value.
 */
package com.calbelia.MATrafficstates;

public class MAWifiPerAP {
String apNameString;
long perAPTime;

}
