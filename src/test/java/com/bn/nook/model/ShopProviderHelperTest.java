/*
 * Robolectric tests of ShopProviderHelper, which keeps shop products, curated lists, searches and
 * browse history in rows reached through a ContentResolver. Each test gets a Context from
 * Library.start() in setUp and works through that context's resolver. Results are read back either
 * by raw provider queries or through the Products factory methods. Two fixed EMAGAZINE products,
 * monthly and weekly, are shared by the tests, and their EANs serve as row ids and list entries.
 * The assertions cover list order by _ID, the thirty-day cutoff for browse history, the cleanup of
 * products that nothing refers to, and the app extras kept with a product.
 */
package com.bn.nook.model;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bn.gpb.extras.Extras;
import com.bn.gpb.productinfo.ProductInfo.ImagePairV1;
import com.bn.gpb.productinfo.ProductInfo.ImageV1;
import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.nook.constants.ShopItems;
import com.bn.nook.model.product.Product;
import com.bn.nook.model.product.Products;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShopProviderHelperTest {
  private Context ctx;
  private ContentResolver resolver;
  private final ProductV2 monthly = Library.shopProduct("9780000000202", "Monthly", 4.99f, ProductTypeV1.EMAGAZINE);
  private final ProductV2 weekly = Library.shopProduct("9780000000219", "Weekly", 1.99f, ProductTypeV1.EMAGAZINE);

  @Before
  public void setUp() {
    ctx = Library.start();
    resolver = ctx.getContentResolver();
  }

  /**
   * Counts the rows at uri that match a raw selection string and closes the cursor before
   * returning, so repeated calls leave no cursor open. The selection is used as written, so
   * callers quote string values themselves, as in 'hash-1'.
   */
  private int count(android.net.Uri uri, String selection) {
    Cursor c = resolver.query(uri, null, selection, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void storesAProductListAndABrowseHistory() {
    // Both products go into list 32097 in the order given, and updateListTotal then records 2 as
    // that list's total.
    ShopProviderHelper.storeProductsIntoList(resolver, Arrays.asList(monthly, weekly), 32097);
    ShopProviderHelper.updateListTotal(ctx, 32097, 2);
    // Ordering by _ID puts the rows in insertion order, so position 1 must be weekly, the second
    // product stored.
    Cursor list = resolver.query(ShopItems.CuratedListProducts.CONTENT_URI, null,
        ShopItems.CuratedListProducts.LIST_ID + " = 32097", null, ShopItems.CuratedListProducts._ID);
    Product second = Products.newPurchasableProductFromCursorAtPosition(list, 1);
    assertEquals("9780000000219 Weekly 1.99", second.getEan() + " " + second.getTitle() + " " + second.getPrice());
    // Closing the Product also closes the list cursor it was built on, as purchasableUnlessOwned
    // checks for a locker cursor.
    second.close();

    assertFalse(ShopProviderHelper.hasBrowseHistory(ctx));
    ShopProviderHelper.addBrowseHistoryItem(resolver, monthly.getEan());
    // Pruning right after the add must keep the new item because its timestamp is current, so
    // history still exists afterwards.
    ShopProviderHelper.deleteBrowseHistoryOutdatedItems(resolver);
    assertTrue(ShopProviderHelper.hasBrowseHistory(ctx));
    ShopProviderHelper.deleteAllBrowseHistoryItems(ctx);
    assertFalse(ShopProviderHelper.hasBrowseHistory(ctx));
  }

  @Test
  public void browseHistoryOlderThanThirtyDaysGoes() {
    long day = Library.DAY;
    // The two ages straddle the thirty-day cutoff: the 29-day row must survive and the 31-day row
    // must go. Both ages are in milliseconds because they are subtracted from currentTimeMillis.
    for (long age : new long[] {29 * day, 31 * day}) {
      ContentValues v = new ContentValues();
      // The raw columns copy a browse-history mapping, so deleteBrowseHistoryOutdatedItems treats
      // these rows as history. child_id holds the age, which lets the test tell which row
      // survived.
      v.put("relation", ShopItems.Mappings.RELATION_USER_LIST_TO_PRODUCT);
      v.put("parent_id", "Recently Viewed");
      v.put("child_id", String.valueOf(age));
      v.put("time_updated", System.currentTimeMillis() - age);
      resolver.insert(ShopItems.Mappings.CONTENT_URI, v);
    }
    ShopProviderHelper.deleteBrowseHistoryOutdatedItems(resolver);
    Cursor c = resolver.query(ShopItems.Mappings.CONTENT_URI, new String[] {"child_id"}, null, null, null);
    assertTrue(c.moveToFirst());
    // Exactly one row may remain, and its child_id must be the 29-day age written as a decimal
    // string.
    assertEquals(String.valueOf(29 * day) + " 1", c.getString(0) + " " + c.getCount());
    c.close();
  }

  @Test
  public void productsNoListRefersToAreCleanedUp() {
    ShopProviderHelper.storeProductList(ctx, Arrays.asList(monthly, weekly));
    ShopProviderHelper.storeProductsIntoSearch(resolver, Collections.singletonList(weekly), "hash-1");
    // Once weekly belongs to search hash-1, only monthly is referenced by nothing. Products stored
    // by storeProductList alone therefore count as unreferenced, and getUnreferencedImages returns
    // exactly monthly's EAN.
    assertEquals(Collections.singletonList(monthly.getEan()), ShopProviderHelper.getUnreferencedImages(resolver));
    ShopProviderHelper.deleteUnreferencedProducts(resolver);
    // _id holds the EAN and is compared as an unquoted number.
    assertEquals(0, count(ShopItems.Products.CONTENT_URI, "_id = " + monthly.getEan()));
    // Deleting the unreferenced products must leave weekly's link to the search untouched.
    assertEquals(1, count(ShopItems.SearchProducts.CONTENT_URI, "parent_id = 'hash-1'"));

    // A Searches row with the same hash creates search history even though there is no browse
    // history. hasSearchAndBrowseHistory must then be true, and deleteSearchAndBrowseHistory must
    // clear it.
    ContentValues search = new ContentValues();
    search.put(ShopItems.Searches.HASH_ID, "hash-1");
    resolver.insert(ShopItems.Searches.CONTENT_URI, search);
    assertTrue(ShopProviderHelper.hasSearchAndBrowseHistory(ctx));
    ShopProviderHelper.deleteSearchAndBrowseHistory(ctx);
    assertFalse(ShopProviderHelper.hasSearchAndBrowseHistory(ctx));
  }

  @Test
  public void anAppsExtrasAreKeptForItsProduct() {
    ImageV1 large = ImageV1.newBuilder().setUrl("L1").build();
    ImageV1 small = ImageV1.newBuilder().setUrl("S1").build();
    // A free EXTRA product with version code 7, version name 1.7, one screenshot pair and two
    // supported device versions. storeProduct must keep these extras so a lookup by EAN can read
    // them back.
    ProductV2 app = Library.shopProduct("9780000000226", "Puzzles", 0f, ProductTypeV1.EXTRA).toBuilder()
        .setExtrasInfo(Extras.ExtrasInfoV1.newBuilder().setVersionCode(7).setVersionName("1.7")
            .addScreenshots(ImagePairV1.newBuilder().setLargeImage(large).setSmallImage(small))
            .addSupportedDeviceVersions("1.0").addSupportedDeviceVersions("1.1")).build();
    ShopProviderHelper.storeProduct(resolver, app);
    Product product = Products.newPurchasableProductFromEanBlocking(ctx, app.getEan());
    assertTrue(product.isApp() && product.isFree());
    // Supported versions come back joined by ", " in the order they were added, and the
    // screenshots come back as a list of large and small URL pairs.
    assertEquals("7 1.7 1.0, 1.1 [Pair{L1 S1}]", product.getAppVersionCode() + " " + product.getAppVersionString()
        + " " + product.getAppSupportedDeviceVersion() + " " + product.getAppScreenshotUrls());
    // Storing the shop listing alone must not flag an app update.
    assertFalse(product.isAppUpdateAvailable());
  }
}
