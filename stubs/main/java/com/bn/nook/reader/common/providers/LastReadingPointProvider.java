// Stand-in for the device's reader-common last-reading-point provider (another app), authority
// com.bn.nook.db.LastReadingPoint.AUTHORITY, with the columns of
// com.bn.nook.db.LastReadingPoint.Columns.
package com.bn.nook.reader.common.providers;

import com.bn.nook.db.LastReadingPoint;

public class LastReadingPointProvider extends SyncedTableProvider {

    @Override
    protected String getAuthority() {
        return LastReadingPoint.AUTHORITY;
    }

    @Override
    protected String getTable() {
        return "lastreadingpoint";
    }

    @Override
    protected String getColumns() {
        return LastReadingPoint.Columns.EAN + " TEXT, " + LastReadingPoint.Columns.OFFSETRMSDK + " INTEGER, "
                + LastReadingPoint.Columns.BOOKDNA + " INTEGER, " + LastReadingPoint.Columns.LASTUPDATED + " INTEGER";
    }
}
