package com.bn.nook.cloud.iface;

/**
 * Static final String constants are copied into the classes that use them at compile time, so a
 * changed value reaches those classes only when they are recompiled. Senders and receivers must
 * agree on the exact string. Actions use the com.bn.nook.intent.action prefix, but extras use both
 * com.bn.intent.extra and com.bn.nook.intent.extra, so always use the constant rather than
 * building a key.
 */
public final class CloudIntents
{
	/****************************************************************
	 * These are the intents we either act upon or fire as broadcasts
	 ****************************************************************/
	
	/**
	 * Broadcast when a check for updates is done.
	 */
	public final static String ACTION_BN_DO_CHECK_FOR_UPDATES_DONE = "com.bn.nook.intent.action.do.check.forupdates.done";
	
	/**
	 * Requests a check for updates.
	 */
    public final static String ACTION_BN_DO_CHECK_FOR_UPDATES = "com.bn.nook.intent.action.do.check.forupdates";

    /**
     * Broadcast when getting the reading position is done.
     */
    public final static String ACTION_BN_GET_READ_POSITION_DONE = "com.bn.nook.intent.action.do.get.readposition.done";

    /**
     * Requests the reading position from the cloud.
     * See {@link #EXTRA_BN_GET_READPOSITION_VALUE}.
     */
    public final static String ACTION_BN_GET_READ_POSITION = "com.bn.nook.intent.action.do.get.readposition";

    /**
     * Requests setting a new reading position. See {@link #EXTRA_BN_SET_READPOSITION_EAN}.
     */
    public final static String ACTION_BN_SET_READ_POSITION = "com.bn.nook.intent.action.do.set.readposition";

    /**
     * Requests a sync. See {@link #EXTRA_BN_DO_SYNC_CATEGORY}.
     */
    public final static String ACTION_BN_DO_SYNC = "com.bn.nook.intent.action.do.sync";

    /**
     * Requests a test sync. See {@link #EXTRA_BN_DO_SYNC_TEST_DELAY_MIN}.
     */
    public final static String ACTION_BN_DO_SYNC_TEST = "com.bn.nook.intent.action.do.sync.test";

	/**
	 * During an automatic sync we want to grab the downloaded media file path and delete them
	 */
	public final static String ACTION_BN_SYNC_ITEM_DELETE = "com.bn.nook.intent.action.sync.delete";

	/**
	 * This intent indicates that the sync is done.
	 */
	public final static String ACTION_BN_SYNC_EVENT              = "com.bn.nook.intent.action.sync.event";
	/**
	 * This intent indicates that the sync is done after a slow sync.
	 */
	public final static String ACTION_BN_SLOW_SYNC_EVENT              = "com.bn.nook.intent.action.slow.sync.event";

	/**
	 * Requests fetching the CC hash.
	 */
	public final static String ACTION_BN_DO_FETCH_CCHASH     = "com.bn.nook.intent.action.fetch.cchash";

	/**
	 * Default CC request intent
	 */
	public final static String ACTION_BN_DO_ADD_DEFAULT_CC           = "com.bn.nook.intent.action.add.default.cc";


	/**
	 * Purchase completion intent
	 */
	public final static String ACTION_BN_PURCHASE_COMPLETE           = "com.bn.nook.intent.action.purchase.complete";

	/**
	 * Will signal that a new lending offer was received
	 */
	public final static String ACTION_BN_NEW_LEND_ITEM               = "com.bn.nook.intent.action.lend.new";

	/**
	 * Lending reminders.
	 */
	public final static String ACTION_BN_DO_LEND_OFFER_EXPIRES_REMINDER = "com.bn.nook.intent.action.lend.offer.expires.reminder";
	/**
	 * Each reminder has its own action string, so a receiver wanting both must register both.
	 */
	public final static String ACTION_BN_DO_LEND_ENDED_REMINDER = "com.bn.nook.intent.action.lend.ended.reminder";
 	
	/**
	 * Will signal that accepting a lending offer completed or failed
	 */
	public final static String ACTION_BN_LEND_ACCEPT_COMPLETED       = "com.bn.nook.intent.action.lend.accept.completed";
	/**
	 * A listener waiting for the accept result must register both this and the completed action.
	 */
	public final static String ACTION_BN_LEND_ACCEPT_FAILED          = "com.bn.nook.intent.action.lend.accept.failed";
	
	/**
	 * Will signal that rejecting a lending offer completed or failed
	 */
	public final static String ACTION_BN_LEND_REJECT_COMPLETED       = "com.bn.nook.intent.action.lend.reject.completed";
	/**
	 * As with accept, completion and failure are separate actions, so both must be registered.
	 */
	public final static String ACTION_BN_LEND_REJECT_FAILED          = "com.bn.nook.intent.action.lend.reject.failed";
	
