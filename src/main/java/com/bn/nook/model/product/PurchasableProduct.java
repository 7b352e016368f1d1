/*
 * Presents a store product whose data comes from a shop-provider cursor, but prefers a locker copy
 * of the product, or of its sample, whenever that copy is valid. initialize() follows a fixed
 * path. It builds a LockerProduct for the EAN and switches to the product EAN if that locker entry
 * is a sample. It then queries the shop provider, fetches from the cloud and queries again when no
 * row comes back, and finally looks for the row's sample in the locker. Each getter either
 * delegates to a valid locker product or reads a named cursor column after checkValidCursor();
 * locker-only values return fixed defaults such as null, -1 or false. initialize() swaps
 * mLockerProduct and mShopProviderCursor before closing the old ones, and requery() repeats it and
 * re-registers the observer on the new cursor.
 */
package com.bn.nook.model.product;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.nook.model.QueryHelper;
import com.bn.nook.util.DateUtils;
import com.bn.nook.util.LockerEanCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Concrete implementation of the Product interface which is used to represent a product in the ShopProvider.  If the
 * product is in the locker it will provide data from the Locker instead.  It will also go to cloud and download
 * details into the ShopProvider which it will then be able to display.
 *
 */
class PurchasableProduct extends CursorBackedProduct {

    /**
     * Used both as the log tag and as the prefix of toString(), so every logged state line starts
     * with the class name.
     */
    private final static String TAG = PurchasableProduct.class.getSimpleName();
    /**
     * Null in the cursor-only constructors; initialize() only asks the cloud for details when this
     * is non-null.
     */
    private final IBnCloudRequestHandler mCloudRequestHandler;
    /**
     * Passed to every LockerProduct that initialize() builds and registered on each new shop
     * cursor, so one observer hears changes from both sources.
     */
    private final ContentObserver mContentObserver;
    private final Context mContext;
    /**
     * Not final because initialize() may replace it with the product EAN of a sample found in the
     * locker; a later requery() then starts from that product EAN.
     */
    private String mEan;
    /**
     * When this is non-null and valid, it overrides the cursor for every field both sources
     * provide, and it is the only source for locker-only fields such as lending and app install
     * data.
     */
    private Product mLockerProduct;
    /**
     * Can be null when the EAN has no shop row even after a cloud fetch; getCursor() hands this
     * same reference to the superclass.
     */
    private Cursor mShopProviderCursor;

    /**
     * Constructor used when a cursor is already available.  Since there is no Context or Cloud fetch, the product will
     * only be backed with the specified cursor
     * @param cursor Cursor to use to back the product
     */
    PurchasableProduct(Cursor cursor) {
        // Passes -1 as the position, the same value the context-based constructor gives the
        // superclass.
        this(cursor, -1);
    }

    /**
     * Constructor used when a cursor is already available.  Since there is no Context or Cloud fetch, the product
     * will only be backed with the specified cursor
     * @param cursor Cursor to use to back the product
     * @param position Absolute position of the cursor of this product
     */
    PurchasableProduct(Cursor cursor, int position) {
        super(position);
        // With every collaborator null, isValidLockerProduct() is always false here, so each
        // getter reads the supplied cursor or returns its fixed default.
        mContext = null;
        mEan = null;
        mCloudRequestHandler = null;
        mShopProviderCursor = cursor;
        mLockerProduct = null;
        mContentObserver = null;
    }

    /**
     * Constructor used to create an instance which will by default be backed by the ShopProvider.  It is possible that
     * a sample is in the locker but the book has not actually be purchased.  In that case, the product will not be
     * able to display all of the metadata information that it would if backed by the locker version.
     * @param context Context used to access ContentResolver
     * @param ean EAN of the product in the ShopProvider to display
     */
    PurchasableProduct(Context context, String ean, IBnCloudRequestHandler handler, ContentObserver observer) {
        super(-1);
        mContext = context;
        mEan = ean;
        mCloudRequestHandler = handler;
        mContentObserver = observer;
        // initialize() must run before the registration check because it is what assigns
        // mShopProviderCursor; the observer is attached only when one was supplied and isValid()
        // holds afterwards.
        initialize();
        if (mContentObserver != null && isValid()) {
            mShopProviderCursor.registerContentObserver(mContentObserver);
        }
    }

