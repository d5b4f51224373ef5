package com.google.android.gms.ads;

public final class R {

    public static final class style {
        public static final int WalletFragmentDefaultStyle = 2131362077;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131362074;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131362075;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131362076;
        public static final int Theme_IAPTheme = 2131362063;
    }

    public static final class string {
        public static final int common_google_play_services_network_error_title = 2131230749;
        public static final int common_google_play_services_notification_ticker = 2131230751;
        public static final int common_google_play_services_install_title = 2131230744;
        public static final int auth_google_play_services_client_google_display_name = 2131230808;
        public static final int common_google_play_services_install_text_phone = 2131230742;
        public static final int common_google_play_services_updating_title = 2131230761;
        public static final int common_google_play_services_updating_text = 2131230760;
        public static final int common_google_play_services_unknown_issue = 2131230754;
        public static final int common_open_on_phone = 2131230762;
        public static final int wallet_buy_button_place_holder = 2131230771;
        public static final int common_google_play_services_invalid_account_title = 2131230746;
        public static final int common_google_play_services_enable_button = 2131230737;
        public static final int common_google_play_services_notification_needs_update_title = 2131230750;
        public static final int common_google_play_services_update_button = 2131230757;
        public static final int cast_notification_connecting_message = 2131230819;
        public static final int decline = 2131230839;
        public static final int common_google_play_services_unsupported_text = 2131230755;
        public static final int accept = 2131230780;
        public static final int common_signin_button_text = 2131230763;
        public static final int common_google_play_services_network_error_text = 2131230748;
        public static final int store_picture_message = 2131230933;
        public static final int common_google_play_services_enable_text = 2131230738;
        public static final int common_android_wear_notification_needs_update_text = 2131230733;
        public static final int common_android_wear_update_text = 2131230734;
        public static final int common_google_play_services_api_unavailable_text = 2131230736;
        public static final int common_google_play_services_install_button = 2131230741;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230740;
        public static final int common_google_play_services_invalid_account_text = 2131230745;
        public static final int store_picture_title = 2131230934;
        public static final int common_google_play_services_unsupported_title = 2131230756;
        public static final int common_google_play_services_enable_title = 2131230739;
        public static final int common_google_play_services_needs_enabling_title = 2131230747;
        public static final int common_google_play_services_update_text = 2131230758;
        public static final int common_signin_button_text_long = 2131230764;
        public static final int cast_notification_disconnect = 2131230820;
        public static final int common_android_wear_update_title = 2131230735;
        public static final int create_calendar_title = 2131230838;
        public static final int cast_notification_connected_message = 2131230818;
        public static final int common_google_play_services_update_title = 2131230759;
        public static final int common_google_play_services_sign_in_failed_text = 2131230752;
        public static final int common_google_play_services_sign_in_failed_title = 2131230753;
        public static final int auth_google_play_services_client_facebook_display_name = 2131230807;
        public static final int common_google_play_services_install_text_tablet = 2131230743;
        public static final int create_calendar_message = 2131230837;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165194;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492875;
    }

    public static final class id {
        public static final int wide = 2131689531;
        public static final int holo_light = 2131689544;
        public static final int hybrid = 2131689521;
        public static final int book_now = 2131689552;
        public static final int sandbox = 2131689546;
        public static final int wrap_content = 2131689537;
        public static final int test = 2131689548;
        public static final int donate_with_google = 2131689557;
        public static final int dark = 2131689533;
        public static final int holo_dark = 2131689543;
        public static final int google_wallet_classic = 2131689563;
        public static final int match_parent = 2131689551;
        public static final int logo_only = 2131689558;
        public static final int monochrome = 2131689567;
        public static final int light = 2131689534;
        public static final int strict_sandbox = 2131689547;
        public static final int standard = 2131689530;
        public static final int android_pay = 2131689568;
        public static final int auto = 2131689532;
        public static final int grayscale = 2131689566;
        public static final int production = 2131689545;
        public static final int google_wallet_monochrome = 2131689565;
        public static final int slide = 2131689498;
        public static final int adjust_width = 2131689520;
        public static final int cast_notification_id = 2131689476;
        public static final int normal = 2131689489;
        public static final int buy_with_google = 2131689555;
        public static final int google_wallet_grayscale = 2131689564;
        public static final int buy_with = 2131689554;
        public static final int android_pay_light_with_border = 2131689561;
        public static final int android_pay_light = 2131689560;
        public static final int selectionDetails = 2131689550;
        public static final int buyButton = 2131689549;
        public static final int none = 2131689493;
        public static final int adjust_height = 2131689519;
        public static final int classic = 2131689562;
        public static final int android_pay_dark = 2131689559;
        public static final int icon_only = 2131689529;
        public static final int satellite = 2131689522;
        public static final int donate_with = 2131689556;
        public static final int terrain = 2131689523;
        public static final int buy_now = 2131689553;
    }

