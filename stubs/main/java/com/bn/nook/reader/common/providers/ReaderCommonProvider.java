// Stand-in for the device's reader-common providers (another app): one SQLite table behind the
// client, syncin, syncack and syncout* URIs of com.bn.nook.cloud.iface.SyncedContentProvider.
// BookmarksProvider and LastReadingPointProvider name its authority, table and columns.
package com.bn.nook.reader.common.providers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bn.nook.cloud.iface.SyncedContentProvider;
import com.bn.provider.utils.SyncedDatabaseUtils;

abstract class ReaderCommonProvider extends SyncedContentProvider {
    private final String mAuthority;
    private final String mTable;
    private final String mColumns;

    /** columns: the table's columns after _id, as SQL. */
    ReaderCommonProvider(String authority, String table, String columns) {
        mAuthority = authority;
        mTable = table;
        mColumns = columns;
    }

    @Override
    protected String getProviderAuthority() {
        return mAuthority;
    }

    @Override
    protected String getTable(Uri uri) {
        return mTable;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new SQLiteOpenHelper(getContext(), mTable + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + mColumns + ", "
                        + SyncedDatabaseUtils.SYNC_STATE + " INTEGER NOT NULL DEFAULT " + SyncedDatabaseUtils.STATE_SYNCED + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + mAuthority + "." + mTable;
    }
}
