package org.lansaza.lib.fontpicker.ui

/**
 * Each call of the returned lambda sends a new OnImportFont event.
 */
fun fontPickerResetAction(onEvent: (FontPickerEvent) -> Unit): () -> Unit =
    { onEvent(FontPickerEvent.OnImportFont()) }
