package com.telrivik.mappingmodule;

public final class R {
    public static final class animator {
        public static final int slide_in_right = 2131034116;
        public static final int slide_out_right = 2131034117;
    }

    public static final class array {
        public static final int mm_tile_cache_sizes = 2131230721;
    }

    public static final class attr {
        public static final int adSize = 2130771999;
        public static final int adSizes = 2130772000;
        public static final int adUnitId = 2130772001;
        public static final int appTheme = 2130772182;
        public static final int buyButtonAppearance = 2130772189;
        public static final int buyButtonHeight = 2130772186;
        public static final int buyButtonText = 2130772188;
        public static final int buyButtonWidth = 2130772187;
        public static final int cameraBearing = 2130772036;
        public static final int cameraTargetLat = 2130772037;
        public static final int cameraTargetLng = 2130772038;
        public static final int cameraTilt = 2130772039;
        public static final int cameraZoom = 2130772040;
        public static final int environment = 2130772183;
        public static final int fragmentMode = 2130772185;
        public static final int fragmentStyle = 2130772184;
        public static final int mapType = 2130772035;
        public static final int maskedWalletDetailsBackground = 2130772192;
        public static final int maskedWalletDetailsButtonBackground = 2130772194;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772193;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772191;
        public static final int maskedWalletDetailsLogoImageType = 2130772196;
        public static final int maskedWalletDetailsLogoTextColor = 2130772195;
        public static final int maskedWalletDetailsTextAppearance = 2130772190;
        public static final int uiCompass = 2130772042;
        public static final int uiRotateGestures = 2130772043;
        public static final int uiScrollGestures = 2130772044;
        public static final int uiTiltGestures = 2130772045;
        public static final int uiZoomControls = 2130772046;
        public static final int uiZoomGestures = 2130772047;
        public static final int useViewLifecycle = 2130772048;
        public static final int zOrderOnTop = 2130772049;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131361823;
        public static final int common_signin_btn_dark_text_default = 2131361824;
        public static final int common_signin_btn_dark_text_disabled = 2131361825;
        public static final int common_signin_btn_dark_text_focused = 2131361826;
        public static final int common_signin_btn_dark_text_pressed = 2131361827;
        public static final int common_signin_btn_default_background = 2131361828;
        public static final int common_signin_btn_light_text_default = 2131361829;
        public static final int common_signin_btn_light_text_disabled = 2131361830;
        public static final int common_signin_btn_light_text_focused = 2131361831;
        public static final int common_signin_btn_light_text_pressed = 2131361832;
        public static final int common_signin_btn_text_dark = 2131361906;
        public static final int common_signin_btn_text_light = 2131361907;
        public static final int mm_layer_btn_background = 2131361850;
        public static final int mm_layer_btn_border = 2131361851;
        public static final int mm_map_drawer_background = 2131361852;
        public static final int mm_plugin_tab_background = 2131361853;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131361883;
        public static final int wallet_bright_foreground_holo_dark = 2131361884;
        public static final int wallet_bright_foreground_holo_light = 2131361885;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131361886;
        public static final int wallet_dim_foreground_holo_dark = 2131361887;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131361888;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131361889;
        public static final int wallet_highlighted_text_holo_dark = 2131361890;
        public static final int wallet_highlighted_text_holo_light = 2131361891;
        public static final int wallet_hint_foreground_holo_dark = 2131361892;
        public static final int wallet_hint_foreground_holo_light = 2131361893;
        public static final int wallet_holo_blue_light = 2131361894;
        public static final int wallet_link_text_light = 2131361895;
        public static final int wallet_primary_text_holo_light = 2131361908;
        public static final int wallet_secondary_text_holo_dark = 2131361909;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837616;
        public static final int common_ic_googleplayservices = 2130837617;
        public static final int common_signin_btn_icon_dark = 2130837618;
        public static final int common_signin_btn_icon_disabled_dark = 2130837619;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837620;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837621;
        public static final int common_signin_btn_icon_disabled_light = 2130837622;
        public static final int common_signin_btn_icon_focus_dark = 2130837623;
        public static final int common_signin_btn_icon_focus_light = 2130837624;
        public static final int common_signin_btn_icon_light = 2130837625;
        public static final int common_signin_btn_icon_normal_dark = 2130837626;
        public static final int common_signin_btn_icon_normal_light = 2130837627;
        public static final int common_signin_btn_icon_pressed_dark = 2130837628;
        public static final int common_signin_btn_icon_pressed_light = 2130837629;
        public static final int common_signin_btn_text_dark = 2130837630;
        public static final int common_signin_btn_text_disabled_dark = 2130837631;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837632;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837633;
        public static final int common_signin_btn_text_disabled_light = 2130837634;
        public static final int common_signin_btn_text_focus_dark = 2130837635;
        public static final int common_signin_btn_text_focus_light = 2130837636;
        public static final int common_signin_btn_text_light = 2130837637;
        public static final int common_signin_btn_text_normal_dark = 2130837638;
        public static final int common_signin_btn_text_normal_light = 2130837639;
        public static final int common_signin_btn_text_pressed_dark = 2130837640;
        public static final int common_signin_btn_text_pressed_light = 2130837641;
        public static final int ic_plusone_medium_off_client = 2130837692;
        public static final int ic_plusone_small_off_client = 2130837693;
        public static final int ic_plusone_standard_off_client = 2130837694;
        public static final int ic_plusone_tall_off_client = 2130837695;
        public static final int mm_ic_map_google_map_terrain = 2130837751;
        public static final int mm_ic_map_google_maps_hybrid = 2130837752;
        public static final int mm_ic_map_google_maps_satellite = 2130837753;
        public static final int mm_ic_map_google_maps_standard = 2130837754;
        public static final int mm_ic_map_layer = 2130837755;
        public static final int mm_ic_plugin_drawer_tab = 2130837756;
        public static final int mm_layer_button = 2130837757;
        public static final int mm_plugin_group_background = 2130837758;
        public static final int powered_by_google_dark = 2130837762;
        public static final int powered_by_google_light = 2130837763;
    }

