package com.yj;

public final class R {
    public static final class anim {
        public static final int chat_slide_in_from_left;
        public static final int chat_slide_in_from_right;
        public static final int chat_slide_out_from_left;
        public static final int chat_slide_out_from_right;
        public static final int umeng_socialize_fade_in = 2130968593;
        public static final int umeng_socialize_fade_out = 2130968594;
        public static final int umeng_socialize_shareboard_animation_in = 2130968595;
        public static final int umeng_socialize_shareboard_animation_out = 2130968596;
        public static final int umeng_socialize_slide_in_from_bottom = 2130968597;
        public static final int umeng_socialize_slide_out_from_bottom = 2130968598;

        static {
            chat_slide_in_from_left = 2130968576;
            chat_slide_in_from_right = 2130968577;
            chat_slide_out_from_left = 2130968578;
            chat_slide_out_from_right = 2130968579;
        }
    }

    public static final class attr {
        public static final int behindOffset = 2130771971;
        public static final int behindScrollScale = 2130771973;
        public static final int behindWidth = 2130771972;
        public static final int fadeDegree = 2130771979;
        public static final int fadeEnabled = 2130771978;
        public static final int mode = 2130771968;
        public static final int selectorDrawable = 2130771981;
        public static final int selectorEnabled = 2130771980;
        public static final int shadowDrawable = 2130771976;
        public static final int shadowWidth = 2130771977;
        public static final int touchModeAbove = 2130771974;
        public static final int touchModeBehind = 2130771975;
        public static final int viewAbove = 2130771969;
        public static final int viewBehind = 2130771970;
    }

    public static final class color {
        public static final int black = 2131165203;
        public static final int button_text = 2131165200;
        public static final int chat_backgroud = 2131165210;
        public static final int common_bg = 2131165198;
        public static final int common_black = 2131165202;
        public static final int common_header = 2131165199;
        public static final int common_white = 2131165201;
        public static final int con_back_hover = 2131165208;
        public static final int con_divider_line = 2131165207;
        public static final int con_last_msg = 2131165205;
        public static final int con_msg_num = 2131165206;
        public static final int con_user_name = 2131165204;
        public static final int msg_backgroud = 2131165209;
        public static final int postcard_color = 2131165197;
        public static final int umeng_socialize_color_group = 2131165185;
        public static final int umeng_socialize_comments_bg = 2131165184;
        public static final int umeng_socialize_divider = 2131165188;
        public static final int umeng_socialize_edit_bg = 2131165195;
        public static final int umeng_socialize_grid_divider_line = 2131165196;
        public static final int umeng_socialize_list_item_bgcolor = 2131165187;
        public static final int umeng_socialize_list_item_textcolor = 2131165186;
        public static final int umeng_socialize_text_friends_list = 2131165191;
        public static final int umeng_socialize_text_share_content = 2131165192;
        public static final int umeng_socialize_text_time = 2131165189;
        public static final int umeng_socialize_text_title = 2131165190;
        public static final int umeng_socialize_text_ucenter = 2131165194;
        public static final int umeng_socialize_ucenter_bg = 2131165193;
    }

    public static final class dimen {
        public static final int alphabet_size = 2131230720;
        public static final int avatar_margin_left;
        public static final int avatar_margin_right;
        public static final int avatar_margin_top;
        public static final int avatar_mid_text;
        public static final int avatar_size;
        public static final int expression_size = 2131230733;
        public static final int letter_font_size = 2131230732;
        public static final int msg_card_avatar = 2131230723;
        public static final int msg_chat_arrow_width = 2131230725;
        public static final int msg_chat_avatar;
        public static final int msg_chat_corner_width = 2131230726;
        public static final int umeng_socialize_pad_window_height = 2131230721;
        public static final int umeng_socialize_pad_window_width = 2131230722;

        static {
            avatar_margin_left = 2131230728;
            avatar_margin_right = 2131230729;
            avatar_margin_top = 2131230730;
            avatar_mid_text = 2131230731;
            avatar_size = 2131230727;
            msg_chat_avatar = 2131230724;
        }
    }

