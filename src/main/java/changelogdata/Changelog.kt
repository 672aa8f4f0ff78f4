/*
 * Plain data read once from JSON by Gson; releases keep the order of the JSON array.
 */
package changelogdata

import com.google.gson.Gson
import java.io.Reader

/**
 * The app's changelog: an intro and the releases, newest first, each with its changes (HTML).
 */
data class Changelog(val intro: String, val releases: List<Release>) {

    data class Release(val title: String, val changes: List<String>)

    /**
     * Gson sets the fields directly, so a member missing from the JSON leaves its property null.
     */
    companion object {
        /** Reads a changelog from its JSON: `{"intro": ..., "releases": [{"title": ..., "changes": [...]}]}`. */
        @JvmStatic
        fun read(reader: Reader): Changelog = Gson().fromJson(reader, Changelog::class.java)
    }
}