	/**
	 * Returning a lent item, and the signals that it completed or failed
	 */
	public final static String ACTION_BN_DO_RETURN_LEND              = "com.bn.nook.intent.action.lend.return";
	public final static String ACTION_BN_LEND_RETURN_COMPLETED       = "com.bn.nook.intent.action.lend.return.completed";
	/**
	 * Result pair for ACTION_BN_DO_RETURN_LEND.
	 */
	public final static String ACTION_BN_LEND_RETURN_FAILED          = "com.bn.nook.intent.action.lend.return.failed";
	
	/**
	 * Lending an item, and the signals that it completed or failed
	 */
	public final static String ACTION_BN_DO_LEND                     = "com.bn.nook.intent.action.do.lend";
	public final static String ACTION_BN_LEND_COMPLETED              = "com.bn.nook.intent.action.lend.completed";
	/**
	 * Result pair for ACTION_BN_DO_LEND.
	 */
	public final static String ACTION_BN_LEND_FAILED                 = "com.bn.nook.intent.action.lend.failed";

	/**
	 * Intent to purchase an item
	 */
	public final static String ACTION_BN_DO_PURCHASE                 = "com.bn.nook.intent.action.do.purchase";

	/**
	 * Intent to handle the accept lend action
	 */
	public final static String ACTION_BN_DO_ACCEPT_LEND              = "com.bn.nook.intent.action.do.accept.lend";

	/**
	 * Intent to handle the reject lend action 
	 */
	public final static String ACTION_BN_DO_REJECT_LEND              = "com.bn.nook.intent.action.do.reject.lend";

    /**
     * This intent indicates that we should be performing a delete.
     * The EAN of the item is passed in the extra EXTRA_BN_DELETE_OP_EAN.
     */
	public final static String ACTION_BN_DO_DELETE                   = "com.bn.nook.intent.action.do.delete";

	/**
	 * Intent to start an in-store reading session
	 */
	public final static String ACTION_BN_READ_IN_STORE               = "com.bn.nook.intent.action.instore.read";

	/**
	 * Test variant with its own action string. A receiver for ACTION_BN_READ_IN_STORE does not get
	 * it unless it registers this one too.
	 */
	public final static String ACTION_BN_READ_IN_STORE_TEST          = "com.bn.nook.intent.action.instore.read.test";

	/**
	 * Intent to remove all the in-store media
	 */
	public final static String ACTION_BN_READ_IN_STORE_CLEANUP       = "com.bn.nook.intent.action.instore.cleanup";

	/**
	 * Intent to start a download of a product
	 */
    public final static String ACTION_BN_DO_DOWNLOAD                 = "com.bn.nook.intent.action.do.download";

    public final static String ACTION_BN_INIT_SYNC                   = "com.bn.nook.intent.action.init.sync";

    /****************************************************************
     * Extras
     ****************************************************************/
    public static final String EXTRA_BN_DO_CHECK_FOR_UPDATES_FAILED = "com.bn.nook.intent.extra.do.check.forupdates.failed";
	
    /**
     * The key value in extra associated with SyncGpb.SyncCategoryType
     */
    public static final String EXTRA_BN_DO_SYNC_CATEGORY              = "com.bn.intent.extra.do.sync.category";

    /**
     * The key value in extra associated with the product type
     */
    public static final String EXTRA_BN_DO_DOWNLOAD_PRODUCT_TYPE     = "com.bn.intent.extra.do.download.product.type";

    /**
     * The key value in extra passed in with ACTION_BN_DO_SYNC.
     */
    public static final String EXTRA_BN_DO_SYNC_AUTO                  = "com.bn.intent.extra.do.sync.auto";
    /**
     * The key value in extra passed for ACTION_BN_DO_SYNC indicating a
     * user-initiated sync
     */
    public static final String EXTRA_BN_DO_SYNC_USER_INITIATED = "com.bn.intent.extra.do.sync.user.initiated";
    /**
     * Another ACTION_BN_DO_SYNC extra, alongside the auto and user-initiated keys above.
     */
    public static final String EXTRA_BN_DO_SYNC_REASON_BOOK_CLOSED = "com.bn.intent.extra.do.sync.reason.bookclosed";
    /**
     * The key value in extra passed for ACTION_BN_DO_SYNC_TEST
     */
    public static final String EXTRA_BN_DO_SYNC_TEST_DELAY_MIN = "com.bn.intent.extra.do.sync.test.delay.min";

    /**
     * The key value in extra passed with ACTION_BN_GET_READ_POSITION. The value will
     * be the reading position for this user and device
     */
    public static final String EXTRA_BN_GET_READPOSITION_VALUE = "com.bn.intent.extra.getreadposition.value";

    public static final String EXTRA_BN_SET_READPOSITION_EAN = "com.bn.intent.extra.setreadposition.ean";
    /**
     * The get and set EAN keys are different strings, so an EAN put under one is not found under
     * the other.
     */
    public static final String EXTRA_BN_GET_READPOSITION_EAN = "com.bn.intent.extra.getreadposition.ean";
    /**
     * Unlike the two keys above, this one starts with com.bn.nook.intent.extra.
     */
    public static final String EXTRA_BN_DO_GET_READPOSITION_FAILED = "com.bn.nook.intent.extra.do.get.readposition.failed";