    public static final class id {
        public static final int book_now = 2131492925;
        public static final int btn_mf_gmaction = 2131493341;
        public static final int buyButton = 2131492922;
        public static final int buy_now = 2131492926;
        public static final int buy_with_google = 2131492927;
        public static final int classic = 2131492929;
        public static final int grayscale = 2131492930;
        public static final int group_container = 2131493345;
        public static final int group_one = 2131493346;
        public static final int group_two = 2131493347;
        public static final int holo_dark = 2131492917;
        public static final int holo_light = 2131492918;
        public static final int hybrid = 2131492906;
        public static final int imgview_provider_icon = 2131493351;
        public static final int ll_mf_gmerror = 2131493338;
        public static final int map_fragment_container = 2131493335;
        public static final int map_plugin_holder_container = 2131493342;
        public static final int map_plugin_scroll_view = 2131493344;
        public static final int map_plugin_tab = 2131493343;
        public static final int map_plugins_tab = 2131493348;
        public static final int map_view = 2131493336;
        public static final int match_parent = 2131492924;
        public static final int mf_btn_provider_selection = 2131493337;
        public static final int monochrome = 2131492931;
        public static final int mm_visible_plugin_tab = 2131493349;
        public static final int mm_visible_plugin_tab_icon = 2131493350;
        public static final int none = 2131492878;
        public static final int normal = 2131492874;
        public static final int production = 2131492919;
        public static final int sandbox = 2131492920;
        public static final int satellite = 2131492907;
        public static final int selectionDetails = 2131492923;
        public static final int strict_sandbox = 2131492921;
        public static final int terrain = 2131492908;
        public static final int tv_mf_gmexplanation = 2131493340;
        public static final int tv_mf_gmtitle = 2131493339;
        public static final int txtview_provider_name = 2131493352;
        public static final int wrap_content = 2131492916;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558403;
    }

