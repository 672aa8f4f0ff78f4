package states

import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.presetmanager.state.PresetManagerStateType

/**
 * The state of a PresetManager: its [type], a [message] when it failed, and the [flags] of the
 * last update.
 */
data class PresetManagerState @JvmOverloads constructor(
    val type: PresetManagerStateType,
    val message: String? = null,
    val flags: UpdateFlags = UpdateFlags.NONE
)
