/*
 * Declares the events section, built from its ID by EventsSectionBuilder.configure.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection

val events: ModuleSection =
    ModuleSection.Builder.create(ID, EventsSectionBuilder::configure)

private const val ID = "events"
