/*
 * Supplies the preset source contract by reading from the editor instance fetched for the stored
 * app context on every property access.
 */
package org.lansaza.lib.presetmanager

import android.content.Context
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext
import org.lansaza.lib.editor.EditorInstance
import org.lansaza.lib.render.toCompatPresetInfo

internal class DefaultPresetSource(
    private val appContext: Context,
) : PresetSource {
    override val context: KContext
        get() = EditorInstance.getInstance(appContext)

    override val presetInfo: PresetInfo
        get() {
            // Throws NullPointerException if the editor has no preset info loaded.
            val info = EditorInstance.getInstance(appContext).presetInfo!!
            return info.toCompatPresetInfo()
        }
}
