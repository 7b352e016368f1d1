/*
 * Uses the reader as a person would, through taps, swipes, pinches and keys on its window. It
 * checks the engine's page, zoom and carousel state, the bookmarks provider, and the views shown.
 * Every gesture is followed by looper idles and settle(), which also sleeps in real time, because
 * the periodical's parse and the bookmarks provider run on other threads. Views are found by exact
 * visible text across every attached window, so entries in popups and dialogs can be tapped like
 * any other view. A few tests build adapters and image views directly to check image loading, zoom
 * bounds and bitmap composition.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bn.nook.db.Bookmarks;
import com.bn.nook.rdrpcommon.adapters.ContentAdapter;
import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.utils.ImageUtils;
import com.bn.nook.rdrpcommon.views.ImageViewTouch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.host.Gestures;

/** Jobs R2-R5, R12 and R13: the reader used as a user does, through touches and keys. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNavigationTest {
    private static final String SAMPLE = "src/test/resources/sample-periodical";

    private ActivityController<RDRPReaderActivity> reader;

    @After
    public void close() {
        if (reader != null && !reader.get().isDestroyed())
            reader.pause().stop().destroy();
    }

    /** Opens the periodical and waits for its pages to reach the engine (the parse runs on a pool thread). */
    private void open(String path) {
        reader = ReaderOpenTest.open(path);
        // Up to 20 settle rounds, about 4 s of real time, until the engine is loaded and on a
        // page; the extra settle lets the UI catch up.
        for (int i = 0; i < 20 && !(Engine.current.loaded && Engine.current.page >= 0); i++)
            settle();
        settle();
    }

    private View window() {
        return reader.get().getWindow().getDecorView();
    }

    /** Lets the bookmarks provider's worker thread and the main looper run. */
    private static void settle() {
        // 10 rounds of a 20 ms sleep and 100 ms of looper time: about 200 ms real and 1 s
        // simulated per call.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Gestures.idle(100);
        }
    }

    private void tap(float x, float y) {
        Gestures.tap(window(), x, y);
        Gestures.idle(400);
        settle();
    }

    /** Taps the middle of a view, in the window that shows it. */
    private void tap(View view) {
        int[] at = new int[2];
        // Uses window coordinates, not screen ones, because the tap goes to the root of the view's
        // own window; this lets a view in a popup be hit at its centre.
        view.getLocationInWindow(at);
        Gestures.tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        Gestures.idle(400);
        settle();
    }

    private void tap(int id) {
        tap(reader.get().findViewById(id));
    }

    @SuppressWarnings("unchecked")
    private static TextView shown(String text) {
        // WindowManagerGlobal keeps the root view of every attached window, dialogs and popups
        // included, in mViews; a copy is searched so that windows added or removed meanwhile do
        // not disturb the loop.
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> windows = new ArrayList<View>((List<View>) ReflectionHelpers.getField(global, "mViews"));
        // Newest windows are searched first, so text on a popup wins over the same text beneath
        // it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = find(windows.get(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown())
            return null;
        // Matches the whole text exactly, depth first; hidden subtrees are skipped, so a view only
        // counts if it is on screen.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private void openFooterPanel(int tab) {
        // A middle tap opens the footer and the content button opens its panel; tab 0 then shows
        // the contents and tab 1 the bookmarks.
        tap(300, 500);
        tap(R.id.content_button);
        tap(reader.get().getTabHost().getTabWidget().getChildTabViewAt(tab));
    }

    private static List<Integer> storedBookmarks() {
        List<Integer> pages = new ArrayList<Integer>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Bookmarks.CONTENT_URI_CLIENT,
                new String[] { Bookmarks.Columns.OFFSETRMSDK }, null, null, Bookmarks.Columns.OFFSETRMSDK)) {
            while (c.moveToNext())
                pages.add(c.getInt(0));
        }
        return pages;
    }

    @Test
    public void edgeTapsFlingsAndTheCarouselTurnPages() {
        open(SAMPLE);
        // The tap at x 560 turns from page 0 to 1, a leftward fling turns on to 2, and a tap at x
        // 40 goes back.
        tap(560, 500);
        assertEquals(1, Engine.current.page);
        View progress = reader.get().findViewById(R.id.content_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Gestures.swipe(window(), 500, 500, 100, 500, 100);
        Gestures.idle(400);
        assertEquals(2, Engine.current.page);
        tap(40, 500);
        assertEquals(1, Engine.current.page);
        // the header's mode button follows the page: the second page links an article
        assertEquals(View.VISIBLE, reader.get().findViewById(R.id.mode_btn).getVisibility());

        tap(300, 500);
        // After a middle tap the engine's carouselOut is false and the footer shows; choosing a
        // carousel page sets it true again.
        assertFalse(Engine.current.carouselOut);
        assertTrue(reader.get().findViewById(R.id.footer).isShown());
        // the carousel, just above the footer, has slots for pages -1 to 3 around page 1
        int[] at = new int[2];
        reader.get().findViewById(R.id.footer).getLocationInWindow(at);
        tap(540, at[1] - 20);
        assertEquals(3, Engine.current.page);
        assertTrue(Engine.current.carouselOut);
    }

    @Test
    public void aPinchZoomsWithinOneToThreeAndOpensNoFooter() {
        open(SAMPLE);
        for (int i = 0; i < 3; i++) {
            Gestures.pinch(window(), 300, 500, 2);
            Gestures.idle(400);
        }
        // Three doubling pinches end exactly at 3, the upper bound, and the footer stays hidden
        // because a pinch is not taken as a tap.
        assertEquals(3f, Engine.current.zoom, 0.01f);
        assertTrue(Engine.current.carouselOut);
        assertFalse(reader.get().findViewById(R.id.footer).isShown());
        // fingers that close from 333 px apart stay off the page-turning fifths
        for (int i = 0; i < 6; i++) {
            Gestures.pinch(window(), 300, 500, 0.6f);
            Gestures.idle(400);
        }
        // Six pinches at 0.6 end exactly at 1, the lower bound.
        assertEquals(1f, Engine.current.zoom, 0.01f);
    }

    @Test
    public void eachTouchOnThePagesReachesTheEngineOnce() {
        open(SAMPLE);
        int downs = Engine.current.inputEvents[0], releases = Engine.current.inputEvents[2];
        tap(300, 500);
        // One tap must add exactly one down and one release, so a touch passed on twice would fail
        // here.
        assertEquals(downs + 1, Engine.current.inputEvents[0]);
        assertEquals(releases + 1, Engine.current.inputEvents[2]);
    }

    @Test
    public void aZoomedPageIsNotFlungAndATapAfterAPinchOpensTheFooter() {
        open(SAMPLE);
        Gestures.pinch(window(), 300, 500, 2);
        Gestures.idle(400);
        Gestures.swipe(window(), 500, 500, 100, 500, 100);
        Gestures.idle(400);
        // Zoomed in, the fling moves nothing and the page stays at 0.
        assertEquals(0, Engine.current.page);
        // the pinch's fingers were counted once, and the count is spent
        tap(300, 500);
        assertFalse(Engine.current.carouselOut);
    }

    @Test
    public void aZoomedPageImagePansWhileContentLastsAndOneMadeFromALayoutZooms() {
        open(SAMPLE);
        ImageViewTouch image = new ImageViewTouch(reader.get());
        image.layout(0, 0, 600, 800);
        // Bitmap and view are the same size, so zoom 3 about the middle leaves equal room above
        // and below.
        image.setTouchImageBitmap(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888), true, null, null);
        image.setCurrentZoom(3f, true);
        // zoomed three times about the middle, the image reaches 800 px above and below the view
        assertTrue(image.onScroll(0, 50));
        assertTrue(image.onScroll(0, -100));
        // 5000 px overshoots the room left, so the pan stops at the edge and a further 50 px in
        // the same direction reports false.
        image.onScroll(0, 5000);
        assertFalse(image.onScroll(0, 50));

        // a view inflated from a layout zooms, then loads the full-size page
        ImageViewTouch inflated = new ImageViewTouch(reader.get(), null);
        inflated.layout(0, 0, 600, 800);
        Bitmap small = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        inflated.setBitmapCache(new java.util.HashMap<Integer, Bitmap>());
        // The first page's image path is read from the activity's private pages field, so the
        // full-size load has a real file.
        inflated.setTouchImageBitmap(small, false, "OPS/" + ReflectionHelpers.<List<Page>>getField(reader.get(), "pages").get(0).getImage(), null);
        inflated.toggleZoom(300, 400);
        assertEquals(3f, inflated.getCurrentZoom(), 0.01f);
        settle();
        // After settling, the displayed bitmap is no longer the small one, so zooming started a
        // load of the full page.
        assertNotSame(small, inflated.getBitmapDisplayed());
    }

    @Test
    public void aTapBesideTheCarouselClosesTheFooter() {
        open(SAMPLE);
        tap(300, 500);
        tap(300, 300);
        assertTrue(Engine.current.carouselOut);
        assertFalse(reader.get().findViewById(R.id.footer).isShown());
    }

    @Test
    public void theContentsTabListsTheTocAndATapGoesToItsPage() {
        open(SAMPLE);
        openFooterPanel(0);
        assertNotNull(shown("Features"));
        // Back page is listed at page 5 in the sample's TOC.
        tap(shown("Back page"));
        assertEquals(5, Engine.current.page);
        assertFalse(reader.get().findViewById(R.id.footer).isShown());
    }

    @Test
    public void withoutATocTheContentsTabListsTheArticles() throws Exception {
        Path copy = Files.createTempDirectory("periodical");
        for (File f : new File(SAMPLE).getAbsoluteFile().toPath().resolve("OPS").toFile().listFiles())
            if (f.isFile()) {
                Files.createDirectories(copy.resolve("OPS"));
                Files.copy(f.toPath(), copy.resolve("OPS").resolve(f.getName()));
            }
        Path map = copy.resolve("OPS/replicaMap.xml");
        // (?s) lets .* span lines, and the greedy match removes everything from the first <TOC> to
        // the last </TOC>.
        Files.writeString(map, Files.readString(map).replaceAll("(?s)<TOC>.*</TOC>", ""));
        open(copy.toString());
        openFooterPanel(0);
        assertNull(shown("Features"));
        // each article is listed under its first page; Net Mending starts on page 3
        tap(shown("Net Mending"));
        assertEquals(3, Engine.current.page);
    }

    @Test
    public void bookmarksAreToggledListedJumpedToAndClearedAfterAsking() {
        open(SAMPLE);
        tap(R.id.bookmark_img);
        tap(560, 500);
        tap(560, 500);
        tap(R.id.bookmark_img);
        // Pages 0 and 2 were toggled on; the header icon shows as selected for the current page 2.
        assertEquals(List.of(0, 2), storedBookmarks());
        assertTrue(reader.get().findViewById(R.id.bookmark_img).isSelected());

        openFooterPanel(1);
        assertNotNull(shown("Page 2"));
        // The bookmark on page 0 is listed as Cover.
        tap(shown("Cover"));
        assertEquals(0, Engine.current.page);

        openFooterPanel(1);
        tap(shown("Clear all"));
        // Clear all only asks; Remove all in the question confirms it.
        tap(shown("Remove all"));
        assertEquals(List.of(), storedBookmarks());
        assertFalse(reader.get().findViewById(R.id.bookmark_img).isSelected());
    }

    @Test
    public void aSecondHeaderTapRemovesOnlyThatPagesBookmark() {
        open(SAMPLE);
        tap(R.id.bookmark_img);
        tap(560, 500);
        tap(R.id.bookmark_img);
        tap(R.id.bookmark_img);
        // The second toggle on page 1 removed that bookmark and left page 0's.
        assertEquals(List.of(0), storedBookmarks());
        assertFalse(reader.get().findViewById(R.id.bookmark_img).isSelected());
    }

    @Test
    public void closingTheClearAllQuestionKeepsTheBookmarks() {
        open(SAMPLE);
        tap(R.id.bookmark_img);
        openFooterPanel(1);
        tap(shown("Clear all"));
        tap(shown("Close"));
        // Close dismisses the question, keeps the row and leaves the bookmarks list showing.
        assertEquals(List.of(0), storedBookmarks());
        assertNotNull(shown("Cover"));
    }

    @Test
    public void aBookmarkWrittenByAnotherAppIsListed() {
        open(SAMPLE);
        ContentValues values = new ContentValues();
        // The row is keyed by the sample's absolute path, as the reader keys a sideloaded file, so
        // it belongs to the open book.
        values.put(Bookmarks.Columns.EAN, new File(SAMPLE).getAbsolutePath());
        values.put(Bookmarks.Columns.OFFSETRMSDK, 4);
        values.put(Bookmarks.Columns.BOOKDNA, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Bookmarks.CONTENT_URI_CLIENT, values);
        // The settle lets the reader notice the inserted row before the panel opens.
        settle();
        openFooterPanel(1);
        assertNotNull(shown("Page 4"));
    }

    @Test
    public void turningTheDeviceReLaysTheSameScreen() {
        open(SAMPLE);
        tap(560, 500);
        RDRPReaderActivity before = reader.get();
        // Switching to landscape and passing the new configuration keeps the same activity
        // instance, so the change is handled in place rather than by recreation.
        RuntimeEnvironment.setQualifiers("+land");
        reader.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        Gestures.idle(400);
        assertSame(before, reader.get());
        assertEquals(View.GONE, reader.get().findViewById(R.id.header).getVisibility());
        assertEquals(1, Engine.current.page);
        // Page turns still work on the relaid screen.
        tap(980, 300);
        assertEquals(2, Engine.current.page);
    }

    @Test
    public void backClosesWhatIsOpenThenLeaves() {
        open(SAMPLE);
        openFooterPanel(0);
        // The first back closes the footer and navigation bar without finishing; the second
        // finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(reader.get().findViewById(R.id.footer).isShown());
        assertFalse(reader.get().findViewById(R.id.cnp_navbar_layout).isShown());
        assertFalse(reader.get().isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(reader.get().isFinishing());
    }

    private void key(int code) {
        // A down followed by an up makes one full key press.
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Gestures.idle(400);
        settle();
    }

    /** A page image that cannot be read is shown empty, and is not fetched and refreshed over and over. */
    @Test
    public void aPageImageThatCannotBeReadIsNotFetchedAgainAndAgain() {
        open(SAMPLE);
        Page page = new Page();
        page.setImage("OPS/images/pages/none.png");
        final ContentAdapter adapter = new ContentAdapter(reader.get(), new ArrayList<Page>(List.of(page)), Configuration.ORIENTATION_PORTRAIT);
        // A one-element array, because the anonymous observer can change the contents of a final
        // variable but not the variable itself.
        final int[] refreshes = { 0 };
        adapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                refreshes[0]++;
                adapter.getView(0, null, null);   // as the gallery does on a refresh
            }
        });
        adapter.getView(0, null, null);
        settle();
        settle();
        // Each refresh would call getView again and could start another fetch, so zero refreshes
        // after two settles shows that the unreadable image did not set off that cycle.
        assertEquals(0, refreshes[0]);
    }

    /** Two pages made into a spread, and a picture scaled to a thumbnail, keep each part in its place. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spreadsAndThumbnailsKeepEachPartInItsPlace() throws Exception {
        // The content reader is opened on the sample for the image loads and is closed in finally
        // even if an assertion fails.
        ContentReader.getInstance().open(new File(SAMPLE).getAbsolutePath());
        try {
            // the first page (red) on the right, the second (green) on the left
            Bitmap spread = ImageUtils.loadMultiBitmap("OPS/images/pages/pg-01.png", "OPS/images/pages/pg-02.png", true);
            int left = spread.getPixel(30, 40), right = spread.getPixel(90, 40);
            assertTrue(Color.green(left) > Color.red(left));
            assertTrue(Color.red(right) > Color.green(right));
            // An image that cannot be read yields null rather than a spread.
            assertNull(ImageUtils.loadMultiBitmap("OPS/images/pages/none.png", "", false));
        } finally {
            ContentReader.getInstance().close();
        }
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(20, 0, 40, 20);
        // The canvas clip limits the blue fill to x 20 to 40, leaving a red left half and a blue
        // right half.
        right.drawColor(Color.BLUE);
        Bitmap thumb = ImageUtils.createScaledBitmap(halves, 20, 10, 0, true, null);
        assertEquals(Color.RED, thumb.getPixel(5, 5));
        // Halving to 20 by 10 maps source x 20 to x 10, so x 5 must stay red and x 15 blue.
        assertEquals(Color.BLUE, thumb.getPixel(15, 5));
    }
}
