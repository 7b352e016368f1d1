package com.bn.nook.model.product;

import android.text.TextUtils;
import android.util.Pair;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.model.PurchaseDownloadInstallManager;
import com.bn.nook.util.DateUtils;
import com.bn.nook.util.FileUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * A #Product represents the details for a NOOK product. Unlike the
 * {@link LockerProduct}, {@link PurchasableProduct}, and {@link ParcelableProduct},
 * this is an abstract class, which provides a common interface for all types of products.
 * <p>
 * Use the {@link Products} class to obtain a #Product constructed from a
 * Cursor or from a EAN.
 */
public abstract class Product {

    public static final String FORMAT_CODE_ENHANCED = "K5";
    public static final String FORMAT_CODE_READ_TO_ME = "K2";
    public static final String FORMAT_CODE_READ_AND_PLAY = "K3";
    public static final String FORMAT_CODE_GOOGLE = "EY";

    /** the application type as defined by the BN product service */
    public static final String APP_TYPE_OTHER = "N1";

    /** the application type as defined by the BN product service */
    public static final String APP_TYPE_BOOK = "N2";

    /** the application type as defined by the BN product service */
    public static final String APP_TYPE_MAGAZINE = "N3";

    /** the application type as defined by the BN product service */
    public static final String APP_TYPE_NEWSPAPER = "N4";

    /** the Bundled Code as defined by the BN product service */
    public static final String APP_TYPE_BUNDLED = "B0";

    /** the file path for bundled content */
    public static final String PATH_BUNDLED_BOOKS = "/system/media/books";

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_EBOOK = 1;
    public static final int TYPE_EMAGAZINE = 2;
    public static final int TYPE_ENEWSPAPER = 3;
    public static final int TYPE_APP = 4;

    public static final String MEDIA_TYPE_EPUB = "epub";
    public static final String MEDIA_TYPE_EPIB = "epib";
    public static final String MEDIA_TYPE_DRP = "drp";
    public static final String MEDIA_TYPE_VPUB = "vpub";
    public static final String MEDIA_TYPE_ISSUE = "issue";
    public static final String MEDIA_TYPE_HRC = "hrc";
    public static final String MEDIA_TYPE_LRC = "lrc";
    public static final String MEDIA_TYPE_HFF = "hff";

    public static final int STACK_TYPE_NONE = 0;
    public static final int STACK_TYPE_NORMAL = 1;
    public static final int STACK_TYPE_SHELF = 2;

    /**
     * A single manager is fetched when the class loads and shared by every Product. All download,
     * install and realtime path state is read through it.
     */
    private static final PurchaseDownloadInstallManager sPdiManager =
        PurchaseDownloadInstallManager.getInstance();

    public Product() {
        // Product instances start out "open" and active.
        mIsClosed = false;
    }

    /**
     * Return the author # for the #Product.
     *
     * @return the author # for this #Product, or an empty string if none
     * is available.
     */
    public String getAuthor() {
        // Each getter throws UnsupportedOperationException unless a subclass overrides it. The
        // final helpers below call many of these getters, so a subclass must override every getter
        // those helpers rely on.
        throw getUnsupportedException();
    }

    /**
     * Return the title # for the #Product.
     *
     * @return the title # for this Product, or an empty string if none is available.
     */
    public String getTitle() {
        throw getUnsupportedException();
    }

    /**
     * Return the publisher # for the #Product.
     *
     * @return the publisher # for this #Product, or an empty string if none is available.
     */
    public String getPublisher() {
        throw getUnsupportedException();
    }

    /**
     * Return the EAN for the #Product. This may be a sample EAN if
     * the product is not in the user's locker. Prefer using
     * {@link #getProductEan()}, {@link #getSampleEan()},
     * {@link #getSubscriptionEan()}, or {@link #getIssueEan()}
     * instead of this method
     *
     * @return the EAN for this #Product, or an empty string if none is available.
     */
    public String getEan() {
        throw getUnsupportedException();
    }

    /**
     * Return the #Product's EAN, never the sample's EAN
     *
     * @return the #Product's EAN, never the sample's EAN
     */
    public String getProductEan() {
        throw getUnsupportedException();
    }

    /**
     * Return the #Product's sample EAN, or an empty string if
     * none is available.
     *
     * @return the #Product's sample EAN, or an empty string if
     * none is available.
     */
    public String getSampleEan() {
        throw getUnsupportedException();
    }

    /**
     * Return the #Product's issue EAN,
     * or an empty string if not an issue
     *
     * @return the #Product's issue EAN,
     * or an empty string if not an issue
     */
    public String getIssueEan() {
        throw getUnsupportedException();
    }

