package requests

import java.time.ZonedDateTime
import java.util.EnumSet
import org.lansaza.lib.KContext.RenderFlag
import org.lansaza.lib.UpdateFlags

/**
 * Updates the loaded preset with [flags]; [flagsOverride] replaces the render flags of its screen
 * state and [time] gives the zone of the update.
 */
data class RenderRequest @JvmOverloads constructor(
    val flags: UpdateFlags = UpdateFlags.NONE,
    val flagsOverride: EnumSet<RenderFlag>? = null,
    val time: ZonedDateTime? = null
) : PresetRequest()
