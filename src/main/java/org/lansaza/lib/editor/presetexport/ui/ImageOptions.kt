/*
 * Image export size, zero by default, and whether the ratio is locked.
 */
package org.lansaza.lib.editor.presetexport.ui

data class ImageOptions(
        val width: Int = 0,
        val height: Int = 0,
        val lockRatio: Boolean = true
)
