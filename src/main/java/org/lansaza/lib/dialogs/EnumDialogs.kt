package org.lansaza.lib.dialogs

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import org.lansaza.lib.extensions.enumConstants
import org.lansaza.lib.extensions.toLocalizedString

/**
 * Dialogs that pick one constant of an enum.
 */
object EnumDialogs {

    /**
     * Lists the constants of [value]'s enum (legacy ones left out) by their localized text, [value] checked; the chosen
     * constant's name goes to [onSelected]. The title is [titleRes], else [title].
     */
    fun showEnumDialog(
        context: Context,
        @StringRes titleRes: Int?,
        title: CharSequence?,
        value: Enum<*>,
        onSelected: (String) -> Unit
    ) {
        val constants = value.enumConstants(false)
        AlertDialog.Builder(context)
            .setTitle(titleRes?.let { context.getString(it) } ?: title)
            .setSingleChoiceItems(constants.map { it.toLocalizedString(context) }.toTypedArray(), constants.indexOf(value)) { dialog, which ->
                dialog.dismiss()
                onSelected(constants[which].name)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
