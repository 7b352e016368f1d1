/*
 * Reads and writes the shop content provider: product rows keyed by EAN, mapping rows that tie
 * curated lists, searches and the "Recently Viewed" browse history to product EANs, curated list
 * totals, and the search history table. Every product store method flattens the cloud ProductV2
 * protobuf with bundleProductData, so a column added there reaches single inserts, bulk inserts
 * and list or search product rows alike. Browse history rows use RELATION_USER_LIST_TO_PRODUCT
 * with parent "Recently Viewed", and a single selection builder serves the history queries and
 * deletes. Products whose reference_count is below 1 can be listed for image cleanup and then
 * deleted. cloudToLocal and localToCloud translate product types between the cloud and local
 * codes.
 */
package com.bn.nook.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import com.bn.gpb.community.CommunityList;
import com.bn.gpb.extras.Extras;
import com.bn.gpb.productinfo.ProductInfo.ImagePairV1;
import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.nook.cloud.iface.CloudUtils;
import com.bn.nook.constants.ShopItems;
import com.bn.nook.model.product.Product;

import java.util.ArrayList;
import java.util.List;

public class ShopProviderHelper
{
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000, which still fits in an int, so the int arithmetic here
     * cannot overflow.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    private static final String TAG = ShopProviderHelper.class.getSimpleName();
	
    /**
     * Because MILLIS_PER_DAY is a long, 30 * MILLIS_PER_DAY is computed in long arithmetic, giving
     * 2,592,000,000, which is larger than Integer.MAX_VALUE.
     */
    private static final long THIRTY_DAYS_MILLIS = 30 * MILLIS_PER_DAY;

    /**
     * Removes all items from search and browse history.
     */
    public static void deleteSearchAndBrowseHistory(Context context)
    {
        // A null selection means every row of the searches table is removed.
        context.getContentResolver().delete(
            ShopItems.Searches.CONTENT_URI, null, null);
    }
    
    /**
     * Resets the extra column of every product mapped to the given list.
     */
    public static void displayAllProductsInList(final Context context, final int listId)
    {
        ContentValues cv = new ContentValues();
        cv.put("extra", 0);
        // With listId 42 the selection is "relation=0 AND parent_id=42", so only curated list
        // mappings for that list change; the list id is concatenated as a number.
        context.getContentResolver().update(ShopItems.Mappings.CONTENT_URI, 
            cv,
            "relation" + "=0 AND " + "parent_id" + "=" + listId, null);
    }

    /**
     * Resets the extra column of every product mapped to the given search.
     */
    public static void displayAllProductsInSearch(final Context context, final String hashid)
    {
        ContentValues cv = new ContentValues();
        cv.put("extra", 0);
        // Relation 1 marks search result mappings, and the hash id is passed as a bound argument
        // because it is a string.
        context.getContentResolver().update(ShopItems.Mappings.CONTENT_URI, 
            cv,
            "relation" + "=1 AND " + "parent_id" + "=?", new String[] { String.valueOf(hashid) });
    }
    
    /**
     * Returns true only when the searches table has at least one row; the browse history mappings
     * are not consulted, unlike hasBrowseHistory.
     */
    public static boolean hasSearchAndBrowseHistory(Context context)
    {
        boolean retVal = true;
        Cursor result = context.getContentResolver().query(
            ShopItems.Searches.CONTENT_URI, null, null, null, null);
        // A null cursor is treated the same as an empty result, meaning there is no history.
        if (result == null || result.getCount() == 0)
        {
            retVal = false;
        }
        if (result != null)
        {
            result.close();
        }
        return retVal;
    }

	/**
	 * Stores the total result count on the curated list row whose _id equals listId.
	 */
	public static void updateListTotal(final Context context, final int listId,
			final int total)
	{
        ContentValues cv = new ContentValues();
        cv.put("result_count", total);
        context.getContentResolver().update(
                            ShopItems.CuratedLists.CONTENT_URI,
                            cv, "_id" + "=" + listId, null);
	}
	
    /**
     * Deletes products with reference counts less than 1.
     */
    public static void deleteUnreferencedProducts(ContentResolver contentResolver)
    {
        // The "<1" test matches a zero count and any negative count.
        contentResolver.delete(ShopItems.Products.CONTENT_URI, "reference_count" + "<1", null);
    }

    public static void addBrowseHistoryItem(ContentResolver resolver, String ean)
    {
        ContentValues cv = new ContentValues();
        // Browse history rows share the user-list relation and the parent "Recently Viewed",
        // matching the selection that the history queries and deletes build.
        cv.put("parent_id", "Recently Viewed");
        cv.put("child_id", ean);
        cv.put("relation", ShopItems.Mappings.RELATION_USER_LIST_TO_PRODUCT);
        // Only parent, child and relation are set here; the insert goes to the general mappings
        // table, not to a list or search table.
        resolver.insert(ShopItems.Mappings.CONTENT_URI, cv);
    }
    
