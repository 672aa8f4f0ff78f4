package errors

import android.content.Context
import androidx.annotation.StringRes
import java.util.concurrent.atomic.AtomicLong

/**
 * An error a screen shows until it is dismissed: a title from resources or a plain message. Each
 * one gets its own id, by which it is dismissed.
 */
data class ErrorMessage(
    @StringRes val titleResId: Int = 0,
    val message: String? = null,
    val id: Long = nextId.incrementAndGet(),
) {
    fun id(): Long = id

    /** The message, or the title's text when there is no message. */
    fun toText(context: Context): String =
        message ?: if (titleResId != 0) context.getString(titleResId) else ""

    private companion object {
        val nextId = AtomicLong()
    }
}
