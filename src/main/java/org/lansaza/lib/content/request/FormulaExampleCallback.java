/*
 * A stateless static entry point that hands the context and flags to RequestManager.takeUrls.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.lansaza.lib.UpdateFlags;

/**
 * Runs after a touch has been drawn: loads the content requests waiting in the queue and adds
 * their update flags to the given ones, so the caller can redraw what the new content changes.
 */
public final class FormulaExampleCallback {

    private FormulaExampleCallback() {
    }

    /**
     * Annotated for worker threads because the queued requests are loaded inside this call; flags
     * may be null and are passed on as they are.
     */
    @WorkerThread
    public static void handle(@NonNull Context context, @Nullable UpdateFlags flags) {
        RequestManager.takeUrls(context, flags);
    }
}
