/*
 * STAND-IN for the device's tab widgets, for the host: Robolectric replaces TabHost, its TabSpec
 * and TabActivity with recorders that never build the tab bar or switch the tab contents. These
 * empty shadows take their place, so the platform's own code runs as on the device. Registered in
 * robolectric.properties.
 */
package stubs.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public final class HostShadows {
    private HostShadows() {
    }

    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    @Implements(TabActivity.class)
    public static class DeviceTabActivity extends ShadowActivityGroup {
    }
}
