package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;

/**
 * A source of remote config values, as {@link RemoteConfigHelper} reads them.
 */
public interface RemoteConfig2 {

    /** Turns fetching new values on or off. */
    void setFetchEnabled(boolean enabled);

    /** @return the time of the last update of the values, 0 if never */
    long getLastUpdateTime();

    /** @return the value of the key, empty when it has none */
    @NonNull
    String getString(@NonNull String key);
}
