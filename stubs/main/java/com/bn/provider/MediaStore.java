/*
 * Stand-in for the device platform's additions to android.provider.MediaStore (the hidden "Docs"
 * store of the device's library), which the framework's MediaStore cannot hold: only the URIs the
 * project uses. The Docs provider (DocsProvider here) is a synced provider: the "client" paths are
 * the user's changes, which go up to the cloud; the "internal" URIs are the platform's own reads
 * and writes, which do not.
 */
package com.bn.provider;

import android.net.Uri;

public final class MediaStore {
  public static final String AUTHORITY = "com.bn.provider.docs";

  public static final class Docs {
    /** The locker: one row per product of the user's library, with its local file in _data. */
    public static final class Products {
      public static final Uri INTERNAL_CONTENT_URI_CLIENT =
          Uri.parse("content://" + AUTHORITY + "/client/products");
      public static final Uri INTERNAL_CONTENT_URI =
          Uri.parse("content://" + AUTHORITY + "/syncin/products");
    }

    /** The library's items, the same rows as Products; a row is addressed by appending its _id. */
    public static final class LibraryItems {
      public static final Uri INTERNAL_CONTENT_URI =
          Uri.parse("content://" + AUTHORITY + "/syncin/library_items");
    }

    /** The documents on the device by file path (_data), whether in the locker or sideloaded. */
    public static final class Media {
      public static final Uri INTERNAL_CONTENT_URI =
          Uri.parse("content://" + AUTHORITY + "/syncin/media");
    }
  }
}
