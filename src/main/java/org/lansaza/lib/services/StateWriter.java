/*
 * Serializes values to JSON with the shared Gson and puts them as strings into a SharedPreferences
 * editor, for StateReader to parse back.
 */
package org.lansaza.lib.services;

import android.content.SharedPreferences;

import org.lansaza.lib.AppContext;

/**
 * Writes the state entries of a {@link BaseService}.
 */
public class StateWriter {

    private final SharedPreferences.Editor editor;

    StateWriter(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    /** Saves value as JSON under key. */
    public void write(String key, Object value) {
        // Nothing is persisted here: the entry sits only in the editor until the caller applies or
        // commits it.
        editor.putString(key, AppContext.getGson().toJson(value));
    }
}
