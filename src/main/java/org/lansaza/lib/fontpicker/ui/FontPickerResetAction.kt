package org.lansaza.lib.fontpicker.ui

/**
 * Each call of the returned lambda sends a new ImportFont event.
 */
fun fontPickerResetAction(onEvent: (FontPickerEvent) -> Unit): () -> Unit =
    { onEvent(FontPickerEvent.ImportFont()) }
