/*
 * Starts a media scan of the shared storage root so that content queries reflect files changed
 * outside the app.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

/**
 * Storage helpers.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Asks the media scanner to scan the shared storage again, so files added or removed outside
     * the app show up in content queries.
     */
    public static void refreshStorage(Context context) {
        // With null MIME types and a null callback the scan runs in the background, and nothing
        // reports when it ends.
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
    }
}
