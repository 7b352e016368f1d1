/*
 * Exercises SyncAdapter's queue-then-process cycle with a BOOKMARK-category adapter that writes
 * incoming items to ItemsProvider and logs each hook it is given. Tests queue items and acks with
 * the receive methods, call processIncoming and processAcks, and then finish with
 * completeSyncProcessing and completeAckProcessing. One test checks the effect on the provider's
 * client and syncoutadds views. The other checks the fixed order in which the hooks run and that
 * completion empties the queues.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bn.gpb.sync.SyncGPB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
  static final String A = ItemsProvider.AUTHORITY;

  /** Applies the cloud's items and acks to ItemsProvider, and records the order of the calls. */
  static class ItemsSyncAdapter extends SyncAdapter {
    final List<String> calls = new ArrayList<String>();

    ItemsSyncAdapter(SyncManagerIface manager) {
      super(SyncGPB.SyncCategoryType.BOOKMARK, manager);
    }

    /**
     * Incoming adds go in through syncin, so they are stored as synced and never show up in
     * syncoutadds.
     */
    @Override protected boolean processIncomingAdds(List<SyncGPB.SyncItem> items, boolean copy, boolean superBoot) {
      for (SyncGPB.SyncItem item : items) {
        ContentValues v = new ContentValues();
        v.put("guid", item.getGuid());
        getContentResolver().insert(ItemsProvider.uri(A, "syncin"), v);
        calls.add("add " + item.getGuid());
      }
      return true;
    }

    @Override protected boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean copy) {
      calls.add("updates " + items.size());
      return true;
    }

    @Override protected boolean processIncomingDeletes(List<SyncGPB.SyncItem> items, boolean copy) {
      for (SyncGPB.SyncItem item : items) {
        // Deletes match on guid; a delete for a guid not yet inserted removes nothing.
        getContentResolver().delete(ItemsProvider.uri(A, "syncin"), "guid=?", new String[] {item.getGuid()});
        calls.add("delete " + item.getGuid());
      }
      return true;
    }

    /**
     * Returning false here makes processIncoming return false, as the second test shows.
     */
    @Override protected boolean processIncomingConflicts(List<SyncGPB.SyncItem> items, boolean copy) {
      calls.add("conflicts " + items.size());
      return false;
    }

    /**
     * Each acked luid is the row's _id; an empty update through syncack clears the row's pending
     * state, which is what stops it leaving through syncoutadds.
     */
    @Override protected void processSuccessAcks(List<String> luids) {
      for (String luid : luids)
        getContentResolver().update(ItemsProvider.uri(A, "syncack"), new ContentValues(), "_id=?", new String[] {luid});
      calls.add("success acks " + luids);
    }

    @Override protected void processDeleteAcks(List<String> luids) { calls.add("delete acks " + luids); }

    @Override protected void processConflictAcks(List<String> luids) { calls.add("conflict acks " + luids); }

    @Override public void processErrorAcks() { calls.add("error acks"); }

    @Override public void removeAllLocalData() { }

    /**
     * Each pending local add becomes an item whose guid is local- followed by the row's _id, for
     * example local-1 for the first row.
     */
    @Override public List<SyncGPB.SyncItem.Builder> gatherOutgoingAdds() {
      List<SyncGPB.SyncItem.Builder> out = new ArrayList<SyncGPB.SyncItem.Builder>();
      Cursor c = getContentResolver().query(ItemsProvider.uri(A, "syncoutadds"), new String[] {"_id"}, null, null, null);
      while (c.moveToNext())
        out.add(SyncGPB.SyncItem.newBuilder().setGuid("local-" + c.getLong(0)));
      c.close();
      return out;
    }

    @Override public List<SyncGPB.SyncItem.Builder> gatherOutgoingUpdates() { return new ArrayList<SyncGPB.SyncItem.Builder>(); }

    @Override public List<SyncGPB.SyncItem.Builder> gatherOutgoingDeletes() { return new ArrayList<SyncGPB.SyncItem.Builder>(); }
  }

  static SyncManagerIface manager() {
    // Only the context and resolver do real work; the download members are inert and the handler
    // is null.
    return new SyncManagerIface() {
      public Context getContext() { return RuntimeEnvironment.getApplication(); }
      public ContentResolver getContentResolver() { return getContext().getContentResolver(); }
      public CloudServiceHandler getCloudServiceHandler() { return null; }
      public void doDownload(String ean, long deliveryId, int productType, boolean appUpdate, boolean force) { }
      public boolean useDownloadManager() { return false; }
      public void updateDownloadInfo(String ean, long deliveryId, int productType) { }
      public boolean triggerDownloads() { return false; }
      public String getDownloadInfoMediaType() { return null; }
    };
  }

  private ItemsSyncAdapter adapter;

  @Before
  public void setUp() {
    // A provider is created for each test, and each gets a new in-memory database, so rows don't
    // carry over between tests.
    Robolectric.buildContentProvider(ItemsProvider.class).create(A);
    adapter = new ItemsSyncAdapter(manager());
  }

  private static SyncGPB.SyncItem item(String guid) {
    return SyncGPB.SyncItem.newBuilder().setGuid(guid).build();
  }

  private int count(String path) {
    Cursor c = adapter.getContentResolver().query(ItemsProvider.uri(A, path), null, null, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void incomingItemsApplyAndAckedAddsStopGoingOut() {
    ContentValues local = new ContentValues();
    local.put("title", "made here");
    // The luid is the _id at the end of the URI that insert returns.
    String luid = adapter.getContentResolver().insert(ItemsProvider.uri(A, "client"), local).getLastPathSegment();
    adapter.receiveIncomingAdd(item("g1"));
    adapter.receiveIncomingAdd(item("g2"));
    // Deletes are processed before adds, so this delete finds no g1 yet; g1 and g2 are then
    // inserted, giving 3 client rows with the local one.
    adapter.receiveIncomingDelete(item("g1"));
    assertTrue(adapter.processIncoming(false, false));
    adapter.completeSyncProcessing();
    assertEquals(3, count("client"));
    // Only the locally made row is pending upload, and its guid is built from its luid.
    assertEquals("local-" + luid, adapter.gatherOutgoingAdds().get(0).getGuid());

    // Once its success ack is processed, the row is no longer an outgoing add.
    adapter.receiveSuccessAck(luid);
    adapter.processAcks();
    adapter.completeAckProcessing();
    assertEquals(0, adapter.gatherOutgoingAdds().size());
    assertEquals(SyncGPB.SyncCategoryType.BOOKMARK, adapter.getCategory());
  }

  @Test
  public void deletesComeFirstAndAcksInFixedOrder() {
    // Items and acks are queued in the reverse of the processing order, showing that the order
    // comes from the adapter and not from arrival.
    adapter.receiveIncomingConflict(item("c"));
    adapter.receiveIncomingUpdate(item("u"));
    adapter.receiveIncomingAdd(item("a"));
    adapter.receiveIncomingDelete(item("d"));
    adapter.receiveConflictAck("3");
    adapter.receiveDeleteAck("2");
    adapter.receiveSuccessAck("1");
    // The result is false because processIncomingConflicts returned false; the other hooks still
    // ran, as the call list shows.
    assertFalse(adapter.processIncoming(false, false));
    adapter.processAcks();
    // Incoming lists run as deletes, adds, updates, then conflicts. Acks run as success, delete,
    // conflict, then processErrorAcks, which is called even though no error ack was received.
    assertEquals("[delete d, add a, updates 1, conflicts 1, success acks [1], delete acks [2],"
        + " conflict acks [3], error acks]", adapter.calls.toString());

    adapter.calls.clear();
    // Completing both phases empties the queues: a second pass calls no incoming hook and returns
    // true, and only processErrorAcks still runs.
    adapter.completeSyncProcessing();
    adapter.completeAckProcessing();
    assertTrue(adapter.processIncoming(false, false));
    adapter.processAcks();
    assertEquals("[error acks]", adapter.calls.toString());
  }
}
