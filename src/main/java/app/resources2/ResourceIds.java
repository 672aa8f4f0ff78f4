/*
 * Holds integer identifiers for animations, attributes, colours, dimensions, drawables, views,
 * layouts, strings, styles and styleables, with one nested holder class per kind. Callers read a
 * value through its holder, for example ResourceIds.ColorIds.hw_cloud_dialog_bg. Nothing is
 * computed at run time: each scalar member is a static final int literal, and no holder has
 * instance state. The only link between holders is in StyleableIds, whose arrays repeat AttrIds
 * values and whose index constants point into those arrays, so the two must be edited together.
 * The same simple name can appear in several holders with different values, so the holder chosen
 * decides which resource is meant.
 */
package app.resources2;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated from
 * outside and serves purely as a namespace for the holders below.
 */
public final class ResourceIds {

    /**
     * The empty private constructor only stops other classes from creating instances, which would
     * carry no state anyway.
     */
    private ResourceIds() {

    }

    /**
     * Animation ids; the two values are consecutive, 2130772002 and 2130772003.
     */
    public static final class AnimIds {
        /**
         * These scalar members are int constants with literal initialisers, so javac copies their
         * values into any class that reads them; a changed value here reaches callers only once
         * those callers are recompiled.
         */
        public static final int hw_cloud_dialog_in = 2130772002;
        public static final int hw_cloud_dialog_out = 2130772003;

        /**
         * Like every holder's constructor, this one has an empty body and exists only to block
         * instantiation, since all members are static.
         */
        private AnimIds() {

        }
    }

    /**
     * Attribute ids. Eleven of these twelve values reappear as elements of the StyleableIds
     * arrays; only HwCloudAlertDialogStyle does not, so changing any other value here means
     * changing the matching array element too.
     */
    public static final class AttrIds {
        public static final int HwCloudAlertDialogStyle = 2130968576;
        public static final int allowStacking = 2130968623;
        public static final int buttonIconDimen = 2130968730;
        public static final int buttonPanelSideLayout = 2130968733;
        /**
         * The simple name layout is also the suffix of StyleableIds.HwCloudAlertDialog_layout, but
         * that constant is 2, a position in an array, not this id.
         */
        public static final int layout = 2130969585;
        public static final int listItemLayout = 2130969672;
        public static final int listLayout = 2130969673;
        public static final int multiChoiceItemLayout = 2130969913;
        public static final int paddingBottomNoButtons = 2130969940;
        public static final int paddingTopNoTitle = 2130969947;
        public static final int showTitle = 2130970063;
        public static final int singleChoiceItemLayout = 2130970071;

        private AttrIds() {

        }
    }

    /**
     * Colour ids. hw_cloud_dialog_bg, hw_cloud_dialog_button_normal and
     * hw_cloud_dialog_button_pressed also exist in DrawableIds with other values, so static
     * on-demand imports of both holders make those names ambiguous where used, and callers must
     * qualify them.
     */
    public static final class ColorIds {
        public static final int emui_color_gray_1 = 2131099794;
        public static final int emui_color_gray_10 = 2131099795;
        public static final int emui_color_gray_7 = 2131099796;
        /**
         * 2131099905 here against 2131230958 for DrawableIds.hw_cloud_dialog_bg; both are plain
         * int, so passing one where the other kind is expected still compiles.
         */
        public static final int hw_cloud_dialog_bg = 2131099905;
        public static final int hw_cloud_dialog_button_error = 2131099906;
        public static final int hw_cloud_dialog_button_normal = 2131099907;
        public static final int hw_cloud_dialog_button_pressed = 2131099908;
        public static final int hw_cloud_dialog_button_strong = 2131099909;
        public static final int hw_cloud_dialog_button_strong_text_color = 2131099910;
        public static final int hw_cloud_dialog_button_text_color = 2131099911;
        public static final int hw_cloud_dialog_list_divider = 2131099912;
        public static final int hw_cloud_dialog_msg = 2131099913;
        public static final int hw_cloud_dialog_subtitle_text_color = 2131099914;
        public static final int hw_cloud_dialog_title_text_color = 2131099915;
        public static final int hw_cloud_watch_dialog_button_normal = 2131099916;
        public static final int hw_cloud_watch_dialog_button_pressed = 2131099917;
        public static final int hw_cloud_watch_dialog_button_text_color = 2131099918;
        public static final int tv_dialog_bg = 2131101078;
        /**
         * The upsdk_color_gray_* trio repeats the suffixes of emui_color_gray_1, _10 and _7, but
         * with its own values (2131101079 against 2131099794 for the _1 pair), so they are
         * separate entries.
         */
        public static final int upsdk_color_gray_1 = 2131101079;
        public static final int upsdk_color_gray_10 = 2131101080;
        public static final int upsdk_color_gray_7 = 2131101081;

