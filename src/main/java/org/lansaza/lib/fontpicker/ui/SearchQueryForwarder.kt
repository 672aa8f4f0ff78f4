package org.lansaza.lib.fontpicker.ui

/**
 * Wraps every query edit, including an empty string, in OnSearchTextChanged.
 */
internal class SearchQueryForwarder(private val fontGroupsListUIEventHandler: (FontPickerEvent) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) = fontGroupsListUIEventHandler.invoke(FontPickerEvent.OnSearchTextChanged(it))
}
