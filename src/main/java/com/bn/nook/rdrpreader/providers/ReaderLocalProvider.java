/*
 * Serves three tables of one SQLite database through a content provider. Each call maps its URI
 * through uriMatcher to a match code, and getTable picks the table from that code. For a row URI,
 * rowSelection and rowArgs add an _id=? condition whose argument is the last path segment. Inserts
 * reject row URIs and notify the new row's URI, while updates and deletes notify the given URI
 * only when a row changed. Queries register their cursor on the URI, so those notifications reach
 * them.
 */
package com.bn.nook.rdrpreader.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bn.nook.rdrpcommon.db.DBAdapter;
import com.bn.nook.rdrpcommon.db.DBStore;

/**
 * The reader's own store: the local copy of each book's last reading point (CONTENT_URI_CLIENT:
 * ean, offsetrmsdk, bookdna, lastupdated), and the highlights and per-article reading points of
 * DBStore. A URI ending in a row id addresses that row only.
 */
public class ReaderLocalProvider extends ContentProvider {
	private static final String TAG = ReaderLocalProvider.class.getSimpleName();

	/**
	 * Every URI in uriMatcher uses this authority, so only URIs under it are served.
	 */
	public static final String AUTHORITY = "com.bn.nook.rdrpreader.providers";
	public static final Uri CONTENT_URI_CLIENT = Uri.parse("content://" + AUTHORITY + "/client");

	private static final String DB_NAME = "rdrpreader.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_LRP = "lrp";
	private static final String TABLE_HIGHLIGHTS = "highlights";
	private static final String TABLE_LAST_READING_POINTS = "last_reading_points";

	// DBAdapter runs the statements one by one, split at ';'.
	private static final String SCHEMA =
		"CREATE TABLE IF NOT EXISTS " + TABLE_LRP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " ean TEXT UNIQUE, offsetrmsdk INTEGER, bookdna INTEGER, lastupdated INTEGER);"
		+ "CREATE TABLE IF NOT EXISTS " + TABLE_HIGHLIGHTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " ean TEXT, article_url TEXT, highlight_content TEXT, note_content TEXT, page_num INTEGER,"
			+ " left INTEGER, top INTEGER, right INTEGER, bottom INTEGER, timestamp INTEGER, state INTEGER);"
		+ "CREATE TABLE IF NOT EXISTS " + TABLE_LAST_READING_POINTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " ean TEXT, article_url TEXT, scroll_y INTEGER)";

	/**
	 * Match codes: each table has a list code and a row code, whose pattern ends in #, which
	 * matches a numeric last segment.
	 */
	private static final int LRP = 1;
	private static final int LRP_ID = 2;
	private static final int HIGHLIGHTS = 3;
	private static final int HIGHLIGHT_ID = 4;
	private static final int LAST_READING_POINTS = 5;
	private static final int LAST_READING_POINT_ID = 6;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "client", LRP);
		uriMatcher.addURI(AUTHORITY, "client/#", LRP_ID);
		uriMatcher.addURI(AUTHORITY, DBAdapter.INTERNAL_VOLUME + "/data/highlights", HIGHLIGHTS);
		uriMatcher.addURI(AUTHORITY, DBAdapter.INTERNAL_VOLUME + "/data/highlights/#", HIGHLIGHT_ID);
		uriMatcher.addURI(AUTHORITY, DBAdapter.INTERNAL_VOLUME + "/data/last_reading_points", LAST_READING_POINTS);
		uriMatcher.addURI(AUTHORITY, DBAdapter.INTERNAL_VOLUME + "/data/last_reading_points/#", LAST_READING_POINT_ID);
	}

	private DBAdapter dbAdapter;

	@Override
	public boolean onCreate() {
		dbAdapter = new DBAdapter(getContext(), DB_VERSION, DB_NAME, SCHEMA, true);
		return true;
	}

	private String getTable(int match) {
		switch (match) {
		case LRP:
		case LRP_ID:
			return TABLE_LRP;
		case HIGHLIGHTS:
		case HIGHLIGHT_ID:
			return TABLE_HIGHLIGHTS;
		case LAST_READING_POINTS:
		case LAST_READING_POINT_ID:
			return TABLE_LAST_READING_POINTS;
		default:
			// Never reached for matched URIs, because match throws first on an unknown one.
			return null;
		}
	}

	private int match(Uri uri) {
		int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// An unmatched URI fails every operation, including getType.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/**
	 * For a row URI the row id is added to the selection, as a parameter after the caller's.
	 */
	private static boolean isRow(int match) {
		return match == LRP_ID || match == HIGHLIGHT_ID || match == LAST_READING_POINT_ID;
	}

	private static String rowSelection(int match, String selection) {
		if (!isRow(match)) {
			return selection;
		}
		// The caller's selection is wrapped in parentheses so that an OR inside it cannot bypass
		// the _id condition: 'a=? OR b=?' becomes '(a=? OR b=?) AND _id=?'.
		return selection == null || selection.length() == 0 ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	private static String[] rowArgs(int match, Uri uri, String[] selectionArgs) {
		if (!isRow(match)) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		// The row id goes last, matching the ? that rowSelection appends last; for client/7 the
		// arguments end with "7".
		args[n] = uri.getLastPathSegment();
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		// No grouping and no having clause are ever used.
		Cursor c = dbAdapter.getWritableDatabase().query(getTable(match), projection, rowSelection(match, selection),
				rowArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor hear later notifyChange calls on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (isRow(match)) {
			// A row URI already names an id, which an insert cannot honour.
			throw new IllegalArgumentException("Insert on a row URI " + uri);
		}
		long id = dbAdapter.getWritableDatabase().insert(getTable(match), null, values);
		// SQLiteDatabase.insert returns -1 on failure, for example on a duplicate ean in lrp,
		// where that column is UNIQUE; the caller then gets null.
		if (id < 0) {
			Log.e(TAG, "insert failed: " + uri);
			return null;
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = dbAdapter.getWritableDatabase().update(getTable(match), values, rowSelection(match, selection),
				rowArgs(match, uri, selectionArgs));
		// Nothing is notified when no row matched.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = dbAdapter.getWritableDatabase().delete(getTable(match), rowSelection(match, selection),
				rowArgs(match, uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case HIGHLIGHTS:
			return DBStore.Data.Highlights.CONTENT_TYPE;
		case HIGHLIGHT_ID:
			return DBStore.Data.Highlights.ENTRY_CONTENT_TYPE;
		case LAST_READING_POINTS:
			return DBStore.Data.LastReadingPoints.CONTENT_TYPE;
		case LAST_READING_POINT_ID:
			return DBStore.Data.LastReadingPoints.ENTRY_CONTENT_TYPE;
		case LRP_ID:
			return "vnd.android.cursor.item/lrp";
		default:
			// The list type of the client table; every other match code has its own case above.
			return "vnd.android.cursor.dir/lrp";
		}
	}
}
