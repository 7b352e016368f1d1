package com.bn.nook.rdrpcommon;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int gallery_transition_in=0x7f040002;
        public static final int gallery_transition_out=0x7f040003;
        public static final int my_slide_down_in=0x7f040004;
        public static final int my_slide_down_out=0x7f040005;
        public static final int my_slide_top=0x7f040006;
        public static final int my_slide_top_to_bottom=0x7f040007;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black_no_transparent=0x7f060002;
        public static final int dialog_background=0x7f060004;
        /**  HIGHLIGHT COLORS 
         */
        public static final int highlight_color=0x7f060005;
        public static final int highlight_color1=0x7f060006;
        /**  TEXT THEME COLORS 
         */
        public static final int text_theme_normal=0x7f060007;
        public static final int text_theme_night=0x7f060008;
        public static final int text_theme_gray=0x7f060009;
        public static final int text_theme_butter=0x7f06000a;
        public static final int text_theme_mocha=0x7f06000b;
        public static final int text_theme_sephia=0x7f06000c;
        public static final int buy_text_color_normal=0x7f06000d;
        public static final int buy_text_color_pressed=0x7f06000e;
        public static final int back_text_color_normal=0x7f06000f;
        public static final int back_text_color_pressed=0x7f060010;
        public static final int list_item_text_color=0x7f060011;
        public static final int list_item_text_color_normal=0x7f060012;
        public static final int reader_default_blue=0x7f060013;
        public static final int default_color=0x7f060014;
        public static final int white=0x7f060015;
        public static final int progress_start_color=0x7f060016;
        public static final int progress_center_color=0x7f060017;
        public static final int progress_end_color=0x7f060018;
        public static final int dimmed_bg=0x7f060019;
        public static final int background_color=0x7f06001a;
        public static final int overlay_color=0x7f06001b;
        public static final int dark_grey=0x7f06001c;
        public static final int scrubber_background_color=0x7f06001d;
        public static final int page_color=0x7f06001e;
        public static final int white_no_transparent=0x7f060003;
        public static final int solid_black=0x7f060000;
        public static final int solid_white=0x7f060001;
    }
    public static final class dimen {
        public static final int drawer_content_height=0x7f090001;
        public static final int scrubber_height=0x7f090002;
        public static final int toolbar_height=0x7f090003;
        public static final int thumbnail_height=0x7f090004;
        public static final int thumbnail_width=0x7f090005;
        public static final int handle_height=0x7f090006;
        public static final int select_article_window_width=0x7f090007;
        public static final int thumbnail_progress_radius=0x7f090008;
        public static final int tip_bubble_font_size=0x7f090009;
        public static final int tip_bubble_width=0x7f09000a;
        public static final int tip_bubble_paddingTop=0x7f09000b;
        public static final int tip_bubble_paddingLeft=0x7f09000c;
        public static final int tip_bubble_paddingBottom=0x7f09000d;
        public static final int tip_bubble_paddingRight=0x7f09000e;
        public static final int tip_bubble_arrow_padding=0x7f09000f;
        public static final int tip_bubble_view_height=0x7f090010;
        public static final int textsettingsview_width=0x7f090011;
        public static final int textsettingsview_marginleft=0x7f090012;
        public static final int textsettingsview_bubbletipdown_marginleft=0x7f090000;
    }
    public static final class drawable {
        public static final int a_down_arrow=0x7f020000;
        public static final int article_button_landscape=0x7f020001;
        public static final int article_button_normal_landscape=0x7f020002;
        public static final int article_button_normal_portrait=0x7f020003;
        public static final int article_button_portrait=0x7f020004;
        public static final int article_button_pressed_landscape=0x7f020005;
        public static final int article_button_pressed_portrait=0x7f020006;
        public static final int article_mode=0x7f020007;
        public static final int article_mode_n=0x7f020008;
        public static final int article_mode_s=0x7f020009;
        public static final int article_mode_u=0x7f02000a;
        public static final int articles_listitem_bkg=0x7f02000b;
        public static final int articles_listitem_text_color=0x7f02000c;
        public static final int back_text_color_nav=0x7f02000d;
        public static final int bkgd_text_lookup=0x7f02000e;
        public static final int bookmark_btn=0x7f02000f;
        public static final int brightness=0x7f020010;
        public static final int brightness_progress=0x7f020011;
        public static final int btn_default_normal=0x7f020012;
        public static final int btn_default_normal_disable=0x7f020013;
        public static final int btn_google_n=0x7f020014;
        public static final int btn_google_p=0x7f020015;
        public static final int btn_wiki_n=0x7f020016;
        public static final int btn_wiki_p=0x7f020017;
        public static final int bubble_tip_down=0x7f020018;
        public static final int bubble_tip_up=0x7f020019;
        public static final int button_default_nav=0x7f02001a;
        public static final int button_default_selected_nav=0x7f02001b;
        public static final int buy_now=0x7f02001c;
        public static final int buy_text_color_nav=0x7f02001d;
        public static final int c_btn_cta_pressed=0x7f02001e;
        public static final int c_close_normal=0x7f02001f;
        public static final int c_close_pressed=0x7f020020;
        public static final int c_context_close_nav=0x7f020021;
        public static final int c_highlight_pressed=0x7f020022;
        public static final int c_list_item_normal=0x7f020023;
        public static final int c_listitem_nav=0x7f020024;
        public static final int c_tab_press=0x7f020025;
        public static final int c_tab_selected=0x7f020026;
        public static final int c_tab_unselected=0x7f020027;
        public static final int c_tip=0x7f020028;
        public static final int c_tip_bl=0x7f020029;
        public static final int c_tip_br=0x7f02002a;
        public static final int check_blue_nav=0x7f02002b;
        public static final int check_box_bkg_nav=0x7f02002c;
        public static final int cm_bkg=0x7f02002d;
        public static final int cm_pointer_down=0x7f02002e;
        public static final int cm_pointer_up=0x7f02002f;
        public static final int cm_stroke_bkg=0x7f020030;
        public static final int cnp_nav_listitem_bkg=0x7f020031;
        public static final int cnp_nav_listitem_text_color=0x7f020032;
        public static final int cnp_nav_listitem_text_selected_color=0x7f020033;
        public static final int cnp_transparent=0x7f0201ad;
        public static final int common_bn_slider_bkg=0x7f020034;
        public static final int content=0x7f020035;
        public static final int dialog_divider_horizontal_light=0x7f020036;
        public static final int divider=0x7f020037;
        public static final int dropdown_article_box=0x7f020038;
        public static final int dropdown_article_button_landscape_normal=0x7f020039;
        public static final int dropdown_article_button_landscape_selected=0x7f02003a;
        public static final int dropdown_article_button_portrait_normal=0x7f02003b;
        public static final int dropdown_article_button_selected=0x7f02003c;
        public static final int dropdown_article_landscape_button=0x7f02003d;
        public static final int dropdown_article_portrait_button=0x7f02003e;
        public static final int drp_mintl_seek_bar=0x7f02003f;
        public static final int drp_mintl_seek_bar_progress=0x7f020040;
        public static final int drp_mintl_seek_bkgd=0x7f020041;
        public static final int drp_seek_bar_progress=0x7f020042;
        public static final int drp_seek_thumb=0x7f020043;
        public static final int drp_seek_thumb_normal=0x7f020044;
        public static final int drp_seek_thumb_pressed=0x7f020045;
        public static final int end_pin=0x7f020046;
        public static final int find=0x7f020047;
        public static final int find_bkgd_search_field=0x7f020048;
        public static final int find_btn_search_close=0x7f020049;
        public static final int find_btn_search_next_n=0x7f02004a;
        public static final int find_btn_search_prev_n=0x7f02004b;
        public static final int find_btn_search_text_close_n=0x7f02004c;
        public static final int find_btn_search_text_close_p=0x7f02004d;
        public static final int find_button_search_text_close=0x7f02004e;
        public static final int find_search=0x7f02004f;
        public static final int find_search_textfield=0x7f020050;
        public static final int find_search_textfield_default=0x7f020051;
        public static final int find_search_textfield_disabled=0x7f020052;
        public static final int find_search_textfield_pressed=0x7f020053;
        public static final int find_search_textfield_selected=0x7f020054;
        public static final int highlight_pink_n=0x7f020055;
        public static final int highlight_pink_s=0x7f020056;
        public static final int highlight_teal_n=0x7f020057;
        public static final int highlight_teal_s=0x7f020058;
        public static final int highlight_yellow_n=0x7f020059;
        public static final int highlight_yellow_s=0x7f02005a;
        public static final int hl_color_blue_nav=0x7f02005b;
        public static final int hl_color_green_nav=0x7f02005c;
        public static final int hl_color_yellow_nav=0x7f02005d;
        public static final int hm_nav_copy=0x7f02005e;
        public static final int hm_nav_find=0x7f02005f;
        public static final int hm_nav_highlight=0x7f020060;
        public static final int hm_nav_lookup=0x7f020061;
        public static final int hm_nav_note=0x7f020062;
        public static final int hm_nav_share=0x7f020063;
        public static final int ic_media_ff_n=0x7f020064;
        public static final int ic_media_ff_p=0x7f020065;
        public static final int ic_media_next_n=0x7f020066;
        public static final int ic_media_next_p=0x7f020067;
        public static final int ic_media_pause_n=0x7f020068;
        public static final int ic_media_pause_p=0x7f020069;
        public static final int ic_media_play_n=0x7f02006a;
        public static final int ic_media_play_p=0x7f02006b;
        public static final int ic_media_previous_n=0x7f02006c;
        public static final int ic_media_previous_p=0x7f02006d;
        public static final int ic_media_rew_n=0x7f02006e;
        public static final int ic_media_rew_p=0x7f02006f;
        public static final int ic_media_ringer_off_n=0x7f020070;
        public static final int ic_media_ringer_off_p=0x7f020071;
        public static final int ic_media_ringer_on_n=0x7f020072;
        public static final int ic_media_ringer_on_p=0x7f020073;
        public static final int icon=0x7f020074;
        public static final int l_btn_check_off_pressed=0x7f020075;
        public static final int l_btn_check_on_pressed=0x7f020076;
        public static final int l_video_play_default=0x7f020077;
        public static final int l_video_play_pressed=0x7f020078;
        public static final int lastreadpage=0x7f020079;
        public static final int like_nav=0x7f02007a;
        public static final int like_thumb_img=0x7f02007b;
        public static final int link_back_button_nav=0x7f02007c;
        public static final int list_divider_color=0x7f0201ae;
        public static final int lookup_button_dictionary_nav=0x7f02007d;
        public static final int lookup_button_google_nav=0x7f02007e;
        public static final int lookup_button_wiki_nav=0x7f02007f;
        public static final int lookup_dictionary_normal=0x7f020080;
        public static final int lookup_dictionary_pressed=0x7f020081;
        public static final int lookup_google_btn_nav=0x7f020082;
        public static final int lookup_gooogle_normal=0x7f020083;
        public static final int lookup_gooogle_pressed=0x7f020084;
        public static final int lookup_wiki_btn_nav=0x7f020085;
        public static final int lookup_wiki_normal=0x7f020086;
        public static final int lookup_wiki_pressed=0x7f020087;
        public static final int m_fullsize=0x7f020088;
        public static final int m_fullsize_lrg=0x7f020089;
        public static final int m_fullsize_lrg_nav=0x7f02008a;
        public static final int m_fullsize_lrg_pressed=0x7f02008b;
        public static final int m_fullsize_nav=0x7f02008c;
        public static final int m_fullsize_pressed=0x7f02008d;
        public static final int m_minimize=0x7f02008e;
        public static final int m_minimize_lrg=0x7f02008f;
        public static final int m_minimize_lrg_nav=0x7f020090;
        public static final int m_minimize_lrg_pressed=0x7f020091;
        public static final int m_minimize_nav=0x7f020092;
        public static final int m_minimize_pressed=0x7f020093;
        public static final int m_mintl_bg=0x7f020094;
        public static final int m_mintl_bg_pressed=0x7f020095;
        public static final int m_pause=0x7f020096;
        public static final int m_pause_lrg=0x7f020097;
        public static final int m_pause_lrg_pressed=0x7f020098;
        public static final int m_pause_pressed=0x7f020099;
        public static final int m_play=0x7f02009a;
        public static final int m_play_lrg=0x7f02009b;
        public static final int m_play_lrg_pressed=0x7f02009c;
        public static final int m_play_pressed=0x7f02009d;
        public static final int m_video_large_play=0x7f02009e;
        public static final int m_video_large_play_pressed=0x7f02009f;
        public static final int media_ff_nav=0x7f0200a0;
        public static final int media_fullscreen_nav=0x7f0200a1;
        public static final int media_large_play_nav=0x7f0200a2;
        public static final int media_player_bar=0x7f0200a3;
        public static final int media_rew_nav=0x7f0200a4;
        public static final int min_tool_button_nav=0x7f0200a5;
        public static final int minimal_tb=0x7f0200a6;
        public static final int minimal_tb_bottom=0x7f0200a7;
        public static final int modal=0x7f0200a8;
        public static final int modal_title=0x7f0200a9;
        public static final int page_mode=0x7f0200aa;
        public static final int page_mode_n=0x7f0200ab;
        public static final int page_mode_s=0x7f0200ac;
        public static final int popup_bkg_drawable=0x7f0201aa;
        public static final int popup_item_add_note_icon_nav=0x7f0200ad;
        public static final int popup_item_bottom_nav=0x7f0200ae;
        public static final int popup_item_color_white=0x7f0201ab;
        public static final int popup_item_edit_note_icon_nav=0x7f0200af;
        public static final int popup_item_normal_nav=0x7f0200b0;
        public static final int popup_item_remove_hl_icon_nav=0x7f0200b1;
        public static final int popup_item_remove_note_icon_nav=0x7f0200b2;
        public static final int popup_item_top_nav=0x7f0200b3;
        public static final int popup_item_view_note_icon_nav=0x7f0200b4;
        public static final int progress_bkg=0x7f0201ac;
        public static final int progress_circle_large=0x7f0200b5;
        public static final int progress_circle_small=0x7f0200b6;
        public static final int progress_indicator_background=0x7f0200b7;
        public static final int r_add_note_header=0x7f0200b8;
        public static final int r_addnote_listitem_normal=0x7f0200b9;
        public static final int r_addnote_listitem_pressed=0x7f0200ba;
        public static final int r_back_n=0x7f0200bb;
        public static final int r_back_p=0x7f0200bc;
        public static final int r_bgd_halfround_btm_dialog_field=0x7f0200bd;
        public static final int r_blue_highlight_default=0x7f0200be;
        public static final int r_blue_highlight_pressed=0x7f0200bf;
        public static final int r_bookmark_corner_normal=0x7f0200c0;
        public static final int r_bookmark_corner_pressed=0x7f0200c1;
        public static final int r_bookmark_corner_selected=0x7f0200c2;
        public static final int r_bookmark_empty=0x7f0200c3;
        public static final int r_bookmark_normal=0x7f0200c4;
        public static final int r_bookmark_pressed=0x7f0200c5;
        public static final int r_bookmark_selected=0x7f0200c6;
        public static final int r_bookmarks_tab_normal=0x7f0200c7;
        public static final int r_bookmarks_tab_selected=0x7f0200c8;
        public static final int r_brightness_big=0x7f0200c9;
        public static final int r_brightness_disabled=0x7f0200ca;
        public static final int r_brightness_small=0x7f0200cb;
        public static final int r_btn=0x7f0200cc;
        public static final int r_btn_check_buttonless_on=0x7f0200cd;
        public static final int r_btn_default_normal=0x7f0200ce;
        public static final int r_btn_default_normal_small=0x7f0200cf;
        public static final int r_btn_disable=0x7f0200d0;
        public static final int r_btn_disable_small=0x7f0200d1;
        public static final int r_btn_normal=0x7f0200d2;
        public static final int r_btn_orientation_locked_normal=0x7f0200d3;
        public static final int r_btn_orientation_locked_pressed=0x7f0200d4;
        public static final int r_btn_orientation_unlocked_normal=0x7f0200d5;
        public static final int r_btn_orientation_unlocked_pressed=0x7f0200d6;
        public static final int r_btn_pressed=0x7f0200d7;
        public static final int r_btn_pressed_small=0x7f0200d8;
        public static final int r_btn_primary_disable=0x7f0200d9;
        public static final int r_btn_primary_disable_small=0x7f0200da;
        public static final int r_btn_primary_normal=0x7f0200db;
        public static final int r_btn_primary_normal_small=0x7f0200dc;
        public static final int r_btn_primary_pressed=0x7f0200dd;
        public static final int r_btn_primary_pressed_small=0x7f0200de;
        public static final int r_btn_primary_selected=0x7f0200df;
        public static final int r_btn_primary_selected_small=0x7f0200e0;
        public static final int r_btn_selected=0x7f0200e1;
        public static final int r_btn_selected_small=0x7f0200e2;
        public static final int r_check_blue=0x7f0200e3;
        public static final int r_check_white=0x7f0200e4;
        public static final int r_conf_dialog_box=0x7f0200e5;
        public static final int r_content_tab_normal=0x7f0200e6;
        public static final int r_content_tab_selected=0x7f0200e7;
        public static final int r_context_close_nav=0x7f0200e8;
        public static final int r_copy_disabled=0x7f0200e9;
        public static final int r_copy_normal=0x7f0200ea;
        public static final int r_copy_normal_s1=0x7f0200eb;
        public static final int r_copy_pressed=0x7f0200ec;
        public static final int r_copy_pressed_s1=0x7f0200ed;
        public static final int r_dialog_box=0x7f0200ee;
        public static final int r_dialog_box_gray=0x7f0200ef;
        public static final int r_dialog_box_left=0x7f0200f0;
        public static final int r_dialog_box_nopadding=0x7f0200f1;
        public static final int r_dialog_box_right=0x7f0200f2;
        public static final int r_dialog_point=0x7f0200f3;
        public static final int r_edit_note_header=0x7f0200f4;
        public static final int r_editnote_listitem_normal=0x7f0200f5;
        public static final int r_editnote_listitem_pressed=0x7f0200f6;
        public static final int r_find_disabled=0x7f0200f7;
        public static final int r_find_normal=0x7f0200f8;
        public static final int r_find_pressed=0x7f0200f9;
        public static final int r_flag=0x7f0200fa;
        public static final int r_google_icon=0x7f0200fb;
        public static final int r_green_highlight_default=0x7f0200fc;
        public static final int r_green_highlight_pressed=0x7f0200fd;
        public static final int r_header_openwebsite=0x7f0200fe;
        public static final int r_header_removeall=0x7f0200ff;
        public static final int r_header_removebook=0x7f020100;
        public static final int r_highlight_disabled=0x7f020101;
        public static final int r_highlight_normal=0x7f020102;
        public static final int r_highlight_normal_s1=0x7f020103;
        public static final int r_highlight_pressed=0x7f020104;
        public static final int r_highlight_pressed_s1=0x7f020105;
        public static final int r_highlight_tab_normal=0x7f020106;
        public static final int r_highlight_tab_selected=0x7f020107;
        public static final int r_icn_indicator_arrow_aqua=0x7f020108;
        public static final int r_icn_indicator_arrow_blue=0x7f020109;
        public static final int r_icn_indicator_arrow_white=0x7f02010a;
        public static final int r_landscape_mnl_view_double_normal=0x7f02010b;
        public static final int r_landscape_mnl_view_double_pressed=0x7f02010c;
        public static final int r_landscape_mnl_view_single_normal=0x7f02010d;
        public static final int r_landscape_mnl_view_single_pressed=0x7f02010e;
        public static final int r_landscape_view=0x7f02010f;
        public static final int r_landscape_view_disabled=0x7f020110;
        public static final int r_list_item_bottom=0x7f020111;
        public static final int r_list_item_normal=0x7f020112;
        public static final int r_list_item_top=0x7f020113;
        public static final int r_lookup=0x7f020114;
        public static final int r_lookup_disabled=0x7f020115;
        public static final int r_lookup_normal=0x7f020116;
        public static final int r_lookup_normal_s1=0x7f020117;
        public static final int r_lookup_pressed=0x7f020118;
        public static final int r_mintl_seek_bar=0x7f020119;
        public static final int r_mintl_seekbar_edge=0x7f02011a;
        public static final int r_mnl_tl_text_ldng1_normal=0x7f02011b;
        public static final int r_mnl_tl_text_ldng1_pressed=0x7f02011c;
        public static final int r_mnl_tl_text_ldng2_normal=0x7f02011d;
        public static final int r_mnl_tl_text_ldng2_pressed=0x7f02011e;
        public static final int r_mnl_tl_text_ldng3_normal=0x7f02011f;
        public static final int r_mnl_tl_text_ldng3_pressed=0x7f020120;
        public static final int r_mnl_tl_text_ltr1_normal=0x7f020121;
        public static final int r_mnl_tl_text_ltr1_pressed=0x7f020122;
        public static final int r_mnl_tl_text_ltr2_normal=0x7f020123;
        public static final int r_mnl_tl_text_ltr2_pressed=0x7f020124;
        public static final int r_mnl_tl_text_ltr3_normal=0x7f020125;
        public static final int r_mnl_tl_text_ltr3_pressed=0x7f020126;
        public static final int r_mnl_tl_text_ltr4_normal=0x7f020127;
        public static final int r_mnl_tl_text_ltr4_pressed=0x7f020128;
        public static final int r_mnl_tl_text_ltr5_normal=0x7f020129;
        public static final int r_mnl_tl_text_ltr5_pressed=0x7f02012a;
        public static final int r_mnl_tl_text_ltr6_normal=0x7f02012b;
        public static final int r_mnl_tl_text_ltr6_pressed=0x7f02012c;
        public static final int r_mnl_tl_text_ltr7_normal=0x7f02012d;
        public static final int r_mnl_tl_text_ltr7_pressed=0x7f02012e;
        public static final int r_mnl_tl_text_ltr8_normal=0x7f02012f;
        public static final int r_mnl_tl_text_ltr8_pressed=0x7f020130;
        public static final int r_mnl_tl_text_mrgn1_normal=0x7f020131;
        public static final int r_mnl_tl_text_mrgn1_pressed=0x7f020132;
        public static final int r_mnl_tl_text_mrgn2_normal=0x7f020133;
        public static final int r_mnl_tl_text_mrgn2_pressed=0x7f020134;
        public static final int r_mnl_tl_text_mrgn3_normal=0x7f020135;
        public static final int r_mnl_tl_text_mrgn3_pressed=0x7f020136;
        public static final int r_mnml_tl_lendme_normal=0x7f020137;
        public static final int r_mnml_tl_lendme_pressed=0x7f020138;
        public static final int r_mnml_tl_rate_review_normal=0x7f020139;
        public static final int r_mnml_tl_rate_review_pressed=0x7f02013a;
        public static final int r_mnml_tl_share_read_sts_normal=0x7f02013b;
        public static final int r_mnml_tl_share_read_sts_pressed=0x7f02013c;
        public static final int r_mnml_tl_share_rec_normal=0x7f02013d;
        public static final int r_mnml_tl_share_rec_pressed=0x7f02013e;
        public static final int r_note_disabled=0x7f02013f;
        public static final int r_note_header=0x7f020140;
        public static final int r_note_normal=0x7f020141;
        public static final int r_note_normal_s1=0x7f020142;
        public static final int r_note_pressed=0x7f020143;
        public static final int r_note_pressed_s1=0x7f020144;
        public static final int r_off_btn=0x7f020145;
        public static final int r_on_btn=0x7f020146;
        public static final int r_pin_gold=0x7f020147;
        public static final int r_removehighlight_normal=0x7f020148;
        public static final int r_removehighlight_pressed=0x7f020149;
        public static final int r_removenote_listitem_normal=0x7f02014a;
        public static final int r_removenote_listitem_pressed=0x7f02014b;
        public static final int r_seek_thumb_normal=0x7f02014c;
        public static final int r_seek_thumb_pressed=0x7f02014d;
        public static final int r_share_disabled=0x7f02014e;
        public static final int r_share_disabled_hl=0x7f02014f;
        public static final int r_share_normal=0x7f020150;
        public static final int r_share_normal_s1=0x7f020151;
        public static final int r_share_pressed=0x7f020152;
        public static final int r_share_pressed_s1=0x7f020153;
        public static final int r_wikipedia_icon=0x7f020154;
        public static final int r_yellow_highlight_default=0x7f020155;
        public static final int r_yellow_highlight_pressed=0x7f020156;
        public static final int rcui_note=0x7f020157;
        public static final int reader_brigthness_lg=0x7f020158;
        public static final int reader_brigthness_sm=0x7f020159;
        public static final int reader_layout_double_nav=0x7f02015a;
        public static final int reader_layout_single_nav=0x7f02015b;
        public static final int reader_txt_leading_narrow=0x7f02015c;
        public static final int reader_txt_leading_wide=0x7f02015d;
        public static final int reader_txt_margin_narrow=0x7f02015e;
        public static final int reader_txt_margin_wide=0x7f02015f;
        public static final int round_border=0x7f020160;
        public static final int scrollbar_bar_grey=0x7f020161;
        public static final int scrollbar_grab_nav_small=0x7f020162;
        public static final int scrollbar_grab_small_n=0x7f020163;
        public static final int scrollbar_grab_small_p=0x7f020164;
        public static final int scrubber_progress_nav=0x7f020165;
        public static final int seek_thumb_normal=0x7f020166;
        public static final int seek_thumb_pressed=0x7f020167;
        public static final int shadow=0x7f020168;
        public static final int share_post_readstats_nav=0x7f020169;
        public static final int share_rate_nav=0x7f02016a;
        public static final int share_recommend_nav=0x7f02016b;
        public static final int shelfy=0x7f02016c;
        public static final int start_pin=0x7f02016d;
        public static final int tab_bookmarks_nav=0x7f02016e;
        public static final int tab_bottom=0x7f02016f;
        public static final int tab_contents_nav=0x7f020170;
        public static final int tab_indicator=0x7f020171;
        public static final int tab_notes_nav=0x7f020172;
        public static final int text=0x7f020173;
        public static final int text_copy_d=0x7f020174;
        public static final int text_copy_n=0x7f020175;
        public static final int text_copy_p=0x7f020176;
        public static final int text_d=0x7f020177;
        public static final int text_font_item_normal_nav=0x7f020178;
        public static final int text_highlight_d=0x7f020179;
        public static final int text_highlight_n=0x7f02017a;
        public static final int text_highlight_p=0x7f02017b;
        public static final int text_lookup_d=0x7f02017c;
        public static final int text_lookup_n=0x7f02017d;
        public static final int text_lookup_p=0x7f02017e;
        public static final int text_lookup_s=0x7f02017f;
        public static final int text_note_d=0x7f020180;
        public static final int text_note_n=0x7f020181;
        public static final int text_note_p=0x7f020182;
        public static final int text_settings_linespace1_nav=0x7f020183;
        public static final int text_settings_linespace2_nav=0x7f020184;
        public static final int text_settings_linespace3_nav=0x7f020185;
        public static final int text_settings_margin1_nav=0x7f020186;
        public static final int text_settings_margin2_nav=0x7f020187;
        public static final int text_settings_margin3_nav=0x7f020188;
        public static final int text_settings_size1_nav=0x7f020189;
        public static final int text_settings_size2_nav=0x7f02018a;
        public static final int text_settings_size3_nav=0x7f02018b;
        public static final int text_settings_size4_nav=0x7f02018c;
        public static final int text_settings_size5_nav=0x7f02018d;
        public static final int text_settings_size6_nav=0x7f02018e;
        public static final int text_settings_size7_nav=0x7f02018f;
        public static final int text_settings_size8_nav=0x7f020190;
        public static final int text_share_d=0x7f020191;
        public static final int text_share_n=0x7f020192;
        public static final int text_share_p=0x7f020193;
        public static final int textfield_default=0x7f020194;
        public static final int textfield_disabled=0x7f020195;
        public static final int textfield_editable_nav=0x7f020196;
        public static final int textfield_pressed=0x7f020197;
        public static final int textfield_readonly=0x7f020198;
        public static final int textfield_search_default=0x7f020199;
        public static final int textfield_search_pressed=0x7f02019a;
        public static final int textfield_search_selected=0x7f02019b;
        public static final int textfield_selected=0x7f02019c;
        public static final int theme_butter_bkg_nav=0x7f02019d;
        public static final int theme_day_bkg_nav=0x7f02019e;
        public static final int theme_gray_bkg_nav=0x7f02019f;
        public static final int theme_mocha_bkg_nav=0x7f0201a0;
        public static final int theme_night_bkg_nav=0x7f0201a1;
        public static final int theme_sephia_bkg_nav=0x7f0201a2;
        public static final int toggle_bkg=0x7f0201a3;
        public static final int toolbar_highlight_n=0x7f0201a4;
        public static final int toolbar_lookup_d=0x7f0201a5;
        public static final int toolbar_share_n=0x7f0201a6;
        public static final int web_conf_title_img=0x7f0201a7;
        public static final int x_close=0x7f0201a8;
        public static final int zoom=0x7f0201a9;
    }
    public static final class id {
        public static final int magapp_root=0x7f0a0093;
        public static final int composite_view=0x7f0a0094;
        public static final int fps_counter=0x7f0a0095;
        public static final int full_screen_checkbox=0x7f0a0096;
        public static final int bookmark_button=0x7f0a0097;
        public static final int block_view=0x7f0a0085;
        public static final int disable_view=0x7f0a0086;
        public static final int bubble_tip_down=0x7f0a0084;
        public static final int cm_main_layout=0x7f0a002a;
        public static final int cm_buttons_layout=0x7f0a002b;
        public static final int cm_img_button_highlight=0x7f0a002c;
        public static final int cm_img_button_note=0x7f0a002d;
        public static final int cm_img_button_share=0x7f0a002e;
        public static final int cm_img_button_copy=0x7f0a002f;
        public static final int cm_img_button_lookup=0x7f0a0030;
        public static final int cm_img_button_find=0x7f0a0031;
        public static final int hl_popup_add_note=0x7f0a0032;
        public static final int hl_popup_view_note=0x7f0a0033;
        public static final int hl_popup_edit_note=0x7f0a0034;
        public static final int hl_popup_remove_note=0x7f0a0035;
        public static final int hl_popup_remove_hl=0x7f0a0036;
        public static final int hl_popup_color_blue=0x7f0a0037;
        public static final int hl_popup_color_green=0x7f0a0038;
        public static final int hl_popup_color_yellow=0x7f0a0039;
        public static final int common_conf_title=0x7f0a001c;
        public static final int common_conf_body=0x7f0a001d;
        public static final int common_conf_checkbox=0x7f0a001e;
        public static final int common_conf_button_layout=0x7f0a001f;
        public static final int common_conf_button_cancel=0x7f0a0020;
        public static final int common_conf_button_go=0x7f0a0021;
        public static final int common_list_item_text=0x7f0a0022;
        public static final int view_note_root=0x7f0a008d;
        public static final int view_note_content_layout=0x7f0a008e;
        public static final int view_note_info=0x7f0a008f;
        public static final int view_note_text=0x7f0a0090;
        public static final int view_note_button_cancel=0x7f0a0091;
        public static final int view_note_button_edit=0x7f0a0092;
        public static final int popup_menu_close_button=0x7f0a0002;
        public static final int bookmark_img=0x7f0a0029;
        public static final int cnp_bookmark_item=0x7f0a0004;
        public static final int cnp_item_thumbnail=0x7f0a0007;
        public static final int cnp_bookmark_item_pageno=0x7f0a0005;
        public static final int cnp_bookmark_item_content=0x7f0a0006;
        public static final int table_of_contents_list=0x7f0a000d;
        public static final int contents_tab=0x7f0a000c;
        public static final int cnp_navbar=0x7f0a000e;
        public static final int cnp_contents_tab=0x7f0a000f;
        public static final int cnp_notes_tab=0x7f0a0010;
        public static final int cnp_bookmarks_tab=0x7f0a0011;
        public static final int cnp_item_chapter_no=0x7f0a0008;
        public static final int cnp_item_chapter_name=0x7f0a0009;
        public static final int cnp_item_chapter_thumbnail=0x7f0a000a;
        public static final int cnp_item_chapter_summary=0x7f0a000b;
        public static final int notes_tab=0x7f0a0017;
        public static final int notes_tab_button_clearall=0x7f0a0019;
        public static final int notes_tab_toggle_show_layout=0x7f0a001a;
        public static final int notes_tab_check_show=0x7f0a001b;
        public static final int cnp_note_item=0x7f0a0012;
        public static final int cnp_note_item_pageno=0x7f0a0013;
        public static final int cnp_note_item_highlight_content=0x7f0a0014;
        public static final int cnp_note_item_time=0x7f0a0015;
        public static final int cnp_note_item_note_content=0x7f0a0016;
        public static final int notes_list=0x7f0a0018;
        public static final int header=0x7f0a0043;
        public static final int content_root=0x7f0a0044;
        public static final int topFrame=0x7f0a0042;
        public static final int image_view=0x7f0a0045;
        public static final int text_frame=0x7f0a0046;
        public static final int main_layout=0x7f0a0041;
        public static final int select_article_view=0x7f0a004b;
        public static final int articles_view=0x7f0a0047;
        public static final int media_ctl_play_pause=0x7f0a0051;
        public static final int media_ctl_progress=0x7f0a0052;
        public static final int media_ctl_duration_info=0x7f0a0053;
        public static final int media_ctl_fullscreen=0x7f0a0054;
        public static final int notes_popup_view_note=0x7f0a0055;
        public static final int notes_popup_edit_note=0x7f0a0056;
        public static final int notes_popup_remove_note=0x7f0a0057;
        public static final int brightness_button=0x7f0a0027;
        public static final int content_button=0x7f0a0025;
        public static final int text_button=0x7f0a0026;
        public static final int title=0x7f0a0028;
        public static final int brightness_view=0x7f0a004f;
        public static final int brightness_seek=0x7f0a0003;
        public static final int option_panel=0x7f0a0024;
        public static final int text_view=0x7f0a0000;
        public static final int article_progress=0x7f0a0048;
        public static final int web_view=0x7f0a0001;
        public static final int content_progress=0x7f0a004c;
        public static final int cnp_navbar_layout=0x7f0a004d;
        public static final int tip_bubble_view=0x7f0a0050;
        public static final int footer=0x7f0a0023;
        public static final int mode_btn=0x7f0a0049;
        public static final int mode_btn_frame=0x7f0a004a;
        public static final int text_options_view=0x7f0a004e;
        public static final int highlight_handle=0x7f0a005c;
        public static final int reader_layout_style_single=0x7f0a0058;
        public static final int reader_layout_style_double=0x7f0a0059;
        public static final int articles_list=0x7f0a005a;
        public static final int summary=0x7f0a005b;
        public static final int tip_bubble=0x7f0a0089;
        public static final int lookup_webview=0x7f0a003c;
        public static final int lookup_edit_field=0x7f0a003d;
        public static final int lookup_layout_main=0x7f0a003b;
        public static final int lookup_layout_root=0x7f0a003a;
        public static final int lookup_button_dictionary=0x7f0a003e;
        public static final int lookup_button_google=0x7f0a003f;
        public static final int lookup_button_wiki=0x7f0a0040;
        public static final int main_textsettings_layout=0x7f0a005d;
        public static final int font_lable=0x7f0a005e;
        public static final int font_size_1=0x7f0a005f;
        public static final int font_size_2=0x7f0a0060;
        public static final int font_size_3=0x7f0a0061;
        public static final int font_size_4=0x7f0a0062;
        public static final int font_size_5=0x7f0a0063;
        public static final int font_size_6=0x7f0a0064;
        public static final int font_size_7=0x7f0a0065;
        public static final int font_size_8=0x7f0a0066;
        public static final int font_theme_lable=0x7f0a0067;
        public static final int font_layout=0x7f0a0068;
        public static final int font_1=0x7f0a0069;
        public static final int font_2=0x7f0a006a;
        public static final int font_3=0x7f0a006b;
        public static final int font_4=0x7f0a006c;
        public static final int font_5=0x7f0a006d;
        public static final int font_6=0x7f0a006e;
        public static final int font_7=0x7f0a006f;
        public static final int font_8=0x7f0a0070;
        public static final int font_9=0x7f0a0071;
        public static final int theme_layout=0x7f0a0072;
        public static final int theme_1=0x7f0a0073;
        public static final int theme_2=0x7f0a0074;
        public static final int theme_3=0x7f0a0075;
        public static final int theme_4=0x7f0a0076;
        public static final int theme_5=0x7f0a0077;
        public static final int theme_6=0x7f0a0078;
        public static final int line_margin_lable=0x7f0a0079;
        public static final int text_table_layout=0x7f0a007a;
        public static final int linespace_1=0x7f0a007b;
        public static final int linespace_2=0x7f0a007c;
        public static final int linespace_3=0x7f0a007d;
        public static final int margin_1=0x7f0a007e;
        public static final int margin_2=0x7f0a007f;
        public static final int margin_3=0x7f0a0080;
        public static final int tip_bubble_bottom_arrow=0x7f0a008a;
        public static final int top_standoff=0x7f0a0087;
        public static final int left_standoff=0x7f0a0088;
        public static final int toggle_pub_settings=0x7f0a0083;
        public static final int publisher_settings_lable=0x7f0a0082;
        public static final int text_pub_settings_layout=0x7f0a0081;
        public static final int spread_page_1=0x7f0a008b;
        public static final int spread_page1_txt=0x7f0a008c;
    }
    public static final class layout {
        public static final int tip_bubble=0x7f03001a;
        public static final int brightness_view=0x7f030001;
        public static final int cnp_bookmarks_listitem_with_thumbnail=0x7f030003;
        public static final int cnp_contents_tab=0x7f030006;
        public static final int cnp_bookmarks_listitem=0x7f030002;
        public static final int common_conf_dialog=0x7f03000a;
        public static final int cnp_notes_tab=0x7f030009;
        public static final int cnp_notes_listitem=0x7f030008;
        public static final int cnp_navbar_layout=0x7f030007;
        public static final int cnp_contents_listitem_extended=0x7f030005;
        public static final int highlight_menu_layout=0x7f03000e;
        public static final int lookup_layout=0x7f030010;
        public static final int notes_popup=0x7f030014;
        public static final int cnp_contents_listitem=0x7f030004;
        public static final int article_view=0x7f030000;
        public static final int highlights_popup=0x7f03000f;
        public static final int header=0x7f03000d;
        public static final int main_activity=0x7f030012;
        public static final int main=0x7f030011;
        public static final int select_article=0x7f030016;
        public static final int select_article_list_item=0x7f030017;
        public static final int footer=0x7f03000c;
        public static final int common_listitem_layout=0x7f03000b;
        public static final int reader_layout_style_view=0x7f030015;
        public static final int media_control_view=0x7f030013;
        public static final int textsettings_view=0x7f030019;
        public static final int text_highlight_handle_view=0x7f030018;
        public static final int view_note_layout=0x7f030020;
        public static final int toc_page_left=0x7f03001e;
        public static final int toc_page_right=0x7f03001f;
        public static final int toc_page_last_even=0x7f03001d;
        public static final int toc_page_last=0x7f03001c;
        public static final int toc_page_first=0x7f03001b;
    }
    public static final class raw {
        public static final int page_turn=0x7f050000;
    }
    public static final class string {
        public static final int ad=0x7f070066;
        public static final int butter=0x7f070070;
        public static final int cm_more_lable=0x7f070042;
        public static final int article=0x7f070064;
        public static final int article_index_tab=0x7f070069;
        public static final int clear_all_bookmarks=0x7f070045;
        public static final int clear_all_notes_lable=0x7f070044;
        public static final int clear_all_notes_and_highlights=0x7f070068;
        public static final int cnp_add_bookmark=0x7f070018;
        public static final int cnp_bookmarks_tab=0x7f07003d;
        public static final int cnp_remove_bookmark=0x7f070019;
        public static final int cnp_contents_tab=0x7f07003b;
        public static final int note_dialog_edit_lable=0x7f070048;
        public static final int discussions_checkbox=0x7f07000a;
        public static final int find_btn_more=0x7f070015;
        public static final int font_1_lable=0x7f070051;
        public static final int font_2_lable=0x7f070052;
        public static final int font_3_lable=0x7f070053;
        public static final int font_4_lable=0x7f070054;
        public static final int font_5_lable=0x7f070055;
        public static final int font_6_lable=0x7f070056;
        public static final int note_dialog_cancel_lable=0x7f070047;
        public static final int back_lable=0x7f07001a;
        public static final int buy_lable=0x7f070017;
        public static final int cnp_notes_tab=0x7f07003c;
        public static final int select_quote=0x7f070016;
        public static final int app_name=0x7f070000;
        public static final int search_bar_hint=0x7f070014;
        public static final int title_style=0x7f070011;
        public static final int title_theme=0x7f070013;
        public static final int extra2_checkbox=0x7f07000d;
        public static final int article_swipe_tip=0x7f070076;
        public static final int brightness_dialog=0x7f070001;
        public static final int on=0x7f070004;
        public static final int places_checkbox=0x7f07000b;
        public static final int text_dialog=0x7f070010;
        public static final int style_description=0x7f07000f;
        public static final int title_size=0x7f070012;
        public static final int font_dialog=0x7f070006;
        public static final int style_dialog=0x7f070007;
        public static final int off=0x7f070005;
        public static final int font_description=0x7f07000e;
        public static final int share_dialog=0x7f070008;
        public static final int show_dialog=0x7f070009;
        public static final int urls_checkbox=0x7f07000c;
        public static final int orientation_description=0x7f070003;
        public static final int orientation_dialog=0x7f070002;
        public static final int user_credentials_lbl_text_cc=0x7f070020;
        public static final int user_credentials_lbl_text_pwd=0x7f070021;
        public static final int user_credentials_unlock_btn_label=0x7f070025;
        public static final int user_credentials_cc_hint=0x7f070024;
        public static final int user_credentials_name_hint=0x7f070023;
        public static final int cover=0x7f070039;
        public static final int user_credentials_name_hint_adobe=0x7f070026;
        public static final int user_credentials_password_hint_adobe=0x7f070027;
        public static final int user_credentials_lbl_text_adobe=0x7f070022;
        public static final int action_recommend=0x7f07001b;
        public static final int action_rate_and_review=0x7f07001c;
        public static final int action_post_reading_status=0x7f07001d;
        public static final int action_not_supported=0x7f07001e;
        public static final int last_read_conf_title=0x7f07002d;
        public static final int remove_all_hl_conf_title=0x7f070028;
        public static final int last_read_no_button_lable=0x7f07002f;
        public static final int remove_all_bookmarks_conf_text=0x7f07002b;
        public static final int lookup_dialog_go_button_lable=0x7f070031;
        public static final int go_back_lable=0x7f070036;
        public static final int last_read_yes_button_lable=0x7f070030;
        public static final int remove_all_button_lable=0x7f07002c;
        public static final int tip_button_text=0x7f070034;
        public static final int last_read_conf_text=0x7f07002e;
        public static final int last_read_conf_text_1_cover=0x7f070078;
        public static final int last_read_conf_text_2_cover=0x7f07007a;
        public static final int opening_book=0x7f070035;
        public static final int last_read_conf_text_1=0x7f070077;
        public static final int last_read_conf_text_2=0x7f070079;
        public static final int dictionary_word_not_found=0x7f07003a;
        public static final int remove_all_hl_conf_text=0x7f070029;
        public static final int lookup_dialog_title_lable=0x7f070032;
        public static final int remove_all_bookmarks_conf_title=0x7f07002a;
        public static final int lookup_dialog_text=0x7f070033;
        public static final int go_to_page_lable=0x7f070037;
        public static final int close_lable=0x7f070038;
        public static final int notes_popup_viewnote_lable=0x7f07004e;
        public static final int notes_popup_removenote_lable=0x7f070050;
        public static final int notes_popup_editnote_lable=0x7f07004f;
        public static final int grey=0x7f07006f;
        public static final int lines=0x7f07006b;
        public static final int exit=0x7f070067;
        public static final int fatal_error=0x7f070075;
        public static final int helper=0x7f070062;
        public static final int margin=0x7f07006c;
        public static final int lookup_hint=0x7f070061;
        public static final int css_img_align_center=0x7f070063;
        public static final int mocha=0x7f070071;
        public static final int sql_schema=0x7f070073;
        public static final int sepia=0x7f070072;
        public static final int night=0x7f07006e;
        public static final int show_in_reader_lable=0x7f070043;
        public static final int conf_dialog_check_lable=0x7f07005e;
        public static final int pageturn_animation_lable=0x7f07005f;
        public static final int publisher_settings_lable=0x7f07005d;
        public static final int pageturn_animation_time=0x7f070060;
        public static final int show_in_articles=0x7f070074;
        public static final int theme_normal_lable=0x7f070057;
        public static final int theme_gray_lable=0x7f070059;
        public static final int theme_sephia_lable=0x7f07005c;
        public static final int normal=0x7f07006d;
        public static final int page=0x7f070065;
        public static final int theme_mocha_lable=0x7f07005b;
        public static final int theme_night_lable=0x7f070058;
        public static final int theme_butter_lable=0x7f07005a;
        public static final int text_settings=0x7f07006a;
        public static final int hl_popup_addnote_lable=0x7f07004a;
        public static final int facebook_like=0x7f07001f;
        public static final int hl_popup_removehl_lable=0x7f07004c;
        public static final int hl_popup_change_color_lable=0x7f07004d;
        public static final int cnp_page_no_lable=0x7f07003e;
        public static final int hl_popup_viewhl_lable=0x7f07004b;
        public static final int cnp_note_clearall_lable=0x7f070041;
        public static final int cnp_note_timestamp_edit_lable=0x7f070040;
        public static final int cnp_note_lable=0x7f07003f;
        public static final int note_dialog_hint=0x7f070046;
        public static final int note_dialog_post_lable=0x7f070049;
    }
    public static final class styleable {
        /** Attributes that can be used with a ProgressBar.
           @see #ProgressBar_android_max
           @see #ProgressBar_android_maxHeight
           @see #ProgressBar_android_maxWidth
           @see #ProgressBar_android_minHeight
           @see #ProgressBar_android_minWidth
           @see #ProgressBar_android_progress
           @see #ProgressBar_android_progressDrawable
           @see #ProgressBar_android_secondaryProgress
         */
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137,
            0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#max}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:max
        */
        public static final int ProgressBar_android_max = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#maxHeight}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:maxHeight
        */
        public static final int ProgressBar_android_maxHeight = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#maxWidth}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:maxWidth
        */
        public static final int ProgressBar_android_maxWidth = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minHeight}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:minHeight
        */
        public static final int ProgressBar_android_minHeight = 7;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#minWidth}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:minWidth
        */
        public static final int ProgressBar_android_minWidth = 6;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#progress}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:progress
        */
        public static final int ProgressBar_android_progress = 3;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#progressDrawable}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:progressDrawable
        */
        public static final int ProgressBar_android_progressDrawable = 5;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#secondaryProgress}
          attribute's value can be found in the {@link #ProgressBar} array.
          @attr name android:secondaryProgress
        */
        public static final int ProgressBar_android_secondaryProgress = 4;
        /** Attributes that can be used with a Scroll.
           @see #Scroll_android_scrollbarSize
           @see #Scroll_android_scrollbarThumbHorizontal
           @see #Scroll_android_scrollbarThumbVertical
           @see #Scroll_android_scrollbarTrackHorizontal
           @see #Scroll_android_scrollbarTrackVertical
         */
        public static final int[] Scroll = {
            0x01010063, 0x01010064, 0x01010065, 0x01010066,
            0x01010067
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scrollbarSize}
          attribute's value can be found in the {@link #Scroll} array.
          @attr name android:scrollbarSize
        */
        public static final int Scroll_android_scrollbarSize = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scrollbarThumbHorizontal}
          attribute's value can be found in the {@link #Scroll} array.
          @attr name android:scrollbarThumbHorizontal
        */
        public static final int Scroll_android_scrollbarThumbHorizontal = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scrollbarThumbVertical}
          attribute's value can be found in the {@link #Scroll} array.
          @attr name android:scrollbarThumbVertical
        */
        public static final int Scroll_android_scrollbarThumbVertical = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scrollbarTrackHorizontal}
          attribute's value can be found in the {@link #Scroll} array.
          @attr name android:scrollbarTrackHorizontal
        */
        public static final int Scroll_android_scrollbarTrackHorizontal = 3;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#scrollbarTrackVertical}
          attribute's value can be found in the {@link #Scroll} array.
          @attr name android:scrollbarTrackVertical
        */
        public static final int Scroll_android_scrollbarTrackVertical = 4;
        /** Attributes that can be used with a SeekBar.
           @see #SeekBar_android_thumb
           @see #SeekBar_android_thumbOffset
         */
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#thumb}
          attribute's value can be found in the {@link #SeekBar} array.
          @attr name android:thumb
        */
        public static final int SeekBar_android_thumb = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#thumbOffset}
          attribute's value can be found in the {@link #SeekBar} array.
          @attr name android:thumbOffset
        */
        public static final int SeekBar_android_thumbOffset = 1;
        /** Attributes that can be used with a Theme.
           @see #Theme_android_disabledAlpha
         */
        public static final int[] Theme = {
            0x01010033
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#disabledAlpha}
          attribute's value can be found in the {@link #Theme} array.
          @attr name android:disabledAlpha
        */
        public static final int Theme_android_disabledAlpha = 0;
    };
    public static final class style {
        public static final int CNPText=0x7f080005;
        public static final int cnp_navbar_text=0x7f080008;
        public static final int common_conf_dialog=0x7f080007;
        public static final int CustomDialog=0x7f080006;
        public static final int default_button_selected_text=0x7f080001;
        public static final int default_button_text=0x7f080000;
        public static final int default_edit_text=0x7f080003;
        public static final int default_image_button=0x7f080002;
        public static final int default_reader_text=0x7f080004;
        public static final int default_window=0x7f080010;
        public static final int popup_item=0x7f080009;
        public static final int popup_item_bottom=0x7f08000c;
        public static final int popup_item_normal=0x7f08000a;
        public static final int popup_item_top=0x7f08000b;
        public static final int text_settings_font_item=0x7f08000d;
        public static final int text_settings_font_item_label=0x7f08000e;
        public static final int text_settings_fontsize_item=0x7f08000f;
        public static final int ThemeButter=0x7f080014;
        public static final int ThemeGray=0x7f080013;
        public static final int ThemeMocha=0x7f080015;
        public static final int ThemeNight=0x7f080012;
        public static final int ThemeNormal=0x7f080011;
        public static final int ThemeSepia=0x7f080016;
        public static final int Magazine = 0x7f080017;
	public static final int Magazine_HeaderText = 0x7f080018;
	public static final int Magazine_Progress = 0x7f080019;
	public static final int Magazine_SmallProgress = 0x7f08001a;
	public static final int Magazine_VerySmallProgress = 0x7f08001b;

        public static final int Theme_Default = 0x7f08001c;
    }
}
