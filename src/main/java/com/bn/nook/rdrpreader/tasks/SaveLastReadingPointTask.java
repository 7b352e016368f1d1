/*
 * Stores the current page for a book, keyed by ean, through the app's content resolver. It first
 * tries to update an existing row and inserts a new one only when no row matched. A page of -1
 * means nothing is written. Any exception during the write is logged and swallowed, so callers
 * never see a failure.
 */
package com.bn.nook.rdrpreader.tasks;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.bn.nook.db.LastReadingPoint;
import com.bn.nook.rdrpcommon.tasks.BaseTask;

public class SaveLastReadingPointTask extends BaseTask {
	private static final String TAG = SaveLastReadingPointTask.class.getSimpleName();
	/**
	 * -1 is the "no page" value; the constructor overwrites it with the caller's page.
	 */
	private int lastPage = -1;
	private int bookDNA = 0;
	private String ean = null;

	public SaveLastReadingPointTask(int page, String ean, int bookDNA) {
		this.lastPage = page;
		this.ean = ean;
		this.bookDNA = bookDNA;
	}

	@Override
	protected void onRun() throws Throwable {
		try {
			// A caller passing page -1 gets no database write at all.
			if (lastPage != -1) {
				ContentValues cv = new ContentValues();
				cv.put("offsetrmsdk", lastPage);
				cv.put("ean", ean);
				cv.put("bookdna", bookDNA);
				// Stored in milliseconds since the epoch.
				cv.put("lastupdated", System.currentTimeMillis());

				// Updates every row whose ean matches. The same ContentValues, ean included, serve
				// the insert below.
				int row = app.getContentResolver().update(LastReadingPoint.CONTENT_URI_CLIENT, cv, "ean=?", new String[] { ean });
				// Zero rows updated means no row existed for this ean, so a new one is inserted
				// instead.
				if (row <= 0) {
					Uri uri = app.getContentResolver().insert(LastReadingPoint.CONTENT_URI_CLIENT, cv);
					if (uri == null) {
						// what happens if unable to last point?
					}
				}
			}
		} catch (Exception ex) {
			// Failures of either update or insert end here, and the task finishes normally.
			Log.e(TAG, "unable to save last read point", ex);
		}
	}

	@Override
	protected Message getMessage(int event) {
		return null;
	}

}
