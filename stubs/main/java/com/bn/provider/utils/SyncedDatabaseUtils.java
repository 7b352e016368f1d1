/*
 * Stand-in for the device platform's synced-table helper (com.bn.provider.utils): the SQLite work
 * behind SyncedContentProvider. Each synced table has an INTEGER column SYNC_STATE (default
 * STATE_SYNCED) that marks the rows waiting to go up to the cloud. Match codes, as the provider's
 * UriMatcher gives them:
 *   1 client: inserts are marked added, updates mark synced rows updated, deletes of added rows
 *     remove them and mark other rows deleted; queries leave the rows marked deleted out.
 *   2 syncin: the cloud's rows are written as they come, without marks; queries see every row.
 *   3 syncack: updates clear the marks (and remove the rows whose delete was acknowledged),
 *     deletes remove rows; queries see every row.
 *   4, 5, 6 syncoutadds, syncoutupdates, syncoutdeletes: queries return the rows marked added,
 *     updated or deleted.
 * Anything else (an unmatched URI, or a write to a syncout URI) is refused: -1, 0 or a null cursor.
 */
package com.bn.provider.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SyncedDatabaseUtils {
  private static final String TAG = SyncedDatabaseUtils.class.getSimpleName();

  public static final String SYNC_STATE = "sync_state";
  public static final int STATE_SYNCED = 0;
  public static final int STATE_ADDED = 1;
  public static final int STATE_UPDATED = 2;
  public static final int STATE_DELETED = 3;

  private static final int CLIENT = 1;
  private static final int SYNC_IN = 2;
  private static final int SYNC_ACK = 3;
  private static final int SYNC_OUT_ADDS = 4;
  private static final int SYNC_OUT_UPDATES = 5;
  private static final int SYNC_OUT_DELETES = 6;

  /** selection AND the given clause, with the clause's arguments after the caller's */
  private static String where(String selection, String clause) {
    return (selection == null || selection.length() == 0) ? clause : "(" + selection + ") AND " + clause;
  }

  private static String[] args(String[] selectionArgs, int... states) {
    int n = selectionArgs == null ? 0 : selectionArgs.length;
    String[] all = new String[n + states.length];
    for (int i = 0; i < n; i++)
      all[i] = selectionArgs[i];
    for (int i = 0; i < states.length; i++)
      all[n + i] = String.valueOf(states[i]);
    return all;
  }

  public static long insertSynced(int match, SQLiteDatabase db, String table, ContentValues values) {
    ContentValues row = new ContentValues(values);
    if (match == CLIENT) {
      row.put(SYNC_STATE, STATE_ADDED);
    } else if (match == SYNC_IN) {
      row.put(SYNC_STATE, STATE_SYNCED);
    } else {
      Log.e(TAG, "insertSynced: refused for match " + match);
      return -1;
    }
    return db.insert(table, null, row);
  }

  public static int updatedSynced(int match, SQLiteDatabase db, String table, ContentValues values,
      String selection, String[] selectionArgs) {
    ContentValues row = new ContentValues(values);
    if (match == SYNC_IN) {
      return db.update(table, row, selection, selectionArgs);
    }
    if (match != CLIENT && match != SYNC_ACK) {
      Log.e(TAG, "updatedSynced: refused for match " + match);
      return 0;
    }
    int count = 0;
    db.beginTransaction();
    try {
      if (match == CLIENT) {
        // rows not yet uploaded stay added; synced and updated rows are (still) updated
        count += db.update(table, row, where(selection, SYNC_STATE + "=?"),
            args(selectionArgs, STATE_ADDED));
        row.put(SYNC_STATE, STATE_UPDATED);
        count += db.update(table, row, where(selection, SYNC_STATE + " IN (?,?)"),
            args(selectionArgs, STATE_SYNCED, STATE_UPDATED));
      } else {
        count += db.delete(table, where(selection, SYNC_STATE + "=?"),
            args(selectionArgs, STATE_DELETED));
        row.put(SYNC_STATE, STATE_SYNCED);
        count += db.update(table, row, selection, selectionArgs);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return count;
  }

  public static int deleteSynced(int match, SQLiteDatabase db, String table, String selection,
      String[] selectionArgs) {
    if (match == SYNC_IN || match == SYNC_ACK) {
      return db.delete(table, selection, selectionArgs);
    }
    if (match != CLIENT) {
      Log.e(TAG, "deleteSynced: refused for match " + match);
      return 0;
    }
    int count;
    db.beginTransaction();
    try {
      // a row the cloud never saw simply goes; the others wait for the delete to go up
      count = db.delete(table, where(selection, SYNC_STATE + "=?"), args(selectionArgs, STATE_ADDED));
      ContentValues row = new ContentValues();
      row.put(SYNC_STATE, STATE_DELETED);
      count += db.update(table, row, where(selection, SYNC_STATE + " IN (?,?)"),
          args(selectionArgs, STATE_SYNCED, STATE_UPDATED));
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return count;
  }

  public static Cursor querySynced(int match, SQLiteDatabase db, String table, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    switch (match) {
      case CLIENT:
        return db.query(table, projection, where(selection, SYNC_STATE + "<>?"),
            args(selectionArgs, STATE_DELETED), null, null, sortOrder);
      case SYNC_IN:
      case SYNC_ACK:
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
      case SYNC_OUT_ADDS:
      case SYNC_OUT_UPDATES:
      case SYNC_OUT_DELETES:
        int state = match == SYNC_OUT_ADDS ? STATE_ADDED
            : match == SYNC_OUT_UPDATES ? STATE_UPDATED : STATE_DELETED;
        return db.query(table, projection, where(selection, SYNC_STATE + "=?"),
            args(selectionArgs, state), null, null, sortOrder);
      default:
        Log.e(TAG, "querySynced: refused for match " + match);
        return null;
    }
  }
}
