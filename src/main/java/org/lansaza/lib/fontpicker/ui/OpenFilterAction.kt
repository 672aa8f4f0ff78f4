/*
 * Zero-argument callback that sends a new FilterClicked event to the font group list handler each
 * time it is invoked.
 */
package org.lansaza.lib.fontpicker.ui

internal class OpenFilterAction(
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        emitTopBarSecondaryEvent()
    }

    fun emitTopBarSecondaryEvent() {
        fontGroupsListUIEventHandler(FontGroupsListEvent.FilterClicked())
    }
}
