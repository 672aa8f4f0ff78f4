/*
 * Bound service that exposes notification details and shared music playback state to clients
 * through a MusicNotificationService binder. Notification queries pass straight to static
 * NotificationInfo helpers by index and ongoing filter. Music queries read the single MusicState
 * held in mMusicState. Music setters go through static apply helpers to private methods, which
 * change that state and report UpdateFlags through notifyUpdate. Several setters then persist the
 * state under the cache key CACHE_MUSIC. On creation the service starts NotificationService.
 * BaseService calls restoreState and saveState, which move the music state in and out of the
 * cache, and a restored copy replaces the live one only when it is newer.
 */
package org.lansaza.lib.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.music.MediaState;
import org.lansaza.lib.music.MusicState;
import org.lansaza.lib.music.NotificationInfo;
import org.lansaza.lib.music.NotificationService;

public class SBNService extends BaseService {

    /**
     * Broadcast sent after the internal NOTIFICATIONS update each time a client reports that
     * notifications changed.
     */
    public static final String ACTION_NOTIFICATIONS_CHANGED = "org.lansaza.action.NOTIFICATIONS";

    private static final String TAG = AppLog.tagFor(SBNService.class);
    /**
     * Cache key shared by the saveCache calls in the binder, by saveState and by restoreState.
     */
    private static final String CACHE_MUSIC = "music";

    /**
     * The one mutable music state in the service. restoreState may swap in a different instance,
     * and every binder getter reads through getMusicState on each call, so they always see the
     * current object.
     */
    private MusicState mMusicState = new MusicState();

    /**
     * The binder returned from onBind for every bind intent. All of its methods run on binder
     * threads and act on this service instance.
     */
    private final MusicNotificationService.Stub mBinder = new MusicNotificationService.Stub() {

        @Override
        public StatusBarNotification[] getNotifications() throws android.os.RemoteException {
            return NotificationInfo.getActiveNotifications();
        }

        @Override
        public long getNotificationTime(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getPostTime(index, ignoreOngoing);
        }

        @Override
        public String getNotificationPkg(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getPackageName(index, ignoreOngoing);
        }

        @Override
        public Bitmap getNotificationLargeIconBitmap(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getLargeIconBitmap(SBNService.this, index, ignoreOngoing);
        }

        @Override
        public Icon getNotificationLargeIcon(int index, boolean ignoreOngoing) {
           return NotificationInfo.getLargeIcon2(index, ignoreOngoing);
        }

        @Override
        public Icon getNotificationSmallIcon(int index, boolean ignoreOngoing) {
            return NotificationInfo.getSmallIcon2(index, ignoreOngoing);
        }

        @Override
        public int getNotificationSmallIconResId(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getSmallIconResId(index, ignoreOngoing);
        }

        @Override
        public String getNotificationTitle(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getTitle(index, ignoreOngoing);
        }

        @Override
        public String getNotificationText(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getText(index, ignoreOngoing);
        }

        @Override
        public String getNotificationDesc(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getSummaryText(index, ignoreOngoing);
        }

        @Override
        public int getNotificationLinesCount(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getTextLinesCount(index, ignoreOngoing);
        }

        @Override
        public PendingIntent getNotificationContentIntent(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getContentIntent(index, ignoreOngoing);
        }

        @Override
        public PendingIntent getNotificationDeleteIntent(int index, boolean ignoreOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.getDeleteIntent(index, ignoreOngoing);
        }

        // The includeOngoing flag is handed to countClearable unchanged. It is not the same flag
        // as the ignoreOngoing parameter of the indexed getters.
        @Override
        public int getNotificationsCount(boolean includeOngoing)
                throws android.os.RemoteException {
            return NotificationInfo.countClearable(includeOngoing);
        }

        @Override
        public void notificationsChanged() throws android.os.RemoteException {
            // Listeners in this process are notified before the system-wide
            // ACTION_NOTIFICATIONS_CHANGED broadcast goes out.
            notifyUpdate(UpdateFlags.NOTIFICATIONS);
            sendBroadcast(new Intent(ACTION_NOTIFICATIONS_CHANGED));
        }

        @Override
        public int getMusicState() throws android.os.RemoteException {
            // Sends the MediaState as its ordinal. setMusicState expects the same integer and maps
            // it back through MediaState.values().
            return SBNService.getMusicState(SBNService.this).getMediaState().ordinal();
        }

        @Override
        public String getMusicPackage() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getPlayerPackage(SBNService.this);
        }

