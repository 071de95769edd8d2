/*
 * Keeps SPUPEditDB in step with package removals and forwards phone call state. On a real
 * uninstall, where the package is not being replaced, the package name is dropped from both the
 * ignore list and the geli list. On a phone-state broadcast, the idle and off-hook states are
 * passed to MS_BuyTickets.
 */
package calbelia.safeguard.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class SPUPReceiver extends BroadcastReceiver{
	int state = -1;
	private SPUPEditDB spupEditDB;
	public void onReceive(Context context, Intent intent) {
		spupEditDB = SPUPEditDB.getInstance();
		// Updates send a removal with EXTRA_REPLACING set to true; those are skipped so the stored
		// entries survive the update.
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
		{
	        // Strips the 8-character "package:" prefix, so "package:com.example.app" becomes
	        // "com.example.app".
	        String pkgName = intent.getDataString().substring(8);
	        ArrayList<String> packagenames = spupEditDB.getIgnoreItem();
	        for (String packagename : packagenames) {
				if(packagename.compareToIgnoreCase(pkgName) == 0)
				{
					spupEditDB.deleteIgnore(packagename);
				}
			}
	        ArrayList<String> quarPackageNames = spupEditDB.getGeliItem();
	        for (String geliPackageName : quarPackageNames) {
				if(geliPackageName.compareToIgnoreCase(pkgName) == 0)
				{
					spupEditDB.deleteGeli(geliPackageName);
				}
			}
		}
			
		if(intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")){
			String state=intent.getStringExtra("state");  
			// Only idle and off-hook are forwarded; the ringing state is ignored.
			if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)){
				
				MS_BuyTickets.NotifyIDLE();
			}
			else if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)){
				
				MS_BuyTickets.NotifyOFFHooK();
			}
		}
		
	}
	
}
