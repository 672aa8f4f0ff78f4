package org.lansaza.lib.fontpicker.ui

/**
 * Passes the scaffold's bottom-sheet events on unchanged.
 */
internal class ScaffoldBottomSheetEventForwarder(private val bottomSheetEventHandler: (BottomSheetEvent) -> Unit) : (BottomSheetEvent) -> Unit {
    override fun invoke(it: BottomSheetEvent) = bottomSheetEventHandler.invoke(it)
}
