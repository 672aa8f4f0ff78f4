/*
 * Closed set of export steps; only the share step carries an Intent for the caller to launch.
 */
package org.lansaza.lib.editor.presetexport.ui

import android.content.Intent

sealed class ExportEvent {
    object Initial : ExportEvent()
    object Processing : ExportEvent()
    data class ReadyToShare(val intent: Intent) : ExportEvent()
    object Completed : ExportEvent()
}
