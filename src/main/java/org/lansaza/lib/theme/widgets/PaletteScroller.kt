/*
 * Describes a palette of colours with a current scroll offset, which callers scroll to a given
 * colour index inside a coroutine scope they supply.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

@Stable
public interface PaletteScroller {
    public abstract val currentOffset: Float

    public abstract val colors: List<Color>

    public abstract fun scrollToIndex(scope: CoroutineScope, index: Int)
}
