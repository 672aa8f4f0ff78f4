/*
 * Declares the font-icon section, built from its ID by IconSectionBuilder.configure.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection

val icon: ModuleSection =
    ModuleSection.Builder.create(ID, IconSectionBuilder::configure)

private const val ID = "icon"
