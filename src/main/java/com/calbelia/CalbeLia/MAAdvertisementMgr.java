/*
 * Runs a background HandlerThread whose handler ticks every 30 seconds and, while the load counter
 * is below three, forwards an ad-request message to a second handler, hHeader. The ticker starts
 * as soon as the singleton is built and keeps rescheduling itself until releaseMAAdvertisementMgr
 * quits the thread. StartReqAd and StopReqAd only change the counter that gates each tick. The
 * manager also holds a list of ad package items and one get-listener, and release clears them
 * along with the thread and the handlers.
 */
package com.calbelia.CalbeLia;
import calbelia.safeguard.MASafeGuard;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MAAdvertisementMgr extends ContextWrapper 
{
	private static MAAdvertisementMgr mManager = null;
	
	/**
	 * Message code that doAdRequest posts to hHeader; it is separate from the 110252 tick code
	 * used on the request thread.
	 */
	private static int MSG_DO_ACTURAL_REQ_AD = 110300;
	
	/*
	 * 添加功能：加载广告
	 */
	private int m_LoadTimes = 0;//加载广告的次数
	
	/*
	 * 定时加载广告
	 */
	private MARequestAd hReqAd;
	/**
	 * Owns the looper that hReqAd runs on; quitting it in releaseMAAdvertisementMgr ends the
	 * 30-second tick loop.
	 */
	private HandlerThread htReqAd;
	
	
	private MAAdvertisementMgr(Context context) 
	{
		// The base context is always the MASafeGuard instance; the context argument is not used.
		super(MASafeGuard.getInstance());
		
		//创建包含Looper对象的线程
		htReqAd = new HandlerThread("MAAdvertisementQuestThread");
		htReqAd.start();
		hReqAd=new MARequestAd(htReqAd.getLooper());

        //Start
        Message mssg = new Message();
        // The first tick is sent with no delay, so the first ad request follows construction right
        // away.
        mssg.what = 110252;
        
        hReqAd.sendMessage(mssg);
	}	
	private class MARequestAd extends Handler
	{
		public MARequestAd(Looper lp)
		{
			super(lp);
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 110252:
				{
					// The counter gates requests only: starting from 0, ticks 1 to 3 each request
					// and raise it to 3, and later ticks do nothing. StopReqAd's value of 5 also
					// fails this test.
					if(m_LoadTimes < 3)
					{
						doAdRequest();
					
						m_LoadTimes++;
					}
				} break;
			}

			// Rescheduling sits outside the switch, so every handled message, whatever its code,
			// queues another tick 30000 ms later and the loop never ends on its own.
			Message mssg = new Message();
	        mssg.what = 110252;
	        sendMessageDelayed(mssg, 30000);
		}
	}
	/**
	 * Resetting to 0 lets the next three ticks request again; no message is posted, so the first
	 * new request waits for the pending tick, up to 30 s.
	 */
	public void StartReqAd()
	{
		m_LoadTimes = 0;
	}
    public void StopReqAd()
    {
    	m_LoadTimes = 5;
    }

    //@do request ad
    private void doAdRequest()
    {
    	Message mssg = new Message();
        mssg.what = MSG_DO_ACTURAL_REQ_AD;
        
        // Read once into a local so the null check and the send use the same handler;
        // releaseMAAdvertisementMgr sets hHeader to null.
        MAAdMgrHandler h = hHeader;
        if(h != null)
        {
        	h.sendMessage(mssg);
        }
    }
    
    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context.
     */
    public static MAAdvertisementMgr getMAAdvertisementMgr(Context context)
    {
    	if(mManager == null)
    	{
    		mManager = new MAAdvertisementMgr(context);
    	}
    	return mManager;
    }
	public static void releaseMAAdvertisementMgr()
	{
		if(mManager != null)
		{
			// Quitting the looper drops the pending delayed tick, so no more requests are posted.
			// Nulling the fields and mManager lets a later getMAAdvertisementMgr build a fresh
			// manager with a new thread.
			mManager.htReqAd.quit();
			mManager.htReqAd = null;
			mManager.hReqAd = null;
			
			mManager.hHeader = null;
			mManager.m_Ad_Package_Items.clear();
			mManager.m_Ad_Package_Items = null;
			mManager = null;
		}
	}
    ///////////////////////广告源提供者/////////////////////////////////////////
    public static class MAAdPackageItem
    {
    	public Drawable appIcon;
    	public String appPackageName;
    	public String appName;
    	public int appVerCode;
    	
    	public int appPoint;//广告权重
    	public String appAdText;//广告文字
    	public String appIconUrl;//广告网络图标URL
    	public String appTips;//提示
    }
    private List<MAAdPackageItem> m_Ad_Package_Items = new ArrayList<MAAdPackageItem>();
    public int GetMAAdItemCount()
    {
    	return m_Ad_Package_Items.size();
    }
    /////////////////////广告数据源获取传递/////////////////////////////////////
    public interface MAAdOnGetListener
    {
    	void onGet(List<MAAdPackageItem> adItems);
    }
    private MAAdOnGetListener m_OnAdGetListener = null;
    public void setOnAdGetListener(MAAdOnGetListener aListener)
    {
    	// Only the first non-null listener is kept; later calls are ignored while one is set.
    	if(m_OnAdGetListener == null)
    	{
    		m_OnAdGetListener = aListener;
    	}
    }
    
    private Context m_Context = MASafeGuard.getInstance();
    /////////////////////////////////////////////////
    private MAAdMgrHandler hHeader = new MAAdMgrHandler();
    private class MAAdMgrHandler extends Handler
    {
    	public MAAdMgrHandler()
    	{

    	}
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		switch(msg.what)
    		{
    		
    		}
    	}
    }
}
