package org.lansaza.lib.loader.presetimport.ui

/**
 * Defaults describe a fresh screen: nothing loading yet and no licence check until told otherwise.
 */
data class PresetImportUiState(
    val status: PresetImportStatus = PresetImportStatus.Idle,
    val isLicenseVerEnabled: Boolean = false,
)
