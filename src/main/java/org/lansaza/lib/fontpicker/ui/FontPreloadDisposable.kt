/*
 * A DisposableEffect result that starts a font preload when the effect is disposed, that is, when
 * it leaves composition or its keys change.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lansaza.lib.fontpicker.provider.FontProvider

@Suppress("FunctionNaming")
internal class FontPreloadDisposable(
    private val scope: CoroutineScope,
    private val provider: FontProvider,
    private val label: String
) : DisposableEffectResult {
    /**
     * dispose cannot suspend, so the preload is launched in the given scope, and it only runs if
     * that scope is still active.
     */
    override fun dispose() {
        scope.launch { fontPreloadCoroutine(provider, label) }
    }
}
