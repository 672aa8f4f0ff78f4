package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;

/**
 * Stand-in for the remote config service (not part of this build): it never fetches, so every key
 * answers its default, which is empty.
 */
final class FirebaseConfigHolder implements RemoteConfig2 {

    static final FirebaseConfigHolder INSTANCE = new FirebaseConfigHolder();

    private boolean fetchEnabled;

    private FirebaseConfigHolder() {
    }

    @Override
    public void setFetchEnabled(boolean enabled) {
        fetchEnabled = enabled;
    }

    @Override
    public long getLastUpdateTime() {
        return 0;
    }

    @NonNull
    @Override
    public String getString(@NonNull String key) {
        return "";
    }
}