        private ColorIds() {

        }
    }

    /**
     * Dimension ids. The hw_cloud_* run is contiguous, 35 entries from 2131165487 to 2131165521,
     * each one above the last; jos_alert_dialog_radius then jumps to 2131165528 and the upsdk_*
     * entries start at 2131166332.
     */
    public static final class DimenIds {
        public static final int hw_cloud_alert_dialog_button_dimen = 2131165487;
        public static final int hw_cloud_dialog_button_corner_radius = 2131165488;
        public static final int hw_cloud_dialog_button_divider_height = 2131165489;
        public static final int hw_cloud_dialog_button_divider_width = 2131165490;
        public static final int hw_cloud_dialog_button_horizontal_divider_strong_width = 2131165491;
        public static final int hw_cloud_dialog_button_insert_dimen = 2131165492;
        public static final int hw_cloud_dialog_button_margin = 2131165493;
        public static final int hw_cloud_dialog_button_padding_dimen = 2131165494;
        public static final int hw_cloud_dialog_button_space_min = 2131165495;
        public static final int hw_cloud_dialog_button_text_size = 2131165496;
        public static final int hw_cloud_dialog_button_vertical_divider_bottom_height = 2131165497;
        public static final int hw_cloud_dialog_button_vertical_divider_height = 2131165498;
        public static final int hw_cloud_dialog_corner_radius = 2131165499;
        public static final int hw_cloud_dialog_item_text_size = 2131165500;
        public static final int hw_cloud_dialog_margin_bottom = 2131165501;
        public static final int hw_cloud_dialog_margin_end = 2131165502;
        public static final int hw_cloud_dialog_margin_start = 2131165503;
        public static final int hw_cloud_dialog_min_button_text_size = 2131165504;
        public static final int hw_cloud_dialog_msg_text_size = 2131165505;
        public static final int hw_cloud_dialog_preferred_padding = 2131165506;
        public static final int hw_cloud_dialog_space_dimen = 2131165507;
        public static final int hw_cloud_dialog_subtitle_text_size = 2131165508;
        public static final int hw_cloud_dialog_title_bottom_padding = 2131165509;
        public static final int hw_cloud_dialog_title_layout_max_height = 2131165510;
        public static final int hw_cloud_dialog_title_layout_min_height = 2131165511;
        public static final int hw_cloud_dialog_title_left_padding = 2131165512;
        public static final int hw_cloud_dialog_title_right_padding = 2131165513;
        public static final int hw_cloud_dialog_title_text_size = 2131165514;
        public static final int hw_cloud_dialog_title_top_padding = 2131165515;
        public static final int hw_cloud_list_padding_bottom_no_buttons = 2131165516;
        public static final int hw_cloud_list_padding_top_no_title = 2131165517;
        public static final int hw_cloud_list_preferred_item_padding_left = 2131165518;
        public static final int hw_cloud_list_preferred_item_padding_right = 2131165519;
        public static final int hw_cloud_listpreferred_item_height_small = 2131165520;
        public static final int hw_cloud_select_dialog_padding_start_material = 2131165521;
        public static final int jos_alert_dialog_radius = 2131165528;
        public static final int upsdk_margin_l = 2131166332;
        public static final int upsdk_margin_m = 2131166333;
        public static final int upsdk_margin_xs = 2131166334;
        public static final int upsdk_master_body_2 = 2131166335;
        public static final int upsdk_master_subtitle = 2131166336;