        @Override
        public String getMusicArtist() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getArtist();
        }

        @Override
        public String getMusicTitle() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getTitle();
        }

        @Override
        public String getMusicAlbum() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getAlbum();
        }

        @Override
        public long getMusicTrackDuration() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getTrackDuration();
        }

        @Override
        public long getMusicTrackPosition() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getTrackPosition();
        }

        @Override
        public int getTrackNumber() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getTrackNumber();
        }

        @Override
        public String getMusicCoverUri() throws android.os.RemoteException {
            // Returns the cover URI held in the music state by way of getMusicDescription, not the
            // bitmap that getMusicCover returns.
            return SBNService.this.getMusicDescription();
        }

        @Override
        public Bitmap getMusicCover() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getCoverArt();
        }

        @Override
        public String getQueueTitle(int index) throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getQueueTitle(index);
        }

        @Override
        public String getQueueSubTitle(int index) throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getQueueSubTitle(index);
        }

        @Override
        public int getQueueLength() throws android.os.RemoteException {
            return SBNService.getMusicState(SBNService.this).getQueueSize();
        }

        @Override
        public void setMusicState(int state) throws android.os.RemoteException {
            applyMediaState(SBNService.this, state);
            // setMusicState, setMusicInfo, setMusicPkg and setMusicQueue persist the music cache
            // after they change state. sendMediaEvent, setMusicCover and setMusicTrackPosition do
            // not.
            saveCache(CACHE_MUSIC);
        }

        @Override
        public void sendMediaEvent(int code) throws android.os.RemoteException {
            // Does not store a state. It sends a media key press through the music state, see
            // setPlaybackState.
            applyPlaybackState(SBNService.this, code);
        }

        @Override
        public void setMusicCover(Bitmap cover) throws android.os.RemoteException {
            applyAlbumArt(SBNService.this, cover);
        }

        @Override
        public void setMusicInfo(String artist, String album, String title, long duration,
                                 String coverUri) throws android.os.RemoteException {
            applyTrackInfo(SBNService.this, artist, album, title, duration, coverUri);
            saveCache(CACHE_MUSIC);
        }

        @Override
        public void setMusicPkg(String pkg) throws android.os.RemoteException {
            applyMusicSource(SBNService.this, pkg);
            saveCache(CACHE_MUSIC);
        }

        @Override
        public void setMusicQueue(List<MediaSession.QueueItem> queue) throws android.os.RemoteException {
            applyPlayQueue(SBNService.this, queue);
            saveCache(CACHE_MUSIC);
        }

        @Override
        public void setMusicTrackPosition(long position) throws android.os.RemoteException {
            applyPosition(SBNService.this, position);
        }

        @Override
        public void reconnect() throws android.os.RemoteException {
            // Lets a client restart NotificationService and force a refresh, for example after a
            // lost connection.
            restartNotificationService(SBNService.this);
        }

        @Override
        public String getNotificationFirstIndex(String pkg)
                throws android.os.RemoteException {
            return NotificationInfo.getNotificationIdentifier(pkg);
        }

        @Override
        public int getNotificationsCountByPkg(String pkg)
                throws android.os.RemoteException {
            return NotificationInfo.getNotificationLineCount(pkg);
        }
    };

    /**
     * Synchronized so that concurrent calls from onCreate and reconnect do not interleave. If
     * startService throws, the error is only logged, and the refresh and MUSIC update still run.
     */
    private synchronized void startNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        try {
            startService(intent);
        } catch (Exception e) {
            AppLog.warn(TAG, "Unable to start service: " + e.getMessage());
        }
        NotificationService.refresh();
        notifyUpdate(UpdateFlags.MUSIC);
    }

    private void setPlaybackState(int code) {
        // A key press needs ACTION_DOWN followed by ACTION_UP with the same code. Sending only one
        // of them may leave the receiver treating the key as held.
        mMusicState.sendMediaKey(this, KeyEvent.ACTION_DOWN, code);
        mMusicState.sendMediaKey(this, KeyEvent.ACTION_UP, code);
        notifyUpdate(UpdateFlags.MUSIC);
    }

    private void setAlbumArt(Bitmap cover) {
        mMusicState.setCoverArt(cover);
        notifyUpdate(UpdateFlags.MUSIC);
    }

    private void setTrackInfo(String artist, String album, String title, long duration, String coverUri) {
        mMusicState.updateTrackInfo(artist, album, title, duration, coverUri);
        notifyUpdate(UpdateFlags.MUSIC);
        // Track changes raise MUSIC and then TRACK_INFO, so listeners of either flag see the new
        // artist, album, title and duration.
        notifyUpdate(UpdateFlags.TRACK_INFO);
    }

    private void setMusicSource(String pkg) {
        // Notifies MUSIC only when updatePlayerPackage returns true, so repeating the same package
        // sends no update.
        if (mMusicState.updatePlayerPackage(pkg)) {
            notifyUpdate(UpdateFlags.MUSIC);
        }
    }

    private void setPlayQueue(List<MediaSession.QueueItem> queue) {
        mMusicState.updateQueue(queue);
        notifyUpdate(UpdateFlags.MUSIC);
    }

    private void setMediaState(int ordinal) {
        // The ordinal must be between 0 and MediaState.values().length - 1. For example, 0 selects
        // the first constant, and a value equal to the number of constants throws
        // ArrayIndexOutOfBoundsException on this binder call.
        mMusicState.setMediaState(MediaState.values()[ordinal]);
        notifyUpdate(UpdateFlags.MUSIC);
    }

    private void setPosition(long position) {
        // Position changes use the separate MUSIC_POSITION flag, and only when updateTrackPosition
        // returns true. They are not persisted to the cache.
        if (mMusicState.updateTrackPosition(position)) {
            notifyUpdate(UpdateFlags.MUSIC_POSITION);
        }
    }

    @NonNull
    public String getMusicDescription() {
        return mMusicState.getCoverUri();
    }

    /**
     * Static helpers from here to applyPosition each take the service and forward to its field or
     * private method. The binder calls them with SBNService.this.
     */
    static MusicState getMusicState(SBNService sbnService) {
        return sbnService.mMusicState;
    }

    static void restartNotificationService(SBNService sbnService) {
        sbnService.startNotificationService();
    }

    static void applyPlaybackState(SBNService sbnService, int code) {
        sbnService.setPlaybackState(code);
    }

    static void applyAlbumArt(SBNService sbnService, Bitmap cover) {
        sbnService.setAlbumArt(cover);
    }

    static void applyTrackInfo(SBNService sbnService, String artist, String album, String title, long duration, String coverUri) {
        sbnService.setTrackInfo(artist, album, title, duration, coverUri);
    }

    static void applyMusicSource(SBNService sbnService, String pkg) {
        sbnService.setMusicSource(pkg);
    }

    static void applyPlayQueue(SBNService sbnService, List queue) {
        sbnService.setPlayQueue(queue);
    }

    static void applyMediaState(SBNService sbnService, int ordinal) {
        sbnService.setMediaState(ordinal);
    }

    static void applyPosition(SBNService sbnService, long position) {
        sbnService.setPosition(position);
    }

    @Override
    protected void restoreState(StateReader state) {
        // The saved snapshot replaces the live one when there is no live state or when its last
        // update time is later. For example, saved 200 against live 150 is taken and MUSIC is
        // notified, while equal times keep the live state.
        MusicState savedState = state.read(CACHE_MUSIC, MusicState.class);
        if (mMusicState == null || savedState.getLastUpdate() > mMusicState.getLastUpdate()) {
            mMusicState = savedState;
            notifyUpdate(UpdateFlags.MUSIC);
        }

    }

    @Override
    protected void saveState(StateWriter state, @NonNull Set<String> cacheKeys) {
        // An empty key set means save everything. For example, {} or {"music"} writes the music
        // state, and {"other"} skips it.
        if (cacheKeys.isEmpty() || cacheKeys.contains(CACHE_MUSIC)) {
            state.write(CACHE_MUSIC, mMusicState);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts NotificationService once base service setup is done, so music listeners get an
        // initial MUSIC update.
        startNotificationService();
    }
}
