/*
 * Gives subclasses a restore-on-create, save-on-demand cycle backed by one private
 * SharedPreferences file per concrete class. onCreate passes a StateReader to restoreState when
 * the file has any entry. saveCache passes a StateWriter and the chosen keys to saveState, then
 * applies the edit. notifyUpdate forwards flags to the shared ContentUpdater.
 */
package org.lansaza.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.UpdateFlags;

/**
 * Base of the app's bound services: raises update flags for what they serve, and keeps their
 * state across restarts as named JSON entries in private preferences of the service's class.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getCachePreferences();
        // Nothing to restore before the first save.
        if (!prefs.getAll().isEmpty()) {
            restoreState(new StateReader(prefs));
        }
    }

    /** Publishes the given flags, so what shows them redraws. */
    protected void notifyUpdate(UpdateFlags flags) {
        ContentUpdater.getInstance().publishContent(flags);
    }

    /** Writes the state entries with the given keys, all of them when none is given. */
    protected void saveCache(String... keys) {
        SharedPreferences.Editor editor = getCachePreferences().edit();
        Set<String> cacheKeys = new HashSet<>();
        // With no keys the set stays empty, which saveState takes as a request to write every
        // entry.
        Collections.addAll(cacheKeys, keys);
        saveState(new StateWriter(editor), cacheKeys);
        // apply commits the edit in the background, so saveCache does not wait for the disk write.
        editor.apply();
    }

    private SharedPreferences getCachePreferences() {
        // The file is named after the runtime class, so each subclass keeps its own state, and
        // renaming a subclass starts it with an empty file.
        return getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /** Called in onCreate with the saved state, when there is one. */
    protected abstract void restoreState(StateReader state);

    /** Writes the entries named in cacheKeys, or every entry when it is empty. */
    protected abstract void saveState(StateWriter state, @NonNull Set<String> cacheKeys);
}
