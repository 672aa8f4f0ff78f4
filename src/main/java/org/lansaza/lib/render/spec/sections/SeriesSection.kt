/*
 * Builds the editor section for the series module. The section's `configure` sets its identity,
 * its icon, a predicate that picks which render modules it applies to, its weight and an ordered
 * list of settings. Each setting is configured by a nested object's `configure`, which is passed
 * by function reference. The formula, current and count settings decide their visibility by
 * reading the stored "series_series" value through the accessor that is passed to their `visible`
 * lambda.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonObject
import java.util.EnumSet
import org.lansaza.lib.options.SeriesMode
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleAccessor
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

/**
 * Declarative [ModuleSection] for the series module. The formula, current and count
 * settings are only visible when the [SeriesMode] is `CUSTOM`.
 */
val seriesSection = ModuleSection.Builder.factory("series", SeriesSectionDefinition::configure)

/**
 * Only the factory call above reaches this object, through a reference to `configure`.
 */
private object SeriesSectionDefinition {
    fun configure(builder: ModuleSection.Builder) {
        builder.prefix = "series"
        builder.nameRes = AppResources.StringResources.editor_settings_series
        builder.fragment = "SeriesPrefFragment"
        builder.iconRes = AppResources.DrawableResources.ic_series
        builder.present = SeriesModuleMatcher
        builder.weight = SeriesWeightProvider
        // The mode setting is stored under "series_series", the key that the later `visible`
        // lambdas read, so that key must stay in step with them. The offset and radius helpers
        // take "series_rotate_mode" as their first argument, the same key that `rotateModeSetting`
        // is given.
        builder.settings = listOf(
            ModuleSetting.Builder.create<SeriesMode>("series_series", SeriesModeSetting::configure),
            ModuleSetting.Builder.create<String>("series_formula", SeriesFormulaSetting::configure),
            ModuleSetting.Builder.create<String>("series_current", SeriesCurrentSetting::configure),
            ModuleSetting.Builder.create<Int>("series_count", SeriesCountSetting::configure),
            ModuleSetting.Builder.create<JsonObject>("series_filter", SeriesFilterSetting::configure),
            rotateModeSetting("series_rotate_mode"),
            rotateOffsetSetting("series_rotate_mode", "series_rotate_offset"),
            rotateRadiusSetting("series_rotate_mode", "series_rotate_radius")
        )
    }

    // This is a plain type check, so instances of any subclass of `SeriesModule` also match.
    object SeriesModuleMatcher : (RenderModule) -> Boolean {
        override fun invoke(module: RenderModule): Boolean = module is SeriesModule
    }

    // The module argument is ignored and may be null; every call returns `HIGH`.
    object SeriesWeightProvider : (RenderModule?) -> ModuleSectionWeight {
        override fun invoke(module: RenderModule?): ModuleSectionWeight = ModuleSectionWeight.HIGH
    }

    object SeriesModeSetting {
        fun configure(builder: ModuleSetting.Builder<SeriesMode>) {
            builder.nameRes = AppResources.StringResources.editor_settings_series_mode
            builder.type = ModuleSettingType.OPTION
            // `BATTERY_10` is not `CUSTOM`, so with this default the formula, current and count
            // settings start hidden.
            builder.defaultValue = SeriesMode.BATTERY_10
            builder.iconRes = AppResources.DrawableResources.ic_series
        }
    }

    object SeriesFormulaSetting {
        fun configure(builder: ModuleSetting.Builder<String>) {
            builder.nameRes = AppResources.StringResources.editor_settings_series_formula
            builder.type = ModuleSettingType.TEXT_FORMULA
            // The backslashes escape Kotlin string templates, so the stored default is the literal
            // text $index * 10$.
            builder.defaultValue = "\$index * 10\$"
            builder.iconRes = AppResources.DrawableResources.ic_formula
            // The lambda assigns fields on its receiver: it maps the constant `index` to 1, turns
            // on raw mode and sets a tip resource.
            builder.editorOptions = {
                parserConstants = mapOf("index" to 1)
                editorRawMode = true
                editorTextTipRes = AppResources.StringResources.editor_settings_series_formula_tip
            }
            builder.visible = {
                it.readEnum(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM
            }
        }
    }

    object SeriesCurrentSetting {
        fun configure(builder: ModuleSetting.Builder<String>) {
            builder.nameRes = AppResources.StringResources.editor_settings_series_current
            builder.type = ModuleSettingType.TEXT_FORMULA
            // The default uses the same escaping, so the stored text is $bi(level) / 10$ with
            // literal dollar signs.
            builder.defaultValue = "\$bi(level) / 10\$"
            builder.iconRes = AppResources.DrawableResources.ic_current
            builder.editorOptions = {
                editorTextTipRes = AppResources.StringResources.editor_settings_series_current_tip
            }
            builder.visible = {
                it.readEnum(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM
            }
        }
    }

    object SeriesCountSetting {
        fun configure(builder: ModuleSetting.Builder<Int>) {
            builder.nameRes = AppResources.StringResources.editor_settings_series_count
            builder.type = ModuleSettingType.NUMBER
            builder.defaultValue = 10
            builder.iconRes = AppResources.DrawableResources.ic_count
            // Accepts counts from 5 to 100
            builder.validator = object : (ModuleAccessor, Int) -> Boolean {
                // The range check is inclusive, so 5 and 100 pass while 4 and 101 fail. The
                // accessor argument is not used.
                override fun invoke(moduleAccessor: ModuleAccessor, count: Int): Boolean {
                    return count in 5..100
                }
            }
            // Starting from the default of 10, steps of 10 reach 20, 30 and so on up to 100. That
            // keeps every stepped value inside the validator's range.
            builder.increment = 10
            builder.visible = {
                it.readEnum(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM
            }
        }
    }

    object SeriesFilterSetting {
        fun configure(builder: ModuleSetting.Builder<JsonObject>) {
            builder.nameRes = AppResources.StringResources.editor_settings_font_filter
            builder.type = ModuleSettingType.OPTION_SET
            // The default is a new, empty `JsonObject` for each configure call.
            builder.defaultValue = JsonObject()
            builder.iconRes = AppResources.DrawableResources.ic_filter
            // `allOf` offers every `TextFilter` constant as an option.
            builder.optionEntries = EnumSet.allOf(TextFilter::class.java)
        }
    }
}