    public static final class drawable {
        public static final int common_plus_signin_btn_text_light_pressed = 2130837620;
        public static final int common_plus_signin_btn_text_light_normal = 2130837619;
        public static final int common_google_signin_btn_text_light = 2130837595;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837583;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837613;
        public static final int common_plus_signin_btn_text_light_focused = 2130837618;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837582;
        public static final int ic_plusone_standard_off_client = 2130837678;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837617;
        public static final int common_google_signin_btn_text_light_disabled = 2130837596;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837586;
        public static final int ic_plusone_tall_off_client = 2130837679;
        public static final int common_plus_signin_btn_text_dark = 2130837611;
        public static final int common_full_open_on_phone = 2130837579;
        public static final int cast_ic_notification_connecting = 2130837577;
        public static final int common_google_signin_btn_icon_light_normal = 2130837588;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837581;
        public static final int common_ic_googleplayservices = 2130837600;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837610;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837615;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837594;
        public static final int common_google_signin_btn_text_dark_normal = 2130837593;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837602;
        public static final int common_google_signin_btn_text_light_normal = 2130837598;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837605;
        public static final int ic_plusone_small_off_client = 2130837677;
        public static final int common_google_signin_btn_icon_light = 2130837585;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837607;
        public static final int common_plus_signin_btn_text_light = 2130837616;
        public static final int cast_ic_notification_0 = 2130837574;
        public static final int common_google_signin_btn_text_dark = 2130837590;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837589;
        public static final int common_google_signin_btn_text_light_focused = 2130837597;
        public static final int cast_ic_notification_1 = 2130837575;
        public static final int cast_ic_notification_2 = 2130837576;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837584;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837608;
        public static final int ic_plusone_medium_off_client = 2130837676;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837609;
        public static final int common_google_signin_btn_icon_light_focused = 2130837587;
        public static final int common_google_signin_btn_text_light_pressed = 2130837599;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837603;
        public static final int powered_by_google_dark = 2130837735;
        public static final int cast_ic_notification_on = 2130837578;
        public static final int powered_by_google_light = 2130837736;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837612;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837614;
        public static final int common_google_signin_btn_icon_dark = 2130837580;
        public static final int common_plus_signin_btn_icon_light = 2130837606;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837591;
        public static final int common_google_signin_btn_text_dark_focused = 2130837592;
        public static final int common_plus_signin_btn_icon_dark = 2130837601;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837604;
    }

    public static final class color {
        public static final int wallet_bright_foreground_holo_dark = 2131624078;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131624077;
        public static final int wallet_bright_foreground_holo_light = 2131624079;
        public static final int common_google_signin_btn_text_light_default = 2131623979;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131623986;
        public static final int common_action_bar_splitter = 2131623974;
        public static final int common_google_signin_btn_text_dark_default = 2131623975;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623978;
        public static final int wallet_dim_foreground_holo_dark = 2131624081;
        public static final int common_google_signin_btn_text_light_pressed = 2131623982;
        public static final int common_plus_signin_btn_text_dark_default = 2131623983;
        public static final int wallet_holo_blue_light = 2131624088;
        public static final int wallet_link_text_light = 2131624089;
        public static final int wallet_hint_foreground_holo_dark = 2131624086;
        public static final int common_google_signin_btn_text_light_focused = 2131623981;
        public static final int wallet_primary_text_holo_light = 2131624109;
        public static final int wallet_highlighted_text_holo_dark = 2131624084;
        public static final int common_plus_signin_btn_text_light_default = 2131623987;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131624080;
        public static final int common_plus_signin_btn_text_dark_focused = 2131623985;
        public static final int wallet_highlighted_text_holo_light = 2131624085;
        public static final int wallet_hint_foreground_holo_light = 2131624087;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131624082;
        public static final int common_plus_signin_btn_text_light_pressed = 2131623990;
        public static final int common_google_signin_btn_text_light = 2131624101;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623976;
        public static final int common_google_signin_btn_text_dark = 2131624100;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131624083;
        public static final int wallet_secondary_text_holo_dark = 2131624110;
        public static final int common_plus_signin_btn_text_light_focused = 2131623989;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131623984;
        public static final int common_google_signin_btn_text_light_disabled = 2131623980;
        public static final int common_plus_signin_btn_text_light = 2131624103;
        public static final int common_google_signin_btn_text_dark_focused = 2131623977;
        public static final int common_plus_signin_btn_text_dark = 2131624102;
        public static final int common_plus_signin_btn_text_light_disabled = 2131623988;
    }

