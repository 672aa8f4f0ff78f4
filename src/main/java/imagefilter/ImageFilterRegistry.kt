/*
 * Process-wide map from FilterKey to ImageFilter; a later registration under the same key replaces
 * the earlier one.
 */
package imagefilter

import org.lansaza.filter.FilterKey
import org.lansaza.filter.ImageFilter
import java.util.concurrent.ConcurrentHashMap

/**
 * The image filters registered at start-up, each under its [FilterKey].
 */
object ImageFilterRegistry {

    /**
     * A concurrent map, so register and get may run on different threads without locking.
     */
    private val filters = ConcurrentHashMap<FilterKey, ImageFilter>()

    /** Registers the filter under the key, in place of any filter registered there before. */
    fun register(key: FilterKey, filter: ImageFilter) {
        filters[key] = filter
    }

    /** Returns the filter registered under the key, or null when there is none. */
    fun get(key: FilterKey): ImageFilter? = filters[key]
}
