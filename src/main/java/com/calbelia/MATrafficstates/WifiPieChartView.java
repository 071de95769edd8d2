package com.calbelia.MATrafficstates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * The ring of MobilePieChartView for Wi-Fi: minutes used on the monitored access point in the
 * account period against the minutes its plan gives this month.
 */
public class WifiPieChartView extends MobilePieChartView {
	private static final String APNAME_KEY = "APName_lp";

	public WifiPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initAll() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		DataModify dataModify = DataModify.getInstance(getContext());
		String point = sp.getString(APNAME_KEY, "null");
		int total = dataModify.getMaxWifiTimeOnThisMonth(point);
		values[0] = dataModify.getWifiTotalTimeUsed(sp.getString("startDay", null),
				sp.getString("stopDay", null), point) / 60; // 秒转换为分钟
		values[1] = total - values[0];
		if (values[0] >= total) {
			values[0] = total;
			values[1] = 0;
		}
		angles[0] = total > 0 ? (int) (values[0] / total * 360) : 0;
		angles[1] = 360 - angles[0];
		colors = new int[] { android.graphics.Color.rgb(255, 0, 0),
				android.graphics.Color.rgb(17, 186, 235) };
		shade_colors = new int[] { android.graphics.Color.rgb(189, 6, 6),
				android.graphics.Color.rgb(3, 130, 167) };
		percent = new int[] { angles[0], angles[1] };
	}
}
