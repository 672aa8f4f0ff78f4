/*
 * Declares the flows section, built from its ID by FlowsSectionBuilder.configure.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection

val flows: ModuleSection =
    ModuleSection.Builder.create(ID, FlowsSectionBuilder::configure)

private const val ID = "flows"
