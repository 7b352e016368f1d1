/*
 * Stand-in for the device platform's media "Docs" provider (another app, authority
 * MediaStore.AUTHORITY): one SQLite database with the locker's products (served as Docs.Products
 * and as Docs.LibraryItems) and the documents on the device (Docs.Media), behind the project's
 * SyncedContentProvider. A row URI (<path>/<table>/<_id>) selects that row.
 */
package com.bn.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bn.nook.cloud.iface.SyncedContentProvider;
import com.bn.provider.utils.SyncedDatabaseUtils;

import java.util.List;

public class DocsProvider extends SyncedContentProvider {

    private static final String PRODUCTS_COLUMNS = "_data TEXT, category TEXT, _size INTEGER, "
            + "product_type INTEGER, title TEXT, authors TEXT, publisher TEXT, date_published INTEGER, "
            + "date_modified INTEGER, date_last_accessed INTEGER, cover_image TEXT, thumb_image TEXT, "
            + "short_synopsis TEXT, ean TEXT, lendable INTEGER, lending_state INTEGER, lend_ends INTEGER, "
            + "lend_offer_expires INTEGER, isNew INTEGER DEFAULT 1, isSample INTEGER DEFAULT 0, "
            + "isSubscription INTEGER DEFAULT 0, format_code TEXT, locker_status TEXT, productEAN TEXT, "
            + "launcher_type TEXT, lend_starts INTEGER, purchase_status INTEGER, isDownloadable INTEGER, "
            + "rating REAL, rating_count INTEGER, user_rating REAL, isComingSoon INTEGER, "
            + "subscription_ean TEXT, subscriptionTitle TEXT, downloadRestrictionCause INTEGER DEFAULT 0, "
            + "date_current_issue TEXT, DeliveryFrequency INTEGER, lendee TEXT, lenderPartyType INTEGER, "
            + "locker_delivery_id INTEGER, ages TEXT, version TEXT, requiresConnectivity INTEGER, "
            + "supportedDeviceVersion TEXT, supportEmail TEXT, supportPhone TEXT, supportUrl TEXT, "
            + "packageName TEXT, productSubTypeCode TEXT";

    private static final String MEDIA_COLUMNS = "_data TEXT, title TEXT, _size INTEGER, "
            + "date_modified INTEGER, date_last_accessed INTEGER";

    @Override
    protected String getProviderAuthority() {
        return MediaStore.AUTHORITY;
    }

    @Override
    protected String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && "media".equals(segments.get(1)) ? "media" : "products";
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return new SQLiteOpenHelper(getContext(), "docs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + SyncedDatabaseUtils.SYNC_STATE + " INTEGER DEFAULT 0, ";
                db.execSQL("CREATE TABLE products (" + common + PRODUCTS_COLUMNS + ")");
                db.execSQL("CREATE TABLE media (" + common + MEDIA_COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The table's URI for a row URI, or null for any other. */
    private static Uri tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 3 ? uri.buildUpon().path(segments.get(0)).appendPath(segments.get(1)).build() : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri table = tableOf(uri);
        Cursor c = table == null ? super.query(uri, projection, selection, selectionArgs, sortOrder)
                : super.query(table, projection, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }), sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri table = tableOf(uri);
        if (table != null) {
            return super.update(table, values, DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                    DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }));
        }
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (tableOf(uri) != null ? "item" : "dir") + "/" + getTable(uri);
    }
}
