package picker

import org.lansaza.lib.render.flows.RenderFlowParamRegistry

/**
 * The choices a picker dialog lists: each task type's name with its title and icon.
 */
data class PickerState(
    val options: Map<String, RenderFlowParamRegistry>,
)
