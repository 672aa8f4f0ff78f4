/*
 * Contract exposing a computation context and the current preset info.
 */
package org.lansaza.lib.presetmanager

import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext

public interface PresetSource {
    public val context: KContext

    public val presetInfo: PresetInfo
}
