package com.example.nv_screen_projection;

public final class R {
  private R() {}

  public static final class attr {
    public static int seekbarBgColor = 2130903419;
    public static int seekbarIconRatioByHeight = 2130903420;
    public static int seekbarMax = 2130903421;
    public static int seekbarMin = 2130903422;
    public static int seekbarThumb = 2130903423;
    public static int seekbarTrackPadding = 2130903424;
    public static int seekbarValue = 2130903425;
    public static int seekbarValueColor = 2130903426;
    public static int seekbarValueIcon = 2130903427;
    public static int seekbarValueMinIcon = 2130903428;

    private attr() {}
  }

  public static final class color {
    public static int remote_control_ok_color = 2131034461;

    private color() {}
  }

  public static final class drawable {
    public static int bg_float_button = 2131165299;
    public static int bg_float_button_expand_btn = 2131165300;
    public static int bg_key_area_bottom = 2131165320;
    public static int bg_key_area_center = 2131165321;
    public static int bg_key_area_left = 2131165322;
    public static int bg_key_area_none = 2131165323;
    public static int bg_key_area_right = 2131165324;
    public static int bg_key_area_top = 2131165325;
    public static int bg_remote_back = 2131165330;
    public static int bg_remote_control = 2131165331;
    public static int bg_remote_control_panel_bottom = 2131165332;
    public static int bg_remote_control_panel_right = 2131165333;
    public static int bg_remote_control_touch_down_top = 2131165334;
    public static int bg_remote_control_touch_top_down = 2131165335;
    public static int bg_remote_doc_bg = 2131165336;
    public static int bg_remote_last_page = 2131165337;
    public static int bg_remote_last_page_selected = 2131165338;
    public static int bg_remote_mode_normal = 2131165339;
    public static int bg_remote_mode_selected = 2131165340;
    public static int bg_remote_mode_selector = 2131165341;
    public static int icon_back_white = 2131165544;
    public static int icon_projection = 2131165605;
    public static int icon_projection_status = 2131165606;
    public static int icon_seekbar_thumb = 2131165614;
    public static int icon_volume = 2131165650;
    public static int icon_volume_none = 2131165651;
    public static int nv_bg_btn_exit = 2131165696;
    public static int nv_bg_btn_last_page_selector = 2131165697;
    public static int nv_bg_btn_normal = 2131165698;
    public static int nv_bg_btn_play = 2131165699;
    public static int nv_bg_btn_pressed = 2131165700;
    public static int nv_bg_btn_selector = 2131165701;
    public static int nv_bg_page_double_operation = 2131165702;
    public static int nv_bg_page_next_normal = 2131165703;
    public static int nv_bg_page_next_pressed = 2131165704;
    public static int nv_bg_page_next_selector = 2131165705;
    public static int nv_bg_page_single_finger = 2131165706;
    public static int nv_btn_back_selector = 2131165707;
    public static int nv_btn_home_selector = 2131165708;
    public static int nv_btn_mark_selector = 2131165709;
    public static int nv_btn_menu_selector = 2131165710;
    public static int nv_btn_touch_selector = 2131165711;
    public static int nv_btn_white_board_selector = 2131165712;
    public static int nv_doc_pdf = 2131165713;
    public static int nv_doc_ppt = 2131165714;
    public static int nv_doc_word = 2131165715;
    public static int nv_doc_xlsx = 2131165716;
    public static int nv_icon_arrow_down = 2131165717;
    public static int nv_icon_arrow_page_down = 2131165718;
    public static int nv_icon_arrow_page_up = 2131165719;
    public static int nv_icon_back = 2131165720;
    public static int nv_icon_back_arrow = 2131165721;
    public static int nv_icon_back_black = 2131165722;
    public static int nv_icon_back_pressed = 2131165723;
    public static int nv_icon_clear_mark = 2131165724;
    public static int nv_icon_exit_mark = 2131165725;
    public static int nv_icon_home_normal = 2131165726;
    public static int nv_icon_home_pressed = 2131165727;
    public static int nv_icon_mark_normal = 2131165728;
    public static int nv_icon_mark_selected = 2131165729;
    public static int nv_icon_menu = 2131165730;
    public static int nv_icon_menu_pressed = 2131165731;
    public static int nv_icon_stop_mirror = 2131165732;
    public static int nv_icon_touch_down_normal = 2131165733;
    public static int nv_icon_touch_down_pressed = 2131165734;
    public static int nv_icon_touch_down_selector = 2131165735;
    public static int nv_icon_touch_normal = 2131165736;
    public static int nv_icon_touch_selected = 2131165737;
    public static int nv_icon_vol_add_normal = 2131165738;
    public static int nv_icon_vol_add_pressed = 2131165739;
    public static int nv_icon_vol_add_selector = 2131165740;
    public static int nv_icon_vol_sub_normal = 2131165741;
    public static int nv_icon_vol_sub_pressed = 2131165742;
    public static int nv_icon_vol_sub_selector = 2131165743;
    public static int nv_icon_white_board_normal = 2131165744;
    public static int nv_icon_white_board_selected = 2131165745;
    public static int nv_mouse_bottom_bg = 2131165746;
    public static int nv_mouse_right_bg = 2131165747;
    public static int nv_remote_back = 2131165748;
    public static int nv_remote_exit = 2131165749;
    public static int nv_remote_play = 2131165750;
    public static int pen_color_selector = 2131165752;
    public static int pen_color_white_selector = 2131165753;
    public static int pen_stroke_1 = 2131165754;
    public static int pen_stroke_2 = 2131165755;
    public static int pen_stroke_3 = 2131165756;
    public static int remote_control_big_bg = 2131165762;
    public static int remote_control_close = 2131165763;
    public static int remote_control_down_highlight = 2131165764;
    public static int remote_control_key_back = 2131165765;
    public static int remote_control_key_back_black = 2131165766;
    public static int remote_control_key_bg = 2131165767;
    public static int remote_control_key_big_bg = 2131165768;
    public static int remote_control_key_dpad_down = 2131165769;
    public static int remote_control_key_dpad_down_h = 2131165770;
    public static int remote_control_key_dpad_left = 2131165771;
    public static int remote_control_key_dpad_left_h = 2131165772;
    public static int remote_control_key_dpad_mouse = 2131165773;
    public static int remote_control_key_dpad_right = 2131165774;
    public static int remote_control_key_dpad_right_h = 2131165775;
    public static int remote_control_key_dpad_up = 2131165776;
    public static int remote_control_key_dpad_up_h = 2131165777;
    public static int remote_control_key_dpad_volume_down = 2131165778;
    public static int remote_control_key_dpad_volume_up = 2131165779;
    public static int remote_control_key_home = 2131165780;
    public static int remote_control_key_home_black = 2131165781;
    public static int remote_control_key_osd_menu_black = 2131165782;
    public static int remote_control_left_highlight = 2131165783;
    public static int remote_control_mouse_bg = 2131165784;
    public static int remote_control_ok = 2131165785;
    public static int remote_control_right_highlight = 2131165786;
    public static int remote_control_up_highlight = 2131165787;
    public static int remote_control_volume = 2131165788;
    public static int remote_control_volume_bg = 2131165789;
    public static int volume_button_left_bg = 2131165825;
    public static int volume_button_right_bg = 2131165826;

