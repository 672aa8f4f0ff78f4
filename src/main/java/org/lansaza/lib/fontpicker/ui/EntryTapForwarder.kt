/*
 * Returns a lambda that passes every filter-sheet event straight through to the given handler.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal fun entryTapForwarder(onEvent: (FilterSheetEvent) -> Unit): (FilterSheetEvent) -> Unit =
    { onEvent(it) }
