package love.hifirecorder;

public final class R {
    public static final class array {
        public static final int compress_quality=0x7f050000;
        public static final int rec_quality=0x7f050001;
    }
    public static final class attr {
        /**  Used by AdView 
 int based on AdMob ads. 
         */
        public static final int adSize=0x7f010000;
        /**  The ad unit ID is a concept specific to AdMob ads. 
         */
        public static final int adUnitId=0x7f010001;
        /**  Used by AdView 
 color based on AdMob ads. 
         */
        public static final int backgroundColor=0x7f010010;
        /**  The bearing for the new camera position. 
         */
        public static final int cameraBearing=0x7f010003;
        /**  The latitude for the target of the camera. 
         */
        public static final int cameraTargetLat=0x7f010004;
        /**  The longitude for the target of the camera. 
         */
        public static final int cameraTargetLng=0x7f010005;
        /**  The angle, in degrees, of the camera from the nadir (directly facing the Earth). See 
  {@link CameraPosition#tilt} for details of restrictions on the range of values. 
         */
        public static final int cameraTilt=0x7f010006;
        /**  The zoom level for the camera. See {@link CameraPosition#zoom}. 
         */
        public static final int cameraZoom=0x7f010007;
        /**  Used by AdView string based on AdMob ads. 
         */
        public static final int keywords=0x7f010013;
        /**  Used by AdView color based on AdMob ads. 
         */
        public static final int primaryTextColor=0x7f010011;
        /**  The type of map tiles which are displayed. Valid values are normal, satellite, terrain, 
 and hybrid. 
         */
        public static final int mapType=0x7f010002;
        /**  Used by AdView 
 int based on AdMob ads. 
         */
        public static final int refreshInterval=0x7f010014;
        /**  Used by AdView color based on AdMob ads. 
         */
        public static final int secondaryTextColor=0x7f010012;
        /**  Turns on/off compass 
         */
        public static final int uiCompass=0x7f010008;
        /**  Turns on/off rotation for 2D mode 
         */
        public static final int uiRotateGestures=0x7f010009;
        /**  Turns on/off scrolling 
         */
        public static final int uiScrollGestures=0x7f01000a;
        /**  Turns on/off tilting for 3D mode 
         */
        public static final int uiTiltGestures=0x7f01000b;
        /**  Turns on/off zoom controls 
         */
        public static final int uiZoomControls=0x7f01000c;
        /**  Turns on/off zoom gestures 
         */
        public static final int uiZoomGestures=0x7f01000d;
        /**  The MapFragment uses MapView.getViewLifecycle() 
         */
        public static final int useViewLifecycle=0x7f01000e;
        /**  Specified if map is on top of application 
         */
        public static final int zOrderOnTop=0x7f01000f;
    }
    public static final class bool {
        /**  Configuration value to enable automatic activity tracking 
         */
        public static final int ga_autoActivityTracking=0x7f060000;
        /**  Configuration value to enable uncaught exception reporting 
         */
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f070000;
        public static final int common_signin_btn_dark_text_default=0x7f070001;
        public static final int common_signin_btn_dark_text_disabled=0x7f070002;
        public static final int common_signin_btn_dark_text_focused=0x7f070003;
        public static final int common_signin_btn_dark_text_pressed=0x7f070004;
        public static final int common_signin_btn_default_background=0x7f070005;
        public static final int common_signin_btn_light_text_default=0x7f070006;
        public static final int common_signin_btn_light_text_disabled=0x7f070007;
        public static final int common_signin_btn_light_text_focused=0x7f070008;
        public static final int common_signin_btn_light_text_pressed=0x7f070009;
        public static final int common_signin_btn_text_dark=0x7f070011;
        public static final int common_signin_btn_text_light=0x7f070012;
        public static final int dark_grey=0x7f07000a;
        public static final int file_converted=0x7f07000b;
        public static final int file_playing=0x7f07000c;
        public static final int light_blue=0x7f07000d;
        public static final int light_grey=0x7f07000e;
        public static final int selected_grad_end=0x7f07000f;
        public static final int selected_grad_start=0x7f070010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int amazon_appstore_logo=0x7f020000;
        public static final int bkgnd=0x7f020001;
        public static final int bkgnd_normal=0x7f020002;
        public static final int bkgnd_pressed=0x7f020003;
        public static final int btn_close=0x7f020004;
        public static final int button_options=0x7f020005;
        public static final int button_options_bkgnd=0x7f020006;
        public static final int button_zoom_in=0x7f020007;
        public static final int button_zoom_out=0x7f020008;
        public static final int buy=0x7f020009;
        public static final int close=0x7f02000a;
        public static final int close_sel=0x7f02000b;
        public static final int common_signin_btn_icon_dark=0x7f02000c;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_icon_disabled_light=0x7f020010;
        public static final int common_signin_btn_icon_focus_dark=0x7f020011;
        public static final int common_signin_btn_icon_focus_light=0x7f020012;
        public static final int common_signin_btn_icon_light=0x7f020013;
        public static final int common_signin_btn_icon_normal_dark=0x7f020014;
        public static final int common_signin_btn_icon_normal_light=0x7f020015;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020016;
        public static final int common_signin_btn_icon_pressed_light=0x7f020017;
        public static final int common_signin_btn_text_dark=0x7f020018;
        public static final int common_signin_btn_text_disabled_dark=0x7f020019;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02001a;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02001b;
        public static final int common_signin_btn_text_disabled_light=0x7f02001c;
        public static final int common_signin_btn_text_focus_dark=0x7f02001d;
        public static final int common_signin_btn_text_focus_light=0x7f02001e;
        public static final int common_signin_btn_text_light=0x7f02001f;
        public static final int common_signin_btn_text_normal_dark=0x7f020020;
        public static final int common_signin_btn_text_normal_light=0x7f020021;
        public static final int common_signin_btn_text_pressed_dark=0x7f020022;
        public static final int common_signin_btn_text_pressed_light=0x7f020023;
        public static final int compress=0x7f020024;
        public static final int content_save=0x7f020025;
        public static final int converted_pressed=0x7f020026;
        public static final int del=0x7f020027;
        public static final int del_btn=0x7f020028;
        public static final int del_press=0x7f020029;
        public static final int dropbox=0x7f02002a;
        public static final int dropbox_stopped=0x7f02002b;
        public static final int dropbox_sync=0x7f02002c;
        public static final int dropbox_uploaded=0x7f02002d;
        public static final int edit=0x7f02002e;
        public static final int facebook_icon=0x7f02002f;
        public static final int gplay=0x7f020030;
        public static final int grid_line=0x7f020073;
        public static final int ic_action_microphone=0x7f020031;
        public static final int ic_action_search=0x7f020032;
        public static final int ic_media_play=0x7f020033;
        public static final int ic_notif=0x7f020034;
        public static final int ic_plusone_medium_off_client=0x7f020035;
        public static final int ic_plusone_small_off_client=0x7f020036;
        public static final int ic_plusone_standard_off_client=0x7f020037;
        public static final int ic_plusone_tall_off_client=0x7f020038;
        public static final int ic_share=0x7f020039;
        public static final int ic_stat_navigation_refresh=0x7f02003a;
        public static final int info=0x7f02003b;
        public static final int internet=0x7f02003c;
        public static final int later=0x7f02003d;
        public static final int list_pressed=0x7f02003e;
        public static final int marker_left=0x7f02003f;
        public static final int marker_left_focused=0x7f020040;
        public static final int marker_left_normal=0x7f020041;
        public static final int marker_left_pressed=0x7f020042;
        public static final int marker_right=0x7f020043;
        public static final int marker_right_focused=0x7f020044;
        public static final int marker_right_normal=0x7f020045;
        public static final int marker_right_pressed=0x7f020046;
        public static final int menu_about=0x7f020047;
        public static final int menu_reset=0x7f020048;
        public static final int menu_save=0x7f020049;
        public static final int menu_show_all_audio=0x7f02004a;
        public static final int mic=0x7f02004b;
        public static final int mic_pressed=0x7f02004c;
        public static final int mono_btn=0x7f02004d;
        public static final int navigation_expand=0x7f02004e;
        public static final int no=0x7f02004f;
        public static final int pause=0x7f020050;
        public static final int pause_anim=0x7f020051;
        public static final int pause_btn=0x7f020052;
        public static final int pause_down=0x7f020053;
        public static final int playback_indicator=0x7f020074;
        public static final int plus_60=0x7f020054;
        public static final int record=0x7f020055;
        public static final int record_btn=0x7f020056;
        public static final int record_down=0x7f020057;
        public static final int ringtone=0x7f020058;
        public static final int rounded=0x7f020059;
        public static final int rounded_selected=0x7f02005a;
        public static final int rounded_small=0x7f02005b;
        public static final int rounded_small_selected=0x7f02005c;
        public static final int search=0x7f02005d;
        public static final int selection_border=0x7f020075;
        public static final int splice=0x7f02005e;
        public static final int star=0x7f02005f;
        public static final int stereo_btn=0x7f020060;
        public static final int stop=0x7f020061;
        public static final int stop_btn=0x7f020062;
        public static final int stop_down=0x7f020063;
        public static final int timecode=0x7f020076;
        public static final int timecode_shadow=0x7f020077;
        public static final int tstore_logo=0x7f020064;
        public static final int twitter=0x7f020065;
        public static final int two_mic=0x7f020066;
        public static final int two_mic_pressed=0x7f020067;
        public static final int type_alarm=0x7f020068;
        public static final int type_bkgnd_alarm=0x7f020078;
        public static final int type_bkgnd_music=0x7f020079;
        public static final int type_bkgnd_notification=0x7f02007a;
        public static final int type_bkgnd_ringtone=0x7f02007b;
        public static final int type_bkgnd_unsupported=0x7f02007c;
        public static final int type_music=0x7f020069;
        public static final int type_notification=0x7f02006a;
        public static final int type_ringtone=0x7f02006b;
        public static final int unlock=0x7f02006c;
        public static final int unlock_mini=0x7f02006d;
        public static final int unlock_twitter=0x7f02006e;
        public static final int unlockdb=0x7f02006f;
        public static final int unpause=0x7f020070;
        public static final int unpause_btn=0x7f020071;
        public static final int unpause_down=0x7f020072;
        public static final int waveform_selected=0x7f02007d;
        public static final int waveform_unselected=0x7f02007e;
        public static final int waveform_unselected_bkgnd_overlay=0x7f02007f;
    }
    public static final class id {
        public static final int action_save=0x7f080047;
        public static final int action_settings=0x7f080048;
        public static final int auto_notif_button_start=0x7f080009;
        public static final int auto_notif_button_stop=0x7f080008;
        public static final int auto_notif_layout=0x7f080005;
        public static final int auto_notif_progress=0x7f080007;
        public static final int auto_notif_title=0x7f080006;
        public static final int btn_list_btn=0x7f08000b;
        public static final int btn_list_txt=0x7f08000a;
        public static final int btn_rate_later=0x7f080024;
        public static final int btn_rate_no=0x7f080025;
        public static final int btn_rate_rate=0x7f080023;
        public static final int btn_stereo=0x7f080045;
        public static final int buttonHolder=0x7f080014;
        public static final int cli_img_cloud=0x7f080011;
        public static final int cmdLogin=0x7f080016;
        public static final int cmdSignup=0x7f080015;
        public static final int compress_quality=0x7f080030;
        public static final int digits=0x7f08003d;
        public static final int edit_fragment_container=0x7f080017;
        public static final int edit_splice=0x7f080021;
        public static final int endmarker=0x7f08001a;
        public static final int endtext=0x7f080020;
        public static final int ffwd=0x7f08001f;
        public static final int file_list=0x7f080033;
        public static final int hf_list_item=0x7f08000f;
        public static final int hybrid=0x7f080004;
        public static final int img_list_img=0x7f080026;
        public static final int img_list_txt=0x7f080027;
        public static final int info=0x7f08001b;
        public static final int layout_frame=0x7f080028;
        public static final int layout_main=0x7f080029;
        public static final int layout_play=0x7f080032;
        public static final int layout_record=0x7f08002a;
        public static final int layout_recording=0x7f080031;
        public static final int layout_recording_upsell=0x7f08003f;
        public static final int loop_button=0x7f080038;
        public static final int main_edit_frag=0x7f080034;
        public static final int none=0x7f080000;
        public static final int normal=0x7f080001;
        public static final int pass=0x7f080035;
        public static final int pause_button=0x7f08003c;
        public static final int pause_play_button=0x7f080037;
        public static final int play=0x7f08001c;
        public static final int play_digits=0x7f080039;
        public static final int quality_controls=0x7f08002c;
        public static final int rec_format=0x7f08002d;
        public static final int rec_quality=0x7f08002e;
        public static final int rec_quality_layout=0x7f08002f;
        public static final int record_button=0x7f08002b;
        public static final int recording_button=0x7f08003b;
        public static final int recording_twitter_button=0x7f080041;
        public static final int recording_twitter_txt=0x7f080043;
        public static final int recording_unlock_twitter_gfx=0x7f080042;
        public static final int recording_upsell_button=0x7f080040;
        public static final int relativeLayout1=0x7f080022;
        public static final int rew=0x7f08001e;
        public static final int row_display_name=0x7f08000e;
        public static final int row_ringtone=0x7f08000c;
        public static final int row_starred=0x7f08000d;
        public static final int satellite=0x7f080002;
        public static final int save_title=0x7f080046;
        public static final int seekplay=0x7f08003a;
        public static final int startmarker=0x7f080019;
        public static final int starttext=0x7f08001d;
        public static final int stop_button=0x7f080036;
        public static final int terrain=0x7f080003;
        public static final int txt_stereo=0x7f080044;
        public static final int txt_subtitle=0x7f080013;
        public static final int txt_time=0x7f080010;
        public static final int txt_title=0x7f080012;
        public static final int volume_meter=0x7f08003e;
        public static final int waveform=0x7f080018;
    }
    public static final class integer {
        /**  Version of Google Play Services this application depends on. 
         */
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int auto_notif=0x7f030000;
        public static final int button_list_item=0x7f030001;
        public static final int contact_row=0x7f030002;
        public static final int custom_list_item=0x7f030003;
        public static final int dia=0x7f030004;
        public static final int editact=0x7f030005;
        public static final int editor=0x7f030006;
        public static final int image_dia=0x7f030007;
        public static final int image_list_item=0x7f030008;
        public static final int main=0x7f030009;
        public static final int media_select=0x7f03000a;
        public static final int pass=0x7f03000b;
        public static final int play_layout=0x7f03000c;
        public static final int recording=0x7f03000d;
        public static final int settings=0x7f03000e;
        public static final int title=0x7f03000f;
    }
    public static final class menu {
        public static final int edit_options=0x7f0d0000;
        public static final int main=0x7f0d0001;
    }
    public static final class raw {
        public static final int about=0x7f040000;
        public static final int f=0x7f040001;
        public static final int top1000=0x7f040002;
    }
    public static final class string {
        public static final int access_denied=0x7f0b0000;
        public static final int action_ringtone=0x7f0b0001;
        public static final int action_settings=0x7f0b0002;
        public static final int alarm=0x7f0b0003;
        public static final int allow=0x7f0b0004;
        public static final int already_named=0x7f0b0005;
        public static final int app_name=0x7f0b0006;
        public static final int auth_client_needs_enabling_title=0x7f0b0007;
        public static final int auth_client_needs_installation_title=0x7f0b0008;
        public static final int auth_client_needs_update_title=0x7f0b0009;
        public static final int auth_client_play_services_err_notification_msg=0x7f0b000a;
        public static final int auth_client_requested_by_msg=0x7f0b000b;
        public static final int auth_client_using_bad_version_title=0x7f0b000c;
        public static final int auth_waiting=0x7f0b000d;
        public static final int buy_long=0x7f0b000e;
        public static final int buy_title=0x7f0b000f;
        public static final int canceled=0x7f0b0010;
        /**  This build's ID string. 
         */
        public static final int com_crashlytics_android_build_id=0x7f0b0011;
        public static final int common_google_play_services_enable_button=0x7f0b0012;
        public static final int common_google_play_services_enable_text=0x7f0b0013;
        public static final int common_google_play_services_enable_title=0x7f0b0014;
        public static final int common_google_play_services_install_button=0x7f0b0015;
        public static final int common_google_play_services_install_text_phone=0x7f0b0016;
        public static final int common_google_play_services_install_text_tablet=0x7f0b0017;
        public static final int common_google_play_services_install_title=0x7f0b0018;
        public static final int common_google_play_services_invalid_account_text=0x7f0b0019;
        public static final int common_google_play_services_invalid_account_title=0x7f0b001a;
        public static final int common_google_play_services_network_error_text=0x7f0b001b;
        public static final int common_google_play_services_network_error_title=0x7f0b001c;
        public static final int common_google_play_services_unknown_issue=0x7f0b001d;
        public static final int common_google_play_services_unsupported_date_text=0x7f0b001e;
        public static final int common_google_play_services_unsupported_text=0x7f0b001f;
        public static final int common_google_play_services_unsupported_title=0x7f0b0020;
        public static final int common_google_play_services_update_button=0x7f0b0021;
        public static final int common_google_play_services_update_text=0x7f0b0022;
        public static final int common_google_play_services_update_title=0x7f0b0023;
        public static final int common_signin_button_text=0x7f0b0024;
        public static final int common_signin_button_text_long=0x7f0b0025;
        public static final int could_not_create_account=0x7f0b0026;
        public static final int could_not_get_token=0x7f0b0027;
        public static final int date_created=0x7f0b0028;
        public static final int default_alarm=0x7f0b0029;
        public static final int default_notification=0x7f0b002a;
        public static final int default_ringtone=0x7f0b002b;
        public static final int dont_allow=0x7f0b002c;
        public static final int dropbox=0x7f0b002d;
        public static final int email_addr=0x7f0b002e;
        public static final int error=0x7f0b002f;
        public static final int experimental=0x7f0b0030;
        public static final int file_location=0x7f0b0031;
        public static final int file_size=0x7f0b0032;
        public static final int freeversion=0x7f0b0033;
        public static final int fullSize=0x7f0b0034;
        public static final int ga_trackingId=0x7f0b0035;
        public static final int hello_world=0x7f0b0036;
        public static final int install=0x7f0b0037;
        public static final int lite_rec_time=0x7f0b0038;
        public static final int loading=0x7f0b0039;
        public static final int market_image=0x7f0b003a;
        public static final int market_link_free=0x7f0b003b;
        public static final int market_link_paid=0x7f0b003c;
        public static final int no=0x7f0b003d;
        public static final int no_active_sc_account=0x7f0b003e;
        public static final int notification=0x7f0b003f;
        public static final int number_of_chanels=0x7f0b0040;
        public static final int operation_canceled=0x7f0b0041;
        public static final int paidversion=0x7f0b0042;
        public static final int recdir=0x7f0b0043;
        public static final int record_length=0x7f0b0044;
        public static final int ringtone=0x7f0b0045;
        public static final int save=0x7f0b0046;
        public static final int sc_app_not_found=0x7f0b0047;
        public static final int sc_app_not_found_message=0x7f0b0048;
        public static final int settings_auto=0x7f0b0049;
        public static final int settings_memory_external=0x7f0b004a;
        public static final int settings_memory_internal=0x7f0b004b;
        public static final int settings_memory_spinner=0x7f0b004c;
        public static final int share=0x7f0b004d;
        public static final int soundcloud=0x7f0b004e;
        public static final int title=0x7f0b004f;
        public static final int ui_dontshow=0x7f0b0050;
        public static final int ui_helprate=0x7f0b0051;
        public static final int ui_helprate1=0x7f0b0052;
        public static final int ui_helprate2=0x7f0b0053;
        public static final int ui_later=0x7f0b0054;
        public static final int uit_blog=0x7f0b0055;
        public static final int uit_check_space=0x7f0b0056;
        public static final int uit_comp_quality=0x7f0b0057;
        public static final int uit_compress=0x7f0b0058;
        public static final int uit_compress_later=0x7f0b0059;
        public static final int uit_compress_mp3=0x7f0b005a;
        public static final int uit_compressing=0x7f0b005b;
        public static final int uit_compressing_notif=0x7f0b005c;
        public static final int uit_contact=0x7f0b005d;
        public static final int uit_delete=0x7f0b005e;
        public static final int uit_download_freemp3_app=0x7f0b005f;
        public static final int uit_dropdown_compressed=0x7f0b0060;
        public static final int uit_dropdown_uncompressed=0x7f0b0061;
        public static final int uit_edit=0x7f0b0062;
        public static final int uit_edit_title=0x7f0b0063;
        public static final int uit_enter_title=0x7f0b0064;
        public static final int uit_format=0x7f0b0065;
        public static final int uit_help=0x7f0b0066;
        public static final int uit_info=0x7f0b0067;
        public static final int uit_mono=0x7f0b0068;
        public static final int uit_no=0x7f0b0069;
        public static final int uit_notif_complete=0x7f0b006a;
        public static final int uit_ok=0x7f0b006b;
        public static final int uit_play=0x7f0b006c;
        public static final int uit_playing=0x7f0b006d;
        public static final int uit_plus60_message=0x7f0b006e;
        public static final int uit_rate=0x7f0b006f;
        public static final int uit_rec_quality=0x7f0b0070;
        public static final int uit_recording=0x7f0b0071;
        public static final int uit_recording_long=0x7f0b0072;
        public static final int uit_recording_ready=0x7f0b0073;
        public static final int uit_recording_ready_long=0x7f0b0074;
        public static final int uit_sample_rate_err=0x7f0b0075;
        public static final int uit_save=0x7f0b0076;
        public static final int uit_see_full=0x7f0b0077;
        public static final int uit_sell_pitch1=0x7f0b0078;
        public static final int uit_sell_pitch2=0x7f0b0079;
        public static final int uit_sell_pitch_menu=0x7f0b007a;
        public static final int uit_send=0x7f0b007b;
        public static final int uit_settings=0x7f0b007c;
        public static final int uit_space_warn_1=0x7f0b007d;
        public static final int uit_space_warn_2=0x7f0b007e;
        public static final int uit_stereo=0x7f0b007f;
        public static final int uit_trans_popup_msg=0x7f0b0080;
        public static final int uit_translate=0x7f0b0081;
        public static final int uit_update_popup_later=0x7f0b0082;
        public static final int uit_update_popup_now=0x7f0b0083;
        public static final int unlock_db=0x7f0b0084;
        public static final int unlock_time=0x7f0b0085;
        public static final int uploading=0x7f0b0086;
        public static final int website=0x7f0b0087;
        public static final int yes=0x7f0b0088;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0000;
        public static final int LightDiaButton=0x7f0c0001;
        public static final int LightDiaTheme=0x7f0c0002;
        public static final int LightTheme=0x7f0c0003;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize love.hifirecorder:adSize}</code></td><td>  Used by AdView int based on AdMob ads. </td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId love.hifirecorder:adUnitId}</code></td><td>  The ad unit ID is a concept specific to AdMob ads. </td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 1;
        /** Attributes that can be used with a MapAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing love.hifirecorder:cameraBearing}</code></td><td>  The bearing for the new camera position. </td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat love.hifirecorder:cameraTargetLat}</code></td><td>  The latitude for the target of the camera. </td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng love.hifirecorder:cameraTargetLng}</code></td><td>  The longitude for the target of the camera. </td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt love.hifirecorder:cameraTilt}</code></td><td>  The angle, in degrees, of the camera from the nadir (directly facing the Earth). </td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom love.hifirecorder:cameraZoom}</code></td><td>  The zoom level for the camera. </td></tr>
           <tr><td><code>{@link #MapAttrs_mapType love.hifirecorder:mapType}</code></td><td>  The type of map tiles which are displayed. </td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass love.hifirecorder:uiCompass}</code></td><td>  Turns on/off compass </td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures love.hifirecorder:uiRotateGestures}</code></td><td>  Turns on/off rotation for 2D mode </td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures love.hifirecorder:uiScrollGestures}</code></td><td>  Turns on/off scrolling </td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures love.hifirecorder:uiTiltGestures}</code></td><td>  Turns on/off tilting for 3D mode </td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls love.hifirecorder:uiZoomControls}</code></td><td>  Turns on/off zoom controls </td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures love.hifirecorder:uiZoomGestures}</code></td><td>  Turns on/off zoom gestures </td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle love.hifirecorder:useViewLifecycle}</code></td><td>  The MapFragment uses MapView.getViewLifecycle() </td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop love.hifirecorder:zOrderOnTop}</code></td><td>  Specified if map is on top of application </td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f
        };
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor love.hifirecorder:backgroundColor}</code></td><td>  Used by AdView color based on AdMob ads. </td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_keywords love.hifirecorder:keywords}</code></td><td>  Used by AdView string based on AdMob ads. </td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor love.hifirecorder:primaryTextColor}</code></td><td>  Used by AdView color based on AdMob ads. </td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval love.hifirecorder:refreshInterval}</code></td><td>  Used by AdView  int based on AdMob ads. </td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor love.hifirecorder:secondaryTextColor}</code></td><td>  Used by AdView color based on AdMob ads. </td></tr>
           </table>
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
        };
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:backgroundColor
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:keywords
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:primaryTextColor
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:refreshInterval
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>
          @attr description
          @attr name love.hifirecorder:secondaryTextColor
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
}
