/*
 * Exercises the process-wide locker EAN cache. setUp seeds locker rows that cover ownership, a
 * disabled trial, lending, borrowing, an app and a declined purchase. It then initializes the
 * cache and runs the refresh service by hand, waiting for its broadcast so every test queries a
 * ready cache. The tests check the cache's answers, entries inserted in memory between refreshes,
 * and subscription lookups through Products.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bn.gpb.productinfo.ProductInfo.ProductTypeV1;
import com.bn.nook.model.Library;
import com.bn.nook.model.ShopProviderHelper;
import com.bn.nook.model.product.Product;
import com.bn.nook.model.product.Products;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockerEanCacheTest {
  private Context ctx;
  /**
   * Path of a real temporary file, stored as the owned book's _data so the cache has an existing
   * file to report.
   */
  private String file;

  @Before
  public void setUp() throws Exception {
    ctx = Library.start();
    File f = File.createTempFile("issue", ".epub");
    f.deleteOnExit();
    file = f.getPath();
    // Each locker call takes an EAN and a title, followed by column/value pairs; the borrowed row
    // passes two pairs.
    Library.locker("9780000000301", "Owned", "_data", file);
    Library.locker("9780000000318", "Trial", "purchase_status", Product.PURCHASE_STATUS_DISABLED);
    Library.locker("9780000000325", "Lent", "lending_state", Product.LENDING_STATE_LENT);
    Library.locker("9780000000332", "Borrowed", "lending_state", Product.LENDING_STATE_BORROWED,
        "lenderPartyType", Product.LEND_PARTY_LENDEE);
    Library.locker("9780000000349", "Game", "product_type", Product.TYPE_APP, "packageName", "com.example.game");
    Library.locker("9780000000356", "Declined", "purchase_status", Product.PURCHASE_STATUS_DECLINED);
    LockerEanCache.initialize(ctx);
    // the cache lives as long as the process: after an earlier test it only refreshes
    if (shadowOf((Application) ctx).peekNextStartedService() == null)
      LockerEanCache.refresh(ctx);
    runRefresh();
  }

  /** Runs the refresh the cache asked for, as the device runs the service, and waits for its broadcast. */
  private void runRefresh() throws Exception {
    // The queued start is taken rather than run, and must target the cache's own service class.
    Intent started = shadowOf((Application) ctx).getNextStartedService();
    assertEquals(LockerEanCache.LockerEanCacheService.class.getName(), started.getComponent().getClassName());
    // A one-element array lets the anonymous receiver set a flag that the enclosing method reads.
    final boolean[] refreshed = new boolean[1];
    // Registered before the service starts, so the broadcast cannot be sent before anyone listens.
    ctx.registerReceiver(new android.content.BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent i) { refreshed[0] = true; }
    }, new android.content.IntentFilter(LockerEanCache.CACHE_REFRESHED_BROADCAST));
    // Runs the service by hand with the intent it was started with: create, then one command with
    // flags 0 and start id 1.
    Robolectric.buildService(LockerEanCache.LockerEanCacheService.class, started).create().startCommand(0, 1);
    // Waits up to about 5 s (500 × 10 ms), idling the main looper each time so the refreshed
    // broadcast is delivered to the receiver.
    for (int i = 0; i < 500 && !refreshed[0]; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(refreshed[0] && LockerEanCache.isReadyToQuery());
  }

  @Test
  public void answersForTheLockerAfterInitialize() {
    assertTrue(LockerEanCache.isInitialized());
    assertEquals(file, LockerEanCache.getValidFilePathOrPackageName("9780000000301"));
    assertEquals("com.example.game", LockerEanCache.getValidFilePathOrPackageName("9780000000349"));
    assertTrue(LockerEanCache.isPurchasedAndNotBorrowed("9780000000301"));
    // A borrowed row whose lender party is the lendee does not count as
    // purchased-and-not-borrowed, yet it is still purchasable.
    assertFalse(LockerEanCache.isPurchasedAndNotBorrowed("9780000000332"));
    assertTrue(LockerEanCache.isDisabledFreeTrial("9780000000318"));
    assertTrue(LockerEanCache.isLent("9780000000325"));
    assertFalse(LockerEanCache.isPurchasable("9780000000301"));
    assertTrue(LockerEanCache.isPurchasable("9780000000332"));
    // A declined purchase is left out of the cache entirely, so the EAN reads as purchasable.
    assertFalse(LockerEanCache.containsEan("9780000000356"));
    assertTrue(LockerEanCache.isPurchasable("9780000000356"));
  }

  @Test
  public void insertsShowBeforeTheNextRefreshAndARefreshReplacesThem() throws Exception {
    // Marks the EAN as purchased but gives no path, so it has no file path or package until a
    // download is inserted.
    LockerEanCache.insertRecentlyPurchasedEan("9780000000363");
    assertTrue(LockerEanCache.isPurchasedAndNotBorrowed("9780000000363"));
    assertNull(LockerEanCache.getValidFilePathOrPackageName("9780000000363"));
    LockerEanCache.insertDownloadedProduct("9780000000363", Product.TYPE_EMAGAZINE, file);
    assertEquals(file, LockerEanCache.getValidFilePathOrPackageName("9780000000363"));
    LockerEanCache.insertInstalledApp("9780000000370", "com.example.other");
    assertEquals("com.example.other", LockerEanCache.getValidFilePathOrPackageName("9780000000370"));
    // A refresh rebuilds the cache from the provider, so in-memory inserts with no locker row are
    // dropped.
    LockerEanCache.refresh(ctx);
    runRefresh();
    assertFalse(LockerEanCache.containsEan("9780000000363"));
  }

  @Test
  public void anIssueIsSubscribedWhenItsSubscriptionIsOwned() throws Exception {
    // The subscription row has to reach the cache through a refresh before an issue can count as
    // subscribed.
    Library.locker("9780000000387", "Daily News", "product_type", Product.TYPE_ENEWSPAPER, "isSubscription", 1);
    LockerEanCache.refresh(ctx);
    runRefresh();
    // Two shop issues: one names the owned subscription, and the other names an EAN that has no
    // locker row.
    ShopProviderHelper.storeProductList(ctx, Arrays.asList(
        Library.shopProduct("9780000000394", "Daily News - Monday", 0.99f, ProductTypeV1.ENEWS).toBuilder()
            .setSubscriptionEan("9780000000387").build(),
        Library.shopProduct("9780000000400", "Other News - Monday", 0.99f, ProductTypeV1.ENEWS).toBuilder()
            .setSubscriptionEan("9780000000417").build()));
    assertTrue(Products.newPurchasableProductFromEanBlocking(ctx, "9780000000394").isSubscribed());
    assertFalse(Products.newPurchasableProductFromEanBlocking(ctx, "9780000000400").isSubscribed());
    // The owned subscription product itself also reports as subscribed.
    assertTrue(Products.newLockerProductFromEanBlocking(ctx, "9780000000387").isSubscribed());
  }
}
