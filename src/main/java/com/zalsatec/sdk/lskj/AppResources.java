/*
 * Defines named int constants in four nested static holders, DrawableResources, IdResources,
 * LayoutResources and StringResources, and nothing else: there are no methods, no state that
 * changes and no call order to respect. Each holder's values lie in a numeric band of its own. The
 * bands do not overlap and rise from the first holder to the last, so any given int matches at
 * most one constant in the file. Within a holder, constants are listed by name in character-code
 * order and their values rise with that order, in runs of consecutive numbers broken by gaps.
 */
package com.zalsatec.sdk.lskj;

/**
 * The outer class declares no fields or methods of its own, only the four holders, and every
 * member is static, so callers never need an instance. Across the file the smallest value is
 * 2131230726 and the largest is 2131691174. Every constant is therefore a positive int, so 0 or
 * any negative int can serve as a "none" marker without matching one of them. All fields are
 * static final ints with literal initializers, which makes them compile-time constants that the
 * Java compiler inlines into callers; changing a number here reaches other classes only when they
 * are recompiled.
 */
public class AppResources {
    /**
     * Holds 384 constants whose values run from 2131230726 to 2131231614. The band lies wholly
     * below IdResources, whose lowest value is 2131296265. Values rise strictly with the name
     * order, but not by one each time. Code must therefore take each value from its named field
     * and never work it out by adding to a neighbour, because the many gaps in this band break
     * that arithmetic.
     */
    public static final class DrawableResources {
        /**
         * This entry opens the longest unbroken run in the holder: the 83 abc_ constants go up by
         * exactly one per line, from 2131230726 here to 2131230808 for abc_vector_test, and
         * 2131230726 + 82 = 2131230808. Inside this run only, the value of an entry n places
         * further down is this value plus n.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        /**
         * The _000 and _015 suffixes are part of the names, not offsets:
         * abc_btn_check_to_on_mtrl_015 is just the next value, 2131230731, one above this one.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        /**
         * The numeric suffixes 00001 and 00012 are not reflected in the values either; these two
         * fields are simply 2131230737 and 2131230738, next in sequence.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        /**
         * Last entry of the opening run. The next constant, avd_hide_password, is 2131230825, so
         * no constant in this file takes any of the sixteen values from 2131230809 to 2131230824.
         */
        public static final int abc_vector_test = 2131230808;
        /**
         * avd_hide_password and avd_show_password start a new run, 2131230825 and 2131230826,
         * which carries on without a break into the az_list_ group below.
         */
        public static final int avd_hide_password = 2131230825;
        public static final int avd_show_password = 2131230826;
        /**
         * Seven az_list_ entries go from 2131230827 to 2131230833. They follow avd_show_password
         * with no gap, so the run from avd_hide_password to az_list_sidebar_background covers nine
         * values in a row.
         */
        public static final int az_list_emotionstore_progresscancelbtn = 2131230827;
        public static final int az_list_search_bar_edit_normal = 2131230828;
        public static final int az_list_search_bar_edit_pressed = 2131230829;
        public static final int az_list_search_bar_edit_selector = 2131230830;
        public static final int az_list_search_bar_icon_normal = 2131230831;
        public static final int az_list_show_head_toast_bg = 2131230832;
        public static final int az_list_sidebar_background = 2131230833;
        /**
         * The base_ group starts after a jump from 2131230833 to 2131230848, skipping fourteen
         * values. From here the 37 entries up to base_white_item_bg_normal rise by one each:
         * 2131230848 + 36 = 2131230884.
         */
        public static final int base_cb_togglebutton_off = 2131230848;
        public static final int base_cb_togglebutton_on = 2131230849;
        public static final int base_ic_device_dis_select = 2131230850;
        public static final int base_ic_device_select = 2131230851;
        public static final int base_ic_door_contact_bg = 2131230852;
        public static final int base_ic_down_arrow = 2131230853;
        public static final int base_ic_down_icon = 2131230854;
        public static final int base_ic_finish = 2131230855;
        public static final int base_ic_right_arrow = 2131230856;
        public static final int base_ic_select_area_a = 2131230857;
        public static final int base_ic_select_area_b = 2131230858;
        public static final int base_ic_select_curtain = 2131230859;
        public static final int base_ic_select_curtain_white = 2131230860;
        public static final int base_ic_select_light_a = 2131230861;
        public static final int base_ic_select_light_b = 2131230862;
        /**
         * The spelling "secen" is kept exactly as declared; callers must use the same spelling,
         * because the Java name is the only link to this value.
         */
        public static final int base_ic_select_secen_a = 2131230863;
        public static final int base_ic_select_secen_b = 2131230864;
        public static final int base_ic_select_switch = 2131230865;
        public static final int base_ic_select_switch_white = 2131230866;
        public static final int base_ic_select_type_bg = 2131230867;
        public static final int base_ic_setting_white_128px = 2131230868;
        public static final int base_item_bg_normal = 2131230869;
        public static final int base_item_bg_press = 2131230870;
        public static final int base_selector_cb_togglebutton_bg = 2131230871;
        public static final int base_selector_item_bg = 2131230872;
        public static final int base_selector_select_checkbox_bg = 2131230873;
        public static final int base_selector_white_item_bg = 2131230874;
        public static final int base_shape_bg_blue = 2131230875;
        public static final int base_shape_bg_delete = 2131230876;
        public static final int base_shape_btn_add_bg = 2131230877;
        public static final int base_shape_btn_type_bind_switch_bg = 2131230878;
        public static final int base_shape_btn_type_unbind_switch_bg = 2131230879;
        public static final int base_shape_grey_s_bg = 2131230880;
        public static final int base_shape_rectangle_bg = 2131230881;
        public static final int base_shape_round_dialog_bg = 2131230882;
        public static final int base_shape_search_bg = 2131230883;
        public static final int base_white_item_bg_normal = 2131230884;
        /**
         * The btn_N_v52 pairs in this run follow a fixed pattern. _normal is 2131230887 + 2*N and
         * _pressed is that value plus one. For N = 4 this gives 2131230895 and 2131230896, which
         * match btn_4_v52_normal and btn_4_v52_pressed. The pattern comes only from the listed
         * numbers; nothing in the code enforces it.
         */
        public static final int btn_0_v52_normal = 2131230887;
        public static final int btn_0_v52_pressed = 2131230888;
        public static final int btn_1_v52_normal = 2131230889;
        public static final int btn_1_v52_pressed = 2131230890;
        public static final int btn_2_v52_normal = 2131230891;
        public static final int btn_2_v52_pressed = 2131230892;
        public static final int btn_3_v52_normal = 2131230893;
        public static final int btn_3_v52_pressed = 2131230894;
        public static final int btn_4_v52_normal = 2131230895;
        public static final int btn_4_v52_pressed = 2131230896;
        public static final int btn_5_v52_normal = 2131230897;
        public static final int btn_5_v52_pressed = 2131230898;
        public static final int btn_6_v52_normal = 2131230899;
        public static final int btn_6_v52_pressed = 2131230900;
        public static final int btn_7_v52_normal = 2131230901;
        public static final int btn_7_v52_pressed = 2131230902;
        public static final int btn_8_v52_normal = 2131230903;
        public static final int btn_8_v52_pressed = 2131230904;
        public static final int btn_9_v52_normal = 2131230905;
        /**
         * Ends the twenty-value btn_N_v52 run at 2131230906 (2131230887 + 19). The next entry,
         * btn_bc_a, is 2131230910, leaving 2131230907 to 2131230909 unassigned in this file.
         */
        public static final int btn_9_v52_pressed = 2131230906;
        /**
         * From here the btn_ entries come in short runs of two to five values with gaps between
         * them, for example 2131230913 then 2131230916 before btn_br. Pairs like _a/_b sit next to
         * each other, but a lone name such as btn_br can sit directly before its _a partner
         * (2131230916 and 2131230917) rather than matching a _b.
         */
        public static final int btn_bc_a = 2131230910;
        public static final int btn_bc_b = 2131230911;
        public static final int btn_birthday_a = 2131230912;
        public static final int btn_birthday_b = 2131230913;
        /**
         * btn_br has no _b partner here; its neighbour btn_br_a is one higher. The same holds for
         * btn_dr, btn_kc, btn_lr, btn_mb and btn_sb. Code that builds pair lookups must not assume
         * every base name has both suffixes.
         */
        public static final int btn_br = 2131230916;
        public static final int btn_br_a = 2131230917;
        public static final int btn_dr = 2131230924;
        public static final int btn_dr_a = 2131230925;
        public static final int btn_fanlamp_a = 2131230926;
        public static final int btn_fanlamp_b = 2131230927;
        public static final int btn_gm_a = 2131230935;
        public static final int btn_gm_b = 2131230936;
        /**
         * btn_gr is one of the few names with all three forms: plain, _a and _b take 2131230937,
         * 2131230938 and 2131230939 in that order.
         */
        public static final int btn_gr = 2131230937;
        public static final int btn_gr_a = 2131230938;
        public static final int btn_gr_b = 2131230939;
        public static final int btn_home_a = 2131230940;
        public static final int btn_home_b = 2131230941;
        /**
         * The ten btn_ir_num_N_v52 entries follow btn_home_b with no gap and obey btn_ir_num_N_v52
         * = 2131230942 + N. For N = 7 that gives 2131230949, matching the field below. Unlike
         * btn_N_v52 above, there is one value per digit, not two.
         */
        public static final int btn_ir_num_0_v52 = 2131230942;
        public static final int btn_ir_num_1_v52 = 2131230943;
        public static final int btn_ir_num_2_v52 = 2131230944;
        public static final int btn_ir_num_3_v52 = 2131230945;
        public static final int btn_ir_num_4_v52 = 2131230946;
        public static final int btn_ir_num_5_v52 = 2131230947;
        public static final int btn_ir_num_6_v52 = 2131230948;
        public static final int btn_ir_num_7_v52 = 2131230949;
        public static final int btn_ir_num_8_v52 = 2131230950;
        public static final int btn_ir_num_9_v52 = 2131230951;
        public static final int btn_journey_a = 2131230952;
        public static final int btn_journey_b = 2131230953;
        public static final int btn_kc = 2131230954;
        public static final int btn_kc_a = 2131230955;
        public static final int btn_leave_a = 2131230956;
        public static final int btn_leave_b = 2131230957;
        /**
         * btn_light has no _a or _b forms and sits between btn_leave_b (2131230957) and
         * btn_lightrgb_a (2131230959). It shows that the character ordering puts the shorter name
         * before any longer name it prefixes.
         */
        public static final int btn_light = 2131230958;
        public static final int btn_lightrgb_a = 2131230959;
        public static final int btn_lightrgb_b = 2131230960;
        public static final int btn_lr = 2131230963;
        public static final int btn_lr_a = 2131230964;
        public static final int btn_mb = 2131230968;
        public static final int btn_mb_a = 2131230969;
        public static final int btn_movie_a = 2131230971;
        public static final int btn_movie_b = 2131230972;
        public static final int btn_party_a = 2131230977;
        public static final int btn_party_b = 2131230978;
        public static final int btn_read_a = 2131230981;
        public static final int btn_read_b = 2131230982;
        public static final int btn_receive_a = 2131230983;
        public static final int btn_receive_b = 2131230984;
        public static final int btn_romantic_a = 2131230985;
        public static final int btn_romantic_b = 2131230986;
        public static final int btn_safe_a = 2131230987;
        public static final int btn_safe_b = 2131230988;
        /**
         * This entry opens a thirty-value run up to btn_use_9_b at 2131231019. Inside it,
         * btn_use_K_a is 2131231002 + 2*(K - 1) and btn_use_K_b is one more. For K = 5: 2131231002
         * + 8 = 2131231010, matching btn_use_5_a.
         */
        public static final int btn_sb = 2131230990;
        public static final int btn_sb_a = 2131230991;
        public static final int btn_security_lights_a = 2131230992;
        public static final int btn_security_lights_b = 2131230993;
        public static final int btn_sleep_a = 2131230994;
        public static final int btn_sleep_b = 2131230995;
        public static final int btn_small_a = 2131230996;
        public static final int btn_small_b = 2131230997;
        public static final int btn_suckle_a = 2131230998;
        public static final int btn_suckle_b = 2131230999;
        public static final int btn_switch_a = 2131231000;
        public static final int btn_switch_b = 2131231001;
        public static final int btn_use_1_a = 2131231002;
        public static final int btn_use_1_b = 2131231003;
        public static final int btn_use_2_a = 2131231004;
        public static final int btn_use_2_b = 2131231005;
        public static final int btn_use_3_a = 2131231006;
        public static final int btn_use_3_b = 2131231007;
        public static final int btn_use_4_a = 2131231008;
        public static final int btn_use_4_b = 2131231009;
        public static final int btn_use_5_a = 2131231010;
        public static final int btn_use_5_b = 2131231011;
        public static final int btn_use_6_a = 2131231012;
        public static final int btn_use_6_b = 2131231013;
        public static final int btn_use_7_a = 2131231014;
        public static final int btn_use_7_b = 2131231015;
        public static final int btn_use_8_a = 2131231016;
        public static final int btn_use_8_b = 2131231017;
        public static final int btn_use_9_a = 2131231018;
        public static final int btn_use_9_b = 2131231019;
        /**
         * The btn_ws pair, 2131231022 and 2131231023, closes the btn_ entries after a skip of two
         * values following 2131231019.
         */
        public static final int btn_ws_a = 2131231022;
        public static final int btn_ws_b = 2131231023;
        /**
         * The six design_ entries run from 2131231037 to 2131231042 in unbroken order. They come
         * after a gap of thirteen values (2131231024 to 2131231036) that no constant here uses.
         */
        public static final int design_bottom_navigation_item_background = 2131231037;
        public static final int design_fab_background = 2131231038;
        public static final int design_ic_visibility = 2131231039;
        public static final int design_ic_visibility_off = 2131231040;
        public static final int design_password_eye = 2131231041;
        public static final int design_snackbar_background = 2131231042;
        /**
         * From here to icon_water the values are sparse. Gaps range from one value, as between
         * ic_help_white_48px at 2131231123 and ic_gas_warn_b at 2131231121, to dozens, as from
         * 2131231042 to 2131231083. Most _a/_b and _off/_on pairs still sit next to each other.
         */
        public static final int ic_area_default_a = 2131231083;
        public static final int ic_area_default_b = 2131231084;
        public static final int ic_base_back_icon = 2131231093;
        public static final int ic_curtain_a = 2131231099;
        public static final int ic_curtain_b = 2131231100;
        public static final int ic_delete = 2131231101;
        public static final int ic_down_arrow_base = 2131231111;
        public static final int ic_gas_warn_a = 2131231120;
        public static final int ic_gas_warn_b = 2131231121;
        /**
         * ic_help_white_48px is 2131231123, two above ic_gas_warn_b's 2131231121, so even entries
         * next to each other in the listing are not always one apart.
         */
        public static final int ic_help_white_48px = 2131231123;
        public static final int ic_invis = 2131231129;
        public static final int ic_item_yk_icon = 2131231131;
        public static final int ic_launcher = 2131231134;
        public static final int ic_left_yk_icon = 2131231137;
        public static final int ic_light_voice_warn_a = 2131231138;
        public static final int ic_light_voice_warn_b = 2131231139;
        /**
         * _off sorts before _on by character code ('f' below 'n'), so in every off/on pair shown
         * here the _off value is the lower of the two, for example 2131231153 against 2131231154.
         */
        public static final int ic_new_switch_off = 2131231153;
        public static final int ic_new_switch_on = 2131231154;
        public static final int ic_other_device_a = 2131231159;
        public static final int ic_other_device_b = 2131231160;
        public static final int ic_scene_default_a = 2131231189;
        public static final int ic_scene_default_b = 2131231190;
        public static final int ic_security_gas_on = 2131231192;
        public static final int ic_select_security_a = 2131231206;
        public static final int ic_select_security_b = 2131231207;
        public static final int ic_switch_light_off = 2131231221;
        public static final int ic_switch_light_on = 2131231222;
        public static final int ic_switch_other_off = 2131231225;
        public static final int ic_switch_other_on = 2131231226;
        public static final int ic_temp_humsd = 2131231229;
        public static final int ic_temp_humsd_b = 2131231230;
        public static final int ic_tough_switch_icon_off = 2131231235;
        public static final int ic_tough_switch_icon_on = 2131231236;
        public static final int ic_valve_a = 2131231245;
        public static final int ic_valve_b = 2131231246;
        /**
         * ic_vis at 2131231247 directly follows ic_valve_b at 2131231246. Name order, not meaning,
         * decides where an entry lands, so ic_invis and ic_vis are far apart (2131231129 and
         * 2131231247).
         */
        public static final int ic_vis = 2131231247;
        /**
         * The five icon_ entries are spread out, at 2131231262, 2131231270, 2131231280, 2131231291
         * and 2131231301, with no two of them adjacent.
         */
        public static final int icon_camera = 2131231262;
        public static final int icon_gas = 2131231270;
        public static final int icon_passive = 2131231280;
        public static final int icon_smoke = 2131231291;
        public static final int icon_water = 2131231301;
        /**
         * Thirteen consecutive values follow, from navigation_empty_icon at 2131231354 to
         * notify_panel_notification_icon_bg at 2131231366 (2131231354 + 12). It is the longest
         * unbroken run in the second half of this holder.
         */
        public static final int navigation_empty_icon = 2131231354;
        public static final int notification_action_background = 2131231355;
        public static final int notification_bg = 2131231356;
        public static final int notification_bg_low = 2131231357;
        public static final int notification_bg_low_normal = 2131231358;
        public static final int notification_bg_low_pressed = 2131231359;
        public static final int notification_bg_normal = 2131231360;
        public static final int notification_bg_normal_pressed = 2131231361;
        public static final int notification_icon_background = 2131231362;
        public static final int notification_template_icon_bg = 2131231363;
        public static final int notification_template_icon_low_bg = 2131231364;
        public static final int notification_tile_bg = 2131231365;
        public static final int notify_panel_notification_icon_bg = 2131231366;
        public static final int ptr_rotate_arrow = 2131231372;
        public static final int scan_light = 2131231381;
        /**
         * The yk_ group is the last block in this holder. It is almost one run from 2131231523 to
         * 2131231614, broken only at 2131231527, 2131231593 and 2131231609, where no constant
         * takes the value.
         */
        public static final int yk_add = 2131231523;
        public static final int yk_add_info_icon = 2131231524;
        public static final int yk_add_wifi_icon = 2131231525;
        public static final int yk_air = 2131231526;
        /**
         * The first gap in the yk_ group is here: yk_air is 2131231526 and yk_air_chushi is
         * 2131231528, so 2131231527 is skipped. From yk_air_chushi to yk_num_key the values then
         * rise by one over 65 entries: 2131231528 + 64 = 2131231592.
         */
        public static final int yk_air_chushi = 2131231528;
        public static final int yk_air_hot = 2131231529;
        public static final int yk_air_ice = 2131231530;
        public static final int yk_air_lr_a = 2131231531;
        public static final int yk_air_lr_d = 2131231532;
        public static final int yk_air_power = 2131231533;
        public static final int yk_air_power_pre = 2131231534;
        public static final int yk_air_power_selector = 2131231535;
        /**
         * The double underscore in yk_air_scen__power is part of the declared name; '_' (95) sorts
         * below 'c' (99), which places it before yk_air_scen_cool.
         */
        public static final int yk_air_scen__power = 2131231536;
        public static final int yk_air_scen_cool = 2131231537;
        public static final int yk_air_scen_healthy = 2131231538;
        public static final int yk_air_scen_work = 2131231539;
        public static final int yk_air_speed = 2131231540;
        /**
         * yk_air_speed1, speed2 and speed3 each pair with a _d variant one above them, but the
         * plain yk_air_speed sits in front of the three rather than matching any single digit.
         */
        public static final int yk_air_speed1 = 2131231541;
        public static final int yk_air_speed1_d = 2131231542;
        public static final int yk_air_speed2 = 2131231543;
        public static final int yk_air_speed2_d = 2131231544;
        public static final int yk_air_speed3 = 2131231545;
        public static final int yk_air_speed3_d = 2131231546;
        public static final int yk_air_ud_a = 2131231547;
        public static final int yk_air_ud_d = 2131231548;
        public static final int yk_air_wind = 2131231549;
        public static final int yk_audio = 2131231550;
        public static final int yk_back = 2131231551;
        public static final int yk_bg_circle = 2131231552;
        public static final int yk_bg_circle_theme = 2131231553;
        public static final int yk_bg_info_item = 2131231554;
        public static final int yk_bg_oval = 2131231555;
        public static final int yk_bg_rectangle_vertical = 2131231556;
        public static final int yk_bg_rectangle_white = 2131231557;
        public static final int yk_bg_temp_vertical = 2131231558;
        /**
         * yk_bind has the same simple name as StringResources.yk_bind, but a different value
         * (2131231559 against 2131691071). A static import of both holders' members would make the
         * unqualified name ambiguous.
         */
        public static final int yk_bind = 2131231559;
        public static final int yk_box = 2131231560;
        public static final int yk_btn_add = 2131231561;
        public static final int yk_btn_bg_onclick = 2131231562;
        public static final int yk_btn_bg_pre = 2131231563;
        public static final int yk_btn_selector = 2131231564;
        public static final int yk_camera = 2131231565;
        public static final int yk_ctrl_arrows = 2131231566;
        public static final int yk_ctrl_background = 2131231567;
        public static final int yk_ctrl_bg_smart = 2131231568;
        public static final int yk_ctrl_bluetoothstyle = 2131231569;
        public static final int yk_ctrl_nav_top = 2131231570;
        public static final int yk_ctrl_radar = 2131231571;
        public static final int yk_ctrl_selected_search_bluetooth = 2131231572;
        public static final int yk_ctrl_selected_small_square = 2131231573;
        public static final int yk_ctrl_small_square = 2131231574;
        public static final int yk_ctrl_unselected_search_bluetooth = 2131231575;
        public static final int yk_ctrl_unselected_setting = 2131231576;
        public static final int yk_ctrl_unselected_small_square = 2131231577;
        public static final int yk_ctrl_wifi_mark = 2131231578;
        public static final int yk_ctrl_wificenter = 2131231579;
        public static final int yk_delete_icon = 2131231580;
        public static final int yk_device_icon = 2131231581;
        public static final int yk_down = 2131231582;
        public static final int yk_dvd = 2131231583;
        public static final int yk_fan = 2131231584;
        public static final int yk_home = 2131231585;
        public static final int yk_ic_pop_add_bg = 2131231586;
        public static final int yk_icon_rename = 2131231587;
        public static final int yk_info = 2131231588;
        public static final int yk_input = 2131231589;
        public static final int yk_left = 2131231590;
        public static final int yk_light = 2131231591;
        public static final int yk_num_key = 2131231592;
        /**
         * The second gap in the yk_ group: yk_num_key is 2131231592 and yk_power is 2131231594, so
         * 2131231593 is unused here. From yk_power the run goes on to yk_tv at 2131231608.
         */
        public static final int yk_power = 2131231594;
        public static final int yk_power_led = 2131231595;
        public static final int yk_projector = 2131231596;
        public static final int yk_purifier = 2131231597;
        public static final int yk_question = 2131231598;
        public static final int yk_radio_button_bg = 2131231599;
        public static final int yk_refresh = 2131231600;
        public static final int yk_right = 2131231601;
        public static final int yk_right_icon = 2131231602;
        public static final int yk_selector_wifi_password = 2131231603;
        public static final int yk_shape_divider = 2131231604;
        public static final int yk_stb = 2131231605;
        public static final int yk_study = 2131231606;
        public static final int yk_sweeper = 2131231607;
        /**
         * yk_tv reuses a simple name found in StringResources too, where it is 2131691141. The
         * holder name must be kept when referring to it.
         */
        public static final int yk_tv = 2131231608;
        /**
         * The last gap in this holder: yk_tv is 2131231608 and yk_up is 2131231610, so 2131231609
         * goes unused. The four remaining entries run to 2131231614.
         */
        public static final int yk_up = 2131231610;
        public static final int yk_wifi_bg_password = 2131231611;
        public static final int yk_wifi_confiig_tip = 2131231612;
        public static final int yk_wifi_password_gone = 2131231613;
        /**
         * The highest value in DrawableResources. The next band starts at 2131296265 in
         * IdResources, 64651 higher, so nothing in this file falls between them.
         */
        public static final int yk_wifi_password_visible = 2131231614;
    }

