/*
 * Pins down how SyncedContentProvider splits one table into path views. client is for app reads
 * and writes and syncin for writes from the cloud. syncoutadds, syncoutupdates and syncoutdeletes
 * hold pending uploads, and syncack marks them sent. Each test registers a fresh ItemsProvider and
 * reads the views back as title-sorted, semicolon-joined strings.
 */
package com.bn.nook.cloud.iface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncedContentProviderTest {
  static final String A = ItemsProvider.AUTHORITY;
  private ContentResolver resolver;

  @Before
  public void register() {
    Robolectric.buildContentProvider(ItemsProvider.class).create(A);
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Returns the inserted row's URI, or null when the path refuses inserts.
   */
  private Uri add(String path, String title) {
    ContentValues v = new ContentValues();
    v.put("title", title);
    return resolver.insert(ItemsProvider.uri(A, path), v);
  }

  private String titles(String path) {
    Cursor c = resolver.query(ItemsProvider.uri(A, path), new String[] {"title"}, null, null, "title");
    StringBuilder s = new StringBuilder();
    while (c.moveToNext())
      s.append(c.getString(0)).append(';');
    c.close();
    return s.toString();
  }

  @Test
  public void clientWritesWaitForUploadUntilAcked() {
    Uri a = add("client", "a");
    // The first change notification is for the new row's own URI.
    assertEquals(a, shadowOf(resolver).getNotifiedUris().get(0).uri);
    add("syncin", "b");
    ContentValues v = new ContentValues();
    v.put("title", "b2");
    // A row that came through syncin becomes a pending update once the client edits it; it never
    // becomes a pending add.
    assertEquals(1, resolver.update(ItemsProvider.uri(A, "client"), v, "title=?", new String[] {"b"}));
    assertEquals("a;b2;", titles("client"));
    assertEquals("a;", titles("syncoutadds"));
    assertEquals("b2;", titles("syncoutupdates"));

    // An ack with no selection clears every pending row, here one add and one update, and returns
    // that count.
    assertEquals(2, resolver.update(ItemsProvider.uri(A, "syncack"), new ContentValues(), null, null));
    assertEquals("", titles("syncoutadds") + titles("syncoutupdates"));

    // Deleting an acked row through its item URI hides it from client but queues it in
    // syncoutdeletes until the delete is acked.
    assertEquals(1, resolver.delete(a, "_id=?", new String[] {a.getLastPathSegment()}));
    assertEquals("b2;", titles("client"));
    assertEquals("a;", titles("syncoutdeletes"));
    // After this ack, the deleted row no longer shows up even in syncin.
    resolver.update(ItemsProvider.uri(A, "syncack"), new ContentValues(), null, null);
    assertEquals("b2;", titles("syncin"));
  }

  @Test
  public void unsentAddIsDroppedOnDelete() {
    add("client", "a");
    // A client row that was never acked is removed outright: it appears neither in syncin nor as a
    // pending delete.
    assertEquals(1, resolver.delete(ItemsProvider.uri(A, "client"), null, null));
    assertEquals("", titles("syncin") + titles("syncoutdeletes"));
  }

  @Test
  public void pathsMatchWithOrWithoutSegment() {
    // Any segment after the view name is ignored when matching the path.
    assertNotNull(add("client/items", "a"));
    assertNotNull(add("syncin/7", "b"));
    assertEquals("a;", titles("syncoutadds/x"));
    // An empty path, an upload view and an unknown path all refuse inserts, and an unknown path
    // also returns a null cursor.
    assertNull(add("", "c"));
    assertNull(add("syncoutadds", "d"));
    assertNull(add("other", "e"));
    assertNull(resolver.query(ItemsProvider.uri(A, "other"), null, null, null, null));
    assertEquals("a;b;", titles("client"));
  }
}
