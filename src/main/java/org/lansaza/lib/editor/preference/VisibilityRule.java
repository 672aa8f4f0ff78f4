/*
 * A single test a settings row can hold; the row asks it, passing itself, whether to show.
 */
package org.lansaza.lib.editor.preference;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.settings.items.BaseSettingItem;

/**
 * Decides whether a settings row is shown, usually from the module's other values.
 */
public interface VisibilityRule {

    boolean isVisible(@NonNull BaseSettingItem item);
}