    /**
     * Removes browse history items last updated more than thirty days ago.
     */
    public static void deleteBrowseHistoryOutdatedItems(ContentResolver contentResolver)
    {
        // For example, with now = 3,000,000,000,000, the cutoff is 2,997,408,000,000, and rows
        // updated earlier than that are deleted.
        long lookBackMillis = System.currentTimeMillis() - THIRTY_DAYS_MILLIS;
        // The resulting selection reads "relation=R AND parent_id='Recently Viewed' AND
        // time_updated<cutoff", where R is RELATION_USER_LIST_TO_PRODUCT.
        String selection = getAllBrowseHistoryItemsSelectionBuilder()
                           .append(" AND ")
                           .append("time_updated")
                           .append('<')
                           .append(lookBackMillis)
                           .toString();
        
        contentResolver.delete(ShopItems.Mappings.CONTENT_URI, selection, null);
    }
    
    public static void deleteAllBrowseHistoryItems(Context context)
    {
        StringBuilder selection = getAllBrowseHistoryItemsSelectionBuilder();
        
        context.getContentResolver().delete(ShopItems.Mappings.CONTENT_URI, selection.toString(), null);
    }
    
    /**
     * Returns a new builder on every call so callers can append further conditions without
     * affecting one another; the parent name is quoted inline rather than bound.
     */
    private static StringBuilder getAllBrowseHistoryItemsSelectionBuilder()
    {
        StringBuilder selection = new StringBuilder();
        selection.append("relation")
                 .append('=')
                 .append(ShopItems.Mappings.RELATION_USER_LIST_TO_PRODUCT)
                 .append(" AND ")
                 .append("parent_id")
                 .append("='").append("Recently Viewed").append('\'');
        
        return selection;
    }

    public static boolean hasBrowseHistory(Context context)
    {
        boolean retVal = true;
        // Only child_id is projected because the method needs nothing but the row count.
        Cursor result = context.getContentResolver().query(ShopItems.Mappings.CONTENT_URI,
                        new String[] {"child_id"},
                        getAllBrowseHistoryItemsSelectionBuilder().toString(),
                        null,
                        null);
        if (result == null || result.getCount() == 0)
        {
            retVal = false;
        }
        if (result != null)
        {
            result.close();
        }
        return retVal;
    }

	
    /**
     * Writes one mapping row per list item with relation 0, the same relation that
     * displayAllProductsInList selects on, taking time_updated from the item's create date.
     */
    public static void storeCustomListItems(Context context, int listId,
			List<CommunityList.ListItemV1> products)
	{
		List<ContentValues> cvs = new ArrayList<ContentValues>();
		for (CommunityList.ListItemV1 item : products)
		{
			ContentValues cv = new ContentValues();
			cv.put("parent_id", listId);
			cv.put("child_id", item.getEan());
			cv.put("time_updated", item.getCreateDate());
			cv.put("relation", 0);
			cvs.add(cv);
		}
        // An empty list results in a bulkInsert of a zero-length array.
        context.getContentResolver().bulkInsert(
        		ShopItems.Mappings.CONTENT_URI,
        		cvs.toArray(new ContentValues[cvs.size()]));
	}

	/**
	 * Inserts one product row per element in a single bulkInsert, each keyed by its EAN.
	 */
	public static void storeProductList(Context context,
			List<ProductV2> products)
	{
        List<ContentValues> cvs = new ArrayList<ContentValues>();
        for (ProductV2 product : products)
        {
            ContentValues cv = new ContentValues();
            cv.put("_id", product.getEan());
            bundleProductData(product, cv);
            cvs.add(cv);
        }
        context.getContentResolver().bulkInsert(
                ShopItems.Products.CONTENT_URI,
                cvs.toArray(new ContentValues[cvs.size()]));
	}

    /**
     * Specialized storeProductList for "More like this".
     */
    public static void storeMoreLikeThisProductList(ContentResolver contentResolver, List<ProductV2> products)
    {
        List<ContentValues> cvs = new ArrayList<ContentValues>();
        for (ProductV2 product : products)
        {
            ContentValues cv = new ContentValues();
            cv.put("_id", product.getEan());
            bundleProductData(product, cv);
            cvs.add(cv);
        }
        contentResolver.bulkInsert(ShopItems.Products.CONTENT_URI, cvs.toArray(new ContentValues[cvs.size()]));
    }
	
