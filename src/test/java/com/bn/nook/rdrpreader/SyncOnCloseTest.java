/*
 * Checks that closing a purchased periodical after a change broadcasts a sync request, and that
 * none is sent without a change or for a side-loaded file. A bookmark toggle makes the change, the
 * test waits for the application's dirty flag, then runs the activity through pause, stop and
 * destroy and looks up the intents LastReadingPointTest recorded.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class SyncOnCloseTest {
    static final String SYNC = "com.bn.nook.intent.action.do.sync";

    /** A tap on the header's bookmark icon. */
    static void toggleBookmark(ActivityController<RDRPReaderActivity> reader) {
        Gestures.tap(reader.get().getWindow().getDecorView(), 580, 22);
        Gestures.idle(400);
    }

    @Test
    public void aPurchasedPeriodicalClosedWithANewBookmarkAsksForASync() {
        ActivityController<RDRPReaderActivity> reader = LastReadingPointTest.openPurchased("9781234567897");
        toggleBookmark(reader);
        // Waiting for the dirty flag first means the close, not a late toggle, decides whether a
        // sync goes out.
        LastReadingPointTest.until(() -> ((RDRPReaderApp) reader.get().getApplication()).isDirty());
        reader.pause().stop().destroy();
        Intent sync = LastReadingPointTest.sent(SYNC);
        assertEquals(-2, sync.getIntExtra("com.bn.intent.extra.do.sync.category", 0));
        assertTrue(sync.getBooleanExtra("com.bn.intent.extra.do.sync.reason.bookclosed", false));
    }

    @Test
    public void noSyncWithoutAChangeNorForASideLoadedPeriodical() {
        LastReadingPointTest.openPurchased("9781234567897").pause().stop().destroy();
        assertNull(LastReadingPointTest.sent(SYNC));
        // Opened from a file path rather than an EAN; the same dirty wait rules out an
        // unregistered change as the reason no intent appears.
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(LastReadingPointTest.PATH);
        toggleBookmark(reader);
        LastReadingPointTest.until(() -> ((RDRPReaderApp) reader.get().getApplication()).isDirty());
        reader.pause().stop().destroy();
        assertNull(LastReadingPointTest.sent(SYNC));
    }
}
