package jp.co.privivik.busnavi;

public final class R {
    public static final class anim {
        public static int activity_close_enter = 2130771980;

        public static int activity_close_exit = 2130771981;

        public static int activity_open_enter = 2130771982;

        public static int activity_open_exit = 2130771983;

        private anim() {
        }
    }


    public static final class array {
        public static int feedback_order = 2130903040;

        public static int howto_bodies = 2130903041;

        public static int howto_titles = 2130903042;

        private array() {
        }
    }


    public static final class attr {
        public static int unit = 2130969915;

        private attr() {
        }
    }


    public static final class color {
        public static int accentGreen = 2131099673;

        public static int accentOrange = 2131099674;

        public static int accentPurple = 2131099675;

        public static int accentRed = 2131099676;

        public static int accentYellow = 2131099677;

        public static int actionbarTabBgColor = 2131099680;

        public static int actionbarTabTextColor = 2131099681;

        public static int actionbarTitleColor = 2131099682;

        public static int backColor = 2131099685;

        public static int background = 2131099686;

        public static int backgroundBlack = 2131099687;

        public static int backgroundDark = 2131099688;

        public static int backgroundHighlight = 2131099689;

        public static int backgroundWhite = 2131099690;

        public static int backgroundYellow = 2131099691;

        public static int badge_red = 2131099696;

        public static int badge_red_text = 2131099697;

        public static int bgColor = 2131099698;

        public static int bg_announce = 2131099699;

        public static int bg_announce_label = 2131099700;

        public static int bg_blue = 2131099701;

        public static int bg_common_announce = 2131099702;

        public static int bg_common_announce_label = 2131099703;

        public static int bg_critical_announce = 2131099704;

        public static int bg_darkgray = 2131099705;

        public static int bg_delay_result = 2131099706;

        public static int bg_find_result = 2131099707;

        public static int bg_gray = 2131099708;

        public static int bg_header = 2131099709;

        public static int bg_location = 2131099710;

        public static int bg_orange = 2131099711;

        public static int bg_pink = 2131099712;

        public static int bg_red = 2131099713;

        public static int bg_specific_announce_label = 2131099714;

        public static int bg_violet = 2131099715;

        public static int bg_yellow = 2131099716;

        public static int border_blue = 2131099717;

        public static int border_divider = 2131099718;

        public static int border_green = 2131099719;

        public static int border_light_blue = 2131099720;

        public static int border_red = 2131099721;

        public static int bt_blue = 2131099732;

        public static int bt_blue_hl = 2131099733;

        public static int bt_blue_text = 2131099734;

        public static int bt_common_announce_link = 2131099735;

        public static int bt_link_text_color_selector = 2131099736;

        public static int bt_map_ic_outline_clicked = 2131099737;

        public static int bt_orange = 2131099738;

        public static int bt_orange_hl = 2131099739;

        public static int bt_orange_text = 2131099740;

        public static int bt_red = 2131099741;

        public static int bt_red_hl = 2131099742;

        public static int bt_red_text = 2131099743;

        public static int bt_reload_off = 2131099744;

        public static int bt_reload_on = 2131099745;

        public static int bt_result_list_bg_color_selector = 2131099746;

        public static int bt_result_list_query_off = 2131099747;

        public static int bt_result_list_query_on = 2131099748;

        public static int bt_search_cond_1 = 2131099749;

        public static int bt_search_cond_2 = 2131099750;

        public static int bt_search_cond_color_selector = 2131099751;

        public static int bt_search_cond_detail_1 = 2131099752;

        public static int bt_search_cond_detail_2 = 2131099753;

        public static int bt_search_cond_detail_white = 2131099754;

        public static int bt_search_cond_white = 2131099755;

        public static int bt_search_dr_1 = 2131099756;

        public static int bt_search_dr_2 = 2131099757;

        public static int bt_search_text_color_selector = 2131099758;

        public static int busstop_normal_text = 2131099759;

        public static int busstop_riding_text = 2131099760;

        public static int buttonText = 2131099761;

        public static int critical_announce_text = 2131099781;

        public static int critical_announce_underline = 2131099782;

        public static int darkNavy = 2131099783;

        public static int defaultText = 2131099784;

        public static int delay_detail_view = 2131099785;

        public static int des_no = 2131099786;

        public static int descriptionAlertColor = 2131099787;

        public static int descriptionAlertTextColor = 2131099788;

        public static int descriptionColor = 2131099789;

        public static int descriptionEditColor = 2131099790;

        public static int descriptionEditTextColor = 2131099791;

        public static int descriptionTextColor = 2131099792;

        public static int descriptionTextColor2 = 2131099793;

        public static int descriptionUnderColor = 2131099794;

        public static int dialog_text_disable = 2131099833;

        public static int dialog_text_enable = 2131099834;

        public static int divider_common_announce = 2131099839;

        public static int gray_background = 2131099844;

        public static int iosStandardUIColor = 2131099847;

        public static int list_divider = 2131099848;

        public static int notificationIconBackground = 2131100503;

        public static int notification_already_read = 2131100505;

        public static int notification_greater = 2131100506;

        public static int notification_list_top = 2131100508;

        public static int notification_type_important = 2131100509;

        public static int notification_type_other = 2131100510;

        public static int notification_un_read = 2131100511;

        public static int operate_name = 2131100512;

        public static int primary = 2131100514;

        public static int qrcode_backscreen = 2131100523;

        public static int qrcode_extlink = 2131100524;

        public static int qrcode_targetframe = 2131100525;

        public static int queryConditionColor = 2131100526;

        public static int redButton = 2131100527;

        public static int redButton2 = 2131100528;

        public static int redButton2Focus = 2131100529;

        public static int redButton2Press = 2131100530;

        public static int search_cond_modal_overlay = 2131100533;

        public static int secondary = 2131100534;

        public static int snackbar_background = 2131100539;

        public static int switchNotSelectColor = 2131100540;

        public static int switchNotSelectTextColor = 2131100541;

        public static int switchNotSelectTextColorDisabled = 2131100542;

        public static int switchSelectColor = 2131100543;

        public static int switchSelectColorDisabled = 2131100544;

        public static int switchSelectTextColor = 2131100545;

        public static int switchStrokeColor = 2131100546;

        public static int switchStrokeColorDisabled = 2131100547;

        public static int tab_main_underline = 2131100554;

        public static int textBlack = 2131100555;

        public static int textDarkNavy = 2131100556;

        public static int textGray1 = 2131100557;

        public static int textGray2 = 2131100558;

        public static int textGray3 = 2131100559;

        public static int textLightNavy = 2131100560;

        public static int textWhite = 2131100561;

        public static int text_black = 2131100562;

        public static int text_blue = 2131100563;

        public static int text_dark_gray = 2131100564;

        public static int text_disable = 2131100565;

        public static int text_error_findresult = 2131100566;

        public static int text_gray = 2131100567;

        public static int text_light_blue = 2131100568;

        public static int text_no_data = 2131100569;

        public static int text_orange = 2131100570;

        public static int text_red = 2131100571;

        public static int text_search = 2131100572;

        public static int text_search_cond = 2131100573;

        public static int text_search_done = 2131100574;

        public static int text_updated_date = 2131100575;

        public static int themeColor = 2131100576;

        public static int themeColor_hl = 2131100577;

        public static int thick_separator = 2131100578;

        public static int thin_separator = 2131100579;

        public static int transfer_text = 2131100582;

        public static int usual_alarm_item_row = 2131100583;

        public static int warningText = 2131100584;

        private color() {
        }
    }


    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;

        public static int activity_vertical_margin = 2131165266;

        public static int announce_margin = 2131165267;

        public static int announce_padding_height = 2131165268;

        public static int announce_padding_icon = 2131165269;

        public static int announce_padding_width = 2131165270;

        public static int button_margin = 2131165274;

        public static int common_announce_margin = 2131165279;

        public static int detail_map_height = 2131165336;

        public static int filter_popup_width = 2131165342;

        public static int half_margin = 2131165343;

        public static int halfwide_margin = 2131165344;

        public static int icon_width = 2131165352;

        public static int item_margin = 2131165353;

        public static int item_spacer_margin = 2131165354;

        public static int large_button_height = 2131165358;

        public static int notification_dropshadow = 2131165986;

        public static int result_detail_margin = 2131166005;

        public static int route_name_view_padding = 2131166006;

        public static int thick_separator = 2131166007;

        public static int thick_separator_offset = 2131166008;

        public static int thick_separator_padding = 2131166009;

        public static int thick_separator_padding_bottom = 2131166010;

        public static int thin_separator = 2131166011;

        public static int thin_separator_offset = 2131166012;

        public static int wide_margin = 2131166021;

