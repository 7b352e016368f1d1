// Stand-in for the device's reader-common last-reading-point provider (another app), authority
// com.bn.nook.db.LastReadingPoint.AUTHORITY, with the columns of
// com.bn.nook.db.LastReadingPoint.Columns. Its client, syncin, syncack and syncout* URIs are those
// of com.bn.nook.cloud.iface.SyncedContentProvider, which serves them over one SQLite table.
package com.bn.nook.reader.common.providers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bn.nook.cloud.iface.SyncedContentProvider;
import com.bn.nook.db.LastReadingPoint;
import com.bn.provider.utils.SyncedDatabaseUtils;

public class LastReadingPointProvider extends SyncedContentProvider {
    private static final String TABLE = "lastreadingpoint";

    @Override
    protected String getProviderAuthority() {
        return LastReadingPoint.AUTHORITY;
    }

    @Override
    protected String getTable(Uri uri) {
        return TABLE;
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new SQLiteOpenHelper(getContext(), TABLE + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + LastReadingPoint.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + LastReadingPoint.Columns.EAN + " TEXT, " + LastReadingPoint.Columns.OFFSETRMSDK + " INTEGER, "
                        + LastReadingPoint.Columns.BOOKDNA + " INTEGER, " + LastReadingPoint.Columns.LASTUPDATED + " INTEGER, "
                        + SyncedDatabaseUtils.SYNC_STATE + " INTEGER NOT NULL DEFAULT " + SyncedDatabaseUtils.STATE_SYNCED + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + LastReadingPoint.AUTHORITY + "." + TABLE;
    }
}