    public static final class drawable {
        public static final int arrow_back = 2130837511;
        public static final int arrow_back_hover = 2130837512;
        public static final int circle_bg = 2130837527;
        public static final int common_text_hover = 2130837538;
        public static final int helper_avatar = 2130837566;
        public static final int ic_launcher = 2130837572;
        public static final int im_avatar_default;
        public static final int listviewarrow = 2130837583;
        public static final int message_left = 2130837613;
        public static final int message_left_hover = 2130837614;
        public static final int message_login = 2130837615;
        public static final int message_pic = 2130837616;
        public static final int message_right = 2130837617;
        public static final int message_right_hover = 2130837618;
        public static final int message_send = 2130837619;
        public static final int message_send_hover = 2130837620;
        public static final int msg_btn_send = 2130837623;
        public static final int msg_btn_zhenxinhua = 2130837624;
        public static final int msg_conversation_item = 2130837625;
        public static final int msg_delete_but_shape = 2130837626;
        public static final int msg_delete_cel_shape = 2130837627;
        public static final int msg_delete_shape = 2130837628;
        public static final int msg_edittext_back = 2130837629;
        public static final int msg_nologin_selector = 2130837630;
        public static final int msg_popo_left;
        public static final int msg_popo_right;
        public static final int msg_radius_back = 2130837633;
        public static final int msg_voice_back = 2130837634;
        public static final int nav_back = 2130837635;
        public static final int place = 2130837656;
        public static final int resend = 2130837678;
        public static final int umeng_socialize_action_back = 2130837754;
        public static final int umeng_socialize_action_back_normal = 2130837755;
        public static final int umeng_socialize_action_back_selected = 2130837756;
        public static final int umeng_socialize_at_button = 2130837757;
        public static final int umeng_socialize_at_normal = 2130837758;
        public static final int umeng_socialize_at_selected = 2130837759;
        public static final int umeng_socialize_bind_bg = 2130837760;
        public static final int umeng_socialize_button_blue = 2130837761;
        public static final int umeng_socialize_button_grey = 2130837762;
        public static final int umeng_socialize_button_grey_blue = 2130837763;
        public static final int umeng_socialize_button_login = 2130837764;
        public static final int umeng_socialize_button_login_normal = 2130837765;
        public static final int umeng_socialize_button_login_pressed = 2130837766;
        public static final int umeng_socialize_button_red = 2130837767;
        public static final int umeng_socialize_button_red_blue = 2130837768;
        public static final int umeng_socialize_button_white = 2130837769;
        public static final int umeng_socialize_button_white_blue = 2130837770;
        public static final int umeng_socialize_default_avatar = 2130837771;
        public static final int umeng_socialize_douban_off = 2130837772;
        public static final int umeng_socialize_douban_on = 2130837773;
        public static final int umeng_socialize_facebook = 2130837774;
        public static final int umeng_socialize_fetch_image = 2130837775;
        public static final int umeng_socialize_follow_check = 2130837776;
        public static final int umeng_socialize_follow_off = 2130837777;
        public static final int umeng_socialize_follow_on = 2130837778;
        public static final int umeng_socialize_google = 2130837779;
        public static final int umeng_socialize_light_bar_bg = 2130837780;
        public static final int umeng_socialize_light_bar_bg_pad = 2130837781;
        public static final int umeng_socialize_location_ic = 2130837782;
        public static final int umeng_socialize_location_off = 2130837783;
        public static final int umeng_socialize_location_on = 2130837784;
        public static final int umeng_socialize_nav_bar_bg = 2130837785;
        public static final int umeng_socialize_nav_bar_bg_pad = 2130837786;
        public static final int umeng_socialize_oauth_check = 2130837787;
        public static final int umeng_socialize_oauth_check_off = 2130837788;
        public static final int umeng_socialize_oauth_check_on = 2130837789;
        public static final int umeng_socialize_qq_off = 2130837790;
        public static final int umeng_socialize_qq_on = 2130837791;
        public static final int umeng_socialize_qzone_off = 2130837792;
        public static final int umeng_socialize_qzone_on = 2130837793;
        public static final int umeng_socialize_refersh = 2130837794;
        public static final int umeng_socialize_renren_off = 2130837795;
        public static final int umeng_socialize_renren_on = 2130837796;
        public static final int umeng_socialize_search_icon = 2130837797;
        public static final int umeng_socialize_shape_solid_black = 2130837798;
        public static final int umeng_socialize_shape_solid_grey = 2130837799;
        public static final int umeng_socialize_share_music = 2130837800;
        public static final int umeng_socialize_share_pic = 2130837801;
        public static final int umeng_socialize_share_to_button = 2130837802;
        public static final int umeng_socialize_share_transparent_corner = 2130837803;
        public static final int umeng_socialize_share_video = 2130837804;
        public static final int umeng_socialize_shareboard_item_background = 2130837805;
        public static final int umeng_socialize_sidebar_normal = 2130837806;
        public static final int umeng_socialize_sidebar_selected = 2130837807;
        public static final int umeng_socialize_sidebar_selector = 2130837808;
        public static final int umeng_socialize_sina_off = 2130837809;
        public static final int umeng_socialize_sina_on = 2130837810;
        public static final int umeng_socialize_title_back_bt = 2130837811;
        public static final int umeng_socialize_title_back_bt_normal = 2130837812;
        public static final int umeng_socialize_title_back_bt_selected = 2130837813;
        public static final int umeng_socialize_title_right_bt = 2130837814;
        public static final int umeng_socialize_title_right_bt_normal = 2130837815;
        public static final int umeng_socialize_title_right_bt_selected = 2130837816;
        public static final int umeng_socialize_title_tab_button_left = 2130837817;
        public static final int umeng_socialize_title_tab_button_right = 2130837818;
        public static final int umeng_socialize_title_tab_left_normal = 2130837819;
        public static final int umeng_socialize_title_tab_left_pressed = 2130837820;
        public static final int umeng_socialize_title_tab_right_normal = 2130837821;
        public static final int umeng_socialize_title_tab_right_pressed = 2130837822;
        public static final int umeng_socialize_twitter = 2130837823;
        public static final int umeng_socialize_tx_off = 2130837824;
        public static final int umeng_socialize_tx_on = 2130837825;
        public static final int umeng_socialize_wechat = 2130837826;
        public static final int umeng_socialize_wechat_gray = 2130837827;
        public static final int umeng_socialize_window_shadow_pad = 2130837828;
        public static final int umeng_socialize_wxcircle = 2130837829;
        public static final int umeng_socialize_wxcircle_gray = 2130837830;
        public static final int umeng_socialize_x_button = 2130837831;
        public static final int youchuo = 2130837849;

