/*
 * Stand-in for the shop app's provider (another app, authority ShopProviderConstants.AUTHORITY):
 * one SQLite database with the tables and columns com.bn.nook.constants.ShopItems names. A product
 * row's _id is its EAN; storing a product again updates it. Mappings tie lists, searches and user
 * lists (the browse history is the user list "Recently Viewed") to products and get time_updated
 * (ms) when it is not given; a product's reference_count is the number of mappings to it. The
 * curated_list_products, search_products and user_list_products paths are the mappings of one
 * relation joined with their products; inserting there stores the product and its mapping.
 * Deleting through resetdb empties every table.
 */
package com.bn.nook.shop;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bn.nook.constants.ShopItems;
import com.bn.nook.constants.ShopProviderConstants;

public class ShopProvider extends ContentProvider {

    private static final String PRODUCT_COLUMNS = "title TEXT, publishdate INTEGER, producttype INTEGER, "
            + "formatcode TEXT, imgcoverurl TEXT, imgthumburl TEXT, shortsynopsis TEXT, listprice REAL, "
            + "onlineprice REAL, pagecount INTEGER, avgrating REAL, isbn TEXT, author TEXT, publisher TEXT, "
            + "soldby TEXT, productcode TEXT, iscoming INTEGER, isrecent INTEGER, issueean TEXT, "
            + "seriestitle TEXT, deliveryfrequencystring TEXT, currentissuedate TEXT, deliveryfrequency INTEGER, "
            + "issueprice REAL, sampleean TEXT, isfree INTEGER, available INTEGER, islendable INTEGER, "
            + "isbrowsable INTEGER, ratings INTEGER, timestamp INTEGER, salesrank INTEGER, long_synopsis TEXT, "
            + "customer_reviews INTEGER, editorial_reviews INTEGER, browseable_minutes INTEGER, "
            + "file_size INTEGER, subscription_ean TEXT, subscription_price REAL, age_range TEXT, "
            + "is_compatible INTEGER, extra_supported_versions TEXT, extra_version_code INTEGER, "
            + "extra_version_name TEXT, extra_version_date INTEGER, extra_footprint INTEGER, "
            + "extra_screenshot_urls TEXT, extra_support_email TEXT, extra_support_phone TEXT, "
            + "extra_support_url TEXT, extra_requires_connectivity INTEGER";

    private static final String[] TABLES = {
        "products (_id TEXT PRIMARY KEY, reference_count INTEGER DEFAULT 0, " + PRODUCT_COLUMNS + ")",
        "mappings (_id INTEGER PRIMARY KEY AUTOINCREMENT, relation INTEGER, child_id TEXT, parent_id TEXT, "
                + "extra INTEGER DEFAULT 0, time_updated INTEGER)",
        "searches (_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_id TEXT, keyword TEXT, sort_type INTEGER, "
                + "query_type INTEGER, timestamp INTEGER, save_query INTEGER, auto_search INTEGER, "
                + "expiration_date INTEGER, result_count INTEGER)",
        "curated_lists (_id INTEGER PRIMARY KEY, description TEXT, name TEXT, result_count INTEGER, "
                + "do_not_delete INTEGER, position INTEGER, expiration_date INTEGER)",
        "user_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, category TEXT, sync_with_cloud INTEGER)",
        "categories (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER, child_count INTEGER, "
                + "parent_category_id INTEGER, expiration_date INTEGER)",
        "links (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, type INTEGER, in_store INTEGER)",
        "reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, author TEXT, date INTEGER, rating REAL, "
                + "header TEXT, review TEXT, type INTEGER)",
    };

