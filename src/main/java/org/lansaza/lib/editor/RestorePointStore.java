/*
 * Keeps per-screen restore-point JSON files in the app's private "editor" directory. It chooses
 * the directory for a screen, names new files with a timestamp and a manual or auto flag, lists
 * them, labels them with relative times, opens one by index, and deletes old or stale ones. Every
 * reader uses the same listing sorted in reverse name order, so an index from getRestoreLabels
 * matches openRestorePoint, and index 0 is the newest file while timestamps have equal digit
 * counts.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources.StringRes;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.KContext;
import org.ocpsoft.prettytime.PrettyTime;

class RestorePointStore {

    private static final String TAG = AppLog.tagFor(RestorePointStore.class);

    /**
     * createRestoreFile trims the listing to this many before naming a new file, so up to eleven
     * can exist once the caller writes it.
     */
    private static final int MAX_RESTORE_POINTS = 10;

    private RestorePointStore() {
    }

    /**
     * Deletes entries past the first ten in the listing, then returns a new file path; the file
     * itself is created only when the caller writes to it.
     */
    static File createRestoreFile(Context context, KContext.ScreenState presetContext, boolean force) {

        File[] files = listRestorePoints(context, presetContext);
        if (files.length > MAX_RESTORE_POINTS) {
            for (int i = MAX_RESTORE_POINTS; i < files.length; i++) {
                files[i].delete();
            }
        }
        File restoreDir = getRestoreDir(context, presetContext);
        String fileName = buildFileName(presetContext, force);
        return new File(restoreDir, fileName);
    }

    /**
     * Keeps only restore points older than the screen's last saved update; a file modified at or
     * after that time is deleted.
     */
    static void pruneRestorePoints(Context context, KContext.ScreenState presetContext) {
        File[] files = listRestorePoints(context, presetContext);
        long screenLastUpdate = ContentLoader.getInstance(context).getLastScreenUpdate(presetContext);
        for (File file : files) {
            if (lastModifiedOf(file) >= screenLastUpdate) {
                file.delete();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static File getRestoreDir(Context context, KContext.ScreenState presetContext) {
        File filesDir = context.getDir("editor", 0);
        if (presetContext.getVariantIndex() == 0) {
            return filesDir;
        }
        File output;
        if (presetContext.getScreenIdValue() != 0) {
            output = new File(filesDir, String.format("%010d", presetContext.getScreenIdValue()));
        } else {
            output = new File(filesDir, String.format("n%09d", presetContext.getVariantIdValue()));
        }
        if (!output.exists() && !output.mkdir()) {
            return filesDir;
        }
        return output;
    }

    private static File[] listRestorePoints(Context context, KContext.ScreenState presetContext) {
        File[] output = getRestoreDir(context, presetContext)
                .listFiles((dir, s) -> RestorePointStore.isRestoreFile(dir, s));
        Arrays.sort(output, Collections.reverseOrder());
        return output;
    }

    /**
     * Builds one label per listed file, in listing order, combining the manual or auto text with
     * the modification time relative to now.
     */
    static String[] getRestoreLabels(Context context, KContext.ScreenState presetContext) {
        File[] restoreFiles = listRestorePoints(context, presetContext);
        String[] output = new String[restoreFiles.length];
        PrettyTime p = new PrettyTime();
        p.setReference(new Date(System.currentTimeMillis()));
        for (int i = 0; i < restoreFiles.length; i++) {
            output[i] = String.format("%s %s",
                    isManual(restoreFiles[i]) ? context.getString(StringRes.editor_dialog_restore_manual) : context.getString(StringRes.editor_dialog_restore_auto),
                    p.format(new Date(lastModifiedOf(restoreFiles[i]))));
        }
        return output;
    }

    @SuppressLint("DefaultLocale")
    private static String buildFileName(KContext.ScreenState presetContext, boolean force) {
        return String.format("preset.%s.%s.json", System.currentTimeMillis(), force ? "m" : "a");
    }

    private static long lastModifiedOf(File file) {
        if (file == null) {
            return 0L;
        }
        return file.lastModified();
    }

    /**
     * Returns null when the index is past the end of the listing or the file cannot be opened.
     */
    static InputStream openRestorePoint(Context context, KContext.ScreenState presetContext, int index) {
        File[] files = listRestorePoints(context, presetContext);
        if (files.length > index) {
            try {
                return new FileInputStream(files[index]);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Reads the third dot-separated part: preset.123456.m.json splits into preset, 123456, m,
     * json, so the file counts as manual.
     */
    private static boolean isManual(final File file) {
        if (file == null) {
            return false;
        }
        String[] filePartList = file.getName().split("\\.");
        if (filePartList.length < 3) {
            return false;
        }
        boolean manual = false;
        try {
            manual = filePartList[2].equalsIgnoreCase("m");
        } catch (Exception ignored) {
        }
        return manual;
    }

    /**
     * Accepts any name that starts with preset and ends with .json, without checking the parts
     * between.
     */
    private static boolean isRestoreFile(final File dir, final String name) {
        if (name == null) {
            return false;
        }
        if (!name.startsWith("preset")) {
            return false;
        }
        if (!name.endsWith(".json")) {
            return false;
        }
        return true;
    }

    /**
     * Compares only the newest listed file with the screen's last update; an empty listing gives
     * 0, which is not newer than any non-negative update time.
     */
    static boolean isNewerThanScreen(Context context, KContext.ScreenState presetContext) {
        long screenLastUpdate = ContentLoader.getInstance(context).getLastScreenUpdate(presetContext);
        File[] files = listRestorePoints(context, presetContext);
        long lastModified = 0;
        if (files.length > 0) {
            lastModified = lastModifiedOf(files[0]);
        }
        if (lastModified > screenLastUpdate) {
            AppLog.infoFormatted(TAG, "Loading state as more recent than on screen copy: %d > %d",
                    lastModified / 1000, screenLastUpdate / 1000);
            return true;
        }
        return false;
    }
}
