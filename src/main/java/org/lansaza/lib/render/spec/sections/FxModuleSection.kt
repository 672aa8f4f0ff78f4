/*
 * Defines the section keyed "fx", configured by FxModuleSectionConfig.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSection

val fxModuleSection = ModuleSection.section("fx", configure = FxModuleSectionConfig)