    /** Paths served straight from a table, by match code; codes 100 + relation are joined paths. */
    private static final String[][] PATHS = {
        { ShopProviderConstants.PATH_PRODUCTS, "products" },
        { ShopProviderConstants.PATH_PRODUCTS + "/*", "products" },
        { ShopProviderConstants.PATH_MAPPINGS, "mappings" },
        { ShopProviderConstants.PATH_SEARCHES, "searches" },
        { ShopProviderConstants.PATH_CURATED_LISTS, "curated_lists" },
        { ShopProviderConstants.PATH_USER_LISTS, "user_lists" },
        { ShopProviderConstants.PATH_CATEGORIES, "categories" },
        { ShopProviderConstants.PATH_CATEGORY_SUBCATEGORIES, "categories" },
        { ShopProviderConstants.PATH_LINKS, "links" },
        { ShopProviderConstants.PATH_PRODUCT_REVIEWS, "reviews" },
    };
    private static final int RESETDB = 99;
    private static final int JOINED = 100;
    private static final String[] MAPPING_COLUMNS = { "parent_id", "child_id", "extra", "time_updated" };
    private static final String JOIN = "mappings JOIN products ON products._id = mappings.child_id";

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < PATHS.length; i++) {
            mMatcher.addURI(ShopProviderConstants.AUTHORITY, PATHS[i][0], i);
        }
        mMatcher.addURI(ShopProviderConstants.AUTHORITY, ShopProviderConstants.PATH_RESETDB, RESETDB);
        mMatcher.addURI(ShopProviderConstants.AUTHORITY, ShopProviderConstants.PATH_CURATED_LIST_PRODUCTS,
                JOINED + ShopItems.Mappings.RELATION_CURATED_LIST_TO_PRODUCT);
        mMatcher.addURI(ShopProviderConstants.AUTHORITY, ShopProviderConstants.PATH_SEARCH_RESULTS,
                JOINED + ShopItems.Mappings.RELATION_SEARCH_TO_PRODUCT);
        mMatcher.addURI(ShopProviderConstants.AUTHORITY, ShopProviderConstants.PATH_USER_LIST_PRODUCTS,
                JOINED + ShopItems.Mappings.RELATION_USER_LIST_TO_PRODUCT);
        mHelper = new SQLiteOpenHelper(getContext(), "shop.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
                db.execSQL("CREATE TRIGGER mapping_added AFTER INSERT ON mappings BEGIN UPDATE products "
                        + "SET reference_count = reference_count + 1 WHERE _id = NEW.child_id; END");
                db.execSQL("CREATE TRIGGER mapping_removed AFTER DELETE ON mappings BEGIN UPDATE products "
                        + "SET reference_count = reference_count - 1 WHERE _id = OLD.child_id; END");
                db.execSQL("CREATE TRIGGER product_added AFTER INSERT ON products BEGIN UPDATE products "
                        + "SET reference_count = (SELECT COUNT(*) FROM mappings WHERE child_id = NEW._id) "
                        + "WHERE _id = NEW._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The URI's match code; resetdb takes deletes only. */
    private int match(Uri uri, boolean deleting) {
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH || match == RESETDB && !deleting) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** The selection limited to the product a products/<ean> URI names, if it names one. */
    private static String byEan(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] byEanArgs(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
                : selectionArgs;
    }

    /** The selection limited to the joined path's relation. */
    private static String relation(int match, String selection) {
        String where = "relation = " + (match - JOINED);
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri, false);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (match >= JOINED) {
            builder.setTables(JOIN);
            selection = relation(match, selection);
        } else {
            builder.setTables(PATHS[match][1]);
        }
        Cursor c = builder.query(mHelper.getReadableDatabase(), projection, byEan(uri, selection),
                byEanArgs(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Inserts the product, or updates it when its EAN is stored already. */
    private static void storeProduct(SQLiteDatabase db, ContentValues values) {
        if (db.insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_IGNORE) < 0) {
            db.update("products", values, "_id = ?", new String[] { values.getAsString("_id") });
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri, false);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        String table = match >= JOINED ? "mappings" : PATHS[match][1];
        if (match >= JOINED) {
            // The product's columns go to products, the others to its mapping.
            ContentValues product = new ContentValues(row);
            row.clear();
            for (String key : MAPPING_COLUMNS) {
                if (product.containsKey(key)) {
                    row.put(key, product.getAsString(key));
                    product.remove(key);
                }
            }
            row.put("relation", match - JOINED);
            storeProduct(db, product);
        }
        Uri result;
        if ("products".equals(table)) {
            if (uri.getPathSegments().size() > 1) {
                row.put("_id", uri.getLastPathSegment());
            }
            storeProduct(db, row);
            result = Uri.withAppendedPath(ShopItems.Products.CONTENT_URI, row.getAsString("_id"));
        } else {
            if ("mappings".equals(table) && !row.containsKey("time_updated")) {
                row.put("time_updated", System.currentTimeMillis());
            }
            long id = db.insert(table, null, row);
            result = id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri, false);
        int count = match >= JOINED
                ? mHelper.getWritableDatabase().update("mappings", values, relation(match, selection), selectionArgs)
                : mHelper.getWritableDatabase().update(PATHS[match][1], values, byEan(uri, selection),
                        byEanArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri, true);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        if (match == RESETDB) {
            for (String table : TABLES) {
                count += db.delete(table.substring(0, table.indexOf(' ')), null, null);
            }
        } else if (match >= JOINED) {
            count = db.delete("mappings", relation(match, selection), selectionArgs);
        } else {
            count = db.delete(PATHS[match][1], byEan(uri, selection), byEanArgs(uri, selectionArgs));
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.bn.nook.shop." + uri.getPathSegments().get(0);
    }
}
