// Stand-in for the shape the device's reader-common providers (another app) share: one SQLite
// table served under client, syncin, syncack and syncoutadds/updates/deletes, as
// com.bn.nook.cloud.iface.SyncedContentProvider lays them out. Clients change rows through
// client, which marks them dirty (and deletes synced rows only by marking them); the sync side
// reads the pending changes from syncout*, writes server rows through syncin and clears the marks
// through syncack.
package com.bn.nook.reader.common.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.SyncColumns;

public abstract class SyncedTableProvider extends ContentProvider {
    private static final int CLIENT = 1;
    private static final int SYNC_IN = 2;
    private static final int SYNC_ACK = 3;
    private static final int SYNC_ADD = 4;
    private static final int SYNC_UPDATE = 5;
    private static final int SYNC_DELETE = 6;

    private static final String LIVE = SyncColumns._SYNC_DELETED + " = 0";

    private UriMatcher uriMatcher;
    private SQLiteOpenHelper dbHelper;

    protected abstract String getAuthority();

    protected abstract String getTable();

    /** The table's own columns, as in CREATE TABLE, without _id and the sync columns. */
    protected abstract String getColumns();

    @Override
    public boolean onCreate() {
        String authority = getAuthority();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String[] paths = { "client", "syncin", "syncack", "syncoutadds", "syncoutupdates", "syncoutdeletes" };
        for (int i = 0; i < paths.length; i++) {
            uriMatcher.addURI(authority, paths[i], i + 1);
            uriMatcher.addURI(authority, paths[i] + "/*", i + 1);
        }
        dbHelper = new SQLiteOpenHelper(getContext(), getTable() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + getTable() + " (" + BaseColumns._ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SyncColumns._SYNC_ID + " TEXT, "
                        + SyncColumns._SYNC_DIRTY + " INTEGER NOT NULL DEFAULT 0, "
                        + SyncColumns._SYNC_DELETED + " INTEGER NOT NULL DEFAULT 0, " + getColumns() + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String and(String where, String selection) {
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where;
        switch (match(uri)) {
        case CLIENT:
            where = LIVE;
            break;
        case SYNC_ADD:
            where = LIVE + " AND " + SyncColumns._SYNC_DIRTY + " = 1 AND " + SyncColumns._SYNC_ID + " IS NULL";
            break;
        case SYNC_UPDATE:
            where = LIVE + " AND " + SyncColumns._SYNC_DIRTY + " = 1 AND " + SyncColumns._SYNC_ID + " IS NOT NULL";
            break;
        case SYNC_DELETE:
            where = SyncColumns._SYNC_DELETED + " = 1";
            break;
        default:
            where = "1";
            break;
        }
        Cursor c = dbHelper.getReadableDatabase().query(getTable(), projection, and(where, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != CLIENT && match != SYNC_IN) {
            throw new UnsupportedOperationException("insert on " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put(SyncColumns._SYNC_DIRTY, match == CLIENT ? 1 : 0);
        long id = dbHelper.getWritableDatabase().insert(getTable(), null, row);
        if (id < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        notifyChange(result);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        String where;
        switch (match) {
        case CLIENT:
            row.put(SyncColumns._SYNC_DIRTY, 1);
            where = LIVE;
            break;
        case SYNC_IN:
        case SYNC_ACK:
            row.put(SyncColumns._SYNC_DIRTY, 0);
            where = "1";
            break;
        default:
            throw new UnsupportedOperationException("update on " + uri);
        }
        int count = dbHelper.getWritableDatabase().update(getTable(), row, and(where, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (match(uri)) {
        case CLIENT:
            // Rows the server never saw go at once; synced rows wait for the deletion's ack.
            count = db.delete(getTable(), and(LIVE + " AND " + SyncColumns._SYNC_ID + " IS NULL", selection),
                    selectionArgs);
            ContentValues mark = new ContentValues();
            mark.put(SyncColumns._SYNC_DELETED, 1);
            mark.put(SyncColumns._SYNC_DIRTY, 1);
            count += db.update(getTable(), mark, and(LIVE, selection), selectionArgs);
            break;
        case SYNC_IN:
            count = db.delete(getTable(), selection, selectionArgs);
            break;
        case SYNC_ACK:
            count = db.delete(getTable(), and(SyncColumns._SYNC_DELETED + " = 1", selection), selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException("delete on " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getAuthority() + "." + getTable();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
