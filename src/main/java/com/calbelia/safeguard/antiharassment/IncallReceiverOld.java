/*
 * Hangs up the incoming call on every phone-state broadcast it receives, without consulting any
 * block list. It picks the telephony service and hang-up method by broadcast action and device,
 * along the same branches as fitDualMode in InCallReceiver. Each branch invokes the hang-up by
 * reflection at once and records the proxy, method name, type and parameter in a local map.
 */
package com.calbelia.safeguard.antiharassment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calbelia.safeguard.common.ReflectMethodInvoke;

import java.util.HashMap;

public class IncallReceiverOld extends BroadcastReceiver {
	/**
	 * Reassigned with the context of each delivered broadcast.
	 */
	Context me;
	@Override
	public void onReceive(Context context, Intent intent) {
		me = context;
		String action = intent.getAction();

		// hasParameter starts false and is set true only by the branches that pass an int
		// argument.
		HashMap<String, Object> phoneInfo = new HashMap<String, Object>();
		phoneInfo.put("hasParameter", false);
		if ("android.intent.action.PHONE_STATE".equals(action)) { 
			// 获取phone2句柄
			Object phone2 = context.getSystemService("phone2");
			// 获取phone1句柄
			Object phone1 = context.getSystemService("phone1");
			// Unlike fitDualMode, no call state is checked. The second-card and first-card
			// services each get endCall when they exist, and the default service below gets it as
			// well, so one broadcast can trigger several hang-up calls.
			if (phone2 != null) { // 处理，获取正在活动的手机信道
				Object telephonyManager = phone2;
				int phoneType = (Integer) ReflectMethodInvoke.invoke(
						telephonyManager, "getPhoneType");

				Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
						telephonyManager, "getITelephony");
				ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");
				phoneInfo.put("proxy", phoneSystemServiceProxy);
				phoneInfo.put("methodName", "endcall");
				phoneInfo.put("phoneType", phoneType);
			}
			if (phone1 != null) { // 处理，获取正在活动的手机信道
				Object telephonyManager = phone1;
				int phoneType = (Integer) ReflectMethodInvoke.invoke(
						telephonyManager, "getPhoneType");

				Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
						telephonyManager, "getITelephony");
				ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");
				phoneInfo.put("proxy", phoneSystemServiceProxy);
				phoneInfo.put("methodName", "endcall");
				phoneInfo.put("phoneType", phoneType);
			}
			// Default-service path: extras override the type as in InCallReceiver, mapping 0 to 2
			// and 1 to 1, with later extras winning.
			Object telManager = context.getSystemService("phone");
			Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
					telManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telManager,
					"getPhoneType");

			Integer simId = intent.getIntExtra("simId", -1);
			if (simId == 0) {
				phoneType = 2;
			} else if (simId == 1) {
				phoneType = 1;
			}
			Integer phoneIndex = intent.getIntExtra("phoneIndex", -1);
			if (phoneIndex == 0) {
				phoneType = 2;
			} else if (phoneIndex == 1) {
				phoneType = 1;
			}
			Integer subscription = intent.getIntExtra("subscription", -1);
			if (subscription == 0) {
				phoneType = 2;
			} else if (subscription == 1) {
				phoneType = 1;
			}

			// On a matching manufacturer and model, the card index is passed to endCallGemini. A
			// failure there is caught, so the plain endCall below still runs.
			if (simId != -1) {
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				if (manufacturer.contains("ZTE") && model.contains("N983")) { // 适配中兴N983

					phoneInfo.put("proxy", phoneSystemServiceProxy);
					phoneInfo.put("methodName", "endCallGemini");
					phoneInfo.put("phoneType", phoneType);
					phoneInfo.put("hasParameter", true);
					phoneInfo.put("parameter", simId);
					try {
						ReflectMethodInvoke.invoke(phoneSystemServiceProxy,
								"endCallGemini", new Class[] { int.class },
								new Object[] { simId });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The second device check reads the subscription extra and, when the model matches,
			// hangs up with that value as the int argument.
			if (subscription != 1) {
				String manufacturer = Build.MANUFACTURER;
				String model = Build.MODEL;
				if (manufacturer.contains("HUAWEI") && model.contains("C8813D")) { // 适配华为C8813D

					phoneInfo.put("proxy", phoneSystemServiceProxy);
					phoneInfo.put("methodName", "endCallGemini");
					phoneInfo.put("phoneType", phoneType);
					phoneInfo.put("hasParameter", true);
					phoneInfo.put("parameter", subscription);
					try {
						ReflectMethodInvoke.invoke(phoneSystemServiceProxy,
								"endCallGemini", new Class[] { int.class },
								new Object[] { subscription });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Runs after any device-specific attempt and overwrites the method and type entries,
			// while hasParameter and parameter keep whatever a device branch set.
			phoneInfo.put("proxy", phoneSystemServiceProxy);
			phoneInfo.put("methodName", "endCall");
			phoneInfo.put("phoneType", phoneType);
			ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");
		} else if ("android.intent.action.PHONE_STATE2".equals(action)) {
			// Secondary-card actions hang up through the "phone2" service without reading any
			// extras.
			Object telManager = context.getSystemService("phone2");
			Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
					telManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telManager,
					"getPhoneType");

			ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");

			phoneInfo.put("proxy", phoneSystemServiceProxy);
			phoneInfo.put("methodName", "endCall");
			phoneInfo.put("phoneType", phoneType);
		} else if ("android.intent.action.PHONE_STATE_2".equals(action)) {
			Object telManager = context.getSystemService("phone2");
			Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
					telManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telManager,
					"getPhoneType");

			ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");

			phoneInfo.put("proxy", phoneSystemServiceProxy);
			phoneInfo.put("methodName", "endCall");
			phoneInfo.put("phoneType", phoneType);
		} else if ("android.intent.action.DUAL_PHONE_STATE".equals(action)) {
			Object telManager = context.getSystemService("phone");
			Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
					telManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telManager,
					"getPhoneType");
			// phoneIdKey 1 gives type 2 and 2 gives type 1, and the result is passed straight to
			// endDualCall as its int argument.
			Integer phoneIdKey = intent.getIntExtra("phoneIdKey", -1);
			if (phoneIdKey == 1) {
				phoneType = 2;
			} else if (phoneIdKey == 2) {
				phoneType = 1;
			}

			ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endDualCall",
					new Class[] { int.class }, new Object[] { phoneType });

			phoneInfo.put("proxy", phoneSystemServiceProxy);
			phoneInfo.put("methodName", "endDualCall");
			phoneInfo.put("phoneType", phoneType);
			phoneInfo.put("hasParameter", true);
			phoneInfo.put("parameter", phoneType);
		} else if ("android.intent.action.PHONE_STATE_EXT".equals(action)) {
			Object telManager = context.getSystemService("phone");
			Object phoneSystemServiceProxy = ReflectMethodInvoke.invoke(
					telManager, "getITelephony");
			int phoneType = (Integer) ReflectMethodInvoke.invoke(telManager,
					"getPhoneType");
			// A phone_type of 1 or 2 replaces the service's own type before the plain endCall.
			Integer phone_type = intent.getIntExtra("phone_type", -1);
			if (phone_type == 2) {
				phoneType = 2;
			} else if (phone_type == 1) {
				phoneType = 1;
			}
			ReflectMethodInvoke.invoke(phoneSystemServiceProxy, "endCall");

			phoneInfo.put("proxy", phoneSystemServiceProxy);
			phoneInfo.put("methodName", "endCall");
			phoneInfo.put("phoneType", phoneType);
		}

	}
}
