package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;

/** 
 * Provide some external Activity start helper functions.
 */
public abstract class CommonLaunchUtils {
    private static final String TAG = CommonLaunchUtils.class.getSimpleName();

    /**
     * Launch the Wireless Connection Activity.
     * @param ctx the context to launch.
     * @param newTask whether to use new task or not.
     */
    public static void launchConnectionActivity(Context ctx, boolean newTask) {
        Intent connectPrefs = new Intent("com.android.settings.WIFI_DIALOG");
        // Pass true when ctx is not an Activity; Android refuses to start an activity from other
        // contexts without FLAG_ACTIVITY_NEW_TASK.
        if(newTask)
            connectPrefs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(connectPrefs);
    }

}
