package requests

import org.lansaza.config.SpaceId
import states.PresetManagerState

/**
 * Writes the loaded preset, with everything it holds, to the stored config of [spaceId].
 */
data class PresetSaveAllRequest @JvmOverloads constructor(
    override val spaceId: SpaceId,
    override val presetState: PresetManagerState? = null
) : IoRequest()
