/*
 * Runs the reader's background work on two fixed thread pools and keeps the current book's
 * bookmark list in step with the bookmark content provider. Each task has this application
 * attached before it is queued. cancelTasks stops both pools, so tasks can be queued again only
 * after loadExecutorServices builds fresh ones. init must be called with the book's ean before
 * bookmark changes are acted on; from then on each provider change marks the app dirty and reloads
 * that book's bookmarks through BookmarkHandler.
 */
package com.bn.nook.rdrpreader;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.bn.nook.db.Bookmarks;
import com.bn.nook.rdrpcommon.IRDRPReaderApp;
import com.bn.nook.rdrpcommon.tasks.BaseTask;
import com.bn.nook.rdrpreader.bookmarks.BookmarkHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RDRPReaderApp extends Application implements IRDRPReaderApp {
	private static final int THREADS_COUNT = 5;
	private static final int MAIN_THREADS_COUNT = 2;
	private static final String TAG = RDRPReaderApp.class.getSimpleName();
	private ExecutorService execSvc;
	private ExecutorService mainExecSvc;
	private BookmarkHandler bookmarkHandler;
	private String ean;
	private boolean dirty = false;

	@Override
	public void addTask(BaseTask task) {
		// If the pool is shut down or was never created, the exception from execute is caught here
		// and the task does not run.
		try {
			task.setApp(this);
			execSvc.execute(task);

		} catch (Exception e) {
		}
	}

	public void addMainTask(BaseTask task) {
		try {
			task.setApp(this);
			mainExecSvc.execute(task);

		} catch (Exception e) {
		}

	}

	@Override
	public void cancelTasks() {
		if (execSvc != null) {
			execSvc.shutdownNow();
		}
		if (mainExecSvc != null) {
			mainExecSvc.shutdownNow();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Makes the SAX XMLReaderFactory fall back to the XmlPull SAX2 driver when no reader class
		// is named.
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver" );
		loadExecutorServices();
	}
	@Override
	public void loadExecutorServices() {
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

	/**
	 * Its Handler is built while the application object is constructed, so onChange is delivered
	 * on that thread's looper.
	 */
	private final ContentObserver bookmarkObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(final boolean selfChange) {
			Log.d(TAG, "Bookmarks changed");
			dirty = true;
			if(bookmarkHandler != null){
				bookmarkHandler.loadBookmarks(ean);
			}
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}
	};

	public void init(Handler readerMessageHandler, String ean){
		this.ean = ean;
		ContentResolver cr = getContentResolver();	
		bookmarkHandler = new BookmarkHandler(readerMessageHandler, cr);
		try {
			cr.registerContentObserver(Bookmarks.CONTENT_URI_CLIENT, true,
					bookmarkObserver);
		} catch (Exception e) {
			Log.e(TAG, "failed to register content observer", e);
		}
	}

	public BookmarkHandler getBookmarkHandler(){
		return bookmarkHandler;
	}
	
	@Override
	public void onTerminate() {
		ContentResolver cr = getContentResolver();
		cr.unregisterContentObserver(bookmarkObserver);
		// Unlike shutdownNow in cancelTasks, shutdown lets tasks already queued finish.
		execSvc.shutdown();
		mainExecSvc.shutdown();
	}


	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
