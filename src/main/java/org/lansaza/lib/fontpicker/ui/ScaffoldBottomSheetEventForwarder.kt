/*
 * Function that forwards each FilterSheetEvent unchanged to the handler it was built with.
 */
package org.lansaza.lib.fontpicker.ui

internal class ScaffoldFilterSheetEventForwarder(private val bottomSheetEventHandler: (FilterSheetEvent) -> Unit) : (FilterSheetEvent) -> Unit {
    override fun invoke(it: FilterSheetEvent) = bottomSheetEventHandler.invoke(it)
}
