/*
 * Holds the fixed values that the application's components share: package names, intent action
 * names, extra and bundle key names, request codes, folder and file names, a packed tag key, a
 * display color and two machine-type numbers. Nothing here keeps state or runs logic beyond class
 * initialization, and callers read the fields directly. Every field except the color is a
 * compile-time constant, so javac copies its value into each class that reads it, and an edited
 * value takes effect only after those classes are recompiled.
 */
package com.bn.nook.core;

import android.graphics.Color;

/**
 * Common constants
 */
public final class Constants {
    /**
     * The private constructor, together with final on the class, means no instance or subclass can
     * be made; every member is static and is read as Constants.NAME.
     */
    private Constants() {
    }

    /**
     * Because this is a constant false, a block guarded by if (DBG_PERF) is still checked for
     * errors, but javac leaves its body out of the class file; set it to true and recompile every
     * reader to bring those blocks back.
     */
    public static final boolean DBG_PERF = false;

    // NOOK/BNCore applications' package names
    public static final String PACKAGE_LIBRARY = "com.bn.nook.library";
    /**
     * Android compares package names as exact strings when it resolves a package or component, so
     * a typo here fails only at lookup time, never at compile time.
     */
    public static final String PACKAGE_SHOP = "com.bn.nook.shop";
    public static final String PACKAGE_HOME = "com.bn.nook.home";
    public static final String PACKAGE_SEARCH = "com.bn.nook.gsearch";

    /**
     * Android matches intent actions character for character against the actions declared in
     * intent filters; changing one of these texts without changing the matching filter stops that
     * launch from resolving.
     */
    public static final String INTENT_LAUNCH_QUICKNAV = "com.encore.intent.action.QUICKNAV_LAUNCH";

    public static final String INTENT_LAUNCH_LIBRARY = "com.encore.intent.action.library";
    public static final String INTENT_LAUNCH_RECOMMEND_RECEIVER_ACTIVITY = "com.encore.intent.action.recommend.receiver";

    public static final String INTENT_LAUNCH_LIBRARY_MENU = "com.encore.intent.action.menu.library";
    public static final String INTENT_LAUNCH_SEARCH_MENU = "com.encore.intent.action.menu.search";
    public static final String INTENT_LAUNCH_WEB_MENU = "com.encore.intent.action.menu.web";
    public static final String INTENT_LAUNCH_SHOP_MENU = "com.encore.intent.action.menu.shop";
    public static final String INTENT_LAUNCH_JUMP_MENU = "com.encore.intent.action.menu.jump";
    public static final String INTENT_LAUNCH_SETTINGS_MENU = "com.encore.intent.action.menu.settings";

    public static final String INTENT_LAUNCH_SEARCH = "com.encore.intent.action.search";
    public static final String INTENT_LAUNCH_WEB = "com.encore.intent.action.web";
    public static final String INTENT_LAUNCH_SHOP = "com.encore.intent.action.shop";
    public static final String INTENT_LAUNCH_JUMP = "com.encore.intent.action.jump";
    public static final String INTENT_LAUNCH_SETTINGS = "com.encore.intent.action.settings";

    public static final String INTENT_LAUNCH_NOOK_COMMUNITY = "com.encore.intent.action.community.friends";

    public static final String INTENT_LAUNCH_READER_ACTIVITY = "com.encore.intent.action.reader";

    public static final String INTENT_LAUNCH_PURCHASE_ACTIVITY = "com.encore.intent.action.purchase";

    public static final String INTENT_LAUNCH_RATE_REVIEW_ACTIVITY = "com.encore.intent.action.share.review";

    public static final String INTENT_LAUNCH_SHARE_ACTIVITY = "com.encore.intent.action.share";
    public static final String INTENT_LAUNCH_LIKE_ACTIVITY = "com.encore.intent.action.share.like";
    public static final String INTENT_LAUNCH_RATE_ACTIVITY = "com.encore.intent.action.share.rate";
    public static final String INTENT_LAUNCH_READING_STATUS_ACTIVITY = "com.encore.intent.action.share.reading.status";

    public static final String INTENT_LAUNCH_FULLSCREEN_IMAGE_ACTIVITY = "com.encore.intent.action.fullscreenimage";
    public static final String INTENT_LAUNCH_FULLSCREEN_VIDEO_ACTIVITY = "com.encore.intent.action.fullscreenvideo";

