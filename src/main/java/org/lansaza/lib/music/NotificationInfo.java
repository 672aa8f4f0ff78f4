/*
 * Reads fields from the status bar notifications returned by
 * NotificationService.getNotifications(), addressing them by position within a filtered list. The
 * isOngoingEvent flag picks the list: false keeps clearable notifications, true keeps
 * non-clearable ones, and findNotification applies that filter plus negative indexing from the
 * end. Each accessor fetches the list anew, so an index is only meaningful against the
 * notifications active at that moment. Lookups that find nothing return "", 0 or null instead of
 * throwing. getDeleteIntent also dismisses the notification it resolves, and isNotificationVisible
 * decides from API level, grouping and the summary flag whether a notification should be shown.
 */
package org.lansaza.lib.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;

/**
 * Read-only accessors for the active status bar notifications
 */
public class NotificationInfo {

    private static final String TAG = AppLog.tagFor(NotificationInfo.class);

    /**
     * Private constructor; the class only exposes static methods.
     */
    private NotificationInfo() {
    }

    public static PendingIntent getContentIntent(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null ||
                notification.getNotification() == null) {
            return null;
        }
        // Null when the notification carries no content intent.
        return notification.getNotification().contentIntent;
    }

    public static int countClearable(boolean isOngoingEvent) {
        int total = 0;
        StatusBarNotification[] notifications = NotificationInfo.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            // Counts notifications whose clearable flag differs from isOngoingEvent: with false it
            // counts clearable ones, with true the non-clearable ones.
            if (!(notification.isClearable() == isOngoingEvent)) {
                total++;
            }
        }
        return total;
    }

    /**
     * Prefers the per-package notification count from NotificationService when it exceeds 1;
     * otherwise returns the text line count of the first matching notification, or 0 when none
     * matches.
     */
    public static int getNotificationLineCount(String packageName) {
        int count = NotificationService.countNotificationsFor(packageName);
        int lines = 0;
        StatusBarNotification[] notifications = NotificationInfo.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            String notificationName = notification.getPackageName();
            // Matching is by substring, so "com.app" also matches a notification from
            // "com.app.beta"; an empty packageName matches nothing.
            if (!TextUtils.isEmpty(packageName) && notificationName.contains(packageName)) {
                lines = NotificationInfo.countTextLines(notification.getNotification().extras);
                break;
            }
        }
        // Example: three notifications for the package give 3; one notification with five inbox
        // lines gives 5.
        return count > 1 ? count : lines;
    }

    public static PendingIntent getDeleteIntent(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null ||
                notification.getNotification() == null) {
            return null;
        }
        // Dismissal happens before the intent is returned, and the delete intent itself is not
        // sent here.
        NotificationService.dismissNotification(notification);
        return notification.getNotification().deleteIntent;
    }

    public static String getSummaryText(int itemIndex, boolean isOngoingEvent) {
        String ret = "";
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return ret;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Only EXTRA_SUMMARY_TEXT is read, with no fallback to other text fields.
            CharSequence text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            if (!TextUtils.isEmpty(text)) {
                ret = text.toString();
            }
        }
        return ret;
    }

    // Clearable notifications are identified by their index, the others by "s" and their index
    public static String getNotificationIdentifier(String packageName) {
        StatusBarNotification[] notifications = NotificationInfo.getActiveNotifications();
        // Two separate counters track position among clearable and non-clearable notifications,
        // matching findNotification's two lists for isOngoingEvent false and true.
        int itemIndex = 0, systemIndex = 0;
        for (StatusBarNotification notification : notifications) {
            String notificationName = notification.getPackageName();
            if (!TextUtils.isEmpty(packageName) && notificationName.contains(packageName)) {
                if (notification.isClearable()) {
                    // Example: for [clearable A, ongoing B, clearable C], C's package gives "1"
                    // and B's gives "s0".
                    return String.valueOf(itemIndex);
                } else {
                    return "s" + systemIndex;
                }
            }
            if (notification.isClearable()) {
                itemIndex++;
            } else {
                systemIndex++;
            }
        }
        // Empty when packageName is empty or no notification's package contains it.
        return "";
    }

    @Nullable
    public static Icon getLargeIcon2(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return null;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Returns the notification's large Icon as is; it is not loaded or converted.
            return notification.getNotification().getLargeIcon();
        }
        return null;
    }

    @Nullable
    public static Bitmap getLargeIconBitmap(Context context, int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return null;
        }
        Bitmap bmp = null;
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Tries sources in order: the EXTRA_LARGE_ICON_BIG bitmap, the large Icon on API 28
            // and up, the EXTRA_LARGE_ICON bitmap, and finally the posting app's own icon.
            Parcelable largeIconBigExtra = notification.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
            if (largeIconBigExtra instanceof Bitmap) {
                bmp = (Bitmap) largeIconBigExtra;
            }
            if (bmp == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Icon largeIcon = notification.getNotification().getLargeIcon();
                Drawable drawable = largeIcon != null ? largeIcon.loadDrawable(context) : null;
                // Only bitmap-backed drawables are usable; vector or adaptive drawables leave bmp
                // null and fall through to the next source.
                if (drawable instanceof BitmapDrawable) {
                    bmp = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            if (bmp == null) {
                Parcelable largeIconExtra = notification.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
                if (largeIconExtra instanceof Bitmap) {
                    bmp = (Bitmap) largeIconExtra;
                }
            }
        }
        if (bmp == null) {
            try{
                // getApplicationIcon throws when the package is not installed; that is caught and
                // logged, leaving the result null.
                Drawable pkgIcon = context.getPackageManager().getApplicationIcon(notification.getPackageName());
                if (pkgIcon instanceof BitmapDrawable) {
                    bmp = ((BitmapDrawable) pkgIcon).getBitmap();
                }
            } catch (Exception e) {
                AppLog.warn(TAG, "Unable to read pkg icon");
            }
        }
        return bmp;
    }

    public static int getTextLinesCount(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return 0;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Uses the same rule as countTextLines, so any notification with extras counts at
            // least one line.
            return countTextLines(notification.getNotification().extras);
        }
        return 0;
    }

    // A negative index counts from the end of the list (-1 is the last matching notification)
    private static StatusBarNotification findNotification(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification[] currentNotifications = NotificationInfo.getActiveNotifications();
        int i = 0;
        if (itemIndex >= 0) {
            for (StatusBarNotification notification : currentNotifications) {
                // Same filter as countClearable; i advances only over notifications in the
                // selected list.
                if (!(notification.isClearable() == isOngoingEvent)) {
                    if (i == itemIndex) {
                        return notification;
                    }
                    i++;
                }
            }
        } else {
            // Maps -1 to 0 and -2 to 1, then counts matching entries backwards from the end, so -1
            // is the newest-positioned match.
            itemIndex = -itemIndex-1;
            for (int j = currentNotifications.length-1; j >= 0; j--) {
                StatusBarNotification notification = currentNotifications[j];
                if (!(notification.isClearable() == isOngoingEvent)) {
                    if (i == itemIndex) {
                        return notification;
                    }
                    i++;
                }
            }
        }
        return null;
    }

    public static StatusBarNotification[] getActiveNotifications() {
        // Fetched fresh on every call, so results reflect the notifications active right now.
        return NotificationService.getNotifications();
    }

    public static String getPackageName(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return "";
        }
        // "" when the index does not resolve to a notification.
        return notification.getPackageName();
    }

    @Nullable
    public static Icon getSmallIcon2(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return null;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Returns the small Icon unconverted; null when there is no notification or no extras.
            return notification.getNotification().getSmallIcon();
        }
        return null;
    }

    public static int getSmallIconResId(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        int ret = 0;
        if (notification == null) {
            return 0;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // On API 28 and up only resource-backed icons yield an id; bitmap or URI icons give 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Icon smallIcon = notification.getNotification().getSmallIcon();
                if (smallIcon == null || smallIcon.getType() != Icon.TYPE_RESOURCE) {
                    return 0;
                }
                return smallIcon.getResId();
            }
            // Below API 28 the id is read from the EXTRA_SMALL_ICON extra, 0 when absent.
            return notification.getNotification().extras.getInt(Notification.EXTRA_SMALL_ICON);
        }
        return ret;
    }

    public static String getText(int itemIndex, boolean isOngoingEvent) {
        String ret = "";
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return ret;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // Falls back in order: EXTRA_TEXT, then tickerText, then EXTRA_BIG_TEXT; the first
            // non-empty value wins.
            CharSequence text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                ret = text.toString();
            } else {
                text = notification.getNotification().tickerText;
                if (!TextUtils.isEmpty(text)) {
                    ret = text.toString();
                } else {
                    text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                    if (!TextUtils.isEmpty(text)) {
                        ret = text.toString();
                    }
                }
            }
        }
        return ret;
    }

    public static long getPostTime(int itemIndex, boolean isOngoingEvent) {
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) return 0;
        // Post time in milliseconds since the epoch; 0 means no matching notification.
        return notification.getPostTime();
    }

    public static String getTitle(int itemIndex, boolean isOngoingEvent) {
        String ret = "";
        StatusBarNotification notification = findNotification(itemIndex, isOngoingEvent);
        if (notification == null) {
            return ret;
        }
        if (notification.getNotification() != null &&
                notification.getNotification().extras != null) {
            // EXTRA_TITLE is preferred; EXTRA_TITLE_BIG is used only when it is empty.
            CharSequence text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            if (!TextUtils.isEmpty(text)) {
                ret = text.toString();
            } else {
                text = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
                if (!TextUtils.isEmpty(text)) {
                    ret = text.toString();
                }
            }
        }
        return ret;
    }

    public static int countTextLines(Bundle extras) {
        // EXTRA_TEXT_LINES holds the individual lines of an inbox-style notification.
        CharSequence[] lines = (CharSequence[])extras.get(Notification.EXTRA_TEXT_LINES);
        if (lines != null) {
            return lines.length;
        }
        // Without separate lines the notification counts as a single line, even when it has no
        // text.
        return 1;
    }

    protected static boolean isNotificationVisible(StatusBarNotification sbn) {
        // Before API 24 every notification is treated as visible.
        if (!AppContext.isApiLevelAtLeast(Build.VERSION_CODES.N)) {
            return true;
        }

        // Notifications outside any group are always visible.
        if (!sbn.isGroup()) {
            return true;
        }

        if (sbn.getNotification() == null) {
            return false;
        }

        if (AppContext.isApiLevelAtLeast(Build.VERSION_CODES.O)) {
            // On API 26 and up a group summary is hidden, so only its child notifications count as
            // visible.
            boolean groupSummary = (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;
            if (groupSummary) {
                return false;
            }
        }

        return true;
    }
}
