/*
 * Robolectric tests of Product and Products: where a product is loaded from, and the rules behind
 * its openable, downloadable, purchasable, archivable, lending and periodical flags. setUp starts
 * Library, asks BnCloudRequestManager for a request handler, and idles the main looper so the
 * ready callback has stored the handler in cloud before any test runs. The locker helper writes
 * locker rows under fresh EANs from a counter and reads each one back, so every call gets its own
 * product. Shop rows come from ShopProviderHelper and cloud products from
 * BnCloudRequestManager.putProduct.
 */
package com.bn.nook.model.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.bn.cloud.BnCloudRequestManager;
import com.bn.cloud.IBnCloudRequestHandler;
import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1;
import com.bn.nook.model.Library;
import com.bn.nook.model.ShopProviderHelper;
import com.bn.nook.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
  private Context ctx;
  /**
   * Set only by the ready callback, and stays null if the handler reports failure.
   */
  private IBnCloudRequestHandler cloud;
  /**
   * Counter behind the EANs made by locker(); it keeps rows from different calls in one test
   * apart.
   */
  private int next;

  @Before
  public void setUp() throws Exception {
    ctx = Library.start();
    BnCloudRequestManager.getRequestHandler(ctx, new IBnCloudRequestHandler.IUser() {
      public void bnCloudRequestHandlerReady(IBnCloudRequestHandler h) { cloud = h; }
      public void bnCloudRequestHandlerFailure() { }
    });
    // Idling runs the callback delivered through the main looper; without it cloud could still be
    // null when a test passes it on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Creates a real, empty temp file, because the openable checks need the _data path to exist,
   * unlike /nowhere/issue.epub.
   */
  private static String file() throws Exception {
    File f = File.createTempFile("issue", ".epub");
    f.deleteOnExit();
    return f.getPath();
  }

  /** A product of the locker, with the row's columns as name, value pairs. */
  private Product locker(Object... columns) {
    // Example: the first call builds "97800000001" + 10, giving "9780000000110", and the next
    // gives "9780000000111". The suffix stays two digits up to the 90th call in one test.
    String ean = "97800000001" + (10 + next++);
    Library.locker(ean, "Title", columns);
    return Products.newLockerProductFromEanBlocking(ctx, ean);
  }

  @Test
  public void productByEanComesFromLockerThenShopThenCloud() throws Exception {
    Library.locker("9780000000011", "Locker Monthly", "_data", file());
    BnCloudRequestManager.putProduct(Library.shopProduct("9780000000028", "Cloud Weekly", 3.99f,
        ProductTypeV1.EMAGAZINE));

    Product inLocker = Products.newLockerProductFromEanBlocking(ctx, "9780000000011");
    assertTrue(inLocker.isValid());
    assertEquals("Locker Monthly", inLocker.getTitle());
    assertTrue(inLocker.isUserOpenable());

    // A locker lookup sees only locker rows, so the cloud-only EAN is invalid there. Without a
    // handler, the purchasable lookup cannot reach the cloud either.
    Product notInLocker = Products.newLockerProductFromEanBlocking(ctx, "9780000000028");
    assertFalse(notInLocker.isValid());
    assertFalse(Products.newPurchasableProductFromEanBlocking(ctx, "9780000000028").isValid());
    // With the handler, the product is fetched from the cloud. The author and synopsis checked
    // below can only come from Library.shopProduct, since the test sets neither.
    Product fromCloud = Products.newPurchasableProductFromEanBlocking(ctx, "9780000000028", cloud, null);
    assertEquals("Cloud Weekly by Ann Lee, New issue, $3.99", fromCloud.getTitle() + " by "
        + fromCloud.getAuthor() + ", " + fromCloud.getShortSynopsis() + ", "
        + Product.getPriceString(NumberFormat.getCurrencyInstance(Locale.US), fromCloud.getPrice()));
    assertTrue(fromCloud.isPurchasable());
    assertFalse(fromCloud.isUserOpenable());
    // now kept in the shop cache: no cloud needed
    assertEquals("Cloud Weekly", Products.newPurchasableProductFromEanBlocking(ctx, "9780000000028").getTitle());

    // Round trip through a Parcel. The data position is reset to 0 before reading, because
    // createFromParcel would otherwise start after the written data.
    Parcel parcel = Parcel.obtain();
    ((ParcelableProduct) Products.getParcelableProduct(inLocker)).writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Product passed = ParcelableProduct.CREATOR.createFromParcel(parcel);
    // The copy must keep its locker state: in the locker and, since it is owned, not purchasable.
    assertEquals("9780000000011 true false", passed.getEan() + " " + passed.isInLocker() + " " + passed.isPurchasable());
  }

  @Test
  public void openableNeedsTheFileAndADownloadableUnexpiredCopy() throws Exception {
    assertTrue(locker("_data", file()).isUserOpenable());
    // A path with no file behind it cannot be opened but can still be downloaded.
    Product notDownloaded = locker("_data", "/nowhere/issue.epub");
    assertFalse(notDownloaded.isUserOpenable());
    assertTrue(notDownloaded.isUserDownloadable());
    // These two rows differ only in downloadRestrictionCause, so once isDownloadable is 0 that
    // value alone decides whether the copy opens.
    assertTrue(locker("_data", file(), "isDownloadable", 0, "downloadRestrictionCause", 3).isUserOpenable());
    assertFalse(locker("_data", file(), "isDownloadable", 0, "downloadRestrictionCause", 4).isUserOpenable());
    // Even with its file present, a borrowed copy whose lend ended a day ago cannot be opened.
    long yesterday = System.currentTimeMillis() - Library.DAY;
    assertFalse(locker("_data", file(), "lending_state", Product.LENDING_STATE_BORROWED,
        "lend_ends", yesterday).isUserOpenable());
    // An archived row is not downloadable, and neither is a row whose file is already present.
    assertFalse(locker("locker_status", "ARCHIVED").isUserDownloadable());
    assertFalse(locker("_data", file()).isUserDownloadable());
  }

  @Test
  public void borrowedCopyStaysDownloadableADayPastTheLend() {
    long now = System.currentTimeMillis();
    // Half a day past lend_ends still counts as downloadable, while two days past does not. The
    // static form with LENT shows a copy lent out is not downloadable for the lender.
    assertTrue(locker("lending_state", Product.LENDING_STATE_BORROWED, "lend_ends", now - Library.DAY / 2)
        .isDownloadable());
    assertFalse(locker("lending_state", Product.LENDING_STATE_BORROWED, "lend_ends", now - 2 * Library.DAY)
        .isDownloadable());
    assertFalse(Products.isDownloadable(Product.LENDING_STATE_LENT, now, false));
  }

  @Test
  public void purchasableUnlessOwned() {
    // A plain locker row is owned and cannot be bought. A sample, a lendee's copy, a borrowed copy
    // or a declined purchase can still be bought.
    assertFalse(locker().isPurchasable());
    assertTrue(locker("isSample", 1).isPurchasable());
    assertTrue(locker("lenderPartyType", Product.LEND_PARTY_LENDEE).isPurchasable());
    assertTrue(locker("lending_state", Product.LENDING_STATE_BORROWED).isPurchasable());
    // ManualBuilder builds a product without any row, here in the locker but with a declined
    // purchase.
    assertTrue(new ParcelableProduct.ManualBuilder().setEan("9780000000059").isInLocker(true)
        .setPurchaseStatus(Product.PURCHASE_STATUS_DECLINED).create().isPurchasable());
    // An empty EAN marks a sideloaded document. It is read through a cursor on the library items
    // provider using the default projection.
    Library.locker("", "My notes", "_data", "/sdcard/notes.pdf");
    android.database.Cursor sideloaded = ctx.getContentResolver().query(
        com.bn.provider.MediaStore.Docs.LibraryItems.INTERNAL_CONTENT_URI,
        com.bn.nook.model.QueryHelper.getDefaultMediaProviderProjection(), "ean = ''", null, null);
    Product notes = Products.newLockerProductFromCursorAtPosition(sideloaded, 0);
    assertTrue(notes.isSideloaded() && notes.isUserDeletable() && !notes.isPurchasable());
    notes.close();
    // Closing the Product closes the cursor it was built from, so the test does not close the
    // cursor itself.
    assertTrue(sideloaded.isClosed());
  }

  @Test
  public void archivableWhenInLockerAndNotLentOrBorrowed() {
    assertTrue(locker().isArchivable());
    assertFalse(locker("lending_state", Product.LENDING_STATE_LENT).isArchivable());
    assertFalse(locker("lending_state", Product.LENDING_STATE_PENDINGBORROW).isArchivable());
    // A bundled app is in the locker yet not archivable.
    assertFalse(locker("product_type", Product.TYPE_APP, "productSubTypeCode", Product.APP_TYPE_BUNDLED)
        .isArchivable());
  }

  @Test
  public void lendingStates() {
    assertTrue(locker("lendable", 1).isAvailableForLending());
    // A NULLIFIED lending state still leaves a lendable copy available for lending.
    assertTrue(locker("lendable", 1, "lending_state", Product.LENDING_STATE_NULLIFIED).isAvailableForLending());
    assertFalse(locker("lendable", 0).isAvailableForLending());
    Product offer = locker("lending_state", Product.LENDING_STATE_PENDINGBORROW);
    assertTrue(offer.isLendingOffer() && offer.isAwaitingConfirmationForBorrowing());
    Product viewed = locker("lending_state", Product.LENDING_STATE_PENDINGVIEWED);
    assertTrue(!viewed.isLendingOffer() && viewed.isAwaitingConfirmationForBorrowing());
    assertTrue(locker("lending_state", Product.LENDING_STATE_PENDINGLEND).isLent());
    // With no lenderPartyType set, the party follows the state: LENT makes this copy the lender's.
    // An expired lend with isDownloadable 0 leaves the party unknown.
    assertEquals(Product.LEND_PARTY_LENDER, locker("lending_state", Product.LENDING_STATE_LENT).getLendPartyType());
    assertTrue(locker("lending_state", Product.LENDING_STATE_EXPIRED, "lenderPartyType",
        Product.LEND_PARTY_LENDEE).isReturned());
    assertEquals(Product.LEND_PARTY_UNKNOWN, locker("lending_state", Product.LENDING_STATE_EXPIRED,
        "isDownloadable", 0).getLendPartyType());

    long now = System.currentTimeMillis();
    // The offer expires one hour from now, DAY / 24, which puts it on its last day and still
    // pending.
    Product lastDay = locker("lending_state", Product.LENDING_STATE_PENDINGBORROW, "lend_offer_expires",
        now + Library.DAY / 24, "lend_ends", 0);
    assertTrue(lastDay.isLastReminder() && lastDay.isPendingLendOffer());
    Product later = locker("lending_state", Product.LENDING_STATE_PENDINGBORROW, "lend_offer_expires",
        now + 3 * Library.DAY / 2, "lend_ends", 0);
    // An offer with 1.5 days left counts as 2 remaining days, because the partial day rounds up,
    // as getDayCount does for DAY + 1 below.
    assertEquals(2, later.getRemainingOfferDays());
    Product expired = locker("lending_state", Product.LENDING_STATE_PENDINGBORROW, "lend_offer_expires",
        now - Library.DAY / 24, "lend_ends", 0);
    // One hour past expiry the offer has expired and is no longer pending.
    assertTrue(expired.hasLendOfferExpired() && !expired.isPendingLendOffer());
  }

  @Test
  public void subscriptionAndIssueOfAPeriodical() {
    // The subscription's own subscription_ean is set to "". The issue row is then linked to the
    // subscription through a direct provider update of its subscription_ean.
    ShopProviderHelper.storeProductList(ctx, Arrays.asList(
        Library.shopProduct("9780000000035", "Daily News - Monday", 0.99f, ProductTypeV1.ENEWS),
        Library.shopProduct("9780000000042", "Daily News", 9.99f, ProductTypeV1.ENEWS).toBuilder()
            .setSubscriptionEan("").build()));
    ctx.getContentResolver().update(com.bn.nook.constants.ShopItems.Products.CONTENT_URI,
        values("subscription_ean", "9780000000042"), "_id = ?", new String[] {"9780000000035"});
    Product issue = Products.newPurchasableProductFromEanBlocking(ctx, "9780000000035");
    Product subscription = Products.newPurchasableProductFromEanBlocking(ctx, "9780000000042");
    assertTrue(issue.isIssue() && !issue.isSubscription());
    assertTrue(subscription.isSubscription() && !subscription.isIssue());
    // The issue reaches its subscription's title through that link.
    assertEquals("Daily News", issue.getSubscriptionTitle());
    assertEquals(0.99f, issue.getIssuePrice(), 0.001f);
    assertEquals(9.99f, subscription.getSubscriptionPrice(), 0.001f);
    // A locker ebook flagged isSubscription is still not an issue, so that flag alone does not
    // make one.
    assertFalse(locker("isSubscription", 1, "product_type", Product.TYPE_EBOOK).isIssue());
  }

  @Test
  public void aRequeriedShopProductStillSeesShopChanges() {
    ShopProviderHelper.storeProductList(ctx, Arrays.asList(
        Library.shopProduct("9780000000097", "Tide Tables", 1.99f, ProductTypeV1.EMAGAZINE)));
    // The count is kept in an array so the anonymous observer can change it.
    final int[] changes = new int[1];
    // The observer passed here must stay registered through requery. The later update of the shop
    // row proves this by firing it.
    Product product = Products.newPurchasableProductFromEanBlocking(ctx, "9780000000097", null,
        new android.database.ContentObserver(null) {
          @Override public void onChange(boolean selfChange) { changes[0]++; }
        });
    product.requery();
    ctx.getContentResolver().update(com.bn.nook.constants.ShopItems.Products.CONTENT_URI,
        values("title", "Tide Tables 2"), "_id = ?", new String[] {"9780000000097"});
    // Idling lets the change notification reach the observer before the count is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(changes[0] > 0);
  }

  private static android.content.ContentValues values(String key, String value) {
    android.content.ContentValues v = new android.content.ContentValues();
    v.put(key, value);
    return v;
  }

  @Test
  public void priceStringsAndDayCounts() {
    NumberFormat us = NumberFormat.getCurrencyInstance(Locale.US);
    // Zero, negative and NaN prices all print as Free, while a positive price is formatted by the
    // given NumberFormat.
    assertEquals("$2.50 Free Free Free", Product.getPriceString(us, 2.5f) + " " + Product.getPriceString(us, 0f)
        + " " + Product.getPriceString(us, -1f) + " " + Product.getPriceString(us, Float.NaN));
    // getDayCount rounds any positive span up to whole days: 1 gives 1 and DAY + 1 gives 2. Zero
    // and -1 both give 0, and -DAY gives -1.
    assertEquals(Arrays.asList(1, 1, 2, 0, 0, -1), Arrays.asList(DateUtils.getDayCount(1),
        DateUtils.getDayCount(Library.DAY), DateUtils.getDayCount(Library.DAY + 1), DateUtils.getDayCount(0),
        DateUtils.getDayCount(-1), DateUtils.getDayCount(-Library.DAY)));
  }
}
