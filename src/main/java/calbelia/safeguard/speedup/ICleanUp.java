package calbelia.safeguard.speedup;

import android.content.Context;

import java.util.Map;

public interface ICleanUp {
	public void setContextAndListener(Context context, ICleanListener iCleanListener);

	/**
	 * 清理进程，返回释放的内存
	 * @param map
	 * @return
	 */
	public float clean(Map<String, Object> map);// 一键加速清理方法接口

	/**
	 * 清理第二次
	 */
	public void cleanAgain();

	/**
	 * 判断包名是否在忽略列表中
	 * @param name
	 * @return
	 */
	public boolean isWhite(String name);
}
