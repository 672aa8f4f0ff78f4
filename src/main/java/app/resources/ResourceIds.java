/*
 * Republishes resource identifiers under a second package. Every field in the ten nested groups is
 * a public static final copy of the field with the same name in the matching nested class of
 * app.resources2.ResourceIds, so callers can read identifiers from app.resources alone. No method
 * runs here, and no field reads another field of this file, so there is no call order or shared
 * state to keep. Style, string, layout, view, drawable, animation, dimension, color and attribute
 * entries are ints, while StyleableAttrs mixes int arrays with ints. Both outer classes are named
 * ResourceIds, which is why the imports name each nested source type directly instead of the outer
 * type.
 */
package app.resources;

import app.resources2.ResourceIds.AnimIds;
import app.resources2.ResourceIds.AttrIds;
import app.resources2.ResourceIds.ColorIds;
import app.resources2.ResourceIds.DimenIds;
import app.resources2.ResourceIds.DrawableIds;
import app.resources2.ResourceIds.LayoutIds;
import app.resources2.ResourceIds.StringIds;
import app.resources2.ResourceIds.StyleIds;
import app.resources2.ResourceIds.StyleableIds;
import app.resources2.ResourceIds.ViewIds;

/**
 * Acts only as a namespace for the nested groups and has no fields or methods of its own. Inside
 * this file the simple name ResourceIds always means this class, so the code here reaches the
 * source class only through the ten imported nested types. If a source field is a compile-time
 * constant, javac inlines its value here and in every caller of these fields, so a changed source
 * value reaches those callers only after they are recompiled. If it is not a constant, the value
 * is read when the nested group holding it is first initialized.
 */
public final class ResourceIds {

    /**
     * Holds ints read from StyleIds. The name HwCloudAlertDialog also appears in StyleableAttrs,
     * where it is an int[] with a different source, so qualify it with its group name. Statically
     * importing both makes any bare use ambiguous and a compile error.
     */
    public static final class Styles {
        /**
         * Each entry keeps the exact name of its source field. Adding an entry requires a field of
         * that name in StyleIds first, or this line fails to compile, and removing the source
         * field breaks it the same way. The same rule holds for every group below.
         */
        public static final int Base_Translucent = StyleIds.Base_Translucent;
        public static final int HwCloudAlertDialog = StyleIds.HwCloudAlertDialog;
        public static final int HwCloudAlertDialogButton = StyleIds.HwCloudAlertDialogButton;
        public static final int HwCloudAlertDialogMessage = StyleIds.HwCloudAlertDialogMessage;
        public static final int HwCloudAlertDialogSubTitle = StyleIds.HwCloudAlertDialogSubTitle;
        public static final int HwCloudAlertDialogTitle = StyleIds.HwCloudAlertDialogTitle;
        public static final int HwCloudDialogButtonStyle = StyleIds.HwCloudDialogButtonStyle;
        public static final int HwCloudDialogWindowAnim = StyleIds.HwCloudDialogWindowAnim;
        public static final int HwCloudListView = StyleIds.HwCloudListView;
        public static final int WatchDialog = StyleIds.WatchDialog;
        /**
         * The lower-case first letter stays because the name must match the StyleIds field
         * character for character.
         */
        public static final int upsdkDlDialog = StyleIds.upsdkDlDialog;

    }

