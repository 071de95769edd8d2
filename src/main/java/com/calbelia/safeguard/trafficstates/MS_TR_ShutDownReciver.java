/*
 * On the shutdown broadcast, saves each tracked uid's current received-plus-sent byte total from
 * TrafficStats through updateUidUse. This stores the figures before the per-uid counters restart
 * at the next boot.
 */
package com.calbelia.safeguard.trafficstates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.util.Log;

import java.util.List;

/**
 * 关机广播接收器
 *
 */
public class MS_TR_ShutDownReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得数据类实例
		MS_TR_DateModify dataModify = MS_TR_DateModify.getInstance();
		// 获得数据库中全部的id集合
		List<Integer> uidList = dataModify.getAllUid();
		for (int i = 0; i < uidList.size(); i++) {
			// 读取流量信息
			long use = TrafficStats.getUidRxBytes(uidList.get(i)) + TrafficStats.getUidTxBytes(uidList.get(i));
			// 向数据库中更新一次流量数据
			dataModify.updateUidUse(uidList.get(i), use);
		}
		Log.i("turn__off", "关机了");
	}
}
