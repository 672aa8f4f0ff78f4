/*
 * Gives subclasses one call that builds a message from text, a string resource and an error, then
 * hands it to EditorIntents.showMessage.
 */
package org.lansaza.app

import androidx.annotation.AnyThread
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import org.lansaza.lib.EditorIntents

/**
 * Base of the app's screens that show messages: a message goes to a snackbar on the screen's
 * snackbar view, or to a toast when the screen has none.
 */
abstract class KActivity : AppCompatActivity() {

    /**
     * Shows [message], else the string [messageResId], followed by the message of [e] when given;
     * shows nothing when there is neither.
     */
    @AnyThread
    fun showSnackBar(message: String? = null, @StringRes messageResId: Int = 0, e: Throwable? = null) {
        // message wins over messageResId, and a resource id of 0 means no resource.
        val text = message ?: messageResId.takeIf { it != 0 }?.let { getString(it) }
        val error = e?.let { it.localizedMessage ?: it.javaClass.simpleName }
        // Parts are joined with ": ", as in "Save failed: disk full"; an error with no message
        // shows its class name.
        val shown = listOfNotNull(text, error).joinToString(": ")
        if (shown.isNotEmpty()) {
            EditorIntents.showMessage(this, shown)
        }
    }
}