    /**
     * Holds 361 constants from 2131296265 to 2131297849, all above every DrawableResources value
     * and below every LayoutResources value. The names mix camelCase and snake_case. Because
     * ordering is by character code, an uppercase letter or digit (below 95) sorts before '_', and
     * '_' sorts before any lowercase letter, which decides where mixed names such as
     * cbLoopViewPager fall. The runs here are short; the longest covers twelve values.
     */
    public static final class IdResources {
        /**
         * action0 comes before action_bar because '0' (48) is below '_' (95). Its value,
         * 2131296265, is the lowest in this holder, and the next entry jumps by three to
         * 2131296268.
         */
        public static final int action0 = 2131296265;
        public static final int action_bar = 2131296268;
        public static final int action_bar_activity_content = 2131296269;
        public static final int action_bar_container = 2131296270;
        public static final int action_bar_root = 2131296271;
        public static final int action_bar_spinner = 2131296272;
        public static final int action_bar_subtitle = 2131296273;
        public static final int action_bar_title = 2131296274;
        public static final int action_container = 2131296276;
        public static final int action_context_bar = 2131296277;
        public static final int action_divider = 2131296279;
        public static final int action_image = 2131296283;
        public static final int action_menu_divider = 2131296284;
        public static final int action_menu_presenter = 2131296285;
        public static final int action_mode_bar = 2131296286;
        public static final int action_mode_bar_stub = 2131296287;
        public static final int action_mode_close_button = 2131296288;
        /**
         * action_text jumps from 2131296288 to 2131296296, and the next few entries keep skipping
         * values (2131296297, then 2131296303, then 2131296336), so the action_ names are not one
         * block.
         */
        public static final int action_text = 2131296296;
        public static final int actions = 2131296297;
        public static final int activity_chooser_view_content = 2131296303;
        public static final int add = 2131296336;
        public static final int addwifi = 2131296346;
        public static final int alertTitle = 2131296348;
        public static final int all = 2131296349;
        public static final int always = 2131296355;
        public static final int auto = 2131296369;
        public static final int auto_focus = 2131296370;
        public static final int back = 2131296371;
        public static final int basic = 2131296376;
        public static final int beginning = 2131296377;
        public static final int bottom = 2131296393;
        public static final int btn_anonymous_login = 2131296406;
        public static final int btn_bind = 2131296407;
        public static final int btn_channels = 2131296411;
        public static final int btn_curtain_type_ok = 2131296419;
        public static final int btn_delete = 2131296420;
        public static final int btn_horizontal = 2131296430;
        public static final int btn_mode = 2131296431;
        public static final int btn_next = 2131296432;
        /**
         * The ten btn_num_N entries obey btn_num_N = 2131296434 + N. For N = 9 that gives
         * 2131296443, matching btn_num_9. The value just below, 2131296433, and the three above,
         * 2131296444 to 2131296446, are not used by any constant here.
         */
        public static final int btn_num_0 = 2131296434;
        public static final int btn_num_1 = 2131296435;
        public static final int btn_num_2 = 2131296436;
        public static final int btn_num_3 = 2131296437;
        public static final int btn_num_4 = 2131296438;
        public static final int btn_num_5 = 2131296439;
        public static final int btn_num_6 = 2131296440;
        public static final int btn_num_7 = 2131296441;
        public static final int btn_num_8 = 2131296442;
        public static final int btn_num_9 = 2131296443;
        public static final int btn_prev = 2131296447;
        public static final int btn_rename = 2131296449;
        public static final int btn_select = 2131296454;
        public static final int btn_select_ok = 2131296455;
        public static final int btn_select_reset = 2131296456;
        public static final int btn_speed = 2131296462;
        public static final int btn_temp_add = 2131296464;
        public static final int btn_temp_reduce = 2131296466;
        public static final int btn_tv_horizontal = 2131296470;
        public static final int btn_tv_mode = 2131296471;
        public static final int btn_tv_speed = 2131296472;
        public static final int btn_tv_vertical = 2131296473;
        public static final int btn_unbind = 2131296474;
        public static final int btn_vertical = 2131296475;
        public static final int btn_yes = 2131296477;
        public static final int buttonPanel = 2131296478;
        public static final int cancel = 2131296481;
        public static final int cancel_action = 2131296482;
        public static final int catalog = 2131296484;
        /**
         * cbLoopViewPager sorts ahead of cb_item_deveice_edit_list_select because 'L' (76) is
         * below '_' (95). The values reflect it: 2131296485 here against 2131296517 below.
         */
        public static final int cbLoopViewPager = 2131296485;
        /**
         * The spelling "deveice" appears in several IdResources names and must be matched exactly
         * by callers; a correctly spelled name would not compile.
         */
        public static final int cb_item_deveice_edit_list_select = 2131296517;
        public static final int cb_item_tag = 2131296519;
        public static final int cb_select = 2131296525;
        /**
         * Twelve consecutive values follow, from center at 2131296532 to clip_vertical at
         * 2131296543 (2131296532 + 11). This is tied with the search_ block as the longest run in
         * IdResources.
         */
        public static final int center = 2131296532;
        public static final int centerCrop = 2131296533;
        public static final int centerInside = 2131296534;
        public static final int center_horizontal = 2131296535;
        public static final int center_vertical = 2131296536;
        public static final int ch_add = 2131296537;
        public static final int ch_reduce = 2131296538;
        public static final int chains = 2131296539;
        public static final int checkbox = 2131296540;
        public static final int chronometer = 2131296541;
        public static final int clip_horizontal = 2131296542;
        public static final int clip_vertical = 2131296543;
        public static final int codeGridView = 2131296548;
        public static final int collapseActionView = 2131296549;
        public static final int contentPanel = 2131296550;
        public static final int content_group = 2131296553;
        public static final int country_lvcountry = 2131296554;
        public static final int currentwifi = 2131296555;
        public static final int custom = 2131296556;
        public static final int customPanel = 2131296557;
        public static final int decode = 2131296560;
        public static final int decode_failed = 2131296561;
        public static final int decode_succeeded = 2131296562;
        public static final int decor_content_parent = 2131296563;
        public static final int default_activity_button = 2131296564;
        public static final int design_bottom_sheet = 2131296566;
        /**
         * design_menu_item_action_area here is 2131296567, while LayoutResources declares a field
         * with the same name at 2131427475. Code must always qualify it with its holder, and the
         * two values cannot be swapped.
         */
        public static final int design_menu_item_action_area = 2131296567;
        public static final int design_menu_item_action_area_stub = 2131296568;
        public static final int design_menu_item_text = 2131296569;
        public static final int design_navigation_view = 2131296570;
        public static final int devices = 2131296579;
        public static final int dialog = 2131296580;
        public static final int dialog_add_device_name_txt = 2131296583;
        /**
         * dialog_loading_hint_txt is 2131296615, 32 above dialog_add_device_name_txt's 2131296583.
         * This is one of the wider gaps inside this holder.
         */
        public static final int dialog_loading_hint_txt = 2131296615;
        public static final int disableHome = 2131296649;
        public static final int down = 2131296651;
        public static final int edit_query = 2131296656;
        public static final int encode_failed = 2131296660;
        public static final int encode_succeeded = 2131296661;
        public static final int end = 2131296662;
        public static final int end_padder = 2131296663;
        public static final int enterAlways = 2131296664;
        public static final int enterAlwaysCollapsed = 2131296665;
        public static final int et_edit_text = 2131296669;
        public static final int et_key_name = 2131296673;
        public static final int et_name = 2131296674;
        public static final int exit = 2131296681;
        public static final int exitUntilCollapsed = 2131296682;
        public static final int expand_activities_button = 2131296683;
        public static final int expanded_menu = 2131296684;
        /**
         * fill through fixed form a ten-value run, 2131296690 to 2131296699. It contains fill, its
         * two axis variants, filter_edit, find_rl and the four fit entries in their character
         * order.
         */
        public static final int fill = 2131296690;
        public static final int fill_horizontal = 2131296691;
        public static final int fill_vertical = 2131296692;
        public static final int filter_edit = 2131296693;
        public static final int find_rl = 2131296694;
        /**
         * fitCenter, fitEnd, fitStart and fitXY are ordered by the letter after "fit" ('C', 'E',
         * 'S', 'X'), so their values rise in that order, 2131296695 to 2131296698.
         */
        public static final int fitCenter = 2131296695;
        public static final int fitEnd = 2131296696;
        public static final int fitStart = 2131296697;
        public static final int fitXY = 2131296698;
        public static final int fixed = 2131296699;
        public static final int fl_zxing_container = 2131296701;
        public static final int focusCrop = 2131296702;
        /**
         * The five get... entries are plain int constants despite their method-like names. They
         * form a run from 2131296716 to 2131296720 and have no behaviour of their own.
         */
        public static final int getBrandByType = 2131296716;
        public static final int getDetailByRCID = 2131296717;
        public static final int getDeviceType = 2131296718;
        public static final int getFastMatched = 2131296719;
        public static final int getMatchedDataByBrand = 2131296720;
        public static final int gv_study = 2131296733;
        public static final int gv_type = 2131296734;
        public static final int head = 2131296736;
        public static final int home = 2131296758;
        public static final int homeAsUp = 2131296759;
        public static final int icon = 2131296767;
        public static final int icon_flayout = 2131296768;
        public static final int icon_group = 2131296769;
        public static final int ifRoom = 2131296770;
        public static final int image = 2131296771;
        public static final int img_config_tip = 2131296776;
        public static final int img_delete = 2131296777;
        public static final int img_horizontal = 2131296779;
        public static final int img_speed = 2131296781;
        public static final int img_type = 2131296784;
        public static final int img_vertical = 2131296785;
        public static final int info = 2131296793;
        /**
         * item_touch_helper_previous_elevation jumps from 2131296793 to 2131296878, a gap of 84
         * values before the iv_ group.
         */
        public static final int item_touch_helper_previous_elevation = 2131296878;
        public static final int iv_arrow = 2131296895;
        public static final int iv_edit_delete = 2131296916;
        public static final int iv_edit_pass = 2131296918;
        public static final int iv_item_deveice_list_deveice_icon = 2131296929;
        public static final int iv_item_deveice_list_line_down = 2131296930;
        public static final int iv_item_deveice_list_line_up = 2131296931;
        public static final int iv_radar = 2131296940;
        public static final int key_btn = 2131296972;
        public static final int largeLabel = 2131296974;
        public static final int launch_product_query = 2131296975;
        public static final int layout_edit_llayout = 2131296976;
        /**
         * left, left_1 and left_2 follow left_N = left + N: 2131296984, 2131296985 and 2131296986.
         * The same layout holds for up, up_1 and up_2 further down.
         */
        public static final int left = 2131296984;
        public static final int left_1 = 2131296985;
        public static final int left_2 = 2131296986;
        /**
         * line1 and line3 sit next to each other at 2131297009 and 2131297010. The digit in a name
         * therefore says nothing about the value; there is no line2 entry between them.
         */
        public static final int line1 = 2131297009;
        public static final int line3 = 2131297010;
        public static final int listMode = 2131297013;
        public static final int list_item = 2131297023;
        /**
         * llBrandByType, llDataByBrand and llDeviceType (2131297043 to 2131297045) come before
         * ll_edit because 'B' and 'D' are below '_'. ll_edit then follows at 2131297061.
         */
        public static final int llBrandByType = 2131297043;
        public static final int llDataByBrand = 2131297044;
        public static final int llDeviceType = 2131297045;
        public static final int ll_edit = 2131297061;
        public static final int llayout_deveice_list = 2131297084;
        public static final int loPageTurningPoint = 2131297122;
        public static final int lv_device = 2131297144;
        public static final int lv_select = 2131297154;
        public static final int main = 2131297163;
        public static final int mark = 2131297166;
        public static final int masked = 2131297167;
        public static final int media_actions = 2131297168;
        public static final int menu = 2131297169;
        public static final int middle = 2131297175;
        public static final int mini = 2131297177;
        /**
         * mode_1 to mode_4 obey mode_N = 2131297178 + N, so mode_3 is 2131297178 + 3 = 2131297181.
         * No constant is named for 2131297178 itself.
         */
        public static final int mode_1 = 2131297179;
        public static final int mode_2 = 2131297180;
        public static final int mode_3 = 2131297181;
        public static final int mode_4 = 2131297182;
        public static final int more = 2131297185;
        public static final int multiply = 2131297187;
        public static final int mute = 2131297188;
        public static final int navigation_header_container = 2131297194;
        public static final int never = 2131297195;
        public static final int none = 2131297197;
        public static final int normal = 2131297198;
        public static final int notification_background = 2131297200;
        public static final int notification_main_column = 2131297201;
        public static final int notification_main_column_container = 2131297202;
        public static final int num_key = 2131297205;
        /**
         * num_line_1 to num_line_4 obey num_line_N = 2131297205 + N, and num_key sits exactly at
         * that base, 2131297205. num_line_4 is then 2131297209 and oc carries on at 2131297210.
         */
        public static final int num_line_1 = 2131297206;
        public static final int num_line_2 = 2131297207;
        public static final int num_line_3 = 2131297208;
        public static final int num_line_4 = 2131297209;
        public static final int oc = 2131297210;
        public static final int ok = 2131297211;
        public static final int packed = 2131297218;
        public static final int parallax = 2131297219;
        public static final int parent = 2131297220;
        public static final int parentPanel = 2131297221;
        public static final int pb_process = 2131297223;
        public static final int pin = 2131297225;
        public static final int pop_add_wifi_device = 2131297232;
        public static final int pop_add_yk_info = 2131297233;
        public static final int power = 2131297237;
        public static final int power_btn = 2131297238;
        public static final int preview_view = 2131297241;
        public static final int progress_circular = 2131297247;
        public static final int progress_horizontal = 2131297248;
        /**
         * The five ptr_classic_header_rotate_view entries run from 2131297250 to 2131297254. The
         * plain name comes first, ahead of its _header_ variants, because it is a prefix of them.
         */
        public static final int ptr_classic_header_rotate_view = 2131297250;
        public static final int ptr_classic_header_rotate_view_header_last_update = 2131297251;
        public static final int ptr_classic_header_rotate_view_header_text = 2131297252;
        public static final int ptr_classic_header_rotate_view_header_title = 2131297253;
        public static final int ptr_classic_header_rotate_view_progressbar = 2131297254;
        public static final int quit = 2131297257;
        public static final int radio = 2131297258;
        /**
         * The three rbtn_curtain_ entries, double, left and right, take 2131297267 to 2131297269
         * in alphabetical order of their last word.
         */
        public static final int rbtn_curtain_double = 2131297267;
        public static final int rbtn_curtain_left = 2131297268;
        public static final int rbtn_curtain_right = 2131297269;
        public static final int restart_preview = 2131297310;
        public static final int return_scan_result = 2131297312;
        public static final int rg_left = 2131297316;
        public static final int rg_mode = 2131297318;
        public static final int rg_speed = 2131297319;
        public static final int rg_up = 2131297320;
        public static final int right = 2131297322;
        public static final int right_icon = 2131297323;
        public static final int right_side = 2131297324;
        public static final int sb_temp = 2131297340;
        public static final int screen = 2131297344;
        public static final int scroll = 2131297345;
        public static final int scrollIndicatorDown = 2131297346;
        public static final int scrollIndicatorUp = 2131297347;
        public static final int scrollView = 2131297348;
        public static final int scrollable = 2131297349;
        /**
         * Twelve consecutive values, search_badge at 2131297351 to search_voice_btn at 2131297362
         * (2131297351 + 11). The search_book_contents pair sits inside the run because "book"
         * sorts between "bar" and "button".
         */
        public static final int search_badge = 2131297351;
        public static final int search_bar = 2131297352;
        public static final int search_book_contents_failed = 2131297353;
        public static final int search_book_contents_succeeded = 2131297354;
        public static final int search_button = 2131297355;
        public static final int search_close_btn = 2131297356;
        public static final int search_edit_frame = 2131297357;
        public static final int search_go_btn = 2131297358;
        public static final int search_mag_icon = 2131297359;
        public static final int search_plate = 2131297360;
        public static final int search_src_text = 2131297361;
        public static final int search_voice_btn = 2131297362;
        public static final int select_dialog_listview = 2131297368;
        public static final int setting = 2131297386;
        public static final int shortcut = 2131297416;
        public static final int showCustom = 2131297418;
        public static final int showHome = 2131297419;
        public static final int showText = 2131297420;
        public static final int showTitle = 2131297421;
        /**
         * "sidrbar" is the declared spelling and must be used as written. Its value, 2131297423,
         * is followed by a jump of 23 to signal.
         */
        public static final int sidrbar = 2131297423;
        public static final int signal = 2131297446;
        public static final int smallLabel = 2131297451;
        public static final int snackbar_action = 2131297452;
        public static final int snackbar_text = 2131297453;
        public static final int snap = 2131297454;
        public static final int spBrand = 2131297455;
        public static final int spData = 2131297456;
        public static final int spType = 2131297457;
        public static final int spacer = 2131297460;
        /**
         * speed_1 to speed_3 obey speed_N = 2131297460 + N, and spacer occupies that base value,
         * 2131297460. The run then continues without a break through split_action_bar to start.
         */
        public static final int speed_1 = 2131297461;
        public static final int speed_2 = 2131297462;
        public static final int speed_3 = 2131297463;
        public static final int split_action_bar = 2131297465;
        public static final int spread = 2131297466;
        public static final int spread_inside = 2131297467;
        public static final int src_atop = 2131297468;
        public static final int src_in = 2131297469;
        public static final int src_over = 2131297470;
        public static final int start = 2131297471;
        public static final int status_bar_latest_event_content = 2131297472;
        public static final int study = 2131297476;
        public static final int submenuarrow = 2131297479;
        public static final int submit_area = 2131297480;
        /**
         * switch_wifissid precedes switchpwd because '_' (95) is below 'p' (112), giving
         * 2131297483 and 2131297484.
         */
        public static final int switch_wifissid = 2131297483;
        public static final int switchpwd = 2131297484;
        public static final int tabMode = 2131297485;
        public static final int text = 2131297487;
        public static final int text2 = 2131297488;
        public static final int textSpacerNoButtons = 2131297491;
        public static final int textSpacerNoTitle = 2131297492;
        public static final int textView = 2131297493;
        public static final int text_input_password_toggle = 2131297498;
        public static final int textinput_counter = 2131297499;
        public static final int textinput_error = 2131297500;
        public static final int time = 2131297503;
        public static final int tip = 2131297507;
        public static final int title = 2131297508;
        public static final int titleDividerNoCustom = 2131297509;
        public static final int title_template = 2131297513;
        public static final int top = 2131297521;
        public static final int topPanel = 2131297522;
        public static final int touch_outside = 2131297523;
        public static final int transition_current_scene = 2131297524;
        public static final int transition_scene_layoutid_cache = 2131297525;
        /**
         * tvMAC sorts before every tv_ name because 'M' (77) is below '_'. It also opens a wide
         * gap: from 2131297525 the values jump by 67 to 2131297592 here, then by 32 to
         * tv_ari_temp.
         */
        public static final int tvMAC = 2131297592;
        public static final int tv_ari_temp = 2131297624;
        public static final int tv_brand_name = 2131297630;
        public static final int tv_device = 2131297637;
        public static final int tv_device_manage = 2131297639;
        public static final int tv_error_tip = 2131297653;
        public static final int tv_finding = 2131297657;
        public static final int tv_item = 2131297671;
        public static final int tv_item_deveice_list_deveice_name = 2131297675;
        public static final int tv_item_deveice_list_deveice_status = 2131297676;
        public static final int tv_mac_name = 2131297703;
        public static final int tv_name = 2131297705;
        public static final int tv_num = 2131297712;
        public static final int tv_online = 2131297714;
        public static final int tv_refresh_date = 2131297726;
        public static final int tv_select_area = 2131297735;
        public static final int tv_select_curtain = 2131297737;
        public static final int tv_select_device = 2131297738;
        public static final int tv_select_scene = 2131297741;
        public static final int tv_select_security = 2131297742;
        public static final int tv_select_switch = 2131297746;
        public static final int tv_select_tip = 2131297747;
        public static final int tv_show_error = 2131297754;
        /**
         * tv_show_fuwei_1 and tv_show_fuwei_2 are adjacent, 2131297755 and 2131297756. The run
         * from tv_show_error to tv_show_tip covers four values in a row.
         */
        public static final int tv_show_fuwei_1 = 2131297755;
        public static final int tv_show_fuwei_2 = 2131297756;
        public static final int tv_show_tip = 2131297757;
        public static final int tv_temp = 2131297765;
        public static final int tv_title = 2131297773;
        public static final int tv_type = 2131297782;
        public static final int tv_type_name = 2131297783;
        public static final int tv_yk_name = 2131297797;
        /**
         * up, up_1 and up_2 take 2131297802, 2131297803 and 2131297804, the same base-plus-N
         * layout as left.
         */
        public static final int up = 2131297802;
        public static final int up_1 = 2131297803;
        public static final int up_2 = 2131297804;
        public static final int useLogo = 2131297807;
        /**
         * A five-value run from view_offset_helper at 2131297827 to vol_reduce at 2131297831.
         * vol_add and vol_reduce are adjacent.
         */
        public static final int view_offset_helper = 2131297827;
        public static final int viewfinder_view = 2131297828;
        public static final int visible = 2131297829;
        public static final int vol_add = 2131297830;
        public static final int vol_reduce = 2131297831;
        public static final int wifi_ll = 2131297841;
        public static final int wifipwd = 2131297842;
        public static final int wifissid = 2131297843;
        public static final int wifitest = 2131297844;
        public static final int withText = 2131297847;
        public static final int wrap = 2131297848;
        /**
         * The highest value in IdResources. LayoutResources starts at 2131427328, 129479 higher,
         * so the two bands leave a wide span unused between them.
         */
        public static final int wrap_content = 2131297849;
    }

