package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleDescriptor

/**
 * Editor section descriptor for a module's animations, keyed by the file-private ID below.
 */
val animations: ModuleDescriptor =
    ModuleDescriptor.Builder.create(ID, AnimationsSectionBuilder::configure)

private const val ID = "animations"