    /**
     * Return the #Product's subscription's EAN
     *
     * @return the #Product's subscription's EAN
     */
    public String getSubscriptionEan() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's NOOK ID.<br>
     * The ID may not be available for all #Proudcts.
     *
     * @return the NOOK ID if available, or an empty string if
     * none is available for this #Product.
     */
    public String getId() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's type ID.<br>
     *
     * @return the type ID.
     */
    public int getProductType() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's format code. See {@link #FORMAT_CODE_ENHANCED},
     * {@link #FORMAT_CODE_READ_AND_PLAY}, {@link #FORMAT_CODE_READ_TO_ME},
     * or {@link #FORMAT_CODE_GOOGLE}.
     * <p>
     * The format code may not be available for all #Proudcts.
     *
     * @return the format code if available, or an empty string if
     * none is available for this #Product.
     */
    public String getFormatCode() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's short synopsis.<br>
     * The short synopsis may not be available for all #Proudcts.
     *
     * @return the short synopsis if available, or an empty string if
     * none is available for this #Product.
     */
    public String getShortSynopsis() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's long synopsis, or an empty string if
     * none is available.
     * <p>
     * The long synopsis may not be available for all #Proudcts.
     *
     * @return the long synopsis if available, or the short synopsis if
     * only that is available, or an empty string if none is available
     * for this #Product.
     */
    public String getLongSynopsis() {
        throw getUnsupportedException();
    }

    /**
     * Returns this #Product's publication date, or 0 if
     * none is available.
     *
     * @return this #Product's publication date, or 0 if none is available.
     */
    public long getPublicationDate(){
        throw getUnsupportedException();
    }

    /**
     * The #Product's last accessed date.<br>
     * This property is only available for Digital Item #Proudcts.
     * For Physical Item #Proudcts, this will return 0.
     *
     * @return the last accessed time in seconds
     */
    public long getDateLastAccessed() {
        throw getUnsupportedException();
    }

    /**
     * Return the number of user reviews for the #Product.<br>
     * The rating belonging to the #Product can be
     * fetched with {@link #getRating()}.
     *
     * @return the number of user reviews for the #Product
     */
    public int getRatingCount() {
        throw getUnsupportedException();
    }

    /**
     * Return the average user rating for the #Product, normalized to
     * be between 0.0 to 5.0.<br>
     * The number of reviews the rating is based on can be fetched with
     * {@link #getRatingCount()}.
     *
     * @return the average user rating for the #Product
     */
    public float getRating() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's thumbnail image file path.<br>
     * The image path may not be available for all #Proudcts.
     *
     * @return the thumbnail image path if available, or an empty string if
     * none is available for this #Product.
     */
    public String getThumbImageUri() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's cover image file path.<br>
     * The cover image may not be available for all #Proudcts.
     *
     * @return the cover image path if available, or an empty string if
     * none is available for this #Product.
     */
    public String getCoverImageUri() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's local file path.<br>
     * This value will only be present in a #LockerProduct
     *
     * @return the local file URL if available, or an empty string if
     * none is available for this #Product.
     */
    public String getLocalFilePath() {
        throw getUnsupportedException();
    }

    /**
     * Returns the reason the #Product cannot be downloaded, if any exists.
     *
     * @return the reason the #Product cannot be downloaded, such as
     * disabled from the Content Service.<br>
     * This value will be one of the {@link SyncGPB.RestrictionCause} values.
     */
    public int getDownloadRestrictionCause() {
        throw getUnsupportedException();
    }

    /**
     * The #Product's file size.<br>
     *
     * @return the file size or 0 if none available for this #Product.
     */
    public int getFileSize() {
        throw getUnsupportedException();
    }

    /**
     * Returns the #Product's preferred launcher type.
     *
     * @return the preferred launcher type, or an empty string if
     * none is available
     */
    public String getLauncherType() {
        throw getUnsupportedException();
    }

    /**
     * Returns the delivery id of this #Product.
     *
     * @return the delivery id, or -1 if there is none.
     */
    public long getLockerDeliveryId() {
        throw getUnsupportedException();
    }

    /**
     * Returns the category of this #Product, or an empty
     * string if no category exists. To obtain a user-viewable
     * category, see {@link #getUserReadableCategory()}
     *
     * @return the category of this #Product, or an empty
     * string if no category exists.
     */
    public String getCategory() {
        throw getUnsupportedException();
    }

    /**
     * Returns the product Sub Type #Product, or an empty
     * string if no such category exists.
     *
     * @return the category of this #Product, or an empty
     * string if no category exists.
     */
    public String getProductSubTypeCode() {
        throw getUnsupportedException();
    }

    /**
     * The application's package name. May return an empty
     * string if not defined.
     *
     * @return The application's package name
     */
    public String getAppPackageName() {
        throw getUnsupportedException();
    }

    /**
     * The application's class name. May return an empty
     * string if not defined.
     *
     * @return The application's class name
     */
    public String getAppClassName() {
        throw getUnsupportedException();
    }

    /**
     * The application version code.
     *
     * @return The application's version code
     */
    public int getAppVersionCode() {
        throw getUnsupportedException();
    }

    /**
     * Returns a string of information about the application, including
     * the version code.
     *
     * @return a string of information about the application, including
     * the version code.
     */
    public String getAppVersionString() {
        throw getUnsupportedException();
    }

    /**
     * Affords retrieving the version code of app installed on device
     *
     * @return The app's installed version code.
     */
    public int getAppInstalledVersionCode() {
        throw getUnsupportedException();
    }

    /**
     * Retrieving the version string of app installed on device
     *
     * @return The app's installed version string.
     */
    public String getAppInstalledVersionString() {
        throw getUnsupportedException();
    }

    /**
     * The application's Age Range.
     *
     * @return The application's Age Range
     */
    public String getAgeRange() {
        throw getUnsupportedException();
    }

    /**
     * The application's version Date.
     *
     * @return The application's date version.
     */
    public String getAppVersionDate() {
        throw getUnsupportedException();
    }

    /**
     * The support telephone number for the app.
     *
     * @return The support telephone number.
     */
    public String getAppSupportPhone() {
        throw getUnsupportedException();
    }

    /**
     * The support email address for the app.
     *
     * @return The support email address.
     */
    public String getAppSupportEmail() {
        throw getUnsupportedException();
    }

    /**
     * The support web address for the app.
     *
     * @return The support web address.
     */
    public String getAppSupportUrl() {
        throw getUnsupportedException();
    }

    /**
     * The application's supported device version, with an
     * optional reason for the restriction
     *
     * @return a string representing the supported device version list.
     */
    @SuppressWarnings("javadoc")
    public String getAppSupportedDeviceVersion() {
        throw getUnsupportedException();
    }

    /**
     * True if the application uses the network to some extent, false if
     * the application never needs internet connectivity.
     *
     * @return True if the application uses the network, false otherwise
     */
    public boolean isConnectivityRequiredForApp() {
        throw getUnsupportedException();
    }

    /**
     * A list of all the supported image dimensions supported as a value
     * pair of strings for width x height, and image URLs associated with
     * each dimension.
     *
     * @return A list of strings detailing the app screenshot dimensions
     * and URLs of images with that dimension.
     */
    public List<Pair<String, String>> getAppScreenshotUrls() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is in the User's locker. If the
     * #Product is a promo, or a bundled title, then it will not be in the
     * User's locker.
     *
     * @return true if the #Product is in the User's locker, and
     * false otherwise.
     */
    public boolean isInLocker() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this is a new, undownloaded #Product
     *
     * @return true if this is a new, undownloaded #Product
     */
    public boolean isNew() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is a sample of a larger #Product
     *
     * @return true if this #Product is a sample of a larger #Product
     */
    public boolean isSample() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is a preorder.
     *
     * @return true if this #Product is a preorder
     */
    public boolean isPreorder() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is downloadable.
     *
     * @return true if this #Product is downloadable
     */
    public boolean isDownloadable() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is archived
     *
     * @return true if this #Product is archived
     */
    public boolean isArchived() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is content supported
     *
     * @return true if this #Product is content supported
     */
    public boolean isContentSupported() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is sideloaded
     *
     * @return true if this #Product is sideloaded
     */
    public boolean isSideloaded() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is able to be lent to
     * another party.
     *
     * @return True if this lendable, false if not.
     */
    public boolean isLendable() {
        throw getUnsupportedException();
    }

    /**
     * The lending state of this #Product, which affords
     * determining if the #Product can be lent, in the process
     * of being lent, or has been lent
     *
     * @return  NONE, PENDINGBORROW, BORROWED, PENDINGLEND,
     * LENT, RETURNED, EXPIRED, LENDERHOLD, PENDINGVIEWED,
     * or NULLIFIED
     */
    public int getLendingState() {
        throw getUnsupportedException();
    }

    /**
     * Lending start date, or -1 if none
     *
     * @return lending starting date, or -1 if none
     */
    public long getLendStarts() {
        throw getUnsupportedException();
    }

    /**
     * Lending end date, or -1 if none
     *
     * @return Lending ending date, or -1 if none
     */
    public long getLendEnds() {
        throw getUnsupportedException();
    }

    /**
     * Lend offer expiration, or -1 if none
     *
     * @return lend offer date, or -1 if none
     */
    public long getLendOfferExpires() {
        throw getUnsupportedException();
    }

    /**
     * The lendee, or an empty string if none
     *
     * @return the lendee, or an empty string if none
     */
    public String getLendee() {
        throw getUnsupportedException();
    }

    /**
     * The lender, or an empty string if none
     *
     * @return the lender, or an empty string if none
     */
    public String getLender() {
        throw getUnsupportedException();
    }

    /**
     * Raw implementation for {@link #getLendPartyType()}
     *
     * @return Raw implementation for {@link #getLendPartyType()}
     */
    public int getLendPartyTypeRaw() {
        throw getUnsupportedException();
    }

    /**
     * The message to be sent along with the lending offer, or an empty string
     *
     * @return The message to be sent along with the lending offer, or an
     * empty string
     */
    public String getLendMessage() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if this #Product is a a subscription
     *
     * @return True if this #Product is a a subscription
     */
    public boolean isSubscription() {
        throw getUnsupportedException();
    }

    /**
     * Returns true if the user is subscribed to this #Product.
     *
     * @return True if the user is subscribed to this #Product
     */
    public boolean isSubscribed() {
        throw getUnsupportedException();
    }

    /**
     * Returns the subscription title or an empty string if none exists.
     * <p>
     * Use {@link #getSubscriptionTitle()} instead.
     *
     * @return Returns the subscription title or an empty string
     */
    public String getSubscriptionTitleRaw() {
        throw getUnsupportedException();
    }

    /**
     * Returns the periodical issue price of the #Product or
     * the one that the #Product subscribes to.
     *
     * @return Returns the periodical issue price
     */
    public float getIssuePrice() {
        throw getUnsupportedException();
    }

    /**
     * Returns the subscription price of the #Product
     *
     * @return Returns the subscription price or 0 if
     * none exists.
     */
    public float getSubscriptionPrice() {
        throw getUnsupportedException();
    }

    /**
     * Returns the date of the current issue, or
     * an empty string if no such #Product exists.
     *
     * @return Returns the date of the current issue.
     */
    public String getDateOfCurrentIssue() {
        throw getUnsupportedException();
    }

    /**
     * Returns the current issue delivery frequency of the #Product
     *
     * @return Returns the delivery frequency.
     */
    public int getDeliveryFrequency() {
        throw getUnsupportedException();
    }

    /**
     * Returns the puchase status of the #Product.
     *
     * @return Returns the purchase status.
     */
    public int getPurchaseStatus() {
        throw getUnsupportedException();
    }

    /**
     * Returns the price of the #Product.
     *
     * @return Returns the price.
     */
    public float getPrice() {
        throw getUnsupportedException();
    }

    /**
     * Return the sold-by information for the #Product, or an empty
     * string if none exists.
     *
     * @return sold-by information or an empty
     * string if none exists.
     */
    public String getSoldBy() {
        throw getUnsupportedException();
    }

    /**
     * Get the browsable time in minutes.<br>
     * @return the time in minutes
     */
    public int getBrowsableMinutes() {
        throw getUnsupportedException();
    }

    /**
     * Get the sales rank
     *
     * @return the rank
     */
    public long getSalesRank() {
        throw getUnsupportedException();
    }

    /**
     * Returns the ID in the library for the #Products.
     *
     * @return the ID in the library for the #Product.
     */
    public String getLibraryItemId() {
        throw getUnsupportedException();
    }

    /**
     * Returns the number of items stacked in this stack.
     *
     * @return the number of items stacked in this stack
     */
    public int getStackCount() {
        throw getUnsupportedException();
    }

    /**
     * Returns the Url of the image associated to display items
     * stacked in this stack
     *
     * @return the Url of the image
     */
    public String getStackSubImageUrl() {
        throw getUnsupportedException();
    }

    /**
     * Returns the list of titles included in the stack
     *
     * @return a list of titles
     */
    public String getGroupTitleList() {
        throw getUnsupportedException();
    }

    /**
     * Returns the shelf name if the product is a shelf.
     *
     * @return shelf name of the shelf
     */
    public String getShelfName() {
        throw getUnsupportedException();
    }

    /**
     * Returns the stack type for given #Product.
     *
     * @return the stack type, or 0 if not a stack
     */
    public int getStackType() {
        throw getUnsupportedException();
    }

    /**
     * Returns the formatted price string for the price, using the
     * given NumberFormat
     *
     * @param numberFormat the number format to be used
     * @param price the price to format
     * @return the formatted price string, or "Free" if the price is not positive
     */
    public static String getPriceString(NumberFormat numberFormat, float price) {
        // Any price not above zero prints as "Free", including a negative price or NaN. By
        // contrast, isFree() is true only for exactly 0.
        return price > 0f ? numberFormat.format(price) : "Free";
    }

    /**
     * Returns the formatted price string for the price, using the
     * currency number format interface of the current locale.
     *
     * @param price the price to format
     * @return the formatted price string
     */
    public static String getPriceString(float price) {
        // The default locale's currency format is fetched on each call, so the symbol and
        // separators follow the device locale.
        return getPriceString(NumberFormat.getCurrencyInstance(), price);
    }

    /**
     * Returns true if this Product is a Stack, or a shelf, else
     * false.
     *
     * @return true if this Product is a Stack, else false
     */
    public final boolean isStack() {
        // A shelf is not STACK_TYPE_NONE, so a shelf is also a stack.
        return getStackType() != STACK_TYPE_NONE;
    }

    /**
     * Return true if this Product is a shelf, else false
     *
     * @return true if this Product is a shelf, else false
     */
    public final boolean isShelfStack() {
        return getStackType() == STACK_TYPE_SHELF;
    }

    /**
     * Returns true if this #Product is free (price is 0).
     *
     * @return true if this #Product is free
     */
    public final boolean isFree() {
        // This is an exact comparison: only a price of exactly zero is free, and a negative price
        // is not.
        return getPrice() == 0.0;
    }

    /**
     * Returns the subscription title.
     * <p>
     * If {@link #getSubscriptionTitleRaw()} returns an empty value, the
     * regular title is used, with anything from the first " - " on
     * stripped out.
     *
     * @return Returns the subscription title. The title will NEVER
     * have any leading or trailing spaces.
     */
    public final String getSubscriptionTitle() {
        // A null or empty raw title falls back to getTitle(). That title must then be non-null,
        // because indexOf is called on it.
        String result = getSubscriptionTitleRaw();
        if (TextUtils.isEmpty(result)) {
            // Try to determine the subscription name
            result = getTitle();
            // the subscription name is, in the format:
            //     "Subscription Name - Subtitle"
            // where name and subtitle is not known
            int index = result.indexOf(" - ");
            // Text from the first " - " onward is dropped. For example, "Daily News - Monday -
            // Extra" becomes "Daily News". Because the test is index > 0, a title that starts with
            // " - " is kept whole.
            if (index > 0) {
                // We determined that it is a potential subscription
                result = result.substring(0, index);
            }
        }
        // trim() applies to both the raw and the derived title, so the result never has leading or
        // trailing spaces.
        return result.trim();
    }

    /**
     * Returns true if this #Product an application, and not a book,
     * magazine, or newspaper.
     *
     * @return true if this #Product is an application
     */
    public final boolean isApp() {
        return getProductType() == TYPE_APP;
    }

    /**
     * Returns whether or not this #Product is a valid application
     * which has been installed on this device.
     *
     * @param packageName the package name of the installed app
     * @param localFilePath the file location of the app installation
     * on disk
     *
     * @return true if this #Product is an app and is installed on this
     * device
     */
    private boolean isInstalledApp(String packageName, String localFilePath) {
        // Return false if the product is not an application
        if (!isApp()) {
            return false;
        }
        // If the app is a bundled title, return true since it is bundled
        // with the device, and can assumably be run.
        if (isBundledApp()) {
            return true;
        }
        // Otherwise, if the package is defined, and the local file path
        // path exists on disk, then return true.
        return !TextUtils.isEmpty(packageName) &&
                FileUtils.doesFileExist(localFilePath);
    }

    /**
     * Return the proper EAN that should be used for purchasing this
     * #Product. A normal #Product returns its
     * own EAN, but if {@link #isSample()} returns true, then call
     * {@link #getProductEan()}, and if {@link #isIssue()} returns true,
     * then call {@link #getSubscriptionEan()}.
     *
     * @return the purchasable EAN
     */
    public final String getPurchaseableEan() {
        String ean;
        // If it is a sample, get the full product's Ean
        if (isSample()) {
            ean = getProductEan();
        } else if (isIssue()) {
            // EAN is always the subscription
            ean = getSubscriptionEan();
        } else {
            ean = getEan();
        }
        return ean;
    }

    /**
     * Returns either LEND_PARTY_LENDER, LEND_PARTY_LENDEE, or
     * LEND_PARTY_UNKNOWN.
     *
     * @return LEND_PARTY_LENDER, LEND_PARTY_LENDEE,
     * or LEND_PARTY_UNKNOWN
     * @see #isLendable()
     */
    public final int getLendPartyType() {

        int partyType = getLendPartyTypeRaw();

        // if the partyType is not handled, or unknown,
        // then use the lending state to build the lending party logic
        if (partyType == LEND_PARTY_UNKNOWN) {
            // The protobuf valueOf(int) returns null for a number the enum does not define. In
            // that case the party stays LEND_PARTY_UNKNOWN.
            SyncGPB.LendStatus status =
                SyncGPB.LendStatus.valueOf(getLendingState());
            if (status != null) {
                switch (status) {
                    case BORROWED:
                    case PENDINGBORROW:
                    case PENDINGVIEWED:
                    case RETURNED:
                        partyType = LEND_PARTY_LENDEE;
                        break;
                    case PENDINGLEND:
                    case LENDERHOLD:
                    case LENT:
                        partyType = LEND_PARTY_LENDER;
                        break;
                    // After a nullified or expired lend, a copy that is still downloadable is
                    // taken to belong to the lender. Otherwise the party cannot be told from the
                    // state alone.
                    case NULLIFIED:
                    case EXPIRED:
                        partyType = isDownloadable() ? LEND_PARTY_LENDER : LEND_PARTY_UNKNOWN;
                        break;
                    default:
                        partyType = LEND_PARTY_UNKNOWN;
                        break;
                }
            }
        }
        return partyType;
    }

    /**
     * Returns true if the #Product is an
     * individual magazine or newspaper, and
     * not a subscription.
     * <p>
     * This method is preferred over
     * {@link #isMagazine()} and
     * {@link #isNewspaper()}
     *
     * @return true if the #Product is an
     * individual magazine or newspaper.
     */
    public final boolean isIssue() {
        // Only a periodical can be an issue. Books and apps are never issues, whatever
        // isSubscription() returns.
        return isPeriodical() && !isSubscription();
    }

    /**
     * Returns true if the #Product is of Magazine
     * or Newspaper productType
     *
     * @return true if the #Product is of Magazine
     * or Newspaper productType
     */
    public final boolean isPeriodical() {
        int type = getProductType();
        return type == TYPE_ENEWSPAPER || type == TYPE_EMAGAZINE;
    }

    /**
     * Returns true if the #Product can be archived,
     * or false otherwise. If the #Product is lent, or the user
     * is the lendee, then the value is false. Else, if the item
     * is in the locker and not a bundled app, then the value is true.
     *
     * @return true if the item can be archived
     */
    public final boolean isArchivable() {

        // If the user is the lendee, then the #Product cannot be archived.
        if (getLendPartyType() == LEND_PARTY_LENDEE) {
            return false;
        }
        // If the lending state is for recalling an item
        // then it cannot be archived
        int lendState = getLendingState();
        if (lendState == LENDING_STATE_PENDINGLEND ||
                lendState == LENDING_STATE_LENDERHOLD ||
                lendState == LENDING_STATE_LENT) {
            return false;
        }

        // This is reached only after both lending tests. A lent or borrowed item is never
        // archivable, even when it is in the locker, and bundled apps are never archivable.
        return isInLocker() && !isBundledApp();
    }

    /**
     * Returns true if the item is lendable and its lending state
     * is NONE or NULLIFIED.
     *
     * @return true if the item is available for lending
     */
    public final boolean isAvailableForLending() {

        if (!isLendable()) {
            return false;
        }
        int state = getLendingState();
        // A nullified lend makes the item lendable again, the same as an item that was never lent.
        return state == LENDING_STATE_NONE || state == LENDING_STATE_NULLIFIED;
    }

    /**
     * Returns true if the lending state is PENDINGBORROW
     * or PENDINGVIEWED.
     *
     * @return true if the item is awaiting confirmation
     */
    public final boolean isAwaitingConfirmationForBorrowing() {
        int state = getLendingState();
        // Both pending states count, so this is true both before and after the borrower has viewed
        // the offer.
        return state == LENDING_STATE_PENDINGBORROW ||
                state == LENDING_STATE_PENDINGVIEWED;
    }

    /**
     * Returns true if the #Product is an offer to borrow the #Product,
     * that is, its lending state is LendStatus.PENDINGBORROW.
     *
     * @return true if it is an uninitiated offer to borrow an item
     */
    public final boolean isLendingOffer() {
        int state = getLendingState();
        return state == LENDING_STATE_PENDINGBORROW;
    }

    /**
     * Returns true if the #Product is lent, that is, its
     * lending state is either LendStatus.LENT or LendStatus.PENDINGLEND.
     *
     * @return true if the #Product is lent
     */
    public final boolean isLent() {
        int state = getLendingState();
        return state == LENDING_STATE_LENT || state == LENDING_STATE_PENDINGLEND;
    }

    /**
     * Returns true if the #Product is borrowed, that is, its
     * lending state is BORROWED.
     *
     * @return true if the lending state is BORROWED
     */
    public final boolean isBorrowed() {
        int state = getLendingState();
        // The enum number used here has the same value as LENDING_STATE_BORROWED.
        return state == SyncGPB.LendStatus.BORROWED.getNumber();
    }

    /**
     * Returns true the if the item is returned
     *
     * @return true the if the item is returned
     */
    public final boolean isReturned() {
        int state = getLendingState();

        if (state == LENDING_STATE_RETURNED) {
            return true;
        } else if (state == LENDING_STATE_EXPIRED) {
            // If the user is the lendee, then there is no
            // need to check any more cases.
            int partyType = getLendPartyType();
            if (partyType == LEND_PARTY_LENDEE) {
                return true;
            }
            // Check for the case that the item is no longer in the user's
            // locker. If the LendParty is unknown, then this is the case.
            // Additionally, if the Product is
            // !isArchived() or restricted with cause 4
            else if (partyType == LEND_PARTY_UNKNOWN &&
                    !isDownloadable() && (!isArchived() ||
                    getDownloadRestrictionCause() == 4) ) {
                return true;
            }

        } else if (isBorrowedPastExpiration()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this #Product is an app whose installed version
     * differs from the available version and is not a bundled app.
     *
     * @return true if an update is available for the installed app
     */
    public final boolean isAppUpdateAvailable() {
        int installedVersionCode = getAppInstalledVersionCode();
        // Any difference between the available and installed version codes counts, including an
        // installed code higher than the available one. An installed code of 0 or less yields
        // false, as do bundled apps.
        return getProductType() == TYPE_APP && getAppVersionCode() != installedVersionCode
                && installedVersionCode > 0 && !APP_TYPE_BUNDLED.equals(getProductSubTypeCode());
    }

    /**
     * Returns whether the user is allowed to download the product. This
     * takes into account certain states and conditions that would prevent
     * actually downloading the product, such as a lending state, an
     * existing local file, or a pending download or install.
     *
     * @return true if the user is allowed to download the file
     */
    public final boolean isUserDownloadable() {

        // This is computed before the locker check, so the manager may be asked for the state and
        // path of a null id when the item is outside the locker. The isInLocker() clause below
        // still rejects such an item.
        String id = getLockerEan();
        int state = sPdiManager.getState(id);
        String filePath = getRealtimeLocalFilePath(id);

        // Restriction causes 0 and 3 do not prevent the download
        final int restrictionCause = getDownloadRestrictionCause();
        boolean ignorableRestriction = restrictionCause == 0
                || restrictionCause == 3;

        // Every clause must hold. Restriction causes 0 and 3 let a non-downloadable item through.
        // The download is blocked by a file already on disk, or by manager state 50 (downloading),
        // 40 (download requested), 80 (installing) or 10. The returned check comes last.
        return isInLocker() && !isArchived()
                && (isDownloadable() || ignorableRestriction)
                && !FileUtils.doesFileExist(filePath)
                && state != 50
                && state != 40
                && state != 80
                && state != 10
                && !isBundledApp() // bundled apps are not downloaded
                && !isReturned(); // a returned title cannot be downloaded
    }

    /**
     * Returns the local file path form the cached PdiManager, if one is
     * available, else returns the stored value
     *
     * @param userLibraryId the userLibraryId of the #Product
     *
     * @return the local file path
     */
    private String getRealtimeLocalFilePath(String userLibraryId) {
        // The manager's cached value wins whenever it is non-null, even if it is empty. The stored
        // value is used only when the manager returns null.
        String filePath = sPdiManager.getLocalFilePath(userLibraryId);
        if (filePath == null) {
            filePath = getLocalFilePath();
        }
        return filePath;
    }

    /**
     * Returns the local package name from the cached PdiManager, if one is
     * available, else returns the stored value
     *
     * @param userLibraryId the userLibraryId of the #Product
     *
     * @return the package name
     */
    private String getRealtimeAppPackageName(String userLibraryId) {
        // This follows the same rule as getRealtimeLocalFilePath: any non-null cached package name
        // takes precedence over the stored one.
        String packageName = sPdiManager.getAppPackageName(userLibraryId);
        if (packageName == null) {
            packageName = getAppPackageName();
        }
        return packageName;
    }

    /**
     * Returns whether or not this #Product can be purchased
     *
     * @return true if the item can be purchased, false if not
     */
    public final boolean isPurchasable() {

        // Being in the locker does not block purchase on its own. Samples, items the user only
        // borrowed, and items whose purchase was declined stay purchasable. A sideloaded item
        // outside the locker is not purchasable.
        return ((!isInLocker() && !isSideloaded()) || isSample() ||
                getLendPartyType() == LEND_PARTY_LENDEE ||
                getPurchaseStatus() == PURCHASE_STATUS_DECLINED );
    }

    /**
     * Returns the underlying #Product's EAN based on whether
     * or not the #Product is in the locker
     *
     * @return the underlying #Product's EAN, or null if not in the locker
     */
    private String getLockerEan() {
        String id;
        // Returns the relevant lockerEan
        // for a sample, return the sample EAN
        if (!isInLocker()) {
            // Null means there is no locker entry. Callers pass this id straight to the download
            // manager without checking it.
            id = null;
        } else if (this instanceof PurchasableProduct) {
            if (isSample()) {
                id = getSampleEan();
            } else {
                id = getEan();
            }
        } else {
            id = getEan();
        }
        return id;
    }

    /**
     * Returns true if the item is present on the device (or an installed
     * app), and is sideloaded, or is in the locker, downloadable and not
     * borrowed past its expiration
     *
     * @return true if the item is openable
     */
    public final boolean isUserOpenable() {

        final String relevantEan = getLockerEan();
        // Use the result for the local file to determine if the
        // #Product is openable (is downloaded or not).
        final String filePath = getRealtimeLocalFilePath(relevantEan);
        // Because && binds tighter than ||, a non-app is openable only if its file exists on disk.
        // An app is judged only by isInstalledApp, and its file is never checked on its own here.
        // Both checks use the manager's realtime values before the stored ones.
        if (!isApp() && FileUtils.doesFileExist(filePath) ||
                isInstalledApp(getRealtimeAppPackageName(relevantEan), filePath)) {
            // Sideloaded items have no locker entry, so being present on the device is enough for
            // them to open.
            if (isSideloaded()) {
                return true;
            }
            // Restriction cause 3 keeps a downloaded item openable even when isDownloadable() is
            // false. A borrowed item whose lend end has passed stops opening even though its file
            // is still on disk.
            return isInLocker() && (isDownloadable()
                    || getDownloadRestrictionCause() == 3)
                    && !isBorrowedPastExpiration();
        }
        return false;
    }

    /**
     * Returns true if the #Product is borrowed and
     * has passed its expiration date
     *
     * @return true if the #Product is borrowed and
     * has passed its expiration date
     */
    public final boolean isBorrowedPastExpiration() {
        boolean result = false;
        if (isBorrowed()) {
            // Both values are epoch milliseconds. The lend is over as soon as the difference drops
            // below zero, with no grace period, unlike Products.isDownloadable, which allows one
            // day.
            long remainingTime = getLendEnds() - System.currentTimeMillis();
            result = remainingTime < 0;
        }
        return result;
    }

    /**
     * Returns true if the user is able to delete the item manually.
     *
     * @return true if the user is able to delete the item manually.
     */
    public final boolean isUserDeletable() {

        // Bundled books cannot be deleted. Additionally, if the
        // Product is not in the locker, and not side-loaded,
        // then return false
        return !isBundledBook() && !isBundledApp() &&
                (isInLocker() || isSideloaded());
    }

    /**
     * Returns a string representing the human-readable title for the
     * given category, or null if no category exists.
     *
     * @return the category, or null if no category exists.
     */
    public final String getUserReadableCategory() {

        String category = getCategory();
        // A null category yields null rather than an empty string.
        if (category == null) {
            // fail-safe
            return null;
        }

        // Get the index for the title delimiter " - NOOKapps"
        // and return the appropriate portion of the category which
        // comes before the delimiter
        int index = category.lastIndexOf(" - NOOKapps");
        // lastIndexOf means only the final " - NOOKapps" and the text after it are cut. For
        // example, "Games - Puzzles - NOOKapps" becomes "Games - Puzzles". An index of 0 leaves
        // the category whole.
        if (index > 0) {
            category = category.substring(0, index);
        }
        return category;
    }

    /**
     * If the book is bundled, i.e. It has a local path that starts with
     * /system/media/books
     *
     * @return true if the book is bundled
     */
    public final boolean isBundledBook() {
        String path = getLocalFilePath();
        // A null path is not bundled. This is a plain prefix match, so "/system/media/booksX/a"
        // would also count as bundled.
        return (path != null && path.startsWith(PATH_BUNDLED_BOOKS));
    }

    /**
     * Returns whether the file is downloading
     *
     * @return  Returns whether the file is currently downloading
     */
    public final boolean isDownloading() {
        // PDI_DOWNLOADING is also one of the states that make isUserDownloadable() false. The id is
        // null for items outside the locker.
        return sPdiManager.getState(getLockerEan())
               == PurchaseDownloadInstallManager.PDI_DOWNLOADING;
    }

    /**
     * Returns true if user has requested a download
     * and it is queued.
     *
     * @return true if the user has requested a download
     */
    public final boolean isDownloadRequested() {
        return sPdiManager.getState(getLockerEan())
                == PurchaseDownloadInstallManager.PDI_DOWNLOAD_REQUESTED;
    }

    /**
     * Returns true if the user is currently installing this #Product
     *
     * @return True if the user is installing the #Product
     */
    public final boolean isInstalling() {
        return sPdiManager.getState(getLockerEan())
                == PurchaseDownloadInstallManager.PDI_APP_INSTALLING;
    }

    /**
     * Returns true if the product is a digital magazine
     *
     * @return true if the product is a digital magazine
     */
    public final boolean isMagazine() {
        return getProductType() == TYPE_EMAGAZINE;
    }

    /**
     * Return true if the product is a newspaper
     *
     * @return true if the product is a newspaper
     */
    public final boolean isNewspaper() {
        return getProductType() == TYPE_ENEWSPAPER;
    }

    /**
     * Returns true if the product is a Google Play book
     *
     * @return true if the product is a Google Play book
     */
    public final boolean isGoogleBook() {
        return FORMAT_CODE_GOOGLE.equals(getFormatCode());
    }

    /**
     * Returns true if the #Product is an application and its
     * product sub type code matches the bundled application type.
     *
     * @return tru if the #Product is a bundled application.
     */
    public final boolean isBundledApp(){
        // Verify that the type is properly tagged for the application
        // format, and verify that the #Product itself is an application.
        final boolean result = APP_TYPE_BUNDLED.equals(getProductSubTypeCode()) && isApp();
        return result;
    }

    /**
     * Return true if the #Product is a pending lending offer
     *
     * @return true if the #Product is a pending lending offer
     */
    public final boolean isPendingLendOffer(){
        // This also requires that hasLendOfferExpired() is false, and that method can only be true
        // when getLendEnds() is 0.
        return isAwaitingConfirmationForBorrowing() && !hasLendOfferExpired();
    }

    /**
     * Returns true if it is the last reminder
     *
     * @return true if it is the last reminder
     */
    public final boolean isLastReminder() {
        // The day count is taken from the milliseconds left until the offer expires. Only a count
        // of exactly 1 is the last reminder, so 0 or a negative count (already expired) is not.
        long offerExpires = getLendOfferExpires();
        long offerExpiresWithoutTimeStamp = offerExpires - System.currentTimeMillis();
        int remaining = DateUtils.getDayCount(offerExpiresWithoutTimeStamp);
        return remaining == 1;
    }

    /**
     * Returns the remaining offer time, in days
     *
     * @return the remaining offer time, in days
     */
    public final int getRemainingOfferDays() {
        long offerExpires = getLendOfferExpires();
        long offerExpiresWithoutTimeStamp = offerExpires - System.currentTimeMillis();

        return DateUtils.getDayCount(offerExpiresWithoutTimeStamp);
    }

    /**
     * Returns the remaining lending time, in days
     *
     * @return the remaining lending time, in days
     */
    public final int getRemainingLendDays() {
        long lendEnds = getLendEnds();
        long lendEndsWithoutTimeStamp = lendEnds - System.currentTimeMillis();
        return DateUtils.getDayCount(lendEndsWithoutTimeStamp);
    }

    /**
     * Return true if the lend offer is expired
     *
     * @return true if the lend offer is expired
     */
    public final boolean hasLendOfferExpired(){
        long offerExpires = getLendOfferExpires();
        long offerExpiresWithoutTimeStamp = offerExpires - System.currentTimeMillis();
        int expireDayCount = DateUtils.getDayCount(offerExpiresWithoutTimeStamp);
        // Both conditions must hold: the offer's day count must be zero or less, and no lend end
        // time may be set. An offer with a nonzero getLendEnds() never counts as expired here,
        // however old it is.
        return expireDayCount <= 0 && getLendEnds() == 0;
    }

    /**
     * Returns a RuntimeException thrown by methods which have
     * not been overridden.
     *
     * @return a RuntimeException thrown by methods which have
     * not been overriden.
     */
    private static RuntimeException getUnsupportedException(){
        // A new exception is created per call, so its stack trace shows which getter a subclass
        // left unimplemented.
        return new UnsupportedOperationException(
                "you must override this method to use it");
    }

    /**
     * Returns true if the #Product is still valid
     * for accessing product details.
     *
     * @return true if valid
     */
    public abstract boolean isValid();

    /**
     * Called from {@link #close()} after the #Product is marked closed.
     */
    protected abstract void onClose();

    public abstract void requery();

    public final void close() {
        // The flag is set before onClose() runs, so onClose() must not call anything guarded by
        // checkClosed(), which would throw IllegalStateException.
        mIsClosed = true;
        onClose();
    }

    /**
     * Throws if this #Product has been closed.
     */
    protected void checkClosed() {
        // mIsClosed is private and only close() sets it, so once a Product is closed it stays
        // closed. requery() cannot reopen it.
        if (mIsClosed) {
            throw new IllegalStateException("this Product has been closed");
        }
    }

    /**
     * These mirror the SyncGPB lending status numbers, so values from getLendingState() compare
     * directly against them.
     */
    public static final int LENDING_STATE_NONE = SyncGPB.LendStatus.NONE.getNumber();
    public static final int LENDING_STATE_PENDINGBORROW = SyncGPB.LendStatus.PENDINGBORROW.getNumber();
    public static final int LENDING_STATE_BORROWED = SyncGPB.LendStatus.BORROWED.getNumber();
    public static final int LENDING_STATE_PENDINGLEND = SyncGPB.LendStatus.PENDINGLEND.getNumber();
    public static final int LENDING_STATE_LENT = SyncGPB.LendStatus.LENT.getNumber();
    public static final int LENDING_STATE_RETURNED = SyncGPB.LendStatus.RETURNED.getNumber();
    public static final int LENDING_STATE_EXPIRED = SyncGPB.LendStatus.EXPIRED.getNumber();
    public static final int LENDING_STATE_LENDERHOLD = SyncGPB.LendStatus.LENDERHOLD.getNumber();
    public static final int LENDING_STATE_PENDINGVIEWED = SyncGPB.LendStatus.PENDINGVIEWED.getNumber();
    public static final int LENDING_STATE_NULLIFIED = SyncGPB.LendStatus.NULLIFIED.getNumber();
    public static final int LEND_PARTY_UNKNOWN = -1;
    public static final int LEND_PARTY_LENDEE = SyncGPB.LendPartyType.LENDER.getNumber();
    public static final int LEND_PARTY_LENDER = SyncGPB.LendPartyType.LENDEE.getNumber();

    public static final String LOCKER_STATUS_ACTIVE = SyncGPB.DisplaytStatus.ACTIVE.toString();
    public static final String LOCKER_STATUS_ARCHIVED = SyncGPB.DisplaytStatus.ARCHIVED.toString();
    public static final String LOCKER_STATUS_DELETED = SyncGPB.DisplaytStatus.DELETED.toString();

    public static final int PURCHASE_STATUS_ACTIVE = SyncGPB.PurchasetStatus.STATUS_ACTIVE.getNumber();
    public static final int PURCHASE_STATUS_DISABLED = SyncGPB.PurchasetStatus.STATUS_DISABLED.getNumber();
    public static final int PURCHASE_STATUS_DECLINED = SyncGPB.PurchasetStatus.STATUS_DECLINED.getNumber();

    private boolean mIsClosed;

}
