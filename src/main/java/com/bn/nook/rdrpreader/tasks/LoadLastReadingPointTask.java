/*
 * Reads the saved reading position for one book and tells the reader which page to open. The query
 * runs on the app's content resolver and looks up the "offsetrmsdk" column for the given ean. The
 * outcome goes out as a single GOTO_PAGE_CMD message on the task's handler. Its obj is an Integer:
 * the stored offset, or 0.
 */
package com.bn.nook.rdrpreader.tasks;

import android.database.Cursor;
import android.os.Message;

import com.bn.nook.db.LastReadingPoint;
import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.tasks.BaseTask;

public class LoadLastReadingPointTask extends BaseTask {
	private String ean = null;

	public LoadLastReadingPointTask(String ean) {
		this.ean = ean;
	}

	@Override
	protected void onRun() throws Throwable {
		if (this.ean != null) {
			// Only the first matching row is read. A selection argument of ean binds it as a
			// string.
			Cursor cursor = app.getContentResolver().query(
					LastReadingPoint.CONTENT_URI,
					new String[] { "offsetrmsdk" },
					"ean=?",
					new String[] { ean }, null);
			if (cursor != null) {
				try {
					// If the column is absent, this throws out of onRun. The finally still closes
					// the cursor, but no GOTO_PAGE_CMD is sent.
					int columnIndex = cursor.getColumnIndexOrThrow("offsetrmsdk");
					if (cursor.moveToNext()) {
						Integer offset = cursor.getInt(columnIndex);
						if (offset >= 0) {
							handler.sendMessage(handler.obtainMessage(RDRPCommonActivity.GOTO_PAGE_CMD, offset));
							// The return runs after the finally block closes the cursor, so the
							// fallback send below is skipped.
							return;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Reached when ean is null, the query gives no cursor or no row, or the offset is
		// negative; GOTO_PAGE_CMD then carries offset 0.
		handler.sendMessage(handler.obtainMessage(RDRPCommonActivity.GOTO_PAGE_CMD, 0));

	}

	/**
	 * Returns no message for any event; results leave this task only through the handler send in
	 * onRun.
	 */
	@Override
	protected Message getMessage(int event) {
		return null;
	}

}
