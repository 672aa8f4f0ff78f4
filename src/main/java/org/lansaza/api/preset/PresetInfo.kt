/*
 * Gson maps this class to and from the info object. Every constructor parameter has a default, so
 * Kotlin gives the class a no-argument constructor, which Gson calls before filling in the members
 * it finds. The Builder holds one immutable PresetInfo and swaps it for a copy on every setter, so
 * values already returned by build never change. Its constructors pick where the first value comes
 * from: a parsed JsonObject, JSON text that may or may not wrap the info, or a stream read only up
 * to the info member. One lazily made Gson in the companion serves all of them and toJson.
 */
package org.lansaza.api.preset

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * The metadata of a preset or Komponent, stored as the "preset_info" object at the head of its
 * config JSON (the other member, "preset_root", holds the layers). Gson reads and writes it by the
 * names below; missing names keep their defaults.
 */
data class PresetInfo(
    @SerializedName("title") val title: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("author") val author: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("category") val category: String = "",
    /** The archive (a kfile uri) the preset was loaded from or ships its resources in. */
    @SerializedName("archive") val archive: String = "",
    /** Width and height in pixels of the screen it was made on, 0 when unknown. */
    @SerializedName("width") val width: Int = 0,
    @SerializedName("height") val height: Int = 0,
    /** Screens across and down of the launcher grid it was made on, 0 for a Komponent. */
    @SerializedName("xscreens") val xScreens: Int = 0,
    @SerializedName("yscreens") val yScreens: Int = 0,
    /** Bits of the features used, read through [presetFeatures]. */
    @SerializedName("features") val features: Int = 0,
    /** Bits of PresetInfoFlags (no resources, compressed...). */
    @SerializedName("flags") val flags: Int = 0,
    /** Version of the preset format it was written with; older ones are upgraded on load. */
    @SerializedName("version") val version: Int = 0,
    /** Name and version of the app that wrote it. */
    @SerializedName("app_info") val appInfo: String = "",
    /** True when the preset may not be edited or exported by others. */
    @SerializedName("locked") val isLocked: Boolean = false,
) {

    /** The features used by the preset. */
    val presetFeatures: PresetFeatures
        get() = PresetFeatures(features)

    /** Returns true when both the width and the height of the screen are known. */
    fun hasScreenSize(): Boolean = width > 0 && height > 0

    /** Returns the email of the author. */
    fun getAuthorEmail(): String = email

    /** Returns the archive the preset was loaded from, empty when none. */
    fun getSourcePath(): String = archive

    /** Returns this info as a JSON object text, as it is stored under "preset_info". */
    fun toJson(): String = gson.toJson(this)

    /**
     * Builds a PresetInfo from defaults, another info, its JSON or a preset config stream, then
     * changes it field by field.
     */
    class Builder(private var info: PresetInfo = PresetInfo()) {

        /** Starts from the given "preset_info" object; defaults when it is null. */
        constructor(json: JsonObject?) : this(fromJsonObject(json))

        /** Starts from JSON text: an info object, or a whole config holding "preset_info". */
        constructor(json: String) : this(fromJsonObject(parseInfo(json)))

        /**
         * Starts from the "preset_info" of the preset config JSON read from [stream], reading no
         * further than that member. Throws IOException when the config has none.
         */
        constructor(stream: InputStream) : this(readInfo(stream))

        // Setters that take String? store null as an empty string, so a null argument gives the
        // same value as the default.
        fun setTitle(title: String?): Builder = apply { info = info.copy(title = title.orEmpty()) }

        fun setName(name: String?): Builder = apply { info = info.copy(name = name.orEmpty()) }

        fun setDescription(description: String?): Builder =
            apply { info = info.copy(description = description.orEmpty()) }

        fun setAuthor(author: String?): Builder = apply { info = info.copy(author = author.orEmpty()) }

        fun setEmail(email: String?): Builder = apply { info = info.copy(email = email.orEmpty()) }

        fun setCategory(category: String?): Builder =
            apply { info = info.copy(category = category.orEmpty()) }

        fun setArchive(archive: String?): Builder = apply { info = info.copy(archive = archive.orEmpty()) }

        /** Replaces all the flags. */
        fun setFlags(flags: Int): Builder = apply { info = info.copy(flags = flags) }

        /** Sets or clears the compressed flag, leaving the others. */
        fun setCompressed(compressed: Boolean): Builder = apply {
            // Flags 9 with false gives 9 and not 8 = 1; flags 1 with true gives 1 or 8 = 9; other
            // bits stay as they are.
            info = info.copy(
                flags = if (compressed) info.flags or FLAG_COMPRESSED else info.flags and FLAG_COMPRESSED.inv()
            )
        }

        // Replaces the whole features mask, unlike setCompressed, which touches one bit.
        fun setFeatures(features: Int): Builder = apply { info = info.copy(features = features) }

        fun setAppInfo(appInfo: String?): Builder = apply { info = info.copy(appInfo = appInfo.orEmpty()) }

        fun setVersion(version: Int): Builder = apply { info = info.copy(version = version) }

        fun setLocked(locked: Boolean): Builder = apply { info = info.copy(isLocked = locked) }

        /** Sets the screens across and down of the launcher grid. */
        fun setGrid(xScreens: Int, yScreens: Int): Builder =
            apply { info = info.copy(xScreens = xScreens, yScreens = yScreens) }

        /** Sets the width and height of the screen in pixels. */
        fun setSize(width: Int, height: Int): Builder = apply { info = info.copy(width = width, height = height) }

        /** Same as [setSize]. */
        fun setScreenSize(width: Int, height: Int): Builder = setSize(width, height)

        /** Same as [setTitle]. */
        fun title(title: String): Builder = setTitle(title)

        /** Same as [setDescription]. */
        fun description(description: String): Builder = setDescription(description)

        /** Same as [setAuthor]. */
        fun author(author: String): Builder = setAuthor(author)

        /** Sets the width of the screen in pixels. */
        fun width(width: Int): Builder = apply { info = info.copy(width = width) }

        /** Sets the screens down of the launcher grid. */
        fun rows(rows: Int): Builder = apply { info = info.copy(yScreens = rows) }

        /** Same as [setLocked]. */
        fun isLocked(locked: Boolean): Builder = setLocked(locked)

        /** Returns the info built so far. */
        fun build(): PresetInfo = info

        // Helpers for the secondary constructors, which must hand the primary constructor a
        // finished PresetInfo and so cannot run statements first.
        private companion object {

            fun fromJsonObject(json: JsonObject?): PresetInfo {
                // A null object yields the defaults, and members the object lacks keep their
                // defaults too.
                return json?.let { gson.fromJson(it, PresetInfo::class.java) } ?: PresetInfo()
            }

            fun parseInfo(json: String): JsonObject {
                // Throws on malformed JSON or when the root is not an object.
                val root = JsonParser.parseString(json).asJsonObject
                // A root holding preset_info is a whole config, and that member is used. Any other
                // root is taken as the info itself, so a config lacking the member gives defaults
                // for every name it lacks.
                return if (root.has(INFO_KEY)) root.getAsJsonObject(INFO_KEY) else root
            }

            /**
             * Streams the config instead of parsing all of it, so a large layer tree placed after
             * the info is never read; one placed before it is skipped token by token.
             */
            fun readInfo(stream: InputStream): PresetInfo {
                val reader = JsonReader(InputStreamReader(stream, StandardCharsets.UTF_8))
                // Fails unless the JSON starts with an object; an empty stream gives an
                // EOFException, which is an IOException.
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == INFO_KEY) {
                        // Gson returns null for a JSON null value, which falls back to the
                        // defaults. The reader and stream are left open for the caller to close.
                        return gson.fromJson<PresetInfo>(reader, PresetInfo::class.java) ?: PresetInfo()
                    }
                    // Skips the whole value of any other member, nested objects included.
                    reader.skipValue()
                }
                // Reached only when the top-level object ends without the info member.
                throw IOException("Invalid preset: no $INFO_KEY")
            }
        }
    }

    companion object {
        /** The name of the info object in a preset config JSON. */
        const val INFO_KEY = "preset_info"

        /** The flag bit of a compressed export, PresetInfoFlags.FLAG_EIGHT. */
        private const val FLAG_COMPRESSED = 8

        /**
         * One shared instance, built on first use; Gson instances hold no per-call state, so reuse
         * across calls and threads is allowed.
         */
        private val gson: Gson by lazy { Gson() }
    }
}
