/*
 * Each error carries its own id so that a holder's list can drop exactly one entry through
 * ErrorHandler.dismissError. toText prefers the message, then the title resource, where 0 means
 * none.
 */
package errors

import android.content.Context
import androidx.annotation.StringRes
import java.util.concurrent.atomic.AtomicLong

/**
 * A failure to show the user: its [message] or a title from resources, and an [id] that tells it
 * from the others, so that it can be dismissed alone.
 */
data class ErrorMessage(
    val message: String? = null,
    val id: Long = nextId.incrementAndGet(),
    @StringRes val titleResId: Int = 0,
) {
    /**
     * The text to show: the message, the title, or the platform's "unknown" word when there is
     * neither.
     */
    fun toText(context: Context): String =
        message ?: context.getString(if (titleResId != 0) titleResId else android.R.string.unknownName)

    private companion object {
        // Shared by all instances and atomic, so default ids start at 1 and differ even across
        // threads; copy keeps the original id.
        val nextId = AtomicLong()
    }
}

/**
 * A UI state that carries the errors waiting to be shown, oldest first.
 */
interface ErrorMessageHolder {
    val errorMessages: List<ErrorMessage>
}

/**
 * Takes away a shown error by its [ErrorMessage.id].
 */
interface ErrorHandler {
    fun dismissError(errorId: Long)
}
