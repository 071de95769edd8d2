/*
 * Holds the object handed to the constructor as the system SMS manager, in a package-visible
 * field.
 */
package com.calbelia.CalbeLia;

import android.app.PendingIntent;

public class MASmsManagerBridge {
  
    Object objSmsManagerSys = null;

    public MASmsManagerBridge(Object sysManager) {
      objSmsManagerSys = sysManager;
  }

  public void sendTextMessage(String destinationAddress, String scAddress,
      String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
  }
}
