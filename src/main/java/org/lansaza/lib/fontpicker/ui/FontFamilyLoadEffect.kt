/*
 * Compose effect result that, when the effect is disposed, starts preloading the font variant at
 * variantUrl on the supplied coroutine scope.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lansaza.lib.fontpicker.provider.FontProvider

class FontFamilyLoadEffect(
    private val scope: CoroutineScope,
    private val fontFamilyProvider: FontProvider,
    private val variantUrl: String
) : DisposableEffectResult {
    override fun dispose() {
        // Dispose returns at once; the preload runs on the supplied scope.
        scope.launch {
            fontFamilyProvider.preload(variantUrl)
        }
    }
}
