/*
 * Callbacks for the version manager's handler, called with the check result, the download outcome
 * and the download percent.
 */
package com.calbelia.mavermgr.outside;

/**
 * 三个接口：onNewVersionValid监听检测更新是否有新的版本
 * onDownloadFinished监听下载是否完成
 * findDownloadPercent监听当前下载进度
 */
public interface MAVersionMgrListener {
	
	void onNewVersionValid(String sProductName, String sVersionName, String sVersionDesc, 
							String sForce, String sCommand, String sMarket, boolean isPay);
	
	void onDownloadFinished(boolean bResult, String paramCB);
	
	void findDownloadPercent(double percent);
}
