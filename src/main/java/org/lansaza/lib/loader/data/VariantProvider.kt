/*
 * Exposes a preset variant for any type that carries one.
 */
package org.lansaza.lib.loader.data

import org.lansaza.config.variants.PresetVariant

interface VariantProvider {
    val variant: PresetVariant
}
