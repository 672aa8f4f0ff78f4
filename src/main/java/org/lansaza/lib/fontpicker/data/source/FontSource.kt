package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import java.io.IOException
import org.lansaza.lib.fontpicker.model.FontGroup

/**
 * A single fonts source
 */
internal interface FontSource {

    /**
     * Gets all available fonts
     */
    @Throws(IOException::class)
    suspend fun fetchFonts(context: Context): List<FontGroup>
}
