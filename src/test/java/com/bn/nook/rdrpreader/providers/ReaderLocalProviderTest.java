/*
 * Checks the reader's local content provider and the code built on it: reading points saved by
 * LRP, highlights written by HighlightHandler, row URIs, one reading point per EAN, and
 * DBAdapter's schema run. Asynchronous replies reach a main-looper handler that copies each
 * message into got, and awaitMessages idles the looper until the expected count arrives.
 */
package com.bn.nook.rdrpreader.providers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bn.nook.rdrpcommon.db.DBAdapter;
import com.bn.nook.rdrpcommon.model.HighlightData;
import com.bn.nook.rdrpreader.highlights.HighlightHandler;
import com.bn.nook.rdrpreader.model.LRP;
import com.bn.nook.reader.commonui.CNPNotesItemData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderLocalProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private final List<Message> got = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept instead
            // of msg.
            got.add(Message.obtain(msg));
        }
    };

    /** Lets the worker threads finish and the main looper deliver their replies. */
    private void awaitMessages(int n) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, got.size());
    }

    @Test
    public void lastReadingPointIsSavedAndReadBack() throws Exception {
        LRP.saveLastReadPoint(7, 1, "/books/mag", RuntimeEnvironment.getApplication());
        // The save completes off the main thread, so this loop only sleeps until the provider
        // holds a row for the path; without it the load could run first.
        for (int i = 0; i < 500 && count(ReaderLocalProvider.CONTENT_URI_CLIENT, "/books/mag") == 0; i++) {
            Thread.sleep(10);
        }
        LRP.getInstance().loadOtherLRP(0, "/books/mag", RuntimeEnvironment.getApplication(), handler, 42);
        awaitMessages(1);
        assertEquals(42, got.get(0).what);
        // The reply carries the caller's what, 42, and the offset saved above, 7.
        assertEquals(7, got.get(0).obj);
    }

    @Test
    public void highlightsAreStoredWithTheirRectangle() throws Exception {
        HighlightHandler highlights = new HighlightHandler(handler, cr);
        highlights.addHighlight(new CNPNotesItemData(0, "3", null, "text", "note",
                new HighlightData(new Region(new Rect(1, 2, 30, 40)), "a1.html")), "ean1");
        highlights.loadHighlights("ean1");
        awaitMessages(1);
        @SuppressWarnings("unchecked")
        ArrayList<CNPNotesItemData> items = (ArrayList<CNPNotesItemData>) got.get(0).obj;
        assertEquals(1, items.size());
        assertEquals("3", items.get(0).getPageNo());
        // The Region comes from one rectangle, so its bounds return exactly 1, 2, 30, 40 after the
        // round trip.
        assertEquals(new Rect(1, 2, 30, 40), ((HighlightData) items.get(0).getAppObj()).getRegion().getBounds());
    }

    @Test
    public void rowUriAddsItsIdAfterTheCallersArguments() {
        Uri first = cr.insert(ReaderLocalProvider.CONTENT_URI_CLIENT, row("a", 1));
        Uri second = cr.insert(ReaderLocalProvider.CONTENT_URI_CLIENT, row("b", 2));
        ContentValues change = new ContentValues();
        change.put("offsetrmsdk", 9);
        // The row URI's id is matched together with the caller's ean=? selection, so "b" on the
        // first row's URI changes nothing and "a" changes one row.
        assertEquals(0, cr.update(first, change, "ean=?", new String[] { "b" }));
        assertEquals(1, cr.update(first, change, "ean=?", new String[] { "a" }));
        assertEquals(1, cr.delete(ContentUris.withAppendedId(ReaderLocalProvider.CONTENT_URI_CLIENT,
                ContentUris.parseId(second)), null, null));
        // Only this test's rows: a reader closed by an earlier test may still be saving its page.
        try (Cursor c = cr.query(ReaderLocalProvider.CONTENT_URI_CLIENT, null, "ean IN (?, ?)",
                new String[] { "a", "b" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(9, c.getInt(c.getColumnIndexOrThrow("offsetrmsdk")));
        }
    }

    @Test
    public void oneReadingPointPerEanAndUnknownUrisAreRefused() {
        assertNotNull(cr.insert(ReaderLocalProvider.CONTENT_URI_CLIENT, row("a", 1)));
        // A second insert for ean "a" is refused with a null URI instead of replacing the first.
        assertNull(cr.insert(ReaderLocalProvider.CONTENT_URI_CLIENT, row("a", 2)));
        try {
            // An unmatched path throws IllegalArgumentException; fail() covers the case where the
            // query returns instead.
            cr.query(Uri.parse("content://" + ReaderLocalProvider.AUTHORITY + "/other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private int count(Uri uri, String ean) {
        try (Cursor c = cr.query(uri, null, "ean=?", new String[] { ean }, null)) {
            return c.getCount();
        }
    }

    private static ContentValues row(String ean, int page) {
        ContentValues v = new ContentValues();
        v.put("ean", ean);
        v.put("offsetrmsdk", page);
        v.put("bookdna", 1);
        v.put("lastupdated", 0L);
        return v;
    }

    /** A version change reruns the schema script, and a plain CREATE TABLE then fails. */
    @Test
    public void aFailedSchemaScriptLeavesNoTransactionOpen() throws Exception {
        // Version 1, database "schema.db" and a script with a plain CREATE TABLE, so a second run
        // of the script cannot succeed.
        DBAdapter adapter = new DBAdapter(RuntimeEnvironment.getApplication(), 1, "schema.db", "CREATE TABLE t (a INTEGER)", true);
        adapter.openDb(null);
        // The first open creates t; this one asks for version 2, unlike the 1 given to the
        // constructor, so the script runs again.
        adapter.openDb(2);
        assertFalse(adapter.getWritableDatabase().inTransaction());
    }
}
