/*
 * Ends the call reported by any recognized phone-state broadcast, with no check of the number or
 * the call state. It fetches a telephony service's internal interface by reflection and calls its
 * hang-up method directly. For the generic action, it hangs up on "phone2" and "phone1" when they
 * exist and on the default service in every case, with extras choosing the slot type. The other
 * actions each use a single service. A local map records the proxy, method name and slot type
 * under the same keys that InCallReceiver uses.
 */
package calbelia.safeguard.antiharassment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

import calbelia.safeguard.common.ReflectMethodInvoke;

public class IncallReceiverOld extends BroadcastReceiver{
    /**
     * Holds the context from the most recent broadcast and is replaced on each onReceive.
     */
    Context me;
    
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        me = paramContext;
        String str = paramIntent.getAction();
    	Object proxy = null;
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	int phoneType;
    	// The default false matches the map layout, where only slot-indexed methods set a
    	// parameter.
    	map.put("hasParameter", false);
    	if ("android.intent.action.PHONE_STATE".equals(str)) { 
    		Object telManager;
    		Object proxyTmp;
    		// Unlike InCallReceiver, there is no ringing check here. endCall runs on each of
    		// "phone2" and "phone1" that exists, and each one overwrites the map entries.
    		telManager = paramContext.getSystemService("phone2");
        	if (telManager != null) {
        		phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        		proxyTmp = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        		ReflectMethodInvoke.invoke(proxyTmp, "endCall");
        		map.put("proxy", proxyTmp);
    	    	map.put("methodName", "endcall");
    	    	map.put("phoneType", phoneType);
        	}
        	telManager = paramContext.getSystemService("phone1");
        	if (telManager != null) {
        		phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        		proxyTmp = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        		ReflectMethodInvoke.invoke(proxyTmp, "endCall");
        		map.put("proxy", proxyTmp);
    	    	map.put("methodName", "endcall");
    	    	map.put("phoneType", phoneType);
        	}
    		// The default service is hung up as well after any per-slot services, so the generic
    		// action can issue up to three endCall invocations.
    		telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        	proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        	phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        		// Extras are applied in order, and later ones win. For example, simId 1 followed
        		// by phoneIndex 0 gives phoneType 2.
        		int iSimNum = paramIntent.getIntExtra("simId", -1);	
            	if (iSimNum == 0)  phoneType = 2;
            	else if (iSimNum == 1)  phoneType = 1;
            	int phoneIndex = paramIntent.getIntExtra("phoneIndex", -1);
	        	if (phoneIndex == 0)  phoneType = 2;
	        	else if (phoneIndex == 1)  phoneType = 1;
	        	int subscription = paramIntent.getIntExtra("subscription", -1);	
	        	if (subscription == 0)  phoneType = 2;
	        	else if (subscription == 1)  phoneType = 1;
        	// On a specific device model with a slot extra present, the slot-indexed method is
        	// called with the raw simId. Its failure is only printed.
        	if (iSimNum != -1) {
        		String MANUFACTURER = Build.MANUFACTURER;
    			String MODEL = Build.MODEL;
    			if (MANUFACTURER.contains("ZTE") && MODEL.contains("N983")) { 
        	        map.put("proxy", proxy);
        	        map.put("methodName", "endCallGemini");
        	        map.put("phoneType", phoneType);
        	        map.put("hasParameter", true);
	               	map.put("parameter", iSimNum);
    	        	try {
    	            	ReflectMethodInvoke.invoke(proxy, "endCallGemini", new Class[] { Integer.TYPE }, new Object[] { iSimNum });
               	    } catch (Exception e) {
               	        e.printStackTrace();
               	    }
        		}
        	}
        	if (subscription != 1) {
        		String MANUFACTURER = Build.MANUFACTURER;
    			String MODEL = Build.MODEL;
    			if (MANUFACTURER.contains("HUAWEI") && MODEL.contains("C8813D")) { 
        	        map.put("proxy", proxy);
        	        map.put("methodName", "endCallGemini");
        	        map.put("phoneType", phoneType);
        	        map.put("hasParameter", true);
	               	map.put("parameter", subscription);
    	        	try {
    	            	ReflectMethodInvoke.invoke(proxy, "endCallGemini", new Class[] { Integer.TYPE }, new Object[] { subscription });
               	    } catch (Exception e) {
               	        e.printStackTrace();
               	    }
        		}
        	}
        	// The plain endCall still runs on the default proxy after any model-specific call and
        	// replaces the map entries with its own.
        	map.put("proxy", proxy);
        	map.put("methodName", "endCall");
        	map.put("phoneType", phoneType);
    		ReflectMethodInvoke.invoke(proxy, "endCall");
		} else if ("android.intent.action.PHONE_STATE2".equals(str)) {
			Object telManager = paramContext.getSystemService("phone2");
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
	    	ReflectMethodInvoke.invoke(proxy, "endCall");
			map.put("proxy", proxy);
        	map.put("methodName", "endCall");
        	map.put("phoneType", phoneType);
		} else if ("android.intent.action.PHONE_STATE_2".equals(str)) {
			Object telManager = paramContext.getSystemService("phone2");
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
	    	ReflectMethodInvoke.invoke(proxy, "endCall");
			map.put("proxy", proxy);
        	map.put("methodName", "endCall");
        	map.put("phoneType", phoneType);
		} else if ("android.intent.action.DUAL_PHONE_STATE".equals(str)) {
			Object telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
			phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
			int intPhoneIdKey = paramIntent.getIntExtra("phoneIdKey", -1);
        	if (intPhoneIdKey == 1) phoneType = 2;
        	else if (intPhoneIdKey == 2)  phoneType = 1;
	    	// The dual-call method gets the resolved phoneType, where phoneIdKey 1 becomes 2 and 2
	    	// becomes 1, and otherwise the service's own type.
	    	ReflectMethodInvoke.invoke(proxy, "endDualCall", new Class[] { Integer.TYPE }, new Object[] { phoneType });
        	map.put("proxy", proxy);
        	map.put("methodName", "endDualCall");
        	map.put("phoneType", phoneType);
        	map.put("hasParameter", true);
        	map.put("parameter", phoneType);
		} else if ("android.intent.action.PHONE_STATE_EXT".equals(str)) {
			Object telManager = paramContext.getSystemService(Context.TELEPHONY_SERVICE);
			proxy = ReflectMethodInvoke.invoke(telManager, "getITelephony");
        	phoneType = (Integer) ReflectMethodInvoke.invoke(telManager, "getPhoneType");
        	// phone_type only overrides the service's type when it is 1 or 2. Any other value,
        	// including the default -1, leaves it unchanged.
        	int phone_type = paramIntent.getIntExtra("phone_type", -1);
        	if (phone_type == 2) phoneType = 2;
        	else if (phone_type == 1)  phoneType = 1;
	    	ReflectMethodInvoke.invoke(proxy, "endCall");
        	map.put("proxy", proxy);
        	map.put("methodName", "endCall");
        	map.put("phoneType", phoneType);
    	} 
    }
}