        private dimen() {
        }
    }


    public static final class drawable {
        public static int alarm_minute_button_icon = 2131230841;

        public static int arrow = 2131230842;

        public static int arrow_double = 2131230843;

        public static int background_holo_light = 2131230846;

        public static int background_item_list_busstop = 2131230847;

        public static int background_popup = 2131230848;

        public static int background_search_box = 2131230849;

        public static int background_white_button = 2131230850;

        public static int blue_button = 2131230851;

        public static int border_green = 2131230852;

        public static int border_imageview = 2131230853;

        public static int border_light_blue = 2131230854;

        public static int border_red = 2131230855;

        public static int bt_alarm_busstop_dr = 2131230856;

        public static int bt_attention_bg_color_selector = 2131230857;

        public static int bt_blue_button_dr = 2131230858;

        public static int bt_bus_privacy = 2131230859;

        public static int bt_bus_privacy_dr = 2131230860;

        public static int bt_bus_privacy_hl = 2131230861;

        public static int bt_change_dr = 2131230862;

        public static int bt_checkbox_button_dr = 2131230863;

        public static int bt_checkbox_textcolor = 2131230864;

        public static int bt_map_ic_outline = 2131230865;

        public static int bt_notification_bg_color_selector = 2131230866;

        public static int bt_notification_bg_color_selector_unread = 2131230867;

        public static int bt_notification_linearlayout_dr = 2131230868;

        public static int bt_orange_button_dr = 2131230869;

        public static int bt_question = 2131230870;

        public static int bt_red_button_dr = 2131230871;

        public static int bt_reload = 2131230872;

        public static int bt_reload_dr = 2131230873;

        public static int bt_reload_dr_left = 2131230874;

        public static int bt_reload_hl = 2131230875;

        public static int bt_reload_left = 2131230876;

        public static int bt_reload_left_hl = 2131230877;

        public static int bt_result_list_query = 2131230878;

        public static int bt_review_human = 2131230879;

        public static int bt_review_human_dr = 2131230880;

        public static int bt_review_human_hl = 2131230881;

        public static int bt_search_cond_background_selector = 2131230882;

        public static int bt_search_cond_detail_dr_off = 2131230883;

        public static int bt_search_cond_detail_dr_on = 2131230884;

        public static int bt_search_cond_dr = 2131230885;

        public static int bt_search_cond_icon_change_selector = 2131230886;

        public static int bt_search_cond_icon_rapid_selector = 2131230887;

        public static int bt_search_cond_icon_slope_selector = 2131230888;

        public static int bt_search_dr = 2131230889;

        public static int bt_theme_color_button_dr = 2131230890;

        public static int bt_view_details = 2131230891;

        public static int checkmark = 2131230900;

        public static int close_infobar = 2131230901;

        public static int collections_view_as_list = 2131230902;

        public static int custom_togglebutton = 2131230922;

        public static int default_button = 2131230923;

        public static int description_header = 2131230924;

        public static int dialog_bg = 2131230930;

        public static int divider_item = 2131230931;

        public static int error = 2131230932;

        public static int error_notfound = 2131230933;

        public static int error_other = 2131230934;

        public static int error_question = 2131230935;

        public static int exchange_button = 2131230936;

        public static int fav = 2131230937;

        public static int favorite_usage_image_1 = 2131230938;

        public static int find = 2131230939;

        public static int focus = 2131230940;

        public static int ic_action_edit = 2131230943;

        public static int ic_action_mail = 2131230944;

        public static int ic_add_fav = 2131230945;

        public static int ic_appname_32px = 2131230946;

        public static int ic_baseline_location_on_24 = 2131230949;

        public static int ic_bus = 2131230950;

        public static int ic_bus_bar = 2131230951;

        public static int ic_bus_bus = 2131230952;

        public static int ic_bus_bus_s = 2131230953;

        public static int ic_bus_bus_white = 2131230954;

        public static int ic_bus_slope = 2131230955;

        public static int ic_bus_train = 2131230956;

        public static int ic_bus_train_s = 2131230957;

        public static int ic_bus_train_white = 2131230958;

        public static int ic_bus_white = 2131230959;

        public static int ic_busstop = 2131230960;

        public static int ic_busstop_gray2 = 2131230961;

        public static int ic_busstop_primary = 2131230962;

        public static int ic_busstop_secondary = 2131230963;

        public static int ic_busstopinfo_32dp = 2131230964;

        public static int ic_caution = 2131230971;

        public static int ic_change = 2131230972;

        public static int ic_clear = 2131230973;

        public static int ic_contact_32dp = 2131230976;

        public static int ic_content_copy = 2131230977;

        public static int ic_delete_24dp = 2131230978;

        public static int ic_edit_24dp = 2131230979;

        public static int ic_exclamation_32dp = 2131230980;

        public static int ic_fav = 2131230981;

        public static int ic_info = 2131230982;

        public static int ic_list_24dp = 2131230984;

        public static int ic_location = 2131230985;

        public static int ic_minute = 2131230989;

        public static int ic_normal = 2131230994;

        public static int ic_notification_24dp = 2131230995;

        public static int ic_outline_layers_24 = 2131230996;

        public static int ic_outline_my_location_24 = 2131230997;

        public static int ic_pindrop = 2131230998;

        public static int ic_pindrop_edited = 2131230999;

        public static int ic_question = 2131231000;

        public static int ic_question_32dp = 2131231001;

        public static int ic_result_notification = 2131231002;

        public static int ic_result_yen = 2131231003;

        public static int ic_review = 2131231004;

        public static int ic_search_24dp = 2131231005;

        public static int ic_share_24dp = 2131231007;

        public static int ic_sort = 2131231008;

        public static int ic_star_24dp = 2131231009;

        public static int ic_star_border_24dp = 2131231010;

        public static int ic_status_notification = 2131231011;

        public static int ic_through = 2131231012;

        public static int ic_train = 2131231013;

        public static int ic_train_s = 2131231014;

        public static int ic_train_train = 2131231015;

        public static int ic_train_train_s = 2131231016;

        public static int ico_alarm_blue_l = 2131231017;

        public static int ico_alarm_blue_m = 2131231018;

        public static int ico_alarm_blue_s = 2131231019;

        public static int ico_alarm_gray_l = 2131231020;

        public static int ico_alarm_gray_m = 2131231021;

        public static int ico_alarm_white_m = 2131231022;

        public static int ico_alert = 2131231023;

        public static int ico_ararm_blue_m = 2131231024;

        public static int ico_ararm_gray_m = 2131231025;

        public static int ico_arrow = 2131231026;

        public static int ico_arrow_transfer = 2131231027;

        public static int ico_bell_blue_s = 2131231028;

        public static int ico_bell_dark_s = 2131231029;

        public static int ico_bell_red_s = 2131231030;

        public static int ico_bus_24px = 2131231031;

        public static int ico_bus_s = 2131231032;

        public static int ico_busnavi = 2131231033;

        public static int ico_busstop = 2131231034;

        public static int ico_busstop_fav = 2131231035;

        public static int ico_busstop_l = 2131231036;

        public static int ico_busstop_l_fav = 2131231037;

        public static int ico_change = 2131231038;

        public static int ico_change_white = 2131231039;

        public static int ico_close_black = 2131231040;

        public static int ico_close_halfmodal = 2131231041;

        public static int ico_combusstop = 2131231042;

        public static int ico_combusstop_fav = 2131231043;

        public static int ico_combusstop_l = 2131231044;

        public static int ico_combusstop_l_fav = 2131231045;

        public static int ico_delete = 2131231046;

        public static int ico_dropdown = 2131231047;

        public static int ico_fromto = 2131231048;

        public static int ico_info = 2131231049;

        public static int ico_info_right__black_16px = 2131231050;

        public static int ico_info_right__black_24px = 2131231051;

        public static int ico_info_right__blue_16px = 2131231052;

        public static int ico_info_right__blue_24px = 2131231053;

        public static int ico_landmark = 2131231054;

        public static int ico_landmark_fav = 2131231055;

        public static int ico_landmark_l = 2131231056;

        public static int ico_landmark_l_fav = 2131231057;

        public static int ico_landmark_s_grey = 2131231058;

        public static int ico_landmark_s_red = 2131231059;

        public static int ico_list = 2131231060;

        public static int ico_list_24px = 2131231061;

        public static int ico_new = 2131231062;

        public static int ico_note = 2131231063;

        public static int ico_note_s = 2131231064;

        public static int ico_qr = 2131231065;

        public static int ico_rapid = 2131231066;

        public static int ico_rapid_s = 2131231067;

        public static int ico_rapid_white = 2131231068;

        public static int ico_refresh = 2131231069;

        public static int ico_slope = 2131231070;

        public static int ico_slope_s = 2131231071;

        public static int ico_slope_white = 2131231072;

        public static int ico_station = 2131231073;

        public static int ico_station_fav = 2131231074;

        public static int ico_station_l = 2131231075;

        public static int ico_station_l_fav = 2131231076;

        public static int ico_target = 2131231077;

        public static int info_busstop_blue = 2131231079;

        public static int info_busstop_gray = 2131231080;

        public static int info_busstop_red = 2131231081;

        public static int list_divider = 2131231082;

        public static int location_map = 2131231083;

        public static int logo_n_32dp = 2131231084;

        public static int logo_nishitetsu = 2131231085;

        public static int navigation_cancel = 2131231144;

        public static int notification_detail_rectangle = 2131231153;

        public static int notification_rectangle = 2131231156;

        public static int opr_image1 = 2131231161;

        public static int outline_flash_off_black = 2131231162;

        public static int outline_flash_off_white = 2131231163;

        public static int outline_flash_on_black = 2131231164;

        public static int outline_flash_on_white = 2131231165;

        public static int pin_busstop_shadow = 2131231166;

        public static int pin_busstop_shadow_gray = 2131231167;

        public static int pin_busstop_shadow_red = 2131231168;

        public static int rating_app_bottom = 2131231170;

        public static int red_button = 2131231171;

        public static int red_button_2 = 2131231172;

        public static int reload_balloon = 2131231173;

        public static int route_item_rectangle_bottom = 2131231174;

        public static int route_item_rectangle_top = 2131231175;

        public static int screen_background_selector_light = 2131231176;

        public static int shape_rounded_corners_10dp = 2131231177;

        public static int splash = 2131231178;

        public static int switch_center_button = 2131231179;

        public static int switch_center_button_off = 2131231180;

        public static int switch_center_button_off_disabled = 2131231181;

        public static int switch_center_button_on = 2131231182;

        public static int switch_center_button_on_disabled = 2131231183;

        public static int switch_left_button = 2131231184;

        public static int switch_left_button_off = 2131231185;

        public static int switch_left_button_off_disabled = 2131231186;

        public static int switch_left_button_on = 2131231187;

        public static int switch_left_button_on_disabled = 2131231188;

        public static int switch_right_button = 2131231189;

        public static int switch_right_button_off = 2131231190;

        public static int switch_right_button_off_disabled = 2131231191;

        public static int switch_right_button_on = 2131231192;

        public static int switch_right_button_on_disabled = 2131231193;

        public static int switch_text_color = 2131231194;

        public static int tab_badge = 2131231195;

        public static int tab_fav = 2131231196;

        public static int tab_info = 2131231197;

        public static int tab_qrcode = 2131231198;

        public static int tab_search = 2131231199;

        public static int tabbar_tracking = 2131231200;

        public static int target = 2131231201;

        public static int top_busstop_rideoff = 2131231205;

        public static int top_busstop_rideon = 2131231206;

        public static int top_clock = 2131231207;

        public static int top_search = 2131231208;

        public static int top_switch = 2131231209;

        public static int tracking = 2131231210;

        public static int usual_alarm_buttons = 2131231211;

        public static int usual_alarm_confirm_busstops = 2131231212;

        public static int usual_alarm_item_row = 2131231213;

        private drawable() {
        }
    }


    public static final class id {
        public static int aboutApp = 2131296270;

        public static int aboutQrCode = 2131296271;

        public static int actionDebugMenu = 2131296306;

        public static int actionNotificationSettings = 2131296309;

        public static int action_edit = 2131296321;

        public static int action_favorite = 2131296322;

        public static int action_find_with_car_number = 2131296323;

        public static int action_mail = 2131296325;

        public static int action_remove = 2131296331;

        public static int action_share = 2131296332;

        public static int adLayout = 2131296336;

        public static int adViewContainer = 2131296337;

        public static int addFavoriteButton = 2131296339;

        public static int addressSearchList = 2131296340;

        public static int addressView = 2131296341;

        public static int alarmHandle = 2131296344;

        public static int alarmIcon = 2131296345;

        public static int alarmImageView = 2131296346;

        public static int alarmLayout = 2131296347;

        public static int alarmListHeader = 2131296348;

        public static int alarmView = 2131296349;

        public static int allowNotification = 2131296354;

        public static int announceLayout = 2131296359;

        public static int announce_link = 2131296360;

        public static int announce_text = 2131296361;

        public static int appbar = 2131296364;

        public static int arrivalLabel = 2131296366;

        public static int arrivalTime = 2131296367;

        public static int arrivalTimeBlank = 2131296368;

        public static int arrow = 2131296369;

        public static int arrowImageView = 2131296370;

        public static int backButton = 2131296377;

        public static int background = 2131296378;

        public static int badge = 2131296379;

        public static int before10min = 2131296382;

        public static int before15min = 2131296383;

        public static int before20min = 2131296384;

        public static int before25min = 2131296385;

        public static int before30min = 2131296386;

        public static int before5min = 2131296387;

        public static int bodyMessageView = 2131296392;

        public static int bottomControl = 2131296394;

        public static int bottomSheet = 2131296395;

        public static int bottomSheetOverlay = 2131296396;

        public static int busIcon = 2131296406;

        public static int busImageView = 2131296407;

        public static int busNoView = 2131296408;

        public static int busPrivacy = 2131296409;

        public static int busSlopeImageView = 2131296410;

        public static int busstopNames = 2131296411;

        public static int busstopTypeColorView = 2131296412;

        public static int busstopTypeImage = 2131296413;

        public static int busstopsHolder = 2131296414;

        public static int calendar_day0 = 2131296417;

        public static int calendar_day1 = 2131296418;

        public static int calendar_day10 = 2131296419;

        public static int calendar_day11 = 2131296420;

        public static int calendar_day12 = 2131296421;

        public static int calendar_day13 = 2131296422;

        public static int calendar_day14 = 2131296423;

        public static int calendar_day15 = 2131296424;

        public static int calendar_day16 = 2131296425;

        public static int calendar_day17 = 2131296426;

        public static int calendar_day18 = 2131296427;

        public static int calendar_day19 = 2131296428;

        public static int calendar_day2 = 2131296429;

        public static int calendar_day20 = 2131296430;

        public static int calendar_day3 = 2131296431;

        public static int calendar_day4 = 2131296432;

        public static int calendar_day5 = 2131296433;

        public static int calendar_day6 = 2131296434;

        public static int calendar_day7 = 2131296435;

        public static int calendar_day8 = 2131296436;

        public static int calendar_day9 = 2131296437;

        public static int cameraDeniedLabel = 2131296439;

        public static int cameraUnavailableLabel = 2131296440;

        public static int cancelButton = 2131296441;

        public static int carNumber = 2131296443;

        public static int changeStartEnd = 2131296453;

        public static int choiceTimeButton = 2131296456;

        public static int close = 2131296463;

        public static int closeFavoriteUsage = 2131296464;

        public static int commonAnnounceLayout = 2131296469;

        public static int commonAnnounceTitle = 2131296470;

        public static int commonAnnounces = 2131296471;

        public static int conditionDate = 2131296473;

        public static int conditionDateTimeLayout = 2131296474;

        public static int conditionFrom = 2131296475;

        public static int conditionFromToLayout = 2131296476;

        public static int conditionHolder = 2131296477;

        public static int conditionLabel = 2131296478;

        public static int conditionNow = 2131296479;

        public static int conditionRow = 2131296480;

        public static int conditionTime = 2131296481;

        public static int conditionTo = 2131296482;

        public static int confirm = 2131296483;

        public static int criticalAnnounceLayout = 2131296495;

        public static int criticalAnnounceLink = 2131296496;

        public static int criticalAnnounceText = 2131296497;

        public static int current = 2131296498;

        public static int dataView = 2131296504;

        public static int date = 2131296505;

        public static int day = 2131296507;

        public static int day1 = 2131296508;

        public static int delay = 2131296513;

        public static int delayDetailView = 2131296514;

        public static int delayLabel = 2131296515;

        public static int delayView = 2131296516;

        public static int desNoView = 2131296519;

        public static int descriptionTextView = 2131296520;

        public static int detailLayout = 2131296526;

        public static int distinationFromHereView = 2131296535;

        public static int doneSelectCondition = 2131296536;

        public static int edit = 2131296551;

        public static int editName = 2131296552;

        public static int editTextView = 2131296553;

        public static int endBusstopNameView = 2131296559;

        public static int endDate = 2131296560;

        public static int endGroup = 2131296561;

        public static int endTimeView = 2131296562;

        public static int errorImageView = 2131296566;

        public static int errorMssageView = 2131296567;

        public static int errorTitleView = 2131296568;

        public static int examineRootLayout = 2131296570;

        public static int examineRootView = 2131296571;

        public static int explanLayout = 2131296575;

        public static int fareImageView = 2131296577;

        public static int fareView = 2131296578;

        public static int favoriteButton = 2131296579;

        public static int favoriteListView = 2131296580;

        public static int favoriteListViewArea = 2131296581;

        public static int favoriteListViewSwitcher = 2131296582;

        public static int favoriteUsageButton = 2131296583;

        public static int filterConditionLayout = 2131296588;

        public static int filterConditionText = 2131296589;

        public static int filterMenuList = 2131296590;

        public static int filterOperateTypeList = 2131296591;

        public static int flashSwitch = 2131296598;

        public static int frameLayout1 = 2131296606;

        public static int friCheck = 2131296607;

        public static int friRow = 2131296608;

        public static int fromButton = 2131296609;

        public static int fromTo = 2131296610;

        public static int fromToRow = 2131296611;

        public static int funTimeImageView = 2131296614;

        public static int funTimeView = 2131296615;

        public static int furiganaView = 2131296616;

        public static int goToWebSiteButton = 2131296619;

        public static int headerLayout = 2131296626;

        public static int hideLegend = 2131296628;

        public static int hint = 2131296631;

        public static int historyButton = 2131296632;

        public static int historyListView = 2131296633;

        public static int iconView = 2131296640;

        public static int image = 2131296647;

        public static int imageView = 2131296648;

        public static int imageView2 = 2131296649;

        public static int includesTransferButton = 2131296652;

        public static int includesTransferSwitch = 2131296653;

        public static int infoButton = 2131296656;

        public static int infoContainer = 2131296657;

        public static int infoLabels = 2131296658;

        public static int infoLayout = 2131296659;

        public static int informationViewSwitcher = 2131296660;

        public static int itemBusstop = 2131296664;

        public static int itemHolder = 2131296665;

        public static int itemListResultBottom = 2131296666;

        public static int itemListResultTop = 2131296667;

        public static int jigyoshaCdLandmark = 2131296669;

        public static int jigyoshaCdLandmarkImage = 2131296670;

        public static int jigyoshaCdLandmarkText = 2131296671;

        public static int layer = 2131296676;

        public static int listDisplay = 2131296685;

        public static int listView = 2131296687;

        public static int location = 2131296690;

        public static int location_buttons = 2131296691;

        public static int lowerLine = 2131296692;

        public static int mapButton = 2131296695;

        public static int mapDisplay = 2131296696;

        public static int mapLayout = 2131296697;

        public static int mapView = 2131296698;

        public static int monCheck = 2131296727;

        public static int monRow = 2131296728;

        public static int month = 2131296729;

        public static int month_slash = 2131296735;

        public static int moreView = 2131296737;

        public static int moreViewBorder = 2131296738;

        public static int moreViewText = 2131296739;

        public static int myLocation = 2131296765;

        public static int nameView = 2131296766;

        public static int next_week = 2131296777;

        public static int next_week2 = 2131296778;

        public static int notFoundView = 2131296784;

        public static int notificationArea = 2131296785;

        public static int notificationAreaCheckbox = 2131296786;

        public static int notificationAreaIcon = 2131296787;

        public static int notificationAreaName = 2131296788;

        public static int notificationBody = 2131296789;

        public static int notificationGreater = 2131296790;

        public static int notificationList = 2131296791;

        public static int notificationPushType = 2131296792;

        public static int notificationSentAt = 2131296793;

        public static int notificationTitle = 2131296794;

        public static int notificationType = 2131296795;

        public static int notificationTypeAndArea = 2131296796;

        public static int notificationTypeCheckbox = 2131296797;

        public static int notificationTypeDesc = 2131296798;

        public static int notificationTypeIcon = 2131296799;

        public static int notificationTypeName = 2131296800;

        public static int notificationTypeRequire = 2131296801;

        public static int notificationUrl = 2131296802;

        public static int numpicker_hours = 2131296807;

        public static int numpicker_minutes = 2131296808;

        public static int officialLinks = 2131296810;

        public static int onMyLocation = 2131296813;

        public static int once = 2131296814;

        public static int operateNameView = 2131296829;

        public static int opinionsApplication = 2131296830;

        public static int opinionsService = 2131296831;

        public static int otherNormalButton = 2131296832;

        public static int otherNormalSwitch = 2131296833;

        public static int otherNormalText = 2131296834;

        public static int pager = 2131296839;

        public static int pinLayout = 2131296851;

        public static int progressBar = 2131296858;

        public static int progressMessage = 2131296859;

        public static int qrButton = 2131296862;

        public static int qrCodeTitle = 2131296863;

        public static int radioIcon = 2131296865;

        public static int reloadButton = 2131296869;

        public static int reloadTimeView = 2131296870;

        public static int remove = 2131296871;

        public static int removeButton = 2131296872;

        public static int removeFilterConditionButton = 2131296873;

        public static int removeHandle = 2131296874;

        public static int repeat = 2131296875;

        public static int researchButton = 2131296877;

        public static int reserve = 2131296878;

        public static int resultLayout = 2131296879;

        public static int retryButton = 2131296880;

        public static int rosenstepAlarm = 2131296886;

        public static int rosenstepIcon = 2131296887;

        public static int rosenstepKana = 2131296888;

        public static int rosenstepName = 2131296889;

        public static int rosenstepTime = 2131296890;

        public static int routeInfoLayout = 2131296892;

        public static int routeNameView = 2131296893;

        public static int satCheck = 2131296898;

        public static int satRow = 2131296899;

        public static int scanWindow = 2131296905;

        public static int scanWindowHolder = 2131296906;

        public static int searchBusStop = 2131296913;

        public static int searchConditionLayout = 2131296914;

        public static int searchConditionText = 2131296915;

        public static int searchedTimeLabel = 2131296926;

        public static int settingsList = 2131296932;

        public static int settingsListContainer = 2131296933;

        public static int showLegend = 2131296939;

        public static int showMap = 2131296940;

        public static int slopeButton = 2131296946;

        public static int slopeSwitch = 2131296947;

        public static int spinnerView = 2131296960;

        public static int startBusstopNameView = 2131296972;

        public static int startChaseButton = 2131296973;

        public static int startGroup = 2131296974;

        public static int startTimeHolder = 2131296976;

        public static int startTimeRow = 2131296977;

        public static int startTimeView = 2131296978;

        public static int startToEndLabel = 2131296980;

        public static int stepButton = 2131296984;

        public static int stepContainer = 2131296985;

        public static int stepLayout = 2131296986;

        public static int stepScroll = 2131296987;

        public static int stimeFlgArrival = 2131296988;

        public static int stimeFlgDeparture = 2131296989;

        public static int stopBefore = 2131296991;

        public static int stopTimeHolder = 2131296992;

        public static int stopTimeRow = 2131296993;

        public static int submit = 2131296996;

        public static int sunCheck = 2131296998;

        public static int sunRow = 2131296999;

        public static int surfaceView = 2131297001;

        public static int swipeRefresh = 2131297002;

        public static int tabs = 2131297005;

        public static int tabsDisable = 2131297006;

        public static int text = 2131297021;

        public static int textFind = 2131297024;

        public static int textName = 2131297025;

        public static int textShubetsu = 2131297026;

        public static int textView = 2131297031;

        public static int textViewCondition = 2131297032;

        public static int textViewUnnamed = 2131297033;

        public static int thuCheck = 2131297043;

        public static int thuRow = 2131297044;

        public static int timeHolder = 2131297046;

        public static int timeModeFirst = 2131297047;

        public static int timeModeLast = 2131297048;

        public static int timeRow = 2131297049;

        public static int timepicker = 2131297050;

        public static int title = 2131297051;

        public static int titleMessageView = 2131297053;

        public static int titleView = 2131297054;

        public static int toButton = 2131297056;

        public static int toolbar = 2131297058;

        public static int topBar = 2131297060;

        public static int topText = 2131297062;

        public static int transfer = 2131297064;

        public static int transferCountLayout = 2131297065;

        public static int transferCountView = 2131297066;

        public static int transferMap = 2131297067;

        public static int tueCheck = 2131297079;

        public static int tueRow = 2131297080;

        public static int uiView = 2131297081;

        public static int updateButton = 2131297086;

        public static int upperLine = 2131297087;

        public static int usualAlarmSettingButtons = 2131297089;

        public static int usualAlarmSettingScroll = 2131297090;

        public static int versionView = 2131297091;

        public static int viaBusNoContainer = 2131297093;

        public static int viaView = 2131297094;

        public static int view = 2131297095;

        public static int viewCondition = 2131297096;

        public static int viewPager = 2131297097;

        public static int view_choose_busstop_header = 2131297098;

        public static int view_choose_busstop_list = 2131297099;

        public static int view_choose_item_cancel = 2131297100;

        public static int view_choose_item_header = 2131297101;

        public static int view_choose_item_header_furigana = 2131297102;

        public static int view_choose_item_list = 2131297103;

        public static int view_choose_item_ok = 2131297104;

        public static int webView = 2131297113;

        public static int wedCheck = 2131297114;

        public static int wedRow = 2131297115;

        public static int weekRow = 2131297116;

        private id() {
        }
    }


    public static final class layout {
        public static int activity_about_app = 2131492892;

        public static int activity_chase_with_car_mumber = 2131492893;

        public static int activity_debug_menu = 2131492894;

        public static int activity_exemption = 2131492895;

        public static int activity_favorite_edit = 2131492896;

        public static int activity_feedback = 2131492897;

        public static int activity_findresult = 2131492898;

        public static int activity_findresult_detail = 2131492899;

        public static int activity_findresult_transfer = 2131492900;

        public static int activity_howto = 2131492901;

        public static int activity_information = 2131492902;

        public static int activity_main = 2131492903;

        public static int activity_notification_detail = 2131492904;

        public static int activity_notification_settings = 2131492905;

        public static int activity_official_links = 2131492906;

        public static int activity_question = 2131492907;

        public static int activity_select_busstop = 2131492908;

        public static int activity_usual_alarm_confirm = 2131492909;

        public static int activity_usual_alarm_edit = 2131492910;

        public static int divider = 2131492930;

        public static int fragment_attention = 2131492932;

        public static int fragment_date_picker = 2131492933;

        public static int fragment_empty_chase = 2131492934;

        public static int fragment_examine = 2131492935;

        public static int fragment_findresult_detail = 2131492936;

        public static int fragment_list_findresult = 2131492937;

        public static int fragment_list_transfer_findresult = 2131492938;

        public static int fragment_notification = 2131492939;

        public static int fragment_notification_detail = 2131492940;

        public static int fragment_notification_settings = 2131492941;

        public static int fragment_select_busstop_list = 2131492942;

        public static int fragment_select_busstop_map = 2131492943;

        public static int fragment_select_busstop_qrcode = 2131492944;

        public static int fragment_usual = 2131492945;

        public static int header_common_announce_findresult = 2131492946;

        public static int header_critial_announce = 2131492947;

        public static int header_list_history = 2131492948;

        public static int item_common_announce_content = 2131492952;

        public static int item_fragment_findresult = 2131492953;

        public static int item_header_description = 2131492954;

        public static int item_history_list = 2131492955;

        public static int item_list_address_search_header = 2131492956;

        public static int item_list_address_search_item = 2131492957;

        public static int item_list_announce_text = 2131492958;

        public static int item_list_attention_header = 2131492959;

        public static int item_list_attention_item = 2131492960;

        public static int item_list_attention_item_display = 2131492961;

        public static int item_list_attention_link = 2131492962;

        public static int item_list_busstop_header = 2131492963;

        public static int item_list_busstop_item = 2131492964;

        public static int item_list_feedback_dialog = 2131492965;

        public static int item_list_feedback_edittext_display = 2131492966;

        public static int item_list_feedback_item_display = 2131492967;

        public static int item_list_feedback_photo_attached = 2131492968;

        public static int item_list_feedback_spinner_display = 2131492969;

        public static int item_list_findresult = 2131492970;

        public static int item_list_findresult_rosenstep = 2131492971;

        public static int item_list_findresult_rosenstep_error = 2131492972;

        public static int item_list_findresult_rosenstep_error2 = 2131492973;

        public static int item_list_notification = 2131492974;

        public static int item_list_notification_settings_area = 2131492975;

        public static int item_list_notification_settings_area_header = 2131492976;

        public static int item_list_notification_settings_type = 2131492977;

        public static int item_list_notification_settings_type_header = 2131492978;

        public static int item_list_usual = 2131492979;

        public static int item_list_usual_alarm = 2131492980;

        public static int item_list_usual_alarm_confirm_busstop = 2131492981;

        public static int item_list_usual_alarm_confirm_busstop_description = 2131492982;

        public static int item_list_usual_alarm_confirm_busstop_header = 2131492983;

        public static int item_list_usual_alarm_confirm_busstop_repeat_description = 2131492984;

        public static int item_list_usual_alarm_empty = 2131492985;

        public static int item_list_usual_alarm_header = 2131492986;

        public static int item_pager_howto = 2131492987;

        public static int popup_filter = 2131493045;

        public static int spinner_dropdown_item = 2131493065;

        public static int spinner_dropdown_item_white = 2131493066;

        public static int tab_main = 2131493068;

        public static int tab_select_busstop = 2131493069;

        public static int view_alarm_time_picker = 2131493070;

        public static int view_bus_timepicker = 2131493071;

        public static int view_calendar_date = 2131493072;

        public static int view_choose_busstop = 2131493073;

        public static int view_choose_busstop_item = 2131493074;

        public static int view_choose_item = 2131493075;

        public static int view_datetime_picker = 2131493076;

        public static int view_favorite_usage = 2131493077;

        public static int view_progress_dialog = 2131493078;

        public static int view_route_notfound = 2131493079;

        public static int view_usual_alarm_time_picker = 2131493080;

        private layout() {
        }
    }


    public static final class menu {
        public static int empty_chase = 2131623936;

        public static int findresult = 2131623937;

        public static int findresult_detail = 2131623938;

        public static int history = 2131623939;

        public static int howto = 2131623940;

        public static int menu_feedback = 2131623941;

        public static int notification = 2131623942;

        public static int usual = 2131623943;

        private menu() {
        }
    }


    public static final class mipmap {
        public static int background = 2131689472;

        public static int foreground = 2131689473;

        public static int icon = 2131689474;

        private mipmap() {
        }
    }


    public static final class raw {
        public static int awsconfiguration = 2131820544;

        private raw() {
        }
    }


    public static final class string {
        public static int Arrival_Alarm_Channel = 2131886080;

        public static int Arrival_Alarm_Notification = 2131886081;

        public static int AtTime = 2131886082;

        public static int BNSavedRenameViewController_Top = 2131886083;

        public static int Bus_stop_masta_forced_update = 2131886084;

        public static int Cancel_Favorite_Alarm_Message = 2131886085;

        public static int Cancel_Favorite_Alarm_Title = 2131886086;

        public static int Chase_Alarm_Error_Title = 2131886087;

        public static int Chase_Alarm_Remove = 2131886088;

        public static int Chase_Alarm_Remove_ConnectionError = 2131886089;

        public static int Chase_Alarm_Remove_Error_Message = 2131886090;

        public static int Chase_Alarm_Set = 2131886091;

        public static int Chase_Alarm_Set_ConnectionError = 2131886092;

        public static int Chase_Alarm_Set_Error_Message = 2131886093;

        public static int Chase_Empty_Guide_BOTTOM = 2131886094;

        public static int Chase_Empty_Guide_TOP = 2131886095;

        public static int Chase_not_found_bus = 2131886096;

        public static int Chase_not_found_title = 2131886097;

        public static int Chase_route_end = 2131886098;

        public static int Common_announce_title = 2131886099;

        public static int Debug_AutoUpdate_Cancel = 2131886100;

        public static int Debug_AutoUpdate_Complete = 2131886101;

        public static int Debug_AutoUpdate_Start = 2131886102;

        public static int Favorite_Alarm_Before10Minutes = 2131886103;

        public static int Favorite_Alarm_Before15Minutes = 2131886104;

        public static int Favorite_Alarm_Before20Minutes = 2131886105;

        public static int Favorite_Alarm_Before25Minutes = 2131886106;

        public static int Favorite_Alarm_Before30Minutes = 2131886107;

        public static int Favorite_Alarm_Before5Minutes = 2131886108;

        public static int Favorite_Alarm_BeforeMinutes = 2131886109;

        public static int Favorite_Alarm_Description = 2131886110;

        public static int Favorite_Alarm_Empty = 2131886111;

        public static int Favorite_Alarm_Empty_Description = 2131886112;

        public static int Favorite_Alarm_Etime = 2131886113;

        public static int Favorite_Alarm_EtimeSetting = 2131886114;

        public static int Favorite_Alarm_InvalidBeforeMinutes = 2131886115;

        public static int Favorite_Alarm_InvalidWeekday = 2131886116;

        public static int Favorite_Alarm_Invalid_Message = 2131886117;

        public static int Favorite_Alarm_Message = 2131886118;

        public static int Favorite_Alarm_Progress = 2131886119;

        public static int Favorite_Alarm_Repeat = 2131886120;

        public static int Favorite_Alarm_Repeat_Description = 2131886121;

        public static int Favorite_Alarm_Repeat_Everyday = 2131886122;

        public static int Favorite_Alarm_Reserve_Progress = 2131886123;

        public static int Favorite_Alarm_Set = 2131886124;

        public static int Favorite_Alarm_Stime = 2131886125;

        public static int Favorite_Alarm_StimeSetting = 2131886126;

        public static int Favorite_Alarm_TimeSettings = 2131886127;

        public static int Favorite_Alarm_TimeSettings_Description = 2131886128;

        public static int Favorite_Alarm_Title = 2131886129;

        public static int Favorite_Alarm_confirm = 2131886130;

        public static int Favorite_Alarm_confirm_busstop = 2131886131;

        public static int Favorite_Alarm_confirm_busstop_header = 2131886132;

        public static int Favorite_Alarm_confirm_busstop_shihatsu_description = 2131886133;

        public static int Favorite_Alarm_expire_at = 2131886134;

        public static int Favorite_Alarm_remove = 2131886135;

        public static int Favorite_Alarm_reserve = 2131886136;

        public static int Favorite_History_Added_Dialog_Message = 2131886137;

        public static int Favorite_History_Added_Dialog_Title = 2131886138;

        public static int Favorite_Usage_Button = 2131886139;

        public static int Favorite_Usage_Dialog_Message = 2131886140;

        public static int Favorite_Usage_Dialog_Title = 2131886141;

        public static int Feedback_Add_Info = 2131886142;

        public static int Feedback_Android_Ver = 2131886143;

        public static int Feedback_App_Build = 2131886144;

        public static int Feedback_App_Info = 2131886145;

        public static int Feedback_App_Name = 2131886146;

        public static int Feedback_App_Version = 2131886147;

        public static int Feedback_Brand_Name = 2131886148;

        public static int Feedback_Device_Info = 2131886149;

        public static int Feedback_Device_Name = 2131886150;

        public static int Feedback_EditText_Hint = 2131886151;

        public static int Feedback_Info_Line = 2131886152;

        public static int Feedback_Mail = 2131886153;

        public static int Feedback_Master = 2131886154;

        public static int Feedback_Picture_Info = 2131886155;

        public static int Feedback_Title = 2131886156;

        public static int Feedback_Topic_Info = 2131886157;

        public static int Feedback_Topic_Select = 2131886158;

        public static int Find = 2131886159;

        public static int Find_With_Car_Number = 2131886160;

        public static int Find_With_Car_Number_Hint = 2131886161;

        public static int Fri = 2131886162;

        public static int Friday = 2131886163;

        public static int Key_ActionSheet_Btn_Cancel = 2131886164;

        public static int Key_ActionSheet_Btn_Choose_Busstop = 2131886165;

        public static int Key_ActionSheet_Btn_Copy_DetailList = 2131886166;

        public static int Key_ActionSheet_Btn_From_Busstop = 2131886167;

        public static int Key_ActionSheet_Btn_Info_App = 2131886168;

        public static int Key_ActionSheet_Btn_Info_Application = 2131886169;

        public static int Key_ActionSheet_Btn_Info_CacheClear = 2131886170;

        public static int Key_ActionSheet_Btn_Info_Call = 2131886171;

        public static int Key_ActionSheet_Btn_Info_Mail = 2131886172;

        public static int Key_ActionSheet_Btn_Info_Other = 2131886173;

        public static int Key_ActionSheet_Btn_Info_Service = 2131886174;

        public static int Key_ActionSheet_Btn_Replace_ResultList = 2131886175;

        public static int Key_ActionSheet_Btn_Save_ResultList = 2131886176;

        public static int Key_ActionSheet_Btn_Show_Map = 2131886177;

        public static int Key_ActionSheet_Btn_To_Busstop = 2131886178;

        public static int Key_ActionSheet_Btn_Via_Busstop = 2131886179;

        public static int Key_ActionSheet_Message_Debug_Force_A_Crash = 2131886180;

        public static int Key_ActionSheet_Title_Add_My_Busstop = 2131886181;

        public static int Key_ActionSheet_Title_Choose_Busstop = 2131886182;

        public static int Key_ActionSheet_Title_Debug_Force_A_Crash = 2131886183;

        public static int Key_ActionSheet_Title_DetailBusstop = 2131886184;

        public static int Key_ActionSheet_Title_Name = 2131886185;

        public static int Key_ActionSheet_Title_Open_DrivingPosition = 2131886186;

        public static int Key_ActionSheet_Title_Open_Map = 2131886187;

        public static int Key_ActionSheet_Title_Open_Timetable = 2131886188;

        public static int Key_ActionSheet_Title_Remove_Alarm = 2131886189;

        public static int Key_ActionSheet_Title_Remove_My_Busstop = 2131886190;

        public static int Key_ActionSheet_Title_Set_Alarm = 2131886191;

        public static int Key_ActionSheet_Title_Switch_Map_Tab = 2131886192;

        public static int Key_AddMyLocationPinButton = 2131886193;

        public static int Key_AddPinButton = 2131886194;

        public static int Key_Add_Favorite = 2131886195;

        public static int Key_Add_Favorite_Text = 2131886196;

        public static int Key_Add_Favorite_Title = 2131886197;

        public static int Key_Add_Favorite_With_Right_Now = 2131886198;

        public static int Key_Add_Favorite_With_Time = 2131886199;

        public static int Key_Add_Favorite_With_Time_Days_After = 2131886200;

        public static int Key_Add_Favorite_With_Time_Item = 2131886201;

        public static int Key_Add_Favorite_With_Time_Tomorrow = 2131886202;

        public static int Key_Alert_Btn_AppStore = 2131886203;

        public static int Key_Alert_Btn_Cancel = 2131886204;

        public static int Key_Alert_Btn_DETAIL = 2131886205;

        public static int Key_Alert_Btn_Info_Call3 = 2131886206;

        public static int Key_Alert_Btn_Info_Call_1 = 2131886207;

        public static int Key_Alert_Btn_Info_Call_2 = 2131886208;

        public static int Key_Alert_Btn_Info_Mail = 2131886209;

        public static int Key_Alert_Btn_No = 2131886210;

        public static int Key_Alert_Btn_OK = 2131886211;

        public static int Key_Alert_Btn_Search_With_Change = 2131886212;

        public static int Key_Alert_Btn_Search_With_Location = 2131886213;

        public static int Key_Alert_Btn_Search_Without_Filter = 2131886214;

        public static int Key_Alert_Btn_Search_Without_Slope = 2131886215;

        public static int Key_Alert_Btn_Yes = 2131886216;

        public static int Key_Alert_Button_ClearTracking = 2131886217;

        public static int Key_Alert_Button_Reset = 2131886218;

        public static int Key_Alert_Message_CacheClear = 2131886219;

        public static int Key_Alert_Message_Camera_Permission_Request = 2131886220;

        public static int Key_Alert_Message_ClearHistory = 2131886221;

        public static int Key_Alert_Message_ClearTracking = 2131886222;

        public static int Key_Alert_Message_Delete = 2131886223;

        public static int Key_Alert_Message_Drag_Lecture = 2131886224;

        public static int Key_Alert_Message_Info_Call = 2131886225;

        public static int Key_Alert_Message_Info_Mail = 2131886226;

        public static int Key_Alert_Message_Invalid_URL = 2131886227;

        public static int Key_Alert_Message_Location_Permission_Request = 2131886228;

        public static int Key_Alert_Message_Location_Permission_Request_Optional = 2131886229;

        public static int Key_Alert_Message_NoArea = 2131886230;

        public static int Key_Alert_Message_NoType = 2131886231;

        public static int Key_Alert_Message_Not_Search = 2131886232;

        public static int Key_Alert_Message_Not_Usual = 2131886233;

        public static int Key_Alert_Message_Notification_Permission_Request = 2131886234;

        public static int Key_Alert_Message_Old_Version = 2131886235;

        public static int Key_Alert_Message_OpinionsService = 2131886236;

        public static int Key_Alert_Message_PastDate_Selected = 2131886237;

        public static int Key_Alert_Message_QrCode_Invalid = 2131886238;

        public static int Key_Alert_Message_Question = 2131886239;

        public static int Key_Alert_Message_ResetTracking = 2131886240;

        public static int Key_Alert_Message_Serch_Not_Selected = 2131886241;

        public static int Key_Alert_Message_Slope_on = 2131886242;

        public static int Key_Alert_Message_Storage_Permission_Request = 2131886243;

        public static int Key_Alert_Message_Title_Question = 2131886244;

        public static int Key_Alert_Message_TooFuture_Selected = 2131886245;

        public static int Key_Alert_Message_TrackingExpired = 2131886246;

        public static int Key_Alert_Message_Update_Arrival_Alarm = 2131886247;

        public static int Key_Alert_Message_Update_Arrival_Alarm_And_Tracking = 2131886248;

        public static int Key_Alert_Message_WebView = 2131886249;

        public static int Key_Alert_Msg_Force_Update = 2131886250;

        public static int Key_Alert_Msg_Update = 2131886251;

        public static int Key_Alert_Setting_Message = 2131886252;

        public static int Key_Alert_Setting_NegativeButton = 2131886253;

        public static int Key_Alert_Setting_PositiveButton = 2131886254;

        public static int Key_Alert_Setting_Title = 2131886255;

        public static int Key_Alert_Snackbar_Location_Permission_Request = 2131886256;

        public static int Key_Alert_Title_Camera_Permission_Request = 2131886257;

        public static int Key_Alert_Title_ClearHistory = 2131886258;

        public static int Key_Alert_Title_ClearTracking = 2131886259;

        public static int Key_Alert_Title_Force_Update = 2131886260;

        public static int Key_Alert_Title_Info_Call = 2131886261;

        public static int Key_Alert_Title_Info_Mail = 2131886262;

        public static int Key_Alert_Title_Info_NotPhone = 2131886263;

        public static int Key_Alert_Title_Invalid_URL = 2131886264;

        public static int Key_Alert_Title_Location_Permission_Request = 2131886265;

        public static int Key_Alert_Title_Location_Permission_Request_Optional = 2131886266;

        public static int Key_Alert_Title_NoArea = 2131886267;

        public static int Key_Alert_Title_NoResulets = 2131886268;

        public static int Key_Alert_Title_NoType = 2131886269;

        public static int Key_Alert_Title_Notification_Permission_Request = 2131886270;

        public static int Key_Alert_Title_QrCode_Invalid = 2131886271;

        public static int Key_Alert_Title_ResetTracking = 2131886272;

        public static int Key_Alert_Title_Serch_Not_Selected = 2131886273;

        public static int Key_Alert_Title_Slope_on = 2131886274;

        public static int Key_Alert_Title_Storage_Permission_Request = 2131886275;

        public static int Key_Alert_Title_TrackingExpired = 2131886276;

        public static int Key_Alert_Title_Update = 2131886277;

        public static int Key_Annotation_CurrentLocation = 2131886278;

        public static int Key_Annotation_Title_Community = 2131886279;

        public static int Key_AppName = 2131886280;

        public static int Key_ButtonTitle_Back = 2131886281;

        public static int Key_ButtonTitle_Cancel = 2131886282;

        public static int Key_ButtonTitle_Change = 2131886283;

        public static int Key_ButtonTitle_Close = 2131886284;

        public static int Key_ButtonTitle_DateAndTime = 2131886285;

        public static int Key_ButtonTitle_DateAndTime_ArrivalMode = 2131886286;

        public static int Key_ButtonTitle_DateAndTime_ArrivalMode_Choice = 2131886287;

        public static int Key_ButtonTitle_DateAndTime_ArrivalMode_Choice_Short = 2131886288;

        public static int Key_ButtonTitle_DateAndTime_DateMode = 2131886289;

        public static int Key_ButtonTitle_DateAndTime_DepartureMode = 2131886290;

        public static int Key_ButtonTitle_DateAndTime_DepartureMode_Choice = 2131886291;

        public static int Key_ButtonTitle_DateAndTime_DepartureMode_Choice_Short = 2131886292;

        public static int Key_ButtonTitle_DateAndTime_Deside = 2131886293;

        public static int Key_ButtonTitle_DateAndTime_FirstMode = 2131886294;

        public static int Key_ButtonTitle_DateAndTime_FirstMode_Choice = 2131886295;

        public static int Key_ButtonTitle_DateAndTime_LastMode = 2131886296;

        public static int Key_ButtonTitle_DateAndTime_LastMode_Choice = 2131886297;

        public static int Key_ButtonTitle_DateAndTime_Now = 2131886298;

        public static int Key_ButtonTitle_DisclaierVC = 2131886299;

        public static int Key_ButtonTitle_Filter = 2131886300;

        public static int Key_ButtonTitle_GetOff = 2131886301;

        public static int Key_ButtonTitle_Info = 2131886302;

        public static int Key_ButtonTitle_Map = 2131886303;

        public static int Key_ButtonTitle_Next = 2131886304;

        public static int Key_ButtonTitle_OpenDetail = 2131886305;

        public static int Key_ButtonTitle_Review = 2131886306;

        public static int Key_ButtonTitle_RideOn = 2131886307;

        public static int Key_ButtonTitle_SavedSearchesListVC_Delete = 2131886308;

        public static int Key_ButtonTitle_SavedSearchesListVC_Done = 2131886309;

        public static int Key_ButtonTitle_SavedSearchesListVC_Edit = 2131886310;

        public static int Key_ButtonTitle_Search = 2131886311;

        public static int Key_ButtonTitle_Step = 2131886312;

        public static int Key_Button_title_AboutApp = 2131886313;

        public static int Key_Button_title_OfficialLink = 2131886314;

        public static int Key_Button_title_cancel = 2131886315;

        public static int Key_Button_title_includes_transfer = 2131886316;

        public static int Key_Button_title_slope = 2131886317;

        public static int Key_Copy_Car_Number = 2131886318;

        public static int Key_Copy_Query = 2131886319;

        public static int Key_Distance = 2131886320;

        public static int Key_Distination_From_Here = 2131886321;

        public static int Key_EmergencyVC_Link_Nishitetsu = 2131886322;

        public static int Key_EmergencyVC_Title_Nishitetsu = 2131886323;

        public static int Key_Error_Msg_ButtonTitle_ConnectionError = 2131886324;

        public static int Key_Error_Msg_ButtonTitle_ConnectionError_Invalid = 2131886325;

        public static int Key_Error_Msg_ButtonTitle_Unknown = 2131886326;

        public static int Key_Error_Msg_Descriotion_ConnectionError = 2131886327;

        public static int Key_Error_Msg_Descriotion_ConnectionError_Invalid = 2131886328;

        public static int Key_Error_Msg_Descriotion_Load_Image_Failed = 2131886329;

        public static int Key_Error_Msg_Descriotion_NoResult = 2131886330;

        public static int Key_Error_Msg_Descriotion_SyncRosenConnectionError = 2131886331;

        public static int Key_Error_Msg_Descriotion_SyncRosenObsoleteDataError = 2131886332;

        public static int Key_Error_Msg_Descriotion_Unknown = 2131886333;

        public static int Key_Error_Msg_Description_ServerFaultError = 2131886334;

        public static int Key_Error_Msg_Title_ConnectionError = 2131886335;

        public static int Key_Error_Msg_Title_NoResult = 2131886336;

        public static int Key_Error_Msg_Title_ServerFaultError = 2131886337;

        public static int Key_Error_Msg_Title_SyncRosenError = 2131886338;

        public static int Key_Error_Msg_Title_Unknown = 2131886339;

        public static int Key_ImageName_Operation = 2131886340;

        public static int Key_InfoVC_CellTilte_AppVersion = 2131886341;

        public static int Key_InfoVC_CellTilte_CacheClear = 2131886342;

        public static int Key_InfoVC_CellTilte_Disclaimer = 2131886343;

        public static int Key_InfoVC_CellTilte_Howto = 2131886344;

        public static int Key_InfoVC_CellTilte_Initializing = 2131886345;

        public static int Key_InfoVC_CellTilte_MasterVer = 2131886346;

        public static int Key_InfoVC_CellTilte_Question = 2131886347;

        public static int Key_InfoVC_Link_AtBusde = 2131886348;

        public static int Key_InfoVC_Link_BusNorikata = 2131886349;

        public static int Key_InfoVC_Link_Buss_Cha = 2131886350;

        public static int Key_InfoVC_Link_Changing = 2131886351;

        public static int Key_InfoVC_Link_HowToRide_URL = 2131886352;

        public static int Key_InfoVC_Link_Nishitetsu = 2131886353;

        public static int Key_InfoVC_Link_QBusSearch = 2131886354;

        public static int Key_InfoVC_Link_Service_Now = 2131886355;

        public static int Key_InfoVC_Link_Temp = 2131886356;

        public static int Key_InfoVC_Opinion = 2131886357;

        public static int Key_InfoVC_Section_AppInfo = 2131886358;

        public static int Key_InfoVC_Section_Disclaimer = 2131886359;

        public static int Key_InfoVC_Section_Howto = 2131886360;

        public static int Key_InfoVC_Section_LinkAboutOther = 2131886361;

        public static int Key_InfoVC_Section_LinkAboutService = 2131886362;

        public static int Key_Kind_Busstop_Busstop = 2131886363;

        public static int Key_Kind_Busstop_Community = 2131886364;

        public static int Key_Kind_Busstop_Landmark = 2131886365;

        public static int Key_Kind_Busstop_NowHere = 2131886366;

        public static int Key_Kind_Busstop_Station = 2131886367;

        public static int Key_LabelNotificationSetting_AllowPushNotification = 2131886368;

        public static int Key_LabelNotificationSetting_Required = 2131886369;

        public static int Key_LabelTett_SearchAgain = 2131886370;

        public static int Key_LabelText_Busstop_Normal = 2131886371;

        public static int Key_LabelText_Busstop_Riding = 2131886372;

        public static int Key_LabelText_Busstop_Throwoff = 2131886373;

        public static int Key_LabelText_Detailed_Information = 2131886374;

        public static int Key_LabelText_Select_Busstop_About_QrCode = 2131886375;

        public static int Key_LabelText_Select_Busstop_QrCode_Camera_Denied = 2131886376;

        public static int Key_LabelText_Select_Busstop_QrCode_Camera_Unavailable = 2131886377;

        public static int Key_LabelText_Select_Busstop_QrCode_Flash = 2131886378;

        public static int Key_LabelText_View_Details = 2131886379;

        public static int Key_LabelText_View_PointChoice = 2131886380;

        public static int Key_Label_AddFavorite = 2131886381;

        public static int Key_Label_BNLegList_Top = 2131886382;

        public static int Key_Label_BusstopList_Top = 2131886383;

        public static int Key_Label_Chase_With_Car_Number = 2131886384;

        public static int Key_Label_DateAndTime_Hint = 2131886385;

        public static int Key_Label_DateAndTime_Top = 2131886386;

        public static int Key_Label_FindNext = 2131886387;

        public static int Key_Label_FindPrev = 2131886388;

        public static int Key_Label_HistoryVC_Info = 2131886389;

        public static int Key_Label_LastDate = 2131886390;

        public static int Key_Label_OfficialLink_Top = 2131886391;

        public static int Key_Label_ResultDetail_ReloadInfo = 2131886392;

        public static int Key_Label_Search_Top = 2131886393;

        public static int Key_Label_Select_Busstop_QrCode_Title = 2131886394;

        public static int Key_Narrow_Down = 2131886395;

        public static int Key_Near_BusStop = 2131886396;

        public static int Key_ProgressHUD_Msg_Address = 2131886397;

        public static int Key_ProgressHUD_Msg_AlreadySaved = 2131886398;

        public static int Key_ProgressHUD_Msg_Analyze = 2131886399;

        public static int Key_ProgressHUD_Msg_App_Notfound = 2131886400;

        public static int Key_ProgressHUD_Msg_ChangeFromTo = 2131886401;

        public static int Key_ProgressHUD_Msg_Copied = 2131886402;

        public static int Key_ProgressHUD_Msg_Done = 2131886403;

        public static int Key_ProgressHUD_Msg_Fail = 2131886404;

        public static int Key_ProgressHUD_Msg_History = 2131886405;

        public static int Key_ProgressHUD_Msg_Loading = 2131886406;

        public static int Key_ProgressHUD_Msg_MasterDiff = 2131886407;

        public static int Key_ProgressHUD_Msg_MasterGet = 2131886408;

        public static int Key_ProgressHUD_Msg_Reload = 2131886409;

        public static int Key_ProgressHUD_Msg_Rosen = 2131886410;

        public static int Key_ProgressHUD_Msg_Saved = 2131886411;

        public static int Key_ProgressHUD_Msg_Saving = 2131886412;

        public static int Key_ProgressHUD_Msg_Search = 2131886413;

        public static int Key_SearchBar_BusstopList = 2131886414;

        public static int Key_SearchBar_BusstopMap = 2131886415;

        public static int Key_SearchBar_CancelButtonTitle = 2131886416;

        public static int Key_SearchOption_Done = 2131886417;

        public static int Key_SearchOption_None = 2131886418;

        public static int Key_SearchOption_Title = 2131886419;

        public static int Key_SearchOption_comma = 2131886420;

        public static int Key_SearchOption_includes_transfer = 2131886421;

        public static int Key_SearchOption_other_normal = 2131886422;

        public static int Key_SearchOption_slope = 2131886423;

        public static int Key_Search_Shubetsu = 2131886424;

        public static int Key_Search_Shubetsu_Condition = 2131886425;

        public static int Key_Search_Via_Condition = 2131886426;

        public static int Key_Search_Via_Text = 2131886427;

        public static int Key_Section_Title_Address = 2131886428;

        public static int Key_Section_Title_Area = 2131886429;

        public static int Key_Section_Title_Less_View = 2131886430;

        public static int Key_Section_Title_ListView_Around_NowHere = 2131886431;

        public static int Key_Section_Title_ListView_NowHere = 2131886432;

        public static int Key_Section_Title_More_View = 2131886433;

        public static int Key_Section_Title_My_Busstop = 2131886434;

        public static int Key_Section_Title_Not_Added = 2131886435;

        public static int Key_Section_Title_POI = 2131886436;

        public static int Key_Section_Title_Recently = 2131886437;

        public static int Key_Section_Title_Type = 2131886438;

        public static int Key_Segment_BusstopList_0 = 2131886439;

        public static int Key_Segment_BusstopList_1 = 2131886440;

        public static int Key_Segment_BusstopList_2 = 2131886441;

        public static int Key_Segment_BusstopMap = 2131886442;

        public static int Key_Segment_BusstopMap_0 = 2131886443;

        public static int Key_Segment_BusstopMap_1 = 2131886444;

        public static int Key_Segment_BusstopMap_2 = 2131886445;

        public static int Key_Segment_History = 2131886446;

        public static int Key_Segment_ListDisplay = 2131886447;

        public static int Key_Segment_MapDisplay = 2131886448;

        public static int Key_Segment_ResuletList_0 = 2131886449;

        public static int Key_Segment_ResuletList_1 = 2131886450;

        public static int Key_Segment_Usual = 2131886451;

        public static int Key_Show_On_Map = 2131886452;

        public static int Key_Status_Delayed_Detail_Info = 2131886453;

        public static int Key_Status_Delayed_Info = 2131886454;

        public static int Key_Status_Delayed_Train = 2131886455;

        public static int Key_Status_Direct = 2131886456;

        public static int Key_Status_Genzaichi_No_Service = 2131886457;

        public static int Key_Status_Genzaichi_Service_Delay = 2131886458;

        public static int Key_Status_Genzaichi_Service_Suspended = 2131886459;

        public static int Key_Status_Info_Bus_Train = 2131886460;

        public static int Key_Status_Info_Train = 2131886461;

        public static int Key_Status_Info_Train_Train = 2131886462;

        public static int Key_Status_NoData = 2131886463;

        public static int Key_Status_No_Infomation = 2131886464;

        public static int Key_Status_No_Service = 2131886465;

        public static int Key_Status_Normal_Detail = 2131886466;

        public static int Key_Status_Normal_Train = 2131886467;

        public static int Key_Status_NotRide = 2131886468;

        public static int Key_Status_NotYet = 2131886469;

        public static int Key_Status_On_Schedule = 2131886470;

        public static int Key_Status_OpenMap_Route = 2131886471;

        public static int Key_Status_Pass_Checkpoint = 2131886472;

        public static int Key_Status_Passed = 2131886473;

        public static int Key_Status_Passed_Train = 2131886474;

        public static int Key_Status_Service_Delay = 2131886475;

        public static int Key_Status_Service_Suspended = 2131886476;

        public static int Key_Status_Transfer = 2131886477;

        public static int Key_Status_Unknown_Info = 2131886478;

        public static int Key_TaxiButton_Title = 2131886479;

        public static int Key_TextView_DisclaimerVC = 2131886480;

        public static int Key_Title_BNLegListVC = 2131886481;

        public static int Key_Title_BusstopListVC = 2131886482;

        public static int Key_Title_BusstopMapVC = 2131886483;

        public static int Key_Title_BusstopQrCodeVC = 2131886484;

        public static int Key_Title_DateAndTimeVC = 2131886485;

        public static int Key_Title_DateAndVC = 2131886486;

        public static int Key_Title_DisclaimerVC = 2131886487;

        public static int Key_Title_EditName = 2131886488;

        public static int Key_Title_FavoriteAlarm = 2131886489;

        public static int Key_Title_FindWithCarNumber = 2131886490;

        public static int Key_Title_HistoryVC = 2131886491;

        public static int Key_Title_HowtoVC = 2131886492;

        public static int Key_Title_InfoDebugMenuVC = 2131886493;

        public static int Key_Title_InfoDetailVC = 2131886494;

        public static int Key_Title_InfoSettingVC = 2131886495;

        public static int Key_Title_InfoVC = 2131886496;

        public static int Key_Title_OfficialLinkVC = 2131886497;

        public static int Key_Title_QRCodeVC = 2131886498;

        public static int Key_Title_ResultDetailVC = 2131886499;

        public static int Key_Title_ResultListVC = 2131886500;

        public static int Key_Title_SavedSearchesListVC = 2131886501;

        public static int Key_Title_SearchVC = 2131886502;

        public static int Key_Title_Search_Shubetsu = 2131886503;

        public static int Key_Title_TrackingVC = 2131886504;

        public static int Key_Unit_Coordinate = 2131886505;

        public static int Key_Unit_Minute = 2131886506;

        public static int Key_Unit_Transfer = 2131886507;

        public static int Key_Unit_Yen = 2131886508;

        public static int Latest_version_already_updated = 2131886509;

        public static int Mon = 2131886510;

        public static int Monday = 2131886511;

        public static int Remove_Favorite_Alarm_Message = 2131886512;

        public static int Remove_Favorite_Alarm_Title = 2131886513;

        public static int Report_id = 2131886514;

        public static int Result_Deitail_Error_Btn_Cancel = 2131886515;

        public static int Result_Deitail_Error_Btn_OK = 2131886516;

        public static int Result_Deitail_Error_Info_1 = 2131886517;

        public static int Result_Deitail_Error_Info_2 = 2131886518;

        public static int Result_Deitail_Error_Title = 2131886519;

        public static int Sat = 2131886520;

        public static int Saturday = 2131886521;

        public static int Saved_And_Set_Arrival_Alarm_Message = 2131886522;

        public static int Set_Arrival_Alarm_Arrival = 2131886523;

        public static int Set_Arrival_Alarm_Arrival_Unknown = 2131886524;

        public static int Set_Arrival_Alarm_Delay = 2131886525;

        public static int Set_Arrival_Alarm_Message = 2131886526;

        public static int Set_Arrival_Alarm_Min_Max_Error = 2131886527;

        public static int Set_Arrival_Alarm_Past_Time_Error = 2131886528;

        public static int Set_Arrival_Alarm_Reference = 2131886529;

        public static int Set_Arrival_Alarm_Title = 2131886530;

        public static int Set_Arrival_Alarm_Unset = 2131886531;

        public static int Set_Arrival_Alarm_Update = 2131886532;

        public static int Set_Chase_Alarm_Message_Update_Arrival_Alarm = 2131886533;

        public static int Set_Chase_Alarm_Message_Update_Arrival_Alarm_And_Tracking = 2131886534;

        public static int Set_Chase_Alarm_Title = 2131886535;

        public static int Set_Chase_Alarm_Unset = 2131886536;

        public static int Set_Chase_Alarm_Update = 2131886537;

        public static int Set_Favorite_Alarm_Error_Message_Invalid = 2131886538;

        public static int Set_Favorite_Alarm_Error_Message_NotFound = 2131886539;

        public static int Set_Favorite_Alarm_Error_Message_TooLarge = 2131886540;

        public static int Set_Favorite_Alarm_Error_Title = 2131886541;

        public static int Start_Chase = 2131886542;

        public static int Submit = 2131886543;

        public static int Suggest_hiragana = 2131886544;

        public static int Sun = 2131886545;

        public static int Sunday = 2131886546;

        public static int Talkback_Bus = 2131886547;

        public static int Talkback_Bus_Transfer = 2131886548;

        public static int Talkback_Busstop_Normal = 2131886549;

        public static int Talkback_Busstop_Riding = 2131886550;

        public static int Talkback_Busstop_Throwoff = 2131886551;

        public static int Talkback_ButtonTitle_Change = 2131886552;

        public static int Talkback_Electric_Train = 2131886553;

        public static int Talkback_Favorite_Save = 2131886554;

        public static int Talkback_Refresh = 2131886555;

        public static int Talkback_Train_And_Bus = 2131886556;

        public static int Talkback_Train_Transfer = 2131886557;

        public static int Talkback_With_Slope = 2131886558;

        public static int Thu = 2131886559;

        public static int Thursday = 2131886560;

        public static int Tue = 2131886561;

        public static int Tuesday = 2131886562;

        public static int Unset_Arrival_Alarm_Message = 2131886563;

        public static int Wed = 2131886564;

        public static int Wednesday = 2131886565;

        public static int Wrong_bus_stop = 2131886566;

        public static int Wrong_data_message = 2131886567;

        public static int Wrong_data_title = 2131886568;

        public static int action_alarm = 2131886596;

        public static int action_change_history = 2131886597;

        public static int action_change_list = 2131886598;

        public static int action_change_map = 2131886599;

        public static int action_change_type = 2131886600;

        public static int action_close = 2131886601;

        public static int action_favorite = 2131886602;

        public static int action_pin = 2131886603;

        public static int action_refresh = 2131886604;

        public static int action_remove = 2131886605;

        public static int action_reverse = 2131886606;

        public static int action_search = 2131886607;

        public static int action_share = 2131886608;

        public static int action_sort = 2131886609;

        public static int admob_app_id = 2131886610;

        public static int admob_unit_id = 2131886611;

        public static int announce_title = 2131886613;

        public static int bug = 2131886621;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886633;

        public static int default_notification_channel_id = 2131886654;

        public static int default_web_client_id = 2131886655;

        public static int failed_gps_cancel = 2131886662;

        public static int failed_gps_text = 2131886663;

        public static int failed_gps_title = 2131886664;

        public static int failed_gps_yes = 2131886665;

        public static int feedback = 2131886670;

        public static int firebase_database_url = 2131886671;

        public static int gcm_defaultSenderId = 2131886672;

        public static int google_api_key = 2131886673;

        public static int google_app_id = 2131886674;

        public static int google_backup_api_key = 2131886675;

        public static int google_crash_reporting_api_key = 2131886676;

        public static int google_map_api_key = 2131886677;

        public static int google_storage_bucket = 2131886678;

        public static int label_activity_information = 2131886682;

        public static int label_help = 2131886683;

        public static int label_position = 2131886684;

        public static int label_push_type = 2131886685;

        public static int label_test_area = 2131886686;

        public static int launcher_app_name = 2131886687;

        public static int once = 2131886802;

        public static int other = 2131886803;

        public static int project_id = 2131886811;

        public static int proposal = 2131886812;

        public static int repeat = 2131886813;

        public static int result_dialog_message_all_update_ok = 2131886814;

        public static int result_dialog_message_incremental_update_ok = 2131886815;

        public static int result_dialog_title = 2131886816;

        private string() {
        }
    }


    public static final class style {
        public static int AlarmBusstop = 2131951616;

        public static int AlarmMinuteButton = 2131951617;

        public static int Animation = 2131951620;

        public static int Animation_Activity = 2131951621;

        public static int AppTheme = 2131951631;

        public static int AppTheme_AppBarOverlay = 2131951632;

        public static int AppTheme_NoActionBar = 2131951633;

        public static int AppTheme_NoActionBar_Animation = 2131951634;

        public static int AppTheme_PopupOverlay = 2131951635;

        public static int AppTheme_Splash = 2131951636;

        public static int BlueButton = 2131951914;

        public static int DescriptionHeader = 2131951918;

        public static int ListDivider = 2131951919;

        public static int NoShadowButton = 2131951940;

        public static int OrangeButton = 2131951941;

        public static int RedButton = 2131951988;

        public static int SwitchCenterButton = 2131952068;

        public static int SwitchLeftButton = 2131952069;

        public static int SwitchRightButton = 2131952070;

        public static int ThemeColorButton = 2131952297;

        private style() {
        }
    }


    public static final class styleable {
        /**<p>
         This symbol is the offset where the {@link jp.co.privivik.busnavi.R.attr#unit}
         attribute's value can be found in the {@link #UITimePicker} array.


         @attr name jp.co.privivik.busnavi:unit
         */
        public static int UITimePicker_unit = 0x00000000;

        /**<p>Attributes that can be used with a UITimePicker.</p>
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #UITimePicker_unit jp.co.privivik.busnavi:unit}</code></td><td></td></tr>
         </table>

         @see #UITimePicker_unit
         */
        public static int[] UITimePicker = {
            2130969915
        };

        private styleable() {
        }
    }


    public static final class xml {
        public static int debug_menu = 2132082688;

        public static int locales_config = 2132082691;

        public static int network_security_config = 2132082692;

        public static int remote_config_defaults = 2132082693;

        private xml() {
        }
    }


    private R() {
    }
}
