/*
 * Suspending wrapper that asks the font provider to preload for the given label.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.provider.FontProvider

@Suppress("FunctionNaming")
internal suspend fun fontPreloadCoroutine(
    provider: FontProvider,
    label: String
) {
    provider.preload(label)
}
