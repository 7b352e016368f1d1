/*
 * Checks that Device's static model flags follow Build.MODEL. The loaded Device class computed its
 * flags only once, so flagsOn sets the model and then defines a fresh copy of the class bytes
 * under a new class loader, which runs the static initializer again.
 */
package com.bn;

import static org.junit.Assert.*;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

  /** The flags as Device sets them when loaded on a device of this model. */
  private static boolean[] flagsOn(String model) throws Exception {
    ShadowBuild.setModel(model);
    // The class file is read from beside Device itself, so the copy matches the class under test.
    byte[] bytes = Device.class.getResourceAsStream("Device.class").readAllBytes();
    Class<?> device = new ClassLoader(Device.class.getClassLoader()) {
      // defineClass is called directly instead of delegating to the parent, so the copy is a
      // distinct class with its own static state.
      Class<?> load(byte[] b) { return defineClass(Device.class.getName(), b, 0, b.length); }
    }.load(bytes);
    return new boolean[] { device.getField("GOSSAMER").getBoolean(null),
        device.getField("ENCORE").getBoolean(null), device.getField("ACCLAIM").getBoolean(null) };
  }

  @Test
  public void flagsFollowTheModel() throws Exception {
    // the host's model is neither device
    assertEquals("robolectric", Build.MODEL);
    assertFalse(Device.GOSSAMER || Device.ENCORE || Device.ACCLAIM);
    assertArrayEquals(new boolean[] { true, false, false }, flagsOn("NOOK"));
    assertArrayEquals(new boolean[] { false, true, true }, flagsOn("NOOKcolor"));
    // A lower-case model sets no flag, so the match is case-sensitive.
    assertArrayEquals(new boolean[] { false, false, false }, flagsOn("nook"));
  }
}
