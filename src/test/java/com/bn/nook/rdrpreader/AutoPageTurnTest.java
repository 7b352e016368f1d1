/*
 * Drives the reader's hidden page-turn test from start to finish. The drag opens a stack of setup
 * dialogs, and answering them starts a thread that taps the page forward. The same drag later
 * offers to stop that thread. Each real-time sleep is paired with a looper idle, so the test's own
 * thread and the main looper advance together.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.engine.Engine;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class AutoPageTurnTest {

    /** The secret motion: a slow drag down the right edge, over 55 points within 2 s. */
    private static void secretMotion(View window) {
        Gestures.swipe(window, 570, 100, 570, 900, 1500);
        // The 400 ms idle lets the dialogs that the motion opens be shown before the caller
        // inspects them.
        Gestures.idle(400);
    }

    /** Runs the device for ms of real time, its clock in pace, as the test's thread posts taps. */
    private static void run(long ms) throws InterruptedException {
        // Each pass sleeps 16 ms and then idles 16 ms, so run(3500) makes at most about 218
        // passes; the loop is bounded by wall-clock time, not by a pass count.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
            Thread.sleep(16);
            Gestures.idle(16);
        }
    }

    private static String title(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    @Test
    public void theSecretMotionStartsATestThatTurnsPagesUntilStopped() throws InterruptedException {
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(LastReadingPointTest.PATH);
        View window = reader.get().getWindow().getDecorView();
        secretMotion(window);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // All three dialogs are up at once, with the last one shown (index 2) on top, so they are
        // answered from index 2 down to index 0.
        assertEquals(3, shown.size());
        assertEquals("Page turn delay", title(shown.get(2)));
        shadowOf((AlertDialog) shown.get(2)).clickOnItem(0);
        assertEquals("Test duration", title(shown.get(1)));
        shadowOf((AlertDialog) shown.get(1)).clickOnItem(0);
        assertEquals("Start test", title(shown.get(0)));
        shadowOf((AlertDialog) shown.get(0)).clickOnItem(0);
        // A tap near the right edge each 3 s
        for (int i = 0; i < 500 && Engine.current.page < 2; i++)
            run(16);
        // The loop gives up after 500 runs, about 8 s of real time, and this assertion then fails.
        assertEquals(2, Engine.current.page);

        secretMotion(window);
        Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals("Stop current test?", title(stop));
        shadowOf((AlertDialog) stop).clickOnItem(0);
        // A tap already on its way still lands; then the test's thread ends.
        run(3500);
        int page = Engine.current.page;
        // A second 3.5 s window, longer than the tap interval, with no page change shows that the
        // thread has ended.
        run(3500);
        assertEquals(page, Engine.current.page);
        reader.pause().stop().destroy();
    }
}