        static {
            im_avatar_default = 2130837578;
            msg_popo_left = 2130837631;
            msg_popo_right = 2130837632;
        }
    }

    public static final class id {
        public static final int avatar_img;
        public static final int btn_next;
        public static final int btn_pre;
        public static final int chatBg = 2131296486;
        public static final int chat_img_iv = 2131296614;
        public static final int chat_img_rl = 2131296613;
        public static final int chat_input_et;
        public static final int chat_lv;
        public static final int chat_send_btn;
        public static final int chatting_footer = 2131296488;
        public static final int conversation_avatar;
        public static final int conversation_chat_to_name;
        public static final int conversation_text;
        public static final int conversation_time;
        public static final int converstion_badge;
        public static final int dateTime_tv;
        public static final int delete;
        public static final int delete_cancel;
        public static final int delete_des;
        public static final int downloading_pb = 2131296615;
        public static final int f_img_avatar = 2131296493;
        public static final int fullscreen = 2131296259;
        public static final int header = 2131296485;
        public static final int left = 2131296257;
        public static final int lin_footer = 2131296489;
        public static final int listView = 2131296639;
        public static final int login_button;
        public static final int login_layout;
        public static final int margin = 2131296260;
        public static final int msg_parent = 2131296502;
        public static final int msg_status_area;
        public static final int nologin_layout;
        public static final int none = 2131296261;
        public static final int progress_bar_parent = 2131296663;
        public static final int re_send;
        public static final int right = 2131296258;
        public static final int search_text = 2131296638;
        public static final int section = 2131296636;
        public static final int selected_view = 2131296256;
        public static final int sending;
        public static final int slideBar = 2131296640;
        public static final int slidingmenumain = 2131296611;
        public static final int talk_box_content;
        public static final int text_panel_ll = 2131296490;
        public static final int threads_lv;
        public static final int title;
        public static final int umeng_socialize_alert_body = 2131296643;
        public static final int umeng_socialize_alert_button = 2131296645;
        public static final int umeng_socialize_alert_footer = 2131296644;
        public static final int umeng_socialize_avatar_imv = 2131296627;
        public static final int umeng_socialize_bind_cancel = 2131296652;
        public static final int umeng_socialize_bind_douban = 2131296650;
        public static final int umeng_socialize_bind_no_tip = 2131296651;
        public static final int umeng_socialize_bind_qzone = 2131296646;
        public static final int umeng_socialize_bind_renren = 2131296649;
        public static final int umeng_socialize_bind_sina = 2131296648;
        public static final int umeng_socialize_bind_tel = 2131296647;
        public static final int umeng_socialize_first_area = 2131296655;
        public static final int umeng_socialize_first_area_title = 2131296654;
        public static final int umeng_socialize_follow = 2131296660;
        public static final int umeng_socialize_follow_check = 2131296661;
        public static final int umeng_socialize_follow_layout = 2131296667;
        public static final int umeng_socialize_full_alert_dialog_divider = 2131296658;
        public static final int umeng_socialize_full_alert_dialog_item_icon = 2131296629;
        public static final int umeng_socialize_full_alert_dialog_item_status = 2131296631;
        public static final int umeng_socialize_full_alert_dialog_item_text = 2131296630;
        public static final int umeng_socialize_line_serach = 2131296637;
        public static final int umeng_socialize_list_fds = 2131296624;
        public static final int umeng_socialize_list_fds_root = 2131296626;
        public static final int umeng_socialize_list_progress = 2131296625;
        public static final int umeng_socialize_list_recently_fds_root = 2131296623;
        public static final int umeng_socialize_location_ic = 2131296669;
        public static final int umeng_socialize_location_progressbar = 2131296670;
        public static final int umeng_socialize_platforms_lv = 2131296634;
        public static final int umeng_socialize_platforms_lv_second = 2131296635;
        public static final int umeng_socialize_post_fetch_image = 2131296677;
        public static final int umeng_socialize_progress = 2131296641;
        public static final int umeng_socialize_second_area = 2131296657;
        public static final int umeng_socialize_second_area_title = 2131296656;
        public static final int umeng_socialize_share_at = 2131296671;
        public static final int umeng_socialize_share_bottom_area = 2131296666;
        public static final int umeng_socialize_share_edittext = 2131296675;
        public static final int umeng_socialize_share_info = 2131296633;
        public static final int umeng_socialize_share_location = 2131296668;
        public static final int umeng_socialize_share_previewImg = 2131296672;
        public static final int umeng_socialize_share_previewImg_progressbar = 2131296674;
        public static final int umeng_socialize_share_previewImg_remove = 2131296673;
        public static final int umeng_socialize_share_root = 2131296664;
        public static final int umeng_socialize_share_titlebar = 2131296665;
        public static final int umeng_socialize_share_word_num = 2131296676;
        public static final int umeng_socialize_shareboard_image = 2131296678;
        public static final int umeng_socialize_shareboard_pltform_name = 2131296679;
        public static final int umeng_socialize_spinner_img = 2131296680;
        public static final int umeng_socialize_spinner_txt = 2131296681;
        public static final int umeng_socialize_switcher = 2131296622;
        public static final int umeng_socialize_text_view = 2131296628;
        public static final int umeng_socialize_tipinfo = 2131296642;
        public static final int umeng_socialize_title = 2131296632;
        public static final int umeng_socialize_title_bar_leftBt = 2131296682;
        public static final int umeng_socialize_title_bar_middleTv = 2131296683;
        public static final int umeng_socialize_title_bar_middle_tab = 2131296684;
        public static final int umeng_socialize_title_bar_rightBt = 2131296687;
        public static final int umeng_socialize_title_bar_rightBt_progress = 2131296688;
        public static final int umeng_socialize_title_middle_left = 2131296685;
        public static final int umeng_socialize_title_middle_right = 2131296686;
        public static final int umeng_socialize_titlebar = 2131296659;
        public static final int umeng_xp_ScrollView = 2131296653;
        public static final int webView = 2131296662;
        public static final int xlistview_footer_content;
        public static final int xlistview_footer_hint_textview;
        public static final int xlistview_footer_progressbar;
        public static final int xlistview_header_arrow;
        public static final int xlistview_header_content;
        public static final int xlistview_header_progressbar;

