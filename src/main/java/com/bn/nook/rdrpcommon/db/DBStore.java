/*
 * Defines column names, MIME types and content URIs for two provider tables, highlights and last
 * reading points. Each table class gets `_id` and `_count` from BaseColumns plus the columns of
 * its own interface. Its CONTENT_URI is built once, when the class loads, from
 * DBAdapter.INTERNAL_VOLUME. getContentUri builds the same path for any other volume name.
 */
package com.bn.nook.rdrpcommon.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DBStore {
	public static final class Data {

		public static interface HighlightsColumns {
			public static final String EAN = "ean";
			public static final String ARTICLE_URL = "article_url";
			public static final String HIGHLIGHT_CONTENT = "highlight_content";
			public static final String NOTE_CONTENT = "note_content";
			public static final String PAGE_NUM = "page_num";
			public static final String LEFT = "left";
			public static final String TOP = "top";
			public static final String RIGHT = "right";
			public static final String BOTTOM = "bottom";
			public static final String TIMESTAMP = "timestamp";
			public static final String STATE = "state";
		}

		/**
		 * HIGHLIGHTS_ID repeats the value of BaseColumns._ID, so both names refer to the same
		 * `_id` column.
		 */
		public static final class Highlights implements BaseColumns,
				HighlightsColumns {
			
			public static final String HIGHLIGHTS_ID = "_id";
			
			public static final String CONTENT_TYPE = "vnd.android.cursor.dir/highlights";
			public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/highlight";

			public static final Uri CONTENT_URI = getContentUri(DBAdapter.INTERNAL_VOLUME);

			public static Uri getContentUri(String volumeName) {
				return Uri.parse("content://com.bn.nook.rdrpreader.providers/"
						+ volumeName + "/data/highlights");
			}
		}

		public static interface LastReadingPointsColumns {
			public static final String EAN = "ean";
			public static final String ARTICLE_URL = "article_url";
			public static final String SCROLL_Y = "scroll_y";
		}

		public static final class LastReadingPoints implements BaseColumns,
				LastReadingPointsColumns {
			
			public static final String LAST_READING_POINTS_ID = "_id";
			
			public static final String CONTENT_TYPE = "vnd.android.cursor.dir/last_reading_points";
			public static final String ENTRY_CONTENT_TYPE = "vnd.android.cursor.item/last_reading_point";

			public static final Uri CONTENT_URI = getContentUri(DBAdapter.INTERNAL_VOLUME);

			public static Uri getContentUri(String volumeName) {
				return Uri.parse("content://com.bn.nook.rdrpreader.providers/"
						+ volumeName + "/data/last_reading_points");
			}
		}
		
	}

}