    /**
     * Mixes int[] fields with int fields, all read from StyleableIds, which makes this the only
     * group whose entries are not all ints.
     */
    public static final class StyleableAttrs {
        /**
         * Assigning an array copies only the reference, so this field and
         * StyleableIds.HwCloudAlertDialog name one array object. final fixes the reference but not
         * the elements, so writing an element through either name changes what both see.
         */
        public static final int[] HwCloudAlertDialog = StyleableIds.HwCloudAlertDialog;
        public static final int[] HwCloudButtonBarLayout = StyleableIds.HwCloudButtonBarLayout;
        public static final int[] HwCloudRecycleListView = StyleableIds.HwCloudRecycleListView;
        /**
         * The int fields from here down are separate values from the same source. Nothing in this
         * class ties any of them to one of the arrays above, so any pairing of an int with an
         * array depends on the values StyleableIds defines.
         */
        public static final int HwCloudAlertDialog_buttonIconDimen = StyleableIds.HwCloudAlertDialog_buttonIconDimen;
        public static final int HwCloudAlertDialog_buttonPanelSideLayout = StyleableIds.HwCloudAlertDialog_buttonPanelSideLayout;
        public static final int HwCloudAlertDialog_layout = StyleableIds.HwCloudAlertDialog_layout;
        public static final int HwCloudAlertDialog_listItemLayout = StyleableIds.HwCloudAlertDialog_listItemLayout;
        public static final int HwCloudAlertDialog_listLayout = StyleableIds.HwCloudAlertDialog_listLayout;
        public static final int HwCloudAlertDialog_multiChoiceItemLayout = StyleableIds.HwCloudAlertDialog_multiChoiceItemLayout;
        public static final int HwCloudAlertDialog_showTitle = StyleableIds.HwCloudAlertDialog_showTitle;
        public static final int HwCloudAlertDialog_singleChoiceItemLayout = StyleableIds.HwCloudAlertDialog_singleChoiceItemLayout;
        /**
         * This entry and Attrs.allowStacking come from different source classes, StyleableIds and
         * AttrIds. Their values need not match, so one cannot stand in for the other even though
         * the names overlap. The same holds for the padding entries below and their counterparts
         * in Attrs.
         */
        public static final int HwCloudButtonBarLayout_allowStacking = StyleableIds.HwCloudButtonBarLayout_allowStacking;
        public static final int HwCloudRecycleListView_paddingBottomNoButtons = StyleableIds.HwCloudRecycleListView_paddingBottomNoButtons;
        public static final int HwCloudRecycleListView_paddingTopNoTitle = StyleableIds.HwCloudRecycleListView_paddingTopNoTitle;
    }

