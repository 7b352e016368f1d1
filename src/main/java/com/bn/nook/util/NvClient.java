package com.bn.nook.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Tracks the state broadcast with the NV_INFO action.
 */
public class NvClient {
    private static final String TAG = "NvClient";
    public static final String NV_ACTION = "com.bn.nook.NV_INFO";
    public static final String NV_EXTRA_STATE = "extra_state";

    private Context context;
    private BroadcastReceiver nvReceiver;
    // most recent state received from broadcast
    private NvState stateMostRecent = NvState.IDLE;

    public NvClient(Context context) {
        this.context = context;
    }

    public enum NvState {
        IDLE,
        RUNNING,

        // RESOLVED_*: resolution states
        /** Device can reach Internet */
        RESOLVED__SUCCESS__REACHED_INTERNET,
        /** Device was redirected but has an alternative path */
        RESOLVED__ALTERNATIVE__REDIRECTED,
        /** Device could not reach Internet */
        RESOLVED__FAILED,

        DEAD;

        public boolean isResolution() {
            // True only for the three RESOLVED states. IDLE, RUNNING and DEAD return false.
            return (this == RESOLVED__SUCCESS__REACHED_INTERNET
                    || this == RESOLVED__ALTERNATIVE__REDIRECTED
                    || this == RESOLVED__FAILED);
        }
    }

    /** Receives the NV_INFO broadcasts */
    private class NvReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stateAsString = intent.getStringExtra(NvClient.NV_EXTRA_STATE);
            Log.v(TAG, "nv received " + stateAsString);
            // The extra must be exactly the name of an NvState constant. A missing or unknown
            // name leaves the last state as it was.
            try {
                NvState state = NvState.valueOf(stateAsString);
                stateMostRecent = state;
            } catch (IllegalArgumentException | NullPointerException e) {
                Log.w(TAG, "unknown nv state " + stateAsString);
            }
        }
    }

    /** Call during Activity.onResume() */
    public void onResume() {
        // A new receiver is made on every call, so each onResume must be matched by an onPause
        // before the next one.
        nvReceiver = new NvReceiver();
        context.registerReceiver(nvReceiver, new IntentFilter(NV_ACTION));
    }

    /** Call during Activity.onPause() */
    public void onPause() {
        // Lets onPause be called without a prior onResume, or twice, without unregistering a
        // receiver that isn't registered.
        if (nvReceiver == null) {
            return;
        }
        context.unregisterReceiver(nvReceiver);
        nvReceiver = null;
    }

    public NvState getStateMostRecent() {
        return stateMostRecent;
    }
}
