/*
 * Records named usage events by sending each one to one or both reporting sinks, chosen by bit
 * flags fixed on each enum constant. Every constant name has the form "Class__action"; log splits
 * it at the first double underscore and passes the two halves and an optional data string on.
 * Constants with the KPI bit go to the platform KPI implementation, those with the KPI_USAGE bit
 * go to DeviceUsageUtility, and those with both go to both. The String overloads resolve a
 * constant by its exact name and swallow any failure, while the no-data overloads pass null as
 * data.
 */
package com.bn.nook.util;

import android.content.Context;
import android.util.DeviceUsageUtility;

import com.bn.nook.platform.PlatformIface;

/**
 * <p>
 * An enum defines all usage constants we will log.
 * </p>
 * 
 */
public enum Usage {

    /*----------------------------Platform---------------------------------------*/
    // Oobe_Flow
    Oobe__done(Usage.KPI_USAGE),

    /**
     * Constants built with only KPI_USAGE reach DeviceUsageUtility alone and never the platform
     * KPI sink. Every name here must keep a double underscore, or log fails when it reads the
     * action half.
     */
    AppLauncher__launchapp(Usage.KPI_USAGE),
    CloudService__download(Usage.KPI_USAGE),
    CloudService__sync_start(Usage.KPI_USAGE),
    CloudService__sync_end(Usage.KPI_USAGE),
    // Shop
    Shop__start(Usage.KPI_USAGE),
    /**
     * The Shop constants keep the group prefix before the double underscore, so every one of them
     * reports the class string "Shop" with its own action string.
     */
    Shop__end(Usage.KPI_USAGE),
    Shop__view(Usage.KPI_USAGE),
    Shop__viewtype(Usage.KPI_USAGE),
    Shop__sorttype(Usage.KPI_USAGE),
    Shop__promo_show(Usage.KPI_USAGE),
    Shop__promo_select(Usage.KPI_USAGE),
    Shop__merch_show(Usage.KPI_USAGE),
    Shop__merch_select(Usage.KPI_USAGE),
    Shop__search_user(Usage.KPI_USAGE),
    Shop__search_recent(Usage.KPI_USAGE),
    Shop__search_suggestion(Usage.KPI_USAGE),
    Shop__browse(Usage.KPI_USAGE),
    Shop__list(Usage.KPI_USAGE),
    Shop__ewishlist(Usage.KPI_USAGE),
    Shop__history(Usage.KPI_USAGE),
    Shop__more(Usage.KPI_USAGE),
    Shop__download(Usage.KPI_USAGE),
    Shop__product_detail(Usage.KPI_USAGE),
    Shop__product_overview(Usage.KPI_USAGE),
    Shop__product_customerreview(Usage.KPI_USAGE),
    Shop__product_editorialreview(Usage.KPI_USAGE),
    Shop__product_morelikethis(Usage.KPI_USAGE),
    Shop__product_discussions(Usage.KPI_USAGE),
    Shop__product_screenshots(Usage.KPI_USAGE),
    Shop__product_meetauthor(Usage.KPI_USAGE),
    Shop__product_addwishlist(Usage.KPI_USAGE),
    Shop__product_getsample(Usage.KPI_USAGE),
    Shop__product_purchase(Usage.KPI_USAGE),
    Shop__product_readinstore(Usage.KPI_USAGE),
    Shop__product_read(Usage.KPI_USAGE),
    Shop__morelikethis_select(Usage.KPI_USAGE),
    Shop__list_select(Usage.KPI_USAGE),
    Shop__browse_select(Usage.KPI_USAGE),
    Shop__search_select(Usage.KPI_USAGE),
    Shop__ewishlist_select(Usage.KPI_USAGE),
    Shop__history_select(Usage.KPI_USAGE),
    Shop__instore_welcome(Usage.KPI_USAGE),
    Shop__settings_password_toggle(Usage.KPI_USAGE),
    // Social
    Social__like(Usage.KPI_USAGE),
    Social__rate(Usage.KPI_USAGE),
    Social__rate_review(Usage.KPI_USAGE),
    Social__recommend(Usage.KPI_USAGE),
    Social__lendme_offer(Usage.KPI_USAGE),
    Social__share_quote(Usage.KPI_USAGE),
    Social__lendme_app(Usage.KPI_USAGE),
    Social__lendme_settings(Usage.KPI_USAGE),
    Social__lendme_view_type(Usage.KPI_USAGE),
    Social__add_contact(Usage.KPI_USAGE),

