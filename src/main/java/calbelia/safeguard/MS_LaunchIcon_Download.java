/*
 * Shows a download progress overlay positioned over the launcher icon that started it, fetches an
 * APK over the network and hands the saved file to the package installer. onCreate builds the
 * overlay and calls doDownloadMAFamily, which starts DownloadThread only when Wi-Fi or mobile data
 * is connected. The thread runs downFile, which posts message codes 0 (started), 1 (timer tick)
 * and 2 (finished) to DLHandler on the main thread. DLHandler refreshes the percentage label,
 * closes the screen and, on code 2, may call installFindback. The isDownloading flag is shared
 * between the UI thread and the download loop, and clearing it stops the loop.
 */
package calbelia.safeguard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.CalbeLia.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.safeguard.common.DensityHelper;
import calbelia.safeguard.common.FileUtils;
import calbelia.safeguard.speedup.MAPkgManager;

public class MS_LaunchIcon_Download extends Activity {

	private AnimationDrawable animationDrawable;
	private boolean isDownloading = false;

	private long downLoadFileSize;
	private long fileSize;
	private TextView tvDLPercent;

	/**
	 * Integer percentage of bytes received, e.g. 512 of 2048 gives 25. The long multiplication
	 * cannot overflow an int, and downFile confirms fileSize is positive before the first message
	 * is posted.
	 */
	public void setDLPercent() {
		int pct = (int) (downLoadFileSize * 100 / fileSize);
		tvDLPercent.setText(pct + "%");
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	private boolean isExistSDCard() {
		boolean re = true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			re = false;
		}
		return re;
	}

	/**
	 * The path joins the storage directory with the filename that downFile assigned. When storage
	 * is not mounted, chmod 604 runs first. A failed exec is only logged, and installation is
	 * still attempted.
	 */
	private void installFindback() {
		FileUtils fu = new FileUtils();

		String strDLFilePath = fu.getSDPATH() + filename;

		if (isExistSDCard()) {
				MAPkgManager.getMAPkgManager().InstallAppPackage(strDLFilePath);

		} else {
			try {

				Runtime runtime = Runtime.getRuntime();
				String command = "chmod 604 " + strDLFilePath;
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
				MAPkgManager.getMAPkgManager().InstallAppPackage(strDLFilePath);
		}
	}

	/**
	 * Keeps the network transfer off the UI thread. Any failure closes the screen.
	 */
	private class DownloadThread extends Thread {

		public void run() {
			super.run();

			FileUtils fu = new FileUtils();
			try {
				downFile("http://client.example/down/MAFamily.apk",
						fu.getSDPATH());

			} catch (IOException e) {
				e.printStackTrace();
				finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
				finishActivity();
			}

		}

	}

	private DLHandler myHandler;

	private String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化数据...
		myHandler = new DLHandler(MS_LaunchIcon_Download.this);

		// The bounds of the icon that launched this activity, so the overlay can be drawn over it.
		Rect rectClean = this.getIntent().getSourceBounds();

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(Color.argb(0, 0, 0, 0));
		setContentView(rl);

		RelativeLayout rll = new RelativeLayout(MS_LaunchIcon_Download.this);
		LayoutParams lpl = new RelativeLayout.LayoutParams(
				rectClean.width(),
				rectClean.height());
		lpl.leftMargin = rectClean.left;
		float scale = 1;
		// The overlay is raised by 45% of the icon height, e.g. 45 px for a 100 px icon, with
		// scale fixed at 1.
		int statusBarHeight = (int) (((float) rectClean.height()) / 100
				* ((float) 45) * scale);
		lpl.topMargin = rectClean.top - statusBarHeight;

		rl.addView(rll, lpl);

		TextView textView = new TextView(this);
		// This id lets the percentage label align its bottom edge with the animation view.
		textView.setId(111);
		textView.setBackgroundResource(R.drawable.downloadanims);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvDLPercent = new TextView(this);
		tvDLPercent.setId(112);
		tvDLPercent.setBackgroundColor(Color.argb(0, 0, 0, 0));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 111);
		lp2.bottomMargin = DensityHelper.dp2px(this, 15f);

