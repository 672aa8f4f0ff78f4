package requests

import java.io.InputStream

/**
 * Where a [PresetLoadRequest] reads its preset from.
 */
sealed class PresetSource {
    /** A KFile archive string, or a plain config name. */
    data class Archive(val value: String) : PresetSource()

    /** The preset JSON itself. */
    data class Text(val value: String) : PresetSource()

    /** The config stored for the request's space. */
    object Default : PresetSource()

    /** An open stream of preset JSON; the manager reads it once. */
    data class Stream(val value: InputStream) : PresetSource()
}
