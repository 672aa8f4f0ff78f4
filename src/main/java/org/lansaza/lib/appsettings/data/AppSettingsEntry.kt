/*
 * Models one row of a settings screen as a mutable entry built through the Factory, which sets key
 * and type and then runs a configuration lambda on the new instance. Display text is derived on
 * demand from a Context: the title prefers a string resource over a plain string, and the summary
 * joins an optional prefix with a suffix or the rendered value.
 */
package org.lansaza.lib.appsettings.data

import android.content.Context
import android.text.SpannedString
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.toLocalizedString

/**
 * The constructor is private, so instances come only from create; every field but key and type is
 * a var so the create lambda can set it.
 */
data class AppSettingsEntry private constructor(
    val key: String = "",
    val type: AppSettingsEntryType = AppSettingsEntryType.SETTINGS_OPTION,
    @StringRes var titleRes: Int? = null,
    var titleString: CharSequence? = null,
    @StringRes var textPrefixRes: Int? = null,
    var textSuffix: CharSequence? = null,
    @DrawableRes var iconDrawableRes: Int? = null,
    var hideLeftControlIcon: Boolean = false,
    var isRadioButton: Boolean = false,
    var isRadioButtonChecked: Boolean = false,
    var isLoading: Boolean = false,
    var value: Any? = null,
    var visible: Boolean = true,
    var clickCallback: ((AppSettingsEntry) -> Unit)? = null,
    var shouldStoreValue: (value: Any?) -> Boolean = { _ -> true },
    var entryEnabled: Boolean = true
) {

    // Null renders as empty text, enums go through toLocalizedString, and anything else through
    // toString, so an Int value 5 shows as 5.
    private fun valueText(context: Context): String = when {
        value == null -> ""
        value is Enum<*> -> (value as Enum<*>).toLocalizedString(context)
        else -> value.toString()
    }

    // Optional prefix resource followed by the explicit suffix or, if missing, the current value
    fun buildSummary(context: Context): CharSequence {
        // The space is added only with a prefix, so prefix Size and value 3 give Size 3, with no
        // leading space otherwise.
        val prefix: CharSequence = if (textPrefixRes != null) {
            context.getString(textPrefixRes!!) + " "
        } else {
            ""
        }
        // A set textSuffix takes precedence, so value is then ignored.
        val suffix = textSuffix ?: SpannedString(valueText(context))
        return TextUtils.concat(SpannedString(prefix), suffix)
    }

    // titleRes wins even when titleString is also set; with neither, the title is empty.
    fun getTitle(context: Context): CharSequence =
        titleRes?.let { context.getString(it) } ?: titleString ?: ""

    companion object Factory {

        fun create(
            key: String = "",
            type: AppSettingsEntryType = AppSettingsEntryType.SETTINGS_OPTION,
            func: (AppSettingsEntry.() -> Unit)? = null
        ): AppSettingsEntry {
            // The lambda runs after construction, so it sees the defaults and may overwrite any
            // var field.
            return AppSettingsEntry(key = key, type = type).apply {
                func?.invoke(this)
            }
        }
    }


}
