/*
 * Reads a library entry's fields from a media-provider cursor, one column per getter. Every read
 * goes through checkValidCursor, so a closed or rowless cursor throws IllegalStateException. The
 * product is built either on a caller's cursor, optionally pinned to a row, or from an EAN. Built
 * from an EAN, it runs its own query, registers the given observer and can requery. Install data
 * comes from PackageManager and subscription state from LockerEanCache.
 */
package com.bn.nook.model.product;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bn.nook.model.QueryHelper;
import com.bn.nook.util.LockerEanCache;

/**
 * A #Product of the user's library (the locker) on the device, read from a row of the device's
 * media provider with the columns of {@link QueryHelper#getDefaultMediaProviderProjection()}.
 * A row without an EAN is a sideloaded document; any other row is in the locker.
 */
class LockerProduct extends CursorBackedProduct {

    private static final String TAG = LockerProduct.class.getSimpleName();
    /**
     * mContext, mEan and mContentObserver are null for a product built on a caller's cursor;
     * requery and getInstalledPackage use a null mContext to tell the two kinds apart.
     */
    private final Context mContext;
    private final String mEan;
    private final ContentObserver mContentObserver;
    /**
     * Not final because requery swaps in a new query result.
     */
    private Cursor mCursor;

    LockerProduct(Cursor cursor) {
        this(cursor, -1);
    }

    LockerProduct(Cursor cursor, int position) {
        super(position);
        mContext = null;
        mEan = null;
        mContentObserver = null;
        // The caller's cursor is held as given, and onClose closes it.
        mCursor = cursor;
    }

    /**
     * The locker product with this EAN, if the user has purchased it; otherwise the #Product is
     * not valid.
     */
    LockerProduct(Context context, String ean, ContentObserver observer) {
        super(-1);
        mContext = context;
        mEan = ean;
        mContentObserver = observer;
        // The query runs at once; a null or empty result makes isValid report false rather than
        // throwing here.
        query();
    }

    private void query() {
        mCursor = QueryHelper.queryMediaProviderForEan(mContext, mEan);
        if (mCursor != null && mContentObserver != null) {
            // The observer is registered on every new cursor, so it stays attached across requery.
            mCursor.registerContentObserver(mContentObserver);
        }
    }

