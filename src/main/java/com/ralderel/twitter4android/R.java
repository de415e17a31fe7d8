package com.ralderel.twitter4android;

/** Generated resource id constants of the app. */
public final class R {

    /** String resource ids. */
    public static final class string {
        /**
         * Each value is an Android resource id packed as 0xPPTTEEEE: a package byte, a type byte,
         * then a 16-bit entry index. For example, 2131689473 is 0x7F0F0001, which gives package
         * 0x7F, type 0x0F and entry 1. Every id in this class carries the 0x7F0F prefix, and a
         * value moved outside that prefix names a resource of another type. These are compile-time
         * constants, so javac copies the numbers into each class that reads them, and a changed
         * value reaches only the classes compiled after the change.
         */
        public static final int abc_action_bar_home_description = 2131689473;
        public static final int abc_action_bar_up_description = 2131689474;
        public static final int abc_action_menu_overflow_description = 2131689475;
        public static final int abc_action_mode_done = 2131689476;
        public static final int abc_activity_chooser_view_see_all = 2131689477;
        public static final int abc_activitychooserview_choose_application = 2131689478;
        public static final int abc_capital_off = 2131689479;
        public static final int abc_capital_on = 2131689480;
        public static final int abc_font_family_body_1_material = 2131689481;
        public static final int abc_font_family_body_2_material = 2131689482;
        public static final int abc_font_family_button_material = 2131689483;
        public static final int abc_font_family_caption_material = 2131689484;
        public static final int abc_font_family_display_1_material = 2131689485;
        public static final int abc_font_family_display_2_material = 2131689486;
        public static final int abc_font_family_display_3_material = 2131689487;
        public static final int abc_font_family_display_4_material = 2131689488;
        public static final int abc_font_family_headline_material = 2131689489;
        public static final int abc_font_family_menu_material = 2131689490;
        public static final int abc_font_family_subhead_material = 2131689491;
        public static final int abc_font_family_title_material = 2131689492;
        public static final int abc_search_hint = 2131689493;
        public static final int abc_searchview_description_clear = 2131689494;
        public static final int abc_searchview_description_query = 2131689495;
        public static final int abc_searchview_description_search = 2131689496;
        public static final int abc_searchview_description_submit = 2131689497;
        public static final int abc_searchview_description_voice = 2131689498;
        public static final int abc_shareactionprovider_share_with = 2131689499;
        public static final int abc_shareactionprovider_share_with_application = 2131689500;
        public static final int abc_toolbar_collapse_description = 2131689501;
        public static final int about_feedback = 2131689502;
        public static final int about_feedback_title = 2131689503;
        /**
         * Ids rise with the names in alphabetical order but skip values, as from 2131689503 to
         * 2131689505 here. The id of the next name is not this id plus one.
         */
        public static final int action_add = 2131689505;
        public static final int action_audit = 2131689506;
        public static final int action_clean = 2131689507;
        public static final int action_collect = 2131689508;
        public static final int action_count = 2131689509;
        public static final int action_decrease = 2131689510;
        public static final int action_export = 2131689511;
        public static final int action_import = 2131689512;
        public static final int action_increase = 2131689513;
        public static final int action_publish = 2131689514;
        public static final int action_send = 2131689515;
        public static final int action_settings = 2131689516;
        public static final int action_share = 2131689517;
        public static final int action_sync = 2131689518;
        public static final int action_view = 2131689519;
        public static final int action_vote = 2131689520;
        public static final int action_voted = 2131689521;
        public static final int activity_event_calendar_label = 2131689527;
        public static final int activity_poll_calendar_label = 2131689531;
        public static final int advanced_quick_start = 2131689552;
        public static final int audit_canceled_votes = 2131689561;
        public static final int audit_data_by_ballot = 2131689562;
        public static final int audit_data_by_candidate = 2131689563;
        public static final int audit_invalid_votes = 2131689564;
        public static final int audit_total_votes = 2131689565;
        public static final int audit_valid_votes = 2131689566;
        public static final int battery_health_cold = 2131689569;
        public static final int battery_health_dead = 2131689570;
        public static final int battery_health_good = 2131689571;
        public static final int battery_health_over_voltage = 2131689572;
        public static final int battery_health_overheat = 2131689573;
        public static final int battery_health_unknown = 2131689574;
        public static final int battery_health_unspecified_failure = 2131689575;
        public static final int battery_plugged_ac = 2131689576;
        public static final int battery_plugged_battery = 2131689577;
        public static final int battery_plugged_plugged = 2131689578;
        public static final int battery_plugged_usb = 2131689579;
        public static final int battery_status_charging = 2131689580;
        public static final int battery_status_discharging = 2131689581;
        public static final int battery_status_full = 2131689582;
        public static final int battery_status_not_charging = 2131689583;
        public static final int battery_status_unknown = 2131689584;
        public static final int cafedroid_libname = 2131689587;
        public static final int changelog_title = 2131689594;
        public static final int email_builder_cant_resolve_email_app = 2131689667;
        public static final int email_builder_error_resolving_email_app = 2131689668;
        public static final int email_builder_field_required = 2131689669;
        public static final int email_builder_message = 2131689670;
        public static final int email_builder_message_hint = 2131689671;
        public static final int email_builder_message_required = 2131689672;
        public static final int email_builder_name = 2131689673;
        public static final int email_builder_name_hint = 2131689674;
        public static final int email_builder_name_required = 2131689675;
        public static final int email_builder_select_app = 2131689676;
        public static final int email_builder_subject = 2131689677;
        public static final int email_builder_subject_hint = 2131689678;
        public static final int email_builder_subjet_required = 2131689679;
        public static final int error_msg_cant_create_data_file = 2131689681;
        public static final int error_msg_cant_open_data_file = 2131689682;
        public static final int error_msg_counting_votes = 2131689683;
        public static final int error_msg_error_collecting_data = 2131689684;
        public static final int error_msg_error_importing_data = 2131689685;
        public static final int error_msg_error_loading_data = 2131689686;
        public static final int error_msg_password_empty = 2131689687;
        public static final int event_builder_alerts = 2131689688;
        public static final int event_builder_clear = 2131689689;
        public static final int event_builder_description = 2131689690;
        public static final int event_builder_description_hint = 2131689691;
        public static final int event_builder_geo = 2131689692;
        public static final int event_builder_geo_hint = 2131689693;
        public static final int event_builder_name = 2131689694;
        public static final int event_builder_name_hint = 2131689695;
        public static final int event_builder_place = 2131689696;
        public static final int event_builder_place_hint = 2131689697;
        public static final int event_builder_publish = 2131689698;
        public static final int event_builder_save = 2131689699;
        public static final int event_builder_tags = 2131689700;
        public static final int event_builder_time = 2131689701;
        public static final int not_yet_implemented = 2131689843;
        public static final int notify_keep_ticker = 2131689845;
        /**
         * This shares its name with id.ok but not its value. 2131689846 is
         * 0x7F0F0176, a string entry, while 2131296509 is 0x7F0900FD, a view id. Both are plain
         * int, so the compiler accepts either one where the other belongs.
         */
        public static final int ok = 2131689846;
        public static final int opcion_configuracion = 2131689848;
        public static final int password_is_empty = 2131689850;
        public static final int poll_audit_count_mode = 2131689856;
        public static final int poll_ballot_action_audit = 2131689857;
        public static final int poll_ballot_action_vote = 2131689858;
        public static final int poll_ballot_not_registered = 2131689859;
        public static final int poll_ballot_registered_ok = 2131689860;
        public static final int poll_ballot_send_title = 2131689861;
        public static final int poll_ballot_vote_title = 2131689862;
        public static final int poll_build_auditor_name_empty = 2131689863;
        public static final int poll_build_duplicate_candidate = 2131689864;
        public static final int poll_build_duplicated_name = 2131689865;
        public static final int poll_build_error_building_key = 2131689866;
        public static final int poll_build_inconsistency_max_zero = 2131689867;
        public static final int poll_build_inconsistency_not_enough_candidates = 2131689868;
        public static final int poll_build_inconsistency_seats_zero = 2131689869;
        public static final int poll_build_inconsistency_swap_min_max = 2131689870;
        public static final int poll_build_invalid_pass = 2131689871;
        public static final int poll_build_need_auditor = 2131689872;
        public static final int poll_build_pass_do_not_match = 2131689873;
        public static final int poll_build_pass_need_letter = 2131689874;
        public static final int poll_build_pass_need_lowercase = 2131689875;
        public static final int poll_build_pass_need_number = 2131689876;
        public static final int poll_build_pass_need_uppercase = 2131689877;
        public static final int poll_build_pass_too_predictable_pattern = 2131689878;
        public static final int poll_build_pass_too_short = 2131689879;
        public static final int poll_build_unknown_cipher = 2131689880;
        public static final int poll_build_unknown_election_mode = 2131689881;
        public static final int poll_builder_auditor_name_hint = 2131689882;
        public static final int poll_builder_auditor_pass_hint = 2131689883;
        public static final int poll_builder_auditors = 2131689884;
        public static final int poll_builder_borda_nauru = 2131689885;
        public static final int poll_builder_close = 2131689886;
        public static final int poll_builder_description = 2131689887;
        public static final int poll_builder_description_hint = 2131689888;
        public static final int poll_builder_max = 2131689889;
        public static final int poll_builder_min = 2131689890;
        public static final int poll_builder_mode = 2131689891;
        public static final int poll_builder_name = 2131689892;
        public static final int poll_builder_name_hint = 2131689893;
        public static final int poll_builder_options = 2131689894;
        public static final int poll_builder_options_hint = 2131689895;
        public static final int poll_builder_place = 2131689896;
        public static final int poll_builder_place_hint = 2131689897;
        public static final int poll_builder_plurality_at_large = 2131689898;
        public static final int poll_builder_publish_title = 2131689899;
        public static final int poll_builder_random = 2131689900;
        public static final int poll_builder_seats = 2131689901;
        public static final int poll_builder_start = 2131689902;
        public static final int poll_builder_tags = 2131689903;
        public static final int poll_item_close = 2131689904;
        public static final int poll_item_max = 2131689905;
        public static final int poll_item_min = 2131689906;
        public static final int poll_item_options = 2131689907;
        public static final int poll_item_poll_mode = 2131689908;
        public static final int poll_item_seats = 2131689909;
        public static final int poll_item_start = 2131689910;
        public static final int poll_vote_ballot_error = 2131689911;
        public static final int poll_vote_cipher_error = 2131689912;
        public static final int poll_vote_not_enough_candidates = 2131689913;
        public static final int poll_vote_too_many_candidates = 2131689914;
        public static final int preferences_about = 2131689915;
        public static final int preferences_about_send_email_failed = 2131689919;
        public static final int preferences_about_version = 2131689920;
        public static final int preferences_alerts_1d_before_title = 2131689923;
        public static final int preferences_alerts_1h_before_title = 2131689924;
        public static final int preferences_alerts_1m_before_title = 2131689925;
        public static final int preferences_alerts_1w_before_title = 2131689926;
        public static final int preferences_alerts_category = 2131689927;
        public static final int preferences_notification_category = 2131690082;
        public static final int preferences_polls_booth_mode_summary = 2131690087;
        public static final int preferences_polls_booth_mode_title = 2131690088;
        public static final int preferences_polls_close_session_summary = 2131690089;
        public static final int preferences_polls_close_session_title = 2131690090;
        public static final int preferences_polls_title = 2131690091;
        public static final int preferences_subscripcion_title = 2131690124;
        public static final int preferences_sync_interval_summary = 2131690125;
        public static final int preferences_sync_interval_title = 2131690126;
        public static final int preferences_sync_title = 2131690127;
        public static final int search_menu_title = 2131690232;
        public static final int select_web_browser_chooser_title = 2131690233;
        public static final int status_bar_notification_info_overflow = 2131690244;
        public static final int success_msg_votes_collected = 2131690245;
        public static final int success_msg_votes_imported = 2131690246;
        public static final int system = 2131690247;
        public static final int title_date_format = 2131690261;
        public static final int title_time_format = 2131690262;
        public static final int twitter_auth_description = 2131690295;
        public static final int twitter_auth_enter_pin = 2131690296;
        public static final int twitter_auth_enter_pin_here = 2131690297;
        public static final int twitter_auth_go_to_twitter = 2131690298;
        public static final int twitter_auth_publish_tweets = 2131690299;
        public static final int twitter_auth_question = 2131690300;
        public static final int twitter_auth_read_timeline_tweets = 2131690301;
        public static final int twitter_auth_see_who_you_follow = 2131690302;
        /**
         * 2131690303 is 0x7F0F033F, entry 831, the highest string entry in this class. The entry
         * field holds at most 0xFFFF per type. Because the package byte 0x7F is below 0x80, every
         * id stays under Integer.MAX_VALUE (2147483647) and is positive as a signed int.
         */
        public static final int twitter_auth_update_your_profile = 2131690303;
    }

