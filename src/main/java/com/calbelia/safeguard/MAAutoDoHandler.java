/*
 * Calls MAPkgManager's doRtoS and then doVersionCommit on the looper's thread, first one second
 * after construction and then every three hours; handling any message posts message 100252 again.
 */
package com.calbelia.safeguard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbelia.safeguard.speedup.MAPkgManager;

class MAAutoDoHandler extends Handler {
	public MAAutoDoHandler(Looper looper) {
		super(looper);

		Message mssg = new Message();
		mssg.what = 100252;
		sendMessageDelayed(mssg, 1000);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100252) {
			MAPkgManager.getMAPkgManager().doRtoS();

			MAPkgManager.getMAPkgManager().doVersionCommit();

			// 删除消息
			this.removeMessages(100252);
		}

		// 每三小时再执行一次
		Message mssg = new Message();
		mssg.what = 100252;
		// 3 * 60 * 60 * 1000 = 10,800,000 ms.
		sendMessageDelayed(mssg, 3 * 60 * 60 * 1000);
	}
}