        private DimenIds() {

        }
    }

    /**
     * Drawable ids. hms_game_achievement_finish here (2131230957) shares its name with
     * LayoutIds.hms_game_achievement_finish (2131558497); only the holder tells which is meant.
     */
    public static final class DrawableIds {
        public static final int c_buoycircle_hide_float_eye_off_gray = 2131230855;
        public static final int c_buoycircle_hide_float_top = 2131230856;
        public static final int c_buoycircle_hide_guide = 2131230857;
        public static final int c_buoycircle_hide_shape = 2131230858;
        public static final int c_buoycircle_hide_shape_red = 2131230859;
        public static final int c_buoycircle_icon = 2131230860;
        public static final int c_buoycircle_icon_normal = 2131230861;
        public static final int c_buoycircle_red_dot = 2131230862;
        public static final int dialog_insert_bg = 2131230890;
        public static final int dialog_origin_shape = 2131230891;
        public static final int hms_core_icon = 2131230955;
        public static final int hms_game_achievement_bg_shape = 2131230956;
        public static final int hms_game_achievement_finish = 2131230957;
        public static final int hw_cloud_dialog_bg = 2131230958;
        public static final int hw_cloud_dialog_button_bg = 2131230959;
        public static final int hw_cloud_dialog_button_bg_blue = 2131230960;
        public static final int hw_cloud_dialog_button_bg_without_insert = 2131230961;
        public static final int hw_cloud_dialog_button_bg_without_insert_blue = 2131230962;
        /**
         * hw_cloud_dialog_button_normal and _pressed each have a _blue entry one value above
         * (2131230963 and 2131230964, then 2131230965 and 2131230966), and each also has a
         * ColorIds namesake with a different value.
         */
        public static final int hw_cloud_dialog_button_normal = 2131230963;
        public static final int hw_cloud_dialog_button_normal_blue = 2131230964;
        public static final int hw_cloud_dialog_button_pressed = 2131230965;
        public static final int hw_cloud_dialog_button_pressed_blue = 2131230966;
        public static final int hw_cloud_dialog_divider = 2131230967;
        public static final int hw_cloud_dialog_insert = 2131230968;
        public static final int jos_alertdialog_bg = 2131231287;
        public static final int upsdk_cancel_bg = 2131231400;
        public static final int upsdk_cancel_normal = 2131231401;
        public static final int upsdk_cancel_pressed_bg = 2131231402;
        public static final int upsdk_third_download_bg = 2131231403;

        private DrawableIds() {

        }
    }

