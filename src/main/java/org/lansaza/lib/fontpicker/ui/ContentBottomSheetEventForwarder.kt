/*
 * Wraps a FilterSheetEvent handler as a function that passes every event straight through.
 */
package org.lansaza.lib.fontpicker.ui

internal class ContentFilterSheetEventForwarder(private val bottomSheetEventHandler: (FilterSheetEvent) -> Unit) : (FilterSheetEvent) -> Unit {
    override fun invoke(it: FilterSheetEvent) = bottomSheetEventHandler.invoke(it)
}
