/*
 * STAND-IN for the device starting each test as a fresh process, for the host: Robolectric runs the
 * @Resetter methods of the host's own shadows only through a ShadowProvider, so this one (listed in
 * src/test/resources/META-INF/services) runs them after every test: background work left running
 * finishes, and no engine app is left. Its priority puts it before Robolectric's own resets, so that
 * work still reaches the finished test's providers, not ones made again after the registry is cleared.
 */
package stubs.host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Priority;

import stubs.engine.EngineShadows;

@Priority(1)
public class FreshProcess implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        HostShadows.DeviceTabActivity.finishBackgroundWork();
        EngineShadows.ShadowRDGE.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