    /**
     * Holds 107 constants from 2131427328 to 2131427740. Every value is above all IdResources
     * values and below all StringResources values. This holder has fewer and longer runs than the
     * others, and most of its values are consecutive.
     */
    public static final class LayoutResources {
        /**
         * The first 28 entries rise by one, from 2131427328 here to act_codeapi at 2131427355
         * (2131427328 + 27). act_codeapi joins the abc_ run only because it sorts right after
         * abc_select_dialog_material.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_bar_view_list_nav_layout = 2131427330;
        public static final int abc_action_menu_item_layout = 2131427331;
        public static final int abc_action_menu_layout = 2131427332;
        public static final int abc_action_mode_bar = 2131427333;
        public static final int abc_action_mode_close_item_material = 2131427334;
        public static final int abc_activity_chooser_view = 2131427335;
        public static final int abc_activity_chooser_view_list_item = 2131427336;
        public static final int abc_alert_dialog_button_bar_material = 2131427337;
        public static final int abc_alert_dialog_material = 2131427338;
        public static final int abc_alert_dialog_title_material = 2131427339;
        public static final int abc_dialog_title_material = 2131427340;
        public static final int abc_expanded_menu_layout = 2131427341;
        public static final int abc_list_menu_item_checkbox = 2131427342;
        public static final int abc_list_menu_item_icon = 2131427343;
        public static final int abc_list_menu_item_layout = 2131427344;
        public static final int abc_list_menu_item_radio = 2131427345;
        public static final int abc_popup_menu_header_item_layout = 2131427346;
        public static final int abc_popup_menu_item_layout = 2131427347;
        public static final int abc_screen_content_include = 2131427348;
        public static final int abc_screen_simple = 2131427349;
        public static final int abc_screen_simple_overlay_action_mode = 2131427350;
        public static final int abc_screen_toolbar = 2131427351;
        public static final int abc_search_dropdown_item_icons_2line = 2131427352;
        public static final int abc_search_view = 2131427353;
        public static final int abc_select_dialog_material = 2131427354;
        public static final int act_codeapi = 2131427355;
        /**
         * activity_main jumps to 2131427404, 49 above act_codeapi's 2131427355, and
         * az_list_activity_main jumps again to 2131427456.
         */
        public static final int activity_main = 2131427404;
        public static final int az_list_activity_main = 2131427456;
        public static final int az_list_item = 2131427457;
        /**
         * base_dialog_loading through camera run from 2131427459 to 2131427464. The value
         * 2131427458, just after az_list_item, is not used here.
         */
        public static final int base_dialog_loading = 2131427459;
        public static final int base_dialog_rename = 2131427460;
        public static final int base_dialog_select_curtain_type = 2131427461;
        public static final int base_dialog_switch_select_device = 2131427462;
        public static final int base_item_device_on_switch_list = 2131427463;
        public static final int camera = 2131427464;
        /**
         * Sixteen consecutive values follow, from cube_ptr_classic_default_header at 2131427467 to
         * design_text_input_password_icon at 2131427482 (2131427467 + 15). The cube_ptr and
         * design_ names make one unbroken block.
         */
        public static final int cube_ptr_classic_default_header = 2131427467;
        public static final int cube_ptr_simple_loading = 2131427468;
        public static final int design_bottom_navigation_item = 2131427469;
        public static final int design_bottom_sheet_dialog = 2131427470;
        public static final int design_layout_snackbar = 2131427471;
        public static final int design_layout_snackbar_include = 2131427472;
        public static final int design_layout_tab_icon = 2131427473;
        public static final int design_layout_tab_text = 2131427474;
        /**
         * The name matches IdResources.design_menu_item_action_area, but the value differs
         * (2131427475 here against 2131296567 there). Passing one where the other is expected
         * would compile and silently use the wrong number.
         */
        public static final int design_menu_item_action_area = 2131427475;
        public static final int design_navigation_item = 2131427476;
        public static final int design_navigation_item_header = 2131427477;
        public static final int design_navigation_item_separator = 2131427478;
        public static final int design_navigation_item_subheader = 2131427479;
        public static final int design_navigation_menu = 2131427480;
        public static final int design_navigation_menu_item = 2131427481;
        public static final int design_text_input_password_icon = 2131427482;
        /**
         * fragment_capture, include_viewpager and layout_edit_text stand alone at 2131427535,
         * 2131427555 and 2131427630, with gaps of 52, 19 and 74 before them.
         */
        public static final int fragment_capture = 2131427535;
        public static final int include_viewpager = 2131427555;
        public static final int layout_edit_text = 2131427630;
        /**
         * The fifteen notification_ entries are consecutive, 2131427639 to 2131427653 (2131427639
         * + 14). Within them, _part_chronometer and _part_time come last because "part" sorts
         * after "media".
         */
        public static final int notification_action = 2131427639;
        public static final int notification_action_tombstone = 2131427640;
        public static final int notification_media_action = 2131427641;
        public static final int notification_media_cancel_action = 2131427642;
        public static final int notification_template_big_media = 2131427643;
        public static final int notification_template_big_media_custom = 2131427644;
        public static final int notification_template_big_media_narrow = 2131427645;
        public static final int notification_template_big_media_narrow_custom = 2131427646;
        public static final int notification_template_custom_big = 2131427647;
        public static final int notification_template_icon_group = 2131427648;
        public static final int notification_template_lines_media = 2131427649;
        public static final int notification_template_media = 2131427650;
        public static final int notification_template_media_custom = 2131427651;
        public static final int notification_template_part_chronometer = 2131427652;
        public static final int notification_template_part_time = 2131427653;
        /**
         * refresh_foot and refresh_header are adjacent, 2131427674 and 2131427675. The next entry
         * skips 2131427676.
         */
        public static final int refresh_foot = 2131427674;
        public static final int refresh_header = 2131427675;
        public static final int select_dialog_item_material = 2131427677;
        public static final int select_dialog_multichoice_material = 2131427678;
        public static final int select_dialog_singlechoice_material = 2131427679;
        public static final int support_simple_spinner_dropdown_item = 2131427680;
        /**
         * The yk_ layouts run from 2131427709 to yk_dialog_air_scene at 2131427729, 21 values in a
         * row. They break only at 2131427730 and 2131427737, then end at 2131427740.
         */
        public static final int yk_act_add_type = 2131427709;
        public static final int yk_act_air = 2131427710;
        public static final int yk_act_brand_list = 2131427711;
        public static final int yk_act_device_list = 2131427712;
        public static final int yk_act_head = 2131427713;
        public static final int yk_act_info_head = 2131427714;
        public static final int yk_act_info_list = 2131427715;
        public static final int yk_act_match = 2131427716;
        public static final int yk_act_setting = 2131427717;
        public static final int yk_act_study = 2131427718;
        public static final int yk_act_tv = 2131427719;
        public static final int yk_act_tv_easy = 2131427720;
        public static final int yk_act_wifi_config = 2131427721;
        public static final int yk_add_study_item = 2131427722;
        public static final int yk_add_type_item = 2131427723;
        public static final int yk_add_type_item_no_bg = 2131427724;
        public static final int yk_brand_list_item = 2131427725;
        public static final int yk_ctrl_adapter_expand = 2131427726;
        public static final int yk_device_control = 2131427727;
        public static final int yk_device_item = 2131427728;
        public static final int yk_dialog_air_scene = 2131427729;
        /**
         * yk_dialog_study_ing is 2131427731, two above yk_dialog_air_scene, so 2131427730 has no
         * constant here.
         */
        public static final int yk_dialog_study_ing = 2131427731;
        public static final int yk_dialog_study_or_setting = 2131427732;
        public static final int yk_dialog_study_rename = 2131427733;
        public static final int yk_dialog_sure_delete = 2131427734;
        public static final int yk_dialog_wifi_config_tip = 2131427735;
        public static final int yk_info_item = 2131427736;
        /**
         * yk_num_pad is 2131427738, two above yk_info_item's 2131427736, which leaves 2131427737
         * unused. The last three entries then run to 2131427740.
         */
        public static final int yk_num_pad = 2131427738;
        public static final int yk_pop_add_bg = 2131427739;
        /**
         * The highest value in LayoutResources. StringResources starts at 2131689480, so the
         * unused span between the two bands is 262 thousand values wide.
         */
        public static final int yk_tv_control = 2131427740;
    }

