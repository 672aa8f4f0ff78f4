/*
 * Shared do-nothing callback for places that need a () -> Unit.
 */
package org.lansaza.lib.fontpicker.ui

internal object FontGroupsPreviewNoOp : () -> Unit {
    override operator fun invoke() = Unit
}
