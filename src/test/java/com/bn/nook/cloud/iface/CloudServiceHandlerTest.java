/*
 * Drives CloudServiceHandler's shared logic through a subclass that records its download, failure
 * and file-delete hooks as strings, so each test compares one call list. The download tests pass
 * lists of DownloadURLV1 entries and check which URL pair and receiver reach the download hook, or
 * that the failure hook is called instead. The delete test registers a products table at
 * MediaStore.AUTHORITY and seeds it. It then runs doDeleteProduct on a known and an unknown EAN,
 * waits for the background delete thread, and checks the table, the hook calls and the sync
 * broadcast.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bn.gpb.GpbCommons;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.provider.MediaStore;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceHandlerTest {
  /** The device's Docs products table, served as a synced provider. */
  public static class DocsProvider extends ItemsProvider {
    @Override protected String getProviderAuthority() { return MediaStore.AUTHORITY; }
    @Override protected String table() { return "products"; }
  }

  /** Records what the base class hands to its hooks. */
  static class RecordingHandler extends CloudServiceHandler {
    /**
     * Hook calls in arrival order; each test asserts on this list's toString.
     */
    final List<String> calls = new ArrayList<String>();

    @Override protected void sendDownloadIntent(Context ctx, String ean, String url, String infoUrl,
        long deliveryId, ByteString licenceFile, boolean inStore, int productType, String mediaType,
        String csRcvrPkgName, String csRcvrClassName) {
      // Only the EAN, both URLs and the receiver go into the string; delivery ID, licence, product
      // type and media type are left out.
      calls.add("download " + ean + " " + url + " " + infoUrl + " " + csRcvrPkgName + "/" + csRcvrClassName);
    }

    @Override public void sendDownloadRequestFailedIntent(Context ctx, String ean) { calls.add("failed " + ean); }

    @Override public void deleteItemFiles(Context ctx, ProductInfo.ProductTypeV1 productType, String ean,
        String whispernetId, String pageZeroURL, String resourceId, String mediaType) {
      calls.add("delete files " + ean);
    }

    /**
     * The remaining abstract members return empty or default values so the class can be
     * instantiated; none of them records a call, so using them leaves calls unchanged.
     */
    @Override public SyncAdapter[] createAllSyncAdapters(SyncManagerIface m) { return new SyncAdapter[0]; }
    @Override public List<DownloadValues> getAllDownloadValuesFromLocalProductData(Context ctx) { return null; }
    @Override public void onDownloadComplete(Context ctx, String ean, String downloadPath) { }
    @Override public boolean clearRejectedItem(Context ctx, String ean) { return false; }
    @Override public DownloadValues getDownloadValuesFromLocalProductData(Context ctx, String ean, boolean inStore) { return null; }
    @Override public long getDeliveryIdFromLocalProductData(Context ctx, String ean, long def) { return def; }
    @Override public long getLendIdFromLocalProductData(Context ctx, String ean, long def) { return def; }
    @Override public void displayCloudError(Context ctx, String ean, int id, String title, String message, String details) { }
    @Override public void updateEbookKey(Context ctx, String ean, String ebookKey) { }
    @Override public String getReadPositionValue(Context ctx, String from) { return null; }
    @Override public String getReadPositionLuid(Context ctx, String from) { return null; }
    @Override public Cursor getReadPositionRow(Context ctx, String from) { return null; }
    @Override public void downloadThumbNailImages(Context ctx) { }
  }

  private final RecordingHandler handler = new RecordingHandler();
  private final Context ctx = RuntimeEnvironment.getApplication();

  private static GpbCommons.DownloadURLV1 url(String key, String url) {
    return GpbCommons.DownloadURLV1.newBuilder().setKey(key).setUrl(url).build();
  }

  /**
   * Every download uses the same EAN, an empty licence, inStore false, product type 2 and one
   * receiver pair, so only the delivery ID and the URL list vary between cases.
   */
  private void download(long deliveryId, GpbCommons.DownloadURLV1... urls) {
    handler.sendDownloadIntent(ctx, "9781000000011", Arrays.asList(urls), deliveryId, ByteString.EMPTY,
        false, 2, "magazine", "com.example.receiver", "com.example.receiver.DownloadDone");
  }

  @Test
  public void downloadGetsBaseAndEpubJoinedAndReceiverInOrder() {
    download(42, url("BASE_URL", "https://cdn.test/"), url("COVER", "https://cdn.test/c.jpg"),
        url("EPUB", "m/1.epub"), url("BASE_URL", "https://other.test/"));
    assertEquals("[download 9781000000011 https://cdn.test/m/1.epub https://other.test/"
        + " com.example.receiver/com.example.receiver.DownloadDone]", handler.calls.toString());
  }

  @Test
  public void badDeliveryIdOrShortUrlIsRefused() {
    // Three refusals, each reported once through the failure hook with no download: a delivery ID
    // of 0, a joined URL as short as a/b, and a list with no EPUB entry.
    download(0, url("BASE_URL", "https://cdn.test/"), url("EPUB", "m/1.epub"));
    download(42, url("BASE_URL", "a/"), url("EPUB", "b"));
    download(42, url("COVER", "https://cdn.test/c.jpg"));
    assertEquals("[failed 9781000000011, failed 9781000000011, failed 9781000000011]",
        handler.calls.toString());
  }

  /**
   * doDeleteProduct does its work on a thread named DeleteProductThread; joining it, for up to 5
   * seconds per match, lets the assertions see its writes. If the thread has already ended, it is
   * absent from the map and the loop returns at once.
   */
  private void awaitDeleteThread() throws InterruptedException {
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t.getName().equals("DeleteProductThread"))
        t.join(5000);
  }

  @Test
  public void deleteProductMarksRowAndRequestsLibrarySync() throws Exception {
    Robolectric.buildContentProvider(DocsProvider.class).create(MediaStore.AUTHORITY);
    ContentResolver resolver = ctx.getContentResolver();
    // Rows go in through syncin, so they are stored as already synced rather than queued as local
    // adds.
    for (String ean : new String[] {"9781000000011", "9781000000028"}) {
      ContentValues v = new ContentValues();
      v.put("ean", ean);
      v.put("locker_status", "ACTIVE");
      resolver.insert(ItemsProvider.uri(MediaStore.AUTHORITY, "syncin/products"), v);
    }

    handler.doDeleteProduct(ctx, "9781000000011");
    awaitDeleteThread();
    // An EAN with no row must change nothing: no file delete, no row and no second broadcast.
    handler.doDeleteProduct(ctx, "9780000000000");
    awaitDeleteThread();

    assertEquals("[delete files 9781000000011]", handler.calls.toString());
    // The deleted row is listed in syncoutdeletes with locker_status DELETED, so it waits for
    // upload instead of being removed outright.
    Cursor c = resolver.query(ItemsProvider.uri(MediaStore.AUTHORITY, "syncoutdeletes/products"),
        new String[] {"ean", "locker_status"}, null, null, null);
    assertTrue(c.moveToFirst());
    assertEquals("9781000000011 DELETED", c.getString(0) + " " + c.getString(1));
    assertEquals(1, c.getCount());
    c.close();
    // Exactly one broadcast is expected: a sync request for the library category, sent only for
    // the known EAN.
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(1, sent.size());
    assertEquals(CloudIntents.ACTION_BN_DO_SYNC, sent.get(0).getAction());
    assertEquals(SyncManagerIface.SYNC_CATEGORY_LIBRARY,
        sent.get(0).getIntExtra(CloudIntents.EXTRA_BN_DO_SYNC_CATEGORY, -1));
  }
}
