/*
 * Handles a click on one dropdown entry: it first sets the shared expanded state through
 * setDropdownOpen with false, then passes the entry's key to onSelect.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.MutableState

internal class DropdownItemClickAction(
    private val onSelect: Function1<String, Unit>,
    private val entry: Map.Entry<String, String>,
    private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    public override fun invoke() {
        setDropdownOpen(expanded, false)
        onSelect.invoke(entry.key)
    }
}
