/*
 * Checks where Usage.log sends an event by capturing System.out: the expected text shows each
 * event as kpi: and/or usage: lines, in that order. Unknown or null events print nothing. The last
 * test reads PerfLog's output through ShadowLog to check nested timers on one thread.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private PrintStream saved;

  @Before
  public void capture() {
    saved = System.out;
    // Autoflush puts each printed line into the buffer before the assertion reads it.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void restore() {
    // Puts the real stream back so later tests print normally.
    System.setOut(saved);
  }

  @Test
  public void logsAUsageEventWithItsKpi() {
    Context ctx = RuntimeEnvironment.getApplication();
    Usage.log(ctx, Usage.Reader__product_opened, "9781000000011");
    // An event with both sinks prints the kpi line first, then the usage line, each with the same
    // argument.
    assertEquals("kpi: Reader product_opened 9781000000011\nusage: Reader product_opened 9781000000011\n", out.toString());
  }

  @Test
  public void eachFlagPicksItsSink() {
    Context ctx = RuntimeEnvironment.getApplication();
    Usage.log(ctx, Usage.Library__update_finished);
    Usage.log(ctx, "DrpReader__product_closed", "Harbour");
    Usage.log(ctx, "DrpReader__no_such_event", "x");
    Usage.log(ctx, (String) null);
    // update_finished reaches only kpi and prints null for its missing argument; product_closed
    // reaches only usage; the unknown name and the null event print nothing.
    assertEquals("kpi: Library update_finished null\nusage: DrpReader product_closed Harbour\n", out.toString());
  }

  @Test
  public void perfLogTimesNestedStepsPerThread() {
    // PerfLog writes only when its tag is loggable at VERBOSE.
    ShadowLog.setLoggable("PerfLog", Log.VERBOSE);
    PerfLog.start("Lib", PerfLog.Action.LIBRARY_SEARCH, "title");
    PerfLog.split("query");
    PerfLog.start("Lib", PerfLog.Action.LIBRARY_BIND_PRODUCT_VIEW);
    PerfLog.stop();
    PerfLog.stop();
    PerfLog.stop();
    List<String> lines = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PerfLog"))
      lines.add(item.msg);
    // the inner timer closes first; the clock stands still on the host
    String b = "Lib: LIBRARY_BIND_PRODUCT_VIEW: ", t = "Lib: LIBRARY_SEARCH, title: ";
    // A timer writes all its lines when it stops, so the inner timer's nine lines come out before
    // the outer's; 100 is the frozen host clock, so every duration is 0 ms. Only the last nine
    // lines are compared.
    assertEquals(Arrays.asList(b + "begin", b + "     0 ms, started@100", b + "     0 ms, stopped@100", b + "end, 0 ms",
        t + "begin", t + "     0 ms, started@100", t + "     0 ms, query", t + "     0 ms, stopped@100", t + "end, 0 ms"),
        lines.subList(lines.size() - 9, lines.size()));
  }
}
