// Stand-in for the device's reader-common last-reading-point provider (another app), authority
// com.bn.nook.db.LastReadingPoint.AUTHORITY, with the columns of
// com.bn.nook.db.LastReadingPoint.Columns.
package com.bn.nook.reader.common.providers;

import com.bn.nook.db.LastReadingPoint;

public class LastReadingPointProvider extends ReaderCommonProvider {
    public LastReadingPointProvider() {
        super(LastReadingPoint.AUTHORITY, "lastreadingpoint", LastReadingPoint.Columns.EAN + " TEXT, "
                + LastReadingPoint.Columns.OFFSETRMSDK + " INTEGER, " + LastReadingPoint.Columns.BOOKDNA + " INTEGER, "
                + LastReadingPoint.Columns.LASTUPDATED + " INTEGER");
    }
}
