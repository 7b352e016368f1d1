// Stand-in for the device's reader-common bookmarks provider (another app), authority
// com.bn.nook.db.Bookmarks.AUTHORITY, with the columns of com.bn.nook.db.Bookmarks.Columns.
package com.bn.nook.reader.common.providers;

import com.bn.nook.db.Bookmarks;

public class BookmarksProvider extends SyncedTableProvider {

    @Override
    protected String getAuthority() {
        return Bookmarks.AUTHORITY;
    }

    @Override
    protected String getTable() {
        return "bookmarks";
    }

    @Override
    protected String getColumns() {
        return Bookmarks.Columns.EAN + " TEXT, " + Bookmarks.Columns.OFFSETRMSDK + " INTEGER, "
                + Bookmarks.Columns.PAGENUMBER + " INTEGER, " + Bookmarks.Columns.SNIPPET + " TEXT, "
                + Bookmarks.Columns.BOOKDNA + " INTEGER, " + Bookmarks.Columns.LASTUPDATED + " INTEGER";
    }
}