    private drawable() {}
  }

  public static final class id {
    public static int arrow_view = 2131230793;
    public static int bottomView = 2131230822;
    public static int btn_close = 2131230833;
    public static int btn_get_apps = 2131230839;
    public static int btn_key_back = 2131230840;
    public static int btn_key_home = 2131230841;
    public static int btn_key_mode = 2131230842;
    public static int btn_keyboard = 2131230843;
    public static int btn_mark = 2131230844;
    public static int btn_mark_clear = 2131230845;
    public static int btn_mark_exit = 2131230846;
    public static int btn_menu_osd = 2131230847;
    public static int btn_mouse_mode = 2131230848;
    public static int btn_touch_mode = 2131230852;
    public static int btn_white_board = 2131230853;
    public static int color_space = 2131230868;
    public static int control_title = 2131230871;
    public static int dialog_cancel_btn = 2131230880;
    public static int dialog_content_msg = 2131230881;
    public static int dialog_content_title = 2131230882;
    public static int dialog_ok_btn = 2131230886;
    public static int docName = 2131230891;
    public static int docType = 2131230892;
    public static int double_finger = 2131230893;
    public static int exit = 2131230901;
    public static int exit_image = 2131230902;
    public static int exit_text = 2131230903;
    public static int icon_projection = 2131230927;
    public static int key_bg = 2131230942;
    public static int key_layout_bg = 2131230943;
    public static int key_line_1 = 2131230944;
    public static int key_line_2 = 2131230945;
    public static int key_line_3 = 2131230946;
    public static int key_pad = 2131230947;
    public static int lastPage = 2131230957;
    public static int layout_header = 2131230960;
    public static int layout_key_pad_bg = 2131230962;
    public static int layout_mouse_pad = 2131230963;
    public static int layout_touch_pad = 2131230965;
    public static int left_action_area = 2131230968;
    public static int line_1 = 2131230972;
    public static int line_2 = 2131230973;
    public static int line_hor = 2131230975;
    public static int line_ver = 2131230976;
    public static int linearLayout = 2131230977;
    public static int llyout_mirror_controll_view = 2131230984;
    public static int mode_bg = 2131230993;
    public static int mouse_pad = 2131230995;
    public static int mouse_pad_touch_bg = 2131230996;
    public static int mouse_pad_touch_card = 2131230997;
    public static int mouse_pad_touch_tips = 2131230998;
    public static int operation = 2131231011;
    public static int operation_double_finger = 2131231012;
    public static int pen_color_1 = 2131231018;
    public static int pen_color_2 = 2131231019;
    public static int pen_color_3 = 2131231020;
    public static int pen_color_4 = 2131231021;
    public static int pen_color_5 = 2131231022;
    public static int pen_color_6 = 2131231023;
    public static int pen_color_7 = 2131231024;
    public static int pen_color_8 = 2131231025;
    public static int pen_color_select_area = 2131231026;
    public static int pen_color_select_bg = 2131231027;
    public static int pen_color_select_group = 2131231028;
    public static int pen_stroke_1 = 2131231029;
    public static int pen_stroke_2 = 2131231030;
    public static int pen_stroke_3 = 2131231031;
    public static int play = 2131231036;
    public static int play_image = 2131231037;
    public static int play_text = 2131231038;
    public static int progressbar_vol = 2131231049;
    public static int projection_card = 2131231050;
    public static int projection_status = 2131231051;
    public static int projection_status_mirror = 2131231052;
    public static int remote_key_back = 2131231055;
    public static int remote_key_clear = 2131231056;
    public static int remote_key_del_1 = 2131231057;
    public static int remote_key_dpad_down = 2131231058;
    public static int remote_key_dpad_left = 2131231059;
    public static int remote_key_dpad_ok = 2131231060;
    public static int remote_key_dpad_right = 2131231061;
    public static int remote_key_dpad_up = 2131231062;
    public static int remote_key_dpad_up_img = 2131231063;
    public static int remote_key_enter_1 = 2131231064;
    public static int remote_key_home = 2131231065;
    public static int remote_key_menu = 2131231066;
    public static int remote_key_page_down_6 = 2131231067;
    public static int remote_key_page_up1 = 2131231068;
    public static int remote_key_vol_down = 2131231069;
    public static int remote_key_vol_up = 2131231070;
    public static int rightBtn = 2131231073;
    public static int right_action_area = 2131231074;
    public static int right_action_area_bg = 2131231075;
    public static int right_action_group = 2131231076;
    public static int root_view = 2131231081;
    public static int single_finger = 2131231138;
    public static int single_finger_operation = 2131231139;
    public static int status_space = 2131231154;
    public static int stop_mirror = 2131231155;
    public static int tip_text = 2131231183;
    public static int topView = 2131231194;
    public static int touch_pad = 2131231195;
    public static int view = 2131231217;
    public static int view_action_code_id = 2131231218;
    public static int view_flipper = 2131231219;
    public static int view_seekbar_tips = 2131231220;
    public static int volume_bg = 2131231230;
    public static int volume_seekbar = 2131231231;

