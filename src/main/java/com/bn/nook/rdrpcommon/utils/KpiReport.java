/*
 * Reports reader usage events as system-wide KPI broadcasts. send logs the event type, then
 * broadcasts an intent carrying the current time in milliseconds, the process id, a fixed
 * component tag and the type. The EVENT_ constants are type strings for callers to pass in; send
 * does not check that a type is one of them.
 */
package com.bn.nook.rdrpcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KpiReport {

    /**
     * Sent with every report, so a receiver can tell this reader's events apart from other
     * components' events.
     */
    private final static String COMPONENT = "DRP_reader";

    public static final String EVENT_ACTIVITY_SHOWN = "activity_shown";
    public static final String EVENT_ARTICLE_VIEW_TAP = "article_view_tap";
    public static final String EVENT_BOOKMARK_TAP = "bookmark_tap";
    public static final String EVENT_BRIGHTNESS_TAP = "brightness_tap";
    public static final String EVENT_CONTENT_TAP = "content_tap";
    public static final String EVENT_MENU_SCROLLED = "menu_scrolled";
    public static final String EVENT_NEXT_PAGE_SWIPE = "next_page_swipe";
    public static final String EVENT_NEXT_PAGE_TAP = "next_page_tap";
    public static final String EVENT_PAGE_DISPLAYED = "page_displayed";
    public static final String EVENT_PAGE_LOADED = "page_loaded";
    public static final String EVENT_PAGE_SEEKER_MOVED = "page_seeker_moved";
    public static final String EVENT_PREV_PAGE_SWIPE = "prev_page_swipe";
    public static final String EVENT_PREV_PAGE_TAP = "prev_page_tap";

    public static void send(Context ctx, String type) {
        Log.d("KpiReport", type);
        
        // send neither waits for nor learns about delivery; whether the event is recorded depends
        // on whatever receiver listens for this action.
        Intent intent = new Intent("com.bn.ACTION_DEVICE_KPI");
        intent.putExtra("com.bn.extra.kpi.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.bn.extra.kpi.PID", android.os.Process.myPid());
        intent.putExtra("com.bn.extra.kpi.COMPONENT", COMPONENT);
        intent.putExtra("com.bn.extra.kpi.TYPE", type);
        ctx.sendBroadcast(intent);
    }

}
