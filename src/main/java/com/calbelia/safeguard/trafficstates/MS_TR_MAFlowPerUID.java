/*
 * Holds one app's package name, uid, label, icon and traffic byte count.
 */
package com.calbelia.safeguard.trafficstates;

import android.graphics.drawable.Drawable;

public class MS_TR_MAFlowPerUID {
	
	Drawable image;
	
	public String packageNameString;  // 包名
	public int uid; //UID

	public long uidFlow;  //UID流量
	
	public String appName;
	
	
}
