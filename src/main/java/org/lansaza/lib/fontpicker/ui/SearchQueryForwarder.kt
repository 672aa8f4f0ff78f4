package org.lansaza.lib.fontpicker.ui

/**
 * Wraps every query edit, including an empty string, in QueryChanged.
 */
internal class SearchQueryForwarder(private val fontGroupsListUIEventHandler: (FontGroupsListEvent) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) = fontGroupsListUIEventHandler.invoke(FontGroupsListEvent.QueryChanged(it))
}
