/*
 * Creates preset sources, each backed by the editor for the given context.
 */
package org.lansaza.lib.presetmanager

import android.content.Context

public object PresetSourceFactory {
    public fun create(context: Context): PresetSource = DefaultPresetSource(context)
}
