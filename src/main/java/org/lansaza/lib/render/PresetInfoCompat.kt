package org.lansaza.lib.render

import org.lansaza.api.preset.PresetInfo

/**
 * Returns this preset info as the public api [PresetInfo]; the render code already holds that
 * type, so it is returned as it is.
 */
fun PresetInfo.toCompatPresetInfo(): PresetInfo = this