    public static final String INTENT_LAUNCH_CONTACT_PICKER_ACTIVITY = "com.encore.intent.action.contact.pick";
    public static final String INTENT_LAUNCH_CONTACT_INFORMATION_ACTIVITY = "com.encore.intent.action.contact.view";
    public static final String INTENT_LAUNCH_LEND_RECEIVER_ACTIVITY = "com.encore.intent.action.lend.receiver";
    public static final String INTENT_LAUNCH_USER_CREDENTIALS_ACTIVITY = "com.encore.intent.action.usercredentials";

    /**
     * The shop actions below use the com.bn.nook.shop prefix instead of com.encore; the prefix is
     * part of the matched text, so it has to stay exactly as written.
     */
    public static final String INTENT_LAUNCH_INSTORE_SESSION_TIMED_OUT_DIALOG = "com.bn.nook.shop.action.show.instore.timedout.dialog";

    public static final String INTENT_LAUNCH_PRODUCT_DETAILES_ACTIVITY = "com.bn.nook.shop.action.show.details";

    public static final String INTENT_LAUNCH_SHOP_PASSWORD_ENTRY = "com.bn.nook.shop.action.password";

    public static final String INTENT_LAUNCH_SHOP_RESULTS = "com.bn.nook.shop.action.show.results";

    public static final String INTENT_LAUNCH_END_OK_BOOK_ACTIVITY = "com.bn.nook.shop.action.show.end";

    public static final String INTENT_LAUNCH_READ_IN_STORE_TERMS = "com.bn.nook.shop.action.readinstore.terms";

    public static final String INTENT_THUMBNAILSERVICE_PCT_DONE = "thumbnailservice_pct_done";
    public static final String INTENT_THUMBNAILSERVICE_DONE = "thumbnailservice_done";
    public static final String EXTRA_THUMBNAIL_PCT_DONE = "thumbnail_pct_done";
    public static final String EXTRA_THUMBNAIL_BOOK_URI = "book_uri";

    public static final String ACTION_OOBE_CONNECTED = "com.bn.nook.intent.action.OOBE_CONNECTED";

    public static final String NOOK_APP_TEXT = "NOOK app";

    public static final String COMPONENT_NAME = "component_name";

    /**
     * Every key in this group starts with the READER_LAUNCHED text, and the other eight add a dot
     * and a suffix, so all nine can be recognised with a single startsWith check on that prefix.
     */
    public static final String READER_LAUNCHED = "com.bn.nook.launch.READING";
    public static final String READER_LAUNCHED_FROM_HOME = "com.bn.nook.launch.READING.fromHome";
    public static final String READER_LAUNCHED_IN_STORE = "com.bn.nook.launch.READING.inStore";
    public static final String READER_LAUNCHED_EAN = "com.bn.nook.launch.READING.ean";
    public static final String READER_LAUNCHED_TITLE = "com.bn.nook.launch.READING.title";
    public static final String READER_LAUNCHED_PRODUCT_TYPE = "com.bn.nook.launch.READING.productType";
    public static final String READER_LAUNCHED_AUTHOR = "com.bn.nook.launch.READING.author";
    public static final String READER_LAUNCHED_DATE_PUBLISHED = "com.bn.nook.launch.READING.publishDate";
    public static final String READER_LAUNCHED_LAUNCHER_TYPE = "com.bn.nook.launch.READING.launcherType";

    // constants
    public static final String BN_SOCIAL_ACTIVITY = "bn_social_activity";
    public static final String SHARE_MODE_KEY = "share_mode";
    /**
     * The share modes are consecutive ints starting at 0, so a mode can index a three-element
     * array or be range-checked as 0 to 2.
     */
    public static final int SHARE_MODE_RECOMMEND = 0;
    public static final int SHARE_MODE_LEND = 1;
    public static final int SHARE_MODE_QUOTE = 2;
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_INFOS = "contact_infos";
    public static final String CONTACT_SAVE_OPTION = "save_option";
    public static final String PRODUCT_DETAILS_TITLE_KEY = "product_details_title";
    public static final String PRODUCT_DETAILS_AUTHOR_KEY = "product_details_author";
    public static final String PRODUCT_DETAILS_DESC_KEY = "product_details_desc";
    public static final String PRODUCT_DETAILS_COVER_URL_KEY = "product_details_thumbnail_url";
    public static final String PRODUCT_DETAILS_EAN_KEY = "product_details_ean";
    public static final String PRODUCT_DETAILS_PRICE_KEY = "product_details_price";
    public static final String PRODUCT_DETAILS_IS_PURCHASABLE_KEY =
            "product_details_is_purchasable";
    public static final String PRODUCT_DETAILS_TYPE_KEY = "product_details_type";
    public static final String PRODUCT_DETAILS_LAUNCHED_FROM_HOME = "product_details_launched_from_home";
    public static final String PRODUCT_DETAILS_LAUNCHED_FROM_SHOP = "product_details_launched_from_shop";
    public static final String EXTRA_CONTENT_URI = "product_details_extra_contenturi";

