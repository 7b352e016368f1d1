/*
 * Holds the constants for the bookmarks content provider: its authority, its client, base and sync
 * URIs, and its row column names. Like the annotations constants, each URI is the authority plus
 * one path segment, built once during class initialization.
 */
package com.bn.nook.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.SyncColumns;

public final class Bookmarks
{
  public static final String AUTHORITY = "com.bn.nook.reader.common.providers.bookmarksprovider";
  public static final Uri CONTENT_URI;
  public static final Uri CONTENT_URI_CLIENT = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/client");
  public static final Uri CONTENT_URI_SYNC_ACK;
  public static final Uri CONTENT_URI_SYNC_IN;
  public static final Uri CONTENT_URI_SYNC_OUT_ADDS;
  public static final Uri CONTENT_URI_SYNC_OUT_DELETES;
  public static final Uri CONTENT_URI_SYNC_OUT_UPDATES;

  static
  {
    // The out-sync URIs split outgoing changes by kind, with one path each for adds, updates and
    // deletes; the sync-in and sync-ack URIs each have their own path too.
    CONTENT_URI_SYNC_OUT_ADDS = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "syncoutadds");
    CONTENT_URI_SYNC_OUT_UPDATES = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "syncoutupdates");
    CONTENT_URI_SYNC_OUT_DELETES = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "syncoutdeletes");
    CONTENT_URI_SYNC_IN = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "syncin");
    CONTENT_URI_SYNC_ACK = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "syncack");
    CONTENT_URI = Uri.parse("content://" + AUTHORITY);
  }

  /**
   * Also exposes the inherited BaseColumns and SyncColumns names, so rows carry those columns as
   * well as the ones listed below.
   */
  public static class Columns
    implements BaseColumns, SyncColumns
  {
    public static final String BOOKDNA = "bookdna";
    public static final String EAN = "ean";
    public static final String LASTUPDATED = "lastupdated";
    public static final String OFFSETRMSDK = "offsetrmsdk";
    public static final String PAGENUMBER = "pagenumber";
    public static final String SNIPPET = "snippet";
  }
}