    // Library
    Library__start(Usage.KPI | Usage.KPI_USAGE),
    Library__end(Usage.KPI | Usage.KPI_USAGE),
    Library__item_addtohome(Usage.KPI_USAGE),
    Library__item_addtoshelf(Usage.KPI_USAGE),
    Library__item_removefromshelf(Usage.KPI_USAGE),
    Library__item_archive(Usage.KPI_USAGE),
    Library__item_unarchive(Usage.KPI_USAGE),
    Library__item_download(Usage.KPI_USAGE),
    Library__item_delete(Usage.KPI_USAGE),
    Library__item_details(Usage.KPI_USAGE),
    Library__item_read(Usage.KPI | Usage.KPI_USAGE),
    Library__shelf_create(Usage.KPI_USAGE),
    Library__shelf_rename(Usage.KPI_USAGE),
    Library__shelf_delete(Usage.KPI_USAGE),
    Library__shelf_edit(Usage.KPI_USAGE),
    Library__sync(Usage.KPI | Usage.KPI_USAGE),
    Library__select_search_result(Usage.KPI_USAGE),
    Library__mediaview(Usage.KPI | Usage.KPI_USAGE),
    Library__sorttype(Usage.KPI | Usage.KPI_USAGE),
    Library__viewtype(Usage.KPI | Usage.KPI_USAGE),
    /*---------Library following logaction are used by kpi-----------*/
    Library__update_finished(Usage.KPI),
    Library__search_box_pressed(Usage.KPI),
    Library__list_scrolled(Usage.KPI),
    Library__prod_single_tapped(Usage.KPI),

    // Home
    Home__application_start(Usage.KPI_USAGE),
    Home__application_end(Usage.KPI_USAGE),
    Home__start(Usage.KPI_USAGE),
    Home__end(Usage.KPI_USAGE),
    Home__download(Usage.KPI_USAGE),
    Home__set_wallpaper(Usage.KPI_USAGE),
    Home__settings_clear_recent_reads(Usage.KPI_USAGE),
    Home__settings_clear_daily_shelf(Usage.KPI_USAGE),
    Home__settings_show_recommendations(Usage.KPI_USAGE),
    Home__settings_show_lend_me_offers(Usage.KPI_USAGE),
    Home__settings_show_recently_opened(Usage.KPI_USAGE),
    Home__settings_newspaper_issues(Usage.KPI_USAGE),
    Home__settings_show_magazines(Usage.KPI_USAGE),

    // EpubReader
    Reader__font_size_change(Usage.KPI | Usage.KPI_USAGE),
    Reader__font_type_change(Usage.KPI | Usage.KPI_USAGE),
    Reader__publisher_settings_change(Usage.KPI | Usage.KPI_USAGE),
    Reader__publisher_settings_on(Usage.KPI | Usage.KPI_USAGE),
    Reader__publisher_settings_off(Usage.KPI | Usage.KPI_USAGE),
    Reader__qsguide_read(Usage.KPI | Usage.KPI_USAGE),
    Reader__user_guide_read(Usage.KPI | Usage.KPI_USAGE),
    Reader__product_opened(Usage.KPI | Usage.KPI_USAGE),
    Reader__product_closed(Usage.KPI | Usage.KPI_USAGE),
    Reader__page_turned(Usage.KPI | Usage.KPI_USAGE),
    Reader__text_highlighted(Usage.KPI | Usage.KPI_USAGE),
    Reader__text_highlight_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__bookmark_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__bookmark_added(Usage.KPI | Usage.KPI_USAGE),
    Reader__all_bookmarks_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__note_added(Usage.KPI | Usage.KPI_USAGE),
    Reader__note_edited(Usage.KPI | Usage.KPI_USAGE),
    Reader__note_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__search_while_reading(Usage.KPI | Usage.KPI_USAGE),
    Reader__annotation_added(Usage.KPI | Usage.KPI_USAGE),
    Reader__annotation_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__all_annotations_removed(Usage.KPI | Usage.KPI_USAGE),
    Reader__previousPage_HardKey(Usage.KPI | Usage.KPI_USAGE),
    Reader__nextPage_HardKey(Usage.KPI | Usage.KPI_USAGE),
    Reader__activity_shown(Usage.KPI | Usage.KPI_USAGE),
    Reader__text_loaded(Usage.KPI | Usage.KPI_USAGE),
    Reader__next_page_tap(Usage.KPI | Usage.KPI_USAGE),
    Reader__prev_page_tap(Usage.KPI | Usage.KPI_USAGE),
    Reader__menu_activiate_tap(Usage.KPI | Usage.KPI_USAGE),
    Reader__next_page_swipe(Usage.KPI | Usage.KPI_USAGE),
    Reader__prev_page_swipe(Usage.KPI | Usage.KPI_USAGE),
    Reader__page_seeker_moved(Usage.KPI | Usage.KPI_USAGE),
    Reader__context_btn_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__search_btn_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__share_btn_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__text_btn_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__brightness_btn_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__font_size_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__font_type_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__publisher_defaults_press(Usage.KPI | Usage.KPI_USAGE),
    Reader__text_dialog_shown(Usage.KPI | Usage.KPI_USAGE),

