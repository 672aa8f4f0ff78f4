/*
 * A settings page implements this callback to hear both a tap on a row and a flip of that row's
 * check box.
 */
package org.lansaza.lib.editor.preference;

import androidx.annotation.NonNull;

/**
 * Told when the user taps a preference row or changes its check box.
 */
public interface PreferenceListener {

    void onPreferenceClick(@NonNull BasePreference preference);

    void onPreferenceCheckedChanged(@NonNull BasePreference preference, boolean checked);
}
