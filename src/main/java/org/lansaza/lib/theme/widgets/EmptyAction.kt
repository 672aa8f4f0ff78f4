/*
 * One shared no-argument function that does nothing when invoked.
 */
package org.lansaza.lib.theme.widgets

internal object EmptyAction : Function0<Unit> {
    override fun invoke() {
        // No-op.
    }
}
