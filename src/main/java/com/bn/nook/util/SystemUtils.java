package com.bn.nook.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public class SystemUtils {

    private static final String TAG = "SystemUtils";

    /**
     * Cached from the first context passed in and reused for every later call, whatever context
     * those calls pass.
     */
    private static ConnectivityManager sConnectivityMgr = null;

    private SystemUtils() {
    }

    /**
     * Gets the pid of the first process with the given name, or -1 if a process
     * cannot be found.
     *
     * @param ctx
     *            The android context
     * @param processName
     *            The name of the process
     *
     * @return The pid of the first process with the given name
     */
    public static int getPid(Context ctx, String processName) {
        ActivityManager activityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Requires an exact name match. When several processes match, the one listed first
            // wins.
            if (process.processName.equals(processName)) {
                Log.d(TAG, "Found process " + processName + " with pid " + process.pid);
                return process.pid;

            }
        }

        Log.v(TAG, "Failed to find a running process with name " + processName);

        return -1;

    }

    /**
     * Checks the users connectivity state
     *
     * @param ctx
     *            Calling context.
     * @return True if the user is connected; false otherwise.
     * @throws Throwable
     *             If there is a problem accessing the connectivity manager
     */
    public static boolean isConnected(Context ctx) throws Throwable {

        // cache the connectivity manager service
        if (sConnectivityMgr == null) {
            sConnectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (sConnectivityMgr == null) {
            // A plain Throwable is thrown, so callers must catch Throwable; isConnectedNoThrowable
            // does.
            throw new Throwable("ConnectivityManager is null");
        }

        NetworkInfo ni = sConnectivityMgr.getActiveNetworkInfo();

        // With no active network this returns false; a network that is still connecting also
        // counts as not connected.
        return ni != null && ni.isConnected();
    }

    /**
     * @param ctx
     *            Calling context.
     * @return True if the user is connected; false otherwise
     */
    public static boolean isConnectedNoThrowable(Context ctx) {
        boolean connected = false;

        try {
            // Any failure, including a missing ConnectivityManager, is reported as not connected.
            connected = isConnected(ctx);
        } catch (Throwable t) {
            // just return not connected
        }

        return connected;
    }

    /**
     * Checks for user connectivity and, if the user is not connected, launches
     * the connection activity.
     *
     * @param ctx
     *            Calling context.
     * @return Connectivity status.
     */
    public static boolean isConnectedHandleReconnect(Context ctx) {

        // check once for connectivity
        boolean connected = SystemUtils.isConnectedNoThrowable(ctx);

        // reconnect handling
        if (!connected) {
            // Launched on every failed check. The return value still reflects the state before the
            // launch, so the caller gets false even if the user reconnects afterwards.
            CommonLaunchUtils.launchConnectionActivity(ctx, !(ctx instanceof Activity));
        }

        return connected;
    }

    public static boolean isProvisioned(final Context context) {
        // If the setting is missing it defaults to 0, which means not provisioned.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * Maps a request status code to its constant name for logging. Codes are grouped by range: -1
     * to -3 for request results, -100s for transport and I/O exceptions, -200s for connectivity,
     * -300s for service, -401 for registration and -1000 for unknown.
     */
    public static String bnCloudRequestStatusToString(final int err) {
        switch (err) {
            case -100: {
                return "BnCloudRequestStatus.E_CLOUD";
            }
            case -301: {
                return "BnCloudRequestStatus.E_SERVICE";
            }
            case -101: {
                return "BnCloudRequestStatus.E_TRANSPORT";
            }

            case -3: {
                return "BnCloudRequestStatus.E_INVALID_RESPONSE_FORMAT";
            }
            case -1: {
                return "BnCloudRequestStatus.E_REQUEST_TIMED_OUT";
            }
            case -2: {
                return "BnCloudRequestStatus.E_REQUEST_CANCELLED";
            }

            case -112: {
                return "BnCloudRequestStatus.E_MALFORMED_URL_EXCEPTION";
            }

            case -110: {
                return "BnCloudRequestStatus.E_UNKNOWN_SERVICE_EXCEPTION";
            }
            case -111: {
                return "BnCloudRequestStatus.E_HTTP_RETRY_EXCEPTION";
            }
            case -113: {
                return "BnCloudRequestStatus.E_SOCKET_EXCEPTION";
            }
            case -114: {
                return "BnCloudRequestStatus.E_UNKNOWN_HOST_EXCEPTION";
            }
            case -115: {
                return "BnCloudRequestStatus.E_CLIENT_PROTOCOL_EXCEPTION";
            }
            case -116: {
                return "BnCloudRequestStatus.E_CLOSED_CHANNEL_EXCEPTION";
            }
            case -117: {
                return "BnCloudRequestStatus.E_NO_HTTP_RESPONSE_EXCEPTION";
            }
            case -118: {
                return "BnCloudRequestStatus.E_PROTOCOL_EXCEPTION";
            }
            case -119: {
                return "BnCloudRequestStatus.E_CONNECTION_CLOSED_EXCEPTION";
            }
            case -120: {
                return "BnCloudRequestStatus.E_MALFORMED_CHUNK_EXCEPTION";
            }
            case -121: {
                return "BnCloudRequestStatus.E_GENERIC_IO_EXCEPTION";
            }
            case -130: {
                return "BnCloudRequestStatus.E_INTERRUPTED_EXCEPTION";
            }
            case -131: {
                return "BnCloudRequestStatus.E_CONNECT_TIMEOUT_EXCEPTION";
            }
            case -132: {
                return "BnCloudRequestStatus.E_SOCKET_TIMEOUT_EXCEPTION";
            }

            case -401: {
                return "BnCloudRequestStatus.E_REGISTRATION";
            }
            case -303: {
                return "BnCloudRequestStatus.E_CLIENT_PROCESS_EXITED";
            }
            case -302: {
                return "BnCloudRequestStatus.E_OBTAINING_RESPONSE";
            }

            case -204: {
                return "BnCloudRequestStatus.E_CONNECTIVITY_UNAVAILABLE";
            }
            case -203: {
                return "BnCloudRequestStatus.E_CONNECTIVITY_DISABLED";
            }
            case -202: {
                return "BnCloudRequestStatus.E_AIRPLANE_MODE";
            }
            case -201: {
                return "BnCloudRequestStatus.E_NETWORK";
            }
            case -1000: {
                return "BnCloudRequestStatus.E_UNKNOWN_ERROR";
            }
            // Unlisted codes return null, so string concatenation with the result prints "null".
            default: {
                // unknown error code
                return null;
            }
        }
    }

}
