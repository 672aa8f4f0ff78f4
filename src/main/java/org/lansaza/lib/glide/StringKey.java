/*
 * Glide cache key that wraps a plain string and is used by both loaders in this package for their
 * LoadData. The disk cache digest comes from the string's bytes, while equality ignores letter
 * case.
 */
package org.lansaza.lib.glide;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class StringKey implements com.bumptech.glide.load.Key {
    private final String key;

    StringKey(String key) {
        this.key = key;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // Only the string bytes are hashed, encoded with the charset Key.CHARSET.
        digest.update(key.getBytes(com.bumptech.glide.load.Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StringKey) {
            StringKey other = (StringKey) o;
            return key.equalsIgnoreCase(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
