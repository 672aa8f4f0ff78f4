/*
 * Writes each checked value into the shared MutableState, so composables reading it recompose.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.runtime.MutableState

internal class BooleanStateHandler(val rememberChecked: MutableState<Boolean>) : (Boolean) -> Unit {
    override operator fun invoke(checked: Boolean) {
        rememberChecked.value = checked
    }

}
