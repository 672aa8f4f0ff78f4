/*
 * Builds, with the section and setting builder DSLs, the fixed "core" section of internal
 * properties and factory functions for rotation settings that other sections can include. The
 * rotation factories are linked by a mode key: the offset and radius settings read the Rotate
 * value stored under that key to decide whether they are shown. A caller must therefore pass the
 * same modeKey to all three. The shorter-named functions below only forward their arguments to the
 * longer ones.
 */
package org.lansaza.lib.render.spec.sections

import app.R
import com.google.gson.JsonObject
import org.lansaza.lib.options.Rotate
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSection.Builder.Companion.moduleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSetting.Builder.Companion.moduleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * The section is marked not editable, and each of its eleven settings has type INTERNAL_PROPERTY
 * with a key starting "internal_", the same text as the prefix set here.
 */
val coreSection: ModuleSection = moduleSection("core") {
    prefix("internal")
    editable { false }
    weight { ModuleSectionWeight.CORE }
    settings(
        listOf(
            moduleSetting<String>("internal_type") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                // The default is computed per module from its runtime class, so a module of class
                // Foo gets "Foo". This is the only setting here with serializeDefault(true).
                defaultResolver { it.javaClass.simpleName }
                serializeDefault(true)
            },
            moduleSetting<String>("internal_title") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
            },
            moduleSetting<JsonObject>("internal_toggles") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                // This setting and the next two default to an empty JsonObject, built when the
                // section is created.
                defaultValue(JsonObject())
            },
            moduleSetting<JsonObject>("internal_formulas") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue(JsonObject())
            },
            moduleSetting<JsonObject>("internal_globals") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue(JsonObject())
            },
            moduleSetting<String>("internal_locked") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                // The locked flag is kept as the String "false" rather than a Boolean. This
                // setting and the next five are offered only when the module is a KomponentModule.
                defaultValue("false")
                supported { it is KomponentModule }
            },
            moduleSetting<String>("internal_archive") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
                supported { it is KomponentModule }
            },
            moduleSetting<String>("internal_readonly") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
                supported { it is KomponentModule }
            },
            moduleSetting<String>("internal_description") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
                supported { it is KomponentModule }
            },
            moduleSetting<String>("internal_author_email") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
                supported { it is KomponentModule }
            },
            moduleSetting<String>("internal_author_name") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue("")
                supported { it is KomponentModule }
            },
            moduleSetting<PresetStyle>("internal_style") {
                type(ModuleSettingType.INTERNAL_PROPERTY)
                defaultValue(PresetStyle.NORMAL)
                // The style is the only core setting limited to RootLayerModule instances, and its
                // default is PresetStyle.NORMAL.
                supported { it is RootLayerModule }
            }
        )
    )
}

/**
 * Returns an OPTION setting of Rotate stored under modeKey with default NONE. A null supported
 * argument is passed through unchanged.
 */
fun rotateModeSetting(
    modeKey: String,
    supportsFlip: Boolean = false,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = moduleSetting<Rotate>(modeKey) {
    type(ModuleSettingType.OPTION)
    name(R.string.editor_settings_rotate_mode)
    defaultValue(Rotate.NONE)
    icon(R.drawable.ic_rotate)
    // With the default supportsFlip false, the two flip modes go into disabledEntries; with true,
    // the list is empty and no entry is disabled.
    disabledEntries { if (!supportsFlip) listOf(Rotate.FLIP_X, Rotate.FLIP_Y) else listOf() }
    // The parameter is also named supported, so the call is qualified with this to reach the
    // builder method and pass the parameter as its argument.
    this.supported(supported)
}

fun rotateOffsetSetting(
    modeKey: String,
    offsetKey: String,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = moduleSetting<Int>(offsetKey) {
    type(ModuleSettingType.PROGRESS)
    name(R.string.editor_settings_rotate_offset)
    defaultValue(0)
    // Accepts whole degrees from 0 to 359, so 359 is valid while 360 and -1 are rejected.
    valid { _, value -> value >= 0 && value < 360 }
    icon(R.drawable.ic_rotate_offset)
    // The offset is shown only when the Rotate value read under modeKey reports hasOffset(), so it
    // follows whatever mode the user picked.
    visible { it.readEnum(Rotate::class.java, modeKey).hasOffset() }
    this.supported(supported)
}

fun rotateRadiusSetting(
    modeKey: String,
    radiusKey: String,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = moduleSetting<Int>(radiusKey) {
    type(ModuleSettingType.NUMBER)
    name(R.string.editor_settings_rotate_radius)
    icon(R.drawable.ic_rotate_radius)
    defaultValue(0)
    // The accepted range is -720 to 720 inclusive, so 720 passes and 721 fails.
    valid { _, value -> -720 <= value && value < 721 }
    // This check is stricter than the offset's: the mode must have an offset and the secondary
    // module must also be on the root.
    visible { it.secondaryModule.onRoot() && it.readEnum(Rotate::class.java, modeKey).hasOffset() }
    // With a step of 15, going from 0 to the upper limit of 720 takes 48 steps.
    increment(15)
    this.supported(supported)
}

/** The same as [rotateModeSetting]. */
fun rotateMode(
    modeKey: String,
    supportsFlip: Boolean = false,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = rotateModeSetting(modeKey, supportsFlip, supported)

/** The same as [rotateOffsetSetting]. */
fun rotateOffset(
    modeKey: String,
    offsetKey: String,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = rotateOffsetSetting(modeKey, offsetKey, supported)

/** The same as [rotateOffsetSetting]: the offset is the rotation angle. */
fun rotateAngleSetting(
    modeKey: String,
    offsetKey: String,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = rotateOffsetSetting(modeKey, offsetKey, supported)

/** The same as [rotateRadiusSetting]. */
fun rotateRadius(
    modeKey: String,
    radiusKey: String,
    supported: ((RenderModule) -> Boolean)? = null
): ModuleSetting<*> = rotateRadiusSetting(modeKey, radiusKey, supported)
