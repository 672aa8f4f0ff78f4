/*
 * Supplies the font picker's filter and fonts repositories, building each lazily on first access
 * so that neither is created until it is requested.
 */
package org.lansaza.lib.fontpicker.data.impl

import org.lansaza.config.OnScreenSpaceId
import org.lansaza.lib.fontpicker.data.FontFilterRepository
import org.lansaza.lib.fontpicker.data.FontsRepository
import org.lansaza.lib.fontpicker.data.FormulaExampleCallback

internal class FontPickerDataImpl(
    spaceId: OnScreenSpaceId,
    archivePath: String?,
) : FormulaExampleCallback {

    override val filterRepository: FontFilterRepository by lazy { FontFilterRepository() }

    /**
     * Captures the constructor arguments, which are used only on first read.
     */
    override val fontsRepository: FontsRepository by lazy {
        FontsRepositoryImpl(spaceId, archivePath)
    }
}