    /** Layout resource ids. */
    public static final class layout {
        /**
         * Layout ids use type byte 0x0C. 2131492864 is 0x7F0C0000, entry 0, the lowest layout
         * entry here. These values are not interchangeable with the string or view ids above and
         * below, although all three share the 0x7F package byte.
         */
        public static final int abc_action_bar_title_item = 2131492864;
        public static final int abc_action_bar_up_container = 2131492865;
        public static final int abc_action_menu_item_layout = 2131492866;
        public static final int abc_action_menu_layout = 2131492867;
        public static final int abc_action_mode_bar = 2131492868;
        public static final int abc_action_mode_close_item_material = 2131492869;
        public static final int abc_activity_chooser_view = 2131492870;
        public static final int abc_activity_chooser_view_list_item = 2131492871;
        public static final int abc_alert_dialog_button_bar_material = 2131492872;
        public static final int abc_alert_dialog_material = 2131492873;
        public static final int abc_alert_dialog_title_material = 2131492874;
        public static final int abc_dialog_title_material = 2131492875;
        public static final int abc_expanded_menu_layout = 2131492876;
        public static final int abc_list_menu_item_checkbox = 2131492877;
        public static final int abc_list_menu_item_icon = 2131492878;
        public static final int abc_list_menu_item_layout = 2131492879;
        public static final int abc_list_menu_item_radio = 2131492880;
        public static final int abc_popup_menu_header_item_layout = 2131492881;
        public static final int abc_popup_menu_item_layout = 2131492882;
        public static final int abc_screen_content_include = 2131492883;
        public static final int abc_screen_simple = 2131492884;
        public static final int abc_screen_simple_overlay_action_mode = 2131492885;
        public static final int abc_screen_toolbar = 2131492886;
        public static final int abc_search_dropdown_item_icons_2line = 2131492887;
        public static final int abc_search_view = 2131492888;
        public static final int abc_select_dialog_material = 2131492889;
        public static final int abc_tooltip = 2131492890;
        public static final int admob_listactivity_listview = 2131492891;
        public static final int gauge_progress_view = 2131492917;
        public static final int gauge_progress_view_med = 2131492918;
        public static final int gauge_progress_view_thin = 2131492919;
        public static final int notification_action = 2131492926;
        public static final int notification_action_tombstone = 2131492927;
        public static final int notification_template_custom_big = 2131492935;
        public static final int notification_template_icon_group = 2131492936;
        public static final int notification_template_part_chronometer = 2131492940;
        public static final int notification_template_part_time = 2131492941;
        public static final int seekbar_view = 2131492963;
        public static final int seekbar_view_add_sub = 2131492964;
        public static final int select_dialog_item_material = 2131492965;
        public static final int select_dialog_multichoice_material = 2131492966;
        public static final int select_dialog_singlechoice_material = 2131492967;
        public static final int support_simple_spinner_dropdown_item = 2131492970;
        public static final int twitter_authorize = 2131492973;
        public static final int web_altert_dialog = 2131492974;
        public static final int web_layout_black = 2131492975;
        /**
         * 2131492976 is 0x7F0C0070, entry 112, the highest layout entry in this class.
         */
        public static final int web_layout_blue = 2131492976;
    }

