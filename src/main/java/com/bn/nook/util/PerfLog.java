/*
 * Times nested operations per thread with Android TimingLogger. start pushes a new logger labelled
 * from a category, an Action name and an optional description, and records a first split; split
 * adds a labelled split to the top logger; stop adds a final split, pops that logger and dumps its
 * splits to the log. Calls pair start with stop on the same thread, innermost first, and split and
 * stop do nothing when the thread has no open timer.
 */
package com.bn.nook.util;

import android.os.SystemClock;
import android.util.Log;
import android.util.TimingLogger;

import java.util.Stack;

public final class PerfLog {
    private static final String TAG = "PerfLog";

    private PerfLog() {

    }

    // @formatter:off
    public static enum Action {
        /**
         * Only the constant's name() is used, as text in the logger label.
         */
        HOME_READ_BOOK,
        HOME_PERFORMANCE,
        HOME_VIEW_DETAILS,
        
        LIBRARY_ON_CREATE,
        LIBRARY_ON_RESUME,
        LIBRARY_READ_BOOK,
        LIBRARY_VIEW_DETAILS,
        LIBRARY_SELECT_SORT_TYPE,
        LIBRARY_SELECT_VIEW_TYPE,
        LIBRARY_SELECT_MEDIA_TYPE,
        LIBRARY_REFRESH_VIEW,
        LIBRARY_BIND_PRODUCT_VIEW,
        LIBRARY_QUERY_MEDIA_CONTENT,
        LIBRARY_QUERY_MEDIA_PROVIDER,
        LIBRARY_SEARCH,
        LIBRARY_LAUNCH_LENDME_APP,

        SHOP_PURCHASE_AND_DOWNLOAD_END_TO_END,
        SHOP_FETCH_CURATED_LISTS,
        SHOP_FETCH_CATEGORIES,
        SHOP_FETCH_CURATED_LIST_RESULTS,
        SHOP_FETCH_BROWSE_OR_SEARCH_RESULTS,
        SHOP_FETCH_MERCHANDISING_LINKS,
        SHOP_LOAD_PROMO_WEB_PAGE,
        SHOP_LOAD_MERCHPOD_WEB_PAGE,
        SHOP_ADD_TO_WISHLIST,
        SHOP_DELETE_FROM_WISHLIST,

	DETAILS_SHOW_DETAILS,
	DETAILS_FETCH_SYNOPSIS,
	DETAILS_FETCH_EDITORIAL_REVIEWS,
	DETAILS_FETCH_CUSTOMER_REVIEWS,
	DETAILS_FETCH_MORE_LIKE_THIS,

	READER_OPEN_BOOK,
	READER_GO_TO_PAGE,

        LOAD_NEXT_PDB_PAGE,
        LOAD_PREV_PDB_PAGE,

        DRP_READER_OPEN_BOOK,
        DRP_READER_GO_TO_PAGE,
        DRP_READER_GO_TO_ARTICLE,
        DRP_LOAD_NEXT_PAGE,
        DRP_LOAD_PREV_PAGE,
        DRP_LOAD_NEXT_ARTICLE,
        DRP_LOAD_PREV_ARTICLE,

        SYNC_DO,
        SYNC_PROCESS_RESPONSE,
        
        SMOKE_USER_DEREGISTRATION,
		SMOKE_USER_REGISTRATION,
		SMOKE_DEVICE_DEREGISTRATION,
		SMOKE_DEVICE_REGISTRATION,
		SMOKE_CREATE_ACCOUNT,
		SMOKE_ADD_CREDIT_CARD,
		SMOKE_BROWSE,
		SMOKE_CuratedDataListDetails,
		SMOKE_CuratedList,
		SMOKE_CustomerReviewRequest,
		SMOKE_EditorialReview,
		SMOKE_SecurityQuestion,
		SMOKE_IsEmailAvailable,
		SMOKE_Merchpod,
		SMOKE_CategoryRequest,
		SMOKE_ProductDetails,
		SMOKE_ProductDetailsList,
		SMOKE_ProductSynopsisRequest,
		SMOKE_PurchaseRequest,
		SMOKE_QuickSearch,
		SMOKE_ProductSearch,
		SMOKE_SYNC,
		SMOKE_GetCuratedList,
		SMOKE_Initial_SYNC,
		SMOKE_PURCHASE,
		SMOKE_Sequential_SYNC,
		SMOKE_CreateList,
		SMOKE_GetUserLists,
		SMOKE_GetListItems,
		SMOKE_UpdateList,
		SMOKE_DeleteList,
		SMOKE_AddListItem,
		SMOKE_UpdateListItem,
		SMOKE_DeleteListItem,
        BROWSER_PAGE_LOAD,


        // OOBE measurements

        OOBE_REGISTER,
        OOBE_CREATE_ACCOUNT,

        // EPUBREADER measurements
        EPUBREADER_ON_CREATE,
        EPUBREADER_ON_RESUME,
        EPUBREADER_OPEN_BOOK,
        EPUBREADER_CLOSE_BOOK,

        EMAIL_PERFORMANCE_1,
        EMAIL_PERFORMANCE_2,

    }
    // @formatter:on

    static {
        //
        // TimingLogger only logs when the PerfLog tag is loggable at VERBOSE,
        // so set log.tag.PerfLog from code.
        //
        Log.d(TAG, "Enabling PerfLog");
        try {
            // Runs once, when the class is first used; any failure to run the command is caught
            // and only logged, so TimingLogger output then depends on the tag's existing log
            // level.
            Runtime.getRuntime().exec("setprop log.tag.PerfLog VERBOSE");
        } catch (Throwable t) {
            Log.d(TAG, "Failed to enable PerfLog", t);
        }
    }

    // per-thread stack of timing loggers
    // @formatter:off
    private static final ThreadLocal<Stack<TimingLogger>> timer = new ThreadLocal<Stack<TimingLogger>>() {
        @Override
        protected Stack<TimingLogger> initialValue() {
            // Gives each thread its own empty stack on first use, so timers started on different
            // threads never share a stack.
            return new Stack<TimingLogger>();
        }
    };
    // @formatter:on

    public static void start(String category, Action action) {
        // Same as the three-argument form with no description.
        PerfLog.start(category, action, null /* OPTIONAL description */);
    }

    public static void start(String category, Action action, String desc) {
        Stack<TimingLogger> timerStack = timer.get();

        // Example: start("Shop", Action.SHOP_ADD_TO_WISHLIST, "x") labels the logger "Shop:
        // SHOP_ADD_TO_WISHLIST, x"; with a null desc the label is "Shop: SHOP_ADD_TO_WISHLIST".
        timerStack.push(new TimingLogger(TAG, category + ": " + action.name() + (desc != null ? ", " + desc : "")));

        // The push comes first so this split lands on the new logger; its label carries
        // elapsedRealtime in milliseconds since boot, for example "started@123456".
        PerfLog.split("started@" + SystemClock.elapsedRealtime());
    }

    public static void split(String label) {
        Stack<TimingLogger> timerStack = timer.get();
        // A split with no open timer on this thread is dropped silently.
        if (!timerStack.isEmpty()) {
            timerStack.peek().addSplit(label);
        }
    }

    public static void stop() {
        Stack<TimingLogger> timerStack = timer.get();

        if (!timerStack.isEmpty()) {
            // Added before the pop so the stop time is part of the logger being dumped.
            PerfLog.split("stopped@" + SystemClock.elapsedRealtime());

            // After the pop, the next split or stop applies to the enclosing timer, if there is
            // one.
            timerStack.pop().dumpToLog();
        }
    }
}