    public static final class attr {
        public static final int imageAspectRatioAdjust = 2130772072;
        public static final int maskedWalletDetailsLogoImageType = 2130772273;
        public static final int buyButtonText = 2130772265;
        public static final int maskedWalletDetailsLogoTextColor = 2130772272;
        public static final int cameraTilt = 2130772079;
        public static final int useViewLifecycle = 2130772088;
        public static final int mapType = 2130772075;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130772270;
        public static final int scopeUris = 2130772123;
        public static final int buttonSize = 2130772121;
        public static final int maskedWalletDetailsTextAppearance = 2130772267;
        public static final int maskedWalletDetailsBackground = 2130772269;
        public static final int imageAspectRatio = 2130772073;
        public static final int adSize = 2130772007;
        public static final int ambientEnabled = 2130772091;
        public static final int fragmentStyle = 2130772261;
        public static final int windowTransitionStyle = 2130772044;
        public static final int uiZoomControls = 2130772086;
        public static final int cameraBearing = 2130772076;
        public static final int cameraZoom = 2130772080;
        public static final int adSizes = 2130772008;
        public static final int uiMapToolbar = 2130772090;
        public static final int environment = 2130772260;
        public static final int liteMode = 2130772081;
        public static final int uiZoomGestures = 2130772087;
        public static final int buyButtonHeight = 2130772263;
        public static final int uiCompass = 2130772082;
        public static final int maskedWalletDetailsButtonBackground = 2130772271;
        public static final int buyButtonAppearance = 2130772266;
        public static final int colorScheme = 2130772122;
        public static final int uiTiltGestures = 2130772085;
        public static final int uiScrollGestures = 2130772084;
        public static final int circleCrop = 2130772074;
        public static final int cameraTargetLng = 2130772078;
        public static final int uiRotateGestures = 2130772083;
        public static final int adUnitId = 2130772009;
        public static final int buyButtonWidth = 2130772264;
        public static final int fragmentMode = 2130772262;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130772268;
        public static final int cameraTargetLat = 2130772077;
        public static final int appTheme = 2130772259;
        public static final int zOrderOnTop = 2130772089;
    }

    public static final class styleable {
        public static final int[] SignInButton;
        public static final int[] LoadingImageView;
        public static final int[] MapAttrs;
        public static final int[] WalletFragmentOptions;
        public static final int SignInButton_scopeUris = 2;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] AdsAttrs;
        public static final int CustomWalletTheme_windowTransitionStyle = 0;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int AdsAttrs_adSize = 0;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int[] CustomWalletTheme;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_uiCompass = 7;
        public static final int SignInButton_buttonSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int SignInButton_colorScheme = 1;
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_liteMode = 6;
        public static final int[] WalletFragmentStyle;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;

        static {
            SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
            LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
            MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
            AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
            WalletFragmentOptions = new int[]{R.attr.appTheme, R.attr.environment, R.attr.fragmentStyle, R.attr.fragmentMode};
            WalletFragmentStyle = new int[]{R.attr.buyButtonHeight, R.attr.buyButtonWidth, R.attr.buyButtonText, R.attr.buyButtonAppearance, R.attr.maskedWalletDetailsTextAppearance, R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonTextAppearance, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsLogoTextColor, R.attr.maskedWalletDetailsLogoImageType};
            CustomWalletTheme = new int[]{R.attr.windowTransitionStyle};
        }
    }
}
