package requests

import org.lansaza.config.SpaceId
import states.PresetManagerState

/**
 * Writes the loaded preset to the stored config of [spaceId].
 */
data class PresetSaveRequest @JvmOverloads constructor(
    override val spaceId: SpaceId,
    override val presetState: PresetManagerState? = null
) : IoRequest()
