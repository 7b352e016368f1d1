// Stand-in for the device's reader-common bookmarks provider (another app), authority
// com.bn.nook.db.Bookmarks.AUTHORITY, with the columns of com.bn.nook.db.Bookmarks.Columns.
package com.bn.nook.reader.common.providers;

import com.bn.nook.db.Bookmarks;

public class BookmarksProvider extends ReaderCommonProvider {
    public BookmarksProvider() {
        super(Bookmarks.AUTHORITY, "bookmarks", Bookmarks.Columns.EAN + " TEXT, " + Bookmarks.Columns.OFFSETRMSDK
                + " INTEGER, " + Bookmarks.Columns.PAGENUMBER + " INTEGER, " + Bookmarks.Columns.SNIPPET + " TEXT, "
                + Bookmarks.Columns.BOOKDNA + " INTEGER, " + Bookmarks.Columns.LASTUPDATED + " INTEGER");
    }
}
