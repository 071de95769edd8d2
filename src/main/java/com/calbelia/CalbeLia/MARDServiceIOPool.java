/*
 * Owns a cached thread pool that runs one MARDServiceIORunnable for each SocketChannel handed to
 * ExecuteIO. InitIOPool must run before ExecuteIO, which uses the pool with no null check.
 * UninitIOPool shuts the pool down but keeps the reference, so a later InitIOPool does not build a
 * new pool.
 */
package com.calbelia.CalbeLia;

import android.util.Log;

import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MARDServiceIOPool {
	
	private ExecutorService m_Pool = null;
	
	public void InitIOPool() {
		if (m_Pool == null) {
			Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.InitIOPool() ===>");
			// Cached pool: idle threads are reused and new ones are created as needed, so each
			// channel's task starts without waiting behind a fixed thread count.
			m_Pool = Executors.newCachedThreadPool();
			Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.InitIOPool() <===");
		}
	}
	public void UninitIOPool() {
		if (m_Pool != null) {
			Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.UninitIOPool() ===>");
			// Stops new tasks, waits up to 5 seconds, then interrupts running tasks and waits up
			// to 5 more, so the shutdown can take about 10 seconds in total.
			m_Pool.shutdown();
			try {
				// Wait a while for existing tasks to terminate
				if (!m_Pool.awaitTermination(5, TimeUnit.SECONDS)) {
					m_Pool.shutdownNow(); // Cancel currently executing tasks
					// Wait a while for tasks to respond to being cancelled
					if (!m_Pool.awaitTermination(5, TimeUnit.SECONDS)) {
						Log.i("CalbeLia_PCTools_Connector",
								"can't shutdown IOPool!!!");
					}
				}
				Log.i("CalbeLia_PCTools_Connector", "shutdown IOPool OKEA!!!");
			} catch (InterruptedException ie) {
				// (Re-)Cancel if current thread also interrupted
				m_Pool.shutdownNow();
				// Preserve interrupt status
				Thread.currentThread().interrupt();
				ie.printStackTrace();
				Log.i("CalbeLia_PCTools_Connector", ie.getMessage());
			}
			Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.UninitIOPool() <===");
		}
	}
	public void ExecuteIO(SocketChannel aIOChannel) {
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.ExecuteIO() ===>");
		// Queues the task for this channel on a pool thread, and the caller returns at once.
		m_Pool.execute(new MARDServiceIORunnable(aIOChannel));		
		Log.i("CalbeLia_PCTools_Connector", "MARDServiceIOPool.ExecuteIO() <===");
	}
}
