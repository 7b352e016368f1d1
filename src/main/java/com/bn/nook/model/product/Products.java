package com.bn.nook.model.product;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.provider.MediaStore;

/**
 * Factory class for Products.
 * <p>
 * Use {@link #newLockerProductFromCursor(Cursor)} to create a #LockerProduct,
 * or use {@link #newPurchasableProductFromCursor(Cursor)} for a #PurchasableProduct.
 */
public class Products {

    private static final String TAG = Products.class.getSimpleName();

    /**
     * The constructor is private so the class, which holds only static factories, is never
     * instantiated.
     */
    private Products() {}

    /**
     * Creates a #LockerProduct.
     * <p>
     * After creating the #LockerProduct, see {@link Product} for what you can do with it.
     *
     * @param cursor the Cursor for locker data
     * @return a #LockerProduct
     */
    public static Product newLockerProductFromCursor(Cursor cursor) {
        return new LockerProduct(cursor);
    }

    /**
     * Get a #LockerProduct for a row of the given cursor.
     *
     * @param cursor the cursor containing the product data
     * @param row the row to be selected
     * @return the newly created #LockerProduct
     */
    public static Product newLockerProductFromCursorAtPosition(Cursor cursor, int row) {
        return new LockerProduct(cursor, row);
    }

    /**
     * Creates a #LockerProduct for the given EAN.
     * <p>
     * This method requires a database look-up, so it should be performed on a background thread.
     * <p>
     * After creating the #LockerProduct, see {@link Product} for what you can do with it.
     *
     * @param context the Context to use
     * @param ean the EAN of the product to create
     * @return a new #Product that is associated with the EAN, or null if
     * the context is null or the EAN is empty
     */
    public static Product newLockerProductFromEanBlocking(Context context, String ean) {
        return newLockerProductFromEanBlocking(context, ean, null);
    }

    /**
     * Creates a #LockerProduct for the given EAN. If provided, the {@code notifyContentObserver}
     * will be notified upon changes to this Product.
     * <p>
     * This method requires a database look-up, so it should be performed on a background thread.
     * <p>
     * After creating the #LockerProduct, see {@link Product} for what you can do with it.
     *
     * @param context the Context to use
     * @param ean the EAN of the product to create
     * @param notifyContentObserver may be {@code null}, will be notified if any change to the product occurs
     * @return a new #Product that is associated with the EAN, or null if
     * the context is null or the EAN is empty
     */
    public static Product newLockerProductFromEanBlocking(Context context, String ean,
            ContentObserver notifyContentObserver) {
        // Null is returned before any database access, so callers must handle a null Product.
        if (context == null || TextUtils.isEmpty(ean)) {
            return null;
        }
        return new LockerProduct(context, ean, notifyContentObserver);
    }

    /**
     * Create a #PurchasableProduct with the provided Cursor.
     *
     * @param cursor the cursor containing the product data
     * @return the newly created #PurchasableProduct
     */
    public static Product newPurchasableProductFromCursor(Cursor cursor) {
        return new PurchasableProduct(cursor);
    }

    /**
     * Get a #PurchasableProduct for a row of the given cursor.
     *
     * @param cursor the cursor containing the product data
     * @param row the row to be selected
     * @return the newly created #PurchasableProduct
     */
    public static Product newPurchasableProductFromCursorAtPosition(
            Cursor cursor, int row) {
        return new PurchasableProduct(cursor, row);
    }

    /**
     * Gets a #PurchasableProduct for the given EAN. To have
     * content refresh from the server, use the alternate method
     * call with the request handler parameter.
     * <p>
     * This method requires a database look-up, so it
     * should be performed on a background thread.
     *
     * @param context the context to use
     * @param ean the ean of the product to be located
     * @return the newly created PurchasableProduct
     */
    public static Product newPurchasableProductFromEanBlocking(Context context,
            String ean) {
        return newPurchasableProductFromEanBlocking(context, ean, null, null);
    }

    /**
     * Gets a #PurchasableProduct for the given EAN.
     * <p>
     * This method requires a database look-up, so it
     * should be performed on a background thread.
     *
     * @param context                the context to use
     * @param ean                    the ean of the product to be located
     * @param requestHandler         may be null, will be used by the #PurchasableProduct
     *                               to refresh its contents from the server.
     * @param notifyContentObserver  may be null, will be notified if
     *                               any change to the product occurs.
     * @return the newly created PurchasableProduct, or null if the
     * context is null or the EAN is empty
     */
    public static Product newPurchasableProductFromEanBlocking(Context context,
            String ean, IBnCloudRequestHandler requestHandler,
            ContentObserver notifyContentObserver) {
        // Null is returned before any database access. A null request handler or observer is
        // passed through unchanged.
        if (context == null || TextUtils.isEmpty(ean)) {
            return null;
        }
        return new PurchasableProduct(context, ean, requestHandler,
                notifyContentObserver);
    }

    /**
     * Returns a parcelable version of the Product object, which is used
     * for passing through activity boundaries. Returns null if the #Product
     * is null.
     *
     * @param product the #Product to be made parcelable
     */
    public static Parcelable getParcelableProduct(Product product) {
        // A null Product yields null rather than an empty parcelable.
        if (product != null) {
            return ParcelableProduct.createFromProduct(product);
        }
        return null;
    }

