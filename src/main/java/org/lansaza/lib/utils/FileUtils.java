/*
 * Copies bytes between streams and files through one 8 KB buffer loop that every file copy ends
 * in, and derives file and font names from paths. Each method closes only the streams it opened
 * itself: copy(File, File) closes its input, and copyStream closes its output.
 */
package org.lansaza.lib.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies and file name helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies everything left in input to output; neither stream is closed.
     *
     * @return the number of bytes copied.
     */
    public static long copy(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            // The total is a long, so copies past 2 GB still count correctly.
            total += read;
        }
        // Flushing pushes bytes held by a buffering output stream onward before the count is
        // returned.
        output.flush();
        return total;
    }

    /**
     * Copies the file src over dst (created or replaced).
     *
     * @return the number of bytes copied.
     */
    public static long copy(@NonNull File src, @NonNull File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            return copyStream(in, dst);
        }
    }

    /** Same as {@link #copy(File, File)}. */
    public static long copyFile(@NonNull File src, @NonNull File dst) throws IOException {
        return copy(src, dst);
    }

    /**
     * Writes what is left in input to the file dst (created or replaced, with its missing parent
     * folders); input is not closed.
     *
     * @return the number of bytes copied.
     */
    public static long copyStream(@NonNull InputStream input, @NonNull File dst) throws IOException {
        File parent = dst.getParentFile();
        // Checking exists again after a failed mkdirs accepts a folder made meanwhile by another
        // thread or process; only a folder that still does not exist throws.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Unable to create folder " + parent);
        }
        // FileOutputStream truncates an existing file, so dst is replaced rather than appended to.
        try (OutputStream out = new FileOutputStream(dst)) {
            return copy(input, out);
        }
    }

    /**
     * @return the last segment of a path or uri ("a/b/Font.ttf" gives "Font.ttf"), without any
     * query; "" for null.
     */
    @NonNull
    public static String getFileName(@Nullable String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        String clean = query >= 0 ? path.substring(0, query) : path;
        // "a/b/" loses its trailing slash and gives "b". A path without a slash is returned whole,
        // since lastIndexOf gives -1 and the cut starts at 0.
        while (clean.endsWith("/")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return clean.substring(clean.lastIndexOf('/') + 1);
    }

    /**
     * @return the name of the font at a path or uri: its file name without the extension
     * ("fonts/Roboto-Bold.ttf" gives "Roboto-Bold"); "" for null.
     */
    @NonNull
    public static String getFontName(@Nullable String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot, so ".nomedia" stays whole, while "a.b.ttf" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return a file name made of name and the extension ext (given without the dot): characters
     * not allowed in file names ( \ / : * ? " < > | and control characters) become '_', and
     * ".ext" is added unless name already ends with it (in any case).
     */
    @NonNull
    public static String cleanFileName(@NonNull String name, @NonNull String ext) {
        String clean = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        String suffix = "." + ext;
        // cleanFileName("My:Theme", "zip") gives "My_Theme.zip" and ("a.ZIP", "zip") gives
        // "a.ZIP"; an empty ext adds nothing rather than a lone dot.
        if (ext.isEmpty() || clean.toLowerCase().endsWith(suffix.toLowerCase())) {
            return clean;
        }
        return clean + suffix;
    }
}
