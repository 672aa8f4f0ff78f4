/*
 * Sealed: a when over its subclasses in this package can be exhaustive.
 */
package requests

import org.lansaza.config.SpaceId

/**
 * A request that reads or writes the preset of [spaceId]; its result replaces the manager's state.
 */
sealed class IoRequest : PresetRequest() {
    abstract val spaceId: SpaceId
}
