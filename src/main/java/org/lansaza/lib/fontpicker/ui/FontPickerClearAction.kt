package org.lansaza.lib.fontpicker.ui

/**
 * Each call of the returned lambda sends a new BackPressed event.
 */
fun fontPickerClearAction(onEvent: (FontPickerEvent) -> Unit): () -> Unit =
    { onEvent(FontPickerEvent.BackPressed()) }
