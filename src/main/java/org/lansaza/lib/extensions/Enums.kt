/*
 * Enum helpers keyed by text or by constant. toEnum and parseEnum map stored text back to a
 * constant, falling back to the first constant. enumConstants hides LegacyOption constants through
 * reflection, and every label alias resolves through label.
 */
@file:JvmName("EnumsKt")

package org.lansaza.lib.extensions

import android.content.Context
import annotations.LegacyOption
import org.lansaza.lib.utils.EnumLabels
import org.lansaza.lib.utils.Labeled
import kotlin.reflect.KClass

/**
 * The constant of the enum [type] named by this text (case and surrounding quotes or spaces
 * ignored); the first constant when the text is null or names none.
 */
fun <T : Enum<*>> String?.toEnum(type: Class<out T>): T {
    // A class that is not an enum has null enumConstants, which is treated as an error rather than
    // a fallback case.
    val constants = type.enumConstants ?: throw IllegalArgumentException("Not an enum: $type")
    // Spaces are trimmed before quotes, so a padded, quoted "dark" becomes dark and matches DARK;
    // null stays null and matches nothing.
    val name = this?.trim()?.trim('"')
    // For an enum with no constants, first() throws.
    return constants.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: constants.first()
}

/** Same as [toEnum] with a Kotlin class. */
fun <T : Enum<*>> String?.toEnum(type: KClass<out T>): T = toEnum(type.java)

/** Every constant of this constant's enum, in declaration order. */
fun Enum<*>.allValues(): Array<out Enum<*>> = declaringJavaClass.enumConstants.orEmpty()

/**
 * The constants of this constant's enum, in declaration order; those marked [LegacyOption] only
 * when [includeLegacy].
 */
fun Enum<*>.enumConstants(includeLegacy: Boolean): List<Enum<*>> =
    allValues().filter {
        // The annotation sits on the constant's static field, looked up by name on the declaring
        // class; this holds even for constants with their own bodies.
        includeLegacy || !declaringJavaClass.getField(it.name).isAnnotationPresent(LegacyOption::class.java)
    }

/** The user-visible label of this constant: its own [Labeled.label], else [EnumLabels.getLabel]. */
fun Enum<*>.label(context: Context): String =
    if (this is Labeled) label(context) else EnumLabels.getLabel(context, this)

/** Same as [label]. */
fun Enum<*>.enumLabel(context: Context): String = label(context)

/** Same as [label]. */
fun Enum<*>.toLabel(context: Context): String = label(context)

/** Same as [label]. */
fun Enum<*>.toLocalizedString(context: Context): String = label(context)

/** The constant of [type] named by [value] (see [toEnum]); the first constant when none matches. */
fun <T : Enum<*>> parseEnum(value: String?, type: KClass<out T>): T = value.toEnum(type)
