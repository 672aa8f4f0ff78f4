/*
 * Zero-argument callback that sends a new SearchClicked event to the font group list handler each
 * time it is invoked.
 */
package org.lansaza.lib.fontpicker.ui

internal class OpenSearchAction(
    private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        emitTopBarEvent()
    }

    fun emitTopBarEvent() {
        fontGroupsListUIEventHandler(FontGroupsListEvent.SearchClicked())
    }
}
