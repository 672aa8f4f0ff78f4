/*
 * Turns a render module's declared settings and its globals into list items for a settings editor.
 * createSettings walks each declared setting. Two internal types expand into the module's child
 * layer items or all global entries. Every other setting becomes one DetailedSetting, whose value
 * is read from the module by key; the runtime type of the setting's default value picks the
 * getter. Display text is built recursively from numbers, enums, file strings and lists.
 */
package org.lansaza.lib.editor.settings.data

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.allValues
import org.lansaza.lib.extensions.toEnum
import org.lansaza.lib.extensions.toLabel
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources

object PresetSettingsEntryFactory {

    /**
     * Builds the text shown beside a setting. Null gives an empty string, numbers are truncated to
     * whole values (2.7 shows as 2), and any type not handled here throws.
     */
    private fun getDisplayValue(context: Context, value: Any?): String {
        if (value == null) return ""
        return when (value) {
            is Number -> value.toInt().toString()
            is Enum<*> -> value.toLabel(context)
            is String -> {
                // Strings recognised as KFile references show only the file's name rather than the
                // raw string.
                if (KFile.isKFileString(value)) {
                    KFile.Builder(value).build().name
                } else {
                    value.takeIf { !it.isBlank() } ?: ""
                }
            }
            is List<*> -> if (value.isEmpty()) {
                // An empty list shows the localised "none" label. Otherwise nulls are dropped and
                // each item is formatted recursively, so two enums become their labels joined by a
                // comma and a space.
                context.getString(AppResources.String.action_none)
            } else {
                value.filterNotNull().joinToString(", ") {
                    getDisplayValue(context, it)
                }
            }
            else -> throw UnsupportedOperationException(
                "Unable to guess display value for $value (${value::class.java})"
            )
        }

    }

    /**
     * Only a LayerModule yields items, one per child module, each tagged with the parent's space
     * id. Other modules or a null child list give an empty list.
     */
    private fun getModuleItems(module: RenderModule): List<ModuleListItem> {

        return (module as? LayerModule)?.let {
            it.modules?.map { layer ->
                ModuleListItem(
                    moduleId = layer.id,
                    positionId = it.kContext.renderInfo.spaceId,
                    iconRes = layer.iconRes,
                    title = layer.title,
                    summary = layer.summary,
                    moduleType = layer.javaClass
                )
            }
        } ?: emptyList()
    }

    private fun collectGlobalEntries(context: Context, module: RenderModule, type: GlobalType?): List<SettingEntry<*>> {
        // Globals come from the module itself when it is a GlobalsLayerModule, otherwise from its
        // context. A null source or null list gives no entries, and a null type keeps every
        // global.
        return ((module as? GlobalsLayerModule) ?: module.kContext.globalsContext)?.globals?.filter {
            type == null || it.type == type
        }?.map {

            val value = it.getValue(module.kContext)

            SettingEntry(
                type = it.type.toModuleSettingType(),
                key = it.key,
                positionId = module.kContext.renderInfo.spaceId,
                value = value,
                icon = null,
                summary = it.summary,
                displayValue = getDisplayValue(context, value)
            )
        } ?: emptyList()
    }

    /**
     * The default's runtime type only selects the getter; the returned value is read fresh by key.
     * For example, a Float default leads to getFloat(key) truncated to Int.
     */
    private fun readSettingValue(module: RenderModule, setting: ModuleSetting<*>, value: Any): Any {
        return when (value) {
            is Number -> module.getFloat(setting.key).toInt()
            is Enum<*> -> module.getString(setting.key).toEnum(value::class.java)
            is String -> module.getString(setting.key)
            is com.google.gson.JsonArray -> if (setting.type == ModuleSettingType.OPTION_SET) {
                val items = module.getJsonArray(setting.key)
                // The enum class comes from the first declared option, so an OPTION_SET needs
                // non-empty options. Each element's JSON text is passed to toEnum.
                val enumClass = setting.options!!.first()::class.java
                items.map {
                    @Suppress("USELESS_CAST")
                    (it as JsonElement).toString().toEnum(enumClass)
                }
            } else {
                throw UnsupportedOperationException(
                    "Invalid type for pref ${setting.key} = $value (${value::class.java})"
                )
            }
            else -> throw UnsupportedOperationException(
                "Invalid type for pref ${setting.key} = $value (${value::class.java})"
            )
        }
    }

