/*
 * Keeps a snapshot of the current media player: track details, play queue, playback state and the
 * player's package, serializable with Gson except for the transient position and cover bitmap.
 * Playback state and position are read live from the controller returned by
 * NotificationService.getMediaController() when one exists, and fall back to the stored values
 * otherwise. updateTrackInfo and updateQueue both finish in updateCurrentIndex, which stamps the
 * update time and re-derives the track number by matching the current title against the queue, so
 * either call order ends with a consistent index. Media keys go through the controller first and
 * are broadcast to the player's package when it does not handle them.
 */
package org.lansaza.lib.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.ActivityNameCache;

public class MusicState {

    private static final String TAG = AppLog.tagFor(MusicState.class);

    @SerializedName("album") private String mAlbum;
    @SerializedName("artist") private String mArtist;
    @SerializedName("player_pkg") private String mPlayerPkg;
    /**
     * Stays STOPPED until setMediaState or getMediaState writes a controller-reported state.
     */
    @SerializedName("media_state") private MediaState mMediaState = MediaState.STOPPED;
    /**
     * Milliseconds since the epoch, set only by updateCurrentIndex; 0 means neither track info nor
     * queue has been applied yet.
     */
    @SerializedName("last_update") private long mLastUpdate = 0;

    /**
     * Starts and resets as an empty array, so its length is 0 when there is no queue.
     */
    @SerializedName("media_queue") private MusicQueueItem[] mMusicQueue = new MusicQueueItem[0];
    /**
     * Zero-based queue index; 0 means either the first entry matched or nothing matched.
     */
    @SerializedName("media_index") private int mTrackNumber = 0;

    @SerializedName("cover_uri") private String mCoverUri = "";

    @SerializedName("title") private String mTitle;
    @SerializedName("track_duration") private long mTrackDuration;
    /**
     * -1 until updateTrackPosition is first called; getTrackPosition uses it only when no
     * controller state is available.
     */
    private transient long mTrackPosition = -1;
    private transient Bitmap mCoverArt;

    public Bitmap getCoverArt() {
        return mCoverArt;
    }

