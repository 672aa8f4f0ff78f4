/*
 * Holds the import status, Idle by default, and a pro flag, false by default.
 */
package org.lansaza.lib.loader.presetimport.ui

data class PresetImportUIState(
    val status: PresetImportStatus = PresetImportStatus.Idle,
    val isPro: Boolean = false,
)
