package org.lansaza.lib.fontpicker.data

import java.io.File

/**
 * Result of fetching a font variant.
 */
data class FetchedFontVariant(
    val success: Boolean,
    val name: String,
    val file: File?,
    val throwable: Throwable?,
)