    @Override
    public void requery() {
        // This rebuilds both the locker product and the ShopProvider cursor, and may trigger a
        // cloud fetch if the row has disappeared. The new cursor gets the observer as the first did.
        initialize();
        if (mContentObserver != null && isValid()) {
            mShopProviderCursor.registerContentObserver(mContentObserver);
        }
    }

    /**
     * The single test every getter branches on; a locker product that exists but reports invalid
     * is treated as absent, so the cursor is used instead.
     */
    private boolean isValidLockerProduct() {
        return mLockerProduct != null && mLockerProduct.isValid();
    }

    private void initialize() {
        Log.v(TAG, "+initialize() start ean: " + mEan);

        // First attempt: look the given EAN up directly in the locker.
        Product lockerProduct = new LockerProduct(mContext, mEan, mContentObserver);
        // If the EAN names a sample held in the locker, mEan becomes that sample's
        // getProductEan(), so the shop lookup below fetches the full product's row while the
        // locker data still comes from the sample.
        if (lockerProduct.isValid() && lockerProduct.isSample()) {
            mEan = lockerProduct.getProductEan();
        }

        Cursor shopProviderCursor = QueryHelper.queryShopProviderForEan(mContext, mEan);
        // A null cursor means no shop row. The cloud fetch is only tried when a handler exists,
        // and the second query can still return null, leaving the product backed by the locker
        // alone or by nothing.
        if (shopProviderCursor == null && mCloudRequestHandler != null) {
            Log.v(TAG, "initialize not found in ShopProvider, querying cloud");
            QueryHelper.fetchDetailsFromCloud(mContext, mEan, mCloudRequestHandler);
            shopProviderCursor = QueryHelper.queryShopProviderForEan(mContext, mEan);
        }

        // Only reached when the locker had nothing for the EAN but the shop has a row; the row's
        // sampleean column is then used to see whether just the sample is owned.
        if (shopProviderCursor != null && !lockerProduct.isValid()) {
            Log.v(TAG, "initialize found in ShopProvider, checking to see if sample is in locker");
            lockerProduct.close();
            String sampleEan = shopProviderCursor.getString(shopProviderCursor.getColumnIndex("sampleean"));
            if (!TextUtils.isEmpty(sampleEan)) {
                lockerProduct = new LockerProduct(mContext, sampleEan, mContentObserver);
            }
            if (lockerProduct.isValid()) {
                Log.v(TAG, "initialize sample found in locker");
            }
        }

        // The new objects are stored before the old ones are closed, so the fields hold the
        // freshly built locker product and cursor before anything is released.
        Product oldLockerProduct = mLockerProduct;
        mLockerProduct = lockerProduct;
        Cursor oldShopProviderCursor = mShopProviderCursor;
        mShopProviderCursor = shopProviderCursor;
        if (oldLockerProduct != null) {
            oldLockerProduct.close();
        }
        if (oldShopProviderCursor != null) {
            oldShopProviderCursor.close();
        }
        // Logs the combined state through toString(): the locker product, the cursor position and
        // either the row values or the column names.
        Log.d(TAG, toString());
        Log.d(TAG, "-initialize()");
    }

    @Override
    protected Cursor getCursor() {
        // The superclass reads the shop cursor through this hook, so the cursor swapped in by
        // requery() is what it sees.
        return mShopProviderCursor;
    }

    @Override
    protected void preCursorClose() {
        // This object owns the locker product it created, so it closes that product alongside the
        // cursor.
        if (mLockerProduct != null) {
            mLockerProduct.close();
        }
    }

    @Override
    public String getAuthor() {
        final String author;
        // Pattern shared by most getters below: use the locker value when the locker product is
        // valid, otherwise call checkValidCursor() and read the shop column, here "author".
        if (isValidLockerProduct()) {
            author = mLockerProduct.getAuthor();
        } else {
            checkValidCursor();
            author = mShopProviderCursor.getString(getColumnIndex("author"));
        }
        return author;
    }

    @Override
    public int getBrowsableMinutes() {
        // Store-only field: it is read from the cursor even when a valid locker product exists.
        checkValidCursor();
        return mShopProviderCursor.getInt(getColumnIndex("browseable_minutes"));
    }

    @Override
    public String getCoverImageUri() {
        final String coverImageUri;
        if (isValidLockerProduct()) {
            coverImageUri = mLockerProduct.getCoverImageUri();
        } else {
            checkValidCursor();
            coverImageUri = mShopProviderCursor.getString(getColumnIndex("imgcoverurl"));
        }
        return coverImageUri;
    }