    /**
     * View ids. A caller must name a member exactly as declared, achievemnet_notice_view included,
     * so renaming any entry here breaks every caller that refers to it.
     */
    public static final class ViewIds {
        public static final int achievement_finish_text = 2131361843;
        public static final int achievemnet_notice_view = 2131361844;
        public static final int action = 2131361845;
        public static final int alertTitle = 2131361929;
        public static final int allsize_textview = 2131361933;
        public static final int appsize_textview = 2131361943;
        public static final int buttonPanel = 2131361994;
        public static final int button_container = 2131361995;
        public static final int cancel = 2131361998;
        public static final int cancel_bg = 2131362000;
        public static final int cancel_imageview = 2131362002;
        public static final int contentPanel = 2131362109;
        public static final int content_layout = 2131362110;
        public static final int content_textview = 2131362111;
        public static final int custom = 2131362128;
        public static final int customPanel = 2131362129;
        public static final int divider = 2131362155;
        public static final int download_info_progress = 2131362156;
        public static final int enable_service_text = 2131362206;
        /**
         * The six game_id_buoy_hide_* ids are consecutive, 2131362258 through 2131362263.
         */
        public static final int game_id_buoy_hide_guide_checklayout = 2131362258;
        public static final int game_id_buoy_hide_guide_gif = 2131362259;
        public static final int game_id_buoy_hide_guide_remind = 2131362260;
        public static final int game_id_buoy_hide_guide_text = 2131362261;
        public static final int game_id_buoy_hide_notice_bg = 2131362262;
        public static final int game_id_buoy_hide_notice_view = 2131362263;
        public static final int half_hide_small_icon = 2131362276;
        public static final int hms_message_text = 2131362381;
        public static final int hms_progress_bar = 2131362382;
        public static final int hms_progress_text = 2131362383;
        public static final int install = 2131362412;
        public static final int login_notice_view = 2131362465;
        public static final int message = 2131362576;
        public static final int name_layout = 2131362614;
        public static final int name_textview = 2131362615;
        public static final int parentPanel = 2131362679;
        public static final int rl_top_notice = 2131362743;
        /**
         * scrollIndicatorDown, scrollIndicatorUp, scrollView and scroll_layout take four
         * consecutive values, 2131362758 to 2131362761.
         */
        public static final int scrollIndicatorDown = 2131362758;
        public static final int scrollIndicatorUp = 2131362759;
        public static final int scrollView = 2131362760;
        public static final int scroll_layout = 2131362761;
        public static final int select_dialog_listview = 2131362776;
        public static final int size_layout = 2131362797;
        public static final int small_icon = 2131362807;
        public static final int small_window_layout = 2131362808;
        public static final int spacer = 2131362815;
        public static final int subTitle = 2131362846;
        public static final int textSpacerNoButtons = 2131362878;
        public static final int textSpacerNoTitle = 2131362879;
        /**
         * The three third_app_* view ids run consecutively from 2131362891 to 2131362893.
         */
        public static final int third_app_dl_progress_text = 2131362891;
        public static final int third_app_dl_progressbar = 2131362892;
        public static final int third_app_warn_text = 2131362893;
        public static final int title = 2131362897;
        public static final int titleDividerNoCustom = 2131362898;
        public static final int title_template = 2131362900;
        public static final int topPanel = 2131362910;
        public static final int top_notice_bg = 2131362920;
        public static final int top_notice_text = 2131362921;
        public static final int update_dialog_button = 2131362943;
        public static final int version_layout = 2131362949;
        public static final int version_textview = 2131362950;

        private ViewIds() {

        }
    }

    /**
     * Layout ids. hms_download_progress through hw_cloud_select_dialog_singlechoice_material take
     * twelve consecutive values, 2131558496 to 2131558507, while the two upsdk_* layouts sit much
     * higher at 2131558762 and 2131558763.
     */
    public static final class LayoutIds {
        public static final int activity_endisable_service = 2131558428;
        public static final int c_buoycircle_hide_guide_dialog = 2131558431;
        public static final int c_buoycircle_hide_notice = 2131558432;
        public static final int c_buoycircle_window_small = 2131558433;
        public static final int hms_download_progress = 2131558496;
        public static final int hms_game_achievement_finish = 2131558497;
        public static final int hms_game_top_async_login = 2131558498;
        public static final int hms_installer_progress_dialog_watch = 2131558499;
        public static final int hms_installer_update_dialog_watch = 2131558500;
        public static final int hw_cloud_alert_dialog_button_bar_material = 2131558501;
        public static final int hw_cloud_alert_dialog_material = 2131558502;
        public static final int hw_cloud_alert_dialog_title_material = 2131558503;
        public static final int hw_cloud_select_dialog_item_material = 2131558504;
        public static final int hw_cloud_select_dialog_material = 2131558505;
        public static final int hw_cloud_select_dialog_multichoice_material = 2131558506;
        public static final int hw_cloud_select_dialog_singlechoice_material = 2131558507;
        public static final int upsdk_app_dl_progress_dialog = 2131558762;
        public static final int upsdk_ota_update_view = 2131558763;

        private LayoutIds() {

        }
    }

