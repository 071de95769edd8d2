/*
 * Delivers filter results to registered listeners on one background thread. A static block starts
 * a single HandlerThread, and every DataHandler instance uses its looper, so all instances share
 * that thread. sendMessage queues a FilterResult. handleMessage then runs the result's mDotos
 * tasks and passes its data, field, state and params to every callback.
 */
package com.tencent.tmsecure.module.aresengine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DataHandler extends Handler {

	private static final Looper workerLooper;

	static {
		HandlerThread thread = new HandlerThread(DataHandler.class.getName());
		thread.start();
		workerLooper = thread.getLooper();
	}

	public static final int OUT_MSG_CALLBACK = 3456;
	
	public static interface DataHandlerCallback {
		public void onCallback(TelephonyEntity data, int field, int state, Object...params);
	}

	/**
	 * A concurrent queue, so callbacks can be added or removed from other threads while the worker
	 * thread iterates over it.
	 */
	private ConcurrentLinkedQueue<DataHandlerCallback> callbacks = new ConcurrentLinkedQueue<DataHandler.DataHandlerCallback>();

	public synchronized void sendMessage(FilterResult msgBody) {
		if (null != msgBody) {
			Message msg = obtainMessage(OUT_MSG_CALLBACK);
			msg.obj = msgBody;
			msg.sendToTarget();
		}
	}

	public DataHandler() {
		super(workerLooper);
	}

	final public void addCallback(DataHandlerCallback cb) {
		callbacks.add(cb);
	}

	final public void removeCallback(DataHandlerCallback cb) {
		callbacks.remove(cb);
	}

    @Override
    public void handleMessage(Message msg) {
    	switch (msg.what) {
		case OUT_MSG_CALLBACK:
		    FilterResult result = (FilterResult) msg.obj;
		    // The result's own tasks run before any callback is notified.
		    for (Runnable dot : result.mDotos) {
			dot.run();
		    }
		    TelephonyEntity data = result.mData;
                    int field = result.mFilterfiled;
                    int state = result.mState;
                    Object[] params = result.mParams;
		    for (DataHandlerCallback callback : callbacks)
			callback.onCallback(data, field, state, params);
		    break;
		default:
			break;
		}
    }

}
