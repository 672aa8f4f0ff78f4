package org.lansaza.lib.content.source

import android.content.Context
import java.io.IOException
import org.lansaza.lib.KContext

/**
 * A source of content named by a uri string (its [key]): a file, a broker's bitmap, a remote
 * document. Requests load their output from it; [create] picks the source for a uri.
 */
abstract class ContentSource<T>(val key: String) {

    @Volatile
    private var loaded = false

    /**
     * Returns the time the content last changed, in milliseconds, or 0 when unknown; requests
     * read the age of the content from it.
     */
    abstract fun getSize(context: Context): Long

    /** The class of the content [fetch] returns: File, InputStream, String, Bitmap or Drawable. */
    abstract val type: Class<T>

    /** True when the content comes from the network. */
    abstract val isRemote: Boolean

    /** True when the content can be loaded now. */
    abstract fun isAvailable(context: Context): Boolean

    /** True when the content can go away, so the requests over it expire; false by default. */
    open val isCacheable: Boolean
        get() = false

    /** True when the content can be loaded at all; true by default. */
    open fun isValid(context: Context): Boolean = true

    /** True when the content changed since it was last cached, so it must be loaded again. */
    abstract fun hasCache(context: Context): Boolean

    /** Returns the content, or null when there is none; throws when it cannot be read. */
    @Throws(IOException::class)
    abstract fun fetch(context: Context, options: LoadOptions): T?

    /** True until a load returned content. */
    val isNotLoaded: Boolean
        get() = !loaded

    /** Loads the content with the given options; returns null when there is none. */
    @Throws(IOException::class)
    fun loadWith(context: Context, options: LoadOptions): T? =
        fetch(context, options).also { if (it != null) loaded = true }

    /** Loads the content, from the local copy when there is one; returns null when there is none. */
    @Throws(IOException::class)
    fun load(context: Context): T? = loadWith(context, LoadOptions.Builder().build())

    override fun equals(other: Any?): Boolean =
        other is ContentSource<*> && other.javaClass == javaClass && other.key == key

    override fun hashCode(): Int = key.hashCode()

    override fun toString(): String = key

    /** Makes the sources of the uris it accepts. */
    abstract class SourceFactory {
        abstract fun accepts(uri: String): Boolean

        abstract fun create(uri: String, kContext: KContext?): ContentSource<*>
    }

    companion object {
        private val factories: List<SourceFactory> by lazy {
            listOf(
                BitmapContentSource.BitmapSourceFactory(),
                DrawableContentSource.DrawableSourceFactory(),
                KFileContentSource.KFileSourceFactory(),
                FileContentSource.FileSourceFactory(),
                HttpContentSource.HttpSourceFactory(),
            )
        }

        /**
         * Returns the source of the uri from the first factory that accepts it, or null for a
         * blank uri or one no factory accepts.
         */
        @JvmStatic
        fun create(uri: String?, kContext: KContext?): ContentSource<*>? {
            if (uri.isNullOrBlank()) return null
            return factories.firstOrNull { it.accepts(uri) }?.create(uri, kContext)
        }
    }
}
