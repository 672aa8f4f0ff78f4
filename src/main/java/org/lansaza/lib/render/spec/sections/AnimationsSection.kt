/*
 * Declares the animations section, built from its ID by AnimationsSectionBuilder.configure.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection

val animations: ModuleSection =
    ModuleSection.Builder.create(ID, AnimationsSectionBuilder::configure)

private const val ID = "animations"
