/*
 * Runs BaseTask instances on two fixed thread pools, five threads for general tasks and two for
 * main tasks, giving each task the Application first. start must be called before tasks are added;
 * stop lets queued work finish, while cancelTasks interrupts it.
 */
package com.bn.nook.rdrpcommon.tasks;

import android.app.Application;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {	
	private static final String TAG = TaskManager.class.getSimpleName();
	private static final int THREADS_COUNT = 5;
	private static final int MAIN_THREADS_COUNT = 2;
	private ExecutorService execSvc;
	private Application app;
	private ExecutorService mainExecSvc;
	
	public TaskManager(Application app) {
		this.app = app;
	}
	
	public void start() {
		try {
			execSvc = Executors.newFixedThreadPool(THREADS_COUNT);
		} catch (Exception e) {
			Log.e(TAG, "Failed to start thread pool", e);
		}
		try {
			mainExecSvc = Executors.newFixedThreadPool(MAIN_THREADS_COUNT);
		} catch (Exception e) {
			Log.e(TAG, "Failed to start thread pool", e);
		}
	}
	
	public void stop() {
		if (execSvc != null) {
			execSvc.shutdown();
		}
		if (mainExecSvc != null) {
			mainExecSvc.shutdown();
		}
	}
	
	public void addMainTask(BaseTask task) {
		addTask(task, mainExecSvc);
	}
	
	public void addTask(BaseTask task) {
		addTask(task, execSvc);
	}	
	
	/**
	 * Before start, or after stop or cancelTasks, execute fails on a null or shut-down pool, and
	 * the task is dropped with only a log line.
	 */
	private void addTask(BaseTask task, ExecutorService execSvc) {
		try {
			task.setApp(app);
			execSvc.execute(task);
		} catch (Exception e) {
			Log.e(TAG, "Failed to add " + task.toString() + " task");
		}
	}
	
	/**
	 * shutdownNow interrupts running tasks and discards queued ones, and the pools cannot be
	 * reused until start is called again.
	 */
	public void cancelTasks() {
		if (execSvc != null) {
			execSvc.shutdownNow();
		}
		if (mainExecSvc != null) {
			mainExecSvc.shutdownNow();
		}
	}
}
