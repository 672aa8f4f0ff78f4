package org.lansaza.lib.fontpicker.ui

/**
 * Each call of the returned lambda sends a new OnBackPressed event.
 */
fun fontPickerClearAction(onEvent: (FontPickerEvent) -> Unit): () -> Unit =
    { onEvent(FontPickerEvent.OnBackPressed()) }