    @NonNull
    public String getCoverUri() {
        // Both null and empty give "", so the NonNull contract holds even after updateTrackInfo
        // stores a null URI.
        if (StringUtils.isEmpty(mCoverUri)) {
            return "";
        } else {
            return mCoverUri;
        }
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public MediaState getMediaState() {
        // Reading the state has a side effect: a live controller state overwrites mMediaState, so
        // later reads without a controller return that last live value.
        MediaController controller = NotificationService.getMediaController();
        if (controller != null) {
            PlaybackState ps = controller.getPlaybackState();
            if (ps != null) {
                setMediaState(MediaState.fromPlayBackState(ps.getState()));
            }
        }
        return mMediaState;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTrackDuration() {
        return mTrackDuration;
    }

    public String getPlayerPackage(Context context) {
        // A known player package wins; otherwise the first configured player package is used.
        if (!TextUtils.isEmpty(mPlayerPkg)) {
            return mPlayerPkg;
        }
        HashSet<String> pkgs = AppSettings.Companion.get(context).getPlayerPackages();
        if (!pkgs.isEmpty()) {
            // HashSet iteration order is unspecified, so with several configured packages which
            // one comes back is not defined.
            return pkgs.iterator().next();
        }
        return "";
    }

    public int getQueueSize() {
        return mMusicQueue != null ? mMusicQueue.length : 0;
    }

    public String getQueueSubTitle(int index) {
        // Indices outside the queue give an empty string instead of throwing.
        MusicQueueItem item = getQueueItem(index);
        return item != null ? item.getSubTitle() : "";
    }

    public String getQueueTitle(int index) {
        MusicQueueItem item = getQueueItem(index);
        return item != null ? item.getTitle() : "";
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public long getTrackPosition() {
        MediaController controller = NotificationService.getMediaController();
        if (controller != null) {
            PlaybackState ps = controller.getPlaybackState();
            if (ps != null) {
                // PlaybackState.getPosition is the position recorded at the controller's last
                // state update, not extrapolated to now.
                return ps.getPosition();
            }
        }
        // Without a controller this is -1 until a position has been stored.
        return mTrackPosition;
    }

    public synchronized void sendMediaKey(Context context, int action, int keyCode) {
        // The target package comes from getPlayerPackage, so it may be a configured default or ""
        // when nothing is known.
        sendKeyEventToPackage(context, getPlayerPackage(context), action, keyCode);
    }

    public synchronized void setCoverArt(Bitmap coverArt) {
        mCoverArt = coverArt;
    }

    public void setMediaState(MediaState ms) {
        mMediaState = ms;
    }

    @NonNull
    @Override
    public String toString() {
        // For example "Song/Band/Album/com.player/180000/PLAYING"; null fields print as "null".
        return String.format("%s/%s/%s/%s/%s/%s",
                mTitle, mArtist, mAlbum, mPlayerPkg, mTrackDuration, mMediaState);
    }

    public synchronized boolean updatePlayerPackage(String packageName) {
        // With no package yet, any value, even null, is stored and true returned. Otherwise only a
        // non-null, different name replaces it: "a" to "b" returns true, "a" to null or "a" to "a"
        // returns false.
        if (mPlayerPkg == null || (!mPlayerPkg.equals(packageName) && packageName != null)) {
            mPlayerPkg = packageName;
            // The queue belonged to the previous player, so it is dropped when the player changes.
            mMusicQueue = new MusicQueueItem[0];
            return true;
        }
        return false;
    }

    public synchronized boolean updateTrackPosition(long position) {
        // Returning whether the value changed lets callers skip work for a repeated position.
        if (mTrackPosition != position) {
            mTrackPosition = position;
            return true;
        }
        return false;
    }

    public void updateTrackInfo(String artist, String album, String title,
                                              long trackDuration, String coverUri) {
        mTrackDuration = trackDuration;
        mArtist = artist;
        mAlbum = album;
        mTitle = title;
        // A null URI is stored as is; getCoverUri turns it into "".
        mCoverUri = coverUri;
        // Re-matches the new title against the existing queue and refreshes mLastUpdate.
        updateCurrentIndex();
    }

    public void updateQueue(List<MediaSession.QueueItem> queue) {
        MusicQueueItem[] newQueue;
        if (queue != null) {
            // The new array is built outside the lock so only the reference swap below runs under
            // synchronization.
            newQueue = new MusicQueueItem[queue.size()];
            for (int i = 0; i < queue.size(); i++) {
                newQueue[i] = new MusicQueueItem(queue.get(i));
            }
        } else {
            newQueue = new MusicQueueItem[0];
        }
        synchronized (this) {
            mMusicQueue = newQueue;
        }
        updateCurrentIndex();
    }

    @Nullable
    private MusicQueueItem getQueueItem(int index) {
        // Negative, too large, or a null queue all give null rather than an exception.
        if (index < 0 || mMusicQueue == null || index >= mMusicQueue.length) {
            return null;
        }
        return mMusicQueue[index];
    }

    // Points the track number at the first queue entry whose title matches the current track
    private synchronized void updateCurrentIndex() {
        // Stamped on every track or queue update, even when the index stays the same.
        mLastUpdate = System.currentTimeMillis();
        // Reset first so a missing match leaves the index at 0 rather than a stale value.
        mTrackNumber = 0;
        if (mMusicQueue != null) {
            for (int i = 0; i < mMusicQueue.length; i++) {
                // Case-insensitive and first match wins: queue titles "Intro", "Song", "song" with
                // current title "SONG" give index 1.
                if (StringUtils.equalsIgnoreCase(mMusicQueue[i].getTitle(), mTitle)) {
                    mTrackNumber = i;
                    break;
                }
            }
        }
    }

    private static void sendKeyEventToPackage(Context context, String pkgName, int action, int code) {
        // Builds a bare key event from only the action and key code.
        KeyEvent event = new KeyEvent(action, code);

        boolean dispatched = false;
        MediaController controller = NotificationService.getMediaController();
        if (controller != null) {
            // dispatchMediaButtonEvent returns false when the session did not handle the event,
            // which triggers the broadcast path.
            dispatched = controller.dispatchMediaButtonEvent(event);
        }
        if (!dispatched) {
            String launchable = ActivityNameCache.findLauncherActivity(context, pkgName);
            // The log is only informational; the broadcast below is sent whether or not a launcher
            // activity was found.
            if (launchable == null || TextUtils.isEmpty(launchable)) {
                AppLog.info(TAG, "Media controller didnt respond, no receiver for: "+pkgName);
            }
            Intent ki = new Intent();
            ki.setPackage(pkgName);
            ki.putExtra(Intent.EXTRA_KEY_EVENT, event);
            ki.setAction(Intent.ACTION_MEDIA_BUTTON);
            // An explicit ACTION_MEDIA_BUTTON broadcast limited to the player package carries the
            // same key event.
            context.sendBroadcast(ki);
        }
    }
}
