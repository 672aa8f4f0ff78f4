/*
 * Reports fonts installed on the device by scanning fixed system directories, and tags each group
 * SYSTEM.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource

class SystemFontSource : BaseFontSource() {

    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        return listFonts(systemFontPaths, FontGroupSource.SYSTEM)
    }

    companion object {
        /**
         * Missing directories are skipped by listFonts. A family found in several of them is
         * merged into one group.
         */
        private val systemFontPaths = listOf(
            "/system/fonts",
            "/system/font",
            "/data/fonts"
        )
    }
}