    /**
     * Returns true if EAN is not null and contains only digits
     *
     * @return true if EAN is not null and contains only digits
     */
    public static boolean isValidEan(String ean) {
        boolean result = ean != null && TextUtils.isDigitsOnly(ean);
        if (!result) {
            // Null and any string with a non-digit character fail, and the value is logged as an
            // error.
            Log.e(TAG, "Invalid Ean =" + ean);
        }
        return result;
    }

    /**
     * Returns Uri for the matching ean, otherwise null
     *
     * @return Uri for the matching ean, otherwise null
     */
    private static Uri getId(Context context, String EAN) {

        final String[] projection_id = { "_id" };
        final String selection = "ean = ?";

        Uri id = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI,
                    projection_id, selection,
                    new String[] { EAN }, null);
            // If several rows share the EAN, only the first one is used.
            if (c != null && c.moveToFirst()) {
                String id_str = c.getString(c
                        .getColumnIndex("_id"));
                if (id_str != null) {
                    id = ContentUris.withAppendedId(MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI,
                            Long.parseLong(id_str));
                }
            }
        } finally {
            // The cursor is closed even when reading it throws.
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    /**
     * Convenience method to update the last accessed time of an open
     * doc in the library media provider, and to clear its new flag
     * when the doc is found by EAN.
     *
     * @returns the number of rows updated, or -1 if the file path is empty
     */
    public static int updateLastAccessedDate(Context context,
            String ean, String filepath) {

        // simple input checks
        if (TextUtils.isEmpty(filepath)) {
            // An empty path returns -1 before any look-up, even when the EAN alone could have
            // found the row.
            return -1;
        }

        // allowing uri declaration
        Uri uri = null;
        String whereClause = null, column = null, dateColumn = null;
        String[] pathArg = null;

        // check that ean provided
        if (ean != null) {
            // When the EAN matches a library item, that row is updated and its isNew flag is
            // cleared.
            uri = getId(context, ean);
            dateColumn = "date_last_accessed";
            column = "isNew";
        }

        // we don't have an ean or the row couldnt find one in provider
        if (ean == null || uri == null) {
            // If no EAN was given or it matched no row, the row is found in the media table by
            // file path instead. Only the date changes there; isNew is left as it is.
            uri = MediaStore.Docs.Media.INTERNAL_CONTENT_URI;
            whereClause = "_data = ?";
            pathArg = new String[] {
                filepath
            };
            dateColumn = "date_last_accessed";
            column = null;
        }

        // create values object and add date
        ContentValues values = new ContentValues();
        // The date is stored in whole seconds, so 12,345 ms becomes 12.
        values.put(dateColumn, (System.currentTimeMillis() / 1000));

        // update the row
        if (column != null) {
            values.put(column, 0);
        }
        // This returns the provider's count of updated rows, where 0 means nothing matched.
        return context.getContentResolver().update(
                uri, values, whereClause, pathArg);
    }

    /**
     * Convenience method to update the last accessed time of an open
     * app in the library media provider and to clear its new flag.
     *
     * @returns the number of rows updated, or -1 if the package name is empty
     */
    public static int updateLastAccessedDate(Context context, String packageName) {

        // simple input checks
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }

        // The where clause is used to identify the row using the package name.
        Uri uri = MediaStore.Docs.Products.INTERNAL_CONTENT_URI;
        // Every row carrying this package name gets the new date and a cleared isNew flag.
        String whereClause = "packageName = ?";
        String[] pathArg = new String[] { packageName };

        // create values object and add date
        final ContentValues values = new ContentValues();
        values.put("date_last_accessed",
                System.currentTimeMillis() / 1000L);
        values.put("isNew", 0);

        // update the row
        return context.getContentResolver().update(uri, values, whereClause, pathArg);
    }

    /**
     * Returns whether an item can be downloaded. A borrowed item stays
     * downloadable for one day past the end of its lend.
     *
     * @param lendingState     the lending state of the product
     * @param lendExpirationTime the lend expiration time, or 0 if none
     * @param downloadable     whether the product is downloadable
     * @return true if the item can be downloaded
     */
    public static boolean isDownloadable(int lendingState,
            long lendExpirationTime, boolean downloadable) {

        final boolean result;
        // if the product is not downloadable, then return false
        if (!downloadable) {
            // A product that is not downloadable stays that way, whatever its lending state.
            result = false;
        }
        else if (lendingState == Product.LENDING_STATE_BORROWED) {
            // 86,400,000 ms is 24 × 60 × 60 × 1000, one day. A lend ending at time T stays
            // downloadable until T + 86,400,000 ms. An expiration time of 0 puts the end one day
            // after the epoch, so a borrowed item without an end time is not downloadable.
            final long gracePeriod = 86400000L;
            final long expirationTime =
                gracePeriod + lendExpirationTime;
            long remainingTime =
                expirationTime - System.currentTimeMillis();
            result = remainingTime > 0;
        }
        // otherwise, it is valid if its downloadable
        else {
            // Every lending state other than BORROWED, including LENT, depends only on the
            // downloadable flag.
            result = true;
        }
        return result;
    }

}
