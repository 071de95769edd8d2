package calbelia.safeguard.common;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityHelper {
	/**
	 * 把 dp 换算成当前屏幕密度下的像素，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
}
