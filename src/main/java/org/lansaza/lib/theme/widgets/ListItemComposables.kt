package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Sample trailing content for an icon list item.
 */
object ListItemComposables {
    /**
     * The BoxScope receiver lets this content use Box-only modifiers such as align from the
     * enclosing Box; the click handler is empty.
     */
    val iconListItemContent: @Composable BoxScope.() -> Unit = {
        BoxedText(
            text = "Boxed Text Button",
            onClick = {},
        )
    }
}