    /**
     * The largest group. Every entry reads StringIds and none reads another entry here, so entries
     * can be reordered, added or removed without changing any other value.
     */
    public static final class Strings {
        /**
         * All entries in the file are plain ints, so a string id compiles wherever a layout, view,
         * color or other id is expected. The group name written at the call site is the only guard
         * against mixing them.
         */
        public static final int hms_cancel = StringIds.hms_cancel;
        public static final int hms_downloading_loading = StringIds.hms_downloading_loading;
        public static final int hms_gamebox_name = StringIds.hms_gamebox_name;
        public static final int hms_is_spoof = StringIds.hms_is_spoof;
        public static final int hms_update_continue = StringIds.hms_update_continue;
        public static final int hms_update_message = StringIds.hms_update_message;
        /**
         * Entries ending in _new read their own StringIds fields. They are not aliases of the
         * entries without the suffix, so changing one pair member in the source leaves the other
         * as it was.
         */
        public static final int hms_update_message_new = StringIds.hms_update_message_new;
        public static final int hms_check_failure = StringIds.hms_check_failure;
        public static final int hms_checking = StringIds.hms_checking;
        public static final int hms_check_no_update = StringIds.hms_check_no_update;
        public static final int hms_download_retry = StringIds.hms_download_retry;
        public static final int hms_download_failure = StringIds.hms_download_failure;
        public static final int hms_apk_not_installed_hints = StringIds.hms_apk_not_installed_hints;
        public static final int hms_spoof_hints = StringIds.hms_spoof_hints;
        public static final int hms_bindfaildlg_message = StringIds.hms_bindfaildlg_message;
        public static final int hms_bindfaildlg_title = StringIds.hms_bindfaildlg_title;
        public static final int hms_cancel_after_cancel = StringIds.hms_cancel_after_cancel;
        public static final int hms_install = StringIds.hms_install;
        public static final int hms_confirm = StringIds.hms_confirm;
        public static final int hms_abort = StringIds.hms_abort;
        public static final int hms_abort_message = StringIds.hms_abort_message;
        public static final int app_name = StringIds.app_name;
        public static final int hms_downloading = StringIds.hms_downloading;
        public static final int hms_downloading_new = StringIds.hms_downloading_new;
        public static final int hms_install_confirm_message = StringIds.hms_install_confirm_message;
        public static final int hms_install_message = StringIds.hms_install_message;
        public static final int hms_download_no_space = StringIds.hms_download_no_space;
        public static final int hms_retry = StringIds.hms_retry;
        public static final int hms_base_vmall = StringIds.hms_base_vmall;
        public static final int hms_base_google = StringIds.hms_base_google;
        public static final int upsdk_ota_app_name = StringIds.upsdk_ota_app_name;
        public static final int upsdk_ota_title = StringIds.upsdk_ota_title;
        public static final int upsdk_ota_cancel = StringIds.upsdk_ota_cancel;
        public static final int upsdk_ota_notify_updatebtn = StringIds.upsdk_ota_notify_updatebtn;
        public static final int upsdk_detail = StringIds.upsdk_detail;
        public static final int upsdk_install = StringIds.upsdk_install;
        public static final int upsdk_checking_update_prompt = StringIds.upsdk_checking_update_prompt;
        public static final int upsdk_connect_server_fail_prompt_toast = StringIds.upsdk_connect_server_fail_prompt_toast;
        public static final int upsdk_app_dl_installing = StringIds.upsdk_app_dl_installing;
        public static final int upsdk_choice_update = StringIds.upsdk_choice_update;
        public static final int upsdk_updating = StringIds.upsdk_updating;
        public static final int upsdk_app_download_installing = StringIds.upsdk_app_download_installing;
        public static final int upsdk_no_available_network_prompt_toast = StringIds.upsdk_no_available_network_prompt_toast;
        public static final int upsdk_getting_message_fail_prompt_toast = StringIds.upsdk_getting_message_fail_prompt_toast;
        public static final int upsdk_app_download_info_new = StringIds.upsdk_app_download_info_new;
        public static final int upsdk_cancel = StringIds.upsdk_cancel;
        public static final int upsdk_mobile_dld_warn = StringIds.upsdk_mobile_dld_warn;
        public static final int upsdk_third_app_dl_sure_cancel_download = StringIds.upsdk_third_app_dl_sure_cancel_download;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = StringIds.upsdk_third_app_dl_cancel_download_prompt_ex;
        public static final int upsdk_third_app_dl_install_failed = StringIds.upsdk_third_app_dl_install_failed;
        public static final int upsdk_appstore_install = StringIds.upsdk_appstore_install;
        public static final int upsdk_app_size = StringIds.upsdk_app_size;
        public static final int upsdk_app_version = StringIds.upsdk_app_version;
        public static final int upsdk_store_url = StringIds.upsdk_store_url;
        public static final int upsdk_ota_force_cancel_new = StringIds.upsdk_ota_force_cancel_new;
        public static final int upsdk_update_check_no_new_version = StringIds.upsdk_update_check_no_new_version;
        public static final int upsdk_storage_utils = StringIds.upsdk_storage_utils;
        public static final int hms_update_nettype = StringIds.hms_update_nettype;
        public static final int hms_cancel_install_message = StringIds.hms_cancel_install_message;
        public static final int hms_update_title = StringIds.hms_update_title;
        public static final int hms_update_title_new = StringIds.hms_update_title_new;
        public static final int hms_update = StringIds.hms_update;
        public static final int hms_install_after_cancel = StringIds.hms_install_after_cancel;
        /**
         * The position of an entry has no effect on its value, so new string ids can be placed
         * anywhere in the group.
         */
        public static final int ag_sdk_cbg_root = StringIds.ag_sdk_cbg_root;
    }

    /**
     * Entries read LayoutIds. View-level entries with related names, such as Ids.hms_progress_bar
     * and Ids.third_app_dl_progressbar, live in Ids and read ViewIds, so take the value from the
     * group that matches the kind of id the caller needs.
     */
    public static final class Layouts {
        public static final int hms_download_progress = LayoutIds.hms_download_progress;
        public static final int hms_installer_progress_dialog_watch = LayoutIds.hms_installer_progress_dialog_watch;
        public static final int hms_installer_update_dialog_watch = LayoutIds.hms_installer_update_dialog_watch;
        public static final int hw_cloud_alert_dialog_button_bar_material = LayoutIds.hw_cloud_alert_dialog_button_bar_material;
        public static final int hw_cloud_alert_dialog_material = LayoutIds.hw_cloud_alert_dialog_material;
        public static final int hw_cloud_alert_dialog_title_material = LayoutIds.hw_cloud_alert_dialog_title_material;
        public static final int hw_cloud_select_dialog_item_material = LayoutIds.hw_cloud_select_dialog_item_material;
        public static final int hw_cloud_select_dialog_material = LayoutIds.hw_cloud_select_dialog_material;
        public static final int hw_cloud_select_dialog_multichoice_material = LayoutIds.hw_cloud_select_dialog_multichoice_material;
        public static final int hw_cloud_select_dialog_singlechoice_material = LayoutIds.hw_cloud_select_dialog_singlechoice_material;
        public static final int upsdk_app_dl_progress_dialog = LayoutIds.upsdk_app_dl_progress_dialog;
        public static final int upsdk_ota_update_view = LayoutIds.upsdk_ota_update_view;
        public static final int activity_endisable_service = LayoutIds.activity_endisable_service;
    }

