package com.bn.nook.cloud.iface;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.provider.MediaStore;
import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Most operations are abstract. The download URL checks and the product delete flow are done here.
 */
public abstract class CloudServiceHandler
{
	/**
	 * Protected so subclasses log under the same tag, "CloudServiceHandler", whatever their own
	 * class name.
	 */
	protected final static  String TAG = CloudServiceHandler.class.getSimpleName();

	/**
	 * Trigger a download of a file and receive results, ie an ebook product, using the downloader
	 * service.
	 * 
	 * @param ctx
	 * @param ean Key for referencing items when looking up the property for the item
	 * @param urlList List of URLs for retrieval (from cloud)
	 * @param deliveryId Delivery id of the item; must be positive
	 * @param licenceFile Some DRM data
	 * @param inStore Indicate whether or not this is a store/sampling operation
	 * @param productType Indicates whether this is a newsPaper, magazine etc
	 * @param mediaType Media type of the item
	 * @param csRcvrPkgName Package of the results receiver
	 * @param csRcvrClassName Class of the results receiver
	 */
	public final void sendDownloadIntent(   final Context       ctx,
	                                                final String        ean,
	                                                final List<GpbCommons.DownloadURLV1> urlList,
	                                                long       deliveryId,
	                                                final ByteString    licenceFile,
	                                                    boolean       inStore,
	                                                final int           productType,
	                                                final String        mediaType,
	                                                final String        csRcvrPkgName,
	                                                final String        csRcvrClassName
	)
	{
		// Zero or negative ids are refused before the URLs are examined, and the failure is
		// reported through sendDownloadRequestFailedIntent.
		if (deliveryId <= 0)
		{
			Log.e(TAG,"sendDownloadIntent: deliveryId is invalid. WILL NOT TRIGGER DOWNLOAD: for ean = " + ean + 
					" deliveryId = " + deliveryId +
					" productType = " + productType);
			sendDownloadRequestFailedIntent(ctx, ean);
			return;
		}
		
		// An empty string means "not found yet"; the loop tests for it by length.
		String baseUrl = "";
		String epubUrl = "";
		String infoUrl="";
		
		for (GpbCommons.DownloadURLV1 url : urlList)
		{
			// Only the first BASE_URL and the first EPUB entry are kept. Duplicates and every
			// other key fall to the last branch, so infoUrl ends as the last of those. For
			// example, BASE_URL a, EPUB b, X c, BASE_URL d gives base a, epub b and info d.
			if (baseUrl.length() == 0 && url.getKey().equals("BASE_URL"))
			{
				baseUrl = url.getUrl();
				Log.d(TAG, "baseUrl = " + baseUrl);
			}
			else if (epubUrl.length() == 0 && url.getKey().equals("EPUB"))
			{
				epubUrl = url.getUrl();
				Log.d(TAG, "ePubUrl = " + epubUrl);
			}
			else
			{
				infoUrl = url.getUrl();
				Log.d(TAG, "Infourl = " + infoUrl);
			}
		}

		// Plain concatenation with no separator added: base "ab/" and epub "cd" give "ab/cd". A
		// missing key contributes an empty part.
		String url = baseUrl + epubUrl;
		// Only length is checked. Under five characters, including neither key being present, is
		// refused; anything longer is passed on unvalidated.
		if (url.length() < 5)
		{
			Log.e(TAG,"sendDownloadIntent: download URL is invalid. WILL NOT TRIGGER DOWNLOAD for ean = " + ean+ " url = " + url);
			sendDownloadRequestFailedIntent(ctx, ean);
			return;
		}

		// Reached only with a positive deliveryId and a URL of at least five characters. infoUrl
		// is empty if no other key was seen.
		sendDownloadIntent(
		    					/*in*/ ctx, 
		                        /*in*/ ean, 
		                        /*in*/ url,
                                       /*in*/ infoUrl,
		                        /*in*/ deliveryId, 
		                        /*in*/ licenceFile, 
		                        /*in*/ inStore, 
		                        /*in*/ productType, 
		                        /*in*/ mediaType, 
		                        /*in*/ csRcvrPkgName,
		                        /*in*/ csRcvrClassName
		                    );

	}

    // Actual intent send.
	protected abstract void sendDownloadIntent(	final Context ctx,
                                                final String ean,
                                                final String url,
                                                final String infoUrl,
                                                long deliveryId,
                                                final ByteString licenceFile,
                                                boolean inStore,
                                                final int productType,
                                                final String mediaType,
                                                final String csRcvrPkgName,
                                                final String csRcvrClassName
    );

	/**
	 * Reports that a download could not be requested.
	 *
	 * @param ctx
	 * @param ean The item whose download failed
	 */
	public abstract void sendDownloadRequestFailedIntent( final Context ctx, final String ean );

	public abstract SyncAdapter[] createAllSyncAdapters( SyncManagerIface theBigDaddy );

	
    /**
     * Plain holder with public fields and no validation; unset fields keep the Java defaults, null
     * and 0.
     */
    public static class DownloadValues
    {
        public String ean;
        public long lockerDeliveryId;
        public int productType;
        public int versionCode;
    }
        
    public abstract List<CloudServiceHandler.DownloadValues> getAllDownloadValuesFromLocalProductData( Context ctx );

	public abstract void deleteItemFiles( final Context                  ctx
	                                    , final ProductInfo.ProductTypeV1 productType
	                                    , final String                   ean
	                                    , final String                   whispernetId
                                        , final String                   pageZeroURL
                                        , final String                   resourceId
                                        , final String									 mediaType
                                        );
	
