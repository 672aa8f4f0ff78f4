package requests

import org.lansaza.config.SpaceId
import org.lansaza.lib.KContext
import org.lansaza.lib.KContext.ScreenState.ScreenStateBuilder
import states.PresetManagerState

/**
 * Loads the preset of [spaceId] from [source]. [renderConfig] sets up the screen state and
 * [kContextFactory] may wrap the context the preset is built with.
 */
data class PresetLoadRequest @JvmOverloads constructor(
    override val spaceId: SpaceId,
    val source: PresetSource = PresetSource.Default,
    val renderConfig: (ScreenStateBuilder.() -> Unit)? = null,
    val kContextFactory: (KContext.() -> KContext)? = null,
    override val presetState: PresetManagerState? = null
) : IoRequest()
