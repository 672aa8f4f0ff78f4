package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleDescriptor

/**
 * Editor section descriptor for a layer's flows, keyed by the file-private ID below.
 */
val flows: ModuleDescriptor =
    ModuleDescriptor.Builder.create(ID, FlowsSectionBuilder::configure)

private const val ID = "flows"
