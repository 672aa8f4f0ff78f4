/*
 * Lists the fonts in the fonts directory of the storage for the given SpaceId through listFonts,
 * and tags every group PRESET.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.config.SpaceId
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.storage.SpaceStorage

class PresetFontSource(private val spaceId: SpaceId) : BaseFontSource() {

    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        val fontsStorage = SpaceStorage.forSpace(spaceId).getFontsDir(context)
        return listFonts(listOf(fontsStorage.absolutePath), FontGroupSource.PRESET)
    }
}
