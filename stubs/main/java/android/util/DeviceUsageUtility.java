// Stand-in for the device platform's android.util.DeviceUsageUtility (not in the public SDK), which
// records usage events for the device's usage reports. This one prints each event it is given.
package android.util;

import android.content.Context;

public class DeviceUsageUtility {

    public static void reportUsage(Context context, String actionClass, String action, String data) {
        System.out.println("usage: " + actionClass + " " + action + " " + data);
    }
}