		tvDLPercent.setTextColor(Color.GRAY);
		tvDLPercent.setTextSize(10f);
		tvDLPercent.setText("0%");

		rll.addView(textView, lp1);
		rll.addView(tvDLPercent, lp2);

		// The background drawable is toggled: it is stopped if already running, otherwise started.
		animationDrawable = (AnimationDrawable) textView.getBackground();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		} else {
			animationDrawable.start();
		}

		doDownloadMAFamily();
	}

	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing NetworkInfo counts as disconnected.
		State wifi = State.DISCONNECTED;
		if (ni != null)
			wifi = ni.getState();

		if (wifi != State.CONNECTED)
			return false;
		return true;
	}

	private boolean isMobileConnected() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State wifi = State.DISCONNECTED;
		if (ni != null)
			wifi = ni.getState();

		if (wifi != State.CONNECTED)
			return false;
		return true;
	}

	private void doDownloadMAFamily() {
		// isDownloading must be true before the thread starts, because the read loop stops as soon
		// as the flag is false.
		if (!isWifiConnected() && !isMobileConnected()) {
			isDownloading = false;
			finishActivity();
			Toast.makeText(getApplicationContext(), "当前无网络，请打开网络后再下载", Toast.LENGTH_SHORT).show();
		} else {
			isDownloading = true;
			new DownloadThread().start();
		}
	}

	/**
	 * Posts a code to DLHandler so that UI updates run on the main thread.
	 */
	private void sendMsg(int flag) {
		Message msg = myHandler.obtainMessage(flag);
		msg.sendToTarget();
	}

	public void downFile(String url, String path) throws Exception {
		filename = "MAFamily.apk";

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		fileSize = conn.getContentLength();// 根据响应获取文件大小
		// A non-positive length aborts the download, which also keeps setDLPercent from dividing
		// by zero.
		if (fileSize <= 0)
			throw new RuntimeException("cannot get filesize");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + filename);

		byte buf[] = new byte[1024];
		// 写到本地
		downLoadFileSize = 0;

		sendMsg(0);

		// Posts a refresh immediately and then every 1000 ms, so the label updates at a steady
		// rate rather than after every 1 KB chunk.
		Timer timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendMsg(1);
			}
		};

		timer.schedule(task, 0, 1000);

		try {
		// At least one read happens. The loop ends at end of stream or when onDestroy clears
		// isDownloading.
		do {
			int numread = is.read(buf);
			if (numread == -1)
				break;
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		} while (isDownloading);
		sendMsg(2);
		} finally {
		// Stops the periodic refresh and closes the input whether the loop finished or threw.
		if (timer != null) {
			timer.cancel();
		}

		try {
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void finishActivity() {
		// 关闭本页面
		MS_LaunchIcon_Download.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the download loop after its current read. Removing queued
		// messages stops any further refreshes.
		isDownloading = false;
		animationDrawable.stop();
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the activity weakly so that queued messages do not keep a destroyed screen alive.
	 */
	private static class DLHandler extends Handler {
		private WeakReference<MS_LaunchIcon_Download> aRef;

		public DLHandler(MS_LaunchIcon_Download aActivity) {
			aRef = new WeakReference<MS_LaunchIcon_Download>(aActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MS_LaunchIcon_Download act = aRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case 0:
			case 1:
				act.setDLPercent();
				break;
			default:
				break;
			case 2:
				act.setDLPercent();

				act.finishActivity();

				// Installation proceeds only if the download was not cancelled and the byte count
				// matches the reported length exactly, e.g. 2048 of 2048. Because finish() only
				// schedules destruction, onDestroy has not yet cleared the flag when it is checked
				// here.
				if (act.isDownloading) {
					if (act.downLoadFileSize == act.fileSize) {
						act.installFindback();
					}
				}

				break;
			}
		}
	}

};
