/*
 * Holds process-wide, in-memory lookups of locker products keyed by EAN, plus a separate map from
 * one-click EANs to in-store EANs. initialize or refresh starts LockerEanCacheService, whose
 * worker thread runs populateCache. populateCache clears the product map, queries the products
 * provider for rows whose purchase status is active or disabled, and builds one Product per row;
 * if a cursor came back it marks the cache ready, and the service then broadcasts
 * CACHE_REFRESHED_BROADCAST. Callers may also put single products straight into the map after a
 * purchase, download or app install, and the status helpers read whatever the map holds at call
 * time.
 */
package com.bn.nook.util;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.bn.Device;
import com.bn.gpb.sync.v2.SyncGPB;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.Product;
import com.bn.provider.MediaStore.Docs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the locker products on the device, keyed by EAN.
 */
public class LockerEanCache {

    /**
     * Action of the broadcast sent after each populateCache run, whether or not the query returned
     * a cursor, so receiving it does not by itself mean isReadyToQuery is true.
     */
    public static final String CACHE_REFRESHED_BROADCAST = "com.bn.nook.locker.ean.cache.refreshed";

    public final static String INTENT_REFRESH_CACHE = "com.bn.nook.intent.action.refresh.cache";

    private static final String TAG = LockerEanCache.class.getSimpleName();

    /**
     * EAN to Product map. The synchronized wrapper makes single get, put, containsKey and clear
     * calls atomic across the service thread and callers, but a refresh can still be seen
     * half-filled between its clear and its last put.
     */
    private static final Map<String, Product> sEansOnDevice = Collections.synchronizedMap(new HashMap<String, Product>());

    /**
     * One-click EAN to in-store EAN map; populateCache never touches it, so it changes only
     * through the put, remove and clear methods below.
     */
    private static final Map<String, String> sInStoreEansDownloaded = Collections.synchronizedMap(new HashMap<String, String>());

    public static String sEanConfirm = "";

    /**
     * Set once initialize has started the first refresh, not when that refresh finishes; volatile
     * so other threads see the change.
     */
    private static volatile boolean sInitialized = false;

    /**
     * False from the start of refresh until populateCache gets a non-null cursor and has loaded
     * every row; stays false if the query returns null.
     */
    private static volatile boolean sReadyToQuery = false;

    /**
     * Synchronized together with the flag check so concurrent first calls start only one refresh;
     * later calls do nothing, so a new load needs refresh called directly.
     */
    public static synchronized void initialize(Context context) {
        if (!sInitialized) {
            refresh(context);
            sInitialized = true;
        }
    }

