/*
 * One shared string callback that ignores whatever value it receives.
 */
package org.lansaza.lib.theme.widgets

internal object EmptyStringCallback : Function1<String, Unit> {
    override fun invoke(it: String) {
        // No-op.
    }
}
