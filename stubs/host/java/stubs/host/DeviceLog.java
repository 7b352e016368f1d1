/*
 * STAND-IN for the device's log level properties, for the host: as on the device, a tag is
 * loggable at the level its property log.tag.TAG names (VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT,
 * or SUPPRESS), set with setprop (on the host stubs/host/bin/setprop, which keeps the properties in
 * target/device.prop). A tag without the property keeps Robolectric's rule. Registered in
 * robolectric.properties.
 */
package stubs.host;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Rereads target/device.prop per call; an unset tag defers to ShadowLog, whereas Android's Log
 * makes it loggable from INFO up.
 */
@Implements(Log.class)
public class DeviceLog extends ShadowLog {
    private static final String LEVELS = "VDIWEAS";

    @Implementation
    protected static boolean isLoggable(String tag, int level) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream("target/device.prop")) {
            props.load(in);
        } catch (IOException e) {
            // no property set yet
        }
        String value = props.getProperty("log.tag." + tag, "");
        int at = value.isEmpty() ? -1 : LEVELS.indexOf(Character.toUpperCase(value.charAt(0)));
        if (at < 0)
            return ShadowLog.isLoggable(tag, level);
        return level >= Log.VERBOSE + at;
    }
}
