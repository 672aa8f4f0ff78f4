/*
 * Serves config values from an in-memory map that only setTestValue fills, so getString answers
 * empty for every other key. getLastUpdateTime stays 0 until the first test value is set.
 */
package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote config service (not part of this build): it never fetches, so every key
 * answers its default, which is empty, unless a test gives the key a value.
 */
final class FirebaseConfigHolder implements RemoteConfig2 {

    /**
     * The single shared instance; the private constructor prevents any other.
     */
    static final FirebaseConfigHolder INSTANCE = new FirebaseConfigHolder();

    private boolean fetchEnabled;

    /**
     * A ConcurrentHashMap lets getString read while a test writes.
     */
    private final Map<String, String> testValues = new ConcurrentHashMap<>();
    private long testUpdateTime = 0;

    private FirebaseConfigHolder() {
    }

    @Override
    public void setFetchEnabled(boolean enabled) {
        fetchEnabled = enabled;
    }

    @Override
    public long getLastUpdateTime() {
        return testUpdateTime;
    }

    @NonNull
    @Override
    public String getString(@NonNull String key) {
        String value = testValues.get(key);
        return value != null ? value : "";
    }

    /** Gives the key a value, as a fetch would; for tests only. */
    @VisibleForTesting
    static synchronized void setTestValue(@NonNull String key, @NonNull String value) {
        INSTANCE.testValues.put(key, value);
        // The update time always moves forward, by at least one past the previous value, even if
        // the clock has not advanced: two calls within the same millisecond T give T and then T+1.
        INSTANCE.testUpdateTime = Math.max(INSTANCE.testUpdateTime + 1, System.currentTimeMillis());
    }
}