    /**
     * Parses the EAN as a long to build the item URI, so a non-numeric EAN throws
     * NumberFormatException before anything is inserted.
     */
    public static void storeProduct(ContentResolver resolver, ProductV2 product)         
    {
        ContentValues cv = new ContentValues();
        cv.put("_id", product.getEan());
        bundleProductData(product, cv);
        resolver.insert(ContentUris.withAppendedId(ShopItems.Products.CONTENT_URI,
                                        Long.parseLong(product.getEan())), cv);
    }
    
    /**
     * Each row combines the list mapping (parent list, child EAN, extra 0) with the full product
     * columns, and all rows are written to the curated list products table in one bulkInsert.
     */
    public static void storeProductsIntoList(ContentResolver contentResolver,
    		List<ProductInfo.ProductV2> products, int listId) {
        List<ContentValues> cvs = new ArrayList<ContentValues>(products.size());
        
        for (ProductInfo.ProductV2 product : products)
        {
            Log.i(TAG, "storeProductsIntoList ean=" + product.getEan());
            ContentValues cv = new ContentValues();
            cv.put("parent_id", listId);
            cv.put("child_id", product.getEan());
            cv.put("extra", 0);
            bundleProductData(product, cv);
            cvs.add(cv);
        }
        contentResolver.bulkInsert(ShopItems.CuratedListProducts.CONTENT_URI, 
                cvs.toArray(new ContentValues[cvs.size()]));
    }
    
    /**
     * Same as storeProductsIntoList, but keyed by the search hash id and written to the search
     * products table.
     */
    public static void storeProductsIntoSearch(ContentResolver contentResolver,
            List<ProductInfo.ProductV2> products, String searchHashId) {
        List<ContentValues> cvs = new ArrayList<ContentValues>(products.size());
        
        for (ProductInfo.ProductV2 product : products)
        {
            ContentValues cv = new ContentValues();
            cv.put("parent_id", searchHashId);
            cv.put("child_id", product.getEan());
            cv.put("extra", 0);
            bundleProductData(product, cv);
            cvs.add(cv);
        }
        contentResolver.bulkInsert(ShopItems.SearchProducts.CONTENT_URI, 
                cvs.toArray(new ContentValues[cvs.size()]));
    }
    
	/**
	 * Copies ProductV2 fields into cv under shop column names and sets a fresh timestamp; it adds
	 * to whatever keys the caller has already put in cv.
	 */
	private static void bundleProductData(ProductInfo.ProductV2 product, ContentValues cv) {
		cv.put("_id", product.getEan());
        cv.put("producttype",
				ShopProviderHelper.cloudToLocal(product.getProductType()));
		// Only the first title is stored, and the title column is left unset when there are no
		// titles.
		if (product.getTitlesCount() > 0) {
			String title = product.getTitles(0);
			cv.put("title", title);
		}

		// CloudUtils joins all contributors into a single author string, and the column is skipped
		// when the list is empty.
		if (product.getContributorsCount() > 0) {
			cv.put("author",
					CloudUtils.formatAuthor(product.getContributorsList()));
		}

		// rating related fields
		cv.put("ratings", product.getRatingCount());
		cv.put("avgrating", product.getAvgRating());

		// publisher fields
		cv.put("soldby",   product.getSoldBy());
		cv.put("publisher", product.getPublisher());
		cv.put("publishdate", product.getPublishedDate());

		// price related fields
		cv.put("listprice", product.getListPrice());
		cv.put("onlineprice", product.getOnlinePrice());

		// rest of fields
		cv.put("file_size", product.getFileSize());
        // Html.fromHtml removes the markup so that the synopsis is stored as plain text.
        cv.put("shortsynopsis", Html.fromHtml(product.getShortSynopsis()).toString());
		// Booleans that feed numeric columns are written as 1 or 0.
		cv.put("available", (product.getAvailableForSale() ? 1 : 0));
		cv.put("productcode", product.getProductCode());
		cv.put("formatcode", product.getFormatCode());
		cv.put("salesrank", product.getSalesRank());
		cv.put("isfree", product.getIsFreeProduct());
		cv.put("isrecent", product.getIsRecentlyReleased());
		cv.put("iscoming", product.getIsComingSoon());
		cv.put("isbrowsable", product.getIsBrowsable());
		cv.put("browseable_minutes", product.getBrowseMinutes());
		cv.put("islendable", product.getIsLendable());
		cv.put("sampleean", product.getSampleEan());
		cv.put("deliveryfrequencystring", product.getDeliveryFrequency());
		cv.put("currentissuedate", product.getDateOfCurrentIssue());
		cv.put("seriestitle", product.getSeriesTitle());

		// subscriptions
		cv.put("subscription_ean", product.getSubscriptionEan());
		cv.put("subscription_price", product.getSubscriptionPrice());
		cv.put("issueean", product.getIssueEan());
		cv.put("issueprice", product.getIssuePrice());
		
        // images
        cv.put("imgthumburl", product.getImages().getSmallImage().getUrl());
        cv.put("imgcoverurl", product.getImages().getLargeImage().getUrl());

        // The extra_ columns are filled only for EXTRA products, the type that cloudToLocal maps
        // to TYPE_APP.
        if (product.getProductType() == ProductTypeV1.EXTRA)
        {
            if (product.getExtrasInfo() != null) {
                Extras.ExtrasInfoV1 extra = product.getExtrasInfo();
                cv.put("extra_version_code", extra.getVersionCode());
                cv.put("extra_version_name", extra.getVersionName());
                cv.put("extra_requires_connectivity", extra.getRequiresConnectivity() ? 1 : 0);      
                cv.put("extra_footprint", extra.getFootprint());
                if (extra.getSupportInfo() != null) 
                {
                	cv.put("extra_support_email", extra.getSupportInfo().getEmail());
                	cv.put("extra_support_phone", extra.getSupportInfo().getPhone());
                	cv.put("extra_support_url", extra.getSupportInfo().getUrl());
                }
                StringBuilder screenshots = new StringBuilder();
                // Writes each pair as its large URL and then its small URL, each followed by a
                // space; two pairs give "L1 S1 L2 S2 ", trailing space included.
                for (ImagePairV1 screenshotPair : extra.getScreenshotsList())
                {
                    screenshots.append(screenshotPair.getLargeImage().getUrl()).append(' ');
                    screenshots.append(screenshotPair.getSmallImage().getUrl()).append(' ');
                }
                cv.put("extra_screenshot_urls", screenshots.toString());
                
                StringBuilder supportedDeviceVersions = new StringBuilder();
                // Joins the versions with ", " and no trailing separator, so the versions a and b
                // are stored as "a, b".
                for (int i = 0; i < extra.getSupportedDeviceVersionsCount(); i++)
                {
                    supportedDeviceVersions.append( extra.getSupportedDeviceVersions(i) );
                    if (i < extra.getSupportedDeviceVersionsCount() - 1)
                        supportedDeviceVersions.append(", ");
                }
                cv.put("extra_supported_versions", supportedDeviceVersions.toString());
          }
        }
		// Set on every store, so it records when this row was last written locally.
		cv.put("timestamp", System.currentTimeMillis());
		cv.put("is_compatible", product.getIsCompatible()?1:0);
	}

