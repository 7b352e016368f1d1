/*
 * Looks up one library item or one shop product by EAN through Android content providers, and can
 * fetch a missing product's details from the cloud into the shop provider. Both query methods
 * return a cursor already on its first row, or null when the EAN is empty or nothing matches, so a
 * non-null cursor is the caller's to close. fetchDetailsFromCloud sends a ProductDetails request
 * and blocks on a one-count latch. The nested callback handler parses the reply, stores it with
 * ShopProviderHelper.storeProduct and then counts the latch down. Device.GOSSAMER chooses between
 * each base projection and its longer variant with app columns.
 */
package com.bn.nook.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bn.Device;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestStatus;
import com.bn.cloud.IBnCloudCallbackHandler;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.cloud.ServiceUnavailableException;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.v2.SyncGPB;
import com.bn.nook.constants.ShopItems;
import com.bn.provider.MediaStore;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class QueryHelper
{
    private static final String TAG = QueryHelper.class.getSimpleName();
    /**
     * Used twice in fetchDetailsFromCloud: as the timeout handed to the cloud request and as the
     * number of seconds the caller waits on the latch.
     */
    public static final long LATCH_TIMEOUT_IN_SECONDS = 20;
    
    /**
     * Library item columns used when Device.GOSSAMER is true; the WITH_APPS list below repeats
     * these and adds the app columns from "ages" to "productSubTypeCode".
     */
    private static final String[] MEDIA_PROVIDER_PROJECTION_DEFAULT =
    {
        "_id",
        "_data",
        "category",
        "_size",
        "product_type",
        "title",
        "authors",
        "publisher",
        "date_published",
        "date_modified",
        "date_last_accessed",
        "cover_image",
        "thumb_image",
        "short_synopsis",
        "ean",
        "lendable",
        "lending_state",
        "lend_ends",
        "lend_offer_expires",
        "isNew",
        "isSample",
        "isSubscription",
        "format_code",
        "locker_status",
        "productEAN",
        "launcher_type",
        "lend_starts",
        "purchase_status",
        "isDownloadable",
        "rating",
        "rating_count",
        "user_rating",
        "isComingSoon",
        "subscription_ean",
        "subscriptionTitle",
        "downloadRestrictionCause",
        "date_current_issue",
        "DeliveryFrequency",
        "lendee",
        "lenderPartyType",
        "locker_delivery_id",
    };
    
    private static final String[] MEDIA_PROVIDER_PROJECTION_DEFAULT_WITH_APPS =
    {
        "_id",
        "_data",
        "category",
        "_size",
        "product_type",
        "title",
        "authors",
        "publisher",
        "date_published",
        "date_modified",
        "date_last_accessed",
        "cover_image",
        "thumb_image",
        "short_synopsis",
        "ean",
        "lendable",
        "lending_state",
        "lend_ends",
        "lend_offer_expires",
        "isNew",
        "isSample",
        "isSubscription",
        "format_code",
        "locker_status",
        "productEAN",
        "launcher_type",
        "lend_starts",
        "purchase_status",
        "isDownloadable",
        "rating",
        "rating_count",
        "user_rating",
        "isComingSoon",
        "subscription_ean",
        "subscriptionTitle",
        "downloadRestrictionCause",
        "date_current_issue",
        "DeliveryFrequency",
        "lendee",
        "lenderPartyType",
        "locker_delivery_id",
        "ages",
        "version",
        "requiresConnectivity",
        "supportedDeviceVersion",
        "supportEmail",
        "supportPhone",
        "supportUrl",
        "packageName",
        "productSubTypeCode",
    };
    
    /**
     * Shop product columns used when Device.GOSSAMER is true; several of these names match the
     * keys that ShopProviderHelper.bundleProductData writes.
     */
    private static final String[] SHOP_PROVIDER_PROJECTION_DEFAULT = {
        "_id",
        "producttype",
        "title",
        "author",
        "publishdate",
        "avgrating",
        "ratings",
        "imgthumburl",
        "imgcoverurl",
        "shortsynopsis",
        "formatcode",
        "subscription_ean",
        "onlineprice",
        "iscoming",
        "sampleean",
        "browseable_minutes",
        "file_size",
        "long_synopsis",
        "soldby",
        "publishdate",
        "publisher",
        "deliveryfrequency",
        "deliveryfrequencystring",
        "issueean",
        "issueprice",
        "available",
        "subscription_price",
        "currentissuedate",
        "islendable",
        "salesrank",
        "is_compatible",
    };

    /**
     * Same columns as the base shop projection plus the extra_ and age_range columns, most of
     * which bundleProductData fills only for EXTRA products.
     */
    private static final String[] SHOP_PROVIDER_PROJECTION_DEFAULT_WITH_APPS = {
        "_id",
        "producttype",
        "title",
        "author",
        "publishdate",
        "avgrating",
        "ratings",
        "imgthumburl",
        "imgcoverurl",
        "shortsynopsis",
        "formatcode",
        "subscription_ean",
        "onlineprice",
        "iscoming",
        "sampleean",
        "browseable_minutes",
        "file_size",
        "long_synopsis",
        "soldby",
        "publishdate",
        "publisher",
        "deliveryfrequency",
        "deliveryfrequencystring",
        "issueean",
        "issueprice",
        "available",
        "subscription_price",
        "currentissuedate",
        "islendable",
        "salesrank",
        "is_compatible",
        "extra_screenshot_urls",
        "age_range",
        "extra_version_name",
        "extra_version_code",
        "extra_version_date",
        "extra_requires_connectivity",
        "extra_supported_versions",
        "extra_support_email",
        "extra_support_url",
        "extra_support_phone",
   };

    private QueryHelper()
    { }
    
    /**
     * The returned array is the static field itself, not a copy, so callers must not modify it or
     * every later query would see the change.
     */
    public static String[] getDefaultMediaProviderProjection()
    {
        return Device.GOSSAMER ? MEDIA_PROVIDER_PROJECTION_DEFAULT : MEDIA_PROVIDER_PROJECTION_DEFAULT_WITH_APPS;
    }
    
    /**
     * Returns at most one positioned cursor for an owned, active library item with the given EAN,
     * or null; the caller must close a non-null result.
     */
    public static Cursor queryMediaProviderForEan(Context context, final String ean)
    {
        Cursor aCursor = null;
        Log.d(TAG, "+queryMediaProviderForEan " + ean);
        // A null or empty EAN skips the query entirely and the method returns null.
        if (!TextUtils.isEmpty(ean))
        {
            StringBuilder aSelectionBuilder = new StringBuilder();
            aSelectionBuilder.append("ean").append("=? AND ");
            // Builds "ean=? AND purchase_status=N", where N is the ACTIVE_STATUS protobuf number,
            // so only actively purchased items match; the EAN itself goes in as a bound argument.
            aSelectionBuilder.append("purchase_status").append('=').append(SyncGPB.PurchaseStatus.ACTIVE_STATUS.getNumber());

            aCursor = context.getContentResolver().query(MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI,
                getDefaultMediaProviderProjection(),
                aSelectionBuilder.toString(),
                new String[] { ean },
                null);
            if (aCursor != null)
            {
                // moveToFirst leaves the cursor on the first row so callers can read columns
                // directly without moving it.
                if (aCursor.moveToFirst())
                {
                    Log.d(TAG, "queryMediaProviderForEan found");
                }
                else
                {
                    // An empty result is closed here and reported as null, so callers only have to
                    // check for null rather than for zero rows.
                    aCursor.close();
                    aCursor = null;
                }
            }
        }
        Log.d(TAG, "-queryMediaProviderForEan " + ean);
        return aCursor;
    }
    
    public static String[] getDefaultShopProviderProjection()
    {
        return Device.GOSSAMER ? SHOP_PROVIDER_PROJECTION_DEFAULT : SHOP_PROVIDER_PROJECTION_DEFAULT_WITH_APPS;
    }
    
    /**
     * Same contract as queryMediaProviderForEan, but against the shop products table, whose _id
     * column holds the EAN, as storeProduct writes it.
     */
    public static Cursor queryShopProviderForEan(Context context, final String ean)
    {
        Cursor aCursor = null;
        Log.d(TAG, "+queryShopProviderForEan " + ean);
        if (!TextUtils.isEmpty(ean))
        {
            StringBuilder aSelectionBuilder = new StringBuilder();
            aSelectionBuilder.append("_id").append("=?");
            aCursor = context.getContentResolver().query(ShopItems.Products.CONTENT_URI,
                getDefaultShopProviderProjection(), aSelectionBuilder.toString(), new String[] { ean }, null);
            if (aCursor != null)
            {
                if (aCursor.moveToFirst())
                {
                    Log.d(TAG, "queryShopProviderForEan found");
                }
                else
                {
                    aCursor.close();
                    aCursor = null;
                }
            }
        }
        Log.d(TAG, "-queryShopProviderForEan " + ean);
        return aCursor;
    }
    
    /**
     * Blocks the calling thread for up to LATCH_TIMEOUT_IN_SECONDS while the cloud fetches product
     * details; with a null handler nothing is sent and it returns at once.
     */
    public static void fetchDetailsFromCloud(final Context context, final String eanToQuery, final IBnCloudRequestHandler cloudRequestHandler)
    {
        Log.v(TAG, "Did NOT find record in ShopProvider, requesting cloud fetch + " + eanToQuery);
        if (cloudRequestHandler != null)
        {
            // One count, released only by ProductDetailCallbackHandler once it has finished
            // handling the reply.
            final CountDownLatch aLatch = new CountDownLatch(1);
            // The request carries only the EAN; the reply is parsed as ProductDetailsResponseV2 in
            // the handler.
            ProductInfo.ProductDetailsRequestV2 aProductRequest = ProductInfo.ProductDetailsRequestV2.newBuilder().setEan(eanToQuery).build();
            try
            {
                // Names the "ProductDetails" service at version "2", encodes the request as GPB
                // bytes, and sends it at HIGH priority.
                BnCloudRequest aProductDetailsRequest = new BnCloudRequest(BnCloudRequest.Protocol.GPB,
                    "ProductDetails",
                    "2",
                    aProductRequest.toByteArray(),
                    LATCH_TIMEOUT_IN_SECONDS,
                    BnCloudRequest.Priority.HIGH);
                cloudRequestHandler.execute(aProductDetailsRequest, new ProductDetailCallbackHandler(context, aLatch));
                // Returns either when the handler counts down or after the timeout, with nothing
                // returned to tell which; callers learn the outcome by querying the shop provider
                // again.
                aLatch.await(LATCH_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            }
            catch (ServiceUnavailableException aException)
            {
                // If execute throws, no callback will come, so the method skips the wait and
                // returns immediately.
                aException.printStackTrace();
            }
            catch (InterruptedException aException)
            { }
        }
    }
    
    /**
     * Callback that stores a successful ProductDetails reply in the shop provider and then
     * releases the thread waiting in fetchDetailsFromCloud.
     */
    private static class ProductDetailCallbackHandler implements IBnCloudCallbackHandler
    {  
        /**
         * Kept only to reach a ContentResolver when a reply arrives.
         */
        Context mContext;
        /**
         * The latch created by fetchDetailsFromCloud; it is counted down exactly once per handle
         * call.
         */
        CountDownLatch mCountDownLatch;
        
        private ProductDetailCallbackHandler(Context context, CountDownLatch countDownLatch)
        {
            mContext = context;
            mCountDownLatch = countDownLatch;
        }
        
        @Override
        public void handle(BnCloudRequestStatus status, byte[] data, byte[] error)
        {
            Log.i(TAG, "Received callback for request with ID= " + status.requestId());
            try
            {
                // A reply counts as good only when the status is OK and no error bytes came back;
                // anything else is logged with the error code and nothing is stored.
                if(status.isOk() && error == null)
                {
                    Log.w(TAG , "ProductDetailsCallbackHandler, request ID :" + status.requestId());
                    // parseFrom throws IOException on malformed bytes, which the catch below logs
                    // without storing anything.
                    ProductInfo.ProductDetailsResponseV2 aProductDetailsResponse = ProductInfo.ProductDetailsResponseV2.parseFrom(data);
                    ContentResolver aContentResolver = mContext.getContentResolver();
                    // Inserts the product under its EAN, after which queryShopProviderForEan can
                    // find it.
                    ShopProviderHelper.storeProduct(aContentResolver, aProductDetailsResponse.getProduct());
                }
                else
                {
                    Log.e(TAG , "Request execution failed, error code= " + status.errorCode());
                }
            }
            catch(IOException aException)
            {
                Log.e(TAG , " In Parsing :"+aException);
                aException.printStackTrace();
            }
            finally
            {
                // In finally so the waiting thread is released on success, on error status and on
                // parse failure alike, instead of sitting out the full timeout.
                mCountDownLatch.countDown();
            }
        }
    }
 }