        static {
            avatar_img = 2131296617;
            btn_next = 2131296336;
            btn_pre = 2131296334;
            chat_input_et = 2131296491;
            chat_lv = 2131296487;
            chat_send_btn = 2131296492;
            conversation_avatar = 2131296494;
            conversation_chat_to_name = 2131296496;
            conversation_text = 2131296497;
            conversation_time = 2131296498;
            converstion_badge = 2131296495;
            dateTime_tv = 2131296616;
            delete = 2131296501;
            delete_cancel = 2131296500;
            delete_des = 2131296499;
            login_button = 2131296505;
            login_layout = 2131296458;
            msg_status_area = 2131296619;
            nologin_layout = 2131296504;
            re_send = 2131296620;
            sending = 2131296621;
            talk_box_content = 2131296618;
            threads_lv = 2131296503;
            title = 2131296335;
            xlistview_footer_content = 2131296742;
            xlistview_footer_hint_textview = 2131296744;
            xlistview_footer_progressbar = 2131296743;
            xlistview_header_arrow = 2131296746;
            xlistview_header_content = 2131296745;
            xlistview_header_progressbar = 2131296747;
        }
    }

    public static final class layout {
        public static final int common_head = 2130903053;
        public static final int msg_chat;
        public static final int msg_chatting_footer = 2130903090;
        public static final int msg_conversation_item;
        public static final int msg_delete_confirm;
        public static final int msg_main;
        public static final int slidingmenumain = 2130903120;
        public static final int talk_box_image_item = 2130903122;
        public static final int talk_box_item;
        public static final int talk_box_tv;
        public static final int umeng_bak_at_list = 2130903125;
        public static final int umeng_bak_at_list_item = 2130903126;
        public static final int umeng_bak_platform_item_simple = 2130903127;
        public static final int umeng_bak_platform_selector_dialog = 2130903128;
        public static final int umeng_socialize_at_item = 2130903129;
        public static final int umeng_socialize_at_overlay = 2130903130;
        public static final int umeng_socialize_at_view = 2130903131;
        public static final int umeng_socialize_base_alert_dialog = 2130903132;
        public static final int umeng_socialize_base_alert_dialog_button = 2130903133;
        public static final int umeng_socialize_bind_select_dialog = 2130903134;
        public static final int umeng_socialize_composer_header = 2130903135;
        public static final int umeng_socialize_failed_load_page = 2130903136;
        public static final int umeng_socialize_full_alert_dialog = 2130903137;
        public static final int umeng_socialize_full_alert_dialog_item = 2130903138;
        public static final int umeng_socialize_full_curtain = 2130903139;
        public static final int umeng_socialize_oauth_dialog = 2130903140;
        public static final int umeng_socialize_post_share = 2130903141;
        public static final int umeng_socialize_shareboard_item = 2130903142;
        public static final int umeng_socialize_simple_spinner_item = 2130903143;
        public static final int umeng_socialize_titile_bar = 2130903144;
        public static final int xlistview_footer;
        public static final int xlistview_header;

