/*
 * Deprecated source that reads fonts from two external-storage places: the fonts folder under the
 * first SD-card authority and the fixed /sdcard/fonts path. Both go through listFonts with the
 * default LOCAL source.
 */
package org.lansaza.lib.fontpicker.data.source

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Context
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.fontpicker.model.FontGroup

@Deprecated(
    "Use storage API via DeviceConfig.mainStorage()"
)
class LegacyExternalFontSource : BaseFontSource() {

    @SuppressLint("MissingPermission", "SdCardPath")
    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        val contentLoader = ContentLoader.getInstance(context)
        // Without the write-storage permission nothing is scanned and the list is empty.
        return if (context.hasPermission(WRITE_EXTERNAL_STORAGE)) {
            // first() throws if sdFolderAuthorities is empty.
            val folder = contentLoader.sdFolderAuthorities.first()
            val fontsPath = listOf(
                contentLoader.getFolderFile(folder, "fonts").absolutePath,
                "/sdcard/fonts"
            )
            listFonts(fontsPath)
        } else {
            emptyList()
        }
    }

}