    /** View id resource ids. */
    public static final class id {
        /**
         * View ids use type byte 0x09. 2131296264 is 0x7F090008, entry 8. A lookup by one of these
         * finds a view only in a hierarchy where some element carries that id.
         */
        public static final int action_bar = 2131296264;
        public static final int action_bar_activity_content = 2131296265;
        public static final int action_bar_container = 2131296266;
        public static final int action_bar_root = 2131296267;
        public static final int action_bar_spinner = 2131296268;
        public static final int action_bar_subtitle = 2131296269;
        public static final int action_bar_title = 2131296270;
        public static final int action_container = 2131296272;
        public static final int action_context_bar = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296279;
        public static final int action_menu_divider = 2131296280;
        public static final int action_menu_presenter = 2131296281;
        public static final int action_mode_bar = 2131296282;
        public static final int action_mode_bar_stub = 2131296283;
        public static final int action_mode_close_button = 2131296284;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296296;
        public static final int activity_chooser_view_content = 2131296298;
        public static final int add = 2131296299;
        public static final int admob_listactivity_linearlayout = 2131296302;
        public static final int alertTitle = 2131296303;
        public static final int async = 2131296307;
        public static final int blocking = 2131296312;
        public static final int bottom = 2131296314;
        public static final int buttonPanel = 2131296316;
        public static final int cancel = 2131296317;
        public static final int checkbox = 2131296328;
        public static final int chronometer = 2131296329;
        public static final int contentPanel = 2131296334;
        public static final int content_with_border = 2131296335;
        public static final int custom = 2131296340;
        public static final int customPanel = 2131296341;
        public static final int decor_content_parent = 2131296344;
        public static final int default_activity_button = 2131296345;
        public static final int edit_pin = 2131296359;
        public static final int edit_query = 2131296360;
        public static final int end = 2131296367;
        public static final int expand_activities_button = 2131296373;
        public static final int expanded_menu = 2131296374;
        public static final int forever = 2131296402;
        public static final int gauge_progress = 2131296404;
        public static final int gauge_progress_bar = 2131296405;
        public static final int gauge_progress_text = 2131296406;
        public static final int go_to_twitter = 2131296408;
        public static final int home = 2131296413;
        public static final int icon = 2131296415;
        public static final int icon_group = 2131296416;
        public static final int image = 2131296419;
        public static final int info = 2131296421;
        public static final int italic = 2131296424;
        public static final int left = 2131296435;
        public static final int line1 = 2131296438;
        public static final int line3 = 2131296439;
        public static final int listMode = 2131296441;
        public static final int list_item = 2131296442;
        public static final int message = 2131296453;
        public static final int multiply = 2131296481;
        public static final int none = 2131296504;
        public static final int normal = 2131296505;
        public static final int notification_background = 2131296506;
        public static final int notification_main_column = 2131296507;
        public static final int notification_main_column_container = 2131296508;
        /**
         * Same name as string.ok, but the type byte is 0x09 rather than 0x0F, so the two
         * values never collide.
         */
        public static final int ok = 2131296509;
        public static final int parentPanel = 2131296515;
        public static final int progress_circular = 2131296534;
        public static final int progress_horizontal = 2131296535;
        public static final int radio = 2131296548;
        public static final int right = 2131296555;
        public static final int right_icon = 2131296556;
        public static final int right_side = 2131296557;
        public static final int screen = 2131296564;
        public static final int scrollIndicatorDown = 2131296566;
        public static final int scrollIndicatorUp = 2131296567;
        public static final int scrollView = 2131296568;
        public static final int search_badge = 2131296573;
        public static final int search_bar = 2131296574;
        public static final int search_button = 2131296575;
        public static final int search_close_btn = 2131296576;
        public static final int search_edit_frame = 2131296577;
        public static final int search_go_btn = 2131296578;
        public static final int search_mag_icon = 2131296579;
        public static final int search_plate = 2131296580;
        public static final int search_src_text = 2131296581;
        public static final int search_voice_btn = 2131296582;
        public static final int seekbar_view = 2131296583;
        public static final int seekbar_view_add = 2131296584;
        public static final int seekbar_view_bar = 2131296585;
        public static final int seekbar_view_sub = 2131296586;
        public static final int seekbar_view_text = 2131296587;
        public static final int select_dialog_listview = 2131296588;
        public static final int shortcut = 2131296589;
        public static final int spacer = 2131296598;
        public static final int split_action_bar = 2131296599;
        public static final int src_atop = 2131296602;
        public static final int src_in = 2131296603;
        public static final int src_over = 2131296604;
        public static final int start = 2131296606;
        public static final int submenuarrow = 2131296609;
        public static final int submit_area = 2131296610;
        public static final int tabMode = 2131296615;
        public static final int tag_transition_group = 2131296616;
        public static final int text = 2131296618;
        public static final int text2 = 2131296619;
        public static final int textSpacerNoButtons = 2131296621;
        public static final int textSpacerNoTitle = 2131296622;
        public static final int textView = 2131296623;
        public static final int textView1 = 2131296624;
        public static final int textView3 = 2131296625;
        public static final int textView4 = 2131296626;
        public static final int time = 2131296630;
        public static final int title = 2131296632;
        public static final int titleDividerNoCustom = 2131296633;
        public static final int title_template = 2131296634;
        public static final int top = 2131296641;
        public static final int topPanel = 2131296642;
        public static final int uniform = 2131296651;
        public static final int up = 2131296652;
        public static final int web_alert_dialog_content = 2131296660;
        public static final int web_alert_dialog_scrollview = 2131296661;
        public static final int web_back = 2131296662;
        public static final int web_buttons_layout = 2131296663;
        public static final int web_forward = 2131296664;
        public static final int web_home = 2131296665;
        public static final int web_search_edit = 2131296668;
        public static final int web_search_go = 2131296669;
        public static final int web_view = 2131296670;
        /**
         * 2131296674 is 0x7F0901A2, entry 418, the highest view id entry in this class.
         */
        public static final int wrap_content = 2131296674;
    }
}
