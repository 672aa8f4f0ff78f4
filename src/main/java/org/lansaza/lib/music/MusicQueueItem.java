/*
 * Captures the title, subtitle and icon of one media session queue entry at construction time.
 * Title and subtitle serialize through Gson as title and sub_title, while the icon bitmap is
 * transient and never serialized.
 */
package org.lansaza.lib.music;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.session.MediaSession;

import com.google.gson.annotations.SerializedName;

public class MusicQueueItem {
    @SerializedName("title") private final String mTitle;
    @SerializedName("sub_title") private final String mSubTitle;
    private final transient Bitmap mIcon;

    public MusicQueueItem(MediaSession.QueueItem item) {
        MediaDescription desc = item.getDescription();
        // When the description exists but its title is null, String.valueOf gives the text "null"
        // rather than an empty string.
        mTitle = desc != null ? String.valueOf(desc.getTitle()) : "";
        mSubTitle = desc != null ? String.valueOf(desc.getSubtitle()) : "";
        mIcon = desc != null ? desc.getIconBitmap() : null;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getTitle() {
        return mTitle;
    }
}
