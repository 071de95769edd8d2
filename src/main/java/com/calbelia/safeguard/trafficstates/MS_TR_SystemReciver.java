/*
 * On any broadcast it is registered for, starts MS_TR_FloatWinService when the float_win_cbp
 * switch in the default preferences is on.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * 系统广播接收器，按悬浮窗开关启动悬浮窗服务
 *
 */
public class MS_TR_SystemReciver extends BroadcastReceiver {
	/** 流量悬浮窗开关KEY */
	private static final String FLOATWIN_KEY = "float_win_cbp";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得悬浮窗开关
		boolean isFloatWinShow = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FLOATWIN_KEY, false);
		if (isFloatWinShow) {
			// 创建悬浮窗服务的intent
			Intent fwIntent = new Intent(context, MS_TR_FloatWinService.class);
			// 收到的intent如果没有NEW_TASK标志
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				// 给收到的intent加上NEW_TASK标志
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// 开启悬浮窗服务
			context.startService(fwIntent);
		}
	}
}