	/**
	 * The downloader will call this method on successful download
	 * 
	 * @param ctx
	 * @param ean EAN for the item that was downloaded
	 * @param downloadPath Full path downloaded
	 */
	public abstract void onDownloadComplete( final Context ctx, final String ean, final String downloadPath );
	
    /**
     * Marks the product as deleted, removes it and its files, then requests
     * a library object sync. Runs on a background thread.
     * 
     * @param ctx
     * @param ean The item to delete
     */
	public void doDeleteProduct( final Context ctx, final String ean )
	{
		final Uri localUri = MediaStore.Docs.Products.INTERNAL_CONTENT_URI_CLIENT;
		final String selection = "ean = ?";
		// The ean is bound as a selection argument rather than spliced into the where clause.
		final String[] selectionArgs = { ean };
		
		// Returns before any row changes, and nothing reports completion or failure back to the
		// caller.
		new Thread( "DeleteProductThread" )
		{
			@Override
			public void run()
			{
				// Update the locker status of the product
				ContentValues values = new ContentValues();				
	        	// Written before the delete, so if the delete removes nothing the matching rows
	        	// are left marked DELETED.
	        	values.put( "locker_status", SyncGPB.DisplaytStatus.DELETED.toString());
	        	int result = ctx.getContentResolver().update(localUri, values, selection, selectionArgs);
	        	
	        	Log.d(TAG, "DeleteProductThread: updated locker status to deleted for ean =" + ean + " result = " + result );	        	
	        	
				// Delete the product from the table
				result = ctx.getContentResolver().delete(localUri, selection, selectionArgs);
				Log.d(TAG, "DeleteProductThread: deleteing ean =" + ean + " result = " + result );
				
	        	// Files are removed and a sync is requested only if a row was actually deleted; an
	        	// unknown ean does neither.
	        	if (result > 0)
	        	{
	        		// Remove the files of the deleted product
					Log.d(TAG, "DeleteProductThread: calling function to remove files for deleted product" );
	        		// Only ctx and ean are known here. The rest are passed as null, so
	        		// implementations must cope with null arguments.
	        		deleteItemFiles( ctx, null, ean, null, null, null, null);
					Log.d(TAG, "DeleteProductThread: kicking off sync" );
	        		
	        		// Trigger a library object sync
	                final Intent syncIntent = new Intent( CloudIntents.ACTION_BN_DO_SYNC );
	                // The category travels as its protobuf enum number, an int, so receivers must
	                // read the extra as an int.
	                syncIntent.putExtra(CloudIntents.EXTRA_BN_DO_SYNC_CATEGORY, SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber() );
	                ctx.sendBroadcast(syncIntent);
	        	}
				
			}
		}.start();
	}

    /**
     * Decides whether a rejected item should be cleared.
     *
     * @param ctx
     * @param ean Identifier for the item that was rejected
     * @return True indicates the item should be removed.
     */
    public abstract boolean clearRejectedItem( final Context ctx, final String ean );
	/**
	 * Gets the download values of an item from the local product data.
	 * 
	 * @param ctx
	 * @param ean The item to look up
	 * @param inStore Whether this is a store/sampling item
	 */
	public abstract DownloadValues getDownloadValuesFromLocalProductData( final Context 						ctx,
			                                          final String 				    ean,
			                                                final boolean                   inStore );
	/**
	 * Gets the delivery id of an item from the local product data.
	 * 
	 * @param ctx
     * @param ean Identifier for item purchased. Used to lookup row to get delivery id.
     * @param defaultDeliveryId The delivery id to return if nothing is found in the database.
     * @return the delivery id
	 */
	public abstract long getDeliveryIdFromLocalProductData( final Context 						ctx,
                                                            final String 				        ean,
                                                            long                    defaultDeliveryId );

	/**
	 * Gets the lend id of an item from the local product data.
	 * 
	 * @param ctx
	 * @param ean Used to lookup Lending object by EAN
	 * @param defaultDeliveryId returned if not found
	 * @return the lend id
	 */
	public abstract long getLendIdFromLocalProductData( final Context 						ctx,
                                                            final String 				        ean,
                                                            long                    defaultDeliveryId );

	/**
	 * Displays a cloud error.
	 * 
	 * @param ctx
	 * @param ean
	 * @param messageTextId
	 * @param title
	 * @param message
	 * @param details
	 */
	public abstract void displayCloudError(final Context ctx, final String ean, final int messageTextId, final String title, final String message, final String details );

        /**
         * Updates the ebook key of an item.
         *
         * @param ctx
         * @param ean
         * @param ebookKey
         */
        public abstract void updateEbookKey( final Context ctx, final String ean, final String ebookKey);

	/**
	 * Indicates whether or not wifi should be forced to cycle
	 * before the final automatic retry attempt.
	 * 
	 * @return false
	 */
	public boolean cycleWifiBeforeLastAutoSyncRetry() {
		// The default is no wifi cycle; subclasses override this to return true.
		return false;
	}

    /**
     * Get last seen Readposition value from the database
     * @param ctx
     * @param fromUserAccountId
     * @return value
     */
    public abstract String getReadPositionValue(final Context ctx, final String fromUserAccountId);
    public abstract String getReadPositionLuid(final Context ctx, final String fromUserAccountId);
    public abstract Cursor getReadPositionRow(final Context ctx, final String fromUserAccountId);
    public abstract void downloadThumbNailImages(final Context ctx);
    
}