    private id() {}
  }

  public static final class layout {
    public static int activity_float_item = 2131427358;
    public static int activity_float_item_expand = 2131427359;
    public static int layout_confirm_dialog = 2131427386;
    public static int layout_default_key_pad = 2131427387;
    public static int layout_default_tip_view = 2131427388;
    public static int layout_document_header = 2131427389;
    public static int layout_handy_key_pad = 2131427390;
    public static int layout_key_pad = 2131427391;
    public static int layout_mouse_pad = 2131427392;
    public static int layout_remote_control_default = 2131427394;
    public static int layout_remote_control_document = 2131427395;
    public static int layout_remote_control_handy = 2131427396;
    public static int layout_server_screen_control = 2131427398;
    public static int layout_system_confirm_dialog = 2131427399;
    public static int layout_touch_pad = 2131427400;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 2131623986;

    private string() {}
  }

  public static final class style {
    public static int Widget_CustomSeekBar = 2131689889;

    private style() {}
  }

  public static final class styleable {
    public static int[] CustomSeekBar = { 2130903419, 2130903420, 2130903421, 2130903422, 2130903423,
    2130903424, 2130903425, 2130903426, 2130903427, 2130903428 };
    public static int CustomSeekBar_seekbarBgColor = 0;
    public static int CustomSeekBar_seekbarIconRatioByHeight = 1;
    public static int CustomSeekBar_seekbarMax = 2;
    public static int CustomSeekBar_seekbarMin = 3;
    public static int CustomSeekBar_seekbarThumb = 4;
    public static int CustomSeekBar_seekbarTrackPadding = 5;
    public static int CustomSeekBar_seekbarValue = 6;
    public static int CustomSeekBar_seekbarValueColor = 7;
    public static int CustomSeekBar_seekbarValueIcon = 8;
    public static int CustomSeekBar_seekbarValueMinIcon = 9;

    private styleable() {}
  }
}
