/*
 * Callback interface notified once a process cleanup has finished.
 */
package calbelia.safeguard.speedup;

public interface ICleanListener {
	/**
	 *清理完毕的接口
	 */
	public void onCleaned();
}
