package org.lansaza.lib.fontpicker.ui

/**
 * Passes the content's bottom-sheet events on unchanged.
 */
internal class ContentBottomSheetEventForwarder(private val bottomSheetEventHandler: (BottomSheetEvent) -> Unit) : (BottomSheetEvent) -> Unit {
    override fun invoke(it: BottomSheetEvent) = bottomSheetEventHandler.invoke(it)
}