    @Override
    public String getDateOfCurrentIssue() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("currentissuedate"));
    }

    @Override
    public int getDeliveryFrequency() {
        final int deliveryFrequency;
        if (isValidLockerProduct()) {
            deliveryFrequency = mLockerProduct.getDeliveryFrequency();
        } else {
            checkValidCursor();
            deliveryFrequency = mShopProviderCursor.getInt(getColumnIndex("deliveryfrequency"));
        }
        return deliveryFrequency;
    }

    @Override
    public String getEan() {
        checkValidCursor();
        // Uses the cursor's own getColumnIndex, which returns -1 for an absent column, so child_id
        // is preferred only when the query included it; otherwise "_id" is read.
        int childEanColumnIndex = mShopProviderCursor.getColumnIndex("child_id");
        return childEanColumnIndex >= 0
                ? mShopProviderCursor.getString(childEanColumnIndex)
                : mShopProviderCursor.getString(getColumnIndex("_id"));
    }

    @Override
    public String getLocalFilePath() {
        // A file path exists only for locker content, so a store-only product returns null.
        return isValidLockerProduct() ? mLockerProduct.getLocalFilePath() : null;
    }

    @Override
    public int getFileSize() {
        checkValidCursor();
        return mShopProviderCursor.getInt(getColumnIndex("file_size"));
    }

    @Override
    public String getFormatCode() {
        final String formatCode;
        if (isValidLockerProduct()) {
            formatCode = mLockerProduct.getFormatCode();
        } else {
            checkValidCursor();
            formatCode = mShopProviderCursor.getString(getColumnIndex("formatcode"));
        }
        return formatCode;
    }

    @Override
    public String getId() {
        final String id;
        if (isValidLockerProduct()) {
            id = mLockerProduct.getId();
        } else {
            checkValidCursor();
            id = mShopProviderCursor.getString(getColumnIndex("_id"));
        }
        return id;
    }

    @Override
    public String getIssueEan() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("issueean"));
    }

    @Override
    public float getIssuePrice() {
        checkValidCursor();
        // getSubscriptionEan() may come from the locker. When it is non-empty, the issue price is
        // the onlineprice column; otherwise it is the issueprice column.
        return !TextUtils.isEmpty(getSubscriptionEan())
                ? getPrice()
                : mShopProviderCursor.getFloat(getColumnIndex("issueprice"));
    }

    @Override
    public String getLauncherType() {
        return isValidLockerProduct() ? mLockerProduct.getLauncherType() : null;
    }

    @Override
    public String getLendee() {
        return isValidLockerProduct() ? mLockerProduct.getLendee() : null;
    }

    @Override
    public String getLender() {
        return isValidLockerProduct() ? mLockerProduct.getLender() : null;
    }

    @Override
    public int getLendPartyTypeRaw() {
        // -1 is the fixed answer for every lending field when there is no valid locker product;
        // the lend times below use -1L.
        return isValidLockerProduct() ? mLockerProduct.getLendPartyTypeRaw() : -1;
    }

    @Override
    public long getLendEnds() {
        return isValidLockerProduct() ? mLockerProduct.getLendEnds() : -1L;
    }

    @Override
    public int getLendingState() {
        return isValidLockerProduct() ? mLockerProduct.getLendingState() : -1;
    }

    @Override
    public long getLendOfferExpires() {
        return isValidLockerProduct() ? mLockerProduct.getLendOfferExpires() : -1L;
    }

    @Override
    public long getLendStarts() {
        return isValidLockerProduct() ? mLockerProduct.getLendStarts() : -1L;
    }

    @Override
    public String getLongSynopsis() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("long_synopsis"));
    }

    @Override
    public float getPrice() {
        checkValidCursor();
        return mShopProviderCursor.getFloat(getColumnIndex("onlineprice"));
    }

    @Override
    public String getProductEan() {
        // Falls back to getEan(), so without a locker copy the product EAN is the row's child_id
        // or _id.
        return isValidLockerProduct() ? mLockerProduct.getProductEan() : getEan();
    }

    @Override
    public int getProductType() {
        final int productType;
        if (isValidLockerProduct()) {
            productType = mLockerProduct.getProductType();
        } else {
            checkValidCursor();
            productType = mShopProviderCursor.getInt(getColumnIndex("producttype"));
        }
        return productType;
    }

    @Override
    public long getPublicationDate() {
        final long publicationDate;
        if (isValidLockerProduct()) {
            publicationDate = mLockerProduct.getPublicationDate();
        } else {
            checkValidCursor();
            publicationDate = mShopProviderCursor.getLong(getColumnIndex("publishdate"));
        }
        return publicationDate;
    }

    @Override
    public long getDateLastAccessed() {
        // Returns a fixed sentinel rather than 0 when the product has never been in the locker.
        return isValidLockerProduct() ? mLockerProduct.getDateLastAccessed() : -9223372036854775807L;
    }

    @Override
    public String getPublisher() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("publisher"));
    }

    @Override
    public int getPurchaseStatus() {
        return isValidLockerProduct() ? mLockerProduct.getPurchaseStatus() : -1;
    }

    @Override
    public float getRating() {
        final float rating;
        if (isValidLockerProduct()) {
            rating = mLockerProduct.getRating();
        } else {
            checkValidCursor();
            rating = mShopProviderCursor.getFloat(getColumnIndex("avgrating"));
        }
        return rating;
    }

    @Override
    public int getRatingCount() {
        final int ratingCount;
        if (isValidLockerProduct()) {
            ratingCount = mLockerProduct.getRatingCount();
        } else {
            checkValidCursor();
            ratingCount = mShopProviderCursor.getInt(getColumnIndex("ratings"));
        }
        return ratingCount;
    }

    @Override
    public long getSalesRank() {
        checkValidCursor();
        // The column is read with getInt and widened to the long return type.
        return mShopProviderCursor.getInt(getColumnIndex("salesrank"));
    }

    @Override
    public String getSampleEan() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("sampleean"));
    }

    @Override
    public String getShortSynopsis() {
        final String shortSynopsis;
        if (isValidLockerProduct()) {
            shortSynopsis = mLockerProduct.getShortSynopsis();
        } else {
            checkValidCursor();
            shortSynopsis = mShopProviderCursor.getString(getColumnIndex("shortsynopsis"));
        }
        return shortSynopsis;
    }

    @Override
    public String getSoldBy() {
        checkValidCursor();
        return mShopProviderCursor.getString(getColumnIndex("soldby"));
    }

    @Override
    public String getSubscriptionEan() {
        final String subscriptionEan;
        if (isValidLockerProduct()) {
            subscriptionEan = mLockerProduct.getSubscriptionEan();
        } else {
            checkValidCursor();
            subscriptionEan = mShopProviderCursor.getString(getColumnIndex("subscription_ean"));
        }
        return subscriptionEan;
    }

    @Override
    public float getSubscriptionPrice() {
        checkValidCursor();
        // Mirrors getIssuePrice(): with a subscription EAN the subscription_price column is
        // returned, and without one the online price is. For example, an empty subscription_ean
        // and an onlineprice of 2.99 give 2.99 for both prices.
        return !TextUtils.isEmpty(getSubscriptionEan())
                ? mShopProviderCursor.getFloat(getColumnIndex("subscription_price"))
                : getPrice();
    }

    @Override
    public String getSubscriptionTitleRaw() {
        return isValidLockerProduct() ? mLockerProduct.getSubscriptionTitleRaw() : null;
    }

    @Override
    public String getThumbImageUri() {
        final String thumbImageUri;
        if (isValidLockerProduct()) {
            thumbImageUri = mLockerProduct.getThumbImageUri();
        } else {
            checkValidCursor();
            thumbImageUri = mShopProviderCursor.getString(getColumnIndex("imgthumburl"));
        }
        return thumbImageUri;
    }

    @Override
    public String getTitle() {
        final String title;
        if (isValidLockerProduct()) {
            title = mLockerProduct.getTitle();
        } else {
            checkValidCursor();
            title = mShopProviderCursor.getString(getColumnIndex("title"));
        }
        return title;
    }

    @Override
    public String getCategory() {
        return isValidLockerProduct() ? mLockerProduct.getCategory() : null;
    }

    @Override
    public boolean isArchived() {
        return isValidLockerProduct() ? mLockerProduct.isArchived() : false;
    }

    @Override
    public boolean isContentSupported() {
        final boolean contentSupported;
        if (isValidLockerProduct()) {
            contentSupported = mLockerProduct.isContentSupported();
        } else {
            checkValidCursor();
            contentSupported = mShopProviderCursor.getInt(getColumnIndex("is_compatible")) == 1;
        }
        return contentSupported;
    }

    @Override
    public int getDownloadRestrictionCause() {
        // Locker value first; otherwise 0 when isContentSupported() holds (is_compatible == 1) and
        // 7 when it does not.
        return isValidLockerProduct()
                ? mLockerProduct.getDownloadRestrictionCause()
                : isContentSupported()
                ? 0
                : 7;
    }

    @Override
    public boolean isDownloadable() {
        // Store products with no locker copy are reported as downloadable.
        return isValidLockerProduct() ? mLockerProduct.isDownloadable() : true;
    }

    @Override
    public boolean isInLocker() {
        return isValidLockerProduct() ? mLockerProduct.isInLocker() : false;
    }

    @Override
    public boolean isLendable() {
        final boolean lendable;
        if (isValidLockerProduct()) {
            lendable = mLockerProduct.isLendable();
        } else {
            checkValidCursor();
            lendable = mShopProviderCursor.getInt(getColumnIndex("islendable")) == 1;
        }
        return lendable;
    }

    @Override
    public boolean isNew() {
        return isValidLockerProduct() ? mLockerProduct.isNew() : false;
    }

    @Override
    public boolean isPreorder() {
        final boolean preorder;
        if (isValidLockerProduct()) {
            preorder = mLockerProduct.isPreorder();
        } else {
            checkValidCursor();
            preorder = mShopProviderCursor.getInt(getColumnIndex("iscoming")) == 1;
        }
        return preorder;
    }

    @Override
    public boolean isSample() {
        return isValidLockerProduct() ? mLockerProduct.isSample() : false;
    }

    @Override
    public boolean isSideloaded() {
        return isValidLockerProduct() ? mLockerProduct.isSideloaded() : false;
    }

    @Override
    public boolean isSubscription() {
        // Without a locker copy, a periodical whose row has an empty subscription_ean counts as a
        // subscription. This branch reads the cursor without calling checkValidCursor() first.
        return isValidLockerProduct()
                ? mLockerProduct.isSubscription()
                : isPeriodical() && TextUtils.isEmpty(mShopProviderCursor.getString(getColumnIndex("subscription_ean")));
    }

    @Override
    public boolean isSubscribed() {
        // Without a locker copy, the answer is false unless LockerEanCache is initialized and the
        // product is a periodical. A subscription row checks its own EAN in the cache; an issue
        // row checks its subscription EAN. For example, an issue with subscription_ean "S" is
        // subscribed only if "S" is purchased and not borrowed.
        return isValidLockerProduct()
                ? mLockerProduct.isSubscribed()
                : LockerEanCache.isInitialized() && isPeriodical()
                ? isSubscription()
                ? LockerEanCache.isPurchasedAndNotBorrowed(getEan())
                : LockerEanCache.isPurchasedAndNotBorrowed(getSubscriptionEan())
                : false;
    }

    @Override
    public String getAgeRange() {
        final String ageRange;
        if (isValidLockerProduct()) {
            ageRange = mLockerProduct.getAgeRange();
        } else {
            checkValidCursor();
            ageRange = mShopProviderCursor.getString(getColumnIndex("age_range"));
        }
        return ageRange;
    }

    @Override
    public String getAppClassName() {
        return isValidLockerProduct() ? mLockerProduct.getAppClassName() : null;
    }

    @Override
    public int getAppInstalledVersionCode() {
        return isValidLockerProduct() ? mLockerProduct.getAppInstalledVersionCode() : -1;
    }

    @Override
    public String getAppInstalledVersionString() {
        return isValidLockerProduct() ? mLockerProduct.getAppInstalledVersionString() : null;
    }

    @Override
    public String getAppPackageName() {
        return isValidLockerProduct() ? mLockerProduct.getAppPackageName() : null;
    }

    @Override
    public String getAppSupportedDeviceVersion() {
        final String supportedVersions;
        if (isValidLockerProduct()) {
            supportedVersions = mLockerProduct.getAppSupportedDeviceVersion();
        } else {
            checkValidCursor();
            supportedVersions = mShopProviderCursor.getString(getColumnIndex("extra_supported_versions"));
        }
        return supportedVersions;
    }

    @Override
    public String getAppSupportEmail() {
        final String supportEmail;
        if (isValidLockerProduct()) {
            supportEmail = mLockerProduct.getAppSupportEmail();
        } else {
            checkValidCursor();
            supportEmail = mShopProviderCursor.getString(getColumnIndex("extra_support_email"));
        }
        return supportEmail;
    }

    @Override
    public String getAppSupportPhone() {
        final String supportPhone;
        if (isValidLockerProduct()) {
            supportPhone = mLockerProduct.getAppSupportPhone();
        } else {
            checkValidCursor();
            supportPhone = mShopProviderCursor.getString(getColumnIndex("extra_support_phone"));
        }
        return supportPhone;
    }

    @Override
    public String getAppSupportUrl() {
        final String supportUrl;
        if (isValidLockerProduct()) {
            supportUrl = mLockerProduct.getAppSupportUrl();
        } else {
            checkValidCursor();
            supportUrl = mShopProviderCursor.getString(getColumnIndex("extra_support_url"));
        }
        return supportUrl;
    }

    @Override
    public int getAppVersionCode() {
        final int versionCode;
        if (isValidLockerProduct()) {
            versionCode = mLockerProduct.getAppVersionCode();
        } else {
            checkValidCursor();
            versionCode = mShopProviderCursor.getInt(getColumnIndex("extra_version_code"));
        }
        return versionCode;
    }

    @Override
    public String getAppVersionString() {
        final String versionString;
        if (isValidLockerProduct()) {
            versionString = mLockerProduct.getAppVersionString();
        } else {
            checkValidCursor();
            versionString = mShopProviderCursor.getString(getColumnIndex("extra_version_name"));
        }
        return versionString;
    }

    @Override
    public boolean isConnectivityRequiredForApp() {
        final boolean connectivityRequired;
        if (isValidLockerProduct()) {
            connectivityRequired = mLockerProduct.isConnectivityRequiredForApp();
        } else {
            checkValidCursor();
            connectivityRequired = mShopProviderCursor.getInt(getColumnIndex("extra_requires_connectivity")) == 1;
        }
        return connectivityRequired;
    }

    @Override
    public String getProductSubTypeCode() {
        return isValidLockerProduct() ? mLockerProduct.getProductSubTypeCode() : null;
    }

    @Override
    public String getAppVersionDate() {
        final String appVersionDate;
        if (isValidLockerProduct()) {
            appVersionDate = mLockerProduct.getAppVersionDate();
        } else {
            checkValidCursor();
            final long appVersion = mShopProviderCursor.getLong(getColumnIndex("extra_version_date"));
            // A zero or negative stored date gives null instead of a formatted date string.
            appVersionDate = appVersion > 0
                    ? DateUtils.getFormattedDateString(appVersion, false, false, false)
                    : null;
        }
        return appVersionDate;
    }

    @Override
    public List<Pair<String, String>> getAppScreenshotUrls() {
        final List<Pair<String, String>> appScreenshotUrls;
        checkValidCursor();
        String urlStringFromDb = mShopProviderCursor.getString(getColumnIndex("extra_screenshot_urls"));
        // An empty or null column gives null, not an empty list.
        if (!TextUtils.isEmpty(urlStringFromDb)) {
            // Space separated list, consumed two entries at a time
            String screenshotStrings[] = mShopProviderCursor.getString(getColumnIndex("extra_screenshot_urls")).split(" ");
            appScreenshotUrls = new ArrayList<Pair<String, String>>();
            // Entries are paired as (i, i+1), and the bound length - 1 drops an unpaired last
            // entry; for example "a b c" yields the single pair (a, b).
            for (int i = 0; i < screenshotStrings.length - 1; i += 2) {
                appScreenshotUrls.add(new Pair<String, String>(screenshotStrings[i], screenshotStrings[i + 1]));
            }
        } else {
            appScreenshotUrls = null;
        }
        return appScreenshotUrls;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append(" [").append(mLockerProduct).append("] ");
        if (mShopProviderCursor != null) {
            sb.append(" Row: ").append(mShopProviderCursor.getPosition());
            // Row values are dumped only when isValid() holds; otherwise just the column names are
            // printed, so an unpositioned cursor is never read.
            if (isValid()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(mShopProviderCursor, values);
                sb.append(" Values: [").append(values.toString()).append(']');
            } else {
                sb.append(" Columns: ").append(Arrays.toString(mShopProviderCursor.getColumnNames()));
            }
        }
        return sb.toString();
    }
}