    public static final String EXTRA_BN_BOOK_EAN = "com.bn.intent.extra.book.ean";
    public static final String EXTRA_SEARCH_STRING = "user_query";
    public static final String EXTRA_PRODUCT_TYPE = "user_product_type";
    public static final String EXTRA_SHOP_RESULTS_TYPE = "user_product_type";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_CURRENT_VIDEO_FILEPATH = "current_video_filepath";
    public static final String EXTRA_CURRENT_IMAGE_FILEPATH = "current_video_filepath";
    public static final String EXTRA_CURRENT_VIDEO_POSITION = "current_video_position";

    public static final String ERR_DIALOG_CLOUD_ERROR_CODE_AS_STRING = "errcode";
    public static final String ERR_DIALOG_DEVICE_ERROR_CODE_AS_INT = "err";
    public static final String ERR_DIALOG_ERROR = "error";
    public static final String ERR_DIALOG_MSG = "message";
    public static final String ERR_DIALOG_TITLE = "title";

    /**
     * Request codes 1 to 3 here and 1001 to 1003 further down are all distinct, so an activity
     * that gets results under any of them can tell which request answered by the code alone.
     */
    public static final int REQUEST_CODE_PURCHASE = 1;
    public static final int REQUEST_CODE_PICK_CONTACT = 2;
    public static final int REQUEST_CODE_READ = 3;

    public static final String DATA_SCHEME_FILE = "file";
    /**
     * This is a fixed absolute path string; it is not taken from the storage API at run time.
     */
    public static final String SD_CARD_FOLDER = "/sdcard";

    public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    // media type
    public static final String EXTRA_MEDIA_TYPE_KEY = "media.type";
    public static final String EXTRA_MEDIA_TYPE_MEMORY_CARD = "media.type.memory_card";
    public static final String EXTRA_MEDIA_TYPE_APPS = "media.type.apps";

    public static final String PRODUCT_DETAILS_SAMPLE_EAN_KEY = "product_details_sample_ean";
    public static final String PRODUCT_DETAILS_LENDING_STATE_KEY = "product_details_lending_state";
    /**
     * Packs the ASCII codes of the letters P, T, A and G into one int, high byte first: 'P' is
     * 0x50, and shifted left 24 gives 0x50000000; 'T' is 0x54, and shifted left 16 gives
     * 0x00540000; 'A' is 0x41, and shifted left 8 gives 0x4100; 'G' adds 0x47. OR-ing these gives
     * 0x50544147. The top byte is below 0x80, so the value is positive, and it is still a
     * compile-time constant.
     */
    public static final int PRODUCT_TAG_KEY =
              ('P' << 24) | ('T' << 16) | ('A' << 8) | ('G');

    public static final String IS_CHOICE_MODE_MULTIPLE = "is_choice_mode_multiple";

    /**
     * These three codes start at 1001, well clear of the 1 to 3 range declared above.
     */
    public static final int UC_REQUEST_CODE = 1001;
    public static final int VIDEO_FS_REQUEST_CODE = 1002;
    public static final int IMAGE_FS_REQUEST_CODE = 1003;

    /**
     * This action lives in the com.android.settings namespace, so whether it resolves depends on
     * the device's settings app declaring it.
     */
    public static final String WIFI_DIALOG_ACTION = "com.android.settings.WIFI_DIALOG";

    public static final String WIFI_DIALOG_EXTRA_MESSAGE = "extra_message";

    public static final String THEME_TYPE = "theme_type";

    public static final int REFRESH_PANEL_INDICATORS = 72;

    public static final String UPDATE_CREDIT_CARD_ACTION = "com.bn.nook.launch.UPDATE_CREDIT_CARD";
    public static final String ADD_CREDIT_CARD_ACTION = "com.bn.nook.launch.ADD_CREDIT_CARD";

