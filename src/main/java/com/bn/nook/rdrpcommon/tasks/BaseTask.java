/*
 * Base for tasks run on a thread pool: run executes onRun, then reports TASK_COMPLETE_EVENT to the
 * optional handler, or TASK_FAILED_EVENT on any Throwable.
 */
package com.bn.nook.rdrpcommon.tasks;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

public abstract class BaseTask implements Runnable {
	public static final int TASK_COMPLETE_EVENT = 5000; 
	public static final int TASK_FAILED_EVENT = 5001;
	
	protected Handler handler;
	protected Application app;
	public BaseTask(){}
	
	public void setApp(Application a) {
		app = a;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public void run() { 
		try {
			onRun();
			onComplete();
		} catch (Throwable t) {
			onFailed();
		}
	}

	protected abstract void onRun() throws Throwable;
	
	protected void onFailed() {
		// With no handler nothing is reported; when a subclass's getMessage returns null, a
		// message holding only the event code is sent instead.
		if (handler != null) {
			Message msg = getMessage(TASK_FAILED_EVENT);
			if (msg == null) {
				handler.sendEmptyMessage(TASK_FAILED_EVENT);
			} else {
				handler.sendMessage(msg);
			}
		}
	}
	
	protected void onComplete() {
		if (handler != null) {
			Message msg = getMessage(TASK_COMPLETE_EVENT);
			if (msg == null) {
				handler.sendEmptyMessage(TASK_COMPLETE_EVENT);
			} else {
				handler.sendMessage(msg);
			}
		}
	}
	
	protected abstract Message getMessage(int event);
	
}
