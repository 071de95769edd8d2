/*
 * Plain data holder for one app: label, process name, uid, traffic and icon.
 */
package calbelia.safeguard.trafficstates;

import android.graphics.drawable.Drawable;

public class MS_TR_MAFlowPerUID {
	public String appName;
	public String packageNameString;
	public int uid;
	public long uidFlow;
	Drawable image;
}