    /**
     * Holds ints read from ViewIds. Several names are short and generic, such as title, message,
     * custom, cancel, action and divider. Qualify them as Ids.title and so on rather than
     * importing them statically, because a local variable or field with the same name would shadow
     * a static import.
     */
    public static final class Ids {
        public static final int content_layout = ViewIds.content_layout;
        public static final int enable_service_text = ViewIds.enable_service_text;
        public static final int hms_progress_bar = ViewIds.hms_progress_bar;
        public static final int hms_progress_text = ViewIds.hms_progress_text;
        public static final int button_container = ViewIds.button_container;
        public static final int update_dialog_button = ViewIds.update_dialog_button;
        public static final int appsize_textview = ViewIds.appsize_textview;
        public static final int third_app_dl_progress_text = ViewIds.third_app_dl_progress_text;
        public static final int third_app_dl_progressbar = ViewIds.third_app_dl_progressbar;
        public static final int select_dialog_listview = ViewIds.select_dialog_listview;
        public static final int contentPanel = ViewIds.contentPanel;
        public static final int topPanel = ViewIds.topPanel;
        public static final int title_template = ViewIds.title_template;
        /**
         * title and alertTitle read two separate ViewIds fields, so one cannot replace the other
         * even if both are used inside the same title area.
         */
        public static final int title = ViewIds.title;
        public static final int alertTitle = ViewIds.alertTitle;
        public static final int scrollIndicatorUp = ViewIds.scrollIndicatorUp;
        public static final int scrollView = ViewIds.scrollView;
        public static final int subTitle = ViewIds.subTitle;
        public static final int customPanel = ViewIds.customPanel;
        public static final int custom = ViewIds.custom;
        public static final int parentPanel = ViewIds.parentPanel;
        public static final int buttonPanel = ViewIds.buttonPanel;
        public static final int scrollIndicatorDown = ViewIds.scrollIndicatorDown;
        public static final int third_app_warn_text = ViewIds.third_app_warn_text;
        public static final int divider = ViewIds.divider;
        public static final int spacer = ViewIds.spacer;
        public static final int message = ViewIds.message;
        public static final int titleDividerNoCustom = ViewIds.titleDividerNoCustom;
        public static final int textSpacerNoButtons = ViewIds.textSpacerNoButtons;
        public static final int textSpacerNoTitle = ViewIds.textSpacerNoTitle;
        public static final int scroll_layout = ViewIds.scroll_layout;
        public static final int allsize_textview = ViewIds.allsize_textview;
        public static final int download_info_progress = ViewIds.download_info_progress;
        public static final int name_layout = ViewIds.name_layout;
        public static final int name_textview = ViewIds.name_textview;
        public static final int size_layout = ViewIds.size_layout;
        public static final int version_layout = ViewIds.version_layout;
        public static final int version_textview = ViewIds.version_textview;
        /**
         * cancel and install here read ViewIds. The string entries with similar names, such as
         * Strings.hms_cancel and Strings.hms_install, read StringIds and belong to a different
         * group.
         */
        public static final int cancel = ViewIds.cancel;
        public static final int install = ViewIds.install;
        public static final int hms_message_text = ViewIds.hms_message_text;
        public static final int cancel_imageview = ViewIds.cancel_imageview;
        public static final int content_textview = ViewIds.content_textview;
        public static final int cancel_bg = ViewIds.cancel_bg;
        public static final int action = ViewIds.action;

    }