    /**
     * Holds 355 constants from 2131689480 to 2131691174, the top band of the file. Uppercase names
     * such as the GIZ_ group and UNKNOWN_ERROR all sort before every lowercase name, so they
     * occupy the lowest values here. Several simple names also appear in DrawableResources with
     * different values, so the holder must always be named at the use site.
     */
    public static final class StringResources {
        /**
         * AppID_Toast is the lowest value here, 2131689480. The next entry is 2131689482, so
         * 2131689481 has no constant in this file.
         */
        public static final int AppID_Toast = 2131689480;
        /**
         * The 46 GIZ_OPENAPI_ entries run unbroken from 2131689482 to 2131689527 (2131689482 +
         * 45). GIZ_PUSHAPI_, GIZ_SDK_ and GIZ_SITE_ then continue the same run with no gap, up to
         * 2131689616.
         */
        public static final int GIZ_OPENAPI_APPID_INVALID = 2131689482;
        public static final int GIZ_OPENAPI_APPLICATION_AUTH_INVALID = 2131689483;
        public static final int GIZ_OPENAPI_ATTR_INVALID = 2131689484;
        public static final int GIZ_OPENAPI_BAD_QRCODE_CONTENT = 2131689485;
        public static final int GIZ_OPENAPI_BT_FIRMWARE_NOTHING_TO_UPGRADE = 2131689486;
        public static final int GIZ_OPENAPI_BT_FIRMWARE_UNVERIFIED = 2131689487;
        public static final int GIZ_OPENAPI_CODE_EXPIRED = 2131689488;
        public static final int GIZ_OPENAPI_CODE_INVALID = 2131689489;
        public static final int GIZ_OPENAPI_DATAPOINT_DATA_NOT_FOUND = 2131689490;
        public static final int GIZ_OPENAPI_DEPRECATED_API = 2131689491;
        public static final int GIZ_OPENAPI_DEVICE_DISABLED = 2131689492;
        public static final int GIZ_OPENAPI_DEVICE_NOT_BOUND = 2131689493;
        public static final int GIZ_OPENAPI_DEVICE_NOT_FOUND = 2131689494;
        public static final int GIZ_OPENAPI_DEVICE_OFFLINE = 2131689495;
        public static final int GIZ_OPENAPI_DID_PASSCODE_INVALID = 2131689496;
        /**
         * UNAVALIABLE is the declared spelling, here and in the PHONE and USERNAME variants.
         * Callers must write it exactly this way.
         */
        public static final int GIZ_OPENAPI_EMAIL_UNAVALIABLE = 2131689497;
        public static final int GIZ_OPENAPI_EVENT_NOT_DEFINED = 2131689498;
        public static final int GIZ_OPENAPI_FAILED_NOTIFY_M2M = 2131689499;
        public static final int GIZ_OPENAPI_FIRMWARE_NOT_FOUND = 2131689500;
        public static final int GIZ_OPENAPI_FORM_INVALID = 2131689501;
        public static final int GIZ_OPENAPI_JD_PRODUCT_NOT_FOUND = 2131689502;
        public static final int GIZ_OPENAPI_M2M_ID_INVALID = 2131689503;
        public static final int GIZ_OPENAPI_MAC_ALREADY_REGISTERED = 2131689504;
        public static final int GIZ_OPENAPI_NOT_ALLOWED_CALL_API = 2131689505;
        public static final int GIZ_OPENAPI_OTA_SERVICE_OK_BUT_IN_IDLE = 2131689506;
        public static final int GIZ_OPENAPI_PHONE_UNAVALIABLE = 2131689507;
        public static final int GIZ_OPENAPI_PRODUCTION_SCALE_QUOTA_EXHAUSTED = 2131689508;
        public static final int GIZ_OPENAPI_PRODUCT_HAS_NO_REQUEST_SCALE = 2131689509;
        public static final int GIZ_OPENAPI_PRODUCT_KEY_INVALID = 2131689510;
        public static final int GIZ_OPENAPI_QQ_OAUTH_KEY_INVALID = 2131689511;
        public static final int GIZ_OPENAPI_REQUEST_THROTTLED = 2131689512;
        public static final int GIZ_OPENAPI_RESERVED = 2131689513;
        public static final int GIZ_OPENAPI_SANDBOX_SCALE_QUOTA_EXHAUSTED = 2131689514;
        public static final int GIZ_OPENAPI_SAVE_KAIROSDB_ERROR = 2131689515;
        public static final int GIZ_OPENAPI_SCHEDULER_NOT_FOUND = 2131689516;
        public static final int GIZ_OPENAPI_SEND_COMMAND_FAILED = 2131689517;
        public static final int GIZ_OPENAPI_SEND_SMS_FAILED = 2131689518;
        public static final int GIZ_OPENAPI_SERVER_ERROR = 2131689519;
        public static final int GIZ_OPENAPI_SIGNATURE_INVALID = 2131689520;
        public static final int GIZ_OPENAPI_TIMESTAMP_INVALID = 2131689521;
        public static final int GIZ_OPENAPI_TOKEN_EXPIRED = 2131689522;
        public static final int GIZ_OPENAPI_TOKEN_INVALID = 2131689523;
        public static final int GIZ_OPENAPI_USERNAME_PASSWORD_ERROR = 2131689524;
        public static final int GIZ_OPENAPI_USERNAME_UNAVALIABLE = 2131689525;
        public static final int GIZ_OPENAPI_USER_INVALID = 2131689526;
        public static final int GIZ_OPENAPI_USER_NOT_EXIST = 2131689527;
        /**
         * The thirteen GIZ_PUSHAPI_ entries take 2131689528 to 2131689540, picking up directly
         * after GIZ_OPENAPI_USER_NOT_EXIST at 2131689527.
         */
        public static final int GIZ_PUSHAPI_APPID_OR_TOKEN_ERROR = 2131689528;
        public static final int GIZ_PUSHAPI_APPKEY_SECRETKEY_INVALID = 2131689529;
        public static final int GIZ_PUSHAPI_AUTH_KEY_INVALID = 2131689530;
        public static final int GIZ_PUSHAPI_BODY_JSON_INVALID = 2131689531;
        public static final int GIZ_PUSHAPI_CHANNELID_ERROR_INVALID = 2131689532;
        public static final int GIZ_PUSHAPI_DATA_NOT_EXIST = 2131689533;
        public static final int GIZ_PUSHAPI_GIZWITS_APPID_EXIST = 2131689534;
        public static final int GIZ_PUSHAPI_ID_PARAM_ERROR = 2131689535;
        public static final int GIZ_PUSHAPI_NO_CLIENT_CONFIG = 2131689536;
        public static final int GIZ_PUSHAPI_NO_SERVER_DATA = 2131689537;
        public static final int GIZ_PUSHAPI_PARAM_ERROR = 2131689538;
        public static final int GIZ_PUSHAPI_PUSH_ERROR = 2131689539;
        public static final int GIZ_PUSHAPI_TYPE_PARAM_ERROR = 2131689540;
        /**
         * The 73 GIZ_SDK_ entries run from 2131689541 to GIZ_SDK_USER_ID_INVALID at 2131689613
         * (2131689541 + 72). Their order is purely by character code; for example, CLIENT_ names
         * come before CONNECTION_ because 'L' is below 'O'.
         */
        public static final int GIZ_SDK_APK_CONTEXT_IS_NULL = 2131689541;
        public static final int GIZ_SDK_APK_PERMISSION_NOT_SET = 2131689542;
        public static final int GIZ_SDK_APPID_IS_EMPTY = 2131689543;
        public static final int GIZ_SDK_APPID_LENGTH_ERROR = 2131689544;
        public static final int GIZ_SDK_BIND_DEVICE_FAILED = 2131689545;
        public static final int GIZ_SDK_CHMOD_DAEMON_REFUSED = 2131689546;
        public static final int GIZ_SDK_CLIENT_NOT_AUTHEN = 2131689547;
        public static final int GIZ_SDK_CLIENT_VERSION_INVALID = 2131689548;
        public static final int GIZ_SDK_CONNECTION_CLOSED = 2131689549;
        public static final int GIZ_SDK_CONNECTION_ERROR = 2131689550;
        public static final int GIZ_SDK_CONNECTION_REFUSED = 2131689551;
        public static final int GIZ_SDK_CONNECTION_TIMEOUT = 2131689552;
        public static final int GIZ_SDK_DAEMON_EXCEPTION = 2131689553;
        public static final int GIZ_SDK_DAEMON_VERSION_INVALID = 2131689554;
        public static final int GIZ_SDK_DATAPOINT_NOT_DOWNLOAD = 2131689555;
        public static final int GIZ_SDK_DATAPOINT_PARSE_FAILED = 2131689556;
        public static final int GIZ_SDK_DATAPOINT_SERVICE_UNAVAILABLE = 2131689557;
        public static final int GIZ_SDK_DEVICE_CONFIG_IS_RUNNING = 2131689558;
        public static final int GIZ_SDK_DEVICE_CONFIG_SEND_FAILED = 2131689559;
        public static final int GIZ_SDK_DEVICE_CONFIG_SSID_NOT_MATCHED = 2131689560;
        public static final int GIZ_SDK_DEVICE_CONFIG_TIMEOUT = 2131689561;
        public static final int GIZ_SDK_DEVICE_CONTROL_FAILED = 2131689562;
        public static final int GIZ_SDK_DEVICE_CONTROL_NOT_WRITABLE_COMMAND = 2131689563;
        public static final int GIZ_SDK_DEVICE_CONTROL_VALUE_OUT_OF_RANGE = 2131689564;
        public static final int GIZ_SDK_DEVICE_CONTROL_VALUE_TYPE_ERROR = 2131689565;
        public static final int GIZ_SDK_DEVICE_CONTROL_WITH_INVALID_COMMAND = 2131689566;
        public static final int GIZ_SDK_DEVICE_DID_INVALID = 2131689567;
        public static final int GIZ_SDK_DEVICE_GET_STATUS_FAILED = 2131689568;
        public static final int GIZ_SDK_DEVICE_LOGIN_VERIFY_FAILED = 2131689569;
        public static final int GIZ_SDK_DEVICE_MAC_INVALID = 2131689570;
        public static final int GIZ_SDK_DEVICE_NOT_BINDED = 2131689571;
        public static final int GIZ_SDK_DEVICE_NOT_READY = 2131689572;
        public static final int GIZ_SDK_DEVICE_NOT_SUBSCRIBED = 2131689573;
        public static final int GIZ_SDK_DEVICE_NO_RESPONSE = 2131689574;
        public static final int GIZ_SDK_DEVICE_PASSCODE_INVALID = 2131689575;
        public static final int GIZ_SDK_DNS_FAILED = 2131689576;
        public static final int GIZ_SDK_EXEC_CATCH_EXCEPTION = 2131689577;
        public static final int GIZ_SDK_EXEC_DAEMON_FAILED = 2131689578;
        public static final int GIZ_SDK_GROUPNAME_INVALID = 2131689579;
        public static final int GIZ_SDK_GROUP_FAILED_ADD_DEVICE = 2131689580;
        public static final int GIZ_SDK_GROUP_FAILED_DELETE_DEVICE = 2131689581;
        public static final int GIZ_SDK_GROUP_GET_DEVICE_FAILED = 2131689582;
        public static final int GIZ_SDK_GROUP_ID_INVALID = 2131689583;
        public static final int GIZ_SDK_GROUP_PRODUCTKEY_INVALID = 2131689584;
        public static final int GIZ_SDK_HTTP_ANSWER_FORMAT_ERROR = 2131689585;
        public static final int GIZ_SDK_HTTP_ANSWER_PARAM_ERROR = 2131689586;
        public static final int GIZ_SDK_HTTP_REQUEST_FAILED = 2131689587;
        public static final int GIZ_SDK_HTTP_SERVER_NO_ANSWER = 2131689588;
        public static final int GIZ_SDK_INTERNET_NOT_REACHABLE = 2131689589;
        public static final int GIZ_SDK_LOG_LEVEL_INVALID = 2131689590;
        public static final int GIZ_SDK_LOG_PATH_INVALID = 2131689591;
        public static final int GIZ_SDK_M2M_CONNECTION_SUCCESS = 2131689592;
        public static final int GIZ_SDK_MEMORY_MALLOC_FAILED = 2131689593;
        public static final int GIZ_SDK_NOT_IN_SOFTAPMODE = 2131689594;
        public static final int GIZ_SDK_OTHERWISE = 2131689595;
        public static final int GIZ_SDK_PARAM_FORM_INVALID = 2131689596;
        public static final int GIZ_SDK_PARAM_INVALID = 2131689597;
        public static final int GIZ_SDK_PHONE_NOT_CONNECT_TO_SOFTAP_SSID = 2131689598;
        public static final int GIZ_SDK_PHONE_WIFI_IS_UNAVAILABLE = 2131689599;
        public static final int GIZ_SDK_PRODUCT_IS_DOWNLOADING = 2131689600;
        public static final int GIZ_SDK_RAW_DATA_TRANSMIT = 2131689601;
        public static final int GIZ_SDK_REQUEST_TIMEOUT = 2131689602;
        public static final int GIZ_SDK_SDK_NOT_INITIALIZED = 2131689603;
        public static final int GIZ_SDK_SET_SOCKET_NON_BLOCK_FAILED = 2131689604;
        public static final int GIZ_SDK_SSL_HANDSHAKE_FAILED = 2131689605;
        public static final int GIZ_SDK_START_SUCCESS = 2131689606;
        public static final int GIZ_SDK_SUBDEVICE_DID_INVALID = 2131689607;
        public static final int GIZ_SDK_THREAD_CREATE_FAILED = 2131689608;
        public static final int GIZ_SDK_TOKEN_INVALID = 2131689609;
        public static final int GIZ_SDK_UDP_PORT_BIND_FAILED = 2131689610;
        public static final int GIZ_SDK_UNBIND_DEVICE_FAILED = 2131689611;
        public static final int GIZ_SDK_UNSUPPORTED_API = 2131689612;
        public static final int GIZ_SDK_USER_ID_INVALID = 2131689613;
        /**
         * The three GIZ_SITE_ entries close the GIZ_ block at 2131689614 to 2131689616. All 135
         * GIZ_ constants, from 2131689482 to 2131689616, therefore form one unbroken run.
         */
        public static final int GIZ_SITE_DATAPOINTS_NOT_DEFINED = 2131689614;
        public static final int GIZ_SITE_DATAPOINTS_NOT_MALFORME = 2131689615;
        public static final int GIZ_SITE_PRODUCTKEY_INVALID = 2131689616;
        /**
         * UNKNOWN_ERROR is 2131689619, which leaves 2131689617 and 2131689618 unused. It is the
         * last uppercase name, and the lowercase abc_ run starts directly above it.
         */
        public static final int UNKNOWN_ERROR = 2131689619;
        /**
         * 31 consecutive abc_ values follow, from 2131689620 to 2131689650 (2131689620 + 30). They
         * include the twelve abc_font_family_ entries in order.
         */
        public static final int abc_action_bar_home_description = 2131689620;
        public static final int abc_action_bar_home_description_format = 2131689621;
        public static final int abc_action_bar_home_subtitle_description_format = 2131689622;
        public static final int abc_action_bar_up_description = 2131689623;
        public static final int abc_action_menu_overflow_description = 2131689624;
        public static final int abc_action_mode_done = 2131689625;
        public static final int abc_activity_chooser_view_see_all = 2131689626;
        public static final int abc_activitychooserview_choose_application = 2131689627;
        public static final int abc_capital_off = 2131689628;
        public static final int abc_capital_on = 2131689629;
        public static final int abc_font_family_body_1_material = 2131689630;
        public static final int abc_font_family_body_2_material = 2131689631;
        public static final int abc_font_family_button_material = 2131689632;
        public static final int abc_font_family_caption_material = 2131689633;
        public static final int abc_font_family_display_1_material = 2131689634;
        public static final int abc_font_family_display_2_material = 2131689635;
        public static final int abc_font_family_display_3_material = 2131689636;
        public static final int abc_font_family_display_4_material = 2131689637;
        public static final int abc_font_family_headline_material = 2131689638;
        public static final int abc_font_family_menu_material = 2131689639;
        public static final int abc_font_family_subhead_material = 2131689640;
        public static final int abc_font_family_title_material = 2131689641;
        public static final int abc_search_hint = 2131689642;
        public static final int abc_searchview_description_clear = 2131689643;
        public static final int abc_searchview_description_query = 2131689644;
        public static final int abc_searchview_description_search = 2131689645;
        public static final int abc_searchview_description_submit = 2131689646;
        public static final int abc_searchview_description_voice = 2131689647;
        public static final int abc_shareactionprovider_share_with = 2131689648;
        public static final int abc_shareactionprovider_share_with_application = 2131689649;
        public static final int abc_toolbar_collapse_description = 2131689650;
        public static final int action_settings = 2131689656;
        /**
         * app_name is 2131689876, 220 above action_settings's 2131689656. This is the widest gap
         * inside StringResources.
         */
        public static final int app_name = 2131689876;
        public static final int appbar_scrolling_view_behavior = 2131689906;
        public static final int az_input_hot_key = 2131689922;
        /**
         * The 22 base_ entries are consecutive, 2131689924 to 2131689945. They include the six
         * base_hint_no_*_to_select strings in alphabetical order of their middle word.
         */
        public static final int base_all_lamp = 2131689924;
        public static final int base_area_txt = 2131689925;
        public static final int base_cancel = 2131689926;
        public static final int base_cant_find_link_target = 2131689927;
        public static final int base_curtain_txt = 2131689928;
        public static final int base_dialog_ok = 2131689929;
        public static final int base_hint_no_area_to_select = 2131689930;
        public static final int base_hint_no_curtain_to_select = 2131689931;
        public static final int base_hint_no_lamps_to_select = 2131689932;
        public static final int base_hint_no_scene_to_select = 2131689933;
        public static final int base_hint_no_security_to_select = 2131689934;
        public static final int base_hint_no_switch_to_select = 2131689935;
        public static final int base_input_name = 2131689936;
        public static final int base_lamp_txt = 2131689937;
        public static final int base_offline = 2131689938;
        public static final int base_rename_txt = 2131689939;
        public static final int base_reset_txt = 2131689940;
        public static final int base_save_txt = 2131689941;
        public static final int base_scene_txt = 2131689942;
        public static final int base_security_txt = 2131689943;
        public static final int base_switch_txt = 2131689944;
        /**
         * base_unkownname is the declared spelling and closes the base_ run at 2131689945.
         */
        public static final int base_unkownname = 2131689945;
        public static final int bottom_sheet_behavior = 2131689954;
        public static final int character_counter_pattern = 2131689962;
        public static final int configuration_successful = 2131689988;
        /**
         * The nine cube_ptr_ entries run from 2131689992 to 2131690000 (2131689992 + 8). They are
         * the only run in this holder that crosses from 2131689999 to 2131690000.
         */
        public static final int cube_ptr_hours_ago = 2131689992;
        public static final int cube_ptr_last_update = 2131689993;
        public static final int cube_ptr_minutes_ago = 2131689994;
        public static final int cube_ptr_pull_down = 2131689995;
        public static final int cube_ptr_pull_down_to_refresh = 2131689996;
        public static final int cube_ptr_refresh_complete = 2131689997;
        public static final int cube_ptr_refreshing = 2131689998;
        public static final int cube_ptr_release_to_refresh = 2131689999;
        public static final int cube_ptr_seconds_ago = 2131690000;
        public static final int finding_smart_tv = 2131690120;
        public static final int hello_blank_fragment = 2131690178;
        public static final int hello_world = 2131690179;
        public static final int loadingtext = 2131690532;
        /**
         * password_toggle_content_description and the four path_ entries run from 2131690632 to
         * 2131690636.
         */
        public static final int password_toggle_content_description = 2131690632;
        public static final int path_password_eye = 2131690633;
        public static final int path_password_eye_mask_strike_through = 2131690634;
        public static final int path_password_eye_mask_visible = 2131690635;
        public static final int path_password_strike_through = 2131690636;
        /**
         * The permission_ entries have single-value holes: 2131690642 falls between
         * permission_message_permission_rationale and permission_resume, and 2131690645 between
         * permission_setting and permission_title_permission_failed.
         */
        public static final int permission_cancel = 2131690639;
        public static final int permission_message_permission_failed = 2131690640;
        public static final int permission_message_permission_rationale = 2131690641;
        public static final int permission_resume = 2131690643;
        public static final int permission_setting = 2131690644;
        public static final int permission_title_permission_failed = 2131690646;
        public static final int permission_title_permission_rationale = 2131690647;
        public static final int search_menu_title = 2131690752;
        public static final int searched_device = 2131690753;
        public static final int searching_device = 2131690754;
        public static final int status_bar_notification_info_overflow = 2131690810;
        /**
         * The wifi_ entries skip 2131691043 between wifi_center_status and wifi_current_connected.
         * The rest are adjacent.
         */
        public static final int wifi_add = 2131691041;
        public static final int wifi_center_status = 2131691042;
        public static final int wifi_current_connected = 2131691044;
        public static final int wifi_noused = 2131691045;
        public static final int wifi_password = 2131691046;
        /**
         * The 124 yk_ entries rise by one from 2131691051 to 2131691174 (2131691051 + 123). This
         * is the longest unbroken run in the file, so within it the value of an entry n places
         * below is this value plus n.
         */
        public static final int yk_action_select = 2131691051;
        /**
         * yk_add has the same simple name as DrawableResources.yk_add (2131231523), and yk_air,
         * yk_study and yk_tv are shared the same way. Only the holder prefix tells the two values
         * apart.
         */
        public static final int yk_add = 2131691052;
        public static final int yk_air = 2131691053;
        public static final int yk_air_by_self = 2131691054;
        public static final int yk_air_by_study = 2131691055;
        public static final int yk_air_close = 2131691056;
        public static final int yk_air_default_auto = 2131691057;
        public static final int yk_air_default_chushi = 2131691058;
        public static final int yk_air_default_cool = 2131691059;
        public static final int yk_air_default_hot = 2131691060;
        public static final int yk_air_default_tongfeng = 2131691061;
        public static final int yk_air_mode_cool = 2131691062;
        public static final int yk_air_mode_health = 2131691063;
        public static final int yk_air_mode_save_power = 2131691064;
        public static final int yk_air_mode_work = 2131691065;
        public static final int yk_air_set_mode_tip_1 = 2131691066;
        public static final int yk_air_set_mode_tip_2 = 2131691067;
        public static final int yk_all_not_select = 2131691068;
        public static final int yk_all_select = 2131691069;
        public static final int yk_apple_led_tip = 2131691070;
        public static final int yk_bind = 2131691071;
        public static final int yk_bind_can_net_control = 2131691072;
        public static final int yk_change_apple = 2131691073;
        public static final int yk_change_tip = 2131691074;
        public static final int yk_config = 2131691075;
        public static final int yk_connect_ok_set_name = 2131691076;
        public static final int yk_current_wifi = 2131691077;
        public static final int yk_custom = 2131691078;
        public static final int yk_data_downing = 2131691079;
        public static final int yk_delete = 2131691080;
        public static final int yk_delete_can_not_net_control = 2131691081;
        public static final int yk_dialog_cancel = 2131691082;
        public static final int yk_dialog_exit = 2131691083;
        public static final int yk_dialog_save = 2131691084;
        public static final int yk_dialog_tip = 2131691085;
        public static final int yk_execption_re_select = 2131691086;
        public static final int yk_finish = 2131691087;
        public static final int yk_get_data_failed = 2131691088;
        public static final int yk_hot_not_key = 2131691089;
        public static final int yk_input_wifi_name = 2131691090;
        public static final int yk_lan = 2131691091;
        public static final int yk_led_tip = 2131691092;
        public static final int yk_little_apple = 2131691093;
        public static final int yk_little_apple_not_exist = 2131691094;
        public static final int yk_little_apple_offline_check_power = 2131691095;
        public static final int yk_manage_apple_title = 2131691096;
        public static final int yk_match_air_tip1 = 2131691097;
        public static final int yk_match_air_tip2 = 2131691098;
        public static final int yk_match_failed_try_again = 2131691099;
        public static final int yk_match_other_tip1 = 2131691100;
        public static final int yk_match_other_tip2 = 2131691101;
        public static final int yk_match_other_tip3 = 2131691102;
        public static final int yk_match_tv_tip1 = 2131691103;
        /**
         * "mathc" is the declared spelling. Since 'c' (99) is below 'h' (104) at the fourth
         * letter, every yk_match_ name sorts before it, giving 2131691104 after yk_match_tv_tip1's
         * 2131691103.
         */
        public static final int yk_mathc_all_finish = 2131691104;
        public static final int yk_more_funtion = 2131691105;
        public static final int yk_more_info_please_select_one = 2131691106;
        /**
         * The three yk_name_ entries have declared spellings that callers must copy exactly
         * ("cxist", "onle"). Their values are consecutive, from 2131691107 to 2131691110.
         */
        public static final int yk_name_cxist_please_rename_other = 2131691107;
        public static final int yk_name_exist_rename_else_save_cover = 2131691108;
        public static final int yk_name_exist_rename_other = 2131691109;
        public static final int yk_name_onle_hanzi_num_az = 2131691110;
        public static final int yk_net = 2131691111;
        public static final int yk_next = 2131691112;
        public static final int yk_no = 2131691113;
        public static final int yk_not_exist = 2131691114;
        public static final int yk_not_exist_value = 2131691115;
        public static final int yk_num_info = 2131691116;
        public static final int yk_num_info_ques = 2131691117;
        public static final int yk_offline = 2131691118;
        public static final int yk_offline_can_not_rename = 2131691119;
        public static final int yk_online = 2131691120;
        public static final int yk_only_can_select_one = 2131691121;
        public static final int yk_other = 2131691122;
        public static final int yk_rename = 2131691123;
        public static final int yk_reset = 2131691124;
        public static final int yk_return = 2131691125;
        public static final int yk_scene_close = 2131691126;
        public static final int yk_scene_power = 2131691127;
        public static final int yk_select_device_type = 2131691128;
        public static final int yk_set_hot_key = 2131691129;
        public static final int yk_study = 2131691130;
        public static final int yk_study_key = 2131691131;
        public static final int yk_study_ok = 2131691132;
        public static final int yk_study_ok_please_rename = 2131691133;
        public static final int yk_study_tip = 2131691134;
        public static final int yk_sure_delete_these = 2131691135;
        public static final int yk_sure_delete_this_info = 2131691136;
        /**
         * "sutdy" is the declared spelling. Because 'u' sorts after 't', this entry lands after
         * yk_sure_delete_this_info at 2131691137, not next to yk_study_tip.
         */
        public static final int yk_sutdy_failed = 2131691137;
        public static final int yk_this_apple_offline_please_select_other = 2131691138;
        public static final int yk_tip_only_hanzi_za_num = 2131691139;
        public static final int yk_try_again = 2131691140;
        public static final int yk_tv = 2131691141;
        public static final int yk_tv_info = 2131691142;
        public static final int yk_tv_input = 2131691143;
        public static final int yk_tv_menu = 2131691144;
        public static final int yk_tv_mute = 2131691145;
        public static final int yk_tv_num_key = 2131691146;
        public static final int yk_tv_pindao = 2131691147;
        public static final int yk_tv_yinliang = 2131691148;
        public static final int yk_unselect_apple_unable_next = 2131691149;
        public static final int yk_unselect_info_to_delete = 2131691150;
        public static final int yk_unselect_info_to_rename = 2131691151;
        public static final int yk_user_not_exist_apple = 2131691152;
        public static final int yk_wendu_a = 2131691153;
        public static final int yk_wifi_config_tip_1 = 2131691154;
        public static final int yk_wifi_config_tip_2 = 2131691155;
        /**
         * The eighteen yk_xml_ entries are consecutive, 2131691156 to 2131691173, inside the
         * larger yk_ run. Their order is alphabetical, so yk_xml_speed_h, _l and _m take
         * 2131691167 to 2131691169 in that letter order.
         */
        public static final int yk_xml_add_app = 2131691156;
        public static final int yk_xml_add_yk = 2131691157;
        public static final int yk_xml_change_centre = 2131691158;
        public static final int yk_xml_close = 2131691159;
        public static final int yk_xml_hot_key_name_a = 2131691160;
        public static final int yk_xml_kaiqi = 2131691161;
        public static final int yk_xml_mode = 2131691162;
        public static final int yk_xml_on_and_cff = 2131691163;
        public static final int yk_xml_onclick_add = 2131691164;
        public static final int yk_xml_select_one_next = 2131691165;
        public static final int yk_xml_shangxia = 2131691166;
        public static final int yk_xml_speed_h = 2131691167;
        public static final int yk_xml_speed_l = 2131691168;
        public static final int yk_xml_speed_m = 2131691169;
        public static final int yk_xml_sudu = 2131691170;
        public static final int yk_xml_wendu = 2131691171;
        public static final int yk_xml_yk_name = 2131691172;
        public static final int yk_xml_zuoyou = 2131691173;
        /**
         * The highest value in the file. It sits 15792473 below Integer.MAX_VALUE (2147483647 -
         * 2131691174), so every constant here fits in a signed int with room to spare.
         */
        public static final int yk_yaokongqi = 2131691174;
    }
}
