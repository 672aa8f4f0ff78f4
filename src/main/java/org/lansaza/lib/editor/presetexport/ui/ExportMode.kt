/*
 * Chooses whether an export produces a preset or an image.
 */
package org.lansaza.lib.editor.presetexport.ui

enum class ExportMode {
    PRESET, IMAGE;

}
