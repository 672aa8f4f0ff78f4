/*
 * String constants for a notification settings screen: the fragment name, a style key, and icon
 * keys covering font, text, padding and line spacing.
 */
package app.events;

public class NotifyPrefKeys {
    public static final String FRAGMENT_NAME = "NotifyPrefFragment";

    public static final String NOTIFY_STYLE = "notify_style";
    public static final String NOTIFY_ICON = "notify_icon";
    public static final String NOTIFY_ICON_FONT = "notify_icon_font";
    public static final String NOTIFY_ICON_TEXT = "notify_icon_text";
    public static final String NOTIFY_ICON_PAD = "notify_icon_pad";
    public static final String NOTIFY_ICON_LINE_SPACING = "notify_icon_line_spacing";
}
