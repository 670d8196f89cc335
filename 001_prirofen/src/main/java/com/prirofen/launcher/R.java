package com.prirofen.launcher;

public final class R {

    public static final class anim {
        public static final int apps_in = 2130968576;
        public static final int apps_out = 2130968577;
        public static final int center_bar_in = 2130968578;
        public static final int center_bar_out = 2130968579;
    }

    public static final class array {
        public static final int center_app_do_not_show_widget_packages = 2131034113;
        public static final int main_center_apps = 2131034112;
        public static final int need_install_app_package = 2131034114;
        public static final int tuzi_mix_widget_classname = 2131034115;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2131099648;
        public static final int blue = 2131099658;
        public static final int channel_bg = 2131099662;
        public static final int cyan = 2131099655;
        public static final int dialog_title_blue = 2131099670;
        public static final int gray = 2131099651;
        public static final int grid_bg = 2131099661;
        public static final int hui = 2131099656;
        public static final int menu_two_white = 2131099660;
        public static final int none = 2131099657;
        public static final int orange = 2131099654;
        public static final int playing_part = 2131099659;
        public static final int semi_black = 2131099652;
        public static final int semi_white = 2131099650;
        public static final int setting_item_text_color = 2131099667;
        public static final int text_info_normal = 2131099665;
        public static final int text_num_gray = 2131099669;
        public static final int transparent = 2131099668;
        public static final int type_selected_color = 2131099666;
        public static final int user_create_channel_click_bg = 2131099664;
        public static final int user_login_bg = 2131099663;
        public static final int white = 2131099649;
        public static final int white_1 = 2131099653;
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int app_icon_bg = 2130837505;
        public static final int app_item_focus = 2130837506;
        public static final int app_item_style = 2130837507;
        public static final int apps_dialog_bg = 2130837508;
        public static final int arrow_left = 2130837509;
        public static final int arrow_right = 2130837510;
        public static final int bg_default = 2130837511;
        public static final int bg_time = 2130837512;
        public static final int center_line = 2130837513;
        public static final int choose_apps_title = 2130837514;
        public static final int cut_ = 2130837515;
        public static final int cut_line = 2130837516;
        public static final int default_icon = 2130837517;
        public static final int dialog_bg = 2130837518;
        public static final int dialog_cancle_btn = 2130837519;
        public static final int dialog_cancle_btn_focus = 2130837520;
        public static final int dialog_cancle_btn_normal = 2130837521;
        public static final int dialog_cancle_btn_press = 2130837522;
        public static final int dialog_line = 2130837523;
        public static final int dialog_ok_btn = 2130837524;
        public static final int dialog_ok_btn_focus = 2130837525;
        public static final int dialog_ok_btn_normal = 2130837526;
        public static final int dialog_ok_btn_press = 2130837527;
        public static final int focus = 2130837528;
        public static final int ic_launcher = 2130837529;
        public static final int icon_add_app = 2130837530;
        public static final int icon_delete = 2130837531;
        public static final int nav_bg = 2130837532;
        public static final int nav_focus = 2130837533;
        public static final int nav_icon_app = 2130837534;
        public static final int nav_icon_setting = 2130837535;
        public static final int nav_press = 2130837536;
        public static final int network_nn = 2130837537;
        public static final int translucent = 2130837538;
        public static final int un = 2130837539;
        public static final int widget_name_bg = 2130837540;
        public static final int wifi = 2130837541;
    }

    public static final class id {
        public static final int add_app_down_view = 2131165205;
        public static final int add_app_layout = 2131165201;
        public static final int add_app_up_view = 2131165202;
        public static final int adviewrl = 2131165212;
        public static final int app_fouce = 2131165188;
        public static final int app_icon = 2131165189;
        public static final int app_name = 2131165190;
        public static final int app_scrollView = 2131165192;
        public static final int app_show_left = 2131165191;
        public static final int app_show_right = 2131165194;
        public static final int appsActivity_focusview = 2131165198;
        public static final int appsActivity_gridview = 2131165197;
        public static final int apps_gridView_icon = 2131165199;
        public static final int apps_gridView_title = 2131165200;
        public static final int apps_view_down_view = 2131165196;
        public static final int apps_view_up_translucent_view = 2131165195;
        public static final int bg_img = 2131165204;
        public static final int centerView = 2131165214;
        public static final int centerView_focus = 2131165186;
        public static final int centerView_main_parent = 2131165185;
        public static final int centerView_title = 2131165184;
        public static final int choose_gridview_item_app_icon = 2131165209;
        public static final int choose_gridview_item_app_icon_bg = 2131165208;
        public static final int choose_gridview_item_title = 2131165210;
        public static final int image_focus = 2131165218;
        public static final int image_wifi = 2131165224;
        public static final int main_centerview_bottomview = 2131165217;
        public static final int main_centerview_childview = 2131165216;
        public static final int main_layout = 2131165219;
        public static final int main_uilayout = 2131165211;
        public static final int nav_app_horizontalscrollview = 2131165193;
        public static final int relayouti_app = 2131165187;
        public static final int selectApps_gridview = 2131165207;
        public static final int selectFocusview = 2131165206;
        public static final int select_title = 2131165203;
        public static final int text_time = 2131165225;
        public static final int title_text = 2131165222;
        public static final int title_text_view = 2131165220;
        public static final int top_main_view = 2131165223;
        public static final int translucent_img = 2131165221;
        public static final int topView = 2131165213;
        public static final int version_name = 2131165215;
        public static final int widget196 = 2131165226;
    }

    public static final class layout {
        public static final int app_item = 2130903040;
        public static final int app_view = 2130903041;
        public static final int apps_activity = 2130903042;
        public static final int apps_gridview_item = 2130903043;
        public static final int choose_activity = 2130903044;
        public static final int choose_gridview_item = 2130903045;
        public static final int index_activity = 2130903046;
        public static final int main_activity = 2130903047;
        public static final int main_include_centerview = 2130903048;
        public static final int main_include_topview = 2130903049;
        public static final int progressbar_style = 2130903050;
    }

    public static final class string {
        public static final int app_can_not_delete = 2131230723;
        public static final int app_name = 2131230720;
        public static final int common_cancel = 2131230733;
        public static final int common_ok = 2131230732;
        public static final int dialog_delete_app_icon_exit_message = 2131230727;
        public static final int dialog_delete_app_icon_if_message = 2131230726;
        public static final int dialog_delete_app_icon_message = 2131230725;
        public static final int dialog_delete_app_icon_title = 2131230724;
        public static final int download_dialog_title = 2131230731;
        public static final int empty_textview = 2131230730;
        public static final int menu_tishi_back = 2131230722;
        public static final int menu_tishi_normal = 2131230721;
        public static final int network_error3 = 2131230728;
        public static final int select_title = 2131230729;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
        public static final int CustomStyle = 2131296258;
        public static final int dialog = 2131296257;
    }
}