    /**
     * Maps each global type to an editor setting type; LIST and ANCHORMODE both become OPTION.
     */
    private fun GlobalType.toModuleSettingType() =
        when (this) {
            GlobalType.COLOR -> ModuleSettingType.COLOR
            GlobalType.SWITCH -> ModuleSettingType.SWITCH
            GlobalType.NUMBER -> ModuleSettingType.NUMBER
            GlobalType.LIST -> ModuleSettingType.OPTION
            GlobalType.TEXT -> ModuleSettingType.TEXT_FORMULA
            GlobalType.FONT -> ModuleSettingType.URI_FONT
            GlobalType.BITMAP -> ModuleSettingType.URI_BITMAP
            GlobalType.FOLDER -> ModuleSettingType.FOLDER
            GlobalType.ANCHORMODE -> ModuleSettingType.OPTION
        }

    fun createSettings(
        context: Context,
        module: RenderModule,
        settings: Collection<ModuleSetting<*>>,
    ): List<SettingItem> =
        settings.flatMap { setting ->
            when (setting.type) {
                // These two internal types expand to many items each, while every other setting
                // contributes exactly one.
                ModuleSettingType.INTERNAL_MODULE_LIST -> getModuleItems(module)
                ModuleSettingType.INTERNAL_GLOBAL_LIST -> collectGlobalEntries(context, module, null)
                else -> listOf(createSetting(context, module, setting))
            }
        }

    fun createSetting(context: Context, module: RenderModule, setting: ModuleSetting<*>): SettingItem {
        // Requires a non-null default, since its type drives both value reading and the option
        // list.
        val defaultValue = setting.getDefaultValue<Any>(module)!!
        val value = readSettingValue(module, setting, defaultValue)

        // Options are resolved from the declared default value, not the converted one
        val options = when (defaultValue) {
            is Enum<*> -> module.getString(setting.key)
                .toEnum(defaultValue::class.java).allValues().toList()
            is com.google.gson.JsonArray -> if (setting.type == ModuleSettingType.OPTION_SET) {
                setting.options?.toList()
            } else {
                null
            }
            else -> null
        }

        // positionId is the module's space id, the same id set on layer and global items.
        return DetailedSetting(
            type = setting.type,
            key = setting.key,
            positionId = module.kContext.renderInfo.spaceId,
            value = value,
            icon = setting.icon,
            summary = setting.getSummary(context),
            displayValue = getDisplayValue(context, value),
            formulaAllowed = setting.formulaAllowed,
            globalAllowed = setting.globalAllowed,
            hasFeature10 = module.isToggleEnabled(setting.key, 10),
            hasFeature100 = module.isToggleEnabled(setting.key, 100),
            hasFeature1 = module.isToggleEnabled(setting.key, 1),
            options = options,
        )
    }

    fun getGlobalEntries(
        context: Context,
        module: RenderModule,
        type: GlobalType? = null,
    ): List<SettingEntry<*>> {
        // Same lookup and mapping as collectGlobalEntries, exposed publicly with an optional type
        // filter.
        return ((module as? GlobalsLayerModule) ?: module.kContext.globalsContext)?.globals?.filter {
            type == null || it.type == type
        }?.map {

            val value = it.getValue(module.kContext)

            SettingEntry(
                type = it.type.toModuleSettingType(),
                key = it.key,
                positionId = module.kContext.renderInfo.spaceId,
                value = value,
                icon = null,
                summary = it.summary,
                displayValue = getDisplayValue(context, value)
            )
        } ?: emptyList()
    }
}
