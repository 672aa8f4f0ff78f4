/*
 * Immutable holder for two strings annotated non-null, fixed once at construction.
 */
package app.patch;

import androidx.annotation.NonNull;

public class KeyValuePair {

    public final String key;
    public final String value;

    public KeyValuePair(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }
}
