/*
 * Stores plugin broadcast values in two levels: a lowercased plugin id maps to a map from
 * lowercased variable name to BroadcastEntry. update creates or changes entries and reports
 * whether the value changed, and getEntry looks entries up with the same lowercasing. merge copies
 * another registry's values through update and then prunes expired entries. removeExpired drops
 * stale entries and any plugin left with none. Each of these methods holds the lock on the shared
 * static TAG object while it touches the maps.
 */
package org.lansaza.lib.plugins;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.lansaza.lib.AppLog;

public class BroadcastRegistry extends HashMap<String, HashMap<String, BroadcastEntry>> {

    private static final String TAG = AppLog.tagFor(BroadcastRegistry.class);

    public void removeExpired() {
        long now = System.currentTimeMillis();

        // Remove expired values
        ArrayList<String> removePlugin = new ArrayList<>();
        ArrayList<String> removeVar = new ArrayList<>();
        // TAG is static, so every registry instance locks the same object and operations on any
        // instances are serialized against one another.
        synchronized (TAG) {
            Set<String> uriSet = this.keySet();
            for (String uri : uriSet) {
                // The list is reused for each plugin, so it is cleared before that plugin's
                // variables are scanned.
                removeVar.clear();
                HashMap<String, BroadcastEntry> entryMap = this.get(uri);
                if (entryMap != null) {
                    Set<String> varSet = entryMap.keySet();
                    for (String key : varSet) {
                        BroadcastEntry entry = entryMap.get(key);
                        if (entry != null && entry.isExpired(now)) {
                            removeVar.add(key);
                        }
                    }
                    // Keys are removed only after iterating the key set, because removing during
                    // iteration of a HashMap key set would throw ConcurrentModificationException.
                    for (String key : removeVar) {
                        entryMap.remove(key);
                    }
                    // A plugin whose last variable expired is itself removed, so getEntry never
                    // finds an empty inner map.
                    if (entryMap.size() == 0) {
                        removePlugin.add(uri);
                    }
                }
            }
            // Plugins are removed after the outer loop, for the same reason the variables were.
            for (String uri : removePlugin) {
                this.remove(uri);
            }
        }
    }

    @Nullable
    public BroadcastEntry getEntry(String pluginId, String varName) {
        // Null or empty ids or names return null without taking the lock.
        if (TextUtils.isEmpty(pluginId) || TextUtils.isEmpty(varName)) {
            return null;
        }

        // Lowercased to match the keys update stores, so "Battery" and "battery" find the same
        // entry.
        pluginId = pluginId.toLowerCase();
        varName = varName.toLowerCase();

        HashMap<String, BroadcastEntry> entries;
        BroadcastEntry result = null;
        synchronized (TAG) {
            if (!this.containsKey(pluginId)) {
                return null;
            }
            entries = this.get(pluginId);
            result = entries.get(varName);
        }
        return result;
    }

    public boolean update(String pluginId, String varName, String value) {
        BroadcastEntry prevEntry;
        boolean changed;

        pluginId = pluginId.toLowerCase();
        varName = varName.toLowerCase();

        synchronized (TAG) {
            HashMap<String, BroadcastEntry> entries = this.get(pluginId);
            if (entries == null) {
                entries = new HashMap<>();
                this.put(pluginId, entries);
            }
            // A variable seen for the first time always counts as changed; the new entry's
            // updatedTime is set by its constructor.
            if (!entries.containsKey(varName)) {
                entries.put(varName, new BroadcastEntry(varName, value));
                changed = true;
            } else {
                prevEntry = entries.get(varName);
                // An existing entry reports whether its value differed, and its updatedTime is
                // refreshed either way.
                changed = prevEntry.setValue(value);
            }
        }
        return changed;
    }

    /**
     * A null registry is ignored. Values are copied, not the entries themselves, so merged entries
     * get fresh timestamps here and their expiry restarts. Reading them through getValue also
     * stamps lastReadTime on the source entries, and a null source value arrives as an empty
     * string.
     */
    public void merge(BroadcastRegistry map) {
        if (map == null) {
            return;
        }

        synchronized (TAG) {
            Set<String> uriSet = map.keySet();
            for (String uri : uriSet) {
                HashMap<String, BroadcastEntry> entryMap = map.get(uri);
                if (entryMap != null) {
                    Set<String> varSet = entryMap.keySet();
                    for (String key : varSet) {
                        BroadcastEntry entry = entryMap.get(key);
                        if (entry != null) {
                            // update takes the same lock again; Java monitors are reentrant, so
                            // this nested synchronized call does not block.
                            update(uri, key, entry.getValue());
                        }
                    }
                }
            }
        }
        // Runs after the lock is released and takes it again, pruning stale entries of this
        // registry that the merge did not refresh.
        removeExpired();
    }
}