    /**
     * The suffix includes both square brackets and has no leading space, so any code that joins it
     * to a title must add its own separator.
     */
    public static final String READ_TO_ME_TITLE_SUFFIX = "[read to me]";


    // fields for In Store Demo
    public static final String
    IN_STORE_TITLE = "title",
    IN_STORE_AUTHOR = "author",
    IN_STORE_DATE_PUBLISHED = "date_published",
    IN_STORE_BROWSE_MINUTES = "browse_minutes",
    IN_STORE_PROGRESS_EAN = "ean";

    public static final int SHOP_SEARCH_SUGGESTION = 81;
    public static final int QSB_SEARCH_SUGGESTION = 82;

    /**
     * Color.parseColor reads the #RRGGBB form and sets alpha to 0xFF, so this is the opaque ARGB
     * int 0xFF00ACCB, which is negative as a signed int. Since it comes from a method call, it is
     * not a compile-time constant: it is computed once when Constants is first initialized, and
     * readers fetch the field at run time instead of having it inlined.
     */
    public static final int READ_TO_ME_TEXT_COLOR = Color.parseColor("#00accb");

    public static final String READ_SHARE_STATUS_PROGRESS = "read_share_status_progress";
    public static final String READ_SHARE_STATUS_PAGE = "read_share_status_page";

    public static final String ENHANCED_TEXT = "enhanced";
    public static final String READ_AND_PLAY_TEXT = "read and play";
    public static final String READ_TO_ME_TEXT = "read to me";
    public static final String AMV_PACKAGE_NAME = "air.NookViewer";
    /**
     * The class name begins with the package name, giving the fully qualified form that Android's
     * ComponentName expects for its class part.
     */
    public static final String AMV_CLASS_NAME = "air.NookViewer.AppEntry";
    public static final String AMV_METADATA_FILE_NAME = "Folio.xml";
    public static final String WWREADER_METADATA_FILE_NAME = "magazine.xml";

    /**
     * These folder names contain spaces, and one contains an ampersand, so they must stay intact
     * when joined into file paths, and they need percent-encoding when placed in a URI.
     */
    public static final String BN_DOWNLOADS_FOLDER_NAME = "B&N Downloads";
    public static final String B3CREADER_CONTENT_FOLDER_NAME = "publication";
    public static final String DIGITAL_EDITIONS_FOLDER_NAME = "Digital Editions";
    public static final String MY_FILES_FOLDER_NAME = "My Files";

    public static final String EXTRA_WWREADER_ISSUE_ID = "com.bn.nook.intent.extra.wwreader.issue.id";
    public static final String EXTRA_WWREADER_ISSUE_PATH = "com.bn.nook.intent.extra.wwreader.issue.path";
    public static final String EXTRA_B3CREADER_ISSUE_PATH = "issue_path";
    public static final int DEFAULT_WWREADER_ISSUE_ID = 0;

    public static final String INTENT_LAUNCH_WWREADER = "com.bn.nook.intent.action.launch.wwreader";
    public static final String INTENT_LAUNCH_B3CREADER = "com.balthaser.android.reader.B3READER";

    /**
     * These error codes are Strings, so comparing them with a code received at run time needs
     * equals, because == checks only whether both are the same object.
     */
    public static final String CLOUD_ERROR_AD1308_CC_NO_DEFAULT = "AD1308";
    public static final String CLOUD_ERROR_AD1318_CC_DEFAULT_EXPIRED = "AD1318";

    public static final String INTENT_LAUNCH_THUMBNAILSERVICE =
        "com.bn.nook.intent.action.launch.thumbnailservice";
    
    public static final int TOO_MANY_ITEMS_ON_THE_DEFAULT_PANEL = 100;

    public static final String ADD_ITEM_TO_HOME_RESULT = "add_to_home_result";
    public static final String ACTION_ADD_ITEM_TO_HOME = "com.bn.nook.home.ADD_ITEM";   

    public static final String EXTRA_CREDITCARD = "credit_card";

    public static final String ACTION_ERROR_DIALOG = "com.bn.nook.home.action.ERROR_DIALOG";

    /*
     * Local constant to identify machine type.
    */

    public static final int IGOR = 1;
    /**
     * The two machine types are the ints 1 and 2, and zero matches neither of them.
     */
    public static final int NESTOR = 2;
 }
