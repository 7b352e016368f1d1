package com.bn.nook.cloud.iface;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.bn.provider.utils.SyncedDatabaseUtils;

/**
 * This class manages inserts, updates, deletes with the content provider for 
 * data that needs to be synced.
 */
public abstract class SyncedContentProvider extends ContentProvider {
  private static final String TAG = SyncedContentProvider.class.getSimpleName();
  /**
   * Match codes are handed to SyncedDatabaseUtils to choose how rows are treated. An unregistered
   * path yields UriMatcher.NO_MATCH (-1), which is passed on unchanged rather than rejected.
   */
  private static final int ALL = 1;  // all table uri's
  private static final int SYNC_IN = 2;  // all sync in uri's
  private static final int SYNC_ACK = 3;  // all sync ack uri's
  private static final int SYNC_ADD = 4;
  private static final int SYNC_UPDATE = 5;
  private static final int SYNC_DELETE = 6;
  private UriMatcher uriMatcher;
  private SQLiteOpenHelper dbHelper;

  /** allows subclass to get a client level notify uri beyond default for this content provider */
  protected Uri getClientNotifyUri() {
      return null;
  }
  
  /**
   * creates the content provider with all the uri's and the database helper
   */
  @Override
  public boolean onCreate() {
    String authority = getProviderAuthority();
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(authority, "client", ALL);
    uriMatcher.addURI(authority, "syncin", SYNC_IN);
    uriMatcher.addURI(authority, "syncack", SYNC_ACK);
    uriMatcher.addURI(authority, "syncoutadds", SYNC_ADD);
    uriMatcher.addURI(authority, "syncoutupdates", SYNC_UPDATE);
    uriMatcher.addURI(authority, "syncoutdeletes", SYNC_DELETE);
    uriMatcher.addURI(authority, "client/*", ALL);
    uriMatcher.addURI(authority, "syncin/*", SYNC_IN);
    uriMatcher.addURI(authority, "syncack/*", SYNC_ACK);
    uriMatcher.addURI(authority, "syncoutadds/*", SYNC_ADD);
    uriMatcher.addURI(authority, "syncoutupdates/*", SYNC_UPDATE);
    uriMatcher.addURI(authority, "syncoutdeletes/*", SYNC_DELETE);

    dbHelper = getDatabaseHelper();
    return true;
  }

  /** gets the database helper instance from the subclass. */
  protected abstract SQLiteOpenHelper getDatabaseHelper();

  /** gets the table name from the subclass given a specific client uri we are inserting */
  protected abstract String getTable(Uri uri);

  /** gets the provider authority from the subclass. */
  protected abstract String getProviderAuthority();

  /**
   * bulk inserts using a transaction.
   */
  @Override
  public int bulkInsert(Uri uri, ContentValues[] valueList) {
    Log.d(TAG,"bulkInsert uri="+uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Every row goes through insert, which gets the same database from the helper, so its writes
    // join this transaction. If any insert returns null, the method returns 0. endTransaction then
    // runs without setTransactionSuccessful, so earlier rows of the batch are rolled back.
    db.beginTransaction();
    try {
        final int numValues = valueList.length;
        for (int i = 0; i < numValues; i++) {
            if (this.insert(uri, valueList[i]) == null)
                return 0;
        }
        db.setTransactionSuccessful();
    } finally {
        db.endTransaction();
    }
    // Reached only when the batch commits. An empty array commits nothing, still notifies, and
    // returns 0.
    getContext().getContentResolver().notifyChange(uri, null);
    return valueList.length;
  }
  
  /**
   * 
   * inserts a row given the uri.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Null values become an empty set, so the helper never receives null.
    if (values == null) {
      values = new ContentValues();
    }
    int match = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table = getTable(uri);
    long newId = SyncedDatabaseUtils.insertSynced(match,db,table,values);
    // A negative id means the insert failed: null is returned and no observer is notified.
    if (newId < 0) {
      return null;
    } else {
      Uri returnUri = ContentUris.withAppendedId(uri, newId);
      doNotify(returnUri);
      return returnUri;
    }
  }

  /** updates rows in the db. */
  @Override
  public int update(Uri uri, ContentValues values,  String selection, 
          String[] selectionArgs) {
    if (values == null) {
      values = new ContentValues();
    }
    int match = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table = getTable(uri);
    int numRows = SyncedDatabaseUtils.updatedSynced(match,db,table,values,selection,selectionArgs);
    if (numRows > 0) {
      doNotify(uri);
    }
    return numRows;
  }
  
  /** deletes rows in the db. */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table = getTable(uri);
    int numRows = SyncedDatabaseUtils.deleteSynced(match,db,table,selection,selectionArgs);
    if (numRows > 0) {
      doNotify(uri);
    }
    return numRows;
  }

  /**
   * query our db.
   */
  @Override
  public Cursor query(Uri uri, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    Log.d(TAG,"query: uri="+uri);
    int match = uriMatcher.match(uri);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table = getTable(uri);
    return SyncedDatabaseUtils.querySynced(match,db,table,
            projection,selection,selectionArgs,sortOrder);
  }

  /** send a notify to content observers of returnUri */
  private void doNotify(Uri returnUri) {
      // The changed URI is always notified. A subclass that returns a client URI gets a second
      // notification there.
      final Uri cursorListenUri = getClientNotifyUri();
      getContext().getContentResolver().notifyChange(returnUri, null);
      if (cursorListenUri != null) {
          Log.d(TAG, "doNotify: notifying client uri="+cursorListenUri);
          getContext().getContentResolver().notifyChange(
                  cursorListenUri, null);
      }
  }
}
