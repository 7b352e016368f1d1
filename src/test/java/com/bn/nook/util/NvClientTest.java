/*
 * Checks that NvClient keeps the last known state from NV_ACTION broadcasts. It listens only
 * between onResume and onPause, and it ignores a missing state or one it cannot parse.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NvClientTest {

  /**
   * Broadcasts a state name, then idles the main looper so the client's receiver has run before
   * the next assert.
   */
  private static void send(Context ctx, String state) {
    ctx.sendBroadcast(new Intent(NvClient.NV_ACTION).putExtra(NvClient.NV_EXTRA_STATE, state));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void tracksTheLastStateWhileResumed() {
    Context ctx = RuntimeEnvironment.getApplication();
    NvClient nv = new NvClient(ctx);
    // Before onResume no broadcast has been seen, so the state starts as IDLE.
    assertEquals(NvClient.NvState.IDLE, nv.getStateMostRecent());

    nv.onResume();
    send(ctx, "RUNNING");
    assertEquals(NvClient.NvState.RUNNING, nv.getStateMostRecent());
    assertFalse(nv.getStateMostRecent().isResolution());
    send(ctx, "RESOLVED__ALTERNATIVE__REDIRECTED");
    assertTrue(nv.getStateMostRecent().isResolution());
    // no state, or one this client does not know: the last state stays
    send(ctx, null);
    send(ctx, "RESOLVED__TIMED_OUT");
    assertEquals(NvClient.NvState.RESOLVED__ALTERNATIVE__REDIRECTED, nv.getStateMostRecent());

    // A second onPause must not throw; after the first, broadcasts no longer change the state.
    nv.onPause();
    nv.onPause();
    send(ctx, "DEAD");
    assertEquals(NvClient.NvState.RESOLVED__ALTERNATIVE__REDIRECTED, nv.getStateMostRecent());
  }
}