    /**
     * String ids, the largest holder; each entry is only an int, so the class holds no text and
     * shows nothing of what a string says.
     */
    public static final class StringIds {
        public static final int ag_sdk_cbg_root = 2131951730;
        public static final int app_name = 2131951814;
        public static final int c_buoycircle_auto_hide_notice = 2131951842;
        public static final int c_buoycircle_cancel = 2131951843;
        public static final int c_buoycircle_confirm = 2131951846;
        public static final int c_buoycircle_floatwindow_click_fail_toast = 2131951851;
        public static final int c_buoycircle_hide_guide_btn_cancel = 2131951852;
        public static final int c_buoycircle_hide_guide_btn_confirm = 2131951853;
        public static final int c_buoycircle_hide_guide_content_nosensor = 2131951854;
        public static final int c_buoycircle_hide_guide_content_sensor = 2131951855;
        public static final int c_buoycircle_hide_guide_noremind = 2131951856;
        public static final int c_buoycircle_hide_guide_title = 2131951857;
        public static final int c_buoycircle_install = 2131951858;
        public static final int hms_abort = 2131953073;
        public static final int hms_abort_message = 2131953074;
        public static final int hms_apk_not_installed_hints = 2131953075;
        public static final int hms_bindfaildlg_message = 2131953076;
        public static final int hms_bindfaildlg_title = 2131953077;
        public static final int hms_cancel = 2131953078;
        public static final int hms_cancel_after_cancel = 2131953079;
        public static final int hms_cancel_install_message = 2131953080;
        public static final int hms_check_failure = 2131953081;
        public static final int hms_checking = 2131953082;
        public static final int hms_confirm = 2131953083;
        public static final int hms_download_failure = 2131953084;
        public static final int hms_download_no_space = 2131953085;
        public static final int hms_download_retry = 2131953086;
        public static final int hms_downloading_loading = 2131953087;
        public static final int hms_game_achievement_finish_notice = 2131953088;
        public static final int hms_game_become_member = 2131953089;
        public static final int hms_game_check_update_failed_content = 2131953090;
        public static final int hms_game_check_update_success_content = 2131953091;
        public static final int hms_game_confirm = 2131953092;
        public static final int hms_game_install = 2131953093;
        public static final int hms_game_login_notice = 2131953094;
        public static final int hms_game_quit = 2131953095;
        public static final int hms_game_warm_tips = 2131953096;
        public static final int hms_install = 2131953097;
        public static final int hms_install_after_cancel = 2131953098;
        public static final int hms_install_confirm_message = 2131953099;
        public static final int hms_install_message = 2131953100;
        public static final int hms_is_spoof = 2131953101;
        /**
         * hms_is_spoof is 2131953101 and hms_retry is 2131953103, so neighbouring names need not
         * have neighbouring values, and no value here can be inferred from the entries around it.
         */
        public static final int hms_retry = 2131953103;
        public static final int hms_spoof_hints = 2131953104;
        public static final int hms_update = 2131953105;
        public static final int hms_update_continue = 2131953106;
        public static final int hms_update_message = 2131953107;
        public static final int hms_update_message_new = 2131953108;
        public static final int hms_update_nettype = 2131953109;
        public static final int hms_update_title = 2131953110;
        public static final int hms_update_title_new = 2131953111;
        /**
         * The upsdk_* strings form one contiguous block of 22 values, 2131954147 to 2131954168, in
         * the same order as their names.
         */
        public static final int upsdk_app_download_info_new = 2131954147;
        public static final int upsdk_app_download_installing = 2131954148;
        public static final int upsdk_app_size = 2131954149;
        public static final int upsdk_app_version = 2131954150;
        public static final int upsdk_appstore_install = 2131954151;
        public static final int upsdk_cancel = 2131954152;
        public static final int upsdk_checking_update_prompt = 2131954153;
        public static final int upsdk_choice_update = 2131954154;
        public static final int upsdk_detail = 2131954155;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131954156;
        public static final int upsdk_mobile_dld_warn = 2131954157;
        public static final int upsdk_no_available_network_prompt_toast = 2131954158;
        public static final int upsdk_ota_app_name = 2131954159;
        public static final int upsdk_ota_cancel = 2131954160;
        public static final int upsdk_ota_force_cancel_new = 2131954161;
        public static final int upsdk_ota_notify_updatebtn = 2131954162;
        public static final int upsdk_ota_title = 2131954163;
        public static final int upsdk_storage_utils = 2131954164;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131954165;
        public static final int upsdk_third_app_dl_install_failed = 2131954166;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131954167;
        public static final int upsdk_update_check_no_new_version = 2131954168;

