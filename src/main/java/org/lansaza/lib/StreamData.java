/*
 * Carries an open InputStream together with the KFile it came from and optional metadata: display
 * name, Uri and length. Instances are made only through Builder, which requires source and stream
 * and lets the rest be set in any order before build. The class never reads or closes the stream;
 * it only hands back the reference it was given.
 */
package org.lansaza.lib;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

public class StreamData {

    private final KFile source;
    private final InputStream stream;
    private final String displayName;
    private final Uri uri;
    private final long length;

    private StreamData(Builder builder) {
        this.source = builder.source;
        this.length = builder.length;
        this.stream = builder.stream;
        this.uri = builder.uri;
        this.displayName = builder.displayName;
    }

    public KFile getSource() {
        return source;
    }

    public InputStream getStream() {
        return stream;
    }

    /** Same as {@link #getStream()}. */
    public InputStream getInputStream() {
        return getStream();
    }

    @NonNull
    public String getDisplayName() {
        // A name that was never set comes back as an empty string, not null.
        return displayName == null ? "" : displayName;
    }

    @NonNull
    public String getUriString() {
        return uri != null ? uri.toString() : "";
    }

    public long getLength() {
        return length;
    }

    public static final class Builder {

        private final KFile source;
        private final InputStream stream;
        private String displayName;
        private Uri uri;
        /**
         * Stays 0 unless setLength is called, so 0 may mean unknown as well as empty.
         */
        private long length = 0;

        public Builder(@NonNull KFile source, @NonNull InputStream stream) {
            this.source = source;
            this.stream = stream;
        }

        public StreamData build() {
            return new StreamData(this);
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }
    }
}
