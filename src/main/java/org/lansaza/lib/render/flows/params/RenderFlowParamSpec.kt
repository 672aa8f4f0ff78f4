package org.lansaza.lib.render.flows.params

import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowTaskContext

interface RenderFlowParamSpec<T> {
    /**
     * The ID of this parameter
     */
    val id: String

    /**
     * The title shown for this parameter
     */
    @get:StringRes
    val titleResId: Int

    /**
     * The default value of the parameter
     */
    val default: T

    /**
     * A predicate over task data that decides whether this parameter is shown.
     */
    val visible: (FlowEditorTaskData) -> Boolean

    /**
     * Parses without a context when fc is null; the result type is not tied to T.
     */
    fun parseValue(
        value: String,
        fc: RenderFlowTaskContext?,
    ): RenderFlowParamResult<*>

    /**
     * Applies value changes to the context, does nothing by default
     */
    fun applyValue(
        value: String?,
        fc: RenderFlowTaskContext?,
    ) {
    }

    /**
     * Normalizes a [value], by default through [normalizeValue]
     */
    fun normalize(
        value: String?,
        fc: RenderFlowTaskContext?,
    ): String = normalizeValue(value)

    /**
     * Converts the [value] to [T] and back to its string form
     */
    fun normalizeValue(value: String?): String = fromString(value).toString()

    /**
     * Returns the text shown for a stored [value]: by default its normalized form
     */
    fun toDisplayValue(value: String?, fc: RenderFlowTaskContext?): String = normalizeValue(value)

    /**
     * Converts the [value] as string to [T]
     */
    fun fromString(value: String?): T

    /**
     * Converts the [value] to String
     */
    fun toStringValue(value: T): String
}