	/**
	 * Converts a cloud product type to the local product type.
	 * 
	 * @return the local equivalent to the product type (as an Integer)
	 */
	public static int cloudToLocal(ProductTypeV1 type) {
		if (type == ProductTypeV1.EBOOK) {
			return Product.TYPE_EBOOK;
		} else if (type == ProductTypeV1.EMAGAZINE) {
			return Product.TYPE_EMAGAZINE;
		} else if (type == ProductTypeV1.ENEWS) {
			return Product.TYPE_ENEWSPAPER;
		} else if (type == ProductTypeV1.EXTRA) {
			return Product.TYPE_APP;
		} else {
			// Every product type not listed above maps to TYPE_UNKNOWN.
			return Product.TYPE_UNKNOWN;
		}
	}

	/**
	 * Converts a local type code back to the cloud enum, falling back to EBOOK for any code it
	 * does not list.
	 */
	public static ProductTypeV1 localToCloud(int type) {
		ProductTypeV1 pType;

		// Only the book, magazine and newspaper types map back. Any other value, including
		// TYPE_APP from EXTRA and TYPE_UNKNOWN from an unknown type, comes back as EBOOK, so EXTRA
		// does not survive a round trip through cloudToLocal.
		switch (type) {
		case Product.TYPE_EBOOK:
			pType = ProductTypeV1.EBOOK;
			break;
		case Product.TYPE_EMAGAZINE:
			pType = ProductTypeV1.EMAGAZINE;
			break;
		case Product.TYPE_ENEWSPAPER:
			pType = ProductTypeV1.ENEWS;
			break;

		default:
			pType = ProductTypeV1.EBOOK;
			break;
		}
		return pType;
	}
	
	/**
	 * Get a list of "unreferenced" images, the EANs of products with a reference count below 1.
	 */
	public static List<String> getUnreferencedImages(final ContentResolver contentResolver)
	{
	    List<String> eans = new ArrayList<String>();
	    final Cursor c = contentResolver.query(ShopItems.Products.CONTENT_URI,
	            new String[] { "_id" } ,
	            "reference_count" + "<1",
	            null, 
	            null);
	    // A null cursor produces an empty list instead of an exception.
	    if (c != null)
	    {
	        while (c.moveToNext())
	        {
	            // Column 0 is _id, which for product rows holds the EAN.
	            eans.add(c.getString(0));
	        }
	        c.close();
	    }
	    return eans;
	}
}