    public static final class layout {
        public static final int mm_map_frag = 2130903122;
        public static final int mm_plugin_drawer_frag = 2130903123;
        public static final int mm_plugin_tab_layout = 2130903124;
        public static final int mm_provider_list_cell = 2130903125;
    }

    public static final class string {
        public static final int accept = 2131623953;
        public static final int ca_cancel = 2131623966;
        public static final int ca_install = 2131623967;
        public static final int ca_km_title = 2131623968;
        public static final int ca_kmh_title = 2131623969;
        public static final int ca_later = 2131623970;
        public static final int ca_mi_title = 2131623971;
        public static final int ca_mph_title = 2131623972;
        public static final int ca_not_now = 2131623973;
        public static final int ca_ok = 2131623974;
        public static final int ca_set = 2131623975;
        public static final int common_android_wear_notification_needs_update_text = 2131624004;
        public static final int common_android_wear_update_text = 2131624005;
        public static final int common_android_wear_update_title = 2131624006;
        public static final int common_google_play_services_enable_button = 2131624007;
        public static final int common_google_play_services_enable_text = 2131624008;
        public static final int common_google_play_services_enable_title = 2131624009;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131624010;
        public static final int common_google_play_services_install_button = 2131624011;
        public static final int common_google_play_services_install_text_phone = 2131624012;
        public static final int common_google_play_services_install_text_tablet = 2131624013;
        public static final int common_google_play_services_install_title = 2131624014;
        public static final int common_google_play_services_invalid_account_text = 2131624015;
        public static final int common_google_play_services_invalid_account_title = 2131624016;
        public static final int common_google_play_services_needs_enabling_title = 2131624017;
        public static final int common_google_play_services_network_error_text = 2131624018;
        public static final int common_google_play_services_network_error_title = 2131624019;
        public static final int common_google_play_services_notification_needs_installation_title = 2131624020;
        public static final int common_google_play_services_notification_needs_update_title = 2131624021;
        public static final int common_google_play_services_notification_ticker = 2131624022;
        public static final int common_google_play_services_unknown_issue = 2131624025;
        public static final int common_google_play_services_unsupported_text = 2131624026;
        public static final int common_google_play_services_unsupported_title = 2131624027;
        public static final int common_google_play_services_update_button = 2131624028;
        public static final int common_google_play_services_update_text = 2131624029;
        public static final int common_google_play_services_update_title = 2131624030;
        public static final int common_open_on_phone = 2131624031;
        public static final int common_signin_button_text = 2131624032;
        public static final int common_signin_button_text_long = 2131624033;
        public static final int create_calendar_message = 2131624037;
        public static final int create_calendar_title = 2131624038;
        public static final int decline = 2131624043;
        public static final int mm_google_map_hybrid_view = 2131624117;
        public static final int mm_google_map_satellite_view = 2131624118;
        public static final int mm_google_map_standard_view = 2131624119;
        public static final int mm_google_map_terrain_view = 2131624120;
        public static final int mm_google_maps = 2131624121;
        public static final int mm_maps_unavailable_content = 2131624122;
        public static final int mm_maps_unavailable_title = 2131624123;
        public static final int mm_tile_cache_alert_title = 2131624124;
        public static final int store_picture_message = 2131624169;
        public static final int store_picture_title = 2131624170;
        public static final int wallet_buy_button_place_holder = 2131624288;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131689650;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131689656;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131689657;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131689658;
        public static final int WalletFragmentDefaultStyle = 2131689659;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771999, 2130772000, 2130772001};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = new int[]{2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int[] WalletFragmentOptions = new int[]{2130772182, 2130772183, 2130772184, 2130772185};
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int[] WalletFragmentStyle = new int[]{2130772186, 2130772187, 2130772188, 2130772189, 2130772190, 2130772191, 2130772192, 2130772193, 2130772194, 2130772195, 2130772196};
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
    }
}
