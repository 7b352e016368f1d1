/*
 * Stand-in for the device platform's additions to android.provider.MediaStore (the hidden "Docs"
 * store of the device's library), which the framework's MediaStore cannot hold: only the URIs the
 * project uses. The Docs provider is a synced provider ("client" paths).
 */
package com.bn.provider;

import android.net.Uri;

public final class MediaStore {
  public static final String AUTHORITY = "com.bn.provider.docs";

  public static final class Docs {
    public static final class Products {
      public static final Uri INTERNAL_CONTENT_URI_CLIENT =
          Uri.parse("content://" + AUTHORITY + "/client/products");
    }
  }
}
