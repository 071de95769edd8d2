/*
 * Plain holder for one app's package name, label, icon, uid and traffic count.
 */
package com.calbelia.MATrafficstates;

import android.graphics.drawable.Drawable;

public class MAFlowPerUID {
String packageNameString;
String appName;
Drawable image;
int uid;
long uidFlow;
}
