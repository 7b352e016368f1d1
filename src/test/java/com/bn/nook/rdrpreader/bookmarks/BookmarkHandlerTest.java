/*
 * Exercises BookmarkHandler against a BookmarksProvider registered under the Bookmarks authority.
 * Each add, remove or load posts one message to a main-looper handler whose obj is that book's
 * current bookmark list, collected in order in loaded.
 */
package com.bn.nook.rdrpreader.bookmarks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bn.nook.db.Bookmarks;
import com.bn.nook.reader.common.providers.BookmarksProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHandlerTest {
    private final List<Object> loaded = new ArrayList<Object>();

    private void await(int n) throws InterruptedException {
        // Up to 500 polls 10 ms apart, idling the main looper so replies are delivered; exactly n
        // is then required, so an extra message also fails.
        for (int i = 0; i < 500 && loaded.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, loaded.size());
    }

    @Test
    public void addedBookmarksAreReloadedAndRemovedPerBook() throws Exception {
        Robolectric.setupContentProvider(BookmarksProvider.class, Bookmarks.AUTHORITY);
        BookmarkHandler bookmarks = new BookmarkHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loaded.add(msg.obj);
            }
        }, RuntimeEnvironment.getApplication().getContentResolver());

        bookmarks.addBookmark(4, 1, "mag");
        await(1);
        bookmarks.addBookmark(9, 1, "mag");
        await(2);
        bookmarks.addBookmark(2, 1, "other");
        await(3);
        // The second reply for "mag" lists both its bookmarks in order and none from "other".
        assertEquals(List.of(4, 9), loaded.get(1));
        bookmarks.removeBookmark(4, "mag");
        await(4);
        assertEquals(List.of(9), loaded.get(3));
        // A first argument of -1 empties the whole book, as the empty list shows.
        bookmarks.removeBookmark(-1, "mag");
        await(5);
        assertEquals(List.of(), loaded.get(4));
        bookmarks.loadBookmarks("other");
        await(6);
        assertEquals(List.of(2), loaded.get(5));
    }
}
