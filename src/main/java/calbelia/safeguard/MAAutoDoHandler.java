/*
 * Handler on the given looper that runs two package-manager tasks one second after creation and
 * then again every three hours.
 */
package calbelia.safeguard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import calbelia.safeguard.speedup.MAPkgManager;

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
		if (msg.what == 100252)// 处理自动执行命令
		{
			MAPkgManager.getMAPkgManager().doRtoS();
			MAPkgManager.getMAPkgManager().doVersionCommit();
			removeMessages(100252);
		}
		{
			// Runs for every message, not only 100252, so each handled message schedules the next
			// run 3 hours (10,800,000 ms) later.
			Message mssg = new Message();
			mssg.what = 100252;
			sendMessageDelayed(mssg, 3 * 3600 * 1000);
		}
	}
}
