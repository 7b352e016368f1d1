/*
 * Provides a SyncedContentProvider whose every URI path maps to one table in an in-memory SQLite
 * database. The database is created fresh with each helper. Subclasses can change the table name
 * and authority, as CloudServiceHandlerTest does for products.
 */
package com.bn.nook.cloud.iface;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** A synced provider over one in-memory table, as a caller of SyncedContentProvider writes it. */
public class ItemsProvider extends SyncedContentProvider {
  public static final String AUTHORITY = "com.bn.nook.test.items";

  /**
   * Overridden to rename the table; both getTable and the CREATE statement read it, so the two
   * stay in step.
   */
  protected String table() {
    return "items";
  }

  @Override protected String getProviderAuthority() {
    return AUTHORITY;
  }

  @Override protected String getTable(Uri uri) {
    return table();
  }

  @Override protected SQLiteOpenHelper getDatabaseHelper() {
    // A null database name makes SQLiteOpenHelper open an in-memory database at version 1, so no
    // data outlives the provider and onUpgrade has nothing to do.
    return new SQLiteOpenHelper(getContext(), null, null, 1) {
      @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY, guid TEXT, ean TEXT,"
            + " title TEXT, locker_status TEXT, sync_state INTEGER DEFAULT 0)");
      }

      @Override public void onUpgrade(SQLiteDatabase db, int from, int to) { }
    };
  }

  @Override public String getType(Uri uri) {
    return null;
  }

  static Uri uri(String authority, String path) {
    return Uri.parse("content://" + authority + "/" + path);
  }
}
