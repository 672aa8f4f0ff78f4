/*
 * Keeps the visible active notifications of the connected listener in a static array and gives
 * static access to them. Connecting sets the instance and fills the array, and every post or
 * removal re-reads the whole list and then publishes a notifications update. Disconnecting clears
 * both. Callers holding only the static methods get empty or null answers while no listener is
 * connected.
 */
package org.lansaza.lib.music;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.UpdateFlags;

/**
 * Notification listener: while the user has granted notification access it keeps the visible
 * active notifications, and its component is the key to the active media sessions. Everything
 * is read through the static members; they answer empty while the listener is not connected.
 */
public class NotificationService extends NotificationListenerService {

    private static final String TAG = AppLog.tagFor(NotificationService.class);

    /**
     * Non-null only between connect and disconnect; each method copies it to a local first, so a
     * disconnect in the middle of a call cannot null it.
     */
    @Nullable
    private static volatile NotificationService instance;
    /**
     * Always replaced with a new array and never changed in place, so a reader looping over an old
     * array sees a consistent list.
     */
    private static volatile StatusBarNotification[] notifications = new StatusBarNotification[0];

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Set before refresh() runs, because refresh() returns at once while the instance is null.
        instance = this;
        refresh();
    }

    @Override
    public void onListenerDisconnected() {
        // Cleared before the super call, so static readers stop using this service and see an
        // empty list.
        instance = null;
        notifications = new StatusBarNotification[0];
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The whole list is re-read rather than applying this one notification, and the update is
        // published only after the new array is in place.
        refresh();
        ContentUpdater.getInstance().publishContent(UpdateFlags.NOTIFICATIONS);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        refresh();
        ContentUpdater.getInstance().publishContent(UpdateFlags.NOTIFICATIONS);
    }

    /**
     * Re-reads the visible active notifications from the connected listener; does nothing
     * while it is not connected.
     */
    public static void refresh() {
        NotificationService service = instance;
        if (service == null) {
            return;
        }
        try {
            StatusBarNotification[] active = service.getActiveNotifications();
            List<StatusBarNotification> visible = new ArrayList<>();
            // A null result from the listener is treated as no notifications.
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    if (NotificationInfo.isNotificationVisible(sbn)) {
                        visible.add(sbn);
                    }
                }
            }
            notifications = visible.toArray(new StatusBarNotification[0]);
        } catch (SecurityException e) {
            AppLog.warn(TAG, "Notification access lost: " + e.getMessage());
            notifications = new StatusBarNotification[0];
        }
    }

    /**
     * @return the visible active notifications, empty while the listener is not connected.
     */
    public static StatusBarNotification[] getNotifications() {
        return notifications;
    }

    /**
     * @return how many visible notifications come from a package whose name contains the given
     * one, 0 for an empty name.
     */
    public static int countNotificationsFor(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        int count = 0;
        for (StatusBarNotification sbn : notifications) {
            // This is a substring match, so "com.a" counts notifications from both "com.a.b" and
            // "com.ab".
            if (sbn.getPackageName().contains(packageName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Dismisses a clearable notification through the connected listener.
     */
    public static void dismissNotification(StatusBarNotification sbn) {
        NotificationService service = instance;
        // A notification that is not clearable, or a call made while not connected, does nothing.
        if (service != null && sbn != null && sbn.isClearable()) {
            service.cancelNotification(sbn.getKey());
        }
    }

    /**
     * @return true while the listener is connected.
     */
    public static boolean isConnected() {
        return instance != null;
    }

    /**
     * @return the controller of the first (most recently active) media session, or null when
     * there is none or the listener is not connected (media sessions need notification access).
     */
    @Nullable
    public static MediaController getMediaController() {
        NotificationService service = instance;
        if (service == null) {
            return null;
        }
        try {
            MediaSessionManager msm = (MediaSessionManager) service.getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (msm == null) {
                return null;
            }
            // This listener's own component is passed, because access to media sessions rests on
            // its notification access; the first session in the list is returned.
            List<MediaController> sessions = msm.getActiveSessions(new ComponentName(service, NotificationService.class));
            return sessions.isEmpty() ? null : sessions.get(0);
        } catch (SecurityException e) {
            AppLog.warn(TAG, "No access to media sessions: " + e.getMessage());
            return null;
        }
    }
}
