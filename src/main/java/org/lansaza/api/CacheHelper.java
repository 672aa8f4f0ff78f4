/*
 * Static helpers with no state. hash turns any text into a fixed-length hex name, toCacheKey
 * exposes that as a file name, and getCacheFile joins a subfolder of the cache folder with such a
 * name.
 */
package org.lansaza.api;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names and places cached files: keys from strings and files under the app's cache folder.
 */
public class CacheHelper {

    private CacheHelper() {
    }

    /**
     * Returns the MD5 digest of the given text as 32 lower-case hex digits, so the same text
     * always gives the same name.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives the byte's 0..255 value and %02x pads it to two digits, so 10
                // prints as 0a and 16 bytes give 32 characters.
                result.append(String.format("%02x", b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5; the hash code is a fallback that is still stable.
            return Integer.toHexString(text.hashCode());
        }
    }

    /**
     * Returns a key for the given text (a uri, a url...) that is safe as a file name.
     */
    public static String toCacheKey(String text) {
        // The key is hex digits only, so it holds no slash or other character a file name cannot
        // have; on the fallback path it is at most 8 digits.
        return hash(text);
    }

    /**
     * Returns the file with the given name in the given folder of the app's cache folder, making
     * the folder when it is missing. The file itself is not created.
     */
    public static File getCacheFile(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
