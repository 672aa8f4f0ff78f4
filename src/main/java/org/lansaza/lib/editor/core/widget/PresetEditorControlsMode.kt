package org.lansaza.lib.editor.core.widget

/**
 * This defines the basic display modes used to draw fixed controls
 */
enum class PresetEditorControlsMode {
    BASIC,

    ADVANCED,

    DIALOG;

    /**
     * True only for BASIC; ADVANCED and DIALOG both give false.
     */
    fun basic() = this == BASIC
}
