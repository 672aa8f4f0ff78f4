@file:JvmName("DialogExtensions")

package org.lansaza.lib.extensions

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A builder of a Material alert dialog in the theme of [context]. */
fun alertDialog(context: Context): MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(context)

/** A builder of a Material dialog for a list of choices, in the theme of this context. */
fun Context.listDialog(): MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this)

/** Same as [alertDialog]; Java callers use DialogExtensions.newDialogBuilder(context). */
fun newDialogBuilder(context: Context): MaterialAlertDialogBuilder = alertDialog(context)
