/*
 * Turns the JSON strings that StateWriter stored in SharedPreferences back into objects, using the
 * app's shared Gson.
 */
package org.lansaza.lib.services;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.lansaza.lib.AppContext;

/**
 * Reads the saved state entries of a {@link BaseService}.
 */
public class StateReader {

    private final SharedPreferences prefs;

    StateReader(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Returns the entry saved under key as the given type, null when there is none. */
    @Nullable
    public <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // Gson parses into the class it is given, so the type asked for has to match what was
        // stored under that key.
        return json == null ? null : AppContext.getGson().fromJson(json, type);
    }
}
