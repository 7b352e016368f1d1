/*
 * Checks the debugging helpers: CircularAverage, a fixed-size window of samples; RDGEDebug's named
 * timers and memory log, whose static maps the test reads directly; and Log's formatting and flag
 * gate.
 */
package com.belrilia.rdge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    @Test
    public void movingAverageAndDebugTimers() {
        CircularAverage average = new CircularAverage(3);
        // With no samples the average is NaN rather than zero.
        assertTrue(Float.isNaN(average.getAverage()));
        average.addSample(1);
        average.addSample(2);
        assertEquals(1.5f, average.getAverage(), 0f);
        average.addSample(3);
        average.addSample(4);
        // The window holds three samples, so after 1, 2, 3 and 4 the first is dropped and the
        // average is (2 + 3 + 4) / 3 = 3.
        assertEquals(3f, average.getAverage(), 0f);

        RDGEDebug.clear();
        RDGEDebug.startTimer("load");
        RDGEDebug.stopTimerPrint("load");
        assertTrue(RDGEDebug.timeMap.get("load").getLast() < 1000);
        // Stopping a timer that was never started is reported, not thrown.
        RDGEDebug.stopTimerPrint("never");
        RDGEDebug.webLog("mem", "heap", "12 MB");
        assertTrue(RDGEDebug.memMap.get("mem").toString().contains("12 MB"));
    }

    @Test
    public void logFormatsOnlyWithArgumentsAndGatesOnTheFlag() {
        // Without arguments the text is returned as is, so a lone % is never parsed as a format.
        assertEquals("50% done", Log.format("50% done"));
        assertEquals("page 3", Log.format("page %d", 3));
        // With one argument, a pattern that asks for the fourth makes formatting fail, and the
        // pattern is returned unchanged instead of throwing.
        assertEquals("bad %4$tx", Log.format("bad %4$tx", true));
        assertTrue(Log.td(true));
        assertFalse(Log.td(false));
    }
}
