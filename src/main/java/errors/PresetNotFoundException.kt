package errors

/**
 * Thrown when a space has no stored preset.
 */
class PresetNotFoundException(message: String?) : Exception(message)
