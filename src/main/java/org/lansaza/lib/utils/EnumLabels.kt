/*
 * Turns enum constants into user-facing labels and lists them for option pickers, finding the enum
 * class by its name through reflection. A constant's label comes from its own Labeled
 * implementation when it has one, else from a string resource built from the names, else from the
 * constant name. getLabels and getValues walk the same filtered constants, so their arrays line up
 * index for index.
 */
package org.lansaza.lib.utils

import android.content.Context
import annotations.LegacyOption
import org.lansaza.lib.AppLog
import java.util.Locale

/**
 * Labels of the option enums. The label of a constant is the string resource named
 * `option_<enum simple name>_<constant name>` (both lowercase, e.g. `option_anchormode_topleft`);
 * without such a resource it is the constant name in words ("CENTER_FIT" gives "Center fit").
 */
object EnumLabels {

    private val TAG = AppLog.tagFor(EnumLabels::class.java)

    /**
     * The label of [value]: its string resource when there is one, else its name in words.
     */
    @JvmStatic
    fun getLabel(context: Context, value: Enum<*>): String {
        // declaringJavaClass names the enum even for a constant with its own body; a nested enum
        // Modes with constant TOP_LEFT gives option_modes_top_left. Locale.US keeps the
        // lowercasing independent of the device language.
        val name = "option_${value.declaringJavaClass.simpleName}_${value.name}".lowercase(Locale.US)
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else toWords(value.name)
    }

    /**
     * The enum class named [className] (a binary name such as `a.b.Outer$Inner`), or null when there
     * is no such class or it is not an enum.
     */
    @JvmStatic
    fun getEnumClass(className: String?): Class<out Enum<*>>? {
        if (className == null) return null
        return try {
            // Class.forName loads and initializes the class; a class that exists but is not an
            // enum gives null without a log, and only a missing class is caught and logged.
            val cls = Class.forName(className)
            @Suppress("UNCHECKED_CAST")
            if (cls.isEnum) cls as Class<out Enum<*>> else null
        } catch (e: ClassNotFoundException) {
            AppLog.warn(TAG, "Unknown enum class: $className")
            null
        }
    }

    /**
     * The labels of all constants of the enum [className], in declaration order (so an ordinal is an
     * index); with [hideLegacy], constants marked [LegacyOption] are left out. Empty for an unknown
     * class.
     */
    @JvmStatic
    @JvmOverloads
    fun getLabels(context: Context, className: String, hideLegacy: Boolean = false): Array<String> =
        constants(className, hideLegacy).map { labelOf(context, it) }.toTypedArray()

    /**
     * The string values (toString) of the constants of [className], in the order of [getLabels]
     * with the same [hideLegacy].
     */
    @JvmStatic
    @JvmOverloads
    fun getValues(className: String, hideLegacy: Boolean = false): Array<String> =
        constants(className, hideLegacy).map { it.toString() }.toTypedArray()

    /**
     * The constant at [position] (its ordinal) of the enum [className], or null when out of range
     * or the class is unknown.
     */
    @JvmStatic
    fun getValue(className: String, position: Int): Enum<*>? =
        getEnumClass(className)?.enumConstants?.getOrNull(position)

    private fun constants(className: String, hideLegacy: Boolean): List<Enum<*>> {
        val cls = getEnumClass(className) ?: return emptyList()
        return cls.enumConstants.orEmpty().filter {
            // The annotation is read from the constant's public static field, looked up by the
            // constant's name. With hideLegacy, list positions no longer equal ordinals, so
            // getValue matches a position only in lists built without it.
            !hideLegacy || !cls.getField(it.name).isAnnotationPresent(LegacyOption::class.java)
        }
    }

    /**
     * Labeled constants label themselves here, while getLabel alone never checks for Labeled.
     */
    private fun labelOf(context: Context, value: Enum<*>): String =
        if (value is Labeled) value.label(context) else getLabel(context, value)

    private fun toWords(name: String): String =
        name.replace('_', ' ').lowercase(Locale.US).replaceFirstChar { it.titlecase(Locale.US) }
}
