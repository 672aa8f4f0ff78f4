package errors

/**
 * What a screen that lists errors does when one is dismissed.
 */
interface ErrorActions {
    /** Removes the error with [errorId]; an unknown id changes nothing. */
    fun removeError(errorId: Long)
}