    /**
     * Holds ints read from DrawableIds. hw_cloud_dialog_bg and hw_cloud_dialog_button_normal also
     * exist in Colors, where they read ColorIds. The same simple name can therefore give a
     * different id depending on the group it is read through.
     */
    public static final class Drawables {
        public static final int dialog_insert_bg = DrawableIds.dialog_insert_bg;
        public static final int dialog_origin_shape = DrawableIds.dialog_origin_shape;
        public static final int hms_core_icon = DrawableIds.hms_core_icon;
        public static final int hw_cloud_dialog_bg = DrawableIds.hw_cloud_dialog_bg;
        public static final int hw_cloud_dialog_button_bg = DrawableIds.hw_cloud_dialog_button_bg;
        /**
         * Entries ending in _blue read their own DrawableIds fields, separate from the entries
         * with the same stem and no suffix.
         */
        public static final int hw_cloud_dialog_button_bg_blue = DrawableIds.hw_cloud_dialog_button_bg_blue;
        public static final int hw_cloud_dialog_button_bg_without_insert = DrawableIds.hw_cloud_dialog_button_bg_without_insert;
        public static final int hw_cloud_dialog_button_bg_without_insert_blue = DrawableIds.hw_cloud_dialog_button_bg_without_insert_blue;
        public static final int hw_cloud_dialog_button_normal = DrawableIds.hw_cloud_dialog_button_normal;
        public static final int hw_cloud_dialog_button_normal_blue = DrawableIds.hw_cloud_dialog_button_normal_blue;
        public static final int hw_cloud_dialog_button_pressed = DrawableIds.hw_cloud_dialog_button_pressed;
        public static final int hw_cloud_dialog_button_pressed_blue = DrawableIds.hw_cloud_dialog_button_pressed_blue;
        public static final int hw_cloud_dialog_divider = DrawableIds.hw_cloud_dialog_divider;
        public static final int hw_cloud_dialog_insert = DrawableIds.hw_cloud_dialog_insert;
        public static final int upsdk_btn_emphasis_normal_layer = DrawableIds.upsdk_btn_emphasis_normal_layer;
        public static final int upsdk_cancel_bg = DrawableIds.upsdk_cancel_bg;
        public static final int upsdk_cancel_normal = DrawableIds.upsdk_cancel_normal;
        public static final int upsdk_cancel_pressed_bg = DrawableIds.upsdk_cancel_pressed_bg;
        public static final int upsdk_third_download_bg = DrawableIds.upsdk_third_download_bg;
        public static final int upsdk_update_all_button = DrawableIds.upsdk_update_all_button;
    }

    /**
     * Two ints read from AnimIds. Nothing in this file links them to
     * Styles.HwCloudDialogWindowAnim, so any pairing between these and a style is defined outside
     * this class.
     */
    public static final class Animations {
        public static final int hw_cloud_dialog_in = AnimIds.hw_cloud_dialog_in;
        public static final int hw_cloud_dialog_out = AnimIds.hw_cloud_dialog_out;

    }