        static {
            msg_chat = 2130903089;
            msg_conversation_item = 2130903091;
            msg_delete_confirm = 2130903092;
            msg_main = 2130903093;
            talk_box_item = 2130903123;
            talk_box_tv = 2130903124;
            xlistview_footer = 2130903153;
            xlistview_header = 2130903154;
        }
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int com_facebook_loading = 2131034172;
        public static final int msg_title;
        public static final int pull_to_refresh_pull_label = 2131034113;
        public static final int pull_to_refresh_refreshing_label = 2131034115;
        public static final int pull_to_refresh_release_label = 2131034114;
        public static final int pull_to_refresh_tap_label = 2131034116;
        public static final int read = 2131034176;
        public static final int umeng_example_home_btn_plus = 2131034165;
        public static final int umeng_socialize_back = 2131034120;
        public static final int umeng_socialize_cancel_btn_str = 2131034168;
        public static final int umeng_socialize_comment = 2131034118;
        public static final int umeng_socialize_comment_detail = 2131034119;
        public static final int umeng_socialize_content_hint = 2131034167;
        public static final int umeng_socialize_friends = 2131034122;
        public static final int umeng_socialize_img_des = 2131034170;
        public static final int umeng_socialize_login = 2131034133;
        public static final int umeng_socialize_login_qq = 2131034132;
        public static final int umeng_socialize_msg_hor = 2131034128;
        public static final int umeng_socialize_msg_min = 2131034127;
        public static final int umeng_socialize_msg_sec = 2131034126;
        public static final int umeng_socialize_near_At = 2131034121;
        public static final int umeng_socialize_network_break_alert = 2131034117;
        public static final int umeng_socialize_send = 2131034123;
        public static final int umeng_socialize_send_btn_str = 2131034169;
        public static final int umeng_socialize_share = 2131034171;
        public static final int umeng_socialize_share_content = 2131034131;
        public static final int umeng_socialize_text_add_custom_platform = 2131034164;
        public static final int umeng_socialize_text_authorize = 2131034135;
        public static final int umeng_socialize_text_choose_account = 2131034134;
        public static final int umeng_socialize_text_comment_hint = 2131034139;
        public static final int umeng_socialize_text_douban_key = 2131034161;
        public static final int umeng_socialize_text_friend_list = 2131034140;
        public static final int umeng_socialize_text_loading_message = 2131034155;
        public static final int umeng_socialize_text_login_fail = 2131034138;
        public static final int umeng_socialize_text_qq_key = 2131034158;
        public static final int umeng_socialize_text_qq_zone_key = 2131034159;
        public static final int umeng_socialize_text_renren_key = 2131034160;
        public static final int umeng_socialize_text_sina_key = 2131034157;
        public static final int umeng_socialize_text_tencent_key = 2131034156;
        public static final int umeng_socialize_text_tencent_no_connection = 2131034142;
        public static final int umeng_socialize_text_tencent_no_install = 2131034145;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131034143;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131034144;
        public static final int umeng_socialize_text_ucenter = 2131034137;
        public static final int umeng_socialize_text_unauthorize = 2131034136;
        public static final int umeng_socialize_text_visitor = 2131034141;
        public static final int umeng_socialize_text_waitting = 2131034146;
        public static final int umeng_socialize_text_waitting_message = 2131034154;
        public static final int umeng_socialize_text_waitting_qq = 2131034151;
        public static final int umeng_socialize_text_waitting_qzone = 2131034152;
        public static final int umeng_socialize_text_waitting_redirect = 2131034153;
        public static final int umeng_socialize_text_waitting_share = 2131034166;
        public static final int umeng_socialize_text_waitting_weixin = 2131034147;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131034148;
        public static final int umeng_socialize_text_waitting_yixin = 2131034149;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131034150;
        public static final int umeng_socialize_text_weixin_circle_key = 2131034163;
        public static final int umeng_socialize_text_weixin_key = 2131034162;
        public static final int umeng_socialize_tip_blacklist = 2131034124;
        public static final int umeng_socialize_tip_loginfailed = 2131034125;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131034129;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131034130;
        public static final int xlistview_footer_hint_normal;
        public static final int xlistview_footer_hint_ready;

        static {
            msg_title = 2131034173;
            xlistview_footer_hint_normal = 2131034174;
            xlistview_footer_hint_ready = 2131034175;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int Theme_UMDefault = 2131099659;
        public static final int Theme_UMDialog = 2131099658;
        public static final int chat_content_date_style;
        public static final int umeng_socialize_action_bar_item_im = 2131099651;
        public static final int umeng_socialize_action_bar_item_tv = 2131099652;
        public static final int umeng_socialize_action_bar_itemlayout = 2131099650;
        public static final int umeng_socialize_dialog_anim_fade = 2131099656;
        public static final int umeng_socialize_dialog_animations = 2131099655;
        public static final int umeng_socialize_divider = 2131099660;
        public static final int umeng_socialize_edit_padding = 2131099662;
        public static final int umeng_socialize_list_item = 2131099661;
        public static final int umeng_socialize_popup_dialog = 2131099654;
        public static final int umeng_socialize_popup_dialog_anim = 2131099653;
        public static final int umeng_socialize_shareboard_animation = 2131099657;

        static {
            chat_content_date_style = 2131099663;
        }
    }

    public static final class styleable {
        public static final int[] SlidingMenu = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
                2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
                2130771981};
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
    }
}
