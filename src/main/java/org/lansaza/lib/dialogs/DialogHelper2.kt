/*
 * Shows two kinds of confirm dialogs from the alertDialog builder: a generic OK/Cancel alert, and
 * a permission rationale whose grant button runs a caller action.
 */
package org.lansaza.lib.dialogs

import af.AppResources
import android.content.Context
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.alertDialog

object DialogHelper2 {
    /**
     * Shows a simple Alert Dialog
     */
    fun showAlert(context: Context, @StringRes titleResId: Int? = null, @StringRes contentResId: Int? = null, canCancel: Boolean = true, onPositive: (() -> Unit)? = null) {
        val alert = alertDialog(context)
        // Title and message are set only when their ids are given, so either may be left out.
        contentResId?.let(alert::setMessage)
        titleResId?.let(alert::setTitle)
        val dialog = alert.setPositiveButton(android.R.string.ok) { _, _ -> onPositive?.invoke() }
        // canCancel only adds the Cancel button; it does not call setCancelable.
        if (canCancel) {
            dialog.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        }
        dialog.show()
    }
    fun showPermissionRationale(context: Context, @StringRes rationaleResId: Int, onGrant: () -> Unit) {
        // Only the grant button runs onGrant; Cancel or cancelling the dialog just dismisses it
        // with no callback.
        alertDialog(context)
            .setTitle(AppResources.string.permission_required)
            .setCancelable(true)
            .setMessage(rationaleResId)
            .setPositiveButton(AppResources.string.permission_grant) { _, _ -> onGrant() }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
