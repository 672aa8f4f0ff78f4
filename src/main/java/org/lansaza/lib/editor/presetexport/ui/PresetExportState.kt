/*
 * Export screen states: idle, a name clash that keeps the chosen mode, and a logout with its user.
 */
package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.feature.auth.AuthUser

sealed class PresetExportState{
    object Idle: PresetExportState()

    data class PresetAlreadyExists(
        val presetName: String?,
        val exportMode: ExportMode
    ): PresetExportState()

    data class Logout(
        val currentUser: AuthUser
    ): PresetExportState()
}
