/*
 * Runs tasks one after another on a single background thread that has its own Looper. prepare
 * starts that thread once. run then creates the handler, posts the first runnable and blocks in
 * the loop. The invoke methods post Runnables as what-0 messages; until the handler exists they
 * log and drop the task, and hitTest reports whether it is ready. quit stops the loop, after which
 * run clears the runnable so prepare can start a new thread.
 */
package com.belsanex.ganga.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsanex.ganga.usercenter.utils.LogHelper;

/**
* 在独立线程的消息循环中执行请求任务
*/
public class SFLooper implements Runnable {

	private static SFLooper instance = null;
	private Handler handler = null;
	private Runnable runnable;

	private SFLooper() {
	}

	public synchronized static SFLooper instance() {
		if (instance == null) {
			instance = new SFLooper();
		}
		return instance;
	}

	/**
	 * Only the first call starts a thread; later calls are ignored while a runnable is set.
	 */
	public synchronized void prepare(Runnable runnable) {
		if (this.runnable == null) {
			this.runnable = runnable;

			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void run() {
		// Looper.prepare must come before the Handler is built, so the handler binds to this
		// thread's queue.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					try {
						if (msg.obj != null) {
							Runnable run = (Runnable) msg.obj;
							if (run != null) {
								run.run();
							}
						} else {
							LogHelper.log("SFLooper msg.obj == null");
						}

					} catch (Throwable e) {
						LogHelper.log(e);
					}
					break;
				}
			}
		};
		invoke(runnable);
		// Blocks here, handling posted tasks, until quit stops the looper.
		Looper.loop();

		runnable = null;
	}

	public void invoke(Runnable run, int what, Object obj, long delayMillis) {
		if (handler == null) {
			LogHelper.log("SFLooper handler == null");
			return;
		}

		Message msg = handler.obtainMessage();
		msg.obj = run;
		msg.what = 0;
		getYJHandler().sendMessageDelayed(msg, delayMillis);
	}

	public void invoke(Runnable runable, long delayMillis) {
		if (handler == null) {
			LogHelper.log("SFLooper handler == null");
			return;
		}

		Message msg = handler.obtainMessage();
		msg.obj = runable;
		msg.what = 0;
		getYJHandler().sendMessageDelayed(msg, delayMillis);
	}

	public void invoke(Runnable run, int what, Object obj) {
		invoke(run, what, obj, 0);
	}

	public void invoke(Runnable runable) {
		invoke(runable, 0);
	}

	public synchronized void quit() {
		if (handler != null) {
			// Stopping the looper lets run return from Looper.loop; the handler is cleared so
			// later invoke calls are dropped.
			handler.getLooper().quit();
			handler = null;
		}
	}

	public Handler getYJHandler() {
		return handler;
	}

	public boolean hitTest() {
		return handler != null;
	}
}
