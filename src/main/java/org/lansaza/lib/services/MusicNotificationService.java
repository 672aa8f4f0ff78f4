/*
 * Declares the binder calls through which clients read the status-bar notifications and the
 * current player's track, queue and state, and push player changes back into the service. A client
 * turns the binder it receives into this interface with Stub.asInterface, which yields the
 * implementation only when it lives in the same process and null otherwise. Notification getters
 * take a position together with the ongoing flag, so each lookup is made against the list that
 * flag selects. The music setters store what the player reports, and the music getters read it
 * back.
 */
package org.lansaza.lib.services;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

/**
 * Binder interface of {@link SBNService}: the active notifications by index (clearable ones, or
 * ongoing ones with ignoreOngoing set) and the shared music state. Only served in the app's own
 * process: the Stub answers local callers, there is no cross-process proxy.
 */
public interface MusicNotificationService extends android.os.IInterface {

    /**
     * asInterface matches this key against the one the Stub constructor attaches; a binder
     * attached under any other string gives null there.
     */
    String DESCRIPTOR = "org.lansaza.lib.services.MusicNotificationService";

    /**
     * Returns the whole array, unlike the getters below, which each take one entry by position.
     */
    StatusBarNotification[] getNotifications() throws RemoteException;
    long getNotificationTime(int index, boolean ignoreOngoing) throws RemoteException;
    String getNotificationPkg(int index, boolean ignoreOngoing) throws RemoteException;
    Bitmap getNotificationLargeIconBitmap(int index, boolean ignoreOngoing) throws RemoteException;
    Icon getNotificationLargeIcon(int index, boolean ignoreOngoing) throws RemoteException;
    Icon getNotificationSmallIcon(int index, boolean ignoreOngoing) throws RemoteException;
    int getNotificationSmallIconResId(int index, boolean ignoreOngoing) throws RemoteException;
    String getNotificationTitle(int index, boolean ignoreOngoing) throws RemoteException;
    String getNotificationText(int index, boolean ignoreOngoing) throws RemoteException;
    String getNotificationDesc(int index, boolean ignoreOngoing) throws RemoteException;
    int getNotificationLinesCount(int index, boolean ignoreOngoing) throws RemoteException;
    PendingIntent getNotificationContentIntent(int index, boolean ignoreOngoing) throws RemoteException;
    PendingIntent getNotificationDeleteIntent(int index, boolean ignoreOngoing) throws RemoteException;
    int getNotificationsCount(boolean includeOngoing) throws RemoteException;
    /** Raises the notification update flag and broadcasts {@link SBNService#ACTION_NOTIFICATIONS_CHANGED}. */
    void notificationsChanged() throws RemoteException;
    /** Returns the ordinal of the player's {@link org.lansaza.lib.music.MediaState}. */
    int getMusicState() throws RemoteException;
    String getMusicPackage() throws RemoteException;
    String getMusicArtist() throws RemoteException;
    String getMusicTitle() throws RemoteException;
    String getMusicAlbum() throws RemoteException;
    long getMusicTrackDuration() throws RemoteException;
    long getMusicTrackPosition() throws RemoteException;
    int getTrackNumber() throws RemoteException;
    String getMusicCoverUri() throws RemoteException;
    Bitmap getMusicCover() throws RemoteException;
    String getQueueTitle(int index) throws RemoteException;
    String getQueueSubTitle(int index) throws RemoteException;
    int getQueueLength() throws RemoteException;
    void setMusicState(int state) throws RemoteException;
    /** Sends the key code to the player as a press (down and up). */
    void sendMediaEvent(int code) throws RemoteException;
    void setMusicCover(Bitmap cover) throws RemoteException;
    void setMusicInfo(String artist, String album, String title, long duration, String coverUri) throws RemoteException;
    void setMusicPkg(String pkg) throws RemoteException;
    void setMusicQueue(List<MediaSession.QueueItem> queue) throws RemoteException;
    void setMusicTrackPosition(long position) throws RemoteException;
    /** Restarts the notification listener and re-reads the notifications. */
    void reconnect() throws RemoteException;
    /** Returns the index of the first notification of the package, "s"-prefixed when ongoing. */
    String getNotificationFirstIndex(String pkg) throws RemoteException;
    int getNotificationsCountByPkg(String pkg) throws RemoteException;

    /**
     * Local-side implementation stub.
     */
    abstract class Stub extends android.os.Binder implements MusicNotificationService {

        /**
         * Attaching itself under DESCRIPTOR is what lets queryLocalInterface, and so asInterface,
         * find this object; without it every lookup would return null.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Returns the local service behind the binder, null for none or a remote one. */
        public static MusicNotificationService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives the attached interface only for a binder made in this
            // process, and null for a proxy from another process; the instanceof test turns
            // anything else into null as well.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof MusicNotificationService ? (MusicNotificationService) iin : null;
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, so the object handed out and the implementation are one
            // and the same.
            return this;
        }
    }
}
