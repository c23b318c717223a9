package com.teltelin;

/** Resource ids read by the code, taken from R. */
public final class LayoutIds {

    public static final int CHAT_LAYOUT = R.layout.chat_layout;
    public static final int MESSAGE_SETTINGS_ACTIVITY = R.layout.message_settings_activity;
    public static final int MULTI_SELECT_GALLERY_ACTIVITY = R.layout.multi_select_gallery_activity;
    public static final int MY_PROFILE = R.layout.my_profile;
    public static final int RATE_ACTIVITY = R.layout.rate_activity;
    public static final int aD = R.layout.a_d;
    public static final int activeCallMainLayout = R.layout.active_call_main_layout;
    public static final int activity_call_log = R.layout.activity_call_log;
    public static final int activity_call_processing = R.layout.activity_call_processing;
    public static final int activity_map = R.layout.activity_map;
    public static final int activity_media_view = R.layout.activity_media_view;
    public static final int activity_message_log = R.layout.activity_message_log;
    public static final int activity_tutorial = R.layout.activity_tutorial;
    public static final int activity_user_info = R.layout.activity_user_info;
    public static final int activity_user_profile = R.layout.activity_user_profile;
    public static final int activity_video_trimming = R.layout.activity_video_trimming;
    public static final int additionalDetails = R.layout.additional_details;
    public static final int audio_route_popup = R.layout.audio_route_popup;
    public static final int bt = R.layout.bt;
    public static final int bu = R.layout.bu;
    public static final int buddy_list = R.layout.buddy_list;
    public static final int bv = R.layout.bv;
    public static final int callMeRegistration = R.layout.call_me_registration;
    public static final int chatVideoBubble = R.layout.chat_video_bubble;
    public static final int chat_bubble_media = R.layout.chat_bubble_media;
    public static final int chat_bubble_sticker = R.layout.chat_bubble_sticker;
    public static final int chat_bubble_vcf = R.layout.chat_bubble_vcf;
    public static final int chat_vcf_thumbnail = R.layout.chat_vcf_thumbnail;
    public static final int configurationDialog = R.layout.configuration_dialog;
    public static final int configurationSettingsItem = R.layout.configuration_settings_item;
    public static final int confirmRegistration = R.layout.confirm_registration;
    public static final int contactListItem = R.layout.contact_list_item;
    public static final int creditsAndPlans = R.layout.credits_and_plans;
    public static final int custom_account = R.layout.custom_account;
    public static final int dialerPad = R.layout.dialer_pad;
    public static final int dialerfringoutcredit = R.layout.dialerfringoutcredit;
    public static final int edit_name_dialog = R.layout.edit_name_dialog;
    public static final int error_reporter = R.layout.error_reporter;
    public static final int favorites_widget = R.layout.favorites_widget;
    public static final int favorites_widget_item = R.layout.favorites_widget_item;
    public static final int font_edit = R.layout.font_edit;
    public static final int groupContactItem = R.layout.group_contact_item;
    public static final int group_details = R.layout.group_details;
    public static final int group_details_footer = R.layout.group_details_footer;
    public static final int group_details_header = R.layout.group_details_header;
    public static final int image_filter_activity = R.layout.image_filter_activity;
    public static final int incomingCallMainLayout = R.layout.incoming_call_main_layout;
    public static final int incoming_call_screen = R.layout.incoming_call_screen;
    public static final int info_list_item = R.layout.info_list_item;
    public static final int keypad = R.layout.keypad;
    public static final int language_list_item = R.layout.language_list_item;
    public static final int language_select = R.layout.language_select;
    public static final int legal_screen = R.layout.legal_screen;
    public static final int login = R.layout.login;
    public static final int package_row = R.layout.package_row;
    public static final int participant_overlay = R.layout.participant_overlay;
    public static final int participantsCounter = R.layout.participants_counter;
    public static final int register_splash = R.layout.register_splash;
    public static final int selectContactActivity = R.layout.select_contact_activity;
    public static final int selfCareWebActivity = R.layout.self_care_web_activity;
    public static final int settings_item = R.layout.settings_item;
    public static final int settings_list_item = R.layout.settings_list_item;
    public static final int sip_subscribe = R.layout.sip_subscribe;
    public static final int splash = R.layout.splash;
    public static final int stickers_grid_item = R.layout.stickers_grid_item;
    public static final int stickers_market = R.layout.stickers_market;
    public static final int stickers_page = R.layout.stickers_page;
    public static final int stickers_settings = R.layout.stickers_settings;
    public static final int storeRow = R.layout.store_row;
    public static final int teltelin_dialer = R.layout.teltelin_dialer;
    public static final int textPairItem = R.layout.text_pair_item;
    public static final int timeline_wallpaper = R.layout.timeline_wallpaper;
    public static final int userNoSmsCodeLayout = R.layout.user_no_sms_code_layout;
    public static final int user_no_email_code = R.layout.user_no_email_code;
    public static final int user_registration = R.layout.user_registration;
    public static final int user_validation = R.layout.user_validation;
    public static final int video_blank_layout = R.layout.video_blank_layout;
    public static final int video_call_screen = R.layout.video_call_screen;
    public static final int video_call_screen_portrait = R.layout.video_call_screen_portrait;
    public static final int welcomeScreen = R.layout.welcome_screen;

    private LayoutIds() {
    }
}