    /**
     * Holds ints read from DimenIds. The value stored is whatever DimenIds holds; nothing here
     * converts units, scales or validates it.
     */
    public static final class Dimens {
        public static final int hw_cloud_alert_dialog_button_dimen = DimenIds.hw_cloud_alert_dialog_button_dimen;
        public static final int hw_cloud_dialog_button_corner_radius = DimenIds.hw_cloud_dialog_button_corner_radius;
        public static final int hw_cloud_dialog_button_divider_height = DimenIds.hw_cloud_dialog_button_divider_height;
        public static final int hw_cloud_dialog_button_divider_width = DimenIds.hw_cloud_dialog_button_divider_width;
        public static final int hw_cloud_dialog_button_horizontal_divider_strong_width = DimenIds.hw_cloud_dialog_button_horizontal_divider_strong_width;
        public static final int hw_cloud_dialog_button_insert_dimen = DimenIds.hw_cloud_dialog_button_insert_dimen;
        public static final int hw_cloud_dialog_button_margin = DimenIds.hw_cloud_dialog_button_margin;
        public static final int hw_cloud_dialog_button_padding_dimen = DimenIds.hw_cloud_dialog_button_padding_dimen;
        public static final int hw_cloud_dialog_button_space_min = DimenIds.hw_cloud_dialog_button_space_min;
        public static final int hw_cloud_dialog_button_text_size = DimenIds.hw_cloud_dialog_button_text_size;
        public static final int hw_cloud_dialog_button_vertical_divider_bottom_height = DimenIds.hw_cloud_dialog_button_vertical_divider_bottom_height;
        public static final int hw_cloud_dialog_button_vertical_divider_height = DimenIds.hw_cloud_dialog_button_vertical_divider_height;
        public static final int hw_cloud_dialog_corner_radius = DimenIds.hw_cloud_dialog_corner_radius;
        public static final int hw_cloud_dialog_item_text_size = DimenIds.hw_cloud_dialog_item_text_size;
        public static final int hw_cloud_dialog_margin_bottom = DimenIds.hw_cloud_dialog_margin_bottom;
        public static final int hw_cloud_dialog_margin_end = DimenIds.hw_cloud_dialog_margin_end;
        public static final int hw_cloud_dialog_margin_start = DimenIds.hw_cloud_dialog_margin_start;
        public static final int hw_cloud_dialog_min_button_text_size = DimenIds.hw_cloud_dialog_min_button_text_size;
        public static final int hw_cloud_dialog_msg_text_size = DimenIds.hw_cloud_dialog_msg_text_size;
        public static final int hw_cloud_dialog_preferred_padding = DimenIds.hw_cloud_dialog_preferred_padding;
        public static final int hw_cloud_dialog_space_dimen = DimenIds.hw_cloud_dialog_space_dimen;
        public static final int hw_cloud_dialog_subtitle_text_size = DimenIds.hw_cloud_dialog_subtitle_text_size;
        public static final int hw_cloud_dialog_title_bottom_padding = DimenIds.hw_cloud_dialog_title_bottom_padding;
        public static final int hw_cloud_dialog_title_layout_max_height = DimenIds.hw_cloud_dialog_title_layout_max_height;
        public static final int hw_cloud_dialog_title_layout_min_height = DimenIds.hw_cloud_dialog_title_layout_min_height;
        public static final int hw_cloud_dialog_title_left_padding = DimenIds.hw_cloud_dialog_title_left_padding;
        public static final int hw_cloud_dialog_title_right_padding = DimenIds.hw_cloud_dialog_title_right_padding;
        public static final int hw_cloud_dialog_title_text_size = DimenIds.hw_cloud_dialog_title_text_size;
        public static final int hw_cloud_dialog_title_top_padding = DimenIds.hw_cloud_dialog_title_top_padding;
        public static final int hw_cloud_list_padding_bottom_no_buttons = DimenIds.hw_cloud_list_padding_bottom_no_buttons;
        public static final int hw_cloud_list_padding_top_no_title = DimenIds.hw_cloud_list_padding_top_no_title;
        public static final int hw_cloud_list_preferred_item_padding_left = DimenIds.hw_cloud_list_preferred_item_padding_left;
        public static final int hw_cloud_list_preferred_item_padding_right = DimenIds.hw_cloud_list_preferred_item_padding_right;
        public static final int hw_cloud_listpreferred_item_height_small = DimenIds.hw_cloud_listpreferred_item_height_small;
        public static final int hw_cloud_select_dialog_padding_start_material = DimenIds.hw_cloud_select_dialog_padding_start_material;
        /**
         * The l, m and xs suffixes are parts of the names only. This class imposes no ordering
         * between their values.
         */
        public static final int upsdk_margin_l = DimenIds.upsdk_margin_l;
        public static final int upsdk_margin_m = DimenIds.upsdk_margin_m;
        public static final int upsdk_margin_xs = DimenIds.upsdk_margin_xs;
        public static final int upsdk_master_body_2 = DimenIds.upsdk_master_body_2;
        public static final int upsdk_master_subtitle = DimenIds.upsdk_master_subtitle;

    }

