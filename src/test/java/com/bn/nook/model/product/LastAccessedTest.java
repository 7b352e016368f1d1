/*
 * Tests of Products.updateLastAccessedDate, which stamps when a title was last opened and returns
 * the number of rows it changed, or -1 for an empty path or package name. A locker row is matched
 * by EAN, a document outside the locker by its path in the internal docs media store, and an app
 * by its package name. A locker match also clears isNew. One test also captures System.out to
 * check the line that Usage.log prints for a read.
 */
package com.bn.nook.model.product;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bn.nook.model.Library;
import com.bn.nook.util.Usage;
import com.bn.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastAccessedTest {
  private Context ctx;

  @Before
  public void setUp() {
    ctx = Library.start();
  }

  @Test
  public void openingATitleStampsItsLibraryRowAndClearsNew() {
    // Library.locker takes the EAN, the title, and then pairs of column name and value.
    Library.locker("9780000000066", "Opened", "_data", "/books/opened.epub", "isNew", 1);
    // before is in seconds and is taken before the update, so the stored stamp must not be earlier
    // than the call.
    long before = System.currentTimeMillis() / 1000;
    assertEquals(1, Products.updateLastAccessedDate(ctx, "9780000000066", "/books/opened.epub"));
    Product opened = Products.newLockerProductFromEanBlocking(ctx, "9780000000066");
    assertFalse(opened.isNew());
    assertTrue(opened.getDateLastAccessed() >= before);

    // System.out is swapped for a buffer and restored in finally, so a failing log call cannot
    // leave later tests printing into the buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Usage.log(ctx, Usage.Library__item_read, "9780000000066");
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("kpi: Library item_read 9780000000066"));
  }

  @Test
  public void withoutALockerRowTheDocumentIsFoundByPath() {
    ContentValues doc = new ContentValues();
    doc.put("_data", "/sdcard/notes.pdf");
    ctx.getContentResolver().insert(MediaStore.Docs.Media.INTERNAL_CONTENT_URI, doc);
    // This EAN has no locker row, so the update falls back to the path and changes the document
    // row. A null EAN takes the same path lookup.
    assertEquals(1, Products.updateLastAccessedDate(ctx, "9780000000073", "/sdcard/notes.pdf"));
    assertEquals(1, Products.updateLastAccessedDate(ctx, null, "/sdcard/notes.pdf"));
    // An unknown path matches nothing and returns 0, unlike the empty path on the next line, which
    // returns -1.
    assertEquals(0, Products.updateLastAccessedDate(ctx, null, "/sdcard/other.pdf"));
    assertEquals(-1, Products.updateLastAccessedDate(ctx, "9780000000073", ""));
    Cursor c = ctx.getContentResolver().query(MediaStore.Docs.Media.INTERNAL_CONTENT_URI,
        new String[] {"date_last_accessed"}, "_data = ?", new String[] {"/sdcard/notes.pdf"}, null);
    // moveToFirst is checked first, so getLong only reads an existing row.
    assertTrue(c.moveToFirst() && c.getLong(0) > 0);
    c.close();
  }

  @Test
  public void anAppIsFoundByItsPackage() {
    Library.locker("9780000000080", "Game", "product_type", Product.TYPE_APP, "packageName", "com.example.game",
        "isNew", 1);
    // The one-argument overload looks the row up by package name, not by EAN.
    assertEquals(1, Products.updateLastAccessedDate(ctx, "com.example.game"));
    assertEquals(-1, Products.updateLastAccessedDate(ctx, ""));
    assertFalse(Products.newLockerProductFromEanBlocking(ctx, "9780000000080").isNew());
  }
}
