/*
 * Checks where the reader stores and announces the last page read: on close, on a shutdown
 * broadcast, and offline for a purchased periodical. It also checks how the reader answers another
 * app's read-position reply. Helpers open the reader, poll until background writes land, read
 * either provider's offset column by ean, find the newest broadcast of an action, and send a
 * reply.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.bn.nook.db.LastReadingPoint;
import com.bn.nook.rdrpreader.providers.ReaderLocalProvider;
import com.bn.nook.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.Engine;
import stubs.host.Driver;
import stubs.host.Gestures;

@RunWith(RobolectricTestRunner.class)
public class LastReadingPointTest {
    static final String PATH = "src/test/resources/sample-periodical";
    /**
     * A sideloaded file is keyed by its absolute path; the tests query both stores and check the
     * set broadcast using this value as the ean.
     */
    static final String EAN = new File(PATH).getAbsolutePath();
    static final String REPLY = "com.bn.nook.intent.action.do.get.readposition.done";
    static final String SET = "com.bn.nook.intent.action.do.set.readposition";

    /** Lets the reader's background tasks and the main looper run until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Up to 500 rounds of a 10 ms sleep plus 10 ms of looper time, about 5 s of real time; the
        // closing assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
            Gestures.idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the reader on the sample as a purchased periodical with this ean. */
    static ActivityController<RDRPReaderActivity> openPurchased(String ean) {
        // Device setup runs before buildActivity so it is in place when onCreate runs; setup()
        // then takes the activity through create, start and resume.
        Driver.setUpDevice();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(EAN))).putExtra("product_details_type", "magazine")
                .putExtra("product_details_ean", ean);
        ActivityController<RDRPReaderActivity> reader = Robolectric.buildActivity(RDRPReaderActivity.class, intent).setup();
        Gestures.idle(500);
        return reader;
    }

    static int offset(Uri uri, String ean) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "ean = ?",
                new String[] { ean }, null)) {
            // -1 means there is no row for the ean, which the offline test relies on to show that
            // a store was left untouched.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("offsetrmsdk")) : -1;
        }
    }

    static Intent sent(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans newest first, so a repeated action yields its latest intent; returns null when
        // none was sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (action.equals(sent.get(i).getAction()))
                return sent.get(i);
        return null;
    }

    static void reply(String value, String ean) {
        Intent intent = new Intent(REPLY).putExtra("com.bn.intent.extra.getreadposition.value", value);
        if (ean != null)
            intent.putExtra("com.bn.intent.extra.getreadposition.ean", ean);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The 400 ms idle lets the receiver run and any dialog it raises appear before the caller
        // looks.
        Gestures.idle(400);
    }

    @Test
    public void thePageReadLastIsKeptOnCloseAndOpenedAgain() {
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(PATH);
        View window = reader.get().getWindow().getDecorView();
        Gestures.tap(window, 560, 512);
        Gestures.idle(400);
        Gestures.tap(window, 560, 512);
        Gestures.idle(400);
        // Two taps on the right side turn two pages from the opening page 0.
        assertEquals(2, Engine.current.page);
        reader.pause().stop().destroy();
        until(() -> offset(ReaderLocalProvider.CONTENT_URI_CLIENT, EAN) == 2
                && offset(LastReadingPoint.CONTENT_URI_CLIENT, EAN) == 2 && sent(SET) != null);
        assertEquals(EAN, sent(SET).getStringExtra("com.bn.intent.extra.setreadposition.ean"));
        // The page travels under an extra whose key is the action string itself.
        assertEquals(2, sent(SET).getIntExtra(SET, -1));

        reader = ReaderOpenTest.open(PATH);
        // Reopening restores page 2 from what the close stored.
        until(() -> Engine.current.page == 2);
        reader.pause().stop().destroy();
    }

    @Test
    public void aShutdownSavesThePageOfTheOpenReader() {
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(PATH);
        Gestures.tap(reader.get().getWindow().getDecorView(), 560, 512);
        Gestures.idle(400);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // The shutdown broadcast alone saves page 1; the reader is destroyed only after this
        // check.
        until(() -> offset(ReaderLocalProvider.CONTENT_URI_CLIENT, EAN) == 1
                && offset(LastReadingPoint.CONTENT_URI_CLIENT, EAN) == 1);
        reader.pause().stop().destroy();
    }

    @Test
    public void aReplyNamingAnotherPageAsksAndGoesThereOnYes() {
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(PATH);
        // Page 0 is shown and the reply names page 3, so the reader asks before moving.
        reply("3", EAN);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.common_conf_button_go).performClick();
        Gestures.idle(400);
        assertFalse(dialog.isShowing());
        assertEquals(3, Engine.current.page);
        reader.pause().stop().destroy();
    }

    @Test
    public void aReplyForAnotherBookOrForThePageShownAsksNothing() {
        ActivityController<RDRPReaderActivity> reader = ReaderOpenTest.open(PATH);
        // None of these should ask: another book's ean, the page already shown, and a value that
        // is not a number.
        reply("3", "9780000000001");
        reply("0", EAN);
        reply("next", EAN);
        assertNull(ShadowDialog.getLatestDialog());
        reader.pause().stop().destroy();
    }

    @Test
    public void offlineAPurchasedPeriodicalKeepsItsPageOnlyInTheReadersOwnStore() {
        // The static is cleared before the network is removed and again at the end, so this
        // offline state is not carried into other tests.
        ReflectionHelpers.setStaticField(SystemUtils.class, "sConnectivityMgr", null);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityController<RDRPReaderActivity> reader = openPurchased("9781234567897");
        Gestures.tap(reader.get().getWindow().getDecorView(), 560, 512);
        Gestures.idle(400);
        reader.pause().stop().destroy();
        until(() -> offset(ReaderLocalProvider.CONTENT_URI_CLIENT, "9781234567897") == 1);
        // The other app's row of a purchased book comes from the cloud's sync, never from here.
        assertEquals(-1, offset(LastReadingPoint.CONTENT_URI_CLIENT, "9781234567897"));
        // Offline, neither the set broadcast nor a request for the position goes out.
        assertNull(sent(SET));
        assertNull(sent("com.bn.nook.intent.action.do.get.readposition"));
        ReflectionHelpers.setStaticField(SystemUtils.class, "sConnectivityMgr", null);
    }
}