    // DrpReader
    DrpReader__product_closed(Usage.KPI_USAGE),
    DrpReader__product_opened(Usage.KPI_USAGE),
    DrpReader__sideload_product_opened(Usage.KPI_USAGE),
    DrpReader__article_view_launched(Usage.KPI_USAGE),
    DrpReader__article_opened(Usage.KPI_USAGE),
    DrpReader__article_viewed(Usage.KPI_USAGE),
    DrpReader__page_turned(Usage.KPI_USAGE),
    DrpReader__article_changed(Usage.KPI_USAGE),
    DrpReader__bookmark_removed(Usage.KPI_USAGE),
    DrpReader__bookmark_added(Usage.KPI_USAGE);

    /**
     * Bit mask from the constructor, tested bit by bit in log. It is set once per constant and
     * never changed afterwards.
     */
    private int flags;

    // Reported through the platform KPI implementation
    private static final int KPI = 0x01;
    // Reported through DeviceUsageUtility
    private static final int KPI_USAGE = 0x02;

    /***--------------Defines Kpi data constants which are needed to log out.--------------***/
    // Oobe
    public static final String DATA__OOBE_DONE__home= "home";
    public static final String DATA__OOBE_DONE__shop= "shop";
    public static final String DATA__OOBE_DONE__tutorials= "tutorials";
    public static final String DATA__OOBE_DONE__promo_trials= "promo_trials";

    // Social
    public static final String DATA__SOCIAL_FROM__library = "library";
    public static final String DATA__SOCIAL_FROM__home = "home";
    public static final String DATA__SOCIAL_FROM__product_details = "product_details";
    public static final String DATA__SOCIAL_FROM__end_of_book = "end_of_book";
    public static final String DATA__SOCIAL_FROM__nook_social = "nook_social";
    public static final String DATA__SOCIAL_FROM__lend_me = "lend_me";
    public static final String DATA__SOCIAL_FROM__contact = "contact";

    /**
     * These two name the reader a social action started from, and are passed as data in the same
     * way as the other origin values.
     */
    public static final String DATA__SOCIAL_FROM__epub_reader = "epub_reader";
    public static final String DATA__SOCIAL_FROM__drp_reader = "drp_reader";

    /**
     * The constant arguments can name Usage.KPI and Usage.KPI_USAGE above their declarations
     * because both are compile-time constants that get inlined. If either were made non-constant,
     * the enum constants would read it before it was set and would get 0.
     */
    Usage(int flags) {
        this.flags = flags;
    }

    /**
     * The result depends only on the constant's flags: zero, one or two sink calls. data may be
     * null, as the overloads below show.
     */
    public static void log(Context context, Usage logaction, String data) {
        String logaction_str = logaction.name();
        // The limit of 2 splits only at the first double underscore. For example,
        // "Shop__product_detail" gives "Shop" and "product_detail", and any later double
        // underscore stays inside the action. A name with no double underscore gives a one-element
        // array, so reading index 1 would throw ArrayIndexOutOfBoundsException.
        String[] logactions = logaction_str.split("__", 2);
        String logactActionClass = logactions[0];
        String logactAction = logactions[1];

        // Each bit is tested on its own rather than with else, so a constant with both bits
        // reaches both sinks. The platform KPI sink is always called first.
        if ((logaction.flags & KPI) != 0) {
            PlatformIface.getImpl().reportKpi(context, logactActionClass, logactAction, data);
        }

        // DeviceUsageUtility gets the same class, action and data strings as the KPI sink. Any
        // exception it throws goes to the caller of this overload, because nothing here catches
        // it.
        if ((logaction.flags & KPI_USAGE) != 0) {
            DeviceUsageUtility.reportUsage(context, logactActionClass, logactAction, data);
        }
    }

    /**
     * Shorthand for events with no data: the sinks receive null as the data string.
     */
    public static void log(Context context, Usage logaction) {
        Usage.log(context, logaction, null);
    }

    /**
     * Lets callers name an event by string without referring to the enum directly.
     */
    public static void log(Context context, String logaction, String data) {
        try {
            // valueOf needs the exact, case-sensitive constant name, such as
            // "Reader__page_turned". An unknown name throws IllegalArgumentException and a null
            // name throws NullPointerException.
            Usage l = Usage.valueOf(logaction);
            Usage.log(context, l, data);
        } catch (Exception e) {
            // Because the catch covers the whole log call, exceptions from either sink are also
            // printed and dropped here. The caller never learns that the event went unrecorded.
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument string form with null data, so an unknown name is likewise only
     * printed.
     */
    public static void log(Context context, String logaction) {
        Usage.log(context, logaction, null);
    }

}
