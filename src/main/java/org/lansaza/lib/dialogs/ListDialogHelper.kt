/*
 * Shows list dialogs that hand the chosen value strings back through a callback. showEnumChooser
 * lists every constant of the given enum's type, with the given one preselected. showListChooser
 * shows labels from entries but returns the items of values at the same positions. It works in
 * single or multi choice mode, and a none button returns an empty array.
 */
package org.lansaza.lib.dialogs

import af.AppResources
import android.content.Context
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.enumConstants
import org.lansaza.lib.extensions.enumLabel
import org.lansaza.lib.extensions.listDialog

object ListDialogHelper {
    fun showEnumChooser(
        context: Context,
        @StringRes titleRes: Int? = null,
        title: String = "",
        enum: Enum<*>,
        callback: ((String) -> Unit)
    ) {
        // enum is both the current value, used to preselect, and the source of the constants to
        // list.
        val enums = enum.enumConstants(false)
        val entries = enums.map { it.enumLabel(context) }
        val values = enums.map { it.toString() }
        // titleRes wins when given; otherwise the plain title is used, empty by default.
        val dialogTitle = titleRes?.let {
            context.getString(it)
        } ?: title

        // values.indexOf gives -1 when the current value is not listed, which leaves no item
        // checked; a tap sends that item's value and closes the dialog.
        context.listDialog()
            .setTitle(dialogTitle)
            .setSingleChoiceItems(entries.toTypedArray(), values.indexOf(enum.toString())) { dialog, which ->
                callback(values[which])
                dialog.dismiss()
            }
            .show()
    }
    fun showListChooser(
        context: Context,
        @StringRes title: Int?,
        selected: Array<CharSequence> = arrayOf(),
        entries: List<String>,
        values: List<String>,
        callback: ((Array<String>) -> Unit),
        @StringRes noneButtonText: Int? = null,
        multiple: Boolean = false
    ) {
        // Pre-checks each item whose value is in selected; entries and values must line up index
        // by index.
        val checks = values.map{ it in selected }.toBooleanArray()
        val builder = context.listDialog()
            .setTitle(title?.let(context::getString) ?: "")
        if (multiple) {
            // checks is updated on each toggle and is only read when OK is pressed.
            builder.setMultiChoiceItems(entries.toTypedArray(), checks) { _, which, isChecked ->
                checks[which] = isChecked
            }
            // Example: values a, b, c with checks true, false, true send a and c.
            builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
                callback(values.filterIndexed { itemIdx, _ ->
                    checks[itemIdx] }
                    .toTypedArray())
                dialog.dismiss()
            }
        } else {
            // Single mode looks up the first selected item in entries, the labels, not in values.
            // No match or an empty selected gives -1, so nothing is pre-checked.
            builder.setSingleChoiceItems(entries.toTypedArray(), selected.firstOrNull()?.let { entries.indexOf(it) } ?: -1) { dialog, which ->
                callback(arrayOf(values[which]))
                dialog.dismiss()
            }
        }
        // The none button sends an empty array in both modes, so an empty result means no
        // selection.
        builder
            .setNegativeButton(noneButtonText ?: AppResources.string.action_none) { _, _ ->
                callback(arrayOf())
            }
            .show()
    }
}