    /**
     * Holds ints read from ColorIds. The two names this group shares with Drawables read a
     * different source class there, so always qualify them.
     */
    public static final class Colors {
        /**
         * The emui_color_gray entries and the upsdk_color_gray entries with the same numbers read
         * different ColorIds fields. Their values need not be equal.
         */
        public static final int emui_color_gray_1 = ColorIds.emui_color_gray_1;
        public static final int emui_color_gray_10 = ColorIds.emui_color_gray_10;
        public static final int emui_color_gray_7 = ColorIds.emui_color_gray_7;
        public static final int hw_cloud_dialog_bg = ColorIds.hw_cloud_dialog_bg;
        public static final int hw_cloud_dialog_button_error = ColorIds.hw_cloud_dialog_button_error;
        public static final int hw_cloud_dialog_button_normal = ColorIds.hw_cloud_dialog_button_normal;
        public static final int hw_cloud_dialog_button_pressed = ColorIds.hw_cloud_dialog_button_pressed;
        public static final int hw_cloud_dialog_button_strong = ColorIds.hw_cloud_dialog_button_strong;
        public static final int hw_cloud_dialog_button_strong_text_color = ColorIds.hw_cloud_dialog_button_strong_text_color;
        public static final int hw_cloud_dialog_button_text_color = ColorIds.hw_cloud_dialog_button_text_color;
        public static final int hw_cloud_dialog_list_divider = ColorIds.hw_cloud_dialog_list_divider;
        public static final int hw_cloud_dialog_msg = ColorIds.hw_cloud_dialog_msg;
        public static final int hw_cloud_dialog_subtitle_text_color = ColorIds.hw_cloud_dialog_subtitle_text_color;
        public static final int hw_cloud_dialog_title_text_color = ColorIds.hw_cloud_dialog_title_text_color;
        public static final int hw_cloud_watch_dialog_button_normal = ColorIds.hw_cloud_watch_dialog_button_normal;
        public static final int hw_cloud_watch_dialog_button_pressed = ColorIds.hw_cloud_watch_dialog_button_pressed;
        public static final int hw_cloud_watch_dialog_button_text_color = ColorIds.hw_cloud_watch_dialog_button_text_color;
        /**
         * The suffix belongs to the field name only. The value comes from the ColorIds field of
         * the same name.
         */
        public static final int upsdk_blue_text_007dff = ColorIds.upsdk_blue_text_007dff;
        public static final int upsdk_category_button_select_pressed = ColorIds.upsdk_category_button_select_pressed;
        public static final int upsdk_color_gray_1 = ColorIds.upsdk_color_gray_1;
        public static final int upsdk_color_gray_10 = ColorIds.upsdk_color_gray_10;
        public static final int upsdk_color_gray_7 = ColorIds.upsdk_color_gray_7;
        public static final int upsdk_white = ColorIds.upsdk_white;

    }

    /**
     * Holds ints read from AttrIds. Names such as allowStacking, showTitle and paddingTopNoTitle
     * also end StyleableAttrs entries, but those read StyleableIds, so the two sets are kept apart
     * and their values need not match.
     */
    public static final class Attrs {

        /**
         * This entry differs from Styles.HwCloudAlertDialog in both name and source class. Styles
         * reads StyleIds, while this group reads AttrIds.
         */
        public static final int HwCloudAlertDialogStyle = AttrIds.HwCloudAlertDialogStyle;

        public static final int allowStacking = AttrIds.allowStacking;

        public static final int buttonIconDimen = AttrIds.buttonIconDimen;

        public static final int buttonPanelSideLayout = AttrIds.buttonPanelSideLayout;

        /**
         * layout is a generic name. Qualify it as Attrs.layout so it is not confused with the
         * Layouts group or with StyleableAttrs.HwCloudAlertDialog_layout, both of which read other
         * source classes.
         */
        public static final int layout = AttrIds.layout;

        public static final int listItemLayout = AttrIds.listItemLayout;

        public static final int listLayout = AttrIds.listLayout;

        public static final int multiChoiceItemLayout = AttrIds.multiChoiceItemLayout;

        public static final int paddingBottomNoButtons = AttrIds.paddingBottomNoButtons;

        public static final int paddingTopNoTitle = AttrIds.paddingTopNoTitle;

        public static final int showTitle = AttrIds.showTitle;

        /**
         * Like every field in the file, this entry is assigned once during class initialization
         * and never reassigned. Java's class-initialization rules make the value visible to every
         * thread that reads it, so no locking is needed.
         */
        public static final int singleChoiceItemLayout = AttrIds.singleChoiceItemLayout;

    }
}
