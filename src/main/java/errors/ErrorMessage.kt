package errors

import android.content.Context
import java.util.concurrent.atomic.AtomicLong

/**
 * A failure to show the user: its [message], and an [id] that tells it from the others, so that it
 * can be dismissed alone.
 */
data class ErrorMessage(
    val message: String? = null,
    val id: Long = nextId.incrementAndGet(),
) {
    /** The text to show: the message, or the platform's "unknown" word when there is none. */
    fun toText(context: Context): String = message ?: context.getString(android.R.string.unknownName)

    private companion object {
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
