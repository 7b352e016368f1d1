/*
 * Checks that opening and closing a sideloaded periodical prints usage lines to standard output,
 * and that a go-to-page timing reaches the PerfLog tag. Standard output is swapped for a buffer
 * and restored in the finally block even if the reader fails.
 */
package com.bn.nook.rdrpreader;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void usageAndTimingsOfTheReaderReachTheirSinks() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ReaderOpenTest.open(LastReadingPointTest.PATH).pause().stop().destroy();
            // PerfLog's setprop runs beside the reader; its timings log once the tag is loggable.
            LastReadingPointTest.until(() -> Log.isLoggable("PerfLog", Log.VERBOSE));
            // The second open runs only after the tag became loggable, so its timing line is the
            // one the last assertion finds.
            ReaderOpenTest.open(LastReadingPointTest.PATH).pause().stop().destroy();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("usage: DrpReader sideload_product_opened " + LastReadingPointTest.EAN
                + ";Purchased;"));
        assertTrue(printed.toString().contains("usage: DrpReader product_closed null"));
        assertTrue(ShadowLog.getLogsForTag("PerfLog").stream()
                .anyMatch(l -> l.msg.matches("AF/DRP/RDRPCommonActivity: DRP_READER_GO_TO_PAGE: end, \\d+ ms")));
    }
}