    /**
     * During an automatic sync we want to grab the downloaded media file path to delete them
     */
    public static final String EXTRA_BN_SYNC_ITEM_DELETE_EAN = "com.bn.nook.intent.extra.sync.delete.ean";
    /**
     * Paired with EXTRA_BN_SYNC_ITEM_DELETE_EAN on ACTION_BN_SYNC_ITEM_DELETE.
     */
    public static final String EXTRA_BN_SYNC_ITEM_DELETE_DOWNLOADED_PATH = "com.bn.nook.intent.extra.sync.delete.path";

	/**
	 * Extras of ACTION_BN_SYNC_EVENT
	 */
	public final static String EXTRA_BN_SYNC_EVENT_STATUS       = "com.bn.intent.extra.sync.event.status";
	public final static String EXTRA_BN_SYNC_EVENT_INITIAL      = "com.bn.intent.extra.sync.event.initial";
	/**
	 * Same string as EXTRA_BN_DO_SYNC_CATEGORY, so both constants name one extra; changing either
	 * alone splits them.
	 */
	public final static String EXTRA_BN_SYNC_EVENT_CATEGORY     = "com.bn.intent.extra.do.sync.category";

	/************************************************************
	 * These are the extras that can come in with a lending intent
	 ************************************************************/
	public final static String EXTRA_BN_DO_LEND_RECEPIENT            = "com.bn.intent.extra.do.lend.recepient";
	/**
	 * Both lending extras use the com.bn.intent.extra prefix, not the com.bn.nook prefix of the
	 * lending actions.
	 */
	public final static String EXTRA_BN_DO_LEND_MESSAGE              = "com.bn.intent.extra.do.lend.message";

    public final static String EXTRA_BN_DO_DOWNLOAD_APP_UPDATE  = "com.bn.intent.extra.do.download.app.update";

	/**
	 * This should be the EAN when the download is a purchase
	 */
	public final static String EXTRA_BN_PURCHASE_EAN                    = "com.bn.intent.extra.purchase.ean";

	/**
	 * This should be the EAN of the item to delete as a string, for delete ops. It
	 * indicates to the delete service what product the user is trying to delete.
	 */
	public final static String EXTRA_BN_DELETE_OP_EAN              = "com.bn.intent.extra.delete.ean";

	/**
	 * This should be the EAN of the item to download
	 */
	public final static String EXTRA_BN_DO_DOWNLOAD_EAN             = "com.bn.intent.extra.do.download.ean";

	/**
	 * The error of a failed purchase.
	 */
	public final static String EXTRA_BN_PURCHASE_ERROR                  = "com.bn.intent.extra.purchase.error";

	/**
	 * The EAN of the item to purchase
	 */
	public final static String EXTRA_BN_DO_PURCHASE_EAN                 = "com.bn.intent.extra.do.purchase.ean";
	
	/**
	 * The EAN of the lent item in a lending operation 
	 */
	public final static String EXTRA_BN_LENDING_OP_EAN                  = "com.bn.intent.extra.lending.op.ean";

	/**
	 * The expiration of a lending offer.
	 */
	public final static String EXTRA_BN_LENDING_OFFER_EXPIRES           = "com.bn.intent.extra.lend.offer.expires";
	
	/************************************************************
	 * These are the extras that can come in with a slow sync event
	 ************************************************************/
	public final static String EXTRA_BN_SLOW_SYNC_EVENT_START                   = "com.bn.intent.extra.slow.sync.event.start";
	public final static String EXTRA_BN_SLOW_SYNC_EVENT_END                     = "com.bn.intent.extra.slow.sync.event.end";

	/************************************************************
	 * These are the extras that can come in with an instore intent
	 ************************************************************/
	public final static String EXTRA_BN_READ_IN_STORE_EAN              = "com.bn.intent.extra.instore.read.ean";		
	public final static String EXTRA_BN_READ_IN_STORE_SESSION_ID       = "com.bn.intent.extra.instore.session.id";		
	/**
	 * Together with the in-store EAN, these keys describe one reading session, each as a separate
	 * extra.
	 */
	public final static String EXTRA_BN_READ_IN_STORE_READ_SECONDS     = "com.bn.intent.extra.instore.read.seconds";		

	/**
	 * Requests downloading all items
	 */
	public final static String ACTION_BN_DO_DOWNLOAD_ALL               = "com.bn.nook.intent.action.download.all";

	/************************************************************
	 * Download categories
	 ************************************************************/
	public final static String EXTRA_BN_DOWNLOAD_CATEGORY_PURCHASE     = "purchase";
	/**
	 * Unlike every other constant here, these are short values rather than namespaced names, so
	 * they are unique only among themselves.
	 */
	public final static String EXTRA_BN_DOWNLOAD_CATEGORY_INSTORE      = "instore";
}
