/*
 * Wraps a filter-sheet event handler in a new lambda that forwards each event unchanged.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal fun entryClickForwarder(onEvent: (FilterSheetEvent) -> Unit): (FilterSheetEvent) -> Unit =
    { onEvent(it) }
