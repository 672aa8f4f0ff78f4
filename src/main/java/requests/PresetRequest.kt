/*
 * Sealed: subclasses override presetState through their constructors; it stays null unless given.
 */
package requests

import states.PresetManagerState

/**
 * A request queued on a PresetManager. When [presetState] is set the manager emits it before it
 * handles the request.
 */
sealed class PresetRequest {
    open val presetState: PresetManagerState? = null
}
