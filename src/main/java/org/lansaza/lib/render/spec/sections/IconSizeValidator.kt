/*
 * Accepts an icon size only when it lies between 1 and 10000 inclusive.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleAccessor

object IconSizeValidator {
    fun isValidSize(accessor: ModuleAccessor, size: Int): Boolean {
        return size in 1..10000
    }
}
