/*
 * Bundles the app's shapes. Every named shape except searchBox is a getter over the bottomSheet
 * Shapes set, so passing a different set reshapes all of them.
 */
package org.lansaza.lib.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Shape

/**
 * The app shapes: [largeTop] for sheets that rise from the bottom, [bottomSheet] the small, medium
 * and large corner shapes that the others are picked from.
 */
@Immutable
class AppShapes(val largeTop: Shape, val bottomSheet: Shapes) {
    /**
     * dialog takes the large shape, while small and iconButton share the small one.
     */
    val small: Shape get() = bottomSheet.small
    val medium: Shape get() = bottomSheet.medium
    val dialog: Shape get() = bottomSheet.large
    val iconButton: Shape get() = bottomSheet.small
    /**
     * Stored once: 50 percent corners give a pill on any size.
     */
    val searchBox: Shape = RoundedCornerShape(50)

    /** The same shapes in Material's terms. */
    val materialShapes: Shapes get() = bottomSheet
}

/** The shapes outside any theme, from the default dims. */
fun defaultAppShapes(): AppShapes = getDefaultShapes()