    public static boolean isReadyToQuery() {
        return sReadyToQuery;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    private LockerEanCache() {
    }

    /**
     * Returns at once; the load happens on the service's worker thread, so results appear later
     * and are announced by CACHE_REFRESHED_BROADCAST.
     */
    public static void refresh(Context context) {
        Log.d(TAG, "+refresh");

        sReadyToQuery = false; // can't query while we are refreshing

        Intent serviceIntent = new Intent(context, LockerEanCacheService.class);
        context.startService(serviceIntent);

        Log.d(TAG, "-refresh");
    }

    /**
     * This service does the work of refreshing the EAN cache.
     */
    public static class LockerEanCacheService extends IntentService {

        public LockerEanCacheService() {
            super("LockerEanCacheService");
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            Log.d(TAG, "LockerEanCacheService +onHandleIntent");
            // Runs on the IntentService worker thread, so the provider query does not block the
            // caller of refresh; the broadcast goes out only after populateCache returns.
            populateCache(getContentResolver());

            // broadcast that refresh is done
            Intent doneIntent = new Intent();
            doneIntent.setAction(CACHE_REFRESHED_BROADCAST);

            getApplicationContext().sendBroadcast(doneIntent);
            Log.d(TAG, "LockerEanCacheService -onHandleIntent");
            stopSelf();
        }
    }

    /**
     * Rebuilds the product map from the provider; called only from the service.
     */
    private static void populateCache(ContentResolver resolver) {
        Log.d(TAG, "+populateCache");

        // Clearing first means entries added earlier through the insert methods are gone unless
        // the query returns their rows again.
        sEansOnDevice.clear();

        // Keeps both active and disabled purchases, which lets isDisabledFreeTrial find disabled
        // entries; rows with any other status never enter the map.
        StringBuilder where = new StringBuilder();
        where.append("purchase_status").append('=').append(SyncGPB.PurchaseStatus.ACTIVE_STATUS.getNumber()).append(" OR ")
                .append("purchase_status").append('=').append(SyncGPB.PurchaseStatus.DISABLED_STATUS.getNumber());

        // NOTE: the order of the projection columns must match the COL_* indices below
        String[] projection = null;
        if (Device.GOSSAMER) {// no package name column on GOSSAMER devices
            projection = new String[] {
                    "ean",
                    "product_type",
                    "_data",
                    "purchase_status",
                    "lending_state",
                    "lenderPartyType",
                    "isDownloadable",
                    "isSample",
            };
        } else {
            projection = new String[] {
                    "ean",
                    "product_type",
                    "_data",
                    "purchase_status",
                    "lending_state",
                    "lenderPartyType",
                    "isDownloadable",
                    "isSample",
                    "packageName",
            };
        }

        // A null cursor skips loading and leaves the map empty and sReadyToQuery false.
        Cursor cursor = resolver.query(Docs.Products.INTERNAL_CONTENT_URI, projection, where.toString(), null, null);
        if (cursor != null) {
            Log.d(TAG, "populateCache - cursor count = " + cursor.getCount());
            // Indices follow the projection order; COL_PACKAGENAME is read only when the
            // nine-column projection was used.
            byte COL_EAN = 0, COL_TYPE = 1, COL_LOCAL_FILE = 2, COL_PURCHASE_STATUS = 3, COL_LENDING_STATE = 4, COL_LEND_PARTY_TYPE = 5, COL_DOWNLOADABLE = 6, COL_SAMPLE = 7, COL_PACKAGENAME = 8;
            while (cursor.moveToNext()) {
                String ean = cursor.getString(COL_EAN);
                //@formatter:off
                boolean isDownloadable = false;
                // A null value, or any value other than 1, counts as false; for example 0 and 2
                // both leave isDownloadable false.
                if (!cursor.isNull(COL_DOWNLOADABLE) && cursor.getInt(COL_DOWNLOADABLE) == 1)
                    isDownloadable = true;

                boolean isSample = false;
                if (!cursor.isNull(COL_SAMPLE) && cursor.getInt(COL_SAMPLE) == 1)
                    isSample = true;

                // A null lender party type is stored as -1, the same raw value the insert methods
                // set.
                ParcelableProduct.ManualBuilder builder =
                        new ParcelableProduct.ManualBuilder().setEan(ean).setProductType(cursor.getInt(COL_TYPE)).setLocalFilePath(cursor.getString(COL_LOCAL_FILE)).setPurchaseStatus(cursor.getInt(COL_PURCHASE_STATUS)).setLendingState(cursor.getInt(COL_LENDING_STATE)).isInLocker(true) // LibraryItems in the DB are in the Locker.
                        .setLendPartyTypeRaw(cursor.isNull(COL_LEND_PARTY_TYPE) ? -1 : cursor.getInt(COL_LEND_PARTY_TYPE)).isDownloadable(isDownloadable).isSample(isSample);
                if (!Device.GOSSAMER) {// no package name column on GOSSAMER devices
                    builder.setAppPackageName(cursor.getString(COL_PACKAGENAME));
                }
                Product product = builder.create();

                //@formatter:on

                Log.d(TAG, "populateCache - placing ean " + ean + " into cache");
                // If two rows share an EAN, the later row replaces the earlier one.
                sEansOnDevice.put(ean, product);
            }

            cursor.close();
            // Set only after every row is loaded, so a true value means the map reflects the full
            // query.
            sReadyToQuery = true;
        }

        Log.d(TAG, "-populateCache");
    }

    public static Product getProduct(String ean) {
        return sEansOnDevice.get(ean);
    }

    public static boolean containsEan(final String ean) {
        return sEansOnDevice.containsKey(ean);
    }

    /**
     * Puts a placeholder for a just-bought item, replacing any existing entry for the EAN; its
     * file path stays null until a download insert or the next refresh replaces it.
     */
    public static void insertRecentlyPurchasedEan(String ean) {
        //@formatter:off
        Product product =
                new ParcelableProduct.ManualBuilder().setEan(ean).setProductType(1).setPurchaseStatus(Product.PURCHASE_STATUS_ACTIVE).setLendingState(Product.LENDING_STATE_NONE).setLocalFilePath(null) // file path not known yet
                .isInLocker(true).isSample(false).setLendPartyTypeRaw(-1).isDownloadable(true).create();
        //@formatter:on

        sEansOnDevice.put(ean, product);
    }

    /**
     * Replaces any entry for the EAN with an active, downloadable, non-sample product pointing at
     * the downloaded file; getValidFilePathOrPackageName returns that path only while the file
     * exists.
     */
    public static void insertDownloadedProduct(String ean, int productType, String localFilePath) {
        //@formatter:off
        Product product =
                new ParcelableProduct.ManualBuilder().setEan(ean).setProductType(productType).setPurchaseStatus(Product.PURCHASE_STATUS_ACTIVE).setLendingState(Product.LENDING_STATE_NONE).setLocalFilePath(localFilePath).isInLocker(true).isSample(false).setLendPartyTypeRaw(-1)
                        .isDownloadable(true).create();
        //@formatter:on
        sEansOnDevice.put(ean, product);
    }

    /**
     * Product type TYPE_APP is what getValidFilePathOrPackageName checks to return the package
     * name instead of a file path.
     */
    public static void insertInstalledApp(String ean, String packageName) {
        //@formatter:off
        Product product =
                new ParcelableProduct.ManualBuilder().setEan(ean).setProductType(Product.TYPE_APP)
                .setPurchaseStatus(Product.PURCHASE_STATUS_ACTIVE)
                .setLendingState(Product.LENDING_STATE_NONE)
                .setAppPackageName(packageName)
                .setLocalFilePath(null).isInLocker(true).isSample(false)
                .setLendPartyTypeRaw(-1)
                .isDownloadable(true).create();
        //@formatter:on
        sEansOnDevice.put(ean, product);
    }

    /**
     *
     * @param ean string
     * @return package name for apps, existing local file path otherwise, or null
     */
    public static String getValidFilePathOrPackageName(String ean) {
        Product product = sEansOnDevice.get(ean);

        if (product != null) {
            String path = null;
            // For TYPE_APP the package name is returned without checking for an installed app.
            // Other types return a path only if the file exists, otherwise null.
            if (product.getProductType() == Product.TYPE_APP) {
                path = product.getAppPackageName();
            } else {
                path = product.getLocalFilePath();
                if (!FileUtils.doesFileExist(path))
                    path = null;
            }
            return path;
        }
        return null;
    }

    public static boolean isPurchasedAndNotBorrowed(String ean) {
        Product product = sEansOnDevice.get(ean);
        boolean purchasedAndNotLent = false; // anything not in the cache is not purchased
        if (product != null) {

            // Only the active purchase status counts; a disabled entry, one for which isBorrowed
            // is true, or an EAN not in the map all give false.
            purchasedAndNotLent = product.getPurchaseStatus() == SyncGPB.PurchaseStatus.ACTIVE_STATUS.getNumber() && !product.isBorrowed();
        }
        return purchasedAndNotLent;
    }

    /**
     * Unknown EANs give true, the opposite default of the other status checks, which give false
     * when the EAN is missing.
     */
    public static boolean isPurchasable(String ean) {
        Product product = sEansOnDevice.get(ean);
        boolean purchasable = true;

        if (product != null) {
            Log.d(TAG, "ean: " + ean + "isPurchasable:" + product.isPurchasable());
            purchasable = product.isPurchasable();
        } else {
            // not in the cache: treat as purchasable
            Log.d(TAG, ean + " is not in the map");
        }
        return purchasable;
    }

    public static boolean isDisabledFreeTrial(String ean) {
        boolean isDisabledFreeTrial = false;

        Product product = sEansOnDevice.get(ean);
        if (product != null) {
            // Disabled purchase status is the only test here; product type is not checked.
            isDisabledFreeTrial = product.getPurchaseStatus() == SyncGPB.PurchaseStatus.DISABLED_STATUS.getNumber();
        }

        return isDisabledFreeTrial;
    }

    public static boolean isLent(String ean) {
        boolean returnValue = false;
        Product product = sEansOnDevice.get(ean);

        if (product != null) {
            // Both a completed lend and a pending lend count as lent.
            returnValue = product.getLendingState() == Product.LENDING_STATE_LENT || product.getLendingState() == Product.LENDING_STATE_PENDINGLEND;
        }

        return returnValue;
    }

    public static String getInStoreEan(String oneClickEan) {
        return sInStoreEansDownloaded.get(oneClickEan);
    }

    public static boolean containsInStoreEan(final String oneClickEan) {
        return sInStoreEansDownloaded.containsKey(oneClickEan);
    }

    /**
     * Overwrites any earlier in-store EAN for the same one-click EAN.
     */
    public static void putInStoreEan(String oneClickEan, String inStoreEan) {
        sInStoreEansDownloaded.put(oneClickEan, inStoreEan);
    }

    public static void removeInStoreEan(String oneClickEan) {
        sInStoreEansDownloaded.remove(oneClickEan);
    }

    public static void clearInStoreEans() {
        sInStoreEansDownloaded.clear();
    }
}
