package calbelia.safeguard.antiharassment;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务基类：execute后在UI线程执行doBeforeTask，再在后台线程执行doTask，
 * 最后把doTask的结果交给UI线程上的doAfterTask。每个任务用自己的线程，长时间运行的任务不会挡住别的任务。
 * cancel先调用doBeforeCanceled，之后不再执行尚未开始的步骤，也不再调用doAfterTask和doProgressUpdate。
 */
public abstract class UIDoAsyncTaskOnBackground {
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	private volatile boolean mCancelled = false;
	private Thread mThread;

	/** UI线程，后台任务之前 */
	public abstract void doBeforeTask();

	/** 后台线程，主任务 */
	public abstract Object doTask(Object... params);

	/** UI线程，publishProgress的进度 */
	public abstract void doProgressUpdate(Object... values);

	/** UI线程，后台任务之后 */
	public abstract void doAfterTask(Object result);

	/** 取消之前 */
	public abstract void doBeforeCanceled();

	public void execute(final Object... params) {
		Runnable start = new Runnable() {
			public void run() {
				if (mCancelled) return;
				doBeforeTask();
				mThread = new Thread(new Runnable() {
					public void run() {
						if (mCancelled) return;
						final Object result = doTask(params);
						sUiHandler.post(new Runnable() {
							public void run() {
								if (!mCancelled) doAfterTask(result);
							}
						});
					}
				});
				mThread.start();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			sUiHandler.post(start);
		}
	}

	/** 在doTask中调用，把进度交给UI线程上的doProgressUpdate */
	protected void publishProgress(final Object... values) {
		sUiHandler.post(new Runnable() {
			public void run() {
				if (!mCancelled) doProgressUpdate(values);
			}
		});
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		if (mCancelled) return false;
		doBeforeCanceled();
		mCancelled = true;
		if (mThread != null && mayInterruptIfRunning) mThread.interrupt();
		return true;
	}
}
