/*
 * Exercises HighlightHandler over the application's content resolver: additions, updates and
 * removals are stored per book EAN, and loadHighlights posts the book's current list to a
 * main-looper handler as CMD_SET_HIGHLIGHTS. The load helper waits for exactly one new posting, so
 * each check sees the state left by every earlier write.
 */
package com.bn.nook.rdrpreader.highlights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bn.nook.rdrpcommon.model.HighlightData;
import com.bn.nook.reader.commonui.CNPNotesItemData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightHandlerTest {
    private final List<ArrayList<CNPNotesItemData>> posted = new ArrayList<ArrayList<CNPNotesItemData>>();
    private final HighlightHandler highlights = new HighlightHandler(new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Any other command posted here fails the test.
            assertEquals(HighlightHandler.CMD_SET_HIGHLIGHTS, msg.what);
            posted.add((ArrayList<CNPNotesItemData>) msg.obj);
        }
    }, RuntimeEnvironment.getApplication().getContentResolver());

    /** Loads the book's highlights and waits for the list posted to the handler. */
    private ArrayList<CNPNotesItemData> load(String ean) throws InterruptedException {
        // Counting before the load makes posted.get(n) the reply to this load; if none comes
        // within about five seconds, get(n) throws.
        int n = posted.size();
        highlights.loadHighlights(ean);
        for (int i = 0; i < 500 && posted.size() == n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return posted.get(n);
    }

    private static CNPNotesItemData item(int id, String text, String note) {
        // Every item shares page "3", one rectangle and "a1.html", so cases differ only in id,
        // text and note.
        return new CNPNotesItemData(id, "3", null, text, note, new HighlightData(new Region(new Rect(10, 20, 300, 40)), "a1.html"));
    }

    @Test
    public void highlightsAreAddedUpdatedLoadedAndRemovedPerBook() throws InterruptedException {
        highlights.addHighlight(item(0, "the last manned light", null), "mag");
        highlights.addHighlight(item(0, "the ferry waits", null), "mag");
        highlights.addHighlight(item(0, "net mending", null), "other");
        ArrayList<CNPNotesItemData> mag = load("mag");
        assertEquals(2, mag.size());

        // The id is taken from the loaded row because the update matches by it; page "3" must
        // survive the update.
        highlights.updateHighlight(item(mag.get(0).getItemId(), "the last manned light", "visit in May"), "mag");
        highlights.removeHighlight(mag.get(1), "mag");
        mag = load("mag");
        assertEquals(1, mag.size());
        assertEquals("visit in May", mag.get(0).getNoteContent());
        assertEquals("3", mag.get(0).getPageNo());

        // Clears only "mag"; the "other" highlight added at the start still loads.
        highlights.removeHighlights("mag");
        assertEquals(0, load("mag").size());
        assertEquals(1, load("other").size());
    }

    @Test
    public void anUpdateForAnotherArticleOrAHighlightWithoutRegionChangesNothing() throws InterruptedException {
        highlights.addHighlight(item(0, "the ferry waits", "note"), "mag");
        // Stored with no HighlightData, this item is expected not to come back, so the final list
        // holds only the first.
        highlights.addHighlight(new CNPNotesItemData(0, "3", null, "no region", null, null), "mag");
        int id = load("mag").get(0).getItemId();
        // Same id, but another article, page and note; the stored note "note" is expected to stay.
        highlights.updateHighlight(new CNPNotesItemData(id, "4", null, "moved", "other note",
                new HighlightData(new Region(new Rect(0, 0, 1, 1)), "a2.html")), "mag");
        ArrayList<CNPNotesItemData> mag = load("mag");
        assertEquals(1, mag.size());
        assertEquals("note", mag.get(0).getNoteContent());
    }
}
