/*
 * Covers SystemUtils: connectivity checks, the Wi-Fi dialog it opens when offline, the
 * provisioning flag and pid lookup. network sets the shadow connectivity manager's active network
 * for each case. setUp clears the cached manager so every test reads the one from its own
 * application.
 */
package com.bn.nook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // the manager is cached for the process; each test has a new one
    ReflectionHelpers.setStaticField(SystemUtils.class, "sConnectivityMgr", null);
  }

  private void network(NetworkInfo.DetailedState state) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // null means there is no active network; the connected flag is true only for the CONNECTED
    // state.
    shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(state,
        ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
  }

  @Test
  public void answersConnectivityAndAsksForWifiWhenOffline() throws Throwable {
    network(NetworkInfo.DetailedState.CONNECTED);
    assertTrue(SystemUtils.isConnected(app));
    assertTrue(SystemUtils.isConnectedHandleReconnect(app));
    // While connected, the reconnect check opens no dialog.
    assertNull(shadowOf(app).getNextStartedActivity());

    network(NetworkInfo.DetailedState.CONNECTING);
    // A network that is still connecting counts as offline.
    assertFalse(SystemUtils.isConnectedNoThrowable(app));
    network(null);
    assertFalse(SystemUtils.isConnectedHandleReconnect(app));
    Intent wifi = shadowOf(app).getNextStartedActivity();
    assertEquals("com.android.settings.WIFI_DIALOG", wifi.getAction());
    // Only the NEW_TASK bit is checked, which an application context needs to start an activity;
    // other flags may also be set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @Test
  public void provisioningAndOwnProcess() {
    // With the secure setting unset the device reads as unprovisioned; writing 1 flips it.
    assertFalse(SystemUtils.isProvisioned(app));
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 1);
    assertTrue(SystemUtils.isProvisioned(app));
    assertEquals(android.os.Process.myPid(), SystemUtils.getPid(app, app.getPackageName()));
    // A package with no running process gives -1.
    assertEquals(-1, SystemUtils.getPid(app, "com.example.none"));
  }
}
