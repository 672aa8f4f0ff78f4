/*
 * A shared click handler that does nothing, for callers needing a no-argument action.
 */
package org.lansaza.lib.fontpicker.ui

@Suppress("FunctionNaming")
internal val emptyAction = {}
