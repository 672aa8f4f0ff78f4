/*
 * Declares the notification section of the module editor settings as one builder-built value,
 * keyed and prefixed "notify" and opened in the fragment named "NotifyPrefFragment". The section
 * appears only for the notification preset and lists six settings in a fixed order. Three of them
 * depend on the enum stored under "notify_icon": its flags decide whether the text, font and
 * line-spacing fields are shown.
 */
package org.lansaza.lib.render.spec.sections

import cf.AppResources.drawable
import cf.AppResources.string
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val notifySection: ModuleSection = ModuleSection.Builder.create("notify") {
    setPrefix("notify")
    setNameRes(string.editor_settings_notification)
    setFragment("NotifyPrefFragment")
    setIconRes(drawable.ic_notification)
    // Modules with any other preset style leave this section out entirely.
    setPresent {
        it.presetStyle == PresetStyle.NOTIFICATION
    }
    setWeight { ModuleSectionWeight.HIGH }

    setSettings(
        listOf(
            ModuleSetting.Builder.create<NotifyStyle>("notify_style") {
                setNameRes(string.editor_settings_notification_style)
                setType(ModuleSettingType.OPTION)
                setDefaultValue(NotifyStyle.FULL_NORMAL)
                setIconRes(drawable.ic_notification)
                // Both flags are false, so the style stays a single plain value rather than a
                // formula or a global.
                setCanBeFormula(false)
                setCanBeGlobal(false)
            },
            ModuleSetting.Builder.create<NotifyIcon>("notify_icon") {
                setNameRes(string.editor_settings_notification_icon)
                setType(ModuleSettingType.OPTION)
                setCanBeFormula(false)
                setCanBeGlobal(false)
                setIconRes(drawable.ic_font_icon)
                setDefaultValue(NotifyIcon.KUSTOM_ICON)
            },
            ModuleSetting.Builder.create<Int>("notify_icon_pad") {
                setNameRes(string.editor_settings_notification_pad)
                setType(ModuleSettingType.NUMBER)
                setIconRes(drawable.ic_scale)
                setDefaultValue(0)
                setCanBeFormula(false)
                setCanBeGlobal(false)
                // Each step moves the padding by 5, so from the default 0 it goes 5, 10, 15.
                setIncrement(5)
            },
            ModuleSetting.Builder.create<String>("notify_icon_text") {
                setNameRes(string.editor_settings_notification_text)
                setType(ModuleSettingType.TEXT_FORMULA)
                setIconRes(drawable.ic_text)
                setDefaultValue("")
                setCanBeFormula(false)
                setCanBeGlobal(false)
                // Visibility is re-evaluated against the stored "notify_icon" enum, so the key
                // string must match that setting's key exactly. The text field shows only when the
                // chosen icon has hasCustomExpression set.
                setVisible({
                    it.readEnum(NotifyIcon::class.java, "notify_icon").hasCustomExpression
                })
            },
            ModuleSetting.Builder.create<String>("notify_icon_font") {
                setNameRes(string.editor_settings_notification_font)
                setType(ModuleSettingType.URI_FONT)
                // There is no fixed default value; the resolver builds the default font URI from
                // the Android context when a value is needed.
                setDefaultResolver { AppContext.getDefaultFontUri(it.kContext.getAndroidContext()) }
                setIconRes(drawable.ic_font)
                setCanBeFormula(false)
                setVisible({
                    it.readEnum(NotifyIcon::class.java, "notify_icon")
                            .hasCustomTypeface
                })
            },
            ModuleSetting.Builder.create<Int>("notify_icon_line_spacing") {
                setNameRes(string.editor_settings_notification_line_space)
                setType(ModuleSettingType.NUMBER)
                setDefaultValue(0)
                setCanBeFormula(false)
                setCanBeGlobal(false)
                setIncrement(5)
                setIconRes(drawable.ic_margin)
                // This uses the same hasCustomTypeface test as the font setting, so line spacing
                // and font are always shown or hidden together.
                setVisible({
                    it.readEnum(NotifyIcon::class.java, "notify_icon")
                            .hasCustomTypeface
                })
            }
        )
    )
}
