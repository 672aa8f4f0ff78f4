/*
 * Pairs a variant's style name with the uri of its font file.
 */
package org.lansaza.lib.fontpicker.model

data class FontGroupVariant(
        val name: String,
        val uri: String) {

    val displayName: String
        get() = name

    val fileUri: String
        get() = uri
}