    @Override
    public void requery() {
        checkClosed();
        // A product built on a caller's cursor reads whatever that cursor holds.
        if (mContext != null) {
            // The old cursor is closed only after the new query has been stored, so mCursor never
            // points at a closed cursor in between.
            Cursor oldCursor = mCursor;
            query();
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected Cursor getCursor() {
        return mCursor;
    }

    private String getString(String column) {
        checkValidCursor();
        return mCursor.getString(getColumnIndex(column));
    }

    private long getLong(String column) {
        checkValidCursor();
        return mCursor.getLong(getColumnIndex(column));
    }

    private int getInt(String column) {
        checkValidCursor();
        return mCursor.getInt(getColumnIndex(column));
    }

    private boolean getBoolean(String column) {
        // Any value other than 1 reads as false, so a column holding 2 is false.
        return getInt(column) == 1;
    }

    @Override
    public String getAuthor() {
        return getString("authors");
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    @Override
    public String getEan() {
        return getString("ean");
    }

    /**
     * For a sample this is the full product's EAN; a row that names none is the product itself.
     */
    @Override
    public String getProductEan() {
        String productEan = getString("productEAN");
        // A null or empty productEAN falls back to getEan, so a full product returns its own EAN.
        return TextUtils.isEmpty(productEan) ? getEan() : productEan;
    }

    @Override
    public String getSubscriptionEan() {
        return getString("subscription_ean");
    }

    @Override
    public String getId() {
        return getString("_id");
    }

    @Override
    public int getProductType() {
        return getInt("product_type");
    }

    @Override
    public String getFormatCode() {
        return getString("format_code");
    }

    @Override
    public String getShortSynopsis() {
        return getString("short_synopsis");
    }

    @Override
    public long getPublicationDate() {
        return getLong("date_published");
    }

    @Override
    public long getDateLastAccessed() {
        return getLong("date_last_accessed");
    }

    @Override
    public int getRatingCount() {
        return getInt("rating_count");
    }

    @Override
    public float getRating() {
        checkValidCursor();
        return mCursor.getFloat(getColumnIndex("rating"));
    }

    @Override
    public String getThumbImageUri() {
        return getString("thumb_image");
    }

    @Override
    public String getCoverImageUri() {
        return getString("cover_image");
    }

    @Override
    public String getLocalFilePath() {
        return getString("_data");
    }

    @Override
    public int getDownloadRestrictionCause() {
        return getInt("downloadRestrictionCause");
    }

    @Override
    public String getLauncherType() {
        return getString("launcher_type");
    }

    @Override
    public String getCategory() {
        return getString("category");
    }

    @Override
    public String getProductSubTypeCode() {
        return getString("productSubTypeCode");
    }

    @Override
    public String getAppPackageName() {
        return getString("packageName");
    }

    /**
     * The locker does not record the app's class name.
     */
    @Override
    public String getAppClassName() {
        return null;
    }

    @Override
    public int getAppVersionCode() {
        // The same version column is read as an int here and as a string by getAppVersionString.
        return getInt("version");
    }

    @Override
    public String getAppVersionString() {
        return getString("version");
    }

    private PackageInfo getInstalledPackage() {
        String packageName = getAppPackageName();
        // Without a Context or a package name, no lookup is tried and callers see the
        // not-installed values.
        if (mContext == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Flags 0 asks for the basic PackageInfo only.
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "not installed: " + packageName);
            return null;
        }
    }

    /**
     * -1 when the app is not installed, or when the #Product has no Context to ask.
     */
    @Override
    public int getAppInstalledVersionCode() {
        PackageInfo info = getInstalledPackage();
        return info != null ? info.versionCode : -1;
    }

    @Override
    public String getAppInstalledVersionString() {
        PackageInfo info = getInstalledPackage();
        return info != null ? info.versionName : null;
    }

    @Override
    public String getAgeRange() {
        return getString("ages");
    }

    /**
     * The locker does not record the version's date.
     */
    @Override
    public String getAppVersionDate() {
        return null;
    }

    @Override
    public String getAppSupportPhone() {
        return getString("supportPhone");
    }

    @Override
    public String getAppSupportEmail() {
        return getString("supportEmail");
    }

    @Override
    public String getAppSupportUrl() {
        return getString("supportUrl");
    }

    @Override
    public String getAppSupportedDeviceVersion() {
        return getString("supportedDeviceVersion");
    }

    @Override
    public boolean isConnectivityRequiredForApp() {
        return getBoolean("requiresConnectivity");
    }

    @Override
    public boolean isInLocker() {
        // Defined as the opposite of isSideloaded, so every readable row is exactly one of the
        // two.
        return !isSideloaded();
    }

    @Override
    public boolean isSideloaded() {
        // A null or empty ean column marks a sideloaded document.
        return TextUtils.isEmpty(getEan());
    }

    @Override
    public boolean isNew() {
        return getBoolean("isNew");
    }

    @Override
    public boolean isSample() {
        return getBoolean("isSample");
    }

    @Override
    public boolean isPreorder() {
        return getBoolean("isComingSoon");
    }

    /**
     * A borrowed item stays downloadable for a day past the end of its lend.
     */
    @Override
    public boolean isDownloadable() {
        // Reads three columns, each through checkValidCursor, and leaves the decision to
        // Products.isDownloadable.
        return Products.isDownloadable(getLendingState(), getLendEnds(), getBoolean("isDownloadable"));
    }

    @Override
    public boolean isArchived() {
        // Calling equals on the constant makes a null locker_status simply not archived.
        return LOCKER_STATUS_ARCHIVED.equals(getString("locker_status"));
    }

    /**
     * Restriction cause 7 is content this device does not support.
     */
    @Override
    public boolean isContentSupported() {
        return getDownloadRestrictionCause() != 7;
    }

    @Override
    public boolean isLendable() {
        return getBoolean("lendable");
    }

    @Override
    public int getLendingState() {
        return getInt("lending_state");
    }

    @Override
    public long getLendStarts() {
        return getLong("lend_starts");
    }

    @Override
    public long getLendEnds() {
        return getLong("lend_ends");
    }

    @Override
    public long getLendOfferExpires() {
        return getLong("lend_offer_expires");
    }

    @Override
    public String getLendee() {
        return getString("lendee");
    }

    /**
     * The locker records only the lendee.
     */
    @Override
    public String getLender() {
        return "";
    }

    @Override
    public int getLendPartyTypeRaw() {
        checkValidCursor();
        int column = getColumnIndex("lenderPartyType");
        // A NULL column maps to LEND_PARTY_UNKNOWN instead of being read as an int.
        return mCursor.isNull(column) ? LEND_PARTY_UNKNOWN : mCursor.getInt(column);
    }

    @Override
    public boolean isSubscription() {
        return getBoolean("isSubscription");
    }

    /**
     * As for a shop product: a subscription is subscribed when its own EAN, an issue when its
     * subscription's EAN, is purchased and not borrowed.
     */
    @Override
    public boolean isSubscribed() {
        // The tests stop early, so an uninitialised cache or a non-periodical returns false before
        // any cache lookup.
        return LockerEanCache.isInitialized() && isPeriodical()
                && LockerEanCache.isPurchasedAndNotBorrowed(isSubscription() ? getEan() : getSubscriptionEan());
    }

    @Override
    public String getSubscriptionTitleRaw() {
        return getString("subscriptionTitle");
    }

    @Override
    public int getDeliveryFrequency() {
        return getInt("DeliveryFrequency");
    }

    @Override
    public int getPurchaseStatus() {
        return getInt("purchase_status");
    }

    @Override
    public String toString() {
        // isValid is tested first, so toString does not throw on a closed or rowless product.
        return TAG + " [" + (isValid() ? getEan() + " " + getTitle() : "no row") + "]";
    }
}