        private StringIds() {

        }
    }

    /**
     * Style ids. HwCloudAlertDialog here is a single int (2132017519), whereas
     * StyleableIds.HwCloudAlertDialog is an int array of attribute ids; the two share a simple
     * name but not a type.
     */
    public static final class StyleIds {
        public static final int Base_Translucent = 2132017499;
        public static final int HwCloudAlertDialog = 2132017519;
        public static final int HwCloudAlertDialogButton = 2132017520;
        public static final int HwCloudAlertDialogMessage = 2132017521;
        public static final int HwCloudAlertDialogSubTitle = 2132017522;
        public static final int HwCloudAlertDialogTitle = 2132017523;
        public static final int HwCloudDialogButtonStyle = 2132017524;
        public static final int HwCloudDialogWindowAnim = 2132017525;
        public static final int HwCloudListView = 2132017526;
        /**
         * WatchDialog (2132018103) lies well above the HwCloud* run (2132017519 to 2132017526), so
         * nearness in the listing says nothing about nearness of values.
         */
        public static final int WatchDialog = 2132018103;

        private StyleIds() {

        }
    }

    /**
     * Styleable groups. Each int[] lists attribute ids, and each Group_attr int is the position of
     * that attribute in its group's array. For example, HwCloudAlertDialog_showTitle is 6, and
     * HwCloudAlertDialog[6] is 2130970063, the value of AttrIds.showTitle. Positions follow array
     * order, and each array here is in ascending id order.
     */
    public static final class StyleableIds {
        /**
         * Indices 0 to 7 run in step with the HwCloudAlertDialog array below; index 0 selects
         * 2130968730, equal to AttrIds.buttonIconDimen. Inserting or reordering an element means
         * renumbering every later index, or names silently point at the wrong attribute.
         */
        public static final int HwCloudAlertDialog_buttonIconDimen = 0;
        public static final int HwCloudAlertDialog_buttonPanelSideLayout = 1;
        public static final int HwCloudAlertDialog_layout = 2;
        public static final int HwCloudAlertDialog_listItemLayout = 3;
        public static final int HwCloudAlertDialog_listLayout = 4;
        public static final int HwCloudAlertDialog_multiChoiceItemLayout = 5;
        public static final int HwCloudAlertDialog_showTitle = 6;
        public static final int HwCloudAlertDialog_singleChoiceItemLayout = 7;
        /**
         * Index into HwCloudButtonBarLayout, whose single element 2130968623 equals
         * AttrIds.allowStacking.
         */
        public static final int HwCloudButtonBarLayout_allowStacking = 0;
        /**
         * Index 0 selects 2130969940 (AttrIds.paddingBottomNoButtons) and index 1 selects
         * 2130969947 (AttrIds.paddingTopNoTitle). Swapping the array elements without swapping
         * these indices would pair each name with the other attribute, with no compile error.
         */
        public static final int HwCloudRecycleListView_paddingBottomNoButtons = 0;
        public static final int HwCloudRecycleListView_paddingTopNoTitle = 1;
        /**
         * Eight elements, one for each HwCloudAlertDialog_* index from 0 to 7, each equal to the
         * AttrIds value with the same suffix; element 2 is 2130969585, AttrIds.layout, matching
         * HwCloudAlertDialog_layout = 2.
         */
        public static final int[] HwCloudAlertDialog = {
                2130968730, 2130968733, 2130969585, 2130969672,
                2130969673, 2130969913, 2130970063, 2130970071
        };
        /**
         * A one-element group, so its only valid index is 0, the value of
         * HwCloudButtonBarLayout_allowStacking.
         */
        public static final int[] HwCloudButtonBarLayout = {2130968623};
        /**
         * Two elements, in the order given by HwCloudRecycleListView_paddingBottomNoButtons (0)
         * and HwCloudRecycleListView_paddingTopNoTitle (1).
         */
        public static final int[] HwCloudRecycleListView = {2130969940, 2130969947};

        /**
         * Unlike the scalar constants above, the arrays are not compile-time constants, so callers
         * read them at run time rather than holding copied values.
         */
        private StyleableIds() {

        }
    }
}
