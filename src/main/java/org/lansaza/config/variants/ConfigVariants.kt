package org.lansaza.config.variants

/** The preset variants under the name some callers use: the same class as [PresetVariant]. */
typealias ConfigVariants = PresetVariant
